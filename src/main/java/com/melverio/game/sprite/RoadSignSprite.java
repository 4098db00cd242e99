/*
 * Draws a road sign in one of three looks: locked, unlocked, or unlocked with a harvest tip.
 * Callers switch the look through unlock, lock and setCanHarvest, and draw reads those flags each
 * frame.
 */
package com.melverio.game.sprite;

import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.scale.ScaleType;

import javax.microedition.khronos.opengles.GL10;

public class RoadSignSprite extends AbstractSprite {
	private Bitmap _unlockBmp;
	private Bitmap _lockBmp;
	private Bitmap _tipBmp;
	private boolean _unlock;
	private boolean _canHarvest;
	
	public RoadSignSprite(String pathUnlock,String pathLock,String pathTip){
		// All three bitmaps are loaded with the same keep-ratio scale.
		_unlockBmp = BitmapManager.getInstance().getBitmapByPath(pathUnlock,ScaleType.KeepRatio,0.52f);
		_lockBmp = BitmapManager.getInstance().getBitmapByPath(pathLock,ScaleType.KeepRatio,0.52f);
		_tipBmp = BitmapManager.getInstance().getBitmapByPath(pathTip,ScaleType.KeepRatio,0.52f);
		// The sprite's size comes from the unlocked bitmap only.
		setSize(_unlockBmp.getWidth(),_unlockBmp.getHeight());
		_unlock = false;
	}
	
	
	public void update(float time) {}


	public void draw(GL10 gl) {
		// Push and pop keep the translation to this sign's position from leaking into later
		// drawing.
		gl.glPushMatrix();
		gl.glTranslatef(_x, _y, 0);
		// Locked shows the lock image whatever _canHarvest is; unlocked shows the tip when
		// harvestable.
		if(_unlock){			
			if(_canHarvest){
				_tipBmp.draw(gl);
			}else{
				_unlockBmp.draw(gl);
			}
		}else{
			_lockBmp.draw(gl);
		}
		gl.glPopMatrix();
	}

	public void unlock(){
		_unlock = true;
	}
	
	public void lock(){
		_unlock = false;
	}
	
	public boolean hasUnlocked(){
		return _unlock;
	}
    public void setCanHarvest(boolean canHarvest){
        _canHarvest = canHarvest;
    }
}
