/*
 * Shows resource-download progress from BitmapManager as a panel with two progress bars, a status
 * caption, a scrolling arrow and a button. update copies the download percent into both bars and
 * takes the arrow offset from the game. draw chooses the caption and button from the download
 * status and flag, and calls setPause on the game as part of drawing. A tap on the panel flips the
 * download flag according to the status. While waiting, touches inside the panel are swallowed
 * without reaching the tap state machine.
 */
package com.melverio.game.sprite;

import android.view.MotionEvent;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.Screen;
import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.miraclecity.ui.MiracleCityActivity;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.GL2DView;
import com.melverio.game.opengl.scale.ScaleType;

import javax.microedition.khronos.opengles.GL10;

public class DownloadingSprite extends AbstractSprite {

    private Game _game;  
    /**
     * Because it is static, setEnable on any instance enables or disables every DownloadingSprite.
     */
    private static boolean _enable = true;

    private Bitmap _updateBg;
    private Bitmap _updatePause;
    private Bitmap _updateStart;
    private Bitmap _updateProgressBg;
    private Bitmap _updateWaiting;
    private Bitmap _updatingText;
    private Bitmap _pauseText;
    private Bitmap _waitingText;

    private Bitmap _arrow;
    /**
     * Both bars receive the same download percent; _curve is drawn over _updateProgress.
     */
    private Progress _updateProgress, _curve;
    /**
     * Every offset is a fraction of the _updateBg size, so the layout scales with that bitmap.
     */
    private float _ProgressX, _ProgressY;
    private float _pauseX, _pauseY;
    private float _arrowX, _arrowY;
    private float _textY;
    /**
     * _degree is the spinner angle, advanced in draw. _dy is the arrow's downward shift, taken
     * from the game on each update.
     */
    private int _degree;
    private int _dy;
    
    enum State {
        kStateWaiting, kStateTrackingTouch,
    }
    
    private State _state;

    public DownloadingSprite(Game game) {
        _game = game;
        _updateBg = BitmapManager.getInstance().getBitmapByPath("update_bg.png", ScaleType.KeepRatio, 1);
        _updatePause = BitmapManager.getInstance().getBitmapByPath("update_pause.png", ScaleType.KeepRatio, 1);
        _updateStart = BitmapManager.getInstance().getBitmapByPath("update_start.png", ScaleType.KeepRatio, 1);
        _updateProgressBg = BitmapManager.getInstance().getBitmapByPath("update_loading_bg.png", ScaleType.KeepRatio, 1);
        _updateWaiting = BitmapManager.getInstance().getBitmapByPath("update_waiting.png", ScaleType.KeepRatio, 1);
        _updatingText = BitmapManager.getInstance().getBitmapByPath("update_updatingtext.png", ScaleType.KeepRatio, 0.9f);        
        _pauseText = BitmapManager.getInstance().getBitmapByPath("update_pausedtext.png", ScaleType.KeepRatio, 0.9f);
        _waitingText = BitmapManager.getInstance().getBitmapByPath("update_waitingtext.png", ScaleType.KeepRatio, 0.9f);
        _arrow = BitmapManager.getInstance().getBitmapByPath("update_arrow.png", ScaleType.KeepRatio, 1);

        _updateProgress = Progress.progress("update_loading.png", 1);
        _updateProgress.setType(2);
        _updateProgress.setPercentage(BitmapManager.getInstance().getDownloadingPercent());
        _curve = Progress.progress("update_Curve.png",1);
        _curve.setType(2);
        _curve.setPercentage(BitmapManager.getInstance().getDownloadingPercent());
        _ProgressX = _updateBg.getWidth() * 0.13f;
        _ProgressY = _updateBg.getHeight() * 0.15f;
        _pauseX = _updateBg.getWidth() * 0.7f;
        _pauseY = _updateBg.getHeight() * 0.77f;
        _arrowX = _updateBg.getWidth() * 0.4f;
        _arrowY = _updateBg.getHeight() * 0.3f;
        _textY = _updateBg.getHeight() * 0.78f;
        _degree = 0;
        
        _state = State.kStateWaiting;
    }
    
