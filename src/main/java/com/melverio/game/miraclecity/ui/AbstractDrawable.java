/*
 * Base for things painted onto a Canvas: it holds position, size, scale and a drawing offset, and
 * subclasses supply drawing(Canvas).
 */
package com.melverio.game.miraclecity.ui;

import android.graphics.Canvas;

public abstract class AbstractDrawable {

	protected float _x = 0f;
	protected float _y = 0f;
	protected float offsetx = 0f;
	protected float offsety = 0f;
	protected float width = 0f;
	protected float height = 0f;

	protected float _scalex = 1f;
	protected float _scaley = 1f;

	public abstract void drawing(Canvas canvas);

	public void setScale(float scalex, float scaley) {
		_scalex = scalex;
		_scaley = scaley;
	}

	/**
	 * Sets the offset as a fraction of the current size, so width 200 and percentx 0.5 give
	 * offsetx 100; call it after setWidth and setHeight, because a zero size yields a zero offset.
	 */
	public void aline(float percentx, float percenty) {
		offsetx = width * percentx;
		offsety = height * percenty;
	}

	public void setOffset(float ox, float oy) {
		offsetx = ox;
		offsety = oy;
	}

	public float getX() {
		return _x;
	}

	public void setX(float left) {
		_x = left;
	}

	public float getY() {
		return _y;
	}

	public void setY(float top) {
		_y = top;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setPosition(float x, float y) {
		_x = x;
		_y = y;
	}

}
