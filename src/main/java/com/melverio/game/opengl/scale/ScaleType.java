package com.melverio.game.opengl.scale;

/**
 * KeepRatio scales both axes by the smaller screen ratio; FitScreen scales each axis by its own.
 */
public enum ScaleType {
	KeepRatio, FitScreen
}
