/*
 * Shows an upgrade dialog for one building, with the next level's coin cost, duration, yield text,
 * image and required materials. The dialog is a single static instance: show() builds it on first
 * use and refills it for a building id, and hide() tears it down and clears the instance.
 * setBuildingInfo picks the yield text and image by config type, then checks coins and materials
 * against the stored amounts. If either falls short it greys the upgrade button and clears
 * _enable, which the click listener checks before calling Building.upgrade().
 */
package com.melverio.game.miraclecity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.LevelImageView;
import com.melverio.game.layout.UpgradeInfoLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.BuildingConditionInfo;
import com.melverio.game.miraclecity.model.BuildingConfig;
import com.melverio.game.miraclecity.model.BuildingsModel;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.LeadDatasModel;
import com.melverio.game.miraclecity.model.Material;
import com.melverio.game.miraclecity.model.MaterialsModel;
import com.melverio.game.miraclecity.model.MiracleConfig;

/**
 * Holds references to the inflated views plus the building being shown; all state lives on the
 * single instance in _this.
 */
public class UpgradeInfoDialog {
	private UpgradeInfoLayout _upgradeInfoLayout;
	/**
	 * Non-null only between the first show() and the next hide(); isVisible() and hide() both rely
	 * on that.
	 */
	private static UpgradeInfoDialog _this;
	private MiracleCityActivity _activity;
	private View _dialog;
	private ImageView _face;
	private TextView _name;
	private ImageView _coin;
	private TextView _cost;
	private TextView _timeview;
	private TextView _profit;
	private TextView _profitText;
	private TextView _miracleLevel;
	private TextView _manuProfitText;
	
	private Building _building;
	/**
	 * Starts true and is only ever set to false, by a shortfall in materials or coins. Only a new
	 * instance after hide() starts enabled again.
	 */
	private boolean _enable = true;
	/**
	 * Keeps the last string built by changetime(); each call overwrites it.
	 */
	private String _time;
	private LevelImageView _levelNow;
	private ImageView _woodIcon;
	private TextView _woodNums;
	private ImageView _stoneIcon;
	private TextView _stoneNums;
	private ImageView _metalIcon;
	private TextView _metalNums;
	
	/**
	 * Inflates the layout and wires its views once per instance. The material rows and the
	 * miracle-level text start hidden, and setBuildingInfo shows only what the building needs.
	 */
	private UpgradeInfoDialog(MiracleCityActivity activity) {
		_activity = activity;
		 _upgradeInfoLayout = UpgradeInfoLayout.getLayout();

		 // Attaches the inflated dialog to the activity's root view, which is why hide() later
		 // removes it from that same root.
		 _upgradeInfoLayout.fillUpInParent(_activity, _activity.getRootView(),
				         _activity.getGameLayout());

		// The dialog must be looked up after fillUpInParent has attached it, or the lookup would
		// find nothing.
		_dialog = _activity.findViewById(R.id.id_upgrade_info);

		// swallow clicks on the dialog background
		_dialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		_name = (TextView) _dialog.findViewById(R.id.id_upgrade_name);
		_cost = (TextView) _dialog.findViewById(R.id.id_upgrade_cost);
		_timeview = (TextView) _dialog.findViewById(R.id.id_upgrade_time);
		_profit = (TextView) _dialog.findViewById(R.id.id_upgrade_profit);
		_profitText = (TextView) _dialog.findViewById(R.id.id_upgrade_profit_text);
		_miracleLevel=(TextView)_dialog.findViewById(R.id.id_upgrade_miracle_level);
				_levelNow = (LevelImageView) _dialog
                  .findViewById(R.id.id_upgrade_level);
		_coin = (ImageView) _dialog.findViewById(R.id.id_upgrade_coin); 
		_face = (ImageView) _dialog.findViewById(R.id.id_upgrade_face);

		// The upgrade and close buttons share _listener, which tells them apart by view id.
		_dialog.findViewById(R.id.id_upgrade_button).setOnClickListener(_listener);
		_dialog.findViewById(R.id.id_upgrade_close).setOnClickListener(_listener);
		_manuProfitText = (TextView) _dialog.findViewById(R.id.id_upgrade_increase);
		
		_woodIcon=(ImageView) _dialog.findViewById(R.id.id_upgrade_wood_icon);
		_woodNums=(TextView) _dialog.findViewById(R.id.id_upgrade_wood_nums);
		_stoneIcon=(ImageView) _dialog.findViewById(R.id.id_upgrade_stone_icon);
		_stoneNums=(TextView) _dialog.findViewById(R.id.id_upgrade_stone_nums);
		_metalIcon=(ImageView) _dialog.findViewById(R.id.id_upgrade_metal_icon);
		_metalNums=(TextView) _dialog.findViewById(R.id.id_upgrade_metal_nums);
		
		// These rows stay GONE unless the building's condition info lists a material with id 1, 2
		// or 3.
		_woodIcon.setVisibility(View.GONE);
		_woodNums.setVisibility(View.GONE);
		_stoneIcon.setVisibility(View.GONE);
		_stoneNums.setVisibility(View.GONE);
		_metalIcon.setVisibility(View.GONE);
		_metalNums.setVisibility(View.GONE);
		
		_miracleLevel.setVisibility(View.GONE);
	}

