/*
 * Holds the game's fixed values in one place: the 800 by 480 design resolution used for screen
 * scaling, version numbers, web request formats, time spans in milliseconds, and integer ids for
 * land, plant, building and decoration types.
 */
package com.melverio.game.global;

public class Constants{

	// SYSTEM
	public static final float DESIGNED_SCREEN_WIDTH = 800f;
	public static final float DESIGNED_SCREEN_HEIGHT = 480f;
	public static final boolean GAME_LANDSCAPE = true;

	// VERSION INFO
	public static final int VERSION_CODE = 17;
	public static final int DUMPED_SERVER_DATABASE_VERSION = 12;
	
	/**
	 * Takes two integers through its two %d slots, for example via String.format.
	 */
	public static final String GLORY_URL = "http://rank.sample.example/rank/Rank.php?u=%d&s=%d";
	public static final String PASSWORD_URL = "http://support.sample.example/password/AccountEmail.php";
	/**
	 * 4 × 60 × 60 × 1000 = 14,400,000 ms; ONE_HOURS below works out the same way to 3,600,000.
	 */
	public static final long FOUR_HOURS = 4L * 60 * 60 * 1000;
	public static final long ONE_HOURS = 1L * 60 * 60 * 1000;
	
	public static final int LD_FARMLAND_ID = 1;
	public static final int LD_PLANT_ID = 1;

	/**
	 * Same value, 37, as PURPLE_COTTAGE further down.
	 */
	public static final int LD_BUILDING_ID = 37;
	public static final int LD_BUILDING_UPGRADE_INDEX = 0;
	public static final int LD_BUILDING_SPEEDUP_INDEX = 1;

	public static final int LD_FARMLAND_TAB_INDEX = 1;
	
	

	public static final int STONE_TEMPLE = 53;
	public static final int BELL_TOWER = 56;
	public static final int CIRCUS = 54;
	public static final int CARNIVAL = 55;
	public static final int CAROUSEL = 51;
	public static final int WONDER_THRONE = 41;
	public static final int QUARRY = 42;
	public static final int HERO_STATUE = 58;
	
	public static final int CHRISTMAS_HOUSE = 49;
	public static final int BLACK_PEARL = 48;
	public static final int PURPLE_COTTAGE = 37;

	public static final int MUSIC_HOUSE = 84;

	public static final int CRYSTAL_THEATER = 46;
	public static final int CRYSTAL_CHURCH = 47;
	public static final int CRYSTAL_CANDY_SHOP =  44;
	public static final int CRYSTAL_GIFT_SHOP = 45;

	public static final int CRYSTAL_CAROUSEL = 64;
	public static final int CRYSTAL_CIRCUS = 65;


	public static final String VERIFY_CODE = "VERIFY_CODE_PLACEHOLDER"; 
	
	/**
	 * Not final, so it can be switched at run time; starts false.
	 */
	public static boolean CLIP_EXTRA_AREA = false;
}
