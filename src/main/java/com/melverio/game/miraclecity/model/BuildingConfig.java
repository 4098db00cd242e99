/*
 * Describes a building type. It extends FacilityConfig with a type code, happiness, a price type
 * and two per-level tables. Condition infos give the cost of reaching each level, and level infos
 * give the production at each level. Both tables are searched linearly for a matching level field,
 * and the lookup returns null when no entry matches. Building reads them to time upgrades and
 * production and to compute help rewards.
 */
package com.melverio.game.miraclecity.model;

import java.util.List;

public class BuildingConfig extends FacilityConfig {

    /**
     * Values returned by getType. Building treats TYPE_CASTLE specially when an upgrade succeeds.
     */
    public static final int TYPE_NORMAL = 1;

    public static final int TYPE_MANUFACTURER = 2;

    public static final int TYPE_CASTLE = 3;
    // 魔盒
    public static final int TYPE_MIRACLE_COIN = 4;
    public static final int TYPE_MIRACLE_EXP = 5;
    public static final int TYPE_MIRACLE_MOJO = 6;

    public static final int TYPE_MIRACLE_SPEEDUP = 7;
    public static final int TYPE_ONE_KEY_HAVEST = 8;

    private int _type;
    private int _happiness;

    private List<BuildingConditionInfo> _conditionInfos;
    private List<BuildingLevelInfo> _levelInfos;

    private int _priceType;

    protected BuildingConfig(int bid, String name, int size, int needLevel,
            int extraType, int imageId, int animFlag, boolean permitWalk,
            int laborFlag, int disappearLevel, int discount, boolean validate,
            int type, int happiness, int priceType,
            List<BuildingConditionInfo> conditionInfos,
            List<BuildingLevelInfo> levelInfos) {
        super(bid, name, size, needLevel, extraType, imageId, animFlag,
                permitWalk, laborFlag, disappearLevel, discount, validate);
        _type = type;
        _happiness = happiness;
        _conditionInfos = conditionInfos;
        _levelInfos = levelInfos;
        _priceType = priceType;
    }

    /**
     * Matches on each entry's level field, not on its list index, so the table may be in any
     * order. Returns null when the table is absent or has no entry for that level.
     */
    public BuildingLevelInfo getBuildingLevelInfo(int currentLevel) {
        if (_levelInfos != null) {
            int size = _levelInfos.size();
            for (int i = 0; i < size; i++) {
                BuildingLevelInfo info = _levelInfos.get(i);
                if (info.level == currentLevel) {
                    return info;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Unlike getBuildingLevelInfo, there is no null check on the list, so every config used here
     * needs a condition table.
     */
    public BuildingConditionInfo getBuildingConditionInfo(int currentLevel) {
        BuildingConditionInfo info;
        int size = _conditionInfos.size();
        for (int i = 0; i < size; i++) {
            info = _conditionInfos.get(i);
            if (info.level == currentLevel) {
                return info;
            }
        }
        return null;
    }

    public int getType() {
        return _type;
    }

    @Override
    public int getPriceType() {
        return _priceType;
    }
    
    public int getHappiness() {
        return _happiness;
    }
    
    /**
     * Always returns 1 for buildings, whatever the discount value passed to the constructor.
     */
    @Override
    public int getDiscountType() {
        return 1;
    }
    
    /**
     * The build price is the coin cost of reaching level 1.
     */
    @Override
    public int getBuildCoin() {
        BuildingConditionInfo level = getBuildingConditionInfo(1);
        return level.upgradeCoin;
    }

    /**
     * Counts condition entries, so it equals the highest level only when the entries cover levels
     * 1 to n exactly once each.
     */
    public int getMaxLevel() {
        return _conditionInfos.size();
    }
}
