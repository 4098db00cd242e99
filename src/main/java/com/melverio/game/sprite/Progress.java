/*
 * Draws a bar bitmap cut at a percentage of its width. progress loads the bar and sizes the sprite
 * to it, setPercentage stores a clamped value, and draw translates to the sprite position and
 * draws that left share of the bar.
 */
package com.melverio.game.sprite;

import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.scale.ScaleType;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bar image drawn at the sprite position, shown up to the percentage of its width. Type 2 fills
 * from left to right.
 */
public class Progress extends AbstractSprite {
    private Bitmap _bar;
    private int _type;
    private float _percentage;

    public static Progress progress(String path, float modelScale) {
        return progress(path, modelScale, ScaleType.KeepRatio);
    }

    public static Progress progress(String path, float modelScale, ScaleType type) {
        Progress progress = new Progress();
        progress._bar = BitmapManager.getInstance().getBitmapByPath(path, type, modelScale);
        // When the image is missing, the sprite stays unsized and draw skips it.
        if (progress._bar != null) {
            progress.setSize(progress._bar.getWidth(), progress._bar.getHeight());
        }
        return progress;
    }

    public void setType(int type) {
        _type = type;
    }

    /**
     * Clamped to 0..100.
     */
    public void setPercentage(float percentage) {
        // For example, 130 is stored as 100 and -5 as 0.
        _percentage = Math.max(0, Math.min(100, percentage));
    }

    public float getPercentage() {
        return _percentage;
    }

    @Override
    public void update(float deltaTime) {
    }

    @Override
    public void draw(GL10 gl) {
        if (!_visible || _bar == null) {
            return;
        }
        gl.glPushMatrix();
        gl.glTranslatef(_x, _y, 0);
        // Dividing by 100 gives drawLeftPart its 0..1 ratio: 0 draws nothing and 100 draws the
        // whole bar.
        _bar.drawLeftPart(gl, _percentage / 100);
        gl.glPopMatrix();
    }
}
