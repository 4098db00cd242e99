/*
 * Plain holder for one free-crystal offer from the server: an id, an icon URL, the target package,
 * a description, the required action (download or rate) and the crystal reward.
 */
package com.melverio.game.miraclecity.model;

public class FreeCrystalsData {
	public final static int ACTION_DOWNLOAD = 1;
	public final static int ACTION_RATE = 2;


	public int cid;
	public String iconUrl;
	public String packageName;
	public String desc;
	public int action;
	public int crystal;

	public FreeCrystalsData(int cid,
			String iconUrl,
			String packageName,
			String desc,
			int action,
			int crystal) {
		this.cid = cid;
		this.iconUrl = iconUrl;
		this.packageName = packageName;
		this.desc = desc;
		this.action = action;
		this.crystal = crystal;
	}
}
