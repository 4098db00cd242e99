// Stand-in for the cocos2d-android engine's GLResourceHelper (not on Maven Central): a throttled
// queue of textures made outside the frame; update() uploads a few per frame while loading is
// wanted, and the share already loaded drives the loading bar.
package org.cocos2d.opengl;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class GLResourceHelper {
    private static final int LOADS_PER_FRAME = 8;
    private static final GLResourceHelper _shared = new GLResourceHelper();

    private final LinkedList<CCTexture2D> _queue = new LinkedList<CCTexture2D>();
    private int _total;
    private volatile boolean _inUpdate;
    private volatile boolean _needLoad = true;

    public static GLResourceHelper sharedHelper() {
        return _shared;
    }

    /** Starts a new count for the loading bar on a new surface. */
    public synchronized void init() {
        _total = _queue.size();
        _needLoad = true;
    }

    /**
     * A texture made while a frame is being drawn is uploaded on its first bind; any other one waits
     * in the queue.
     */
    synchronized void add(CCTexture2D tex) {
        if (_inUpdate || _queue.contains(tex)) {
            return;
        }
        if (_queue.isEmpty()) {
            _total = 0;
        }
        _queue.add(tex);
        _total++;
    }

    synchronized void remove(CCTexture2D tex) {
        _queue.remove(tex);
    }

    public void update(GL10 gl) {
        if (!_needLoad) {
            return;
        }
        for (int i = 0; i < LOADS_PER_FRAME; i++) {
            CCTexture2D tex;
            synchronized (this) {
                tex = _queue.peek();
            }
            if (tex == null) {
                return;
            }
            tex.load(gl);
            remove(tex);
        }
    }

    public void setInUpdate(boolean inUpdate) {
        _inUpdate = inUpdate;
    }

    public synchronized boolean isLoadedEverything() {
        return _queue.isEmpty();
    }

    public void setNeedLoad(boolean needLoad) {
        _needLoad = needLoad;
    }

    /** Share of the queued textures already loaded, 0..1. */
    public synchronized float getLoadProgress() {
        return _total == 0 ? 1f : (float) (_total - _queue.size()) / _total;
    }
}
