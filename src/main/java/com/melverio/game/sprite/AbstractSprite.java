/*
 * Base sprite holding position, size, visibility and an integer tag. It adds an axis-aligned hit
 * test, and subclasses supply drawing and per-frame updates.
 */
package com.melverio.game.sprite;

import javax.microedition.khronos.opengles.GL10;

public abstract class AbstractSprite {
	protected float _x;
	protected float _y;
	protected float _width;
	protected float _height;
	protected boolean _visible = true;
	protected int _tag;// 节点标记
	protected AbstractSprite() {
	}
	public void setVisible(boolean visible) {
		this._visible = visible;
	}
	public boolean isVisible() {
		return _visible;
	}
	public float getX() {
		return _x;
	}
	public float getY() {
		return _y;
	}
	public void setX(float pX) {
		_x = pX;
	}

	public void setY(float pY) {
		_y = pY;
	}
	public void setXY(float pX, float pY) {
		this.setX(pX);
		this.setY(pY);
	}
	/**
	 * @return the _width
	 */
	public float getWidth() {
		return _width;
	}
	/**
	 * @return the _height
	 */
	public float getHeight() {
		return _height;
	}
	public void setWidth(float _width) {
		this._width = _width;
	}
	public void setHeight(float _height) {
		this._height = _height;
	}
	public void setSize(float newWidth, float newHeight) {
		this.setWidth(newWidth);
		this.setHeight(newHeight);
	}
	public void setTag(int aTag) {
		this._tag = aTag;
	}
	public int getTag() {
		return this._tag;
	}
	/**
	 * The bounds are strict, so the edges themselves miss. With _x=10 and _width=20, x=15 hits
	 * while x=10 and x=30 do not, and the same holds vertically.
	 */
	public boolean contains(float eventX, float eventY) {
		return eventX > _x && eventX < _x + _width && eventY > _y
				&& eventY < _y + _height;
	}
	/**
	 * Called with the GL matrix as the caller left it.
	 */
	public abstract void draw(GL10 gl);
	/**
	 * deltaTime is the elapsed time since the last update.
	 */
	public abstract void update(float deltaTime);
}
