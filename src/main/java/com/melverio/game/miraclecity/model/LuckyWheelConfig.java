/*
 * Holds lucky wheel reward values for one level: small coin, big coin and mojo. They are set only
 * by the protected constructor and read through getters.
 */
package com.melverio.game.miraclecity.model;

public class LuckyWheelConfig {
	private int _level;
	private int _smallCoin;
	private int _bigCoin;
	private int _mojo;
	
	protected LuckyWheelConfig(int level, int smallCoin, int bigCoin, int mojo){
		_level = level;
		_smallCoin = smallCoin;
		_bigCoin = bigCoin;
		_mojo = mojo;
	}
	
	public int getLevel(){
		return _level;
	}

	public int getSmallCoin() {
		return _smallCoin;
	}

	public int getBigCoin() {
		return _bigCoin;
	}
	
	public int getMojo(){
		return _mojo;
	}

}
