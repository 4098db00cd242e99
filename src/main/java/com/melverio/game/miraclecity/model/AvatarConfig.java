/*
 * Holds one avatar type's id, display name and image id, with no setters. Avatar's three-argument
 * constructor copies the name and image id from it.
 */
package com.melverio.game.miraclecity.model;

public class AvatarConfig {
    private int _aid;
    private String _name;
    private int _imageId;
    
    protected AvatarConfig(int aid, String name, int imageId) {
        _aid = aid;
        _name = name;
        _imageId = imageId;
    }
    
    public int getAid() {
        return _aid;
    }
    
    public String getName() {
        return _name;
    }
    
    public int getImageId() {
        return _imageId;
    }
}
