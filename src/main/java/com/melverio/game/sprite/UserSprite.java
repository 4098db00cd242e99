/*
 * A user info panel sprite that draws, in OpenGL, a head photo, a background card, a happiness
 * face, the user name, a level label, an experience bar and an "exp / total" label. setUser builds
 * every texture and offset from a User. update runs each frame and rebuilds only the pieces whose
 * source values changed, or that were flagged through signChangeNameFlag and signChangePhotoFlag.
 * draw loads the user lazily from UserModel or FriendModel, depending on whether the game is in
 * the player's own city. Touches in the player's own city go through a two-state tap tracker that
 * posts handler message 6 on a completed tap.
 */
package com.melverio.game.sprite;

import android.view.MotionEvent;

import com.melverio.game.global.Sounds;
import com.melverio.game.miraclecity.model.ConfigsModel;
import com.melverio.game.miraclecity.model.FriendModel;
import com.melverio.game.miraclecity.model.Happiness;
import com.melverio.game.miraclecity.model.HappinessConfig;
import com.melverio.game.miraclecity.model.User;
import com.melverio.game.miraclecity.model.UserLevelConfig;
import com.melverio.game.miraclecity.model.UserModel;
import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.miraclecity.ui.MarketDialog;
import com.melverio.game.miraclecity.ui.MiracleCityActivity;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.BitmapString;
import com.melverio.game.opengl.GL2DView;
import com.melverio.game.opengl.scale.ScaleType;
import com.melverio.game.util.BitmapRes;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCTextureCache;

public class UserSprite extends AbstractSprite {
	private Bitmap _head;
	private Bitmap _info;
	private Bitmap _happiness;

	private float _headOffsetX;
	private float _headOffsetY;

	private float _nameOffsetX;
	private float _nameOffsetY;

	private float _levelOffsetX;
	private float _levelOffsetY;

	private float _descOffsetX;
	private float _descOffsetY;

	private float _happinessOffsetX;
	private float _happinessOffsetY;

	private BitmapString _name;
	private BitmapString _level;
	private BitmapString _progressDesc;

	private User _user;
	/**
	 * These four values cache what is currently rendered, so update can compare them with the User
	 * and recreate textures only when something differs.
	 */
	private int _totalhappiness;
	private int _levelNum;
	private int _totalExp;
	private int _exp;

	/**
	 * The progress bar starts at the level label's x plus 1.35 times the label's width, so it sits
	 * just right of "LV n".
	 */
	private static final float PROGRESS_RATIO_X = 1.35f;
	private Progress _progress;
	private Bitmap _progressBG;

	private int _face;

	private UserLevelConfig _userlevelconfig;
	/**
	 * Set when no config exists for the next level; update uses it so the "max" label is built
	 * once rather than every frame.
	 */
	private boolean _isMaxed = false;

	private Game _game;

	/**
	 * Volatile, so a flag set from another thread is seen by update, which clears the flag and
	 * applies the change.
	 */
	private volatile boolean _changeNameFlag = false;
	private volatile boolean _changePhotoFlag = false;

	public UserSprite(Game game) {
		_game = game;
		_info = BitmapManager.getInstance().getBitmapByPath("userinfo.png",
				ScaleType.KeepRatio, 1f);
		if (_info != null) {
			setSize(_info.getWidth(), _info.getHeight());
		}
		_progressBG = BitmapManager.getInstance().getBitmapByPath(
				"user_progress_empty.png", ScaleType.KeepRatio, 1f);
		_progress = Progress.progress("user_progress_full.png", 1f);
		_progress.setType(2);
		_enable = true;
		_state = State.kStateWaiting;

	}

