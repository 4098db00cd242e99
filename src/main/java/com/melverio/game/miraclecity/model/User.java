/*
 * Player record filled in by same-package model code through protected setters, with public
 * getters for readers. Only the photo id has a public setter. Happiness stays null until the first
 * setHappiness call, and both boolean flags start false.
 */
package com.melverio.game.miraclecity.model;

public class User {
	private int _userId;
	private int _level;
	private int _exp;
	private int _photoId;
	
	private String _userName;
	private String _passport;
	private boolean _castleMissionCompleted;
	private Happiness _happiness;
	private boolean _giftSent;
	
	/**
	 * User id, level, exp and photo id stay 0 until they are set.
	 */
	protected User(String userName, String passport) {
		_passport = passport;
		_userName = userName;
	}
	
	/**
	 * Passport stays null and exp stays 0 here.
	 */
	protected User(int userId, String userName, int level) {
		_userId = userId;
		_userName = userName;
		_level = level;
	}
	
	protected void setUserId(int userId) {
		_userId = userId;
	}
	
	protected void setLevelAndExp(int level, int exp) {
		_level = level;
		_exp = exp;
	}
	
	protected void setLevel(int level) {
		_level = level;
	}
	
	protected void setExp(int exp) {
		_exp = exp;
	}
	
	/**
	 * Overwrites all five parts of a single Happiness object, which is created on the first call
	 * and reused after that. Anyone holding the result of getHappiness therefore sees the new
	 * values.
	 */
	protected void setHappiness(int totalHappiness, int happinessFromMiracles, 
			int happinessFromType, int happinessFromDecors, int happinessFromBuildings) {
		
		if (_happiness == null) {
			_happiness = new Happiness();
		}
		
		_happiness.totalHappiness = totalHappiness;
		_happiness.happinessFromMiracles = happinessFromMiracles;
		_happiness.happinessFromType = happinessFromType;
		_happiness.happinessFromDecors = happinessFromDecors;
		_happiness.happinessFromBuildings = happinessFromBuildings;
	}
	
	protected void setPassport(String passport) {
		_passport = passport;
	}
	
	protected void setUserName(String userName) {
		_userName = userName;
	}
	
	protected void setCastleMissionCompleted(boolean flag) {
		_castleMissionCompleted = flag;
	}
	
	public void setPhotoId(int photoId)
	{
		_photoId = photoId;
	}
	
	public int getPhotoId()
	{
		return _photoId;
	}
	
	protected void setGiftSent(boolean flag) {
		_giftSent = flag;
	}
	
	public boolean getGiftSent() {
		return _giftSent;
	}
	
	public String getUserName() {
		return _userName;
	}
	
	public int getUserId() {
		return _userId;
	}
	
	public int getLevel() {
		return _level;
	}
	
	public int getExp() {
		return _exp;
	}
	
	public Happiness getHappiness() {
		return _happiness;
	}
	
	public String getPassport() {
		return _passport;
	}
	
	public boolean getCastleMissionCompleted() {
		return _castleMissionCompleted;
	}
}
