/*
 * Draws a farmland facility and the bubble that floats over it. In the player's own city, the
 * bubble shows the plant's harvest logo when the crop can be harvested. Otherwise it shows a sleep
 * mark when the status is 0 and the farmland status is 1. In another city it shows a watering icon
 * on dry plots while waters remain. Each draw records the bubble's position and whether it showed,
 * and containsPointInBubble uses that so a tap on the bubble selects the farm. In the own city, an
 * invalid placement also draws a grey copy at the last valid spot and a translucent outlined copy
 * at the current spot.
 */
package com.melverio.game.sprite;

import android.graphics.RectF;

import com.melverio.game.miraclecity.model.Facility;
import com.melverio.game.miraclecity.model.Farmland;
import com.melverio.game.miraclecity.model.FriendModel;
import com.melverio.game.miraclecity.model.Plant;
import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.miraclecity.ui.GridPixelCoordinateTransform;
import com.melverio.game.miraclecity.ui.HarvestLogoBitmapMgr;
import com.melverio.game.miraclecity.ui.MiracleConfigs;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.scale.ScaleType;

import javax.microedition.khronos.opengles.GL10;

public class FarmSprite extends FacilitySprite {
	/**
	 * Cleared at the start of every draw and set by a bubble draw, so only a bubble shown in the
	 * last frame can be hit.
	 */
	private boolean _bubbleShow = false;
	private Bitmap _bubble;
	private Bitmap _bubbleWater;
	private Bitmap _bubbleZZZ;
	private float _bubbleX;
	private float _bubbleY;
	
	public FarmSprite(){
		_bubble = BitmapManager.getInstance().getBitmapByPath("harvest_box.png", ScaleType.KeepRatio, 0.4f);
		_bubbleWater = BitmapManager.getInstance().getBitmapByPath("water_farm.png", ScaleType.KeepRatio, 0.4f);
		_bubbleZZZ = BitmapManager.getInstance().getBitmapByPath("zzz.png", ScaleType.KeepRatio, 0.4f);
	}
	
	@Override
	protected void init( Game game, Facility data) {
		super.init(game, data);
		
		// First bubble spot, sitting 40% of the hit box height in from its top plus the shared bob
		// offset; each bubble draw recomputes it.
		_bubbleX = _judgeX + (_judgeWidth - _bubble.getWidth()) * 0.5f;
		_bubbleY = _judgeY + _judgeHeight * 0.4f + _speed;
	}
	
