/*
 * Shows a popup for a building that is being built or upgraded, with its status, remaining time,
 * progress percentage and the mojo cost to finish it at once. The static show() creates one
 * instance on first use, placed at the given x, y, width and height, then fills it from the
 * building looked up by id. Later calls reuse that instance and its first position. The speed-up
 * button spends currency through BuildingsModel and closes the popup; hide() resets lead data,
 * removes the view, recycles its bitmaps and drops the instance.
 */
package com.melverio.game.miraclecity.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.ConstructionLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.BuildingsModel;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.LeadDatasModel;

public class ConstructionDialog {

	/**
	 * The single live instance; it is null after hide().
	 */
	private static ConstructionDialog _this;

	private MiracleCityActivity _activity;
	private ConstructionLayout _constructionLayout;

	private View _dialog;
	private TextView _name, _timeremain, _progressText;
	private TextView _speedupPoint, _statutext;
	private ProgressBar _progress;
	private String _time;
	private ImageView _statu;
	/**
	 * The building being shown. It is null when the id was not found, which turns speed-up into a
	 * no-op.
	 */
	private Building _building;

	private View.OnClickListener _listener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.id_construction_speedup:
				if (_building == null) {
					break;
				}
				// Needing exactly as much as the gold balance is enough; with too little, message
				// 32 goes to the game handler and the popup stays open. For example, a need of 5
				// with 5 gold accelerates the building.
				if (_building.getNeedMojo() > CurrencyModel.getInstance()
						.getCurrency().getGold()) {
					_activity.getGame().getHandler()
							.sendEmptyMessage(32);
				} else {
					MiracleCityActivity.playSound(Sounds.CrystalSpeedup);
					BuildingsModel.getInstance()
							.accelerateBuildingUsingMojo(_building);
					LeadDatasModel.getInstance().setLeadData(9);
					hide();
				}

