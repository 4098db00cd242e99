/*
 * Shows a modal prompt in one of two modes chosen by a message code: 122 offers an update and 502
 * announces new crystals. show builds and configures the prompt when none is open; otherwise it
 * stores the code as the single pending prompt. hide removes the view, recycles its bitmaps and
 * then shows that pending prompt. The buttons set BitmapManager's download flag or send message 32
 * to the game handler before closing.
 */
package com.melverio.game.miraclecity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.UpdateLayout;
import com.melverio.game.miraclecity.R;

public class UpdateDialog {

	private static UpdateDialog _this;
	private static MiracleCityActivity _activity;

	private UpdateLayout _updateLayout;

	private View _dialog;

	private ImageView _go;
	
	private ImageView _ok;
	private ImageView _later;
	private TextView _des;
	
	private ImageView _newTitle;
	
	private View _freeCircle;

	private ImageView _updatetitle;
	private ImageView _updatePic;
	/**
	 * True only in update mode (122); the Later button clears the download flag only in this mode.
	 */
	private boolean _isUpdate;

	/**
	 * _message and _isNextExist hold a single pending prompt, so a second show while one is
	 * pending replaces the earlier code.
	 */
	private static int _message;
	
	private static boolean _isNextExist;

	private View.OnClickListener _btnsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				// OK turns the download flag on, Later in update mode turns it off, and Later in
				// crystal mode leaves it unchanged.
				case R.id.id_update_ok:
					MiracleCityActivity.playSound(Sounds.Normal);
					BitmapManager.getInstance().setDownloadFlag(true);
					hide();
					break;
				case R.id.id_update_later:
					MiracleCityActivity.playSound(Sounds.Close);
					if(_isUpdate){
						BitmapManager.getInstance().setDownloadFlag(false);
					}
					hide();
					break;
				case R.id.id_new_crystal_go:
					MiracleCityActivity.playSound(Sounds.Normal);
					// Go asks the game handler to process message 32, then closes the prompt.
					_activity.getGame().getHandler().sendEmptyMessage(32);
					hide();
					break;
				default:
					break;
			}
		}
	};
	

	private UpdateDialog(MiracleCityActivity activity) {

		_activity = activity;
		_updateLayout = UpdateLayout.getLayout();
		_updateLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());

		_dialog = _activity.findViewById(R.id.id_update_background);
		_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// do nothing here, cause it is block machine.
			}
		});
		
		_freeCircle = (View) _dialog.findViewById(R.id.id_new_crystal_circle);
		
		_go = (ImageView) _dialog.findViewById(R.id.id_new_crystal_go);
		_go.setOnClickListener(_btnsListener);
		
		_ok = (ImageView) _dialog.findViewById(R.id.id_update_ok);
		_ok.setOnClickListener(_btnsListener);

		_later = (ImageView) _dialog.findViewById(R.id.id_update_later);
		_later.setOnClickListener(_btnsListener);

		_des = (TextView) _dialog.findViewById(R.id.id_update_des);
		
		_updatetitle = (ImageView) _dialog.findViewById(R.id.id_update_title);
		
		_updatePic = (ImageView) _dialog.findViewById(R.id.id_update_pic);
		
		_newTitle = (ImageView) _dialog.findViewById(R.id.id_new_crystal_title);
	}
	
	private void setDialogInfo(int message){

		// Each mode sets the visibility of all six toggled views and the description text. Any
		// other code changes nothing, which leaves the layout defaults in place and _isUpdate
		// false.
		switch (message) {
			case 122:
				_ok.setVisibility(View.VISIBLE);
				_go.setVisibility(View.GONE);
				_freeCircle.setVisibility(View.GONE);
				
				_updatePic.setVisibility(View.VISIBLE);
				_updatetitle.setVisibility(View.VISIBLE);
				_newTitle.setVisibility(View.GONE);
				_des.setText(_activity.getString(R.string.update_des));
				_isUpdate = true;
				break;
			case 502:
				_ok.setVisibility(View.GONE);
				_go.setVisibility(View.VISIBLE);
				_freeCircle.setVisibility(View.VISIBLE);
				
				_updatePic.setVisibility(View.GONE);
				_updatetitle.setVisibility(View.GONE);
				_newTitle.setVisibility(View.VISIBLE);
				_des.setText(_activity.getString(R.string.new_crystal_des));
				_isUpdate = false;
				break;
			default:
				break;
		}
	}

	public static void show(MiracleCityActivity activity, int message) {

		if (_this == null) {
			_this = new UpdateDialog(activity);
			_this.setDialogInfo(message);
		}else {
			_isNextExist = true;
			_message = message;
		}

	}


	public static void hide() {

		if (_this != null) {
			_activity.getRootView().removeView(_this._dialog);
			_this._updateLayout.getBitmapRes().recycleAll();

			// _this is cleared before the pending show so that show builds a new dialog rather
			// than queueing again; the flag is reset afterwards.
			_this = null;
			
			if(_isNextExist){
				show(_activity, _message);
				_isNextExist = false;
			}
		}
	}

	public static boolean isVisible() {
		return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
	}

}
