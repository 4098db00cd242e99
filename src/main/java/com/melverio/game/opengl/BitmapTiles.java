/*
 * Lays out a row of tiles from one strip texture. setTiles turns tile indices into one quad per
 * tile in shared vertex and texture arrays, then copies them into direct buffers. draw binds the
 * texture and draws each quad as its own four-vertex strip, so it does nothing until setTiles has
 * run with a nonzero count.
 */
package com.melverio.game.opengl;

import com.melverio.game.opengl.scale.BmpScaler;
import com.melverio.game.opengl.scale.ScaleType;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;

/**
 * A row of tiles cut from one strip image, tile i at x = i * tileWidth, drawn left to right from the
 * current origin. The row grows past its capacity when more tiles are set.
 */
public class BitmapTiles {
	private CCTexture2D _texture;
	private int _tileWidth;
	private int _tileHeight;
	private float _drawWidth;
	private float _drawHeight;
	private float[] _vertices;
	private float[] _texCoords;
	private FloatBuffer _vertexBuffer;
	private FloatBuffer _texBuffer;
	private int _count;

	public BitmapTiles(String path, int tileWidth, int tileHeight, int capacity) {
		this(path, tileWidth, tileHeight, capacity, 1f);
	}

	public BitmapTiles(String path, int tileWidth, int tileHeight, int capacity, float modelScale) {
		_texture = CCTextureCache.sharedTextureCache().addImage(path);
		_tileWidth = tileWidth;
		_tileHeight = tileHeight;
		_drawWidth = BmpScaler.INSTANCE.scaleX(tileWidth * modelScale, ScaleType.KeepRatio);
		_drawHeight = BmpScaler.INSTANCE.scaleX(tileHeight * modelScale, ScaleType.KeepRatio);
		// Each tile takes twelve floats for four xyz corners and eight for four st pairs; setTiles
		// may grow these arrays but never shrinks them.
		_vertices = new float[capacity * 12];
		_texCoords = new float[capacity * 8];
	}

	/** Unscaled tile width in image pixels. */
	public int getTileWidth() {
		return _tileWidth;
	}

	public int getTileHeight() {
		return _tileHeight;
	}

	public void setTiles(int[] tiles, int count) {
		if (count * 12 > _vertices.length) {
			_vertices = new float[count * 12];
			_texCoords = new float[count * 8];
		}
		if (_texture == null) {
			return;
		}
		// For example, tile index 3 with tileWidth 32 in a 256-pixel texture with maxS 1 gives s0
		// = 0.375 and s1 = 0.5.
		float sPerPixel = _texture.getMaxS() / _texture.getWidth();
		// This is the share of the texture height that the tile rows fill, capped at the image
		// height; e.g. tileHeight 32 in a 64-pixel image with maxT 1 gives 0.5.
		float t = _texture.getMaxT() / _texture.getHeight() * Math.min(_tileHeight, _texture.getHeight());
		for (int i = 0; i < count; i++) {
			float x0 = i * _drawWidth;
			float x1 = x0 + _drawWidth;
			float s0 = tiles[i] * _tileWidth * sPerPixel;
			float s1 = s0 + _tileWidth * sPerPixel;
			System.arraycopy(new float[] { x0, 0, 0, x1, 0, 0, x0, _drawHeight, 0, x1, _drawHeight, 0 },
					0, _vertices, i * 12, 12);
			System.arraycopy(new float[] { s0, t, s1, t, s0, 0, s1, 0 }, 0, _texCoords, i * 8, 8);
		}
		_count = count;
		// The buffers are rebuilt from the whole arrays on every call, but draw reads only the
		// first _count quads.
		_vertexBuffer = Bitmap.floats(_vertices);
		_texBuffer = Bitmap.floats(_texCoords);
	}

	public void draw(GL10 gl) {
		if (_texture == null || _count == 0) {
			return;
		}
		_texture.bind(gl);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _texBuffer);
		for (int i = 0; i < _count; i++) {
			// Each tile starts at vertex i*4 and is drawn on its own, so neighbouring quads never
			// join into one strip.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i * 4, 4);
		}
	}
}
