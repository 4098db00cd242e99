/*
 * Singleton holding the ratio of the current screen to a designed resolution. setDesigned records
 * the design size and computes per-axis and uniform scales, which the static getters and
 * genGameLength then read.
 */
package com.melverio.game.opengl.scale;

import com.melverio.game.layout.Screen;

public class CoordinateMapper {
	
	
	public static CoordinateMapper INSTANCE = new CoordinateMapper();
	
	
	private float _designedWidth;
	private float _designedHeight;
	
	private float _scaleX;	
	private float _scaleY;
	private float _scaleMin;
	
	private boolean _inited;
	
	private CoordinateMapper(){	
	}
	
	public void setDesigned(float designedWidth, float designedHeight){
		_designedWidth = designedWidth;
		_designedHeight = designedHeight;
		
		_inited = true;
		
		updateScale();
	}
	/**
	 * Does nothing until setDesigned has run. A design of 800x480 on a 1280x720 screen gives 1.6
	 * and 1.5, so the uniform scale is 1.5.
	 */
	public void updateScale(){
		if(_inited){			
			_scaleX = Screen.CURRENT_SCREEN.getWidth() / _designedWidth;
			_scaleY = Screen.CURRENT_SCREEN.getHeight()/ _designedHeight;
			_scaleMin = Math.min(_scaleX, _scaleY);
		}
	}
	//大于1时说明屏幕分辨率变大了
	public float genGameLength(float lengthInDesignedScreen){		
		return lengthInDesignedScreen*_scaleMin;
	}
	
	public static float getScaleX(){
		return INSTANCE._scaleX;
	}
	
	public static float getScaleY(){
		return INSTANCE._scaleY;
	}
	
	public static float getScale(){
		return INSTANCE._scaleMin;
	}
	
	/**
	 * Halves the part of the scale above 1, so 1.5 becomes 1.25; scales at or below 1 come back
	 * unchanged.
	 */
	public static float getScale(boolean needScaled){
		float scale=getScale();
		if(needScaled && scale>1.0f){
			scale=(1.0f+(scale-1.0f)/2)*scale/scale;
		}
		return scale;
	}
}
