package com.melverio.game.opengl;

import com.melverio.game.opengl.scale.BmpScaler;
import com.melverio.game.opengl.scale.ScaleType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.opengl.CCTexture2D;

/**
 * A texture drawn as one quad at the current origin, bottom-left anchored. The size is the image
 * size times the model scale, scaled to the screen.
 */
public class Bitmap {
	private CCTexture2D _texture;
	private float _width;
	private float _height;
	private float[] _vertices;
	private float[] _texCoords;
	private FloatBuffer _vertexBuffer;
	private FloatBuffer _texBuffer;
	private float _partRatio = -1;
	private FloatBuffer _partVertexBuffer;
	private FloatBuffer _partTexBuffer;

	public Bitmap(CCTexture2D texture, ScaleType type, float modelScale) {
		this(texture, BmpScaler.INSTANCE.scaleX(texture.getWidth() * modelScale, type),
				BmpScaler.INSTANCE.scaleY(texture.getHeight() * modelScale, type));
	}

	Bitmap(CCTexture2D texture, float width, float height) {
		_texture = texture;
		_width = width;
		_height = height;
		// Corners bottom-left, bottom-right, top-left, top-right; image row 0 is the top.
		_vertices = new float[] { 0, 0, 0, width, 0, 0, 0, height, 0, width, height, 0 };
		float s = texture.getMaxS();
		float t = texture.getMaxT();
		_texCoords = new float[] { 0, t, s, t, 0, 0, s, 0 };
		_vertexBuffer = floats(_vertices);
		_texBuffer = floats(_texCoords);
	}

	static FloatBuffer floats(float[] a) {
		FloatBuffer b = ByteBuffer.allocateDirect(a.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		b.put(a).position(0);
		return b;
	}

	public float getWidth() {
		return _width;
	}

	public float getHeight() {
		return _height;
	}

	/** The hit box is the whole image. */
	public float getJudgeWidth() {
		return _width;
	}

	public float getJudgeHeight() {
		return _height;
	}

	/**
	 * (px, py) is measured from the top-left corner in drawn units. Outside the image counts as
	 * transparent.
	 */
	public boolean isTransparent(float px, float py) {
		if (px < 0 || py < 0 || px >= _width || py >= _height) {
			return true;
		}
		int x = (int) (px * _texture.getWidth() / _width);
		int y = (int) (py * _texture.getHeight() / _height);
		return _texture.getAlpha(x, y) == 0;
	}

	public float[] getTexCoordsArray() {
		return _texCoords.clone();
	}

	public float[] getVertexArray() {
		return _vertices.clone();
	}

	public void draw(GL10 gl) {
		_texture.bind(gl);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _texBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * Draws only the left part of the image, ratio 0..1 of its width, unstretched.
	 */
	public void drawLeftPart(GL10 gl, float ratio) {
		if (ratio >= 1) {
			draw(gl);
			return;
		}
		if (ratio <= 0) {
			return;
		}
		if (ratio != _partRatio) {
			_partRatio = ratio;
			float w = _width * ratio;
			float s = _texture.getMaxS() * ratio;
			float t = _texture.getMaxT();
			_partVertexBuffer = floats(new float[] { 0, 0, 0, w, 0, 0, 0, _height, 0, w, _height, 0 });
			_partTexBuffer = floats(new float[] { 0, t, s, t, 0, 0, s, 0 });
		}
		_texture.bind(gl);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _partVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _partTexBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
