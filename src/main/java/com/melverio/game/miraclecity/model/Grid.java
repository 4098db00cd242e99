/*
 * A map cell at logical (x, y) coordinates that starts unused. Its protected fields describe any
 * facility placed on it.
 */
package com.melverio.game.miraclecity.model;

public class Grid {
	
	protected int _logicX;
	
	protected int _logicY;
	
	protected boolean _inUse;
	
	protected int _facilityType;
	
	protected int _facilityId;
	
	protected int _facilityExtraType;
	
	protected long _facilitySid;
	
	protected Grid(int x, int y){
		_logicX = x;
		_logicY = y;
		_inUse = false;
	}
	
	public int getLogicX(){
		return _logicX;
	}
	
	public int getLogicY(){
		return _logicY;
	}
	
	public boolean getInUse(){
		return _inUse;
	}

}
