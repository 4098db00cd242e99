/*
 * Holds a coin amount and a gold amount. Any code can read them, but only code in this package or
 * subclasses can create the object or change the values.
 */
package com.melverio.game.miraclecity.model;

public class Currency {
    private int _coin;
    private int _gold;
    
    protected Currency(int coin, int gold) {
        _coin = coin;
        _gold = gold;
    }
    
    public int getCoin() {
        return _coin;
    }
    
    public int getGold() {
        return _gold;
    }
    
    protected void setCoin(int coin) {
        _coin = coin;
    }
    
    protected void setGold(int gold) {
        _gold = gold;
    }
}
