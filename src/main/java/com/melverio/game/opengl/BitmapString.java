package com.melverio.game.opengl;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.melverio.game.opengl.scale.BmpScaler;
import com.melverio.game.opengl.scale.ScaleType;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;

/**
 * One line of text rendered with an asset font into a texture kept in CCTextureCache; the owner
 * removes it from the cache when the text changes. The font size is in original-screen units.
 */
public class BitmapString {
	private static final HashMap<String, Typeface> FONTS = new HashMap<String, Typeface>();
	private static int _serial;

	private CCTexture2D _texture;
	private Bitmap _bitmap;

	/**
	 * An empty font name means the default typeface; bold draws the strokes thicker.
	 */
	public BitmapString(String text, String fontAsset, float size, int argb, float scale,
			boolean bold) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface(fontAsset));
		paint.setTextSize(BmpScaler.INSTANCE.scaleX(size * scale, ScaleType.KeepRatio));
		paint.setColor(argb);
		paint.setFakeBoldText(bold);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int w = Math.max(1, (int) Math.ceil(paint.measureText(text)));
		int h = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
		android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(w, h,
				android.graphics.Bitmap.Config.ARGB_8888);
		new Canvas(image).drawText(text, 0, -fm.ascent, paint);
		synchronized (FONTS) {
			_serial++;
			_texture = CCTextureCache.sharedTextureCache().addImage(image, "text:" + _serial + ":" + text);
		}
		_bitmap = new Bitmap(_texture, w, h);
	}

	private static Typeface typeface(String fontAsset) {
		if (fontAsset == null || fontAsset.length() == 0 || CCDirector.theApp == null) {
			return Typeface.DEFAULT;
		}
		synchronized (FONTS) {
			Typeface tf = FONTS.get(fontAsset);
			if (tf == null) {
				tf = Typeface.createFromAsset(CCDirector.theApp.getAssets(), fontAsset);
				FONTS.put(fontAsset, tf);
			}
			return tf;
		}
	}

	public CCTexture2D getTexture() {
		return _texture;
	}

	public float getWidth() {
		return _bitmap.getWidth();
	}

	public void draw(GL10 gl) {
		_bitmap.draw(gl);
	}
}
