/*
 * Fixed sizes and screen positions for the game's 800x480 logic area: HUD and menu-item
 * coordinates, two sentinel values and scale limits. These sizes are final, unlike those in
 * MiracleConfigs, so MiracleConfigs.init never changes them.
 */
package com.melverio.game.miraclecity.ui;

public final class MiracleConstants {

	public static final int GRIDS_IN_ONE_MAP_TILE = 2;

	public static final float GAME_SHOW_SRC_WIDTH =  1360;
	public static final float GAME_SHOW_SRC_HEIGHT =  816;
	public static final float GAME_LOGIC_WIDTH =  800;
	public static final float GAME_LOGIC_HEIGHT = 480;

	public static final float GRID_SCALE_FACTOR = 2.5f;
	public static final float MOJO_OFFSET_X_2_BG = 33;
	
	public static final float COIN_OFFSET_X_2_BG = 35;
	public static final float ADD2USERSPRITE_OFFSET_Y = 10;

	public static final float COIN_X = 498;
	public static final float COIN_Y = 430;
	public static final float ASSITS_Y = 428;

	public static final float OPTION_X = 436;
	public static final float SHARE_X = 374;
	public static final float SCALE_X = 312;

	/**
	 * Two different negative values, so they cannot be mistaken for each other or for any
	 * non-negative value.
	 */
	public static final int LD_NOT_USED = -100;
	public static final int LD_NEED_ASSIGNED = -200;
	
	/**
	 * Every menu-item x lies within 0 to 715 and every y within 0 to 320, inside the 800x480 logic
	 * area.
	 */
	public static final float MI_FRIENDS_X = 6;
	public static final float MI_FRIENDS_Y = 10;
	public static final float MI_GLORYS_X = 6;
	public static final float MI_GLORYS_Y = 88;
	public static final float MI_DOWNLOAD_X = 90;
	public static final float MI_DOWNLOAD_Y = 10;
	/**
	 * Gift and help share (710, 238), as do home and mall at (710, 10), post and begin-edit at
	 * (710, 86), and send and warehouse at (710, 162), so each pair overlaps if shown together.
	 */
	public static final float MI_GIFT_X = 710;
	public static final float MI_HELP_X = 710;
	public static final float MI_GIFT_Y = 238;
	public static final float MI_HELP_Y = 238;
	public static final float MI_HOME_X = 710;
	public static final float MI_HOME_Y = 10;
	public static final float MI_POST_X = 710;
	public static final float MI_POST_Y = 86;
	public static final float MI_SEND_X = 710;
	public static final float MI_SEND_Y = 162;
	public static final float MI_SETUPOK_X = 470;
	public static final float MI_SETUPOK_Y = 10;
	public static final float MI_SETUPCANCEL_X = 560;
	public static final float MI_SETUPCANCEL_Y = 10;
	public static final float MI_TASK_X = 0;
	public static final float MI_TASK_Y = 301;
	public static final float MI_MALL_X = 710;
	public static final float MI_MALL_Y = 10;
	public static final float MI_UP_X = 715;
	public static final float MI_UP_Y = 90;
	public static final float MI_DOWN_X = 715;
	public static final float MI_DOWN_Y = 320;
	public static final float MI_WAREGOUSE_X = 710;
	public static final float MI_BEGIN_EDIT_X = 710;
	public static final float MI_WAREHOUSE_Y = 162;
	public static final float MI_BEGIN_EDIT_Y = 86;
	public static final float MI_CANCEL_EDIT_X = 330;
	public static final float MI_CANCEL_EDIT_Y = 34;
	public static final float MI_OK_EDIT_X = 419;
	public static final float MI_OK_EDIT_Y = 34;
	public static final float MI_EDIT_BG_X = 259;
	public static final float MI_EDIT_BG_Y = 0;

	/**
	 * Not final, so these can change at runtime; the 2.5 maximum equals GRID_SCALE_FACTOR.
	 */
	public static float GAME_MIN_SCALE = 1.0f;
	public static float GAME_MAX_SCALE = 2.5f;

	/**
	 * Integer positions, unlike the float constants above.
	 */
	public static final int LD_TASK_X = 100;
	public static final int LD_TASK_Y = 310;
	public static final int LD_USER_X = 97;
	public static final int LD_USER_Y = 400;
	public static final int LD_BUILD_X = 650;
	public static final int LD_BUILD_Y = 17;

}
