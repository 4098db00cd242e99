/*
 * Holds one avatar the player owns: its id, how many are held, and the name and image id copied
 * from its AvatarConfig when constructed. The count changes only through the protected setCount
 * and addCount.
 */
package com.melverio.game.miraclecity.model;

public class Avatar {
    private int _aid;
    private int _count;
    private String _name;
    private int _imageId;
    
    private AvatarConfig _config;
    
    protected Avatar(int aid, int count, AvatarConfig config) {
        this(aid, count);
        _config = config;
        _name = _config.getName();
        _imageId = _config.getImageId();
    }
    
    /**
     * Leaves name and image id unset (null and 0). The three-argument constructor calls this one
     * first and then fills them from the config.
     */
    protected Avatar(int aid, int count) {
        _aid = aid;
        _count = count;
    }
    
    public int getAid() {
        return _aid;
    }
    
    public int getCount() {
        return _count;
    }
    
    public String getName() {
        return _name;
    }
    
    protected void setCount(int count) {
        _count = count;
    }
    
    protected void addCount(int count) {
        _count += count;
    }

    public int getImageId() {
        return _imageId;
    }
}
