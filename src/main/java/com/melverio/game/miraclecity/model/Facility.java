/*
 * Holds a map object's identity, position and sync state with the server. Position is kept in two
 * forms: map type with logic X and Y, and one packed int wid = mapType * 1000000 + logicX * 1000 +
 * logicY. moveTo, changeMap, onMapExpanded and setWid each recompute one form from the other.
 * Comparing wid with _serverWid, the server's last known packed position, decides whether the
 * object counts as consistent.
 */
package com.melverio.game.miraclecity.model;

public class Facility {
	
	/**
	 * Values of _status. moveTo switches between the first two by comparing wid with _serverWid,
	 * and STATUS_SUBMITTING_TO_SERVER is set only through setStatus.
	 */
	public static final int STATUS_CONSIST_WITH_SERVER = 0;
	public static final int STATUS_NOT_CONSIST_WITH_SERVER = 1;
	public static final int STATUS_SUBMITTING_TO_SERVER = 2;
	
	public static final int TYPE_BUILDING = 1;
	public static final int TYPE_FARM = 2;
	public static final int TYPE_DECOR = 3;
	
	public static final int NOT_DEFINED = -1;
	
	/**
	 * Packing factors for wid. logicX and logicY must stay within 0..999 or one field spills into
	 * the next: x 3 with y 1000 packs to 4000, the same as x 4 with y 0.
	 */
	private static final int TYPE_SHIFT = 1000000;
	private static final int X_SHIFT = 1000;
	
	protected long _sid;
	protected int _id;
	protected int _wid;
	private int _seq;
	/**
	 * Stays 0 until setServerWid or onMapExpanded assigns it, so moveTo compares against 0 before
	 * then.
	 */
	private int _serverWid;
	protected int _mapType;
	protected int _logicX;
	protected int _logicY;
	/**
	 * Reset to the current cell by the server-loaded constructor, the local constructor, setWid
	 * and onMapExpanded. moveTo and changeMap leave it alone, so it can trail the live position.
	 */
	protected int _lastValidLogicX;
	protected int _lastValidLogicY;
	protected int _status;
	protected String _name;
	protected int _size;
	protected int _type;
	protected int _extraType;
	
	protected int _imageId;
	protected int _animFlag;
	protected boolean _permitWalk;
	protected int _laborFlag;
	
	private boolean _removed;
	
	private String _bitmapLocalPath;
	private String _bitmapDefaultPath;
	
	protected boolean _positionValid;
	
	/**
	 * Server-loaded form. It unpacks wid: 2015007 gives mapType 2, logicX (2015007 - 2000000) /
	 * 1000 = 15 and logicY 15007 - 15000 = 7. The object starts consistent with the server and
	 * with a valid position.
	 */
	protected Facility(long sid, int id, int wid, String name, int size, int extraType,
			 int imageId, int animFlag, boolean permitWalk, int laborFlag) {
		_sid = sid;
		_id = id;
		_wid = wid;
		_mapType = _wid / TYPE_SHIFT;
		_logicX = (_wid - _mapType * TYPE_SHIFT) / X_SHIFT;
		_logicY = _wid - _mapType * TYPE_SHIFT - _logicX * X_SHIFT;
		_lastValidLogicX = _logicX;
		_lastValidLogicY = _logicY;
		_status = STATUS_CONSIST_WITH_SERVER;
		_name = name;
		_size = size;
		_extraType = extraType;
		
		_imageId = imageId;
		_animFlag = animFlag;
		_permitWalk = permitWalk;
		_laborFlag = laborFlag;
		_positionValid = true;
	}
	
	/**
	 * Locally created form. It packs the position into wid, uses sid -1 as the marker that setSid
	 * checks, and starts out not consistent with the server.
	 */
	protected Facility(int id, int mapType, int logicX, int logicY, String name, int size, int extraType,
			 int imageId, int animFlag, boolean permitWalk, int laborFlag) {
		_sid = -1;
		_id = id;
		_mapType = mapType;
		_logicX = logicX;
		_logicY = logicY;
		_lastValidLogicX = _logicX;
		_lastValidLogicY = _logicY;
		_wid = _mapType * TYPE_SHIFT + _logicX * X_SHIFT + _logicY;
		_status = STATUS_NOT_CONSIST_WITH_SERVER;
		_name = name;
		_size = size;
		_extraType = extraType;
		
		_imageId = imageId;
		_animFlag = animFlag;
		_permitWalk = permitWalk;
		_laborFlag = laborFlag;
	}
	
