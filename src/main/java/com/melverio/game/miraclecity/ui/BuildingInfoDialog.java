/*
 * Shows one panel with a building's coin or mojo output, remaining time and progress, plus
 * speed-up and upgrade buttons, and steers tutorial steps through LeadDatasModel. show() creates
 * the panel on first use and refreshes it from BuildingsModel; hide() removes the view, recycles
 * its bitmaps and clears the static instance. Closing resets two tutorial entries unless it
 * follows an upgrade request, and the button handlers set tutorial step 9 or 10 before closing.
 */
package com.melverio.game.miraclecity.ui;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.BuildingInfoLayout;
import com.melverio.game.layout.LevelImageView;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.BuildingConfig;
import com.melverio.game.miraclecity.model.BuildingLevelInfo;
import com.melverio.game.miraclecity.model.BuildingsModel;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.LeadDatasModel;
import com.melverio.game.miraclecity.model.MessageSender;

// 建筑升级说明面板
public class BuildingInfoDialog {
	// activity 用于获取 context
	private MiracleCityActivity _activity;
	
	private BuildingInfoLayout _buildingInfoLayout;

	private View _dialog;

	private TextView _name;
	// (如 98%)
	private TextView _progressText;
	// 剩余工作时数
	private TextView _remain;
	// 产出
	private TextView _profitNow;
	// 生产时间
	private TextView _productTimeNow;
	// print on button
	private TextView _speedupPoint;
	private ImageView _upgrade;
	// 已经升满级
	private ImageView _fully;
	private LevelImageView _levelNow;
	private ProgressBar _progress;

	private static BuildingInfoDialog _this;
	private String _time;
	private Building _building;
	// id
	private long _sbid;

	
	/**
	 * Attaches the layout to the root view before finding the panel through the activity; the
	 * empty click listener makes the panel consume taps so they don't reach views underneath.
	 */
	private BuildingInfoDialog(MiracleCityActivity activity, float x, float width) {

		_activity = activity;
		_buildingInfoLayout = BuildingInfoLayout.getLayout(x, width);

		_buildingInfoLayout.fillUpInParent(_activity, _activity
				.getRootView(), _activity.getGameLayout());

		_dialog = _activity.findViewById(R.id.id_building_info);
		_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		_name = (TextView) _dialog.findViewById(R.id.id_building_name);
		_progressText = (TextView) _dialog.findViewById(R.id.id_progress_text);
		_remain = (TextView) _dialog.findViewById(R.id.id_remain);
		_profitNow = (TextView) _dialog.findViewById(R.id.id_profit_now);
		_productTimeNow = (TextView) _dialog
				.findViewById(R.id.id_producttime_now);
		_speedupPoint = (TextView) _dialog.findViewById(R.id.id_speedup_point);


		_levelNow = (LevelImageView) _dialog.findViewById(R.id.id_level_now);
		_dialog.findViewById(R.id.id_speedup).setOnClickListener(_listener);
		_upgrade = (ImageView) _dialog.findViewById(R.id.id_upgrade);
		_upgrade.setOnClickListener(_listener);
		_fully = (ImageView) _dialog.findViewById(R.id.id_fully_upgraded);
		_fully.setOnClickListener(_listener);
		_progress = (ProgressBar) _dialog.findViewById(R.id.id_progress_bar);
	}

	/**
	 * With an unknown id nothing is refreshed and _building becomes null, which turns both buttons
	 * into no-ops.
	 */
	private void setBuildingInfo(long sbid) {
		_building = BuildingsModel.getInstance().getBuilding(sbid);
		if (_building != null) {
			BuildingConfig config = _building.getConfig();
			int level = _building.getLevel();
			BuildingLevelInfo nowLevel = config.getBuildingLevelInfo(level);

			_name.setText(_building.getName());
			_levelNow.setLevel(_building.getLevel());

			long time;
			int product;

				// Every building here reports the current level's duration and coin output,
				// whatever its kind.
				time = nowLevel.produceDuration;
				product = nowLevel.produceCoin;

			_remain.setText(changetime(_building.getRemainDuration()));
			// Config type 6 labels the amount as mojo instead of coins; the number itself is the
			// same produceCoin value.
			if (config.getType() == 6) {
				_profitNow.setText(showProfit(product, true));
			} else {
				_profitNow.setText(showProfit(product, false));
			}

			_productTimeNow.setText(changetime(time));

			_speedupPoint.setText(String.valueOf(_building.getNeedMojo()));

			int progress = _building.getDurationPercent();
			_progressText.setText(new StringBuilder().append(progress).append(
					_activity.getString(R.string.percentage_sign)).toString());
			_progress.setProgress(progress);
			// At maximum level the fully-upgraded mark replaces the upgrade icon; taps on the mark
			// match no branch of the listener.
			if (_building.getLevel() == config.getMaxLevel()) {
				_upgrade.setVisibility(View.INVISIBLE);
				_fully.setVisibility(View.VISIBLE);
			} else {
				_upgrade.setVisibility(View.VISIBLE);
				_fully.setVisibility(View.INVISIBLE);
			}
			// Tutorial handling runs only when a building was found, since it reads _building.
			updateLeadData();
		}
	}

