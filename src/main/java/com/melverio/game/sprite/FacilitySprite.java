/*
 * Base sprite that places a facility's bitmap on the map grid and answers hit tests for it. update
 * resolves the face bitmap, using the downloaded one or a default, and retries a missing one every
 * 30 seconds. It then rebuilds the facility's animations from the game's FacilityAnimationMgr when
 * they are flagged, and recomputes the draw box and hit box from the face. Hit tests combine the
 * hit box, a footprint quadrangle and the bitmap's transparency. Subclasses do the drawing, and
 * the static fields are shared by every facility sprite.
 */
package com.melverio.game.sprite;

import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.Facility;
import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.miraclecity.ui.GridPixelCoordinateTransform;
import com.melverio.game.miraclecity.ui.MiracleConfigs;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.scale.ScaleType;
import com.melverio.game.util.Quadrangle;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public abstract class FacilitySprite implements Sprite {
	/**
	 * Static, so _scale and _speed written by one FarmSprite affect every sprite's bubble offset.
	 */
	protected static float _scale;
	protected static float _speed = 0;
	protected static boolean _up = true;
	/**
	 * Copied into each sprite's progress bar by init.
	 */
	public static float PROGRESS_PERCENTAGE;

	protected Game _game;

	protected Facility _data;

	protected Bitmap _bitmap;
	protected Bitmap _defaultBitmap;
	protected Bitmap _face;

	protected float _width;
	protected float _height;

	protected float _x;
	protected float _y;

	protected float _judgeWidth;
	protected float _judgeHeight;

	protected float _judgeX;
	protected float _judgeY;
	
	protected float _progress;
	protected ArrayList<FacilityAnimation> _faList;
	
	protected boolean _selected = false; 
	private long _lastRefreshTime = 0;
	private boolean _needCreateAnimation = false;
	
	private Bitmap _progressBG;
	private Progress _progressBar;

	private static final int REFRESH_TIME_INTERVAL = 30000;

	/**
	 * The progress bitmaps are fetched once per object and survive later init calls, so pooled
	 * sprites keep them.
	 */
	protected FacilitySprite() {
		_progressBG = BitmapManager.getInstance().getBitmapByPath("loading_b.png", ScaleType.KeepRatio, 0.4f);
		_progressBar = Progress.progress("loading_a.png", 0.4f);
		_progressBar.setType(2);
	}
	
	public void setSelected(boolean selected){
		_selected = selected;
	}

	protected void init(Game game, Facility data) {
		_game = game;
		_data = data;
		
		_bitmap = null;
		_defaultBitmap = null;
		_face = null;
		
		_progressBar.setPercentage(PROGRESS_PERCENTAGE);
		
		_faList = null;
		
		// Forces update to build fresh animations for the newly bound facility.
		setCreateAnimationFlag();
	}

	@Override
	public void update() {
		if (_data == null) {
			return;
		}
		int facilityAnimFlag = _data.getAnimFlag();
		int type = _data.getType();
		
		String uri = _data.getBitmapLocalPath();
		// Once a face exists for a facility with a local path, the real bitmap is looked up again
		// only while it is missing, and at most once per interval; until then the default face
		// stays in use.
		if(uri != null && _face != null){
			
			if (_bitmap == null) {
				long now = System.currentTimeMillis();
				if (now - _lastRefreshTime > REFRESH_TIME_INTERVAL) {
					_bitmap = BitmapManager.getInstance().getBitmapByFacility(_data);
					if (_bitmap != null) {
						_face = _bitmap;
					}
					_lastRefreshTime = now;
				}
			}
		}else{
			// With no local path or no face yet, the bitmap is looked up on every update, falling
			// back to the default bitmap.
			Bitmap previousFace = _face;
			_bitmap = BitmapManager.getInstance().getBitmapByFacility(_data);
			_lastRefreshTime = System.currentTimeMillis();
			if (_bitmap == null) {
				_defaultBitmap = BitmapManager.getInstance().getDefaultBitmapByFacility(_data);
				_face = _defaultBitmap; 
			}else{
				_face = _bitmap;
			}
			
			// With no bitmap at all, update stops before sizing and placement and tries again next
			// call.
			if (_face == null) {
				return;
			}
			
			if(type == 1){
				Building b = (Building)_data;
				int buildingStatus = b.getBuildingStatus();
				
				// For type 1 buildings with animations, a face change while the building status is
				// neither 0 nor 1 forces the animations to be rebuilt.
				if(facilityAnimFlag > 0 && buildingStatus != 0 && buildingStatus != 1 && _face != previousFace){
					_needCreateAnimation = true;
				}
			}
		}
		
		if (facilityAnimFlag > 0) {
			if (_faList == null) {
				_needCreateAnimation = true;
			}else{
				for(int i = 0 ;i<_faList.size();i++){
					FacilityAnimation fa = _faList.get(i);
					if(!fa.isLoaded()){
						// checkLoad returns false only when no frames were ever assigned, so that
						// animation list is rebuilt.
						if(!fa.checkLoad()){
							_needCreateAnimation = true;
						}
					}
				}
			}
		}
		
		if(_needCreateAnimation){
			_needCreateAnimation = false;
			// Ending the old animations returns them to the manager's pool before new ones are
			// taken.
			destroyAnimation();
			_faList = _game.getFAMgr().createFA(_data);
		}

		_width = _face.getWidth();
		_height = _face.getHeight();

		_judgeWidth = _face.getJudgeWidth();
		_judgeHeight = _face.getJudgeHeight();

		
		// Bottom cell of the square footprint: logic (4,7) with size 2 gives (5,8).
		int bottomLogicX = _data.getLogicX() + _data.getSize() - 1;
		int bottomLogicY = _data.getLogicY() + _data.getSize() - 1;
		// Left edge shifts back by half of the extra width the bitmap has over the footprint. With
		// a 200-pixel face, size 2 and a 64-pixel grid cell, the shift is (200-128)/2 = 36.
		_x = GridPixelCoordinateTransform.gridToPixelX(_data.getLogicX(), bottomLogicY) - (_width - _data.getSize() * MiracleConfigs.GRID_WIDTH) / 2;
		_y = GridPixelCoordinateTransform.gridToPixelY(bottomLogicX, bottomLogicY);

		_judgeX = GridPixelCoordinateTransform.gridToPixelX(_data.getLogicX(), bottomLogicY) - (_judgeWidth - _data.getSize() * MiracleConfigs.GRID_WIDTH) / 2;
		_judgeY = GridPixelCoordinateTransform.gridToPixelY(bottomLogicX, bottomLogicY);
	}
	
	protected void setProgress(float progress){
		// Clamps to 0..100, so 105 becomes 100 and -3 becomes 0.
		if(progress < 0){
			_progress = 0;
		}else if(progress > 100){
			_progress = 100;
		}else{
			_progress = progress ;
		}
	}
	
	protected boolean containsPoint(float x, float y) {
		if (_data == null || _face == null) {
			return false;
		}
		float left = _judgeX;
		float right = _judgeX + _judgeWidth;
		float top = _judgeY;
		float bottom = _judgeY + _judgeHeight;

		// Strict comparisons, so points on the hit box edge miss.
		if (!(x > left && x < right && y > top && y < bottom)) {
			return false;
		}
		// A point inside the footprint quadrangle hits even where the bitmap is transparent.
		if (Quadrangle.pInQuadrangle(_data.getSize(),_x, _y, x, y)) {
			return true;
		}

		float px = x - _judgeX;
		// The y value is flipped within the hit box: with judgeY 100, height 50 and y 110, py is
		// 40.
		float py = _judgeHeight - y + _judgeY;
		if (_face.isTransparent(px, py)) {
			return false;
		}

		return true;
	}

	protected boolean containsPointInBubble(float x, float y) {
		return false;
	}
	
	protected boolean selected(float x,float y, boolean leftButtomPanelShowing){
		
		// A facility with non-zero status is selectable only while the left bottom panel is
		// showing.
		if (_data == null || _face == null || (_data.getStatus() != 0 && !leftButtomPanelShowing)) {
			return false;
		}
		
		return containsPoint(x, y) || containsPointInBubble(x, y);
	}
	
	protected void drawProgressBar(GL10 gl){
		if (_data == null || _data.getStatus() != 2) {
			return;
		}

		gl.glPushMatrix();
		gl.glTranslatef(_x, _y, 0);
		// Centres the bar over the face and moves it by its own height in negative y.
		gl.glTranslatef(0.5f * (_width - _progressBar.getWidth()), -_progressBar.getHeight(), 0);
		
		//refresh progress
		_progressBar.setPercentage(_progress);
		
		_progressBG.draw(gl);
		_progressBar.draw(gl);
		// The bar grows 5 per draw after painting, clamped at 100, so from 0 it fills after 20
		// draws.
		setProgress(_progress + 5);
		
		gl.glPopMatrix();		
	}
	
	protected Facility getData() {
		return _data;
	}

	protected float getX() {
		return _x;
	}

	protected float getY() {
		return _y;
	}

	/**
	 * Width and height report the hit box, not the drawn face size.
	 */
	protected float getWidth() {
		return _judgeWidth;
	}

	protected float getHeight() {
		return _judgeHeight;
	}
	
	public void destroyAnimation(){
		if(_faList != null){
			for(int i = 0;i<_faList.size();i++){
				FacilityAnimation fa = _faList.get(i);
				fa.end();
			}
			// Cleared so the drawing code skips animations until update builds new ones.
			_faList = null;
		}
	}
	
	protected void drawAnimation(GL10 gl,float x,float y){
		if(_faList == null) 
			return;
		for(int i = 0;i<_faList.size();i++){
			FacilityAnimation fa = _faList.get(i);
			if(!fa.isLoaded()){
				continue;
			}
			gl.glPushMatrix();
			// Each animation is anchored at the face's horizontal centre, moved by minus its
			// height in y, then offset by its own position inside draw.
			gl.glTranslatef(x +_width / 2, y - _faList.get(i).getHeight(),  0);
			fa.draw(gl);
			gl.glPopMatrix();
		}
	}
	
	public void setCreateAnimationFlag(){
		_needCreateAnimation = true;
	}

	@Override
	public int getLogicX() {
		return _data.getLogicX();
	}

	@Override
	public int getLogicY() {
		return _data.getLogicY();
	}

	@Override
	public int getSize() {
		return _data.getSize();
	}

	@Override
	public boolean isPositionValid() {
		return _data.getPositionValid();
	}
	
	protected List<FacilityAnimation> getFacilityAnimationList(){
		return _faList;
	}
}
