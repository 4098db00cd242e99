/*
 * Read-only happiness settings: id, rate, face, and a min/max bound. All are set once through the
 * protected constructor and exposed by getters.
 */
package com.melverio.game.miraclecity.model;

public class HappinessConfig {
	
	private int _id;
	
	private int _rate;
	
	private int _face;
	
	private int _min;
	
	private int _max;
	
	protected HappinessConfig(int id, int rate, int face, int min, int max) {
		_id = id;
		_rate = rate;
		_face = face;
		_min = min;
		_max = max;
	}
	
	public int getId(){
		return _id;
	}
	
	public int getRate(){
		return _rate;
	}
	
	public int getMin(){
		return _min;
	}
	
	public int getMax(){
		return _max;
	}
	
	public int getFace(){
		return _face;
	}

}
