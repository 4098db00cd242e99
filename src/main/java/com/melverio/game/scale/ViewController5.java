/*
 * Sends second-finger down and up events to the pinch handlers and passes every other action to
 * the parent's drag handling; midPoint and spacing measure between pointers 0 and 1.
 */
package com.melverio.game.scale;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.melverio.game.opengl.GL2DView;

/**
 * Multi-pointer controller: one finger drags as in ViewController4, a second finger pinches to
 * zoom between the first two pointers.
 */
public class ViewController5 extends ViewController4{
	
	@Override
	public void onTouch(MotionEvent event) {

		// Masking removes the pointer index bits, so a second finger's down or up matches the
		// POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			onActionPointerDown(event);
			break;
			
		case MotionEvent.ACTION_POINTER_UP:
			onActionPointerUp();
			break;
			
		default:
			super.onTouch(event);
		}
	}
	
	@Override
	protected void midPoint(PointF mid2, MotionEvent event) {
		// The midpoint is averaged in UI coordinates and then converted to OpenGL coordinates.
		mid2.set(
				GL2DView.convertUiX2OpenglX((event.getX(0) + event.getX(1)) / 2),
				GL2DView.convertUiY2OpenglY((event.getY(0) + event.getY(1)) / 2));
	}


	@Override
	protected float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
}
