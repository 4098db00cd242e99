/*
 * Draws a river tile as a road-style piece that alternates between two texture sets. init loads
 * both sets for the tile's decor. update accumulates frame span time and flips _textureNum once
 * more than 400 has built up. draw picks the set matching _textureNum and lays its pieces out from
 * the tile's road code, falling back to RoadSprite drawing when that set is missing.
 */
package com.melverio.game.sprite;

import com.melverio.game.miraclecity.model.Decor;
import com.melverio.game.miraclecity.model.Facility;
import com.melverio.game.miraclecity.model.FriendModel;
import com.melverio.game.miraclecity.model.MapsModel;
import com.melverio.game.miraclecity.model.PreferencesStore;
import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.miraclecity.ui.Game;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.opengl.CCTexture2D;

public class RiverSprite extends RoadSprite{
	private CCTexture2D[] _textures1;
	private CCTexture2D[] _textures2;
	
	private static final int DYNAMIC_PIC = 1;
	private static final int STATIC_PIC = 2;
	private long _time;
	/**
	 * Starts on the second texture set; update toggles between the two constants.
	 */
	private int _textureNum = STATIC_PIC;
	protected RiverSprite() {		
	}

	public void init(Game game,Facility data){
		super.init(game, data);
		_textures1 = BitmapManager.getInstance().getTextures1ByRiver((Decor) _data);
		_textures2 = BitmapManager.getInstance().getTextures2ByRiver((Decor) _data);
	}
	
	public void draw(GL10 gl) {
		if(_data==null){
			return;
		}
		// If the set for the current frame was not loaded, the superclass road drawing is used
		// instead.
		if(_textures1==null&&_textureNum==DYNAMIC_PIC||_textures2==null&&_textureNum==STATIC_PIC){
			super.draw(gl);
			return;
		}
    	// Stays 0 when, in the player's own city, no map exists for this map type.
    	byte code = 0; 
    	if(_game.isInSelfCity()){
    		if(MapsModel.getInstance().getMap(_data.getMapType())!=null)
    			code = MapsModel.getInstance().getMap(_data.getMapType()).getRoadCode((Decor)_data);    		
    	}else{
    		code = FriendModel.getInstance().getMap(_data.getMapType()).getRoadCode((Decor)_data);
    	}
		// Masks the signed byte to 0..255 so it can index the table; for example a code of -1
		// becomes 255.
		int unsignedCode = code & 0xff;
		byte[] indexs = ROADCODE_TRANSFER_TABLE[unsignedCode];
		if(_textureNum == DYNAMIC_PIC){
			if(_game.isInSelfCity()){
				// Only in the player's own city are the last valid and last invalid positions
				// drawn, before and after the current one.
				drawFacilityInLastValidPosition(gl,indexs,_textures1);
			}
			drawFacilityInValidPosition(gl,indexs,_textures1);
			if(_game.isInSelfCity()){
				drawFacilityInLastInvalidPosition(gl,indexs,_textures1);
			}
		}
		else {
			if(_textureNum == STATIC_PIC){
				if(_game.isInSelfCity()){
					drawFacilityInLastValidPosition(gl,indexs,_textures2);
				}
				drawFacilityInValidPosition(gl,indexs,_textures2);
				if(_game.isInSelfCity()){
					drawFacilityInLastInvalidPosition(gl,indexs,_textures2);
				}
			}
		
		}
		
	}
	
	public void update(){
		super.update();
		// With animation off, the timer and the current frame stay frozen.
		if(PreferencesStore.getAnim()){
			_time += _game.getLastSpanTime();
		}else return;
		// Past 400, switches frame and resets the count to zero, dropping any excess time.
		if(_time>400){	
			if(_textureNum==DYNAMIC_PIC){
				_textureNum = STATIC_PIC;
			}else if(_textureNum==STATIC_PIC){
				_textureNum = DYNAMIC_PIC;
			}
			_time = 0;
		}
	}
	
}
