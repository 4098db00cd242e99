package com.melverio.game.opengl.scale;

import com.melverio.game.layout.Screen;

/**
 * Single shared instance. Turns bitmap lengths made for the original screen into screen lengths.
 * All scales stay 0 until setBitmapOriginal is called.
 */
public class BmpScaler {

	public static BmpScaler INSTANCE = new BmpScaler();

	private float _originalWidth;
	private float _originalHeight;
	private boolean _landscape;

	private float _scaleX;
	private float _scaleY;
	private float _scaleMin;

	private boolean _inited;

	private BmpScaler() {
	}

	public void setBitmapOriginal(float originalWidth, float originalHeight, boolean landscape) {
		_originalWidth = originalWidth;
		_originalHeight = originalHeight;
		_landscape = landscape;

		_inited = true;

		updateScale();
	}

	/**
	 * Does nothing before setBitmapOriginal. Call it again whenever Screen.CURRENT_SCREEN changes
	 * size.
	 */
	public void updateScale() {
		if (_inited) {
			float w = Screen.CURRENT_SCREEN.getWidth();
			float h = Screen.CURRENT_SCREEN.getHeight();
			// The original is measured in its own orientation.
			if (_landscape != (w >= h)) {
				float t = w;
				w = h;
				h = t;
			}
			_scaleX = w / _originalWidth;
			_scaleY = h / _originalHeight;
			_scaleMin = Math.min(_scaleX, _scaleY);
		}
	}

	public float scaleX(float length, ScaleType type) {
		return length * (type == ScaleType.FitScreen ? _scaleX : _scaleMin);
	}

	public float scaleY(float length, ScaleType type) {
		return length * (type == ScaleType.FitScreen ? _scaleY : _scaleMin);
	}
}
