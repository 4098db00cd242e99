/*
 * Data row for one level and duration option. It holds duration, coin (filled from the gold
 * argument), product, exp and mid, all as public mutable fields.
 */
package com.melverio.game.miraclecity.model;

public class ManufacturerProduceInfo {
	
	public ManufacturerProduceInfo(int level, long duration,int gold, int product, int exp,int mid,int durationId) {
		this.level = level;
		this.duration = duration;
		this.durationId = durationId;
		this.coin = gold;
		this.product = product;
		this.exp = exp;
		this.mid = mid;
	}
	
	public int level;
	public long duration;
	public int durationId;
	public int coin;
	public int product;
	public int exp;
	public int mid;
}
