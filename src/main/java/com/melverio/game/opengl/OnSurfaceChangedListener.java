/*
 * Callback for the surface events that GL2DView raises on the GL thread.
 */
package com.melverio.game.opengl;

import javax.microedition.khronos.opengles.GL10;

public interface OnSurfaceChangedListener {

	void onSurfaceChanged(int width, int height);
	void onSurfaceCreated(GL10 gl);
}
