package com.melverio.game.opengl;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of the game drawn by GL2DView. updateFrame measures the time since the previous frame once;
 * every sprite reads that span through getLastSpanTime during the frame.
 */
public abstract class AbstractGame {
	protected Handler _handler;

	private long _lastFrameTime;
	private long _lastSpanTime;

	public AbstractGame(Context context, Handler handler) {
		_handler = handler;
	}

	/** Milliseconds between the last two updateFrame calls; 0 on the first. */
	public long getLastSpanTime() {
		return _lastSpanTime;
	}

	protected void updateFrame() {
		long now = SystemClock.uptimeMillis();
		_lastSpanTime = _lastFrameTime == 0 ? 0 : now - _lastFrameTime;
		_lastFrameTime = now;
		updateFrameImpl();
	}

	protected abstract void updateFrameImpl();

	public abstract void drawFrame(GL10 gl);

	public abstract void drawLoading(GL10 gl);

	public abstract void initProgress();
}