    @Override
    public void update(float dt) {
        
        if (_visible && _enable) {
            
            _updateProgress.setPercentage(BitmapManager.getInstance().getDownloadingPercent());
            _curve.setPercentage(BitmapManager.getInstance().getDownloadingPercent());
            _dy = _game.getDownloadFrame();
        }
    }

    @Override
    public void draw(GL10 gl) {

        if (_visible && _enable) {

           int downloadStatu = BitmapManager.getInstance().getDownloadingStatus();
           // isWaiting requires status 1 with the download flag set and is checked first. Status 1
           // without the flag and status 2 each get their own caption and button. Any other status
           // draws no caption or button and leaves the game's pause state unchanged.
           boolean isWaiting = (downloadStatu == 1 && BitmapManager.getInstance().getDownloadFlag());
            gl.glPushMatrix();
            gl.glTranslatef(_x, _y, 0);
            _updateBg.draw(gl);
            gl.glTranslatef(_ProgressX, _ProgressY, 0);
            _updateProgressBg.draw(gl);
            _updateProgress.draw(gl);
            _curve.draw(gl);
            gl.glTranslatef(-_ProgressX, -_ProgressY, 0);
            //draw the download word of different status
            gl.glTranslatef(_ProgressX, _textY, 0);
            if(isWaiting){
                _waitingText.draw(gl);          
                _game.setPause(true);
            }
            else if(downloadStatu == 2){
                _updatingText.draw(gl);
                _game.setPause(false);
            }
            else if(downloadStatu == 1){
                _pauseText.draw(gl);
                _game.setPause(true);
            }
            gl.glTranslatef(-_ProgressX, -_textY, 0);
            //draw the arrow, adjust x coordinate, clip the top and bottom
            gl.glScissor((int)(_x + _ProgressX),(int)( _y + _ProgressY),(int) _updateProgressBg.getWidth(),(int)_updateProgressBg.getHeight());
            // Two arrows one progress-background height apart, both shifted down by _dy, so the
            // second fills in behind the first as _dy grows. The translate below undoes both
            // steps.
            gl.glTranslatef(_arrowX, _arrowY - _dy, 0);
            _arrow.draw(gl);
            gl.glTranslatef(0, _updateProgressBg.getHeight(), 0);
            _arrow.draw(gl);
            gl.glTranslatef(-_arrowX, -_arrowY - _updateProgressBg.getHeight() + _dy, 0);
            // Sets the scissor box back to the full screen so later drawing is not limited to the
            // progress area.
            gl.glScissor(0, 0, Screen.CURRENT_SCREEN.getWidth(), Screen.CURRENT_SCREEN.getHeight());
            
            //draw the button of different status
            gl.glTranslatef(_pauseX, _pauseY, 0);
            if(isWaiting){
                // Moves to the spinner's center, rotates about the z axis, and moves back, so the
                // image turns in place.
                gl.glTranslatef(_updateWaiting.getWidth() / 2 , _updateWaiting.getHeight() / 2 , 0);
                gl.glRotatef(-_degree, 0, 0, 1);
                gl.glTranslatef(- _updateWaiting.getWidth() / 2 , - _updateWaiting.getHeight() / 2 , 0);
                _updateWaiting.draw(gl);
                gl.glRotatef(_degree, 0, 0, -1);
                // The angle steps 45 degrees per drawn frame and wraps only once it passes 360:
                // 315 goes to 360 and stays, then 405 becomes 45.
                _degree += 45;
                if(_degree > 360){
                    _degree -= 360;
                }

            }
            else if (downloadStatu == 2){
                _updatePause.draw(gl);
            }
            else if(downloadStatu == 1){
                _updateStart.draw(gl);
            }
            gl.glTranslatef(-_pauseX, -_pauseY, 0);

            gl.glPopMatrix();
            
        }
    }
    