	/**
	 * Rebuilds the whole panel for a user, so any pending name or photo flags are cleared first.
	 * Each old BitmapString texture is removed from CCTextureCache before it is replaced, which
	 * keeps the cache from growing on repeated calls.
	 */
	public void setUser(User user) {
		_changePhotoFlag = false;
		_changeNameFlag = false;
		_user = user;
		if (_user != null) {
			setPhoto(user.getPhotoId());
			if (_name != null) {
				CCTextureCache.sharedTextureCache().removeTexture(_name.getTexture());
				_name = null;
			}
			_name = new BitmapString(user.getUserName(), "ariblk.ttf",
					18f, 0xff733f01, 1.0f, false);
			// Offsets are fractions of the card size; for a 255-pixel-wide card the name starts at
			// 0.3131 * 255 ≈ 79.8.
			_nameOffsetX = 0.3131f * _info.getWidth();
			_nameOffsetY = 0.57855f * _info.getHeight();

			// A user without a Happiness object counts as zero happiness.
			Happiness happiness = _user.getHappiness();
			if (happiness != null) {
				_totalhappiness = happiness.totalHappiness;
			} else {
				_totalhappiness = 0;
			}
			HappinessConfig happinessConfig = ConfigsModel.getInstance()
					.getHappinessConfig(_totalhappiness);
			if (happinessConfig != null) {
				_face = happinessConfig.getFace();
			} else {
				// Face 3 is the fallback when no happiness config matches.
				_face = 3;
			}

			// Face n maps to image f_(6-n), so face 1 shows f_5. A face outside 1..5 leaves the
			// previous face bitmap in place.
			switch (_face) {
			case 1:
				_happiness = BitmapManager.getInstance().getBitmapByPath(
						"f_5.png", ScaleType.KeepRatio, 0.6f);
				break;
			case 2:
				_happiness = BitmapManager.getInstance().getBitmapByPath(
						"f_4.png", ScaleType.KeepRatio, 0.6f);
				break;
			case 3:
				_happiness = BitmapManager.getInstance().getBitmapByPath(
						"f_3.png", ScaleType.KeepRatio, 0.6f);
				break;
			case 4:
				_happiness = BitmapManager.getInstance().getBitmapByPath(
						"f_2.png", ScaleType.KeepRatio, 0.6f);
				break;
			case 5:
				_happiness = BitmapManager.getInstance().getBitmapByPath(
						"f_1.png", ScaleType.KeepRatio, 0.6f);
				break;
			}

			// Aligns the face to the card's right edge at 95% of the width and to 90% of the
			// height. For a 200x100 card and a 30x30 face this gives (160, 60).
			_happinessOffsetX = _info.getWidth() * 0.95f
					- _happiness.getWidth();
			_happinessOffsetY = _info.getHeight() * 0.9f
					- _happiness.getHeight();

			if (_level != null) {
				CCTextureCache.sharedTextureCache().removeTexture(_level.getTexture());
				_level = null;
			}
			_levelNum = _user.getLevel();
			_level = new BitmapString("LV " + _levelNum, "", 15f, 0xff000000,
					1f, false);
			_levelOffsetX = 0.3131f * _info.getWidth();
			_levelOffsetY = 0.3f * _info.getHeight();

			// Only setUser positions the bar, using the label width at that moment.
			_progress.setXY(_levelOffsetX + _level.getWidth() * PROGRESS_RATIO_X,
					_levelOffsetY);

			_descOffsetY = _info.getHeight() * 0.3f;
			// The next level's config holds the experience needed to reach it; null is treated as
			// the maximum level.
			_userlevelconfig = ConfigsModel.getInstance().getUserLevelConfig(
					_user.getLevel() + 1);
			if (_userlevelconfig != null) {
				_isMaxed = false;
				_totalExp = _userlevelconfig.getExp();
				_exp = _user.getExp();
				if (_progressDesc != null) {
				    CCTextureCache.sharedTextureCache().removeTexture(_progressDesc.getTexture());
					_progressDesc = null;
				}
				_progressDesc = new BitmapString(_exp + " / " + _totalExp,
						"ariblk.ttf", 13f, 0xffffffff, 1f, false);
				// Centres the label over the bar. With the bar at x 150, bar width 100 and text
				// width 40, the label goes at 150 + 30 = 180.
				_descOffsetX = _progress.getX()
						+ (_progress._width - _progressDesc.getWidth()) * 0.5f;
				if (_totalExp != 0) {
					// Integer percentage, e.g. 45 exp of 120 gives 4500 / 120 = 37. The zero check
					// avoids an ArithmeticException from division by zero.
					_progress.setPercentage(_exp * 100 / _totalExp);
				} else {
					_progress.setPercentage(0);
				}
			} else {
				_isMaxed = true;
				_descOffsetX = _info.getWidth() * 0.65f;
				if (_progressDesc != null) {
				    CCTextureCache.sharedTextureCache().removeTexture(_progressDesc.getTexture());
					_progressDesc = null;
				}
				_progressDesc = new BitmapString("max", "ariblk.ttf",
						13f, 0xffffffff, 1f, false);
				_progress.setPercentage(100);
			}
		}
	}

