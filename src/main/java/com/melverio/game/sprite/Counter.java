/*
 * Sprite that draws an integer as a row of digit tiles. setCount marks a change, update rebuilds
 * the tile indices, and draw renders them at the sprite's position, so update must run before draw
 * for a new value to appear.
 */
package com.melverio.game.sprite;

import com.melverio.game.opengl.BitmapTiles;
import com.melverio.game.opengl.scale.BmpScaler;
import com.melverio.game.opengl.scale.ScaleType;
import com.melverio.game.util.DigitUtil;

import javax.microedition.khronos.opengles.GL10;

public class Counter extends AbstractSprite {

	private BitmapTiles _nums;

	private int[] _datas;
	private int _dataCount;

	private int _count;
	private boolean _needRefreshCount;

	public Counter(String tile, int w, int h, int capacity) {
		_nums = new BitmapTiles(tile, w, h, capacity);
		// Ten slots hold every digit of the largest int.
		_datas = new int[10];
		_dataCount = 0;
		_count = 0;
		_needRefreshCount = true;
		if(_nums!=null){
			// Both sides go through scaleX, so width and height get the same factor.
			setSize(BmpScaler.INSTANCE.scaleX(_nums.getTileWidth(), ScaleType.KeepRatio),
					BmpScaler.INSTANCE.scaleX(_nums.getTileHeight(), ScaleType.KeepRatio));
		}
	}

	public void setCount(int count) {
		// Only a real change triggers the rebuild in update.
		if (_count != count) {
			_count = count;
			_needRefreshCount = true;
		}
	}

	@Override
	public void update(float deltaTime) {
		if (_needRefreshCount) {
			_needRefreshCount = false;
			// The digits sit in the tail of _datas, from startIndex to the end, and are moved to
			// the front for setTiles. If 305 fills the last three slots, startIndex is 7,
			// _dataCount is 3, and slots 0 to 2 receive the digits.
			int startIndex = DigitUtil.intToDigits(_count, _datas);
			_dataCount = _datas.length - startIndex;
			System.arraycopy(_datas, startIndex, _datas, 0, _dataCount);

			_nums.setTiles(_datas, _dataCount);
		}
	}

	@Override
	public void draw(GL10 gl) {

		gl.glPushMatrix();

		gl.glTranslatef(_x, _y, 0);

		_nums.draw(gl);

		gl.glPopMatrix();
	}
}