	/**
	 * Records lead data 10 before anything is shown. It creates the dialog only when no instance
	 * exists, so a second call reuses the attached views and just refills them for the new id.
	 */
	public static void show(MiracleCityActivity activity, long bid) {
		LeadDatasModel.getInstance().setLeadData(10);

		if (_this == null) {
			_this = new UpgradeInfoDialog(activity);

		}

		// If the id matches no building, nothing is refilled and _building becomes null, so the
		// upgrade button then does nothing.
		_this.setBuildingInfo(bid);

	}

	/**
	 * Safe to call repeatedly: after the first call _this is null and later calls do nothing.
	 */
	public static void hide() {

		if (_this != null) {

			LeadDatasModel.getInstance().resetLeadData(31004);
			// The view is detached before its bitmaps are recycled, so the screen never draws a
			// recycled bitmap.
			_this._activity.getRootView().removeView(_this._dialog);
          _this._upgradeInfoLayout.getBitmapRes().recycleAll();
			// Clearing the instance makes the next show() inflate a fresh dialog with _enable back
			// to true.
			_this = null;

		}
	}

	public static boolean isVisible() {
		return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
	}

	private View.OnClickListener _listener = new View.OnClickListener() {

		public void onClick(View v) {

			if (v.getId() == R.id.id_upgrade_close) {
				MiracleCityActivity.playSound(Sounds.Close);

				hide();
			} else if (v.getId() == R.id.id_upgrade_button) {
				// Both guards must pass; a shortfall found in setBuildingInfo or an unknown id
				// turns the button into a no-op without hiding the dialog.
				if (_enable && _building != null) {
					MiracleCityActivity.playSound(Sounds.Normal);
					// The handler is set just before upgrade(), so the building reports back
					// through the activity's current handler.
					_building.setHandler(_activity.getHandler());
					_building.upgrade();

					// Lead data 12 is recorded after the upgrade starts and before hide() resets
					// lead data 31004.
					LeadDatasModel.getInstance().setLeadData(12);
					hide();
				}
			}
		}
	};

