/*
 * Holds what a building produces at one level: coins, experience and cycle duration. Building uses
 * produceCoin and produceDuration to scale the help reward.
 */
package com.melverio.game.miraclecity.model;

public class BuildingLevelInfo {
    public int level;
    public int produceCoin;
    public long produceDuration;
    public int produceExp;
    
    public BuildingLevelInfo(int level, int produceCoin, long produceDuration, int produceExp){
        this.level = level;
        this.produceCoin = produceCoin;
        this.produceDuration = produceDuration;
        this.produceExp = produceExp;
    }
}
