/*
 * Abstract animated sprite that keeps the Game, a started flag, a time and a message code.
 */
package com.melverio.game.sprite;

import com.melverio.game.miraclecity.ui.Game;

public abstract class Animation extends AbstractSprite {
	protected Game _game;
	protected boolean _started;
	protected long _time;
	protected int _msg;
	public Animation(Game game) {
		this._game = game;
	}
	
	public boolean started() {
		return _started;
	}
	
	public abstract void start();
	public abstract void end();
}
