/*
 * Holds a castle level together with a mid and a needLevel value. Only code in this package or
 * subclasses can create it, and the values are exposed through getters only.
 */
package com.melverio.game.miraclecity.model;

public class CastleUpgradeConfig {
    private int _level;

    private int _mid;

    private int _needLevel;

    protected CastleUpgradeConfig(int level, int mid, int needLevel) {
        _level = level;
        _mid = mid;
        _needLevel = needLevel;
    }

    public int getLevel() {
        return _level;
    }

    public int getMid() {
        return _mid;
    }

    public int getNeedLevel() {
        return _needLevel;
    }
}
