/*
 * Mutable layout sizes. init derives them from the 40x20 grid: 20*40=800 and 24*20=480 for the
 * logic area, 34*40=1360 for the source width, and staff moves of 40/20=2 and 20/20=1, which match
 * the field defaults.
 */
package com.melverio.game.miraclecity.ui;

public final class MiracleConfigs {

	public static float GRID_WIDTH = 40f;
	public static float GRID_HEIGHT = 20f;
	public static float GAME_LOGIC_WIDTH = 800f;
	public static float GAME_LOGIC_HEIGHT = 480f;
	public static float GAME_SHOW_SRC_WIDTH = 1360f;
	public static float GAME_SHOW_SRC_HEIGHT = 816f;
	public static float GAME_STAFF_MOVE_X = 2f;
	public static float GAME_STAFF_MOVE_Y = 1f;
	

	public static void init() {
		GRID_WIDTH = 40f;
		GRID_HEIGHT = 20f;
		GAME_LOGIC_WIDTH = 20f * GRID_WIDTH;
		GAME_LOGIC_HEIGHT = 24f * GRID_HEIGHT;
		GAME_SHOW_SRC_WIDTH = 34f * GRID_WIDTH;
		GAME_SHOW_SRC_HEIGHT = 816f;
		
		GAME_STAFF_MOVE_X = GRID_WIDTH/20f;
		GAME_STAFF_MOVE_Y = GRID_HEIGHT/20f;
	}

}
