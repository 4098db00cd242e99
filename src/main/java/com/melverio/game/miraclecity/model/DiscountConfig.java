/*
 * Holds a rate for one item identified by type and id, all set once at construction.
 */
package com.melverio.game.miraclecity.model;

public class DiscountConfig {
	private int _type;
	private int _id;
	private int _rate;
	public DiscountConfig(int type, int id, int rate){
		_type = type;
		_id = id;
		_rate = rate;
	}
	public int getType() {
		return _type;
	}
	public int getId() {
		return _id;
	}
	public int getRate() {
		return _rate;
	}

	
}
