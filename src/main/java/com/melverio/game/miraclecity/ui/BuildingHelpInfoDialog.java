/*
 * Shows one panel for a building's current production, filled from BuildingsModel by building id,
 * with speed-up and upgrade buttons. show() creates the panel on first use by attaching the layout
 * to the activity's root view, then fills it. The static instance is shared state that hide()
 * tears down by removing the view, recycling its bitmaps and clearing the reference. Manufacturers
 * show their produced material and a producing label, other buildings show coins and the helping
 * user's name, and button clicks act on the building and id from the latest show().
 */
package com.melverio.game.miraclecity.ui;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.BuildingHelpInfoLayout;
import com.melverio.game.layout.LevelImageView;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.BuildingConfig;
import com.melverio.game.miraclecity.model.BuildingLevelInfo;
import com.melverio.game.miraclecity.model.BuildingsModel;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.Manufacturer;
import com.melverio.game.miraclecity.model.ManufacturerConfig;
import com.melverio.game.miraclecity.model.MessageSender;

// 建筑生产物信息面板
public class BuildingHelpInfoDialog {
	private MiracleCityActivity _activity;
	
	private BuildingHelpInfoLayout _buildingHelpInfoLayout;

	private View _dialog;

	// 建筑物名称
	private TextView _name;
	// 建筑物进度百分比
	private TextView _progressText;
	// 建筑物剩余时间
	private TextView _remain;
	// 生产得到的资源
	private TextView _profitNow;
	// 生产时间
	private TextView _productTimeNow;
	// 加速所需水晶
	private TextView _speedupPoint;
	// "Help By";标签
	private TextView _help;
	// 帮助生产的玩家
	private TextView _userId;
	// "Producing";标签
	private TextView _producing;
	// 生产物图标
	private ImageView _statu;
	// 升级图标
	private ImageView _upgrade;
	// 已全部升完标记
	private ImageView _fully;
	// 等级图标
	private LevelImageView _levelNow;
	// 进度条
	private ProgressBar _progress;

	/**
	 * The one live instance; null until show() and again after hide(), which isVisible relies on.
	 */
	private static BuildingHelpInfoDialog _this;
	private String _time;
	private Building _building;
	/**
	 * Building id from the latest show(), sent with the upgrade request.
	 */
	private long _sbid;

	
	/**
	 * Builds the layout at the given horizontal position and width and attaches it to the root
	 * view before any lookup, because the panel itself is found through the activity.
	 */
	private BuildingHelpInfoDialog(MiracleCityActivity activity, float x, float width) {
		_activity = activity;
		_buildingHelpInfoLayout = BuildingHelpInfoLayout.getLayout(x, width);

		_buildingHelpInfoLayout.fillUpInParent(_activity, _activity
				.getRootView(), _activity.getGameLayout());

		_dialog = _activity.findViewById(R.id.id_building_help_info);
		// An empty click listener still makes the panel clickable, so taps on it are consumed
		// instead of reaching views beneath.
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
		_help = (TextView) _dialog.findViewById(R.id.id_building_help);
		_userId = (TextView) _dialog.findViewById(R.id.id_building_userid);
		_producing = (TextView) _dialog.findViewById(R.id.id_building_producing);
		_statu = (ImageView) _dialog.findViewById(R.id.id_building_statu);

		_levelNow = (LevelImageView) _dialog.findViewById(R.id.id_level_now);
		_dialog.findViewById(R.id.id_speedup).setOnClickListener(_listener);
		_upgrade = (ImageView) _dialog.findViewById(R.id.id_upgrade);
		_upgrade.setOnClickListener(_listener);
		_fully = (ImageView) _dialog.findViewById(R.id.id_fully_upgraded);
		// The fully-upgraded mark gets the shared listener too, but its id matches neither branch,
		// so taps on it do nothing.
		_fully.setOnClickListener(_listener);
		_progress = (ProgressBar) _dialog.findViewById(R.id.id_progress_bar);
	}