    public void setEnable(boolean inEnable){
        
        _enable = inEnable;
    }
    
    /**
     * Returns the height of the progress-bar background, not of the panel background.
     */
    public float getBgHeight(){
        
        return _updateProgressBg.getHeight();
    }
    
    /**
     * Strict hit test against the panel background's bounds; it returns false when _updateBg is
     * null.
     */
    public boolean InvalidClick(float x, float y){
           
        if (_updateBg != null &&
                x > _x && x < _x + _updateBg.getWidth()
                && y > _y && y < _y + _updateBg.getHeight()){
            return true;
        }
        return false;
    }
    
    public boolean onTouchEvent(MotionEvent event){
        
        boolean eated = false;
               
        // While waiting, any action inside the panel is consumed directly and the state machine is
        // skipped, so taps cannot toggle the flag.
        boolean isWaiting = (BitmapManager.getInstance().getDownloadingStatus() == 1 && BitmapManager.getInstance().getDownloadFlag());
        if (_visible && _enable){
            if(isWaiting){
                float x = GL2DView.convertUiX2OpenglX(event.getX());
                float y = GL2DView.convertUiY2OpenglY(event.getY());
                if (InvalidClick(x, y)) {
                    eated = true;
                }
            }else{
            switch (event.getAction()) {           
            case MotionEvent.ACTION_DOWN:
                eated = dhTouchesDown(event);
                break;       
            case MotionEvent.ACTION_UP:
                eated = dhTouchesUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                eated = dhTouchesMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                eated = dhTouchesCancel(event);
                break;
            }
            }
        
        }    
        return eated;
    }
    private boolean dhTouchesCancel(MotionEvent event) {
        boolean eated = false;
        if (_state == State.kStateTrackingTouch) {
            _state = State.kStateWaiting;
            eated = true;
        }
        return eated;
    }

    private boolean dhTouchesUp(MotionEvent event) {
        boolean eated = false;
        // An up while tracking is always consumed. Only an up inside toggles: status 2 clears the
        // flag and status 1 sets it. Setting it makes isWaiting true while the status stays 1.
        if (_state == State.kStateTrackingTouch) {
            eated = true;
            float x = GL2DView.convertUiX2OpenglX(event.getX());
            float y = GL2DView.convertUiY2OpenglY(event.getY());
            if (InvalidClick(x, y)) {
                MiracleCityActivity.playSound(Sounds.Normal);
               if(BitmapManager.getInstance().getDownloadingStatus() == 2){
                       BitmapManager.getInstance().setDownloadFlag(false);
               }
               else if(BitmapManager.getInstance().getDownloadingStatus() == 1){
                       BitmapManager.getInstance().setDownloadFlag(true);
               }
            }
            _state = State.kStateWaiting;
        }
        return eated;
    }

    private boolean dhTouchesMove(MotionEvent event) {
        boolean eated = false;
        if (_state == State.kStateTrackingTouch) {
            float x = GL2DView.convertUiX2OpenglX(event.getX());
            float y = GL2DView.convertUiY2OpenglY(event.getY());
            // Moving off the panel cancels the pending tap, but the move is still reported as
            // consumed.
            if (!InvalidClick(x, y)) {
                _state = State.kStateWaiting;
            }
            eated = true;
        }
        return eated;
    }
    
    private boolean dhTouchesDown(MotionEvent event) {
        boolean eated = false;
        if (_state == State.kStateWaiting) {
            float x = GL2DView.convertUiX2OpenglX(event.getX());
            float y = GL2DView.convertUiY2OpenglY(event.getY());
            if (InvalidClick(x, y)) {
                _state = State.kStateTrackingTouch;
                eated = true;
            }
        }
        return eated;
    }
    
}
