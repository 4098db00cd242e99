/*
 * Holds the cost of reaching one building level: coins, duration, experience and required
 * materials. Building uses upgradeDuration as its build or upgrade countdown and deducts
 * _needMaterials after a successful upgrade.
 */
package com.melverio.game.miraclecity.model;

public class BuildingConditionInfo {
    public int level;
    public int upgradeCoin;
    public long upgradeDuration;
    public int upgradeExp;

    public Material[] _needMaterials;

    public BuildingConditionInfo(int level, int upgradeCoin,
            long upgradeDuration, int upgradeExp, Material[] needMaterials) {
        this.level = level;
        this.upgradeCoin = upgradeCoin;
        this.upgradeDuration = upgradeDuration;
        this.upgradeExp = upgradeExp;
        _needMaterials = needMaterials;
    }
}
