package com.melverio.game.miraclecity.model;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the models: each one is an observer of its own server requests, and guards its state
 * with one re-entrant lock that callers take with lock() and release with unlock() in a finally.
 */
public abstract class BaseModel extends Functions implements RequestControllerObserver {

	private final ReentrantLock _lock = new ReentrantLock();

	public void lock() {
		_lock.lock();
	}

	public void unlock() {
		_lock.unlock();
	}
}
