/*
 * Hosts the game's OpenGL ES 1.x rendering with the view as its own renderer. After bindGame, the
 * GL thread sets fixed state and starts the game in onSurfaceCreated. It sets a pixel-sized
 * orthographic projection in onSurfaceChanged, then clears, updates GL resources and draws the
 * game in onDrawFrame. The surface size is kept in static fields so touch coordinates can be
 * converted without a reference to the view.
 */
package com.melverio.game.opengl;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.GLResourceHelper;

public class GL2DView extends GLSurfaceView implements
		GLSurfaceView.Renderer {
	private AbstractGame _game;
	/**
	 * Static so the static converters and ViewController can read the last size set by
	 * onSurfaceChanged; both stay 0 until then.
	 */
	private static float _width;
	private static float _height;
	private OnSurfaceChangedListener _listener = null;
	
	public GL2DView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CCDirector.theApp = (Activity)context;
		
	}
	
	public GL2DView(Context context) {
		super(context);
		CCDirector.theApp = (Activity)context;
	}
	
	/**
	 * Must run before the surface is created, since onSurfaceCreated and onDrawFrame call _game.
	 */
	public void bindGame(AbstractGame game) {
		_game = game;
		setRenderer(this);
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}
	
	public void setOnSurfaceChangedListener(OnSurfaceChangedListener listener){
		_listener = listener;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClearDepthf(1.0F);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// The in-update flag covers both the helper's update and the game's drawing for this
		// frame.
		GLResourceHelper.sharedHelper().setInUpdate(true);
		GLResourceHelper.sharedHelper().update(gl);
		_game.drawLoading(gl);
		_game.drawFrame(gl);
		GLResourceHelper.sharedHelper().setInUpdate(false);
	}

	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		CCDirector.gl = gl;
		_width = width;
		_height = height;
		gl.glViewport(0, 0, width, height);		
		
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// One unit per pixel with the origin at the bottom-left, which is what convertUiY2OpenglY
		// assumes.
		gl.glOrthof(0.0F, width, 0.0F, height, -100.0F, 100.0F);
			
		gl.glScissor(0, 0, width, height);
		
		// Square sizes are not passed on to the listener.
		if(width != height && _listener != null){
			_listener.onSurfaceChanged(width, height);
		}

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		CCDirector.gl = gl;
		gl.glClearDepthf(1.0F);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		
		
		gl.glEnable(3155);
		gl.glHint(3155, GL10.GL_NICEST);
		
		gl.glEnable(GL10.GL_SCISSOR_TEST);
	    
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		GLResourceHelper.sharedHelper().init();
		_game.initProgress();
		if(_listener != null){
			_listener.onSurfaceCreated(gl);
		}
	}

	public static float getSurfaceWidth() {
		return _width;
	}
	
	public static float getSurfaceHeight() {
		return _height;
	}	

	public static float convertUiX2OpenglX(float uiX){
		return uiX;
	}
	
	/**
	 * Touch Y grows downward and GL Y upward: with a height of 800, a touch at 100 maps to 700.
	 */
	public static float convertUiY2OpenglY(float uiY) {
		return _height  - uiY;
	}

}
