/*
 * Draws a number taken from a digit sprite sheet, rotated by a stored angle. The first constructor
 * also loads a title and a background bitmap, and draw lays the title out against the background's
 * size. The second constructor takes any strip and leaves the title null, so draw just centers the
 * number in the view. setNumber and setDegree only store values, which show on the next draw.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.widget.ImageView;

import com.melverio.game.miraclecity.ui.NumberDrawable;
import com.melverio.game.miraclecity.ui.Texture;
import com.melverio.game.opengl.scale.CoordinateMapper;
import com.melverio.game.util.BitmapRes;

public class RotateImageView extends ImageView{
	private Bitmap _nums , _levelTitle, _levelBg;
	private Texture _numberTexture;
	private BitmapRes _bitmapRes;
	private NumberDrawable _numDrawable;
	private float _x, _y;
	private float _degree;
	private boolean _needScaledInLargeScreen = false;
	
	public RotateImageView(Context context , int margin, BitmapRes bitmapRes, boolean needScaledInLargeScreen){
		super(context);
		this._needScaledInLargeScreen = needScaledInLargeScreen;

		_bitmapRes = bitmapRes;
		
		_nums = _bitmapRes.load(context,"level_num.png");
		// One row of ten cells; the second constructor fills these same two slots with row and
		// num.
		_numberTexture = new Texture("numbers", _nums.getWidth(), _nums.getHeight(), 1, 10);
		_numberTexture.init(_nums);
		_numDrawable = new NumberDrawable(_numberTexture, margin, 10);
		_numDrawable.setAline(-0.5F, -0.5F);
		final float scale = CoordinateMapper.getScale(_needScaledInLargeScreen);
		_numDrawable.setScale(scale, scale);
		_degree = 0;
		_levelTitle = _bitmapRes.load(context,"levelup_title2.png");
		_levelBg = _bitmapRes.load(context, "levelup_bg_2.png");
	}
	
	public RotateImageView(Context context ,String bmpPath, int num,int row,int margin,BitmapRes bitmapRes, boolean needScaledInLargeScreen){
		super(context);
		this._needScaledInLargeScreen = needScaledInLargeScreen;

		_bitmapRes  = bitmapRes;
		_nums = _bitmapRes.load(context,bmpPath);
		_numberTexture = new Texture("numbers", _nums.getWidth(), _nums.getHeight(), row, num);
		_numberTexture.init(_nums);
		_numDrawable = new NumberDrawable(_numberTexture, margin, num);
		_numDrawable.setAline(-0.5F, -0.5F);
		final float scale = CoordinateMapper.getScale(_needScaledInLargeScreen);
		_numDrawable.setScale(scale, scale);
		_degree = 0;
	}
	
	public void setDegree(float degree){
		this._degree = degree;
	}
	
	public void setNumber(int number) {
		_numDrawable.setNumber(number);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		if (_levelTitle != null) {
			final float scale = CoordinateMapper.getScale(_needScaledInLargeScreen);
			_x = _levelBg.getWidth() * scale / 2.0f;
			_y = _levelBg.getHeight() * scale / 2.0f;
			// The rotation is applied before save, so restore keeps it and the number drawn
			// afterwards turns with the title around the scaled background centre.
			canvas.rotate(_degree, _x, _y);
			canvas.save();
			canvas.scale(scale, scale);
			// Inside the scale, the title is placed in unscaled pixels: centered horizontally on
			// the background and moved down by half the number height. With a background height of
			// 200, a number height of 40 and a title height of 100, y is (200+40-100)/2 = 70.
			canvas.drawBitmap(_levelTitle, (_levelBg.getWidth()-_levelTitle.getWidth()) * 0.5f, 
												(_levelBg.getHeight() + _numDrawable.getHeight() -_levelTitle.getHeight()) * 0.5f, null);
			canvas.restore();
			// The number is placed in scaled units at half of the background height minus the
			// title height.
			_numDrawable.setPosition(_levelBg.getWidth() * scale * 0.5f, ((_levelBg.getHeight() * scale)-(_levelTitle.getHeight() * scale))*0.5F);
			_numDrawable.drawing(canvas);
		} else {
			_numDrawable.setPosition(getWidth() * 0.5F, getHeight() * 0.5f);
			_numDrawable.drawing(canvas);
		}
	}
}
