/*
 * Holds one help reward: the helper's name, the building id and level, and the coins earned.
 * Fields are public and also set by the protected constructor.
 */
package com.melverio.game.miraclecity.model;

public class HelpReward {

	public String helpUname;

	public int buildingId;
	
	public int buildingLevel;
	
	public int rewardCoin;
	
	protected HelpReward(String helpUname, int buildingId, int buildingLevel, int rewardCoin){
		this.helpUname = helpUname;
		this.buildingId = buildingId;
		this.buildingLevel = buildingLevel;
		this.rewardCoin = rewardCoin;
	}
}
