/*
 * Caches each font asset's Typeface process-wide by asset path and applies this instance's chosen
 * typeface to TextViews, plain or bold; until init runs, views get the default typeface.
 */
package com.melverio.game.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Applies a font from the assets to TextViews. Each font file is loaded once.
 */
public class CustomizeFontMgr {
	/**
	 * Shared by all instances and locked in init, so concurrent init calls for the same path
	 * create that Typeface at most once.
	 */
	private static final HashMap<String, Typeface> FONTS = new HashMap<String, Typeface>();

	private Typeface _typeface = Typeface.DEFAULT;

	public void init(Context context, String fontAsset) {
		synchronized (FONTS) {
			Typeface tf = FONTS.get(fontAsset);
			if (tf == null) {
				tf = Typeface.createFromAsset(context.getAssets(), fontAsset);
				FONTS.put(fontAsset, tf);
			}
			_typeface = tf;
		}
	}

	public void setFont(TextView view) {
		view.setTypeface(_typeface);
	}

	public void setFontAndBoldStyle(TextView view) {
		view.setTypeface(_typeface, Typeface.BOLD);
	}
}
