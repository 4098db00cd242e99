/*
 * Saves a screen capture and reports back to the game. setdata stores the capture parameters in
 * static fields. run then builds a Bitmap with grab, writes it to the path and posts handler
 * messages, the last one chosen by whether the shot was for saving or sharing. Because the state
 * is static, setdata must be called before each run.
 */
package com.melverio.game.opengl;

import android.graphics.Bitmap;

import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.miraclecity.ui.SnapShotDialog;

import java.io.IOException;

public class ScreenShotTask implements Runnable {

	private static int _x;
	private static int _y;
	private static int _width;
	private static int _height;
	private static String _path;
	private static int[] _source;
	private static Game _game;
	private static int _type;

	public void run() {
	
		Bitmap bitmap = grab(_x, _y, _width, _height, _source);

		try {
			ScreenShot.saveBitmap(bitmap, _path);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	
		_game.getHandler().sendEmptyMessage(84);	
		if (_type == SnapShotDialog.SAVE) {
			_game.getHandler().sendEmptyMessage(85);
		} else if (_type == SnapShotDialog.SHARE) {
			_game.getHandler().sendEmptyMessage(86);
		}

	}

	public static void setdata(int type, int x, int y, int width, int height, String path,
			int[] source, Game game) {
		_x = x;
		_y = y;
		_width = width;
		_height = height;
		_source = source;
		_path = path;
		_game = game;
		_type = type;
	}

	public static Bitmap grab(int pGrabX, int pGrabY, int pGrabWidth,
			int pGrabHeight, int[] source) {

		int[] pixels = new int[pGrabWidth * pGrabHeight];

		// swap red and blue channels and flip vertically
		for (int y = 0; y < pGrabHeight; y++) {
			for (int x = 0; x < pGrabWidth; x++) {
				// Rows are read with a stride of pGrabWidth, starting at row pGrabY; a source
				// pixel 0xFF0000FF becomes 0xFFFF0000 after the swap.
				final int pixel = source[(pGrabY + y) * pGrabWidth + x];
				final int blue = (pixel & 0x00ff0000) >> 16;
				final int red = (pixel & 0x000000ff) << 16;
				final int valueExceptRedAndBlue = pixel & 0xff00ff00;
				// Source row y lands in bitmap row pGrabHeight - y - 1, so with a height of 4, row
				// 0 becomes row 3.
				pixels[(pGrabHeight - y - 1) * pGrabWidth + x] = valueExceptRedAndBlue
						| red | blue;
			}
		}

		Bitmap bmp = Bitmap.createBitmap(pixels, pGrabWidth, pGrabHeight,
				Bitmap.Config.ARGB_8888);

		return bmp;
	}

}
