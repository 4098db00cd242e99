/*
 * Holds the fixed, read-only settings shared by every kind of placeable facility: size, required
 * level, image and animation ids, walkability, labor flag, disappear level and a build discount.
 * Subclasses supply the base build coin, the discount category and the price type.
 * getDiscountBuildCoin combines the base coin with the stored discount.
 */
package com.melverio.game.miraclecity.model;

public abstract class FacilityConfig {
	public final static int BUILDING_DISCOUNT = 1;
	public final static int FARMLAND_DISCOUNT = 2;
	public final static int DECOR_DISCOUNT = 3;
	
	public final static int PRICE_TYPE_NORMAL = 1;
	public final static int PRICE_TYPE_CRYSTAL = 2;
	
	// 0 没天赋 1 普通天赋 2 万圣节天赋
	public final static int LABOL_FLAG_NO_LABOR = 0;
	public final static int LABOL_FLAG_NORMAL_LABOR = 1;
	public final static int LABOL_FLAG_HALLOWEEN_LABOR = 2;
	
	private int _id;
	protected String _name;
	protected int _size;
	protected int _needLevel;
	protected int _extraType;
	protected int _imageId;
	protected int _animFlag;
	protected boolean _permitWalk;
	protected int _laborFlag;
	protected int _disappearLevel;
	
	/**
	 * The discount is in thousandths: getDiscountBuildCoin multiplies the base coin by it and then
	 * divides by 1000.
	 */
	private int _discount;
	private boolean _validate;
	
	/**
	 * All values are stored as given, and none of them is range-checked here.
	 */
	protected FacilityConfig(int id, String name, int size,
			int needLevel, int extraType, int imageId, int animFlag,
			boolean permitWalk, int laborFlag,
			int disappearLevel, int discount, boolean validate){
		_id = id;
		_name = name;
		_size = size;
		_needLevel = needLevel;
		_extraType = extraType;
		_imageId = imageId;
		_animFlag = animFlag;
		_permitWalk = permitWalk;
		_laborFlag = laborFlag;
		_disappearLevel = disappearLevel;
		
		_discount = discount;
		_validate = validate;
	}
	
	public int getId() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	public int getSize() {
		return _size;
	}

	public int getNeedLevel() {
		return _needLevel;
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

	public int getDisappearLevel() {
		return _disappearLevel;
	}
	
	public boolean getValidate() {
		return _validate;
	}

	/**
	 * Integer division truncates the result: a base coin of 250 with a discount of 850 gives
	 * 212500 / 1000 = 212.
	 */
	public int getDiscountBuildCoin(){
		return (getBuildCoin() * _discount) / 1000;
	}
	
	/**
	 * 建造天赋类型
	 * @return
	 */
	public abstract int getDiscountType();
	
	/**
	 * 价格类型
	 * @return
	 */
	public abstract int getPriceType();
	
	public abstract int getBuildCoin();
}
