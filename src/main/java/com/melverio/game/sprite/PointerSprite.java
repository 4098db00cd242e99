/*
 * Draws one of three arrow bitmaps that bobs along its own direction between its position and an
 * offset of up to 40 scaled units. update moves the offset one fixed step each time enough game
 * time has built up, and draw adds the offset to the sprite position. setPointer switches the
 * arrow and restarts the motion.
 */
package com.melverio.game.sprite;

import com.melverio.game.miraclecity.model.LeadDatasModel;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.scale.CoordinateMapper;
import com.melverio.game.opengl.scale.ScaleType;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCTextureCache;

public class PointerSprite extends AbstractSprite {

	private final static int TIME_PER_FRAME = 70;
	private final static int MAX_MOVED_DISTANCE = 40;
	private Bitmap[] _pointers;
	private int _dt;
	private float _maxMoved;
	private float _dy, _dx;
	private float _stepMoved;
	private PointerType _type;
	private Game _game;

	public PointerSprite(Game game) {
		_game = game;
		// The array order must match the PointerType indices 0, 1 and 2.
		_pointers = new Bitmap[3];
		_pointers[0] = new Bitmap(CCTextureCache.sharedTextureCache().addImage("b_arrow_down.png"),ScaleType.KeepRatio,1);
		_pointers[1] = new Bitmap(CCTextureCache.sharedTextureCache().addImage("b_arrow_right.png"),ScaleType.KeepRatio,1);
		_pointers[2] = new Bitmap(CCTextureCache.sharedTextureCache().addImage("b_arrow_left.png"),ScaleType.KeepRatio,1);
		float scale = CoordinateMapper.getScale();
		_maxMoved = MAX_MOVED_DISTANCE * scale;
		setPointer(PointerType.Down);
	}

	public Game getGame() {
		return _game;
	}

	public enum PointerType {
		Down(0), Right(1), Left(2);

		private int _index;

		PointerType(int index) {
			_index = index;
		}

		public int getIndex() {
			return _index;
		}
	}

	public void setPointer(PointerType type) {
		// Ten steps cover the full range; at scale 1 the limit is 40 and each step is 4, so one
		// sweep takes ten 70-unit frames.
		_stepMoved = _maxMoved / 10.0f;
		_type = type;
		_dy = 0.0f;
		_dx = 0.0f;
		_dt = 0;
		setSize(_pointers[type.getIndex()].getWidth(), _pointers[type
		                                                         .getIndex()].getHeight());
	}

	@Override
	public void update(float dt) {
		// Runs on every update, even while the pointer is hidden.
		LeadDatasModel.getInstance().checkLeadDatas();
		if (_visible) {
			_dt += _game.getLastSpanTime();
			if (_dt >= TIME_PER_FRAME) {
				// Time above 70 is dropped rather than carried into the next step.
				_dt = 0;
				if (_type == PointerType.Down) {
					_dy -= _stepMoved;
					// Each arrow moves from zero out to the limit, where the clamp below makes the
					// step negative, and then moves back. Crossing zero with a negative step
					// resets the offset to zero and makes the step positive again.
					if (_dy > 0 && _stepMoved < 0) {
						_dy = 0;
						_stepMoved = -_stepMoved;
					}
				} else if (_type == PointerType.Right) {
					_dx += _stepMoved;
					if (_dx < 0 && _stepMoved < 0) {
						_dx = 0;
						_stepMoved = -_stepMoved;
					}
				} else if (_type == PointerType.Left) {
					_dx -= _stepMoved;
					if (_dx > 0 && _stepMoved < 0) {
						_dx = 0;
						_stepMoved = -_stepMoved;
					}
				}
				if (Math.abs(_dy) >= _maxMoved) {
					// Clamping to exactly the limit, with the offset's sign, stops float drift
					// from carrying it past the range.
					_dy = Math.signum(_dy) * _maxMoved;
					_stepMoved = -_stepMoved;
				}
				if (Math.abs(_dx) >= _maxMoved) {
					_dx = Math.signum(_dx) * _maxMoved;
					_stepMoved = -_stepMoved;
				}
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		if (_visible) {
			gl.glPushMatrix();
			gl.glTranslatef(_x+_dx, _y+_dy, 0);
			_pointers[_type.getIndex()].draw(gl);
			gl.glPopMatrix();
		}
	}

}
