/*
 * Handles single-pointer touches: down starts a drag, move pans and up ends the gesture.
 * Pointer-down events are not routed here, so this class does not start a zoom.
 */
package com.melverio.game.scale;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.melverio.game.opengl.GL2DView;

public class ViewController4 extends ViewController{
	
	@Override
	public void onTouch(MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			onActionDown(event);			
			break;
			
		case MotionEvent.ACTION_MOVE:
			onActionMove(event);
			break;
			
		case MotionEvent.ACTION_UP:
			onActionUp(event);
			break;
		}
	}
	
	@Override
	protected void midPoint(PointF mid2, MotionEvent event) {
		// The pinch pivot is the first pointer's position in GL coordinates.
		mid2.set(
				GL2DView.convertUiX2OpenglX(event.getX()),
				GL2DView.convertUiY2OpenglY(event.getY()));
	}


	@Override
	protected float spacing(MotionEvent event) {
		return 0;
	}
	
}
