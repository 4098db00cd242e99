/*
 * Plain pair of a level and its rate, matched by level in MiracleConfig.getInfo.
 */
package com.melverio.game.miraclecity.model;

public class MiracleRateInfo {
    public int level;
    public int rate;

    public MiracleRateInfo(int level, int rate) {
        super();
        this.level = level;
        this.rate = rate;
    }
}
