/*
 * Represents a decoration placed on a city map: a Facility built from a DecorConfig's name, size,
 * image and walk flags, plus a decor status. The status starts as normal and is switched to the
 * warehouse value by DecorsModel when the item is stored. Instances loaded from the server carry
 * sid, did and wid; new placements carry a map type and logical coordinates instead.
 */
package com.melverio.game.miraclecity.model;

public class Decor extends Facility {
	
	public static final int STATUS_IS_NORMAL = 1;
	public static final int STATUS_IS_IN_WAREHOUSE = 3;
	
	private DecorConfig _config;
	
	private int _decorStatus;
	
	protected Decor(long sdid, int did, int wid, DecorConfig config){
		super(sdid, did, wid,
				config._name, config._size, config._extraType, config._imageId,
				config._animFlag, config._permitWalk, config._laborFlag);
		_type = 3;
		_decorStatus = STATUS_IS_NORMAL;
		
		_config = config;
	}
	
	/**
	 * Same as the constructor above, but takes the decor status as given instead of defaulting to
	 * normal.
	 */
	protected Decor(long sdid, int did, int wid, DecorConfig config, int decorStatus){
		super(sdid, did, wid,
				config._name, config._size, config._extraType, config._imageId,
				config._animFlag, config._permitWalk, config._laborFlag);
		_type = 3;
		_decorStatus = decorStatus;
		
		_config = config;
	}
	
	protected Decor(int did, int mapType, int logicX, int logicY, DecorConfig config){
		super(did, mapType, logicX, logicY,
				config._name, config._size, config._extraType, config._imageId,
				config._animFlag, config._permitWalk, config._laborFlag);
		_type = 3;
		_decorStatus = STATUS_IS_NORMAL;
		
		_config = config;
	}
	
	protected int getDecorStatus(){
		return _decorStatus;
	}
	
	protected void setDecorStatus(int decorStatus){
		_decorStatus = decorStatus;
	}
	
	public DecorConfig getConfig(){
		return _config;
	}
}