	/**
	 * Per-frame refresh that does nothing until setUser has assigned a user. It then compares each
	 * cached value with the User so textures are recreated only on change.
	 */
	@Override
	public void update(float dealTime) {
		if (_user != null) {
			if (_changePhotoFlag) {
				_changePhotoFlag = false;
				setPhoto(_user.getPhotoId());
			}
			if (_changeNameFlag) {
				_changeNameFlag = false;
				if (_name != null) {
				    CCTextureCache.sharedTextureCache().removeTexture(_name.getTexture());
					_name = null;
				}
				_name = new BitmapString(_user.getUserName(), "ariblk.ttf",
						18f, 0xff733f01, 1.0f, false);
			}

			Happiness happiness = _user.getHappiness();
			if (happiness != null) {
				_totalhappiness = happiness.totalHappiness;
			} else {
				_totalhappiness = 0;
			}
			// Unlike setUser, a missing config keeps the current face here instead of falling back
			// to 3.
			int face = _face;
			HappinessConfig happinessConfig = ConfigsModel.getInstance()
					.getHappinessConfig(_totalhappiness);
			if (happinessConfig != null) {
				face = happinessConfig.getFace();
			}
			if (_face != face) {
				_face = face;
				switch (_face) {
				case 1:
					_happiness = BitmapManager.getInstance().getBitmapByPath(
							"f_5.png", ScaleType.KeepRatio, 0.6f);
					break;
				case 2:
					_happiness = BitmapManager.getInstance().getBitmapByPath(
							"f_4.png", ScaleType.KeepRatio, 0.6f);
					break;
				case 3:
					_happiness = BitmapManager.getInstance().getBitmapByPath(
							"f_3.png", ScaleType.KeepRatio, 0.6f);
					break;
				case 4:
					_happiness = BitmapManager.getInstance().getBitmapByPath(
							"f_2.png", ScaleType.KeepRatio, 0.6f);
					break;
				case 5:
					_happiness = BitmapManager.getInstance().getBitmapByPath(
							"f_1.png", ScaleType.KeepRatio, 0.6f);
					break;
				}
			}

			int levelNum = _user.getLevel();
			if (_levelNum != levelNum) {
				_levelNum = levelNum;
				// _level is never null here, because _user is only assigned in setUser, which
				// always builds _level when the user is non-null.
				CCTextureCache.sharedTextureCache().removeTexture(_level.getTexture());
				_level = null;
				_level = new BitmapString("LV " + _levelNum, "", 15f,
						0xff000000, 1f, false);
			}

			_userlevelconfig = ConfigsModel.getInstance().getUserLevelConfig(
					_user.getLevel() + 1);
			if (_userlevelconfig != null) {
				int totalExp = _userlevelconfig.getExp();
				int exp = _user.getExp();

				// The label is rebuilt when either the user's exp or the threshold for the next
				// level changes.
				if (_exp != exp || _totalExp != totalExp) {
					_totalExp = totalExp;
					_exp = exp;
					if (_progressDesc != null) {
					    CCTextureCache.sharedTextureCache().removeTexture(_progressDesc.getTexture());
						_progressDesc = null;
					}
					_progressDesc = new BitmapString(_exp + " / " + _totalExp,
							"ariblk.ttf", 13f, 0xffffffff, 1f, false);
					_descOffsetX = _progress.getX()
							+ (_progress._width - _progressDesc.getWidth())
							* 0.5f;
					if (_totalExp != 0) {
						_progress.setPercentage(_exp * 100 / _totalExp);
					} else {
						_progress.setPercentage(0);
					}
				}
			} else {
				// The flag makes the "max" rebuild happen only on the first frame after the user
				// reaches the top level.
				if (!_isMaxed) {
					_isMaxed = true;
					if (_progressDesc != null) {
					    CCTextureCache.sharedTextureCache().removeTexture(_progressDesc.getTexture());
						_progressDesc = null;
					}
					_progressDesc = new BitmapString("max",
							"ariblk.ttf", 13f, 0xffffffff, 1f, false);
					_progress.setPercentage(100);
				}
			}
		}

	}

