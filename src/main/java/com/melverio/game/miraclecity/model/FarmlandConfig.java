/*
 * Configuration for one farm plot type, adding a build coin cost, the experience earned on
 * creation and a normal or magic type.
 */
package com.melverio.game.miraclecity.model;

public class FarmlandConfig extends FacilityConfig {
	public final static int TYPE_NORMAL = 1;
	public final static int TYPE_MAGIC = 2;

	private int _buildCoin;
	private int _createExp;
	private int _type;

	protected FarmlandConfig(int lid, String name,
			int size, int extraType, int imageId, int animFlag,
			boolean permitWalk, int laborFlag, int disappearLevel,
			int discount, boolean validate, int buildCoin,
			int createExp, int type) {
		// Farmland has no level requirement, so needLevel is fixed at 0.
		super(lid, name, size, 0, extraType, imageId,
				animFlag, permitWalk, laborFlag, disappearLevel, discount, validate);
		_buildCoin = buildCoin;
		_createExp = createExp;
		_type = type;
	}

	@Override
	public int getBuildCoin() {
		return _buildCoin;
	}

	@Override
	public int getDiscountType() {
		return FARMLAND_DISCOUNT;
	}

	@Override
	public int getPriceType() {
		// The farmland type doubles as the price type, because TYPE_NORMAL and TYPE_MAGIC share
		// the values 1 and 2 with PRICE_TYPE_NORMAL and PRICE_TYPE_CRYSTAL.
		return _type;
	}

	public int getCreateExp(){
		return _createExp;
	}
	
	public int getType() {
		return _type;
	}

}