	/**
	 * Every value shown is for level getLevel()+1, the level the upgrade would reach. Type 2 shows
	 * a fixed production label. Types 4, 5 and 7 show a rate percentage, type 6 shows produced
	 * coins per duration, and any other type shows the same in the profit field.
	 */
	private void setBuildingInfo(long bid) {
		_building = BuildingsModel.getInstance().getBuilding(bid);

		if (_building != null) {
			int type = _building.getConfig().getType();
			// Type 2 skips the yield numbers entirely and always uses the level-specific face
			// image.
			if (type == 2) {
				BuildingConfig config = _building.getConfig();

				_name.setText(R.string.title_upgrade);
				_levelNow.setLevel(_building.getLevel()+1);
				_cost.setText(String.valueOf(config.getBuildingConditionInfo(
						_building.getLevel() + 1).upgradeCoin));
				_timeview.setText(_activity.getString(R.string.complete_in,
						changetime(config.getBuildingConditionInfo(
								_building.getLevel() + 1).upgradeDuration)));
				_profit.setVisibility(View.GONE);
				_profitText.setVisibility(View.GONE);
				_manuProfitText.setVisibility(View.VISIBLE);
				_manuProfitText.setText(R.string.production);

				_coin.setImageBitmap(_upgradeInfoLayout.getBitmapRes().load(
                       _activity.getResources(), R.drawable.coins));
				_face.setImageBitmap(_upgradeInfoLayout.getBitmapRes().load(
                       _activity, _building.getConfig(),_building.getLevel() + 1));
			} else {
				// The non-2 branch sets name, level, cost and time the same way for all types;
				// only the yield text and image differ below.
				String profitTip;
				BuildingConfig config = _building.getConfig();

				_name.setText(R.string.title_upgrade);
				_levelNow.setLevel(_building.getLevel()+1);
				_profit.setVisibility(View.GONE);
				_profitText.setVisibility(View.GONE);

				_cost.setText(String.valueOf(config.getBuildingConditionInfo(
						_building.getLevel() + 1).upgradeCoin));
				_timeview.setText(_activity.getString(R.string.complete_in,
						changetime(config.getBuildingConditionInfo(
								_building.getLevel() + 1).upgradeDuration)));
				
				if(type == 4)
				{
					 // The rate is read as per-mille above 1000, so a rate of 1150 gives
					 // (1150-1000)/10 = 15.0 for the format string.
					 profitTip = _activity.getString(R.string.miracle_coin_profit,
							 ((float)(((MiracleConfig)_building.getConfig()).getInfo(_building.getLevel() + 1).rate-1000)) / 10);
					_levelNow.setVisibility(View.GONE);
					_miracleLevel.setVisibility(View.VISIBLE);
					_manuProfitText.setVisibility(View.VISIBLE);
					_manuProfitText.setText(profitTip);
					_miracleLevel.setText(_activity.getString(
							R.string.miracle_level,_building.getLevel()+1));
					_face.setImageBitmap(_upgradeInfoLayout.getBitmapRes().load(
							 _activity, _building.getConfig()));
				}
				else if (type == 5)
				{
					 // Same rate rule as type 4 but with the XP string, e.g. rate 1200 gives 20.0.
					 profitTip = _activity.getString(R.string.miracle_xp_profit,
							 ((float)(((MiracleConfig)_building.getConfig()).getInfo(_building.getLevel() + 1).rate-1000)) / 10);
					_levelNow.setVisibility(View.GONE);
					_miracleLevel.setVisibility(View.VISIBLE);
					_manuProfitText.setVisibility(View.VISIBLE);
					_manuProfitText.setText(profitTip);
					_miracleLevel.setText(_activity.getString(
							R.string.miracle_level,_building.getLevel()+1));
					_face.setImageBitmap(_upgradeInfoLayout.getBitmapRes().load(
							 _activity, _building.getConfig()));
				}
				else if (type == 7)
				{
					 // Here the rate counts down from 1000, so a rate of 800 gives (1000-800)/10 =
					 // 20.0.
					 profitTip = _activity.getString(R.string.miracle_speedup_profit,
							(float)(1000-((MiracleConfig)_building.getConfig()).getInfo(_building.getLevel() + 1).rate) / 10);
					_levelNow.setVisibility(View.GONE);
					_miracleLevel.setVisibility(View.VISIBLE);
					_manuProfitText.setVisibility(View.VISIBLE);
					_manuProfitText.setText(profitTip);
					_miracleLevel.setText(_activity.getString(
							R.string.miracle_level,_building.getLevel()+1));
					_face.setImageBitmap(_upgradeInfoLayout.getBitmapRes().load(
							 _activity, _building.getConfig()));
				}
				else if(type == 6)
				{
					 // Type 6 uses the produce values like the default branch but shows them in
					 // the miracle layout with the level text.
					 profitTip = showprofit(config.getBuildingLevelInfo(
								_building.getLevel() + 1).produceCoin,
							changetime(config.getBuildingLevelInfo(
									_building.getLevel() + 1).produceDuration));
					_miracleLevel.setVisibility(View.VISIBLE);
					_manuProfitText.setVisibility(View.VISIBLE);
					_manuProfitText.setText(profitTip);
					_levelNow.setVisibility(View.GONE);
					_miracleLevel.setText(_activity.getString(
							R.string.miracle_level,_building.getLevel()+1));
					_face.setImageBitmap(_upgradeInfoLayout.getBitmapRes().load(
							 _activity, _building.getConfig()));
				}
				else
				{
					
					 // For example produceCoin 50 and a duration of 3600000 ms give "50", the
					 // padded separator string, and the one-hour text.
					 profitTip = showprofit(config.getBuildingLevelInfo(
							_building.getLevel() + 1).produceCoin,
					changetime(config.getBuildingLevelInfo(
							_building.getLevel() + 1).produceDuration));
					_levelNow.setVisibility(View.VISIBLE);
					_miracleLevel.setVisibility(View.GONE);
					_profit.setVisibility(View.VISIBLE);
					_profitText.setVisibility(View.VISIBLE);
					_profit.setText(profitTip);
					_face.setImageBitmap(_upgradeInfoLayout.getBitmapRes().load(
							 _activity, _building.getConfig(),_building.getLevel() + 1));
					
				}
				
				// The coin icon bitmap comes from the layout's bitmap cache, which hide()
				// recycles.
				_coin.setImageBitmap(_upgradeInfoLayout.getBitmapRes().load(
                       _activity.getResources(), R.drawable.coins));
			}
			
			
			BuildingConfig bc=_building.getConfig();
			// Condition info for the next level drives both the material check and the coin check
			// below.
			BuildingConditionInfo bci=bc.getBuildingConditionInfo(_building.getLevel()+1);
			
			// material ids: 1 wood, 2 stone, 3 metal
			Material[] materials=bci._needMaterials;
			// A null material array means no material rows are shown. Ids other than 1, 2 and 3
			// are skipped without any effect.
			if(materials!=null)
			{
				for(int i=0;i<materials.length;i++)
				{
					Material m=materials[i];
                if(m.getMid()==1)
                {
                	_woodIcon.setVisibility(View.VISIBLE);
                	_woodNums.setVisibility(View.VISIBLE);
                	_woodNums.setText(String.valueOf(m.getCount()));
                	Material mm=MaterialsModel.getInstance().getMaterial(m.getMid());
                	// A shortfall compares the stored amount from MaterialsModel with the required
                	// count; equal amounts pass.
                	if(mm.getCount()<m.getCount())
                	{
                		_woodNums.setTextColor(0xffad0202);
                		((ImageView) _dialog.findViewById(R.id.id_upgrade_button))
                		.setImageDrawable(null);
                		((ImageView) _dialog.findViewById(R.id.id_upgrade_button))
                		.setImageResource(R.drawable.b_upgrade2_c);
                		// One short material is enough to disable the button, and later materials
                		// cannot re-enable it.
                		_enable=false;
                	}
                }
                else if(m.getMid()==2)
                {
                	_stoneIcon.setVisibility(View.VISIBLE);
                	_stoneNums.setVisibility(View.VISIBLE);
                	_stoneNums.setText(String.valueOf(m.getCount()));
                	Material mm=MaterialsModel.getInstance().getMaterial(m.getMid());
                	if(mm.getCount()<m.getCount())
                	{
                		_stoneNums.setTextColor(0xffad0202);
                		((ImageView) _dialog.findViewById(R.id.id_upgrade_button))
                		.setImageDrawable(null);
                		((ImageView) _dialog.findViewById(R.id.id_upgrade_button))
                		.setImageResource(R.drawable.b_upgrade2_c);
                		_enable=false;
                	}
                }
                else if(m.getMid()==3)
                {
                	_metalIcon.setVisibility(View.VISIBLE);
                	_metalNums.setVisibility(View.VISIBLE);
                	_metalNums.setText(String.valueOf(m.getCount()));
                	Material mm=MaterialsModel.getInstance().getMaterial(m.getMid());
                	if(mm.getCount()<m.getCount())
                	{
                		_metalNums.setTextColor(0xffad0202);
                		((ImageView) _dialog.findViewById(R.id.id_upgrade_button))
                		.setImageDrawable(null);
                		((ImageView) _dialog.findViewById(R.id.id_upgrade_button))
                		.setImageResource(R.drawable.b_upgrade2_c);
                		_enable=false;
                	}
                }
				}
			}

			
			
	
			// The coin check runs after the material loop, so either shortfall alone disables the
			// button.
			if (CurrencyModel.getInstance().getCurrency().getCoin() < bci.upgradeCoin) {

				((ImageView) _dialog.findViewById(R.id.id_upgrade_button))
						.setImageDrawable(null);

				((ImageView) _dialog.findViewById(R.id.id_upgrade_button)).setImageResource(
						R.drawable.b_upgrade2_c);

				_cost.setTextColor(0xffad0202);
				_enable = false;

			}
			// Runs last, so the pointer is placed after all view visibility changes.
			updateLeadData();
		}
	}

