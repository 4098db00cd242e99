/*
 * Tracks the pan and zoom of the game view as an android.graphics.Matrix driven by touch.
 * Subclasses route MotionEvents into the onAction handlers, which change a working matrix relative
 * to a copy saved at gesture start. Translation is clamped so the content keeps covering the logic
 * area, and zoom is clamped to MIN_SCALE..MAX_SCALE. Each change is published to an output matrix
 * under the object lock. getTransformGL turns that matrix into a column-major GL matrix and its
 * inverse for the getGL and getTransform helpers.
 */
package com.melverio.game.scale;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.melverio.game.miraclecity.ui.Mediator;
import com.melverio.game.miraclecity.ui.MiracleConfigs;
import com.melverio.game.miraclecity.ui.MiracleConstants;
import com.melverio.game.opengl.GL2DView;
import com.melverio.game.opengl.scale.CoordinateMapper;

public abstract class ViewController {

	public static final double ZERO = 1.0e-10;
	
	private float _mostTransX, _mostTransY;
	
	/**
	 * _matrix is the working transform, _savedMatrix its state when the current gesture began, and
	 * _outputMatrix the published copy.
	 */
	private Matrix _matrix = new Matrix();
	private Matrix _savedMatrix = new Matrix();
	private Matrix _outputMatrix = new Matrix();
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Static, so all instances share the gesture mode.
	 */
	private static int mode = NONE;

	private PointF _start = new PointF();
	private PointF _mid = new PointF();
	
	private float _oldDist = 1f;
	public static float MAX_SCALE;
	public static float MIN_SCALE;
	private static float ACTUAL_WIDTH = MiracleConfigs.GAME_SHOW_SRC_WIDTH;
	private static final float ACTUAL_HEIGHT = MiracleConfigs.GAME_SHOW_SRC_HEIGHT;
	private float totalScale;

	/**
	 * After mapping, [0] and [1] hold the translation and [2]-[0] the x scale.
	 */
	private float[] _zeroPoint = { 0f, 0f, 1f, 1f };
	private float[] _scalePoint = { 0f, 0f, 1f, 1f };

	private Matrix _invertedMatrix = new Matrix();

	private float[] _oldPos = { 0f, 0f };
	
	public ViewController() {
		init();
	}
	
	public void init(){
		float maxScale = 1;
		// Divides by the screen scale and caps the result at 1: a mapper scale of 1.5 gives about
		// 0.667, and one of 0.5 gives 1.
		float scale = maxScale / CoordinateMapper.getScale();

		_matrix.reset();
		_savedMatrix.reset();
		_outputMatrix.reset();

		if (scale > maxScale) {
			scale = maxScale;
		}
		MAX_SCALE = MiracleConstants.GAME_MAX_SCALE * scale;
		MIN_SCALE = MiracleConstants.GAME_MIN_SCALE * scale;
		
		_matrix.setScale(MIN_SCALE, MIN_SCALE);
		_outputMatrix.setScale(MIN_SCALE, MIN_SCALE);

		// Keeps the logic width-to-height ratio at ACTUAL_HEIGHT.
		ACTUAL_WIDTH = MiracleConfigs.GAME_LOGIC_WIDTH * ACTUAL_HEIGHT /  MiracleConfigs.GAME_LOGIC_HEIGHT ;
		
		clacTransBounds(_matrix);
		// center the scaled content on the surface
		adjustWhenMove(-(MiracleConfigs.GAME_SHOW_SRC_WIDTH * MIN_SCALE - GL2DView
				.getSurfaceWidth()) / 2, 
				-(MiracleConfigs.GAME_SHOW_SRC_HEIGHT
						* MIN_SCALE - GL2DView.getSurfaceHeight()) / 2);
		
		storeMatrix();
		
		if(_mediator != null){
			_mediator.setScalebutton(getScale());
		}
	}

	public abstract void onTouch(MotionEvent event);

	protected void onActionPointerDown(MotionEvent event) {
		_oldDist = spacing(event);
		// The saved matrix and pivot only update when the pointers are more than 10 apart.
		if (_oldDist > 10f) {
			_savedMatrix.set(_matrix);
			midPoint(_mid, event);
		}
		mode = ZOOM;
	}

	protected abstract void midPoint(PointF mid2, MotionEvent event);

	protected abstract float spacing(MotionEvent event);

	protected void onActionDown(MotionEvent event) {
		initDragPos(event);
		mode = DRAG;
	}

