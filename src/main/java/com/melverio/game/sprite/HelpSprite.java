/*
 * Draws a background bitmap with a number beside it showing FriendModel's left water count. The
 * number is refreshed on each update while the sprite is visible, and touches are ignored because
 * contains always returns false. update turns the count into digit tiles, and draw places them
 * relative to the background.
 */
package com.melverio.game.sprite;

import com.melverio.game.miraclecity.model.FriendModel;
import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.BitmapTiles;
import com.melverio.game.opengl.scale.ScaleType;
import com.melverio.game.util.DigitUtil;

import javax.microedition.khronos.opengles.GL10;

public class HelpSprite extends AbstractSprite {
	protected Game _game;

	private Bitmap _bg;
	private BitmapTiles _nums;
	private float _xOffset;
	private float _yOffset;
	private int[] _datas;
	private int _dataCount;

	public HelpSprite(Game game, String bgpath, String numpath, int tileWidth,
			int tileHeight) {
		_game = game;
		_bg = BitmapManager.getInstance().getBitmapByPath(bgpath,
				ScaleType.KeepRatio, 1);
		_nums = new BitmapTiles(numpath, tileWidth, tileHeight, 2);
		// The digits sit at a fixed fraction of the background size; a 200x100 background puts
		// them 110 right and 10 up from the sprite origin.
		_xOffset = _bg.getWidth() * 0.55f;
		_yOffset = _bg.getHeight() * 0.1f;
		_datas = new int[6];
		_dataCount = 0;
		if (_bg != null) {
			this.setSize(_bg.getWidth(), _bg.getHeight());
		}

	}

	@Override
	public boolean contains(float x, float y) {
		return false;
	}

	@Override
	public void update(float dt) {
		if (_visible) {
			int leftWaterCount = FriendModel.getInstance().getLeftWaterCount();
			int startIndex = DigitUtil.intToDigits(leftWaterCount, _datas);
			// Only the digits from startIndex to the end of the six slots are used; with
			// startIndex 3, entries 3 to 5 move to 0 to 2 and three tiles are shown.
			_dataCount = _datas.length - startIndex;
			System.arraycopy(_datas, startIndex, _datas, 0, _dataCount);
			_nums.setTiles(_datas, _dataCount);
		}
	}

	@Override
	public void draw(GL10 gl) {
		if (_visible) {
			gl.glPushMatrix();
			gl.glTranslatef(_x, _y, 0);
			_bg.draw(gl);
			gl.glTranslatef(_xOffset, _yOffset, 0);
			_nums.draw(gl);
			gl.glPopMatrix();
		}
	}

}
