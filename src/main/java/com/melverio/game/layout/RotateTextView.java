package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

/**
 * A TextView drawn turned about its centre: the slanted texts on the market's discount badge.
 */
public class RotateTextView extends TextView {
	// The badge's text boxes are stacked down and to the right, so the lines rise to the right.
	private static final float DEGREE = -40;

	public RotateTextView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(DEGREE, getWidth() / 2.0f, getHeight() / 2.0f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
