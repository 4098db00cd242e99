/*
 * Pairs the id _mid with an ordered array of LeadDataCell steps. It also defines the numbered
 * ACTION_CODE_ values 1 through 14 and two MISSION_TARGET_ values.
 */
package com.melverio.game.miraclecity.model;

public class LeadData {
	
	/**
	 * MISSION_TARGET_TOUXIANG and MISSION_TARGET_NAME reuse 7 and 8, the same numbers as
	 * ACTION_CODE_PLANT_SELECTED and ACTION_CODE_BUILDING, so the two sets can only be told apart
	 * by where they are used.
	 */
	public static final int MISSION_TARGET_TOUXIANG = 7;
	
	public static final int MISSION_TARGET_NAME = 8;

	public static final int ACTION_CODE_TASK = 1;

	public static final int ACTION_CODE_MARKET = 2;
	
	public static final int ACTION_CODE_FACILITY_SELECTED = 3;
	
	public static final int ACTION_CODE_FACILITY_BUILD = 4;
	
	public static final int ACTION_CODE_SOCIAL = 5;

	public static final int ACTION_CODE_PLANT = 6;

	public static final int ACTION_CODE_PLANT_SELECTED = 7;

	public static final int ACTION_CODE_BUILDING = 8;

	public static final int ACTION_CODE_SPEEDUP = 9;

	public static final int ACTION_CODE_UPGRADE = 10;

	public static final int ACTION_CODE_PLANT_HARVEST = 11;

	/**
	 * 第二次升级引导
	 */
	public static final int ACTION_CODE_UPGRADE_02 = 12;
	
	/**
	 * 填写用户名
	 */
	public static final int ACTION_CODE_USER = 13;
	
	public static final int ACTION_CODE_NAME_PIC = 14;

	protected int _mid;
	
	/**
	 * Stored as passed and returned as is by getCells, so a change through either reference shows
	 * in this object.
	 */
	protected LeadDataCell[] _cells;
	
	protected LeadData(int mid, LeadDataCell[] cells){
		_mid = mid;
		_cells = cells;
	}
	
	public LeadDataCell[] getCells(){
		return _cells;
	}
	
	protected int getMid(){
		return _mid;
	}

}
