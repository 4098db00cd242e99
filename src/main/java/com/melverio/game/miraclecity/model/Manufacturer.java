/*
 * A building that also keeps a chosen production duration id and its length, set together by
 * setProduceDuration. The id, read back by getProduceDurationId, matches the durationId key that
 * ManufacturerConfig.getInfo takes.
 */
package com.melverio.game.miraclecity.model;

public class Manufacturer extends Building {

	protected Manufacturer(long sbid,int bid, int wid, int level, int direction,BuildingConfig config,int buildingStatus,long remainDuration) {
		super(sbid,bid, wid, level, direction,config,buildingStatus,remainDuration);
	}
	
    protected Manufacturer(int bid, int mapType, int logicX, int logicY, int level, int direction,BuildingConfig config){
		super(bid, mapType, logicX, logicY, level, direction,config);
	}
    
    protected void setProduceDuration(int durationId,long duration){
    	_produceDurationId = durationId;
    	_produceDuration = duration;
    }
    
    public int getProduceDurationId(){
    	return _produceDurationId;
    }
    
	private int _produceDurationId;

}
