/*
 * Shows a confirm-exit popup built from ExitLayout on the activity's root view. show creates the
 * single instance only if none exists. The sure button hides the popup and finishes the activity,
 * while cancel and close only hide it, each with its own sound. hide removes the view and recycles
 * the layout's bitmaps, so the next show builds a fresh layout.
 */
package com.melverio.game.miraclecity.ui;

import android.view.View;
import android.widget.ImageView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.ExitLayout;
import com.melverio.game.miraclecity.R;

public class ExitDialog{

	public static int SAVE = 0;
	
	public static int SHARE = 1;
	
	private MiracleCityActivity _activity;
	
	private static ExitDialog _this;
	
	private ExitLayout _exitLayout;
	
	private View _dialog;
	
	private ImageView _close;
	
	private ImageView _sure;
	
	private ImageView _cancel;

	private ExitDialog(MiracleCityActivity activity)
	{
		_activity = activity;
		_exitLayout = ExitLayout.getLayout();
		_exitLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());
		
		_dialog = _activity.findViewById(R.id.id_exit_background);
		// The empty listener keeps taps on the backdrop from falling through to the game behind
		// it.
		_dialog.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {

			}
		});
		
		_close = (ImageView) _dialog.findViewById(R.id.id_exit_close);
		_close.setOnClickListener(_btnsListener);
		
		_sure = (ImageView) _dialog.findViewById(R.id.id_exit_sure);
		_sure.setOnClickListener(_btnsListener);
		
		_cancel = (ImageView) _dialog.findViewById(R.id.id_exit_cancel);
		_cancel.setOnClickListener(_btnsListener);
		
	}

	private View.OnClickListener _btnsListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_exit_cancel:
				MiracleCityActivity.playSound(Sounds.Cancel);
				hide();
				break;
			case R.id.id_exit_sure:
				MiracleCityActivity.playSound(Sounds.Normal);
				// The dialog is hidden first, so its view and bitmaps are released before the
				// activity is asked to finish.
				hide();
				_activity.finish();
				break;
			case R.id.id_exit_close:
				MiracleCityActivity.playSound(Sounds.Close);
				hide();
				break;
			default:
				break;
			}
		}
	};
	
	public static void show(MiracleCityActivity activity)
	{
		// Repeated calls while the dialog is open do nothing.
		if(_this == null)
		{
			_this = new ExitDialog(activity);
		}
		
	}
	
	public static void hide()
	{
		if(_this != null)
		{
			_this._activity.getRootView().removeView(_this._dialog);
			_this._exitLayout.getBitmapRes().recycleAll();
			_this = null;
		}
	}
	
	public static boolean isVisible()
	{
		return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
	}
	
}
