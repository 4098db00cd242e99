/*
 * Contract for map objects that update each frame, draw with GL, report bounds into a given RectF
 * and expose logic coordinates and position validity.
 */
package com.melverio.game.sprite;

import android.graphics.RectF;

import javax.microedition.khronos.opengles.GL10;

/**
 * Moveable surface with texture image.
 */
public interface Sprite {
	
	public int getSize();
	
	public void update();
	
	public void getRect(RectF out);
	
	public int getLogicY();
	
	public int getLogicX();
	
	public void draw(GL10 gl);
	
	public boolean isPositionValid();
}
