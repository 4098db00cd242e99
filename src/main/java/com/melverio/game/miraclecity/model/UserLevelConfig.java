/*
 * Read-only settings for one level: required exp, coin and gold rewards, and a farm limit. All are
 * set once through the protected constructor.
 */
package com.melverio.game.miraclecity.model;

public class UserLevelConfig {
	private int _level;
	private int _exp;
	private int _rewardCoin;
	private int _rewardGold;
	private int _farmLimit;
	
	protected UserLevelConfig(int level, int exp, int rewardCoin, int rewardGold, int farmLimit) {
		_level = level;
		_exp = exp;
		_rewardCoin = rewardCoin;
		_rewardGold = rewardGold;
		_farmLimit = farmLimit;
	}
	
	public int getLevel() {
		return _level;
	}
	
	public int getExp() {
		return _exp;
	}
	
	public int getRewardCoin() {
		return _rewardCoin;
	}
	
	public int getRewardGold() {
		return _rewardGold;
	}
	
	public int getFarmLimit() {
		return _farmLimit;
	}
}
