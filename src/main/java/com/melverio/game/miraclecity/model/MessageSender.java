/*
 * Process-wide forwarder to one Android Handler. init must set the handler before sendMessage or
 * sendEmptyMessage is called, because both post straight to it.
 */
package com.melverio.game.miraclecity.model;

import android.os.Handler;

public class MessageSender {

	private Handler _handler;

	private static MessageSender _instance;

	public static MessageSender getInstance() {
		synchronized (MessageSender.class) {
			if (_instance == null) {
				_instance = new MessageSender();
			}
			return _instance;
		}
	}

	private MessageSender() {

	}

	public void init(Handler handler) {
		_handler = handler;
	}

	public void sendMessage(android.os.Message message) {
		_handler.sendMessage(message);
	}

	public void sendEmptyMessage(int what) {
		_handler.sendEmptyMessage(what);
	}
}