	protected void onActionMove(MotionEvent event) {

		if (mode == DRAG) {
			_matrix.set(_savedMatrix);

			float transX = GL2DView.convertUiX2OpenglX(event.getX()) - _start.x;
			float transY = GL2DView.convertUiY2OpenglY(event.getY()) - _start.y;

			adjustWhenMove(transX, transY);
			
			storeMatrix();
		} else if (mode == ZOOM) {
			float newDist = spacing(event);
			if (newDist > 10f) {
				_matrix.set(_savedMatrix);
				
				float oldTotalScale = calcScale(_savedMatrix);
				float scale = newDist / _oldDist;
				
				// Already at a limit and pushing further, so the move is ignored.
				if ((oldTotalScale >= MAX_SCALE && scale > 1)
						|| (oldTotalScale <= MIN_SCALE && scale < 1)) {
					return;
				}
				
				totalScale = oldTotalScale * scale;

				// Shrinks the factor so the total lands exactly on the limit: an old scale of 1.0,
				// MAX_SCALE 2 and a ratio of 2.5 give a factor of 2.
				if (totalScale > MAX_SCALE) {
					scale = MAX_SCALE / oldTotalScale;
					totalScale = MAX_SCALE;
				} else if (totalScale < MIN_SCALE) {
					scale = MIN_SCALE / oldTotalScale;
					totalScale = MIN_SCALE;
				}

				adjustWhenScale(_matrix, scale, _mid.x, _mid.y);

				storeMatrix();
				
				_mediator.setScalebutton(getScale());
			}
		}
	}

	protected void onActionPointerUp() {
		mode = NONE;
	}

	protected void onActionUp(MotionEvent event) {
		mode = NONE;
	}

	private void initDragPos(MotionEvent event) {
		_savedMatrix.set(_matrix);
		_start.set(
				GL2DView.convertUiX2OpenglX(event.getX()),
				GL2DView.convertUiY2OpenglY(event.getY()));

		clacTransBounds(_matrix);
	}

	private void adjustWhenMove(float transX, float transY) {
		// The allowed range is [_mostTransX, -_zeroPoint[0]], taken from the matrix the bounds
		// were last computed on. Logic width 800 and content 1000 wide at scale 1 with offset 0
		// give [-200, 0].
		if (transX > -_zeroPoint[0]) {
			transX = -_zeroPoint[0];
		} else if (transX < _mostTransX) {
			transX = _mostTransX;
		}
		if (transY > -_zeroPoint[1]) {
			transY = -_zeroPoint[1];
		} else if (transY < _mostTransY) {
			transY = _mostTransY;
		}

		_matrix.postTranslate(transX, transY);
	}

	private void adjustWhenScale(Matrix matrix, float scale, float px,
			float py) {

		matrix.postScale(scale, scale, px, py);

		clacTransBounds(matrix);

		float transX = 0;
		float transY = 0;

		// After scaling about the pivot, a left or bottom edge that moved inside the area is
		// pulled back to 0; otherwise any gap at the far edge is closed.
		if (_zeroPoint[0] > 0) {
			transX = -_zeroPoint[0];
		} else if (_mostTransX > 0) {
			transX = _mostTransX;
		}

		if (_zeroPoint[1] > 0) {
			transY = -_zeroPoint[1];
		} else if (_mostTransY > 0) {
			transY = _mostTransY;
		}

		matrix.postTranslate(transX, transY);
	}

	private void clacTransBounds(Matrix matrix) {
		resetTestPoint();

		matrix.mapPoints(_zeroPoint);

		float scale = _zeroPoint[2] - _zeroPoint[0];

		float scaledW = ACTUAL_WIDTH * scale;
		float scaledH = ACTUAL_HEIGHT* scale;

		// The most negative further translation that keeps the scaled content's far edge at or
		// past the logic size.
		_mostTransX = MiracleConfigs.GAME_LOGIC_WIDTH - scaledW - _zeroPoint[0];
		_mostTransY = MiracleConfigs.GAME_LOGIC_HEIGHT - scaledH
				- _zeroPoint[1];
	}

	private float calcScale(Matrix matrix) {
		resetTestPoint();

		matrix.mapPoints(_zeroPoint);

		// The mapped unit distance; this equals the scale while the matrix has no rotation or
		// skew.
		return _zeroPoint[2] - _zeroPoint[0];
	}

	private void resetTestPoint() {
		_zeroPoint[0] = 0;
		_zeroPoint[1] = 0;
		_zeroPoint[2] = 1;
		_zeroPoint[3] = 1;
	}

	private Mediator _mediator;

	public void setMediator(Mediator mediator) {
		_mediator = mediator;
		
		_mediator.setScalebutton(getScale());
	}
	
	
	/**
	 * Synchronized with getMatrix and getTransformGL, so lock holders never see a partly copied
	 * matrix.
	 */
	public synchronized void storeMatrix() {
		_outputMatrix.set(_matrix);
	}

	public synchronized Matrix getMatrix() {
		return _outputMatrix;
	}
	
