/*
 * Shows one info panel for a building chosen by id. The panel is held in a static field, so at
 * most one exists at a time. show builds the views on first use, fills them from BuildingsModel
 * and remembers the id. The upgrade button posts a message carrying that id through MessageSender
 * and closes the panel. loadMiracleinfo shows either a timer-and-profit block or a one-line bonus
 * text, depending on the config type.
 */
package com.melverio.game.miraclecity.ui;

import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.MiracleLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.BuildingConfig;
import com.melverio.game.miraclecity.model.BuildingLevelInfo;
import com.melverio.game.miraclecity.model.BuildingsModel;
import com.melverio.game.miraclecity.model.MessageSender;
import com.melverio.game.miraclecity.model.MiracleConfig;

public class MiracleDialog {

	/**
	 * The single live panel; it is null whenever the panel is hidden, which is what show and
	 * isVisible test.
	 */
	private static MiracleDialog _this;

	private MiracleCityActivity _activity;
	private MiracleLayout _miracleLayout;

	private View _dialog;

	private ImageView _upgrade;
	private ImageView _fully;

	private TextView _intro;
	private TextView _miraclelevel;
	private TextView _miraclename;
	private TextView _remain;
	private TextView _profit;

	private ProgressBar _progress;
	private TextView _progressText;
	private String _time;
	private long _sbid;
	private Building _building;
	private BuildingConfig _buildingconfig;

	private MiracleDialog(MiracleCityActivity activity) {
		_activity = activity;
		_miracleLayout = MiracleLayout.getLayout();;
		_miracleLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());

		_dialog = _activity.findViewById(R.id.id_miracle);
		// The empty listener makes the panel root clickable, so taps on blank parts of the panel
		// are consumed instead of reaching the game view underneath.
		_dialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		_miraclename = (TextView) _dialog.findViewById(R.id.id_miracle_name);
		_miraclelevel = (TextView) _dialog.findViewById(R.id.id_miracle_level);
		_profit = (TextView) _dialog.findViewById(R.id.id_miracle_profit);
		_remain = (TextView) _dialog.findViewById(R.id.id_miracle_remain);
		_intro = (TextView) _dialog.findViewById(R.id.id_miracle_intro);

		_progress = (ProgressBar) _dialog.findViewById(R.id.id_miracle_progress_bar);
		_progressText = (TextView) _dialog.findViewById(R.id.id_miracle_progress_text);

		_upgrade = (ImageView) _dialog.findViewById(R.id.id_miracle_upgrade);
		_upgrade.setOnClickListener(_listener);

