/*
 * Holds the fixed settings of one plant kind, which are set once in the constructor and afterwards
 * only read through getters.
 */
package com.melverio.game.miraclecity.model;

public class PlantConfig {
    private int _produceCoin;
    private long _produceDuration;
    private int _needLevel;
    private int _fid;
    private String _name;
    private int _price;
    private int _produceExp;
    private int _type;
    private int _imageId;
    /**
     * Stored exactly as given; nothing in this class filters on it.
     */
    private boolean _validate;
    /**
     * The arguments come in a different order from the fields, with needLevel before produceExp
     * and produceDuration before produceCoin, so callers must follow this parameter order and not
     * the field list.
     */
    protected PlantConfig(int fid, String name, int price, int needLevel, int produceExp, long produceDuration, int produceCoin, int type, int imageId, boolean validate) {
        _fid = fid;
        _name = name;
        _price = price;
        _needLevel = needLevel;
        _produceDuration = produceDuration;
        _produceCoin = produceCoin;
        _produceExp = produceExp;
        _type = type;
        _imageId = imageId;
        _validate = validate;
    }
    public int getFid() {
        return _fid;
    }
    public int getPrice() {
        return _price;
    }
    public String getName() {
        return _name;
    }
    public int getNeedLevel(){
        return _needLevel;
    }
    public long getProduceDuration(){
        return _produceDuration;
    }
    public int getProduceCoin(){
        return _produceCoin;
    }
    public int getProduceExp(){
        return _produceExp;
    }
    public int getType(){
        return _type;
    }
    public int getImageId(){
        return _imageId;
    }
    public boolean getValidate(){
        return _validate;
    }
}