	/**
	 * Until a user is loaded, each call only fetches one and draws nothing that frame. Afterwards
	 * every translate undoes the previous piece's offset and applies the next, so every piece is
	 * placed relative to (_x, _y), and push/pop restores the caller's matrix.
	 */
	@Override
	public void draw(GL10 gl) {
		if (_user == null) {
			if (_game.isInSelfCity()) {
				setUser(UserModel.getInstance().getUser());
			} else {
				setUser(FriendModel.getInstance().getUser());
			}
		} else {
			gl.glPushMatrix();
			gl.glTranslatef(_x, _y, 0);
			if (_head != null) {
				gl.glTranslatef(_headOffsetX, _headOffsetY, 0);
				_head.draw(gl);
				gl.glTranslatef(-_headOffsetX, -_headOffsetY, 0);
			}

			if (_info != null) {
				_info.draw(gl);
			}

			// Applied even when the face is null; the next translate cancels it either way.
			gl.glTranslatef(_happinessOffsetX, _happinessOffsetY, 0);
			if (_happiness != null) {
				_happiness.draw(gl);
			}
			gl.glTranslatef(-_happinessOffsetX + _nameOffsetX, -_happinessOffsetY
					+ _nameOffsetY, 0);
			if (_name != null) {
				_name.draw(gl);
			}
			gl.glTranslatef(-_nameOffsetX + _levelOffsetX, -_nameOffsetY
					+ _levelOffsetY, 0);
			if (_level != null) {
				_level.draw(gl);
			}

			gl.glTranslatef(-_levelOffsetX + _progress.getX(), -_levelOffsetY
					+ _progress.getY(), 0);
			_progressBG.draw(gl);
			// The background is drawn at the bar's position, then the matrix returns to the panel
			// origin before _progress.draw.
			gl.glTranslatef(-_progress.getX(), -_progress.getY(), 0);
			_progress.draw(gl);
			// The exp text appears only in the player's own city.
			if (_game.isInSelfCity() && _progressDesc != null) {
				gl.glTranslatef(_descOffsetX, _descOffsetY, 0);
				_progressDesc.draw(gl);
				gl.glTranslatef(-_descOffsetX, -_descOffsetY, 0);
			}
			gl.glPopMatrix();
		}

	}

	/**
	 * Returns true when a user is set and the point, in OpenGL coordinates, lies strictly inside
	 * the card's bounds.
	 */
	public boolean InvalidClick(float x, float y) {
		if (_user != null && x > _x && x < _x + _info.getWidth() && y > _y
				&& y < _y + _info.getHeight()) {
			return true;
		}
		return false;
	}

	public void signChangeNameFlag() {
		_changeNameFlag = true;
	}

