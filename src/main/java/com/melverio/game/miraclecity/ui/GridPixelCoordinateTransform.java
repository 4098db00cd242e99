/*
 * Maps between isometric grid cells and screen pixels using offsets kept in static fields.
 * computerOffset must run before any conversion, since the offsets start at zero. The
 * grid-to-pixel pair places a cell by the difference and the sum of its coordinates, and the
 * pixel-to-grid pair inverts that with a floor, so any point inside a tile maps to one cell.
 */
package com.melverio.game.miraclecity.ui;

import com.melverio.game.miraclecity.model.Map;

public final class GridPixelCoordinateTransform {

	private static float _g2pOffsetX, _g2pOffsetY, _p2gOffsetX, _p2gOffsetY;
	/**
	 * origin: x({centerX}) y({maxHeight} - {offsetY})<br>
	 * x={@link MiracleConfigs#GAME_SHOW_SRC_WIDTH}/2-{@link MiracleConfigs#GRID_WIDTH}/2<br>
	 * @param map
	 */
	public static void computerOffset(Map map) {
		// A null map leaves the previous offsets in place.
		if (map != null) {
			_g2pOffsetX = MiracleConfigs.GAME_SHOW_SRC_WIDTH / 2f - MiracleConfigs.GRID_WIDTH / 2f;
			_g2pOffsetY = MiracleConfigs.GAME_SHOW_SRC_HEIGHT - MiracleConfigs.GRID_HEIGHT
					- (MiracleConfigs.GAME_SHOW_SRC_HEIGHT - map.getSize() * MiracleConfigs.GRID_HEIGHT) / 2f;

			_p2gOffsetX = MiracleConfigs.GAME_SHOW_SRC_WIDTH / 2f - MiracleConfigs.GRID_WIDTH / 2f;
			_p2gOffsetY = MiracleConfigs.GAME_SHOW_SRC_HEIGHT - MiracleConfigs.GRID_HEIGHT
					- (MiracleConfigs.GAME_SHOW_SRC_HEIGHT - map.getSize() * MiracleConfigs.GRID_HEIGHT) / 2f;
		}
	}

	public static float gridToPixelX(int x, int y) {
		return _g2pOffsetX + (x - y) * (MiracleConfigs.GRID_WIDTH / 2f);
	}

	public static float gridToPixelY(int x, int y) {
		return _g2pOffsetY - (x + y) * (MiracleConfigs.GRID_HEIGHT / 2f);
	}

	public static int pixelToGridX(float x, float y) {

		return (int) Math.floor(((x - _p2gOffsetX) / 2f + (_p2gOffsetY - y))
				/ (MiracleConfigs.GRID_WIDTH / 2f));
	}

	public static int pixelToGridY(float x, float y) {
		float offsetX = x - _p2gOffsetX;
		return (int) Math.floor(((_p2gOffsetY - y) - offsetX / 2)
				/ (MiracleConfigs.GRID_WIDTH / 2f));
	}
}
