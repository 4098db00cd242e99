/*
 * Draws a decor facility according to whether its current placement is valid, after advancing its
 * frame animations. A valid placement draws the face at _x,_y, tinted gray while selected, with a
 * base under it when sid is -1. An invalid placement draws only inside the player's own city: a
 * gray copy at the last valid grid cell, then a half-transparent copy with a base at the current
 * spot. Each path resets the color to white afterward.
 */
package com.melverio.game.sprite;

import android.graphics.RectF;

import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.miraclecity.ui.GridPixelCoordinateTransform;
import com.melverio.game.miraclecity.ui.MiracleConfigs;
import com.melverio.game.opengl.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class DecorSprite extends FacilitySprite {

    protected DecorSprite() {
        
    }
    
    @Override
    public void draw(GL10 gl) {
        
        if (_face == null || _data == null) {
            return;
        }
        
        //update animation
        if (_faList != null) {
            // Animations are advanced with dt 0 on every draw call, before any drawing.
            for (int i = 0; i < _faList.size(); i++) {
                _faList.get(i).update(0);
            }
        }
        
        // Only one branch draws for a given placement. When valid, only the middle call draws.
        // When invalid, the first and last calls draw only inside the player's own city, so
        // nothing is drawn outside it.
        if (_game.isInSelfCity()) {
            drawFacilityInLastValidPosition(gl);
        }
        
        drawFacilityInValidPosition(gl);
        
        if (_game.isInSelfCity()) {
            drawFacilityInLastInvalidPosition(gl);
        }
    }
    
    /**
     * 在最后一次合法的位置，以灰色显示建筑物图片。
     */
    private void drawFacilityInLastValidPosition(GL10 gl) {
        
        // Nothing is drawn when the position is valid or when either last valid coordinate is -1.
        if (_data.getPositionValid() || _data.getLastValidLogicX() == -1 || _data.getLastValidLogicY() == -1) {
            return;
        }
        
        gl.glColor4f(0.5f, 0.5f, 0.5f, 1);
        
        gl.glPushMatrix();
        
        int lastValidMaxLogicX = _data.getLastValidLogicX() + _data.getSize() - 1;
        int lastValidMaxLogicY = _data.getLastValidLogicY() + _data.getSize() - 1;
        
        // X takes the left grid corner and the y uses the far corner of the footprint. Subtracting
        // half the excess width centers a face wider than the footprint, e.g. a _width of 100 over
        // a footprint 80 wide shifts left by 10.
        float pixelX = GridPixelCoordinateTransform.gridToPixelX(_data.getLastValidLogicX(), lastValidMaxLogicY) - (_width - _data.getSize() * MiracleConfigs.GRID_WIDTH) / 2;
        float pixelY = GridPixelCoordinateTransform.gridToPixelY(lastValidMaxLogicX, lastValidMaxLogicY);
        
        gl.glTranslatef(pixelX, pixelY, 0);
        _face.draw(gl);
        gl.glPopMatrix();
        
        // Drawn after the pop with the same pixel offsets, so the animation follows the gray copy
        // and is still tinted until the reset below.
        drawAnimation(gl, pixelX, pixelY);
        
        gl.glColor4f(1, 1, 1, 1);
    }
    
    /**
     * 在现在这次合法的位置，显示建筑物图片。
     */
    private void drawFacilityInValidPosition(GL10 gl) {
        
        if (!_data.getPositionValid()) {
            return;
        }        
        
        if (_selected) {
            gl.glColor4f(0.5f, 0.5f, 0.5f, 1);
        }
        
        gl.glPushMatrix();
        gl.glTranslatef(_x, _y, 0);
        // When sid is -1, a base sized to the footprint is centered under the face. The second
        // translate undoes the centering so the face itself stays at _x,_y.
        if (_data.getSid() == -1) {        
            Bitmap bg = BitmapManager.getInstance().getBitmap02BySize(_data.getSize());
            gl.glTranslatef((_width - bg.getWidth()) / 2, 0, 0);
            bg.draw(gl);
            gl.glTranslatef((bg.getWidth() - _width) / 2, 0, 0);
        }
        _face.draw(gl);
        
        gl.glPopMatrix();
        
        drawAnimation(gl, _x, _y);
        
        if (_selected) {
            gl.glColor4f(1, 1, 1, 1);
        }
    }
    
    /**
     * 在不合法的位置，半透明显示建筑物图片。
     */
    private void drawFacilityInLastInvalidPosition(GL10 gl) {
               
        if (_data.getPositionValid()) {
            return;
        }
        
        gl.glColor4f(1f, 1f, 1f, 0.5f);
        
        gl.glPushMatrix();
        
        gl.glTranslatef(_x, _y, 0);
        
        // An invalid placement always gets a base, and it comes from getBitmapBySize rather than
        // the getBitmap02BySize used for valid placements.
        Bitmap bg = BitmapManager.getInstance().getBitmapBySize(_data.getSize());
        
        gl.glTranslatef((_width - bg.getWidth()) / 2, 0, 0);
        bg.draw(gl);
        gl.glTranslatef((bg.getWidth() - _width) / 2, 0, 0);
        
        _face.draw(gl);
                
        gl.glPopMatrix();
        
        drawAnimation(gl, _x, _y);
        
        gl.glColor4f(1, 1, 1, 1);
    }
    
    /**
     * {@link DecorSprite}不使用该方法，故为空实现。
     */
    @Override
    public void getRect(RectF rect) {
        
    }
}