	/**
	 * Falls back to the default icon when the user's icon cannot be loaded. The head sits 3.921%
	 * of the card width from its left edge and is centred vertically.
	 */
	public void setPhoto(int photoID) {
		_head = BitmapManager.getInstance().getBitmapByPath(
				BitmapRes.getIconPath(photoID, true), ScaleType.KeepRatio, 1f);
		if (_head == null) {
			_head = BitmapManager.getInstance().getBitmapByPath(BitmapRes.getDefaultIconPath(true), ScaleType.KeepRatio, 1f);

		}
		if (_head != null) {
			_headOffsetX = 0.03921f * _info.getWidth();
			_headOffsetY = (_info.getHeight() - _head.getHeight()) / 2f;
		}
	}

	public void signChangePhotoFlag() {
		_changePhotoFlag = true;
	}

	public void setEnable(boolean enable) {
		_enable = enable;
	}

	private boolean _enable;

	private State _state;


	/**
	 * In the player's own city, touches reach the tap tracker only while the sprite is visible and
	 * enabled. In another city, any touch inside the panel is consumed without action. A disabled
	 * or hidden sprite in the player's own city consumes nothing.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean done = false;
		if (_game.isInSelfCity() && _visible && _enable) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				done = dhTouchesDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				done = dhTouchesMove(event);
				break;
			case MotionEvent.ACTION_UP:
				done = dhTouchesUp(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				done = dhTouchesCancel(event);
				break;
			}

		} else if (!_game.isInSelfCity()) {
			float x = GL2DView.convertUiX2OpenglX(event.getX());
			float y = GL2DView.convertUiY2OpenglY(event.getY());

			if (InvalidClick(x, y)) {
				done = true;
			}
		}

		return done;
	}

	/**
	 * A cancel drops an in-progress tap and consumes the event.
	 */
	private boolean dhTouchesCancel(MotionEvent event) {
		if (_state == State.kStateTrackingTouch) {
			_state = State.kStateWaiting;
			return true;
		}

		return false;
	}

	/**
	 * The tap fires only if the finger lifts inside the panel, playing the normal sound and
	 * sending message 6 to the game handler. The event is consumed whenever a tap was being
	 * tracked, wherever it ended.
	 */
	private boolean dhTouchesUp(MotionEvent event) {
		if (_state == State.kStateTrackingTouch) {
			float x = GL2DView.convertUiX2OpenglX(event.getX());
			float y = GL2DView.convertUiY2OpenglY(event.getY());

			if (InvalidClick(x, y)) {
				MiracleCityActivity.playSound(Sounds.Normal);
				_game.getHandler().sendEmptyMessage(6);
			}

			_state = State.kStateWaiting;
			return true;
		}

		return false;
	}

	/**
	 * Dragging outside stops tracking for good, since returning inside does not resume it, but the
	 * move is still consumed.
	 */
	private boolean dhTouchesMove(MotionEvent event) {
		if (_state == State.kStateTrackingTouch) {
			float x = GL2DView.convertUiX2OpenglX(event.getX());
			float y = GL2DView.convertUiY2OpenglY(event.getY());

			if (!InvalidClick(x, y)) {
				_state = State.kStateWaiting;
			}

			return true;
		}
		return false;
	}

	/**
	 * Tracking starts only from the waiting state and only for a press inside the panel.
	 */
	private boolean dhTouchesDown(MotionEvent event) {
		if (_state == State.kStateWaiting) {
			float x = GL2DView.convertUiX2OpenglX(event.getX());
			float y = GL2DView.convertUiY2OpenglY(event.getY());

			if (InvalidClick(x, y)) {
				_state = State.kStateTrackingTouch;
				return true;
			}
		}

		return false;
	}

	public MarketDialog getUserDialog() {
		return null;
	}

	/**
	 * Touch-tracking states: waiting for a press, or following a press that began inside the
	 * panel.
	 */
	enum State {
		kStateWaiting, kStateTrackingTouch
	}
}
