/*
 * Plays a looping sequence of frame bitmaps fetched by path from the BitmapManager, drawing one
 * frame at a time at its own offset. addFrames stores the paths and tries to fetch every frame at
 * once, keeping a null slot for each frame not yet available. checkLoad retries those slots at
 * most once per 30 seconds. update advances the frame and draw paints it only after start and once
 * every frame is present. The type, id and level fields let a manager find a stopped animation to
 * reuse.
 */
package com.melverio.game.sprite;

import com.melverio.game.miraclecity.model.PreferencesStore;
import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.scale.ScaleType;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class FacilityAnimation extends Animation {
	/**
	 * Minimum gap in milliseconds between two retries of unloaded frames in checkLoad.
	 */
	private static final int REFRESH_TIME_INTERVAL = 30000;
	
	private int _type;
	private int _level;
	private long _id;//the animation id
	private long _delay;//the time per frame
	/**
	 * Wrapped back to 0 by update when it runs past the last frame.
	 */
	private int _index;//the frame index
	
	private int _framesCount;//the total frames count
	/**
	 * Counts non-null slots in _frames; isLoaded compares it with _framesCount.
	 */
	private int _loadedCount;//the loaded frame count
	private long _lastRefreshTime = 0;//the last time refresh not loaded frames
	
	private ArrayList<Bitmap> _frames;
	private String[] _framePaths;
	
	public FacilityAnimation(Game game, long id, long delay) {
		super(game);
		
		_id = id;
		_delay = delay;
		
		_index = 0;
		_type = -1;
		_level = 0;//default level 
	}	

	/////////////////////////////////
	//properties
	/////////////////////////////////
	public long getId() {
		return _id;
	}

	public void setId(long id) {
		_id = id;		
	}

	public void setDelay(long delay) {
		_delay = delay;
	}
	
	public long getDelay(){
		return _delay;
	}
	
	public int getType() {
		return _type;
	}
	
	public void setType(int t) {
		_type = t;
	}
	
	public int getIndex() {
		return _index;
	}

	public void setIndex(int index) {
		_index = index;
	}

	public void setLevel(int level) {
		_level = level;
	}

	public int getLevel() {
		return _level;
	}

	////////////////////////////
	//load pictures
	////////////////////////////
	public boolean isLoaded(){
		return _loadedCount == _framesCount;
	}
	
	/**
	 * Returns false only when addFrames was never called; callers treat that as a reason to
	 * rebuild. Retries are throttled: if addFrames ran at t=0, a call at t=29000 does nothing and
	 * a call at t=30000 retries.
	 */
	public boolean checkLoad(){
		//continue load the frames
		if(_framePaths == null){
			return false;
		}
		
		long now = System.currentTimeMillis();
		if(now - _lastRefreshTime >= REFRESH_TIME_INTERVAL){
			_lastRefreshTime = now;
			
			if (_loadedCount < _framesCount) {
				// Indexes _frames by path position, which lines up because addFrames adds one slot
				// per path, null or not.
				for (int i = 0; i < _framePaths.length; i ++) {
					Bitmap b = _frames.get(i);
					if (b == null) {
						b = BitmapManager.getInstance().getAnimationBitmapByPath(_framePaths[i],  ScaleType.KeepRatio, 0.4f);
						if(b != null){
							_loadedCount ++;
							_frames.set(i, b);
						}
					}
				}
			}
		}
		return true;
	}
	
	public void addFrames(String[] framePaths) {
		// Starts the retry clock now, so the first checkLoad retry waits a full interval.
		_lastRefreshTime = System.currentTimeMillis();
		_framePaths = framePaths;
		
		_framesCount = framePaths.length;
		_loadedCount = 0;
		
		if (_frames == null) {
			_frames = new ArrayList<Bitmap>(_framesCount);
		}else{
			_frames.clear();
		}
		
		for (int i = 0; i < framePaths.length; i ++) {
			Bitmap b = BitmapManager.getInstance().getAnimationBitmapByPath(framePaths[i],  ScaleType.KeepRatio, 0.4f);
			// Null is added on purpose so that slot i always belongs to path i.
			_frames.add(b);
			if(b != null){
				_loadedCount ++;
			}
		}
	}

	public String[] getFramePaths() {
		return _framePaths;
	}
	
	
	@Override
	public void start() {
		//start animation
		_started = true;
		// Clearing the time makes the current frame last a full delay.
		_time = 0;
	}
	
	@Override
	public void end() {
		//end animation
		_started = false;
	}

	@Override
	public void update(float factor) {
		if (PreferencesStore.getAnim() && isLoaded() && _started && _frames.size() != 0) {
			// Time builds up across updates and the remainder is dropped on each step: with delay
			// 100 and 40 ms spans, the third update reaches 120, steps one frame and resets to 0.
			_time += _game.getLastSpanTime();
			if (_time >= _delay) {
				_time = 0;
				_index ++;
			}

			// Also catches an index set past the end through setIndex.
			if (_index > _frames.size() - 1) {
				_index = 0;
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		//draw current frames
		if (_started && _frames.size() != 0 && isLoaded()) {
			gl.glPushMatrix();
			gl.glTranslatef(_x, _y, 0);
			// The isLoaded check above guarantees that no slot is null here.
			_frames.get(_index).draw(gl);
			gl.glPopMatrix();
		}
	}

	@Override
	public float getHeight() {
		// Frame 0 gives the size of the whole animation; 0 while there are no frames.
		return _frames.size() == 0 ? 0 : _frames.get(0).getHeight();
	}

	@Override
	public float getWidth() {
		return _frames.size() == 0 ? 0 : _frames.get(0).getWidth();
	}

}