				break;
			default:
				break;
			}

		}
	};

	/**
	 * Inflates the layout at the given position into the root view and caches the child views.
	 * That position is kept for the life of the instance.
	 */
	private ConstructionDialog(MiracleCityActivity act, float x, float y,
			float width, float height) {
		_activity = act;

		_constructionLayout = ConstructionLayout.getLayout(x, y, width, height);
		_constructionLayout.fillUpInParent(_activity, _activity.getRootView(),
				_activity.getGameLayout());

		_dialog = _activity.findViewById(R.id.id_construction_info);
		// Swallow clicks on the dialog background
		_dialog.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

			}
		});

		_name = (TextView) _dialog.findViewById(R.id.id_construction_name);
		_progressText = (TextView) _dialog
				.findViewById(R.id.id_construction_progress_text);
		_statutext = (TextView) _dialog
				.findViewById(R.id.id_construction_building);
		_timeremain = (TextView) _dialog
				.findViewById(R.id.id_construction_remain);
		_speedupPoint = (TextView) _dialog
				.findViewById(R.id.id_construction_speedup_point);
		_statu = (ImageView) _dialog.findViewById(R.id.id_construction_statu);

		_dialog.findViewById(R.id.id_construction_speedup).setOnClickListener(
				_listener);
		_progress = (ProgressBar) _dialog
				.findViewById(R.id.id_construction_progress_bar);

	}

	/**
	 * Fills the views only for status 0 (hammer icon, grey text) and status 1 (arrow icon, green
	 * text); any other status updates only the name. Lead data is updated for any building that is
	 * found.
	 */
	private void setBuildingInfo(long sbid) {

		_building = BuildingsModel.getInstance().getBuilding(sbid);
		if (_building != null) {
			_name.setText(_building.getName());
			int progress = _building.getDurationPercent();

			if (_building.getBuildingStatus() == 0) {
				_statu.setImageBitmap(_constructionLayout.getBitmapRes().load(
						_activity.getResources(), R.drawable.p_hammer));
				_statutext.setText(R.string.builiding);
				_statutext
						.setTextColor(android.graphics.Color.argb(0xff, 100,
								100, 99));
				_timeremain.setText(changetime(_building.getRemainDuration()));
				_progressText
						.setText(new StringBuilder(String.valueOf(progress))
								.append(_activity
										.getString(R.string.percentage_sign))
								.toString());
				_progress.setProgress(progress);
				_speedupPoint.setText(String.valueOf(_building.getNeedMojo()));
			} else if (_building.getBuildingStatus() == 1) {
				_statu.setImageBitmap(_constructionLayout.getBitmapRes().load(
						_activity.getResources(), R.drawable.p_arrow));
				_statutext.setText(R.string.upgrading);
				_statutext
						.setTextColor(android.graphics.Color.argb(0xff, 57,
								104, 9));
				_timeremain.setText(changetime(_building.getRemainDuration()));
				_progressText
						.setText(new StringBuilder(String.valueOf(progress))
								.append(_activity
										.getString(R.string.percentage_sign))
								.toString());
				_progress.setProgress(progress);
				_speedupPoint.setText(String.valueOf(_building.getNeedMojo()));
			}
			updateLeadData();
		}
	}

	/**
	 * Converts milliseconds into day, hour, minute and second text, leaving out zero units; under
	 * one second it returns the zero-second string. For example, 90061000 ms is 90061 s, which
	 * gives 1 second, 1501 min gives 1 minute, 25 h gives 1 hour and leaves 1 day, so all four
	 * units show 1.
	 */
	private String changetime(long time) {

		long converttime = 0;
		long _day = 0;
		long _hour = 0;
		long _minute = 0;
		long _second = 0;
		long[] _t = new long[] { _day, _hour, _minute, _second };
		String[] _c = new String[] {
				_activity.getString(R.string.unit_day, " "),
				_activity.getString(R.string.unit_hour," "),
				_activity.getString(R.string.unit_minute," "),
				_activity.getString(R.string.unit_second," ") };

		// Integer division truncates, so 999 ms counts as under one second.
		converttime = (long) time / 1000;
		if (converttime < 1)
			_time = _activity.getString(R.string.unit_zero_second);
		else {

			_t[3] = converttime % 60;
			time = converttime / 60;

			_t[2] = time % 60;
			time /= 60;

			_t[1] = time % 24;
			time /= 24;

			_t[0] = time;

			_time = showtime(_t, _c);
		}
		return _time;
	}

	/**
	 * Appends the value and unit of each slot that is at least 1, in order from days to seconds.
	 * data and separator must have the same length.
	 */
	private String showtime(long[] data, String[] separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (data[i] >= 1) {
				sb.append(data[i]);
				sb.append(separator[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Acts only for building id 37. It sets lead data 8 and, when checkLeadDataAction(9) holds and
	 * the current arg is not negative, shows the layout's pointer at that arg.
	 */
	private void updateLeadData() {
		if (_building.getId() == 37) {
			LeadDatasModel.getInstance().setLeadData(8);
			LeadDatasModel model = LeadDatasModel.getInstance();
			if (model.checkLeadDataAction(9)) {
				int arg01 = model.getCurrentTutorialArg01();
				if (arg01 >= 0) {
					_constructionLayout.showPointer(arg01);
				}
			}
		}
	}

	/**
	 * Creates the instance on the first call; later calls ignore the new position and only refill
	 * the views for sbid.
	 */
	public static void show(MiracleCityActivity act, long sbid, float x,
			float y, float width, float height) {
		if (_this == null) {
			_this = new ConstructionDialog(act, x, y, width, height);
		}
		_this.setBuildingInfo(sbid);
	}

	/**
	 * Resets lead data 31006 before removing the view, recycling the bitmaps and dropping the
	 * instance. Does nothing when no instance exists.
	 */
	public static void hide() {
		if (_this != null) {
			LeadDatasModel.getInstance().resetLeadData(31006);
			_this._activity.getRootView().removeView(_this._dialog);
			_this._constructionLayout.getBitmapRes().recycleAll();
			_this = null;
		}
	}

	/**
	 * True only while an instance exists and its root view is VISIBLE.
	 */
	public static boolean isVisible() {
		return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
	}

}
