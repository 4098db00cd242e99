/*
 * Pairs a reward type code, such as coin, exp, gold or one based on TYPE_MATERIAL_BASE, with an
 * amount.
 */
package com.melverio.game.miraclecity.model;

public class Reward {
	public static final int TYPE_COIN = 1;
	public static final int TYPE_EXP = 2;
	public static final int TYPE_GOLD = 3;
	public static final int TYPE_MATERIAL_BASE = 1000;
	
	private int _type;
	private int _count;
	
	public Reward(int type, int count) {
		_type = type;
		_count = count;
	}
	
	public int getType() {
		return _type;
	}

	public int getCount() {
		return _count;
	}

}
