/*
 * Holds one received gift: its id, the sender's id and name, and flags for opened and sent.
 */
package com.melverio.game.miraclecity.model;

public class Gift {
	
	/**
	 * TYPE_ codes run from 1 to 6 and the Christmas codes reuse 1 to 4, so a value alone does not
	 * say which set it belongs to.
	 */
	public static final int TYPE_DECOR = 1;
	public static final int TYPE_MATERIAL = 2;
	public static final int TYPE_EXP = 3;
	public static final int TYPE_COIN = 4;
	public static final int TYPE_BUILDING = 5;
	public static final int TYPE_MOJO = 6;
	
	//christmas gift type
	public static final int CHRISTMAS_BUILDING = 1;
	public static final int CHRISTMAS_MATERAIL = 2;
	public static final int CHRISTMAS_DECORATE = 3;
	public static final int CHRISTMAS_AVATAR = 4;
	
	private long _gid;
	private int _fromUid;
	private String _fromUname;
	private boolean _giftopen;
	private boolean _giftSent;
	
	/**
	 * Creation and marking as opened are limited to this package and subclasses; the opened flag
	 * starts false.
	 */
	protected Gift(long gid, int fromUid, String fromUname, boolean giftSent){
		_gid = gid;
		_fromUid = fromUid;
		_fromUname = fromUname;
		_giftSent = giftSent;
	}
	
	public int getFromUid(){
		return _fromUid;
	}
	
	public String getFromUname(){
		return _fromUname;
	}
	
	public boolean getGiftSent(){
		return _giftSent;
	}
	
	public void setGiftSent(boolean value){
		_giftSent = value;
	}
	
	public boolean getGiftOpen(){
		return _giftopen;
	}
	
	protected void setGiftOpen(boolean value){
		_giftopen = value;
	}
	
	protected long getGid(){
		return _gid;
	}

}
