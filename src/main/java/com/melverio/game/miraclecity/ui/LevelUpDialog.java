/*
 * Shows the rewards of a newly reached level: coin and gold amounts, a rotating level number and
 * up to four unlock slots. The slots show new farmland, unlocked facilities and plants that unlock
 * at exactly this level. show() returns early unless configs exist for both this level and the one
 * before, then creates one static instance if needed, plays a cheer and fills the views. The OK
 * and share buttons both close the dialog through hide(); share first passes the activity to
 * ShareUtil. hide() removes the view, recycles the bitmaps and drops the instance.
 */
package com.melverio.game.miraclecity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.util.ShareMsgType;
import com.melverio.api.promptclient.util.ShareUtil;
import com.melverio.game.global.Sounds;
import com.melverio.game.layout.LevelUpLayout;
import com.melverio.game.layout.RotateImageView;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.ConfigsModel;
import com.melverio.game.miraclecity.model.FacilityConfig;
import com.melverio.game.miraclecity.model.PlantConfig;
import com.melverio.game.miraclecity.model.UserLevelConfig;

import java.util.ArrayList;
import java.util.List;

public class LevelUpDialog {

	private static LevelUpDialog instance;
	
	private MiracleCityActivity _activity;
	private LevelUpLayout _levelupLayout;
	
	private View _dialog;
	private View _view;
	private ImageView _okBtn;
	private ImageView _shareBtn;
	
	private TextView _coins;
	private TextView _mojos;
	/**
	 * item, _viewChild and _names are parallel arrays indexed by slot 0 to 3: the image, the
	 * slot's container and its caption.
	 */
	private ImageView[] item = new ImageView[4];
	private TextView _farmnum;
	private RotateImageView _level;
	private View[] _viewChild = new View[4];
	private TextView[] _names = new TextView[4];
	
	/**
	 * Hold the reward amounts written by the most recent setLevelInfo call.
	 */
	private static int _mojoscount ;
	private static int _coinscount ;
	
	private LevelUpDialog(MiracleCityActivity activity){
		
		_activity = activity;
		
		_levelupLayout = LevelUpLayout.getLayout();
		_levelupLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());
		
		_dialog = _activity.findViewById(R.id.id_levelup_info);
		// Consume clicks so they do not reach the views behind the dialog
		_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		_view = _activity.findViewById(R.id.id_levelup_view);
		_okBtn =(ImageView)_dialog.findViewById(R.id.id_levelup_ok);
		_okBtn.setOnClickListener(_btnsListener);
		_shareBtn =(ImageView)_dialog.findViewById(R.id.id_levelup_share);
		_shareBtn.setOnClickListener(_btnsListener);
		
		_coins =(TextView)_dialog.findViewById(R.id.id_levelup_coins);
		_mojos =(TextView)_dialog.findViewById(R.id.id_levelup_mojos);
		
		item[0]=(ImageView)_dialog.findViewById(R.id.id_levelup_item1);
		item[1]=(ImageView)_dialog.findViewById(R.id.id_levelup_item2);
		item[2]=(ImageView)_dialog.findViewById(R.id.id_levelup_item3);
		item[3]=(ImageView)_dialog.findViewById(R.id.id_levelup_item4);
		_farmnum =(TextView)_dialog.findViewById(R.id.id_levelup_farmnum);
		_viewChild[0] = _activity.findViewById(R.id.id_levelup_view1);
		_viewChild[1] = _activity.findViewById(R.id.id_levelup_view2);
		_viewChild[2] = _activity.findViewById(R.id.id_levelup_view3);
		_viewChild[3] = _activity.findViewById(R.id.id_levelup_view4);
		
		_names[0] = ((TextView)_activity.findViewById(R.id.id_levelup_item1_name));
		_names[1] = ((TextView)_activity.findViewById(R.id.id_levelup_item2_name));
		_names[2] = ((TextView)_activity.findViewById(R.id.id_levelup_item3_name));
		_names[3] = ((TextView)_activity.findViewById(R.id.id_levelup_item4_name));
		
