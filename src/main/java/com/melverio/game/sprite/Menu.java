/*
 * Holds a list of MenuItem sprites, draws them in the order they were added, and routes touches
 * through a two-state machine. A down on an enabled, visible item starts tracking, and each move
 * re-selects whichever item is under the finger; up or cancel return to waiting. On release the
 * item's callback either runs at once or, for GL-synchronised items, is queued under a lock and
 * run later by executeGLCallBacks. The menu is sized to the whole surface and centred on it.
 */
package com.melverio.game.sprite;

import android.view.MotionEvent;

import com.melverio.game.opengl.GL2DView;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Menu extends AbstractSprite{
	private ArrayList<MenuItem> _itemList;
	private MenuItem _selectedItem;
	/**
	 * Waiting means no touch is tracked; TrackingTouch begins at a down that hit an item and ends
	 * at up or cancel.
	 */
	enum MenuState {
		kMenuStateWaiting,
		kMenuStateTrackingTouch
	}
	
	private MenuState _state;
	
	private ArrayList<MenuItem> _callQueue;
	/**
	 * Reused buffer, so the queued callbacks can run after the lock on _callQueue is released.
	 */
	private ArrayList<MenuItem> _callTemp;

	public Menu() {
		_itemList = new ArrayList<MenuItem>();
		_selectedItem = null;
		_state = MenuState.kMenuStateWaiting;
		
		_callQueue = new ArrayList<MenuItem>(8);
		_callTemp = new ArrayList<MenuItem>(8);
		
		this.setSize(GL2DView.getSurfaceWidth(), GL2DView.getSurfaceHeight());
		this.setXY(_width / 2.0f, _height / 2.0f);
	}

	public void addItem(MenuItem item) {
		// Null items and items already added are ignored, so each item appears at most once.
		if (item != null && !_itemList.contains(item)) {
			_itemList.add(item);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			consumed = dhTouchesDown(event);
			break;
		case MotionEvent.ACTION_UP:
			// callbacks of GL-synchronized items are queued and run with
			// the OpenGL drawing sequence
			consumed = dhTouchesUp(event);
			break;
		case MotionEvent.ACTION_MOVE:
			consumed = dhTouchesMove(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			consumed = dhTouchesCancel(event);
			break;
		}
		return consumed;
	}

	public boolean dhTouchesDown(MotionEvent event) {
		// A down is not consumed while another touch is being tracked or while the menu is hidden.
		if (_state == MenuState.kMenuStateWaiting && _visible) {
			_selectedItem = itemForTouch(event);
			if (_selectedItem != null) {
				_selectedItem.selected();
				_state = MenuState.kMenuStateTrackingTouch;
				return true;
			}
		}
		return false;
	}

	public boolean dhTouchesUp(MotionEvent event) {
		if (_state == MenuState.kMenuStateTrackingTouch) {
			if (_selectedItem != null) {
				_selectedItem.unselected();
				if (_selectedItem.isGLSynchronize()) {
					synchronized (_callQueue) {
						_callQueue.add(_selectedItem);
					}
				} else {
					_selectedItem.callback();
				}

			}
			_state = MenuState.kMenuStateWaiting;
			// The up is consumed even when the finger ended outside every item; in that case no
			// callback runs.
			return true;
		}
		return false;
	}

	public void executeGLCallBacks() {
		synchronized (_callQueue) {
			// Copying and clearing inside the lock lets touch handling queue new callbacks while
			// the copied ones run; anything queued during the loop runs on the next call.
			_callTemp.clear();
			_callTemp.addAll(_callQueue);
			_callQueue.clear();
		}
		int count = _callTemp.size();
		for (int i = 0; i < count; i++) {
			_callTemp.get(i).callback();
		}
	}

	public boolean dhTouchesCancel(MotionEvent event) {
		if (_state == MenuState.kMenuStateTrackingTouch) {
			if (_selectedItem != null) {
				_selectedItem.unselected();
			}
			_state = MenuState.kMenuStateWaiting;
			return true;
		}
		return false;
	}

	public boolean dhTouchesMove(MotionEvent event) {
		if (_state == MenuState.kMenuStateTrackingTouch) {
			MenuItem currentItem = itemForTouch(event);
			// Sliding off all items sets _selectedItem to null, so the following up runs no
			// callback.
			if (currentItem != _selectedItem) {
				if (_selectedItem != null) {
					_selectedItem.unselected();
				}
				_selectedItem = currentItem;
				if (_selectedItem != null) {
					_selectedItem.selected();
				}
			}
			return true;
		}
		return false;
	}

	private MenuItem itemForTouch(MotionEvent event) {
		MenuItem retItem = null;
		float x = GL2DView.convertUiX2OpenglX(event.getX());
		float y = GL2DView.convertUiY2OpenglY(event.getY());
		// Items are searched from last added to first, so where items overlap, the one drawn last,
		// on top, wins.
		for (int i = _itemList.size() - 1; i >= 0; i--) {
			MenuItem item = _itemList.get(i);
			if (item.isVisible() && item.isEnabled()) {
				if (item.contains(x, y)) {
					retItem = item;
					break;
				}
			}
		}
		return retItem;
	}

	@Override
	public void update(float dt) {
	}

	@Override
	public void draw(GL10 gl) {
		if (_visible) {
			int count = _itemList.size();
			for (int i = 0; i < count; i++) {
				MenuItem item = _itemList.get(i);
				item.draw(gl);
			}
		}
	}

	public MenuItem getMenuItemByTag(int tag) {
		MenuItem menuItem = null;
		int count = this._itemList.size();
		for (int i = 0; i < count; i++) {
			menuItem = this._itemList.get(i);
			// The first item with a matching tag is returned, or null if none matches.
			if (menuItem.getTag() == tag) {
				return menuItem;
			}			
		}
		return null;
	}
}
