/*
 * Models one placed farm plot that moves between the idle, planted and warehouse states and holds
 * at most one Plant. Planting and harvesting swap the plant, set the state and clear the cached
 * bitmap path so the plot is redrawn. Timing and mojo queries pass through to the plant and return
 * 0 when the plot is empty.
 */
package com.melverio.game.miraclecity.model;

public class Farmland extends Facility {
	private Plant _plant;
	private FarmlandConfig _config;
	
	private int _farmlandStatus;
	
	private int _lastPercent = 0;
	private int _water;
	
	public static final int FARM_NEED_WATER = 0;
	public static final int FARM_WATERED = 1;
	public static final int CANNOT_WATER = 2;
	
	public final static int STATUS_IS_IDLE = 1;
	public final static int STATUS_IS_PLANTED = 2;
	public final static int STATUS_IS_IN_WAREHOUSE = 3;
	
	/**
	 * Creates a plot at grid cell idx, idy, and the plot always starts idle.
	 */
	protected Farmland(int lid, int farmType, int idx, int idy, FarmlandConfig config) {
		super(lid, farmType, idx, idy, config._name, config._size, config._extraType,
				config._imageId, config._animFlag, config._permitWalk, config._laborFlag);
		_type = 2;
		_config = config;
		_farmlandStatus = STATUS_IS_IDLE;
	}
	
	/**
	 * Restores a plot using the saved farmland status instead of idle.
	 */
	protected Farmland(long slid, int lid, int wid, FarmlandConfig config, int fStatus) {
		super(slid, lid, wid, config._name, config._size, config._extraType, config._imageId,
				config._animFlag, config._permitWalk, config._laborFlag);
		_type = 2;
		_config = config;
		_farmlandStatus = fStatus;
	}

	@Override
	public boolean canHarvest() {
		// A harvest needs a plant, an inherited _status of 0 and the planted state, and only then
		// is the plant itself asked.
		return (_plant != null && _status == 0 
				&& _farmlandStatus == STATUS_IS_PLANTED) ? _plant.canHarvest() : false;
	}

	public long getRemainDuration() {
		if (_plant == null) return 0;
		return _plant.getRemainDuration();
	}

	public int getDurationPercent() {
		if (_plant == null) return 0;
		int percent = _plant.getDurationPercent();
		// The percent is split into bands of 26 (0-25, 26-51, 52-77, 78-100). Moving from 25 to 26
		// changes the band and drops the cached bitmap so the growth image is redrawn.
		if (percent / 26 != _lastPercent / 26) {
			setBitmapLocalPath(null);
		}
		_lastPercent = percent;
		return percent;
	}
	
	public FarmlandConfig getConfig(){
		return _config;
	}
	
	public int getWater() {
		return _water;
	}
	
	public int getFarmlandStatus(){
		return _farmlandStatus;
	}
	
	public Plant getPlant() {
		return _plant;
	}
	
	public int getNeedMojo() {
		return _plant == null ? 0 : _plant.getNeedMojo();
	}

	protected void setWater(int water){
		_water = water;
	}
	
	protected void setRemainDuration(long remainDuration){
		if(_plant != null){
			_plant.setRemainDuration(remainDuration);
		}
	}
	
	protected void plant(Plant plant){
		_plant = plant;
		_farmlandStatus = STATUS_IS_PLANTED;
		this.setBitmapLocalPath(null);
		_lastPercent = 0;
	}
	
	protected void havest(){
		_plant = null;
		_farmlandStatus = STATUS_IS_IDLE;
		this.setBitmapLocalPath(null);
		_lastPercent = 0;
	}
	
	protected void setFarmlandStatus(int status){
		_farmlandStatus = status;
	}
}
