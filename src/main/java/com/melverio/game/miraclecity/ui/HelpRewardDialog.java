/*
 * Steps through a list of help rewards one at a time, each showing the helper's name, the
 * harvested building and its coin amount. The reward array, the current index and the count live
 * in static fields shared with the click listener. show resets them and displays the first reward,
 * and the next button shows the following one. The ok button, which appears only on the last
 * reward, closes the panel and recycles its bitmaps.
 */
package com.melverio.game.miraclecity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.HelpRewardLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.BuildingConfig;
import com.melverio.game.miraclecity.model.ConfigsModel;
import com.melverio.game.miraclecity.model.HelpReward;

public class HelpRewardDialog {

	/**
	 * Static, so hide reaches the activity through the class rather than through the instance.
	 */
	private static MiracleCityActivity _activity;
	private static HelpRewardDialog _this;
	private HelpRewardLayout _helpRewardLayout;
	private View _dialog;

	private ImageView next;
	private ImageView _ok;

	private ImageView _building;
	private TextView _desc1;
	private TextView _desc2;

	private TextView _tv;
	private View _v;

	private static int _index = 0;
	private static int _count = 0;
	private static HelpReward[] _helpRewards;

	private HelpRewardDialog(MiracleCityActivity activity) {
		_activity = activity;
		_helpRewardLayout = HelpRewardLayout.getLayout();
		_helpRewardLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());
		_dialog = _activity.findViewById(R.id.id_helpreward);
		_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		next = (ImageView) _dialog.findViewById(R.id.id_helpreward_next);
		next.setOnClickListener(_btnsListener);
		_ok = (ImageView) _dialog.findViewById(R.id.id_helpreward_ok);
		_ok.setOnClickListener(_btnsListener);

		_building = (ImageView) _dialog.findViewById(R.id.id_helpreward_building);
		_desc1 = (TextView) _dialog.findViewById(R.id.id_helpreward_desc1);
		_desc2 = (TextView) _dialog.findViewById(R.id.id_helpreward_desc2);

		_tv = (TextView) _dialog.findViewById(R.id.id_helpreward_count3);
		_v = _dialog.findViewById(R.id.id_helpreward_view3);
		// The third reward row is forced visible; its count text carries the coin amount.
		_v.setVisibility(View.VISIBLE);
	}

	/**
	 * rewards must be a HelpReward array with at least one element; the cast fails on any other
	 * type, and index 0 does not exist in an empty array.
	 */
	public static void show(MiracleCityActivity activity, Object rewards) {
		if (_this == null) {
			_this = new HelpRewardDialog(activity);
		}
		MiracleCityActivity.playSound(Sounds.HelpCheer);
		_helpRewards = (HelpReward[]) rewards;

		_count = _helpRewards.length;
		_index = 0;
		_this.setHelpInfo(_helpRewards[_index]);
	}

	private void setHelpInfo(HelpReward reward) {
		
		_desc1.setText(new StringBuilder(String.valueOf(reward.helpUname)).append(_activity.getString(R.string.city_of_someone)).toString());

		BuildingConfig config = ConfigsModel.getInstance().getBuildingConfig(reward.buildingId);
		// Without a config the second line and the image are cleared.
		if (config != null) {		
			_desc2.setText(_activity.getString(R.string.has_harvest, config.getName()));
			_building.setImageBitmap(_helpRewardLayout.getBitmapRes().load(_activity, config, reward.buildingLevel));
		} else {
			_desc2.setText("");
			_building.setImageBitmap(null);
		}

		_tv.setText("" + reward.rewardCoin);

		// After display the index points at the next reward. With three rewards, show leaves it at
		// 1 and keeps next visible; the second next tap leaves it at 3, which hides next and shows
		// ok.
		_index++;
		if (_index >= _count) {
			next.setVisibility(View.GONE);
			_ok.setVisibility(View.VISIBLE);
		} else {
			next.setVisibility(View.VISIBLE);
			_ok.setVisibility(View.GONE);
		}
	}

	public static void hide() {
		if (_this != null) {
			_activity.getRootView().removeView(_this._dialog);
			_this._helpRewardLayout.getBitmapRes().recycleAll();
			_this = null;
		}
	}

	public static boolean isVisible() {
		return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
	}

	private View.OnClickListener _btnsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_helpreward_next:
				// Guards against a tap arriving after the last reward was shown.
				if (_index < _count) {
					MiracleCityActivity.playSound(Sounds.Normal);
					HelpRewardDialog.this.setHelpInfo(_helpRewards[_index]);
				}
				break;
			case R.id.id_helpreward_ok: 
				MiracleCityActivity.playSound(Sounds.Close);
				hide();
				break;
			}
		}
	};

}
