/*
 * Spins a pie-chart wheel and lets it coast to a chosen slice. setWidthAndHeight must come before
 * setPercents, which paints the slices into an off-screen bitmap. setSpeed starts a spin, and
 * setTargetGift picks a stop angle and sets a constant deceleration. Each draw advances the angle
 * from elapsed wall time, rotates the bitmap and foreground, and invalidates itself to keep
 * animating. It reports full speed and the stop through the Game handler.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.widget.ImageView;

import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.util.BitmapRes;

public class RoundImageView extends ImageView{
	private Game _game;

	private long _lastTime;
	private float _speed;
	private float _degree;
	private float _distance;
	private float _friction;
	private float _maxspeed;
	private int[] ColorArray={Color.rgb(65,110,201),Color.rgb(218,174,255),Color.rgb(141,160,16),Color.rgb(246,214,69),
								            Color.rgb(208,72,73),Color.rgb(139,226,255),Color.WHITE};
	private Bitmap _buffer;
	private Bitmap _fg;

	private boolean _stopFlag;
	private BitmapRes _bitmapRes;
	
	private int _width ,_height;
	
	private static final int RED =6;
	private static final int YELLOW =2;
	private static final int GREEN=3;
	private static final int PURPLE=4;
	private static final int BLUE =5;
	private static final int AZURE = 1;
	private boolean _start;
	
	public RoundImageView(Context context,BitmapRes bitmapRes) {
		super(context);
		this._degree = 0;
		this._speed = 0;
		this._friction = 0;
		this._maxspeed = 720;
		this._bitmapRes = bitmapRes;
		_width =0;
		_height = 0;
	}
	
	public void setWidthAndHeight(int width,int height){
		this._width = width;
		this._height = height;
	}

	public void setPercents(float[] data) {
		float sum = 0;
		// Each value is a fraction of the circle, drawn from the running sum. For example, {0.25,
		// 0.5, 0.25} gives arcs 0–90, 90–270 and 270–360. Drawing stops once the sum reaches 1;
		// non-positive entries draw nothing but still add to the sum.
		_buffer = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_4444);
		Canvas can = new Canvas(_buffer);
		RectF oval = new RectF(0, 0, _width, _height);
		Paint p1 = new Paint();
		p1.setAntiAlias(true);

		for (int i = 0; i < data.length; i++) {
			p1.setColor(ColorArray[i]);

			if (sum < 1) {
				if (data[i] > 0)
					can.drawArc(oval, sum * 360, data[i] * 360, true, p1);
			} else {
				break;
			}
			sum += data[i];
		}
	}

	public void setFgResource(String path) {
		_fg = _bitmapRes.load(this.getContext(), path,true);
	}

	public void setSpeed(float speed) {
		this._speed = speed;
		this._start = true;
		this._maxspeed = 720;
		// Resetting the timestamp keeps the idle time before the spin out of the first frame's
		// step.
		this._lastTime = System.currentTimeMillis();
		this._stopFlag = false;
		invalidate();
	}

	public void setFriction(float friction) {
		this._friction = friction;
	}
	
	public void setGame(Game game){
		_game  = game;
	}

	public void setTargetGift(int giftnum ,float[] data){
		float max =0;
		float min =0;
		int colornum = 0;
		switch (giftnum) {
		case 1:
			colornum = RED;
			break;
		case 2:
			colornum  = PURPLE;
			break;
		case 3:
			colornum = GREEN;
			break;
		case 4:
			colornum = YELLOW;
			break;
		case 5:
			colornum = AZURE;
			break;
		case 6:
			colornum = BLUE;
			break;
		}
		
		// The constants act as slice counts, so max and min bound slice colornum-1. For example,
		// giftnum 4 gives colornum 2, and data {0.25, 0.5} gives min 90 and max 270. A giftnum
		// outside 1–6 leaves both at 0.
		for(int i=0;i<colornum;i++){
			max +=data[i]*360;
			if(i== colornum-1){
				min = max-data[i]*360;
			}
		}
		
		double randomP = Math.random();
		if(randomP >0.95){
			randomP= 0.95;
		}else if(randomP< 0.05){
			randomP = 0.05;
		}
		float average =(float)((max - min)*randomP +min);

		// Turns the slice angle into the rotation that brings it to 270: 180 becomes 90, and 300
		// becomes 330.
		if(average>=270){
			average  = 630 - average;
		}else{
			average = 270 -average;
		}

		_distance =6*360+average  - _degree %360;
		// This is the constant deceleration from v² = 2ad over six turns plus the offset, starting
		// from _maxspeed. At 720 and a distance of 2250, friction is -115.2.
		_friction = -1*_maxspeed*_maxspeed/2/_distance;
		
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		
		float runTime = (System.currentTimeMillis() - _lastTime)/1000.0F;
		float addSpeed = _friction * runTime;
		
		// runTime shrinks to the time needed to reach _maxspeed, and the next check likewise cuts
		// it where the speed would drop below zero.
		if(_speed+ addSpeed >  _maxspeed&&_friction!=0){
			float fullTime = runTime;
			runTime = (_maxspeed-_speed)/(_friction);
			if(runTime > 0){
				// The rest of the frame is spent at max speed.
				_degree += _maxspeed*(fullTime-runTime);
			}
		}
		if(_speed+ addSpeed <  0&&_friction!=0){
			runTime = -_speed/(_friction);
		}
		
		addSpeed = _friction * runTime;
		_speed +=addSpeed;

		if(runTime == 0){
			_degree += _speed*(System.currentTimeMillis() - _lastTime)/1000.0F;
		}else{
			// The angle advances by the mean of the old and new speeds over runTime, and never
			// goes backwards.
			_degree += Math.max(0,(_speed-addSpeed/2)*runTime);
		}
		
		_lastTime = System.currentTimeMillis();
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.rotate(_degree,_buffer.getWidth()/2f,_buffer.getHeight()/2f);
		canvas.drawBitmap(_buffer, 0, 0, null);
		if (_fg != null) {
			canvas.drawBitmap(_fg, 0, 0, null);
		}
		// Requests the next frame. setGame must already have been called before the speed reaches
		// max or zero, because _game is used below.
		invalidate();
		// reached full speed
		if(_speed >=_maxspeed&&!_stopFlag){
			_game.getHandler().sendEmptyMessage(111);
			_stopFlag = true;
		}
		// came to a stop
		if(_start && _speed <= 0){
			_game.getHandler().sendEmptyMessage(112);
			_start  = false;
		}

	}
	
}
