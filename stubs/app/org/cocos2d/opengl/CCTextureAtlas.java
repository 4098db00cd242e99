// Stand-in for the cocos2d-android engine's CCTextureAtlas (not on Maven Central): one texture and a
// list of quads, drawn in one call through the given GL10.
package org.cocos2d.opengl;

import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.ccQuad2;
import org.cocos2d.types.ccQuad3;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class CCTextureAtlas {
    private final CCTexture2D _texture;
    private float[] _vertices = new float[0];
    private float[] _texCoords = new float[0];
    private boolean _withColorArray = true;
    private FloatBuffer _vertexBuffer, _texBuffer, _colorBuffer;
    private ShortBuffer _indexBuffer;
    private boolean _dirty = true;

    public CCTextureAtlas(String file, int capacity) {
        _texture = CCTextureCache.sharedTextureCache().addImage(file);
        resizeCapacity(capacity);
    }

    public void resizeCapacity(int capacity) {
        float[] v = new float[capacity * 12];
        float[] t = new float[capacity * 8];
        System.arraycopy(_vertices, 0, v, 0, Math.min(v.length, _vertices.length));
        System.arraycopy(_texCoords, 0, t, 0, Math.min(t.length, _texCoords.length));
        _vertices = v;
        _texCoords = t;
        _dirty = true;
    }

    public int capacity() {
        return _texCoords.length / 8;
    }

    public void updateQuad(ccQuad2 texCoords, ccQuad3 quad, int index) {
        System.arraycopy(texCoords.coords, 0, _texCoords, index * 8, 8);
        System.arraycopy(quad.coords, 0, _vertices, index * 12, 12);
        _dirty = true;
    }

    /** With a colour array every corner is drawn opaque white; without one glColor4f applies. */
    public void setWithColorArray(boolean withColorArray) {
        _withColorArray = withColorArray;
    }

    private static FloatBuffer floats(float[] a) {
        FloatBuffer b = ByteBuffer.allocateDirect(a.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(a).position(0);
        return b;
    }

    /**
     * Unlike the cocos2d CCTextureAtlas, which draws only the quads set so far, this stub draws
     * every slot up to capacity, so slots never given a quad go in as all-zero, degenerate
     * triangles.
     */
    public void drawQuads(GL10 gl) {
        int n = capacity();
        if (_texture == null || n == 0) {
            return;
        }
        if (_dirty) {
            _dirty = false;
            _vertexBuffer = floats(_vertices);
            _texBuffer = floats(_texCoords);
            // Every corner is always opaque white here, while the engine keeps colours per quad
            // that can be set one by one.
            float[] colors = new float[n * 16];
            java.util.Arrays.fill(colors, 1f);
            _colorBuffer = floats(colors);
            short[] idx = new short[n * 6];
            for (int i = 0; i < n; i++) {
                short b = (short) (i * 4);
                idx[i * 6] = b;
                idx[i * 6 + 1] = (short) (b + 1);
                idx[i * 6 + 2] = (short) (b + 2);
                idx[i * 6 + 3] = (short) (b + 1);
                idx[i * 6 + 4] = (short) (b + 3);
                idx[i * 6 + 5] = (short) (b + 2);
            }
            _indexBuffer = ByteBuffer.allocateDirect(idx.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            _indexBuffer.put(idx).position(0);
        }
        _texture.bind(gl);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _texBuffer);
        if (_withColorArray) {
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
            gl.glColorPointer(4, GL10.GL_FLOAT, 0, _colorBuffer);
        }
        gl.glDrawElements(GL10.GL_TRIANGLES, n * 6, GL10.GL_UNSIGNED_SHORT, _indexBuffer);
        if (_withColorArray) {
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        }
    }
}
