package com.melverio.game.util;

import com.melverio.game.miraclecity.ui.MiracleConfigs;

public class Quadrangle {

	/**
	 * Whether the point (px, py) lies in the isometric diamond of size x size cells whose
	 * bounding box starts at (left, bottom) and is size*GRID_WIDTH wide and size*GRID_HEIGHT
	 * high. Points on the edge count as inside.
	 */
	public static boolean pInQuadrangle(int size, float left, float bottom, float px, float py) {
		float halfW = size * MiracleConfigs.GRID_WIDTH / 2f;
		float halfH = size * MiracleConfigs.GRID_HEIGHT / 2f;
		float dx = Math.abs(px - (left + halfW));
		float dy = Math.abs(py - (bottom + halfH));
		return dx / halfW + dy / halfH <= 1f;
	}
}
