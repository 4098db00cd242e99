/*
 * Shows a screenshot panel with close, save and share buttons, built once on demand over the game
 * view. Before save or share is tapped, setSource must have stored the pixel source and Game,
 * because the click listener passes both, along with the path given to show(), to
 * ScreenShot.taskScreenShot. Save and share first send message 83 to the game handler, then start
 * a full-screen capture in SAVE or SHARE mode. Results come back through updateDatas: 85 hides the
 * panel, and 86 shares the file if it exists and then hides it.
 */
package com.melverio.game.miraclecity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverio.api.promptclient.util.ShareMsgType;
import com.melverio.api.promptclient.util.ShareUtil;
import com.melverio.game.global.Sounds;
import com.melverio.game.layout.Screen;
import com.melverio.game.layout.SnapShotLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.opengl.ScreenShot;

import java.io.File;

public class SnapShotDialog {

	private static SnapShotDialog instance;
	private MiracleCityActivity _activity;
	private SnapShotLayout _snapShotLayout;
	private View _dialog;
	private ImageView _close;
	private ImageView _save;
	private ImageView _share;
	private TextView _intro;
	/**
	 * The output path set by show(); it is used for captures and checked again in updateData.
	 */
	private String _path;
	
	private SnapShotDialog(MiracleCityActivity activity){
		_activity = activity;
		
		_snapShotLayout = SnapShotLayout.getLayout();
		_snapShotLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());
		
		_dialog = _activity.findViewById(R.id.id_snapshot_background);
		// swallow clicks so they don't reach the views behind the dialog
		_dialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		_close = (ImageView) _dialog.findViewById(R.id.id_snapshot_close);
		_close.setOnClickListener(_btnsListener);
		_save = (ImageView) _dialog.findViewById(R.id.id_snapshot_save);
		_save.setOnClickListener(_btnsListener);
		_share = (ImageView) _dialog.findViewById(R.id.id_snapshot_share);
		_share.setOnClickListener(_btnsListener);
		_intro = (TextView) _dialog.findViewById(R.id.id_snapshot_intro);
	}
	
	/**
	 * Set as a field initializer, so it is already assigned when the constructor attaches it to
	 * the buttons.
	 */
	private View.OnClickListener _btnsListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			
			case R.id.id_snapshot_close:
				MiracleCityActivity.playSound(Sounds.Close);
				hide();
				break;
			case R.id.id_snapshot_save:
				MiracleCityActivity.playSound(Sounds.Normal);
				// lock game operations while the screenshot is taken
				_game.getHandler().sendEmptyMessage(83);
				// Captures the whole screen, from (0,0) to the current screen width and height,
				// into _path.
				ScreenShot.taskScreenShot(SAVE, 0, 0, 
						Screen.CURRENT_SCREEN.getWidth(), Screen.CURRENT_SCREEN.getHeight(), 
						_path, 
						_source, _game);
				break;
			case R.id.id_snapshot_share:
				MiracleCityActivity.playSound(Sounds.Normal);

				_game.getHandler().sendEmptyMessage(83);
				// The same capture as save, but in SHARE mode; the outcome arrives later through
				// updateDatas.
				ScreenShot.taskScreenShot(SHARE, 0, 0, 
						Screen.CURRENT_SCREEN.getWidth(), Screen.CURRENT_SCREEN.getHeight(), 
						_path, 
						_source, _game);
				break;
			}
		}
	};
	

	/**
	 * Mode values passed as the first argument of taskScreenShot.
	 */
	public static int SAVE = 0;
	public static int SHARE = 1;
	
	public static void show(MiracleCityActivity activity, Object path){
		if(instance == null){
			instance = new SnapShotDialog(activity);
		}
		
		// The Object is cast to String, so passing anything else throws ClassCastException;
		// calling show() again only updates the path and the intro text.
		instance._path = (String) path;
		instance._intro.setText(instance._activity.getString(R.string.snapshot_intro));
	}
	
	public static void hide(){
		if(instance != null){
			instance._activity.getRootView().removeView(instance._dialog);
			instance._snapShotLayout.getBitmapRes().recycleAll();
			instance = null;
		}
	}
	
	public static boolean isVisible(){
		return instance != null && instance._dialog.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Static, so it outlives hide(); setSource does not need to be called again for each new
	 * panel.
	 */
	private static int[] _source;
	private static Game _game;
	public static void setSource(int[] source, Game game){
		_source = source;
		_game = game;
	}
	
	public static void updateDatas(int typeId){
		// Results that arrive while the panel is hidden are dropped.
		if(isVisible()){
			instance.updateData(typeId);
		}
	}
	
	public void updateData(int dataType){
		switch (dataType) {
		case 85:
			hide();
			break;
		case 86:
			// screenshot written: share it if the file exists
			File file = new File(_path);
			if(file.exists()){
				// A missing file skips sharing, but the panel is hidden either way.
				ShareUtil.shareForResult(_activity, null, null, ShareMsgType.MiracleCity, _path, 26);
			}
			hide();
			break;
		}
	}
	
}