	    _level = (RotateImageView)_dialog.findViewById(R.id.id_levelup_num);
	    
	}
	
	private View.OnClickListener _btnsListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.id_levelup_ok:
				MiracleCityActivity.playSound(Sounds.Normal);
				hide();
				break;
			case R.id.id_levelup_share:
				MiracleCityActivity.playSound(Sounds.Normal);
				// The share request is made before hide(), while _activity is still held.
				ShareUtil.share( _activity, null, null, ShareMsgType.MiracleCity, null);
				hide();
				break;
			}
		}
		
	};
	private void setLevelInfo(int level){
		_level.setNumber(level);
		// Every slot is made visible again because an earlier call may have hidden some of them.
		for (View child : _viewChild) {
			child.setVisibility(View.VISIBLE);
		}
		
		_coinscount = ConfigsModel.getInstance().getUserLevelConfig(level).getRewardCoin();
		_mojoscount = ConfigsModel.getInstance().getUserLevelConfig(level).getRewardGold();
		
		_coins.setText(_activity.getString(R.string.add_sign)+_coinscount);
		_mojos.setText(_activity.getString(R.string.add_sign)+_mojoscount);
		
		// New farmland is the difference between the farm limits of this level and the one before.
		// For example, 6 minus 5 gives 1. show() has already checked that both configs exist.
		int unlockfarmland = ConfigsModel.getInstance().getUserLevelConfig(level).getFarmLimit()- ConfigsModel.getInstance().getUserLevelConfig(level-1).getFarmLimit();
		List<FacilityConfig> ub = ConfigsModel.getInstance().getUnlockedFacilities(level);
		List<PlantConfig> pc = ConfigsModel.getInstance().getPlantConfigList();
		List<PlantConfig> unlockedPlant = new ArrayList<PlantConfig>();
		
		// Only ordinary plants are searched here; a plant must have a need level equal to this
		// level and pass getValidate().
		if(pc != null){
			for (int i = 0; i < pc.size(); i++) {
				PlantConfig config = pc.get(i);
				if(config.getNeedLevel() == level){
					if(config.getValidate()){
						unlockedPlant.add(config);

					}
				}
			}
		}
		// For any non-zero difference, slot 0 shows a farmland image with the text add_sign
		// followed by 1. Slots 1 to 3 take facilities in order, then plants from the front of the
		// list, and any slot left over is hidden. With one facility and three plants, slot 1 is
		// the facility, slots 2 and 3 are the first two plants, and the third plant is not shown.
		if(unlockfarmland!=0){
			_farmnum.setVisibility(View.VISIBLE);
			
			_farmnum.setText(_activity.getString(R.string.add_sign)+"1");
			item[0].setImageBitmap(_levelupLayout.getBitmapRes().load( _activity, "market/farmland/1.png"));
			_names[0].setText(_activity.getString(R.string.farm));
			for(int i=1;i<4;i++){
				// i < ub.size()+1 means index i-1 of the facility list exists; the list is used
				// without a null check.
				if(i < ub.size()+1){
					item[i].setImageBitmap(_levelupLayout.getBitmapRes().load( _activity, ub.get(i-1)));
					_names[i].setText(ub.get(i-1).getName());
				} else
					if(unlockedPlant.size()>0) {
						item[i].setImageBitmap(_levelupLayout.getBitmapRes().load( _activity, unlockedPlant.get(0)));
						_names[i].setText(unlockedPlant.get(0).getName());
						unlockedPlant.remove(0);
					} else {
						// Slots that are still empty are hidden. Every slot is made visible
						// again at the start of each call.
						_viewChild[i].setVisibility(View.GONE);
					}
			}
		} else {
			// With no new farmland, all four slots are filled the same way, starting with
			// facilities at index 0.
			_farmnum.setVisibility(View.GONE);
			for(int i=0;i<4;i++){

				if(i < ub.size()){
					item[i].setImageBitmap(_levelupLayout.getBitmapRes().load( _activity, ub.get(i)));
					_names[i].setText(ub.get(i).getName());
				} else
					if(unlockedPlant.size()>0) {
						item[i].setImageBitmap(_levelupLayout.getBitmapRes().load( _activity, unlockedPlant.get(0)));
						_names[i].setText(unlockedPlant.get(0).getName());
						unlockedPlant.remove(0);
					} else {
						_viewChild[i].setVisibility(View.GONE);
					}
			}
		}
		// Sets the row's width to wrap its content, so slots set to GONE take no space.
		_view.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
	}
	/**
	 * If either level config is missing, the method returns with no sound and no dialog. An
	 * instance that is already open is refilled with the new level.
	 */
	public static void show(MiracleCityActivity activity, int level) {
		
		UserLevelConfig curLevelConfig = ConfigsModel.getInstance().getUserLevelConfig(level);
		UserLevelConfig preLevelConfig = ConfigsModel.getInstance().getUserLevelConfig(level -1);
		
		if(curLevelConfig == null || preLevelConfig == null){
			return;
		}

		if (instance == null) {
			instance = new LevelUpDialog(activity);

		}
		MiracleCityActivity.playSound(Sounds.LevelUpCheer);
		instance.setLevelInfo(level);

	}

	/**
	 * After the view is removed and the bitmaps are recycled, the next show() builds the layout
	 * again.
	 */
	public static void hide() {
		if (instance != null) {
			instance._activity.getRootView().removeView(instance._dialog);
			instance._levelupLayout.getBitmapRes().recycleAll();
			instance = null;
		}

	}

	public static boolean isVisible() {
		return instance != null && instance._dialog.getVisibility() == View.VISIBLE;
	}

}
