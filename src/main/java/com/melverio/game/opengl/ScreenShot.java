package com.melverio.game.opengl;

import android.graphics.Bitmap;

import com.melverio.game.miraclecity.ui.Game;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Front of ScreenShotTask: the grab and save run on a thread of their own.
 */
public class ScreenShot {

	public static void taskScreenShot(int type, int x, int y, int width, int height, String path,
			int[] source, Game game) {
		ScreenShotTask.setdata(type, x, y, width, height, path, source, game);
		new Thread(new ScreenShotTask()).start();
	}

	/**
	 * Writes the bitmap as PNG, making the folders on the way.
	 */
	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot make " + dir);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