		_fully = (ImageView) _dialog.findViewById(R.id.id_miracle_fully_upgrade);

	}

	private OnClickListener _listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			if (id == R.id.id_miracle_upgrade && _building != null) {
				MiracleCityActivity.playSound(Sounds.Normal);

				// The building gets the activity's handler before the message goes out, so
				// anything the building posts through it lands on that handler.
				_building.setHandler(_activity.getHandler());
				Message msg = Message.obtain();
				msg.what = 14;
				// _sbid is the id from the latest show call; show sets it right after
				// loadMiracleinfo returns.
				msg.obj = _sbid;
				MessageSender.getInstance().sendMessage(msg);

				// Hiding drops the singleton, so the next show rebuilds the views and reloads the
				// building.
				MiracleDialog.hide();
			}
		}
	};

	private void loadMiracleinfo(long sbid) {
		_building = BuildingsModel.getInstance().getBuilding(sbid);
		_buildingconfig = _building.getConfig();
		int level = _building.getLevel();
		int type = _buildingconfig.getType();
		BuildingLevelInfo currentLevelInfo = _buildingconfig.getBuildingLevelInfo(level);

		// Type 6 shows the countdown, the per-cycle profit and a percent bar, and hides the intro.
		// Every other type shows only the intro, and the four timer views are hidden again so a
		// refilled panel keeps no stale ones.
		if (_buildingconfig.getType() == 6) {
			_remain.setVisibility(View.VISIBLE);
			_profit.setVisibility(View.VISIBLE);
			_progress.setVisibility(View.VISIBLE);
			_progressText.setVisibility(View.VISIBLE);
			_intro.setVisibility(View.GONE);
			_remain.setText(changetime(_building.getRemainDuration()));
			_profit.setText(showProfit(changetime(currentLevelInfo.produceDuration), currentLevelInfo.produceCoin));
			// One value feeds both the bar and its label; 42 sets the bar to 42 and the text to 42
			// followed by the percent-sign string.
			int progress = _building.getDurationPercent();
			_progressText.setText(progress + _activity.getString(R.string.percentage_sign));
			_progress.setProgress(progress);
		} else {
			_remain.setVisibility(View.GONE);
			_profit.setVisibility(View.GONE);
			_progress.setVisibility(View.GONE);
			_progressText.setVisibility(View.GONE);
			_intro.setVisibility(View.VISIBLE);
			if (type == 4) {
				// The rate is read in thousandths above 1000: a rate of 1150 passes (1150 - 1000)
				// / 10 = 15.0 to the format string.
				_intro.setText(_activity
						.getString(R.string.miracle_coin_profit,
								(((MiracleConfig) _building.getConfig()).getInfo(_building.getLevel()).rate - 1000) / 10f));
			} else if (type == 5) {
				_intro.setText(_activity
						.getString(R.string.miracle_xp_profit,
								(((MiracleConfig) _building.getConfig()).getInfo(_building.getLevel()).rate - 1000) / 10f));
			} else if (type == 7) {

				// Here the rate sits below 1000 and the shown value is the reduction: a rate of
				// 800 gives (1000 - 800) / 10 = 20.0. For any other type, the intro keeps whatever
				// text it already held.
				_intro.setText(_activity
						.getString(R.string.miracle_speedup_profit,
								(1000 - ((MiracleConfig) _building.getConfig()).getInfo(_building.getLevel()).rate) / 10f));
			}
		}

		_miraclename.setText(_building.getName());
		_miraclelevel.setText(_activity.getString(R.string.miracle_level, level));

		// At or above the config's max level, the fully-upgraded badge replaces the upgrade
		// button, so no upgrade message can be sent from the panel.
		if (level >= _buildingconfig.getMaxLevel()) {
			_fully.setVisibility(View.VISIBLE);
			_upgrade.setVisibility(View.GONE);
		} else {
			_fully.setVisibility(View.GONE);
			_upgrade.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Splits a millisecond span into whole hours, minutes and seconds and drops the sub-second
	 * part; hours do not wrap at 24. For example, 3,725,000 ms is 3725 s, which gives 5 s, then 62
	 * min, which gives 2 min, leaving 1 h.
	 */
	private String changetime(long millisecond) {
		long _hour = 0;
		long _minute = 0;
		long _second = 0;
		long[] _t = { _hour, _minute, _second };
		String[] _c = { _activity.getString(R.string.unit_hour, " "), _activity.getString(R.string.unit_minute, " "),
				_activity.getString(R.string.unit_second, " ") };

		long _s = millisecond / 1000;

		// Under one second, all three fields would be zero and showtime would return an empty
		// string, so the zero-second text is used instead.
		if (_s < 1) {
			_time = _activity.getString(R.string.unit_zero_second);
			return _time;
		} else {
			_t[2] = _s % 60; // s
			_s /= 60;

			_t[1] = _s % 60; // m
			_s /= 60;

			_t[0] = _s;

			_time = showtime(_t, _c);
			return _time;
		}
	}

	/**
	 * Appends each nonzero field followed by the unit string at the same index; separator must be
	 * at least as long as data.
	 */
	private String showtime(long[] data, String[] separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (data[i] >= 1) // 5小时5秒显示“ 5h 5s”， 没有分，不显示
			{
				sb.append(data[i]);
				sb.append(separator[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Joins the cycle time, two spaces, the plus-sign string, the coin count and the unit string.
	 */
	private String showProfit(String time, int coins) {
		return time + "  " + _activity.getString(R.string.add_sign) + coins
				+ _activity.getString(R.string.buildinginfo_mojo);
	}

	public static void show(MiracleCityActivity activity, long sbid) {
		if (_this == null) {
			_this = new MiracleDialog(activity);
		}
		_this.loadMiracleinfo(sbid);
		_this._sbid = sbid;
	}

	/**
	 * Removes the panel from the root view and recycles the layout's bitmaps before dropping the
	 * instance.
	 */
	public static void hide() {
		if (_this != null) {
			_this._activity.getRootView().removeView(_this._dialog);
			_this._miracleLayout.getBitmapRes().recycleAll();
			_this = null;
		}

	}

	public static boolean isVisible() {
		return (_this != null && _this._dialog.getVisibility() == View.VISIBLE);

	}
}