	public void posInvertHelper(float dx, float dy) {
		_oldPos[0] = dx;
		_oldPos[1] = dy;

		// Leaves in _oldPos the content point that lies under screen point (dx, dy).
		getMatrix().invert(_invertedMatrix);
		_invertedMatrix.mapPoints(_oldPos);
	}

	public void resetOnTouch() {
		mode = NONE;
	}

	public float getScale() {
		_scalePoint[0] = 0;
		_scalePoint[1] = 0;
		_scalePoint[2] = 1;
		_scalePoint[3] = 1;
		_outputMatrix.mapPoints(_scalePoint);
		return _scalePoint[2] - _scalePoint[0];
	}

	/**
	 * Zooms by a factor of 1 + d about the surface centre, with the same limits as a pinch; d =
	 * 0.1 zooms in by 10%.
	 */
	public void setScale(float d) {

		float oldTotalScale = getScale();
		float scale = 1 + d;
		if ((oldTotalScale >= MAX_SCALE && scale > 1)
				|| (oldTotalScale <= MIN_SCALE && scale < 1))
			return;
		totalScale = oldTotalScale * scale;
		if (totalScale > MAX_SCALE) {
			scale = MAX_SCALE / oldTotalScale;
			totalScale = MAX_SCALE;
		} else if (totalScale < MIN_SCALE) {
			scale = MIN_SCALE / oldTotalScale;
			totalScale = MIN_SCALE;
		}

		adjustWhenScale(_matrix, scale, GL2DView.getSurfaceWidth() / 2,
				GL2DView.getSurfaceHeight() / 2);

		storeMatrix();
	}

	public void setTranslate(float transX, float transY) {
		_savedMatrix.set(_matrix);
		// Bounds come from the current matrix before the offset is clamped and applied.
		clacTransBounds(_matrix);
		_matrix.set(_savedMatrix);
		adjustWhenMove(transX, transY);
		storeMatrix();
	}
	
	/**
	 * Applies the inverse left by the last getTransformGL call; getGLX and getGLY apply the
	 * forward matrix from the same call.
	 */
	public float getTransformX(float ox, float oy){
		return _im[0] *ox + _im[4] * oy + _im[12]; 
	}
	
	public float getTransformY(float ox, float oy){
		return _im[1] *ox + _im[5] * oy +_im[13]; 
	}
	
	public float getGLX(float x, float y){
		
		return _m[0] * x + _m[4] * y + _m[12]; 
		
	}
	
	public float getGLY(float x, float y){
		return _m[1] * x + _m[5] * y + _m[13]; 
	}
	
	/**
	 * _mm holds the 3x3 values of the output matrix, _m its GL 4x4 form, and _im the 2D inverse.
	 */
	private float[] _mm = new float[9];
	private float[] _m = new float[16];
	private float[] _im = new float[16];
	
	/**
	 * Inverts the 2D affine part: scale 2 with offset (10, 20) gives det 4, _im[0] = 0.5 and
	 * _im[12] = -5.
	 */
	public void transformInvert(){
		double det = getDeterminant();
		// singular matrix: fall back to a plain copy
		if (Math.abs(det) < ZERO) {
			for (int i = 0; i < _m.length; i++) {
				_im[i] = _m[i];
			}
			return;
		}

		_im[15] = _im[10] = 1;
		_im[14] = _im[11] = _im[9] = _im[8] = _im[7] = _im[6] = _im[3] = _im[2] = 0;

		_im[0] = _m[5] / (float) det;
		_im[4] = -_m[4] / (float) det;
		_im[12] = (_m[4] * _m[13] - _m[5] * _m[12]) / (float) det;

		_im[1] = -_m[1] / (float) det;
		_im[5] = _m[0] / (float) det;
		_im[13] = (_m[1] * _m[12] - _m[0] * _m[13]) / (float) det;
	}
	
	public double getDeterminant() {
		return _m[0] * _m[5] - _m[4] * _m[1];
	}

	/**
	 * The row-major 3x3 from Matrix.getValues becomes a column-major 4x4, with scale and skew in
	 * the upper-left and translation in [12] and [13]; the perspective row is dropped.
	 */
	public static void matrixToGL(float[] mm, float[] m) {

		m[15] = m[10] = 1;
		m[14] = m[11] = m[9] = m[8] = m[7] = m[6] = m[3] = m[2] = 0;

		m[0] = mm[0];
		m[4] = mm[1];
		m[12] = mm[2];
		m[1] = mm[3];
		m[5] = mm[4];
		m[13] = mm[5];
	}
	
	/**
	 * Only copying the values is locked; the conversion writes the instance arrays, so the next
	 * call overwrites the returned _m.
	 */
	public float[] getTransformGL() {
		
		synchronized (this) {
			_outputMatrix.getValues(_mm);
		}

		matrixToGL(_mm, _m);
		transformInvert();

		return _m;
	}



}