	public long getSid() {
		return _sid;
	}

	public int getId() {
		return _id;
	}
	
	public int getImageId() {
		return _imageId;
	}
	
	public int getAnimFlag() {
		return _animFlag;
	}
	
	public boolean getPermitWalk() {
		return _permitWalk;
	}

	public int getLaborFlag() {
		return _laborFlag;
	}
	
	public int getLogicX() {
		return _logicX;
	}

	public int getLogicY() {
		return _logicY;
	}
	
	public int getMapType() {
		return _mapType;
	}

	public int getStatus() {
		return _status;
	}

	public String getName() {
		return _name;
	}

	public int getSize() {
		return _size;
	}

	public int getType() {
		return _type;
	}
	
	public int getLastValidLogicX() {
		return _lastValidLogicX;
	}

	public int getLastValidLogicY() {
		return _lastValidLogicY;
	}

	public boolean getPositionValid() {
		return _positionValid;
	}
	
	/**
	 * 需要重载实现
	 */
	public boolean canHarvest(){
		return false;
	} 

	/**
	 * Recomputes wid for the new cell on the same map. Landing back on _serverWid marks the object
	 * consistent again; any other cell marks it inconsistent.
	 */
	protected void moveTo(int logicX, int logicY) {
		_logicX = logicX;
		_logicY = logicY;
		_wid = _mapType * TYPE_SHIFT + _logicX * X_SHIFT + _logicY;
		if (_wid != _serverWid) {
			_status = STATUS_NOT_CONSIST_WITH_SERVER;
		} else {
			_status = STATUS_CONSIST_WITH_SERVER;
		}
	}
	
	/**
	 * Shifts both coordinates by the same offset, so offset 2 moves (15, 7) to (17, 9). The new
	 * wid is also taken as the server's, but _status itself is left unchanged.
	 */
	protected void onMapExpanded(int logicOffset) {
		_logicX += logicOffset;
		_logicY += logicOffset;
		_lastValidLogicX = _logicX;
		_lastValidLogicY = _logicY;
		_wid = _mapType * TYPE_SHIFT + _logicX * X_SHIFT + _logicY;
		_serverWid = _wid;
	}
	
	/**
	 * Unlike moveTo, this always marks the object inconsistent, even when the new wid equals
	 * _serverWid.
	 */
	public void changeMap(int mapType, int logicX, int logicY) {
		_mapType = mapType;
		_logicX = logicX;
		_logicY = logicY;
		_wid = _mapType * TYPE_SHIFT + _logicX * X_SHIFT + _logicY;
		_status = STATUS_NOT_CONSIST_WITH_SERVER;
	}
	
	protected void setSid(long sid) {
		// Only the first call after the local constructor takes effect. An object built with a
		// real sid keeps it.
		if(_sid == -1) {
			_sid = sid;
		}
	}
	
	protected void setStatus(int status) {
		_status = status;
	}
	
	
	protected int getWid() {
		return _wid;
	}

	/**
	 * Decodes a packed position the same way the server-loaded constructor does and resets the
	 * last valid cell, but leaves _status and _serverWid untouched.
	 */
	protected void setWid(int wid) {
		_wid = wid;
		_mapType = _wid / TYPE_SHIFT;
		_logicX = (_wid - _mapType * TYPE_SHIFT) / X_SHIFT;
		_logicY = _wid - _mapType * TYPE_SHIFT - _logicX * X_SHIFT;
		_lastValidLogicX = _logicX;
		_lastValidLogicY = _logicY;
	}

	protected void setServerWid(int wid) {
		_serverWid = wid;
	}
	
	protected int getServerWid() {
		return _serverWid;
	}
	
	protected void setSeq(int seq) {
		_seq = seq;
	}

	public void setRemoved(boolean removed) {
		_removed = removed;
	}
	
	public int getSeq() {
		return _seq;
	}

	public boolean getRemoved() {
		return _removed;
	}

	public void setLastValidLogicX(int x) {
		_lastValidLogicX = x;
	}

	public void setLastValidLogicY(int y) {
		_lastValidLogicY = y;
	}
	
	public void setBitmapLocalPath(String bitmapLocalPath) {
		_bitmapLocalPath = bitmapLocalPath;
	}

	public void setBitmapDefaultPath(String bitmapDefaultPath) {
		_bitmapDefaultPath = bitmapDefaultPath;
	}
	
	public String getBitmapLocalPath() {
		return _bitmapLocalPath;
	}

	public String getBitmapDefaultPath() {
		return _bitmapDefaultPath;
	}
}
