/*
 * Shows a welcome panel over the game and pauses rendering until its start button is tapped. show
 * creates the instance and keeps it in a static field. hide resumes rendering, detaches the view,
 * recycles its bitmaps, clears the missions model's new-mission flag and drops the instance. A
 * static flag records the dismissal: show sets it false, hide sets it true, and other code reads
 * it with getGotoMarketFlag and resets it with clearGotoMarketFlag.
 */
package com.melverio.game.miraclecity.ui;

import android.view.View;
import android.widget.ImageView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.WelcomeLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.MissionsModel;

public class WelcomeDialog {
    
    private static WelcomeDialog _this = null;
    /**
     * Static so that it outlives the instance, which hide sets to null in the same step that
     * raises the flag.
     */
    private static boolean _gotoMarketFlag = false;
    
    private MiracleCityActivity _activity;
    private WelcomeLayout _welcomeLayout;
    private View _dialog;
    private ImageView _title;
    private ImageView _start;

    
    // layout:
    // welcome ---> id_welcome      id_welcome_title id_welcome_start
    
    private WelcomeDialog(MiracleCityActivity activity) {
        
        _activity = activity;
        _welcomeLayout = WelcomeLayout.getLayout();
        _welcomeLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());
        
        _dialog = _activity.findViewById(R.id.id_welcome);
        // The empty listener consumes taps so that the map below receives none.
        _dialog.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                //cover the map
            }          
        });
        
        _title = (ImageView) _dialog.findViewById(R.id.id_welcome_title);
        _title.setImageBitmap(_welcomeLayout.getBitmapRes().load(_activity.getResources(), R.drawable.welcome));
        
        _start = (ImageView) _dialog.findViewById(R.id.id_welcome_start);
        _start.setOnClickListener(new View.OnClickListener(){
            
            public void onClick(View v) {
                MiracleCityActivity.playSound(Sounds.Task);
                hide();
            }
            
        });
    }
    
    public static boolean getGotoMarketFlag(){
        return _gotoMarketFlag;
    }
    
    public static void clearGotoMarketFlag(){
        _gotoMarketFlag = false;
    }
    
    public static void show(MiracleCityActivity activity){
        if(_this == null)   
            _this = new WelcomeDialog(activity);
        
        _gotoMarketFlag = false;
        _this._activity.pauseRender();
    }

    public static void hide(){
        if (_this != null) {
            _this._activity.resumeRender();
            _this._activity.getRootView().removeView(_this._dialog);
            _this._welcomeLayout.getBitmapRes().recycleAll();
            MissionsModel.getInstance().setNewMissionFlag(false);
            _this= null;
            _gotoMarketFlag = true;
        }
    }
    
    public static boolean isVisible(){
        return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
    }

}