	/**
	 * Splits a millisecond duration into hours, minutes and seconds. Anything under one second
	 * returns the zero-second string. Hours are not wrapped into days.
	 */
	private String changetime(long millisecond) {

		long _hour = 0;
		long _minute = 0;
		long _second = 0;
		long[] _t = { _hour, _minute, _second };
		String[] _c = { _activity.getString(R.string.unit_hour, " "), 
				_activity.getString(R.string.unit_minute, " "),
				_activity.getString(R.string.unit_second, " ") };
		// Integer division drops the sub-second remainder, so 1999 ms counts as 1 second.
		long _s = millisecond / 1000;

		if (_s < 1) {
			_time =  _activity.getString(R.string.unit_zero_second);
			return _time;

		}
		// For example 3725000 ms gives 3725 s, so seconds = 5, minutes = 62 % 60 = 2 and hours =
		// 1.
		_t[2] = _s % 60;
		long _m = _s / 60;
		_t[1] = _m % 60;
		long _h = _m / 60;
		_t[0] = _h;

		_time = showtime(_t, _c);
		
		return _time;

	}

	
	/**
	 * Appends each non-zero part followed by its unit string, so 3600000 ms shows only the hour
	 * part and 65000 ms shows minute and second parts.
	 */
	private String showtime(long[] data, String[] separator) {

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (data[i] >= 1) {
				sb.append(data[i]);
				sb.append(separator[i] );
			}
		}

		return sb.toString();
	}
	/**
	 * Builds the profit, a space, the separator_1 string, another space, then the time text.
	 */
	private String showprofit(int profit, String producetime) {

		String profitTip = _activity.getString(R.string.separator_1);
		StringBuilder sb = new StringBuilder();
		sb.append(" ");
		sb.append(profitTip);
		sb.append(" ");
		String separator = sb.toString();
		return profit + separator + producetime;
	}

	// shows the tutorial pointer when the current tutorial step targets this dialog
	private void updateLeadData() {
		LeadDatasModel leadDatasModel = LeadDatasModel.getInstance();
		// The pointer is shown only when action 12 passes the check and the tutorial argument is
		// zero or greater.
		if (leadDatasModel.checkLeadDataAction(12)) {
			int arg01 = leadDatasModel.getCurrentTutorialArg01();
			if (arg01 >= 0) {
				_upgradeInfoLayout.showPointer(arg01);
			}
		}
	}

}
