// Stand-in for the cocos2d-android engine's CCTexture2D (not on Maven Central): one image kept in
// memory at its own size and uploaded through the given GL10 into a power-of-two texture, on demand
// or from GLResourceHelper's load queue.
package org.cocos2d.opengl;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class CCTexture2D {
    private final Bitmap _image;
    private final int _width;
    private final int _height;
    private final int _potWidth;
    private final int _potHeight;
    private int _name;
    private boolean _loaded;

    public CCTexture2D(Bitmap image) {
        _image = image;
        _width = image.getWidth();
        _height = image.getHeight();
        _potWidth = pot(_width);
        _potHeight = pot(_height);
        GLResourceHelper.sharedHelper().add(this);
    }

    private static int pot(int n) {
        int p = 1;
        while (p < n) {
            p <<= 1;
        }
        return p;
    }

    /** Image width in pixels. */
    public int getWidth() {
        return _width;
    }

    /** Image height in pixels. */
    public int getHeight() {
        return _height;
    }

    /** Right edge of the image in texture coordinates. */
    public float getMaxS() {
        return (float) _width / _potWidth;
    }

    /** Bottom edge of the image in texture coordinates (row 0 is t = 0). */
    public float getMaxT() {
        return (float) _height / _potHeight;
    }

    /** Alpha 0..255 of the pixel (x, y), counted from the top-left corner. */
    public int getAlpha(int x, int y) {
        if (x < 0 || y < 0 || x >= _width || y >= _height || _image.isRecycled()) {
            return 0;
        }
        return _image.getPixel(x, y) >>> 24;
    }

    /** Binds the texture, uploading it first when it is not on the GPU yet. */
    public void bind(GL10 gl) {
        load(gl);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, _name);
    }

    synchronized boolean isLoaded() {
        return _loaded;
    }

    synchronized void load(GL10 gl) {
        if (_loaded || _image.isRecycled()) {
            return;
        }
        int[] names = new int[1];
        gl.glGenTextures(1, names, 0);
        _name = names[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, _name);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        // RGBA bytes with premultiplied alpha, to match the renderer's GL_ONE / ONE_MINUS_SRC_ALPHA.
        int[] argb = new int[_width * _height];
        _image.getPixels(argb, 0, _width, 0, 0, _width, _height);
        ByteBuffer pixels = ByteBuffer.allocateDirect(_potWidth * _potHeight * 4).order(ByteOrder.nativeOrder());
        for (int y = 0; y < _height; y++) {
            pixels.position(y * _potWidth * 4);
            for (int x = 0; x < _width; x++) {
                int c = argb[y * _width + x];
                int a = c >>> 24;
                pixels.put((byte) (((c >> 16) & 0xff) * a / 255));
                pixels.put((byte) (((c >> 8) & 0xff) * a / 255));
                pixels.put((byte) ((c & 0xff) * a / 255));
                pixels.put((byte) a);
            }
        }
        pixels.position(0);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, _potWidth, _potHeight, 0,
                GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
        _loaded = true;
        GLResourceHelper.sharedHelper().remove(this);
    }

    /**
     * Frees the GL texture but keeps the image, so the next bind uploads it again.
     */
    public synchronized void releaseTextureDonotRemoveFromLoader(GL10 gl) {
        if (_loaded && gl != null) {
            gl.glDeleteTextures(1, new int[] { _name }, 0);
        }
        _loaded = false;
    }

    /**
     * Frees the GL texture and the image for good.
     */
    public synchronized void releaseTexture(GL10 gl) {
        releaseTextureDonotRemoveFromLoader(gl);
        GLResourceHelper.sharedHelper().remove(this);
        _image.recycle();
    }

    /**
     * The GL context was lost: the old name is void, and the texture is queued to load again.
     */
    public synchronized void reload() {
        _loaded = false;
        GLResourceHelper.sharedHelper().add(this);
    }
}
