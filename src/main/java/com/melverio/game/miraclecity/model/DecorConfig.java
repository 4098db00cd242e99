/*
 * Holds the fixed description of one decoration type, which is passed to the Decor constructors
 * and read by DecorsModel when a creation succeeds. On top of the FacilityConfig data it stores
 * the build coin, experience, happiness and price type, plus the materials and avatars consumed by
 * building it.
 */
package com.melverio.game.miraclecity.model;

public class DecorConfig extends FacilityConfig{

	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_ROAD = 2;
	
	private int _type;
	private int _happiness;
	private int _buildCoin;
	private int _createExp;
	private int _parentId;
	private int _priceType;
	private Material[] _needMaterials;
	private Avatar[] _needAvatars;
	
	protected DecorConfig(int did, String name, int size, int needLevel,
			int extraType, int imageId, int animFlag, boolean permitWalk,
			int laborFlag, int disappearLevel, int discount, boolean validate, int buildCoin, int createExp, int type, int happiness, int priceType,
			Material[] needMaterials, Avatar[] needAvatars, int parentId) {
		super(did, name, size, needLevel, extraType, imageId, animFlag,
				permitWalk, laborFlag, disappearLevel, discount, validate);
		_type = type;
		_happiness = happiness;
		_buildCoin = buildCoin;
		_createExp = createExp;
		_needMaterials = needMaterials;
		_needAvatars = needAvatars;
		_parentId = parentId;
		_priceType = priceType;
	}

	public int getType(){
		return _type;
	}
	
	/**
	 * Returns the constant 3 for every decor config, whatever was passed to the constructor.
	 */
	@Override
	public int getDiscountType() {
		return 3;
	}

	@Override
	public int getPriceType() {
		return _priceType;
	}

	public int getHappiness() {
		return _happiness;
	}
	
	@Override
	public int getBuildCoin() {
		return _buildCoin;
	}
	
	public int getCreateExp() {
		return _createExp;
	}

	/**
	 * Returned as stored, not copied, and may be null. DecorsModel subtracts each entry's count
	 * from the player's stock after a confirmed creation.
	 */
	public Material[] getNeedMaterials() {
		return _needMaterials;
	}
	
	public Avatar[] getNeedAvatars(){
		return _needAvatars;
	}
	
	protected int getParentId(){
		return _parentId;
	}
}
