/*
 * Holds a screen size, stored with the longer side as width unless the caller says it is
 * landscape, plus named standard sizes. isSupported records the device size in CURRENT_SCREEN and
 * rejects it only if it equals an entry of _excluded. That array is empty, so every size passes.
 * setBounds changes the size and, if anything changed, has both scalers recompute.
 */
package com.melverio.game.layout;

import com.melverio.game.opengl.scale.BmpScaler;
import com.melverio.game.opengl.scale.CoordinateMapper;

public class Screen {
	
	public static final Screen QVGA = new Screen(240, 320);
	
	public static final Screen WQVGA = new Screen(240, 400);
	
	public static final Screen HVGA = new Screen(320, 480);
	
	public static final Screen WVGA = new Screen(480, 800);
	
	public static final Screen WVGA854 = new Screen(480, 854);
	
	public static final Screen WSVGA = new Screen(600, 1024);

	public static final Screen WXGA = new Screen(800, 1200);
	
	public static final Screen WQVGA432 = new Screen(240, 432);//特殊的支持

	/**
	 * Sizes listed here would make isSupported return false; equals ignores orientation when
	 * matching them.
	 */
	public static final Screen[] _excluded = new Screen[]{
			};
	
	public static Screen CURRENT_SCREEN;

	
	private int _width;
	private int _height;
	
	/**
	 * The named sizes pass portrait order, so this swap stores QVGA as width 320 and height 240.
	 */
	private Screen(final int width, final int height) {
		this(width, height, false);
	}
	
	public Screen(final int width, final int height, final boolean isLandscape) {
		if (isLandscape) {
			_width = width;
			_height = height;
		} else {
			_width 	= height;
			_height = width;
		}
	}

	/**
	 * 
	 * @param o
	 * @return true if {@code o} is a screen with the same dimensions as
	 * 		{@code this}, regardless of orientation, false otherwise.
	 */
	@Override	
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		
		if (!(o instanceof Screen)) {
			return false;
		} 
		
		final Screen other = (Screen)o;
		//equal by width and height so that screen in portrait and landscape mode will return the same
		final int thisMin = Math.min(_width, _height);
		final int otherMin = Math.min(other._width, other._height);
		final int thisMax = Math.max(_width, _height);
		final int otherMax = Math.max(other._width, other._height);
		return (thisMin == otherMin && thisMax == otherMax);
	}

	public static boolean isSupported(final int width, final int height, final boolean isLandscape) {
		// Assigned on every call, before any entry is checked.
		CURRENT_SCREEN = new Screen(width, height, isLandscape);
		for (final Screen screen : _excluded) {
			if (screen.equals(CURRENT_SCREEN)) {
				return false;
			}
		}
		return true;
	}

	public void setBounds(final int width, final int height) {
		boolean isChanged = false;
		
		if (_width != width) {
			_width = width;
			isChanged = true;
		}
		
		if (_height != height) {
			_height = height;
			isChanged = true;
		}
		
		// The scalers are refreshed only when a side actually changed.
		if (isChanged) {
			BmpScaler.INSTANCE.updateScale();
			CoordinateMapper.INSTANCE.updateScale();
		}
	}
	
	public int getWidth() {
		return _width;
	}
	
	public int getHeight() {
		return _height;
	}
	
}
