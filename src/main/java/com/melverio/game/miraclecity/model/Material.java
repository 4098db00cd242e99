/*
 * A count of one material, keyed by its mid. The name is set only by the three-argument
 * constructor, and package code can set or adjust the count.
 */
package com.melverio.game.miraclecity.model;

public class Material {

	private int _mid;
	private int _count;
	private String _name;
	
	protected Material(int mid, int count, String name) {
		this(mid, count);
		_name = name;
	}
	
	protected Material(int mid, int count) {
		_mid = mid;
		_count = count;
	}
	
	public int getMid() {
		return _mid;
	}
	
	public int getCount() {
		return _count;
	}
	
	public String getName() {
		return _name;
	}
	
	protected void setCount(int count) {
		_count = count;
	}
	
	/**
	 * Adds a signed amount, so a negative value lowers the count; no bound is applied.
	 */
	protected void addCount(int count) {
		_count += count;
	}
	
}
