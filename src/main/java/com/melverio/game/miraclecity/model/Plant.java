/*
 * Tracks one crop's countdown in milliseconds by storing the remaining time together with the
 * wall-clock moment it was set, and measuring elapsed time from that moment on every query.
 * Harvest readiness, the time left, a growth percentage against a separately set produce duration,
 * and the mojo cost of finishing early are all derived from these values.
 */
package com.melverio.game.miraclecity.model;

public class Plant {
	private long _remainDuration;
	/**
	 * Wall-clock time at which _remainDuration was last set, so a change of system clock shifts
	 * every derived value.
	 */
	private long _loadTime;
	private PlantConfig _config;
	/**
	 * The full growth time used for the percentage; it stays 0 until setProduceDuration is called,
	 * and while it is 0 the percentage is 100.
	 */
	private long _produceDuration;
    protected Plant(PlantConfig config, long remainDuration) {
		_loadTime = System.currentTimeMillis();
		_remainDuration = remainDuration;
		_config = config;
	}
    
    protected boolean canHarvest(){
    	long now = System.currentTimeMillis();
		return (now - _loadTime >= _remainDuration);
    }
    
    protected long getRemainDuration(){
    	long now = System.currentTimeMillis();
    	long past = now - _loadTime;
    	if(past >= _remainDuration)
    		return 0;
    	return _remainDuration - past;
    }
    
    protected int getDurationPercent(){
    	int percent = 100;
    	long produceDuration;
    	produceDuration = _produceDuration;
    	if(produceDuration == 0)
    		return percent;
    	long now = System.currentTimeMillis();
    	if(_loadTime == 0)
    		return percent;
    	long past = now - _loadTime;
    	if(past < _remainDuration)
    		percent = (int)((past + produceDuration - _remainDuration) * 100L / produceDuration);
    	return percent;
    }
    
    protected void setRemainDuration(long remainDuration){
    	_loadTime = System.currentTimeMillis();
		_remainDuration = remainDuration;
    }
    
    protected void setProduceDuration(long produceDuration){
    	_produceDuration = produceDuration;
    }
    
    public PlantConfig getConfig(){
    	return _config;
    }

	public int getNeedMojo() {
		long now  = System.currentTimeMillis();
		long past = now - _loadTime;
		long remain = _remainDuration - past;
		if(remain <= 0){
			return 0;
		}
		// The remaining hours are rounded and raised to at least 1, and then their square root is
		// rounded: 9.4 h gives 9 and costs 3, 20 min costs 1, and 2.6 h gives 3 and costs 2.
		double temp = remain * 1.0 / (60 * 60 * 1000); //hour
		temp = Math.round(temp);
		if(temp == 0)
			temp = 1;
		return (int)Math.round(Math.sqrt(temp));
	}

	public long getProduceDuration() {
		return _produceDuration;
	}
}
