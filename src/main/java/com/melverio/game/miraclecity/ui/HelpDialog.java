/*
 * Shows a panel for helping a friend's building, with its name, coin reward and progress, and a
 * button that sends the help and closes the panel. It keeps one instance in a static field,
 * created on the first show and discarded by hide.
 */
package com.melverio.game.miraclecity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.HelpLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.FriendModel;

public class HelpDialog {
	private static HelpDialog _this;

	private Building _building;

	private MiracleCityActivity _activity;
	private HelpLayout _helpLayout;
	private View _dialog;

	private ImageView _help;
	private TextView _title;
	private TextView _coin;
	private TextView _progressText;
	private ProgressBar _progress;

	/**
	 * x and width only position the layout, and they are read once, here.
	 */
	private HelpDialog(MiracleCityActivity activity, float x, float width) {
		_activity = activity;
		_helpLayout = HelpLayout.getLayout(x, width);
		_helpLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());
		_dialog = _activity.findViewById(R.id.id_helpfriend);
		_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		_help = (ImageView) _dialog.findViewById(R.id.id_helpfriend_dohelp);
		_help.setOnClickListener(_listener);
		_title = (TextView) _dialog.findViewById(R.id.id_helpfriend_title);
		_coin = (TextView) _dialog.findViewById(R.id.id_helpfriend_coin);
		_progressText = (TextView) _dialog.findViewById(R.id.id_helpfriend_progress_text);
		_progress = (ProgressBar) _dialog.findViewById(R.id.id_helpfriend_progress);

	}

	/**
	 * Looks up the building by id in the friend model and keeps it for the help button; the same
	 * percentage drives both the text and the bar, so 40 shows 40 followed by the percentage sign.
	 */
	private void loadHelpInfo(long sbid) {
		_building = FriendModel.getInstance().getBuilding(sbid);
		_title.setText(_building.getName());
		_coin.setText(String.valueOf(_building.getHelpRewardCoin()));
		int progress = _building.getDurationPercent();
		_progressText.setText(new StringBuilder(String.valueOf(progress)).append(_activity.getString(R.string.percentage_sign)).toString());
		_progress.setProgress(progress);
	}

	/**
	 * While a panel is already open, x and width are ignored and only the building is swapped.
	 */
	public static void show(MiracleCityActivity activity, long sbid, float x, float width) {
		if (_this == null) {
			_this = new HelpDialog(activity, x, width);
		}
		_this.loadHelpInfo(sbid);
	}

	public static void hide() {
		if (_this != null) {
			_this._activity.getRootView().removeView(_this._dialog);
			_this._helpLayout.getBitmapRes().recycleAll();
			_this = null;
		}
	}

	public static boolean isVisible() {
		return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
	}

	private View.OnClickListener _listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Helps the building loaded last, then closes the panel.
			MiracleCityActivity.playSound(Sounds.Help);
			FriendModel.getInstance().help(_building);
			HelpDialog.hide();
		}
	};
}