	/**
	 * Reads the building and refreshes every view; with an unknown id nothing is updated and
	 * _building becomes null, which turns both buttons into no-ops.
	 */
	private void setBuildingInfo(long sbid) {
		_building = BuildingsModel.getInstance().getBuilding(sbid);
		if (_building != null) {
			BuildingConfig config = _building.getConfig();
			int level = _building.getLevel();
			BuildingLevelInfo nowLevel = config.getBuildingLevelInfo(level);

			_name.setText(_building.getName());
			_levelNow.setLevel(_building.getLevel());
			ManufacturerConfig mConfig = null;
			long time;
			int product;
			// Manufacturers take duration and amount from the entry chosen by level and
			// produce-duration id; other buildings use the current level's coin output.
			if (_building instanceof Manufacturer) {
				Manufacturer mBuilding = (Manufacturer) _building;
				mConfig = (ManufacturerConfig) mBuilding.getConfig();
				time = mBuilding.getProduceDuration();
				product = mConfig.getInfo(level, mBuilding
						.getProduceDurationId()).product;
				_help.setVisibility(View.GONE);
				_userId.setVisibility(View.GONE);
				_producing.setVisibility(View.VISIBLE);
				_producing.setText(_activity.getString(R.string.producing));

				int mid = mConfig.getInfo(level, mBuilding
						.getProduceDurationId()).mid;
				// Material id 1, 2 or 3 picks wood, stone or metal; any other id leaves the icon
				// and profit text as they were.
				switch (mid) {
				case 1:
					_statu.setImageResource(R.drawable.buildinginfo_wood);
					_profitNow.setText(showProfit(product, _activity
							.getString(R.string.Wood)));
					break;

				case 2:
					_statu.setImageResource(R.drawable.buildinginfo_stone);
					_profitNow.setText(showProfit(product, _activity
							.getString(R.string.Stones)));
					break;

				case 3:
					_statu.setImageResource(R.drawable.buildinginfo_metal);
					_profitNow.setText(showProfit(product, _activity
							.getString(R.string.Metal)));
					break;

				}
			} else {
				time = nowLevel.produceDuration;
				product = nowLevel.produceCoin;
				_help.setVisibility(View.VISIBLE);
				_help.setText(_activity.getString(R.string.helpby));
				_userId.setVisibility(View.VISIBLE);
				_userId.setText(_building.getHelpUname());
				_producing.setVisibility(View.GONE);
				_statu.setImageResource(R.drawable.help_icon);
				_profitNow.setText(showProfit(product, _activity
						.getString(R.string.buildinginfo_coins)));
			}

			_remain.setText(changetime(_building.getRemainDuration()));

			_productTimeNow.setText(changetime(time));

			_speedupPoint.setText(String.valueOf(_building.getNeedMojo()));

			int progress = _building.getDurationPercent();
			_progressText.setText(new StringBuilder().append(progress).append(
					_activity.getString(R.string.percentage_sign)).toString());
			_progress.setProgress(progress);
			// At maximum level the upgrade icon is swapped for the fully-upgraded mark; INVISIBLE
			// rather than GONE keeps the space each icon takes.
			if (_building.getLevel() == config.getMaxLevel()) {
				_upgrade.setVisibility(View.INVISIBLE);
				_fully.setVisibility(View.VISIBLE);
			} else {
				_upgrade.setVisibility(View.VISIBLE);
				_fully.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds, e.g. 3725000 ms gives 3725 s, so 5 s,
	 * 62 min whose remainder is 2 min, and 1 h; hours are not capped at 24. Under one second
	 * yields the zero-second string.
	 */
	private String changetime(long millisecond) {

		long _hour = 0L;
		long _minute = 0L;
		long _second = 0L;
		long[] _t = new long[] { _hour, _minute, _second };

		String[] _c = new String[] { _activity.getString(R.string.unit_hour, " "),
				_activity.getString(R.string.unit_minute, " "), _activity.getString(R.string.unit_second, " ") };

		// compute each field' value

		long _s = millisecond / 1000L;

		if (_s < 1) {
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
	 * Appends each non-zero value with its unit, so 3600000 ms prints only the hour part and zero
	 * fields never appear.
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

			// Speed-up costs the building's need-mojo amount, compared against the gold balance;
			// when short, message 32 goes to the game handler and the panel stays open.
			if (v.getId() == R.id.id_speedup && _building != null) {
				if (_building.getNeedMojo() > CurrencyModel.getInstance()
						.getCurrency().getGold()) {
					_activity.getGame().getHandler()
							.sendEmptyMessage(32);
				} else {
					MiracleCityActivity.playSound(Sounds.CrystalSpeedup);
					BuildingsModel.getInstance().accelerateBuildingUsingMojo(
							_building);
					BuildingHelpInfoDialog.hide();
				}
			} else if (v.getId() == R.id.id_upgrade) {

				if (_building != null) {
					MiracleCityActivity.playSound(Sounds.Normal);
					// Upgrade is requested by posting message 14 carrying the stored id, then the
					// panel closes.
					Message msg = Message.obtain();
					msg.what = 14;
					msg.obj = _sbid;
					MessageSender.getInstance().sendMessage(msg);
					BuildingHelpInfoDialog.hide();
				}

			}
		}

	};
	
	private String showProfit(int count, String name) {
		return _activity.getString(R.string.add_sign) + count + " " + name;
	}

	/**
	 * x and width take effect only when no instance exists yet; a later call while shown reuses
	 * the old layout and just refreshes the data.
	 */
	public static void show(MiracleCityActivity activity, long sbid, float x, float width) {
		if (_this == null) {
			_this = new BuildingHelpInfoDialog(activity, x, width);
		}
		_this.setBuildingInfo(sbid);
		_this._sbid = sbid;

	}

	/**
	 * Recycles the layout's bitmaps after removing the view, so the next show() must build a fresh
	 * instance.
	 */
	public static void hide() {
		if (_this != null) {
			_this._activity.getRootView().removeView(_this._dialog);
			_this._buildingHelpInfoLayout.getBitmapRes().recycleAll();
			_this = null;
		}
	}

	public static boolean isVisible() {
		return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
	}

}
