/*
 * Fixed pairing of a material's mid with its name.
 */
package com.melverio.game.miraclecity.model;

public class MaterialConfig {

	private int _mid;
	private String _name;

	protected MaterialConfig(int mid, String name) {
		_mid = mid;
		_name = name;
	}

	public int getMid() {
		return _mid;
	}

	public String getName() {
		return _name;
	}
	
}
