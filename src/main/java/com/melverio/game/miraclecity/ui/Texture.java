/*
 * Describes an image used as a texture: its name, bitmap, pixel size, and an optional
 * row-by-column grid that splits it into equal tiles.
 */
package com.melverio.game.miraclecity.ui;

import android.graphics.Bitmap;

public class Texture {
    public String name;
    public Bitmap _bitmap;
    public int textureIndex = 0;
    public float width = 0;
    public float height = 0;

    public int row = 1;
    public int col = 1;

    public boolean isLoaded;
    
    public boolean _loadonstart;

    public Texture(String name, float width, float height) {
        this.name = name;
        this.width = width;
        this.height = height;
        _loadonstart = true;
    }
    
    public Texture(String name, float width, float height, boolean loadonstart){
        this.name = name;
        this.width = width;
        this.height = height;
        _loadonstart = loadonstart;
    }

    /**
     * Chains to the three-argument constructor, so _loadonstart is true for tiled textures.
     */
    public Texture(String name, float width, float height, int row, int col) {
        this(name, width, height);
        this.row = row;
        this.col = col;
    }

    /**
     * Tile width is the full width divided by the column count. A 256-wide texture with 4 columns
     * gives 64, and a col of 0 gives Infinity.
     */
    public float getSplitWidth() {
        return width / col;
    }

    public float getSplitHeight() {
        return height / row;
    }

    public void setTiles(int row, int colomn) {
        this.row = row;
        this.col = colomn;
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    /**
     * Replaces the declared size with the bitmap's actual pixel size, so split sizes follow the
     * loaded image.
     */
    public void init(Bitmap bt) {
        this._bitmap = bt;
        width = bt.getWidth();
        height = bt.getHeight();
    }
}
