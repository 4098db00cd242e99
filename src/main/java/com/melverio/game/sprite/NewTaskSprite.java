/*
 * Blinks one bitmap on and off about once per second of wall-clock time while visible, and ignores
 * touches.
 */
package com.melverio.game.sprite;

import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.scale.ScaleType;

import javax.microedition.khronos.opengles.GL10;

public class NewTaskSprite extends AbstractSprite {
	protected Game _game;

	private Bitmap _bg;

	private static long _unit = 1000;
	private long _now;
	private long _start;
	private boolean _flag = false;
	private Bitmap _temp2;

	public NewTaskSprite(Game game, String bgpath2) {
		_game = game;
		_temp2 = BitmapManager.getInstance().getBitmapByPath(bgpath2,
				ScaleType.KeepRatio, 1);
		_bg = _temp2;
		_start = System.currentTimeMillis();
	}

	@Override
	public boolean contains(float x, float y) {
		return false;
	}

	@Override
	public void update(float dt) {
		if (_visible) {
			_now = System.currentTimeMillis();
			// The image starts shown with _flag false, so the first toggle sets the same image
			// again. It therefore stays up about 2 seconds, then alternates 1 second hidden and 1
			// second shown. The timer does not advance while the sprite is hidden, so after a long
			// hide the first update toggles at once.
			if (_now - _start >= _unit) {
				if (_flag) {
					_bg = null;
					_start = _now;
					_flag = (!_flag);
				} else {
					_bg = _temp2;
					_start = _now;
					_flag = (!_flag);
				}
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		if (_visible) {
			gl.glPushMatrix();
			gl.glTranslatef(_x, _y, 0);
			if (_bg != null) {
				_bg.draw(gl);
			}
			gl.glPopMatrix();
		}
	}
}
