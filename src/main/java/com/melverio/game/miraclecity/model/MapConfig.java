/*
 * Immutable settings for one map type, fixed at construction: the level needed, a coin amount, the
 * grid size and a map level, each exposed through a getter.
 */
package com.melverio.game.miraclecity.model;

public class MapConfig {
	
	private int _mapType;
	private int _needLevel;
	private int _coin;
	private int _size;
	private int _mapLevel;
	
	public MapConfig(int mapType, int needLevel, int coin, int size, int mapLevel) {
		_mapType = mapType;
		_needLevel = needLevel;
		_coin = coin;
		_size = size;
		_mapLevel = mapLevel;
	}

	public int getMapType() {
		return _mapType;
	}

	public int getNeedLevel() {
		return _needLevel;
	}

	public int getCoin() {
		return _coin;
	}

	public int getSize() {
		return _size;
	}

	public int getMapLevel() {
		return _mapLevel;
	}
	
}