	@Override
	protected boolean containsPointInBubble(float x, float y) {
		if(_bubbleShow){
			float width =_bubble.getWidth();
			float height = _bubble.getHeight();
	
			if((x > _bubbleX && x < _bubbleX + width) && (y > _bubbleY && y < _bubbleY + height)){
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void draw(GL10 gl) {
		_bubbleShow = false;
		
		if (_face == null || _data == null) {
			return;
		}
		
		if(_faList != null){
			for(int i=0;i<_faList.size();i++){
				FacilityAnimation fa = _faList.get(i);
				// Animations advance at draw time; FacilityAnimation.update ignores the 0
				// argument.
				fa.update(0);
			}
		}
		
		// Draw order puts the ghost at the last valid spot first, then the valid sprite, then the
		// invalid overlay on top.
		if(_game.isInSelfCity()){
			drawFacilityInLastValidPosition(gl);
		}
		
		drawFacilityInValidPosition(gl);
		
		if(_game.isInSelfCity()){
			drawFacilityInLastInvalidPosition(gl);
		}
	}
	
	private void drawFacilityInLastValidPosition(GL10 gl){
		if(!_data.getPositionValid()){
			// When either last valid coordinate is -1, no ghost is drawn.
			if(_data.getLastValidLogicX() == -1 ||
					_data.getLastValidLogicY() == -1){
				return;
			}
			
			// The grey tint persists in GL state, so it is reset to white after drawing.
			gl.glColor4f(0.5f,0.5f,0.5f,1);
			gl.glPushMatrix();
			int bottomLogicX = _data.getLastValidLogicX() + _data.getSize() - 1;
			int bottomLogicY = _data.getLastValidLogicY() + _data.getSize() - 1;
			
			float x = GridPixelCoordinateTransform.gridToPixelX(_data.getLastValidLogicX(), bottomLogicY) 
				- (_width - _data.getSize() * MiracleConfigs.GRID_WIDTH) / 2;
			float y = GridPixelCoordinateTransform.gridToPixelY(bottomLogicX, bottomLogicY);
			gl.glTranslatef(x, y, 0);
			_face.draw(gl);
			gl.glPopMatrix();
			
			drawAnimation(gl, x, y);
			
			gl.glColor4f(1,1,1,1);
		}
	}
	
	private void drawFacilityInValidPosition(GL10 gl){
		if(_data.getPositionValid()){
			if(_selected){
				gl.glColor4f(0.5f,0.5f,0.5f,1);
			}
			
			gl.glPushMatrix();
			gl.glTranslatef(_x, _y, 0);
			
			// A sid of -1 or a selected farm draws the size outline centred under the face, then
			// shifts back so the face still lands at _x.
			if(_data.getSid() == -1L || _selected){
				Bitmap bound = BitmapManager.getInstance().getBitmap02BySize(_data.getSize());
				gl.glTranslatef((_width - bound.getWidth()) / 2, 0, 0);
				bound.draw(gl);
				gl.glTranslatef((bound.getWidth() - _width) / 2, 0, 0);
			}
			
			_face.draw(gl);
			gl.glPopMatrix();
			
			drawAnimation(gl, _x, _y);
			
			gl.glPushMatrix();
			// The map scale is read on every draw and later divides the bubble bob offset.
			_scale = _game.getCurrentMap().getScale();
			if(_game.isInSelfCity()){
				drawHarvest(gl);
			}else{
				drawWaterting(gl);
			}
			gl.glPopMatrix();
			
			if(_selected){
				gl.glColor4f(1,1,1,1);
			}			
		}
	} 
	
	private void drawFacilityInLastInvalidPosition(GL10 gl){
		if(!_data.getPositionValid()){
			gl.glColor4f(1,1,1,0.5f);
			gl.glPushMatrix();
			gl.glTranslatef(_x, _y, 0);
			Bitmap bound = BitmapManager.getInstance().getBitmapBySize(_data.getSize());
			gl.glTranslatef((_width - bound.getWidth()) / 2, 0, 0);
			bound.draw(gl);
			gl.glTranslatef((bound.getWidth() - _width) / 2, 0, 0);
			_face.draw(gl);
			gl.glPopMatrix();
			
			drawAnimation(gl, _x, _y);
			
			gl.glColor4f(1,1,1,1);
		}
	}
	
	private void drawWaterting(GL10 gl){
		if(FriendModel.getInstance().getLeftWaterCount() <= 0){
			return;
		}
		if(((Farmland)_data).getWater() == 0){
			// Uses _speed from the previous bubble draw of any farm sprite, so all bubbles bob
			// together.
			_bubbleX = _judgeX + (_judgeWidth - _bubble.getWidth()) * 0.5f;
			_bubbleY = _judgeY + _judgeHeight * 0.4f + _speed;
			
			
			gl.glTranslatef(_bubbleX, _bubbleY, 0);
			_bubble.draw(gl);
			
			
			// Translations build on each other, so the icon sits 30% of the bubble height past the
			// bubble origin.
			gl.glTranslatef(0, _bubble.getHeight() * 0.3f, 0);
			
			_bubbleWater.draw(gl);
			// With watering frame 10 and scale 2, the next offset is 10 * 0.5 / 2 = 2.5.
			_speed =_game.getWateringFrame() * 0.5f / _scale;
			
			_bubbleShow = true;
		}
	}
	
	private void drawHarvest(GL10 gl){
		// Harvest and sleep bubbles are hidden while the map sprite state is 20.
		if (MapSprite.getState() == 20) {
			return;
		}

		if (_data.canHarvest()) {
			_bubbleX = _judgeX + (_judgeWidth - _bubble.getWidth()) * 0.5f;
			_bubbleY = _judgeY + _judgeHeight * 0.4f + _speed;

			gl.glTranslatef(_bubbleX, _bubbleY, 0);
			_bubble.draw(gl);

			// The logo is inset 16% of the bubble width and 30% of its height from the bubble
			// origin.
			gl.glTranslatef(_bubble.getWidth() * 0.16f * 1f, _bubble.getHeight()* 0.3f, 0);
			Plant plant = ((Farmland) _data).getPlant();
			if (plant != null) {
				Bitmap logo = HarvestLogoBitmapMgr.getInstance().getFarmHarvestLogo(plant.getConfig().getFid());
				if (logo != null) {
					logo.draw(gl);
				}

			}

			_speed = _game.getHarvestFrame() * 0.5f / _scale;
			_bubbleShow = true;
			
		}else{
			Farmland f = (Farmland)_data;
			// Sleep bubble case: facility status 0 with farmland status 1.
			if(f.getStatus() == 0 && f.getFarmlandStatus() == 1){
				_bubbleX = _judgeX + (_judgeWidth - _bubble.getWidth()) * 0.5f;
				_bubbleY = _judgeY + _judgeHeight * 0.4f + _speed;

				gl.glTranslatef(_bubbleX, _bubbleY, 0);
				_bubble.draw(gl);

				gl.glTranslatef(0, _bubble.getHeight() * 0.3f, 0);
				_bubbleZZZ.draw(gl);
				_speed = _game.getHarvestFrame() * 0.5f / _scale;
				_bubbleShow = true;
			}
			
		}
	}
	
	@Override
	public void update() {
			// The base update runs first, so the face and position are current before the farmland
			// is read.
			super.update();
			Farmland farmland = (Farmland) _data;
			Plant plant = farmland.getPlant();
			if(farmland.getFarmlandStatus() == 2 && plant != null){
				farmland.getDurationPercent();
			}
	}

	@Override
	public void getRect(RectF out) {

	}
	
}