	private void updateLeadData() {
		// Only building 37 below its maximum level drives the tutorial; any other building leaves
		// tutorial state alone.
		if (_building.getId() == 37 && _building.getLevel() < _building.getConfig().getMaxLevel()) {
			// 进入建筑升级界面, 设置8号教程
			LeadDatasModel.getInstance().setLeadData(8);

			// 更新当前教程状态
			LeadDatasModel leadDatasModel = LeadDatasModel.getInstance();			
			// 当前教程为 9 或 10 时, 显示教程指向
			if (leadDatasModel.checkLeadDataAction(9)
					|| leadDatasModel.checkLeadDataAction(10)) {
				// A negative argument means no pointer is shown.
				int arg01 = leadDatasModel.getCurrentTutorialArg01();
				if (arg01 >= 0) {					
					_buildingInfoLayout.showPointer(arg01);
				}
			}
		}
	}

	/**
	 * Converts milliseconds to hour, minute and second fields, e.g. 125000 ms gives 125 s, so 5 s,
	 * 2 min and 0 h, and showtime then drops the zero hour. Under 1000 ms yields the zero-second
	 * string.
	 */
	private String changetime(long millisecond) {
		
		long _hour = 0L;
		long _minute = 0L;
		long _second = 0L;
		long[] _t = new long[] { _hour, _minute, _second };
		
		String[] _c = new String[] { _activity.getString(R.string.unit_hour, " ")
				, _activity.getString(R.string.unit_minute, " ")
				, _activity.getString(R.string.unit_second, " ") };

		// compute each field' value

		long _s = millisecond / 1000L;

		if (_s < 1L) {
			_time = _activity.getString(R.string.unit_zero_second);
			return _time;
		}

		_t[2] = _s % 60L;
		long _m = _s / 60L;
		_t[1] = _m % 60L;
		long _h = _m / 60L;
		_t[0] = _h;
		

		_time = showtime(_t, _c);
		return _time;
	}

	/**
	 * Skips every field below 1, so a value with only minutes prints just the minute unit.
	 */
	private String showtime(long[] data, String[] separator) {

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < data.length; i++) {

			if (data[i] < 1) {
				continue;
			}
			sb.append(data[i]);
			sb.append(separator[i]);
		}
		return sb.toString();
	}

	private View.OnClickListener _listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// If the need-mojo cost exceeds the gold balance, message 32 goes to the game handler
			// and the panel stays open with tutorial state unchanged.
			if (v.getId() == R.id.id_speedup && _building != null) {
				if (_building.getNeedMojo() > CurrencyModel.getInstance()
						.getCurrency().getGold()) {
					_activity.getGame().getHandler()
							.sendEmptyMessage(32);
				} else {
					MiracleCityActivity.playSound(Sounds.CrystalSpeedup);
					BuildingsModel.getInstance().accelerateBuildingUsingMojo(
							_building);
					// Step 9 is recorded before hide(), and hide() without an argument then resets
					// entries 31006 and 31004.
					LeadDatasModel.getInstance().setLeadData(9);
					BuildingInfoDialog.hide();
				}
			} else if (v.getId() == R.id.id_upgrade) {

				if (_building != null) {
					MiracleCityActivity.playSound(Sounds.Normal);
					Message msg = Message.obtain();
					msg.what = 14;
					msg.obj = _sbid;
					MessageSender.getInstance().sendMessage(msg);
					LeadDatasModel.getInstance().setLeadData(10);
					// hide(true) skips the reset, so tutorial step 10 survives the upgrade
					// request.
					BuildingInfoDialog.hide(true);
				}
			}
		}				
	};

	private String showProfit(int count, boolean isSpecial) {
		StringBuilder sb = new StringBuilder();
		sb.append(_activity.getString(R.string.add_sign));
		sb.append(count);
		sb.append(" ");
		if (isSpecial) {
			sb.append(_activity.getString(R.string.buildinginfo_mojo));
		} else {
			sb.append(_activity.getString(R.string.buildinginfo_coins));
		}
		return sb.toString();
	}

	/**
	 * Position and width apply only when no instance exists; an open panel is refreshed in place.
	 */
	public static void show(MiracleCityActivity activity, long sbid, float x, float width) {
		if (_this == null) {
			_this = new BuildingInfoDialog(activity, x, width);
		}
		_this.setBuildingInfo(sbid);
		_this._sbid = sbid;


	}

	public static void hide() {
		hide(false);
	}
	
	/**
	 * isUpgrade true keeps tutorial entries 31006 and 31004; both paths remove the view, recycle
	 * its bitmaps and null the instance so the next show() rebuilds.
	 */
	public static void hide(boolean isUpgrade) {
		if (_this != null) {
			if (!isUpgrade) {
				LeadDatasModel.getInstance().resetLeadData(31006);
				LeadDatasModel.getInstance().resetLeadData(31004);
			}
			_this._activity.getRootView().removeView(_this._dialog);
			_this._buildingInfoLayout.getBitmapRes().recycleAll();
			_this = null;
		}
	}

	public static boolean isVisible() {
		return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
	}

}
