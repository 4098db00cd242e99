package com.melverio.game.util;

/**
 * A cell of the map in grid (logic) coordinates.
 */
public class LogicPoint {
	public int _logicX;
	public int _logicY;

	public LogicPoint(int x, int y) {
		_logicX = x;
		_logicY = y;
	}
}
