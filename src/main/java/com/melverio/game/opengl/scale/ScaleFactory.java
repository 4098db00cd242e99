/*
 * Exposes the current screen's full width and height as floats.
 */
package com.melverio.game.opengl.scale;

import com.melverio.game.layout.Screen;

public class ScaleFactory {

	public static float getFullWidth(){
		return Screen.CURRENT_SCREEN.getWidth();
	}
	
	public static float getFullHeight() {
		return Screen.CURRENT_SCREEN.getHeight();
	}
	
}
