/*
 * Shows a progress overlay that blocks input to the game while work is in progress. One instance
 * is kept; show creates it and hide removes it. The overlay also stores a progress type that other
 * code can read while it is up.
 */
package com.melverio.game.miraclecity.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.melverio.game.layout.ProgressLayout;
import com.melverio.game.miraclecity.R;

public class ProgressDialog {

    private MiracleCityActivity _activity;
    private ProgressLayout _progressLayout;
    
    private View _dialog;
    private RelativeLayout _progressbg;
    
    public static final int TYPE_NOTHING = 0;
    public static final int TYPE_VISIT = 1;
    
    /**
     * Says what the overlay is waiting for; read through getProgressType, which returns
     * TYPE_NOTHING once the overlay is gone.
     */
    private int _progressType;

    private static ProgressDialog _this;

    private ProgressDialog(MiracleCityActivity activity) {
        _activity = activity;
        
        _progressLayout = ProgressLayout.getLayout();
        _progressLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());
        
        _dialog = _activity.findViewById(R.id.id_progressbar_bg);
        _dialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        _progressbg = (RelativeLayout)_dialog.findViewById(R.id.id_progressbar_smallbg);
        // The progress area starts invisible and is shown only by show.
        showProgress(false);
    }

    public static void show(MiracleCityActivity activity) {
        if (_this == null) {
            _this = new ProgressDialog(activity);
        }
        _this.showProgress(true);
    }

    /**
     * No bitmaps are recycled here, and the stored type is lost along with the instance.
     */
    public static void hide() {
        if (_this != null) {
        	_this._activity.getRootView().removeView(_this._dialog);
        	_this = null;
        }
    }

    public static boolean isVisible() {
        return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
    }

    private void showProgress(boolean show){
        if(show){
            _progressbg.setVisibility(View.VISIBLE);
        }else {
            _progressbg.setVisibility(View.INVISIBLE);
        }
    }

	public static int getProgressType() {
		return _this != null?_this._progressType:TYPE_NOTHING;
	}

	/**
	 * Does nothing when no overlay exists, so show must be called first, as
	 * RankingListDialog.visit does.
	 */
	public static void setProgressType(int progressType) {
		if(_this != null){
			_this._progressType = progressType;
		}
	}
}
