/*
 * Draws one fixed bitmap at the sprite position, either loaded by path through BitmapManager or
 * passed in directly.
 */
package com.melverio.game.sprite;

import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.scale.ScaleType;

import javax.microedition.khronos.opengles.GL10;

public class Label extends AbstractSprite {
    private Bitmap _me;

    public Label(String filePath, ScaleType scaleType, float modelScale) {
        this(BitmapManager.getInstance().getBitmapByPath(filePath, scaleType,
                modelScale));

    }

    /**
     * A null bitmap leaves the size unset and makes draw do nothing.
     */
    public Label(Bitmap me) {
        _me = me;
        if (_me != null) {
            this.setSize(_me.getWidth(), _me.getHeight());
        }
    }

    @Override
    public void update(float dt) {
    }

    @Override
    public void draw(GL10 gl) {
        if (_me != null) {
            gl.glPushMatrix();
            // The push and pop pair keeps this translation from affecting sprites drawn after the
            // label.
            gl.glTranslatef(_x, _y, 0);
            _me.draw(gl);
            gl.glPopMatrix();
        }
    }

}
