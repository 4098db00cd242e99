/*
 * Holds a numeric session id that is fixed at construction.
 */
package com.melverio.game.miraclecity.model;

public class Session {
	private int _sessionId;
	
	public Session(int sessionId) {
		_sessionId = sessionId;
	}
	
	public int getSessionId() {
		return _sessionId;
	}

}
