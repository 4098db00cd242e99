/*
 * Shows a crystal reward popup one at a time and queues rewards that arrive while one is already
 * open. show builds the single instance and records its amount as the head of a static list, or
 * appends the amount when a popup is already up. hide tears the popup down, drops the head and
 * calls show again for the next queued amount. The static list and activity outlive each popup
 * instance, which is what lets the queue continue after _this is cleared.
 */
package com.melverio.game.miraclecity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.CrystalRewardLayout;
import com.melverio.game.miraclecity.R;

import java.util.ArrayList;

public class CrystalRewardDialog{

	private static MiracleCityActivity _activity;

	private static CrystalRewardDialog _this;

	/**
	 * Pending amounts; index 0 is the amount currently displayed.
	 */
	private static ArrayList<Integer> _rewardList;

	private CrystalRewardLayout _crystalRewardLayout;

	private View _dialog;

	private ImageView _close;

	private ImageView _ok;

	private TextView _title;

	private TextView _des;

	private CrystalRewardDialog(MiracleCityActivity activity) {
		_activity = activity;
		_crystalRewardLayout = CrystalRewardLayout.getLayout();
		_crystalRewardLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());

		_dialog = _activity.findViewById(R.id.id_crystal_reward_bg);
		// An empty listener makes the backdrop clickable, so taps on it are consumed by the dialog
		// instead of reaching the views beneath.
		_dialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		_close = (ImageView) _dialog.findViewById(R.id.id_crystal_reward_close);
		_close.setOnClickListener(_listener);

		_ok = (ImageView) _dialog.findViewById(R.id.id_crystal_reward_ok);
		_ok.setOnClickListener(_listener);

		_title = (TextView) _dialog.findViewById(R.id.id_crystal_reward_title);
		_des = (TextView) _dialog.findViewById(R.id.id_crystal_reward_des);
	}

	private static void showNextReward() {
		if (_rewardList.size() > 0) {
			show(_activity, _rewardList.get(0));
		}
	}

	private void setCrystalReward(int crystalNum) {
		_title.setText(R.string.title_horry);
		_des.setText(_activity.getString(R.string.get_free_crystal, String.valueOf(crystalNum)));
	}

	private View.OnClickListener _listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_crystal_reward_close:
				MiracleCityActivity.playSound(Sounds.Close);
				CrystalRewardDialog.hide();
				break;
			case R.id.id_crystal_reward_ok:
				MiracleCityActivity.playSound(Sounds.Normal);
				CrystalRewardDialog.hide();
				break;
			default:
				break;
			}
		}
	};

	public static void show(MiracleCityActivity activity, int crystalNum) {
		if (_this == null) {
			_this = new CrystalRewardDialog(activity);
			_this.setCrystalReward(crystalNum);
			if (_rewardList == null) {
				_rewardList = new ArrayList<Integer>();
			}
			// This check stops an amount being counted twice: when showNextReward calls show, that
			// amount is already at index 0. Trace: show(5) gives [5]; show(8) while open gives [5,
			// 8]; hide leaves [8] and shows 8 without adding it again.
			if (_rewardList.size() < 1) {
				_rewardList.add(crystalNum);
			}
		} else {
			_rewardList.add(crystalNum);
		}
	}

	public static void hide() {
		if (_this != null) {
			_activity.getRootView().removeView(_this._dialog);
			_this._crystalRewardLayout.getBitmapRes().recycleAll();
			_this = null;
			if (_rewardList.size() > 0) {
				_rewardList.remove(0);
				showNextReward();
			}
		}
	}

	public static boolean isVisible() {
		return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
	}
}
