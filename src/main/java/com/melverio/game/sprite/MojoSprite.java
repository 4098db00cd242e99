/*
 * Shows the player's gold from CurrencyModel as digit tiles on a tappable panel whose background
 * swaps to a second image while pressed. While the panel is visible, update reloads the currency
 * and rebuilds the digits each frame; draw shows nothing until a currency exists. Touch handling
 * tracks the pressed look. A release inside the panel also plays a sound and sends message 32 to
 * the game's handler.
 */
package com.melverio.game.sprite;

import android.view.MotionEvent;

import com.melverio.game.global.Sounds;
import com.melverio.game.miraclecity.model.Currency;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.miraclecity.ui.MiracleCityActivity;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.BitmapTiles;
import com.melverio.game.opengl.GL2DView;
import com.melverio.game.opengl.scale.BmpScaler;
import com.melverio.game.opengl.scale.ScaleType;
import com.melverio.game.util.DigitUtil;

import javax.microedition.khronos.opengles.GL10;

public class MojoSprite extends AbstractSprite {
	private Game _game;
	private Currency _data;
	private Bitmap _bg;
	private Bitmap _bg02;
	private BitmapTiles _nums;
	private float _xOffset;
	private float _yOffset;
	private int[] _datas;
	private int _dataCount;
	/**
	 * True while a finger is over the panel; draw then uses _bg02 instead of _bg.
	 */
	private boolean _selected = false;

	public MojoSprite(Game game, String bgpath01, String bgpath02,
			String numpath, int tileWidth, int tileHeight, float xOffset) {
		_game = game;
		_data = CurrencyModel.getInstance().getCurrency();
		_bg = BitmapManager.getInstance().getBitmapByPath(bgpath01,
				ScaleType.KeepRatio, 1);
		_bg02 = BitmapManager.getInstance().getBitmapByPath(bgpath02,
				ScaleType.KeepRatio, 1);
		_nums = new BitmapTiles(numpath, tileWidth, tileHeight, 10);
		_xOffset = xOffset;
		// Centres the digits vertically: a background 60 high with tiles scaled to 40 gives an
		// offset of 10.
		_yOffset = (_bg.getHeight() - BmpScaler.INSTANCE.scaleX(_nums.getTileHeight(), ScaleType.KeepRatio)) / 2;
		_datas = new int[10];
		_dataCount = 0;
		if (_bg != null) {
			this.setSize(_bg.getWidth(), _bg.getHeight());
		}

		_selected = false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		// While hidden, no event is consumed and _selected is left as it is.
		if (_visible) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				consumed = dhTouchesDown(event);
				break;
			case MotionEvent.ACTION_UP:
				consumed = dhTouchesUp(event);
				break;
			case MotionEvent.ACTION_MOVE:
				consumed = dhTouchesMove(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				consumed = dhTouchesCancel(event);
				break;

			}
		}
		return consumed;
	}

	public boolean dhTouchesDown(MotionEvent event) {
		float x = GL2DView.convertUiX2OpenglX(event.getX());
		float y = GL2DView.convertUiY2OpenglY(event.getY());
		if (contains(x, y)) {
			_selected = true;
		}
		// The down is never consumed, so later handlers still receive it.
		return false;
	}

	private boolean dhTouchesUp(MotionEvent event) {
		boolean consumed = false;
		// Cleared first, so the pressed image is dropped whether or not the release lands inside.
		_selected = false;
		float x = GL2DView.convertUiX2OpenglX(event.getX());
		float y = GL2DView.convertUiY2OpenglY(event.getY());
		if (contains(x, y)) {
			MiracleCityActivity.playSound(Sounds.Normal);
			_game.getHandler().sendEmptyMessage(32);
			consumed = true;
		}
		return consumed;
	}

	public boolean dhTouchesCancel(MotionEvent event) {
		_selected = false;
		return false;
	}

	public boolean dhTouchesMove(MotionEvent event) {
		// Moves inside are consumed and keep the pressed look, even if the down started elsewhere;
		// leaving the panel drops the look and passes the event on.
		boolean consumed = true;
		float x = GL2DView.convertUiX2OpenglX(event.getX());
		float y = GL2DView.convertUiY2OpenglY(event.getY());
		if (contains(x, y)) {
			_selected = true;
		} else {
			_selected = false;
			consumed = false;
		}
		return consumed;
	}

	@Override
	public boolean contains(float x, float y) {
		// Bounds run from _x,_y across the normal background's size and exclude every edge, so a
		// touch exactly on the border misses.
		if (x > _x && x < _x + _bg.getWidth() && y > _y
				&& y < _y + _bg.getHeight()) {
			return true;
		}
		return false;
	}


	@Override
	public void update(float dt) {
		if (_visible) {
			_data = CurrencyModel.getInstance().getCurrency();
			if (_data != null) {
				int startIndex = DigitUtil
						.intToDigits(_data.getGold(), _datas);
				// Up to ten digits fit in _datas; the used digits are moved to the front before
				// setTiles gets them with their count.
				_dataCount = _datas.length - startIndex;
				System.arraycopy(_datas, startIndex, _datas, 0, _dataCount);
				_nums.setTiles(_datas, _dataCount);
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		if (_visible && _data != null) {
			gl.glPushMatrix();
			gl.glTranslatef(_x, _y, 0);
			if (_selected) {
				_bg02.draw(gl);
			} else {
				_bg.draw(gl);
			}
			gl.glTranslatef(_xOffset, _yOffset, 0);
			_nums.draw(gl);
			gl.glPopMatrix();
		}
	}

}
