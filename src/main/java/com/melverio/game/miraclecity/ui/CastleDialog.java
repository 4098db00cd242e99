/*
 * Shows one castle-upgrade dialog and decides whether its upgrade button is enabled. show() builds
 * the dialog once in the activity's root view. It then fills the dialog from the castle building,
 * the config for its next level, the castle mission config and the player's coins, materials and
 * level. The enabled button starts the building's upgrade through the activity handler. Both close
 * and upgrade go through hide(), which removes the view, recycles the layout's bitmaps and drops
 * the singleton, so the next show() inflates everything again.
 */
package com.melverio.game.miraclecity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.CastleLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.BuildingConditionInfo;
import com.melverio.game.miraclecity.model.BuildingConfig;
import com.melverio.game.miraclecity.model.BuildingsModel;
import com.melverio.game.miraclecity.model.CastleUpgradeConfig;
import com.melverio.game.miraclecity.model.ConfigsModel;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.Material;
import com.melverio.game.miraclecity.model.MaterialsModel;
import com.melverio.game.miraclecity.model.Mission;
import com.melverio.game.miraclecity.model.MissionsModel;
import com.melverio.game.miraclecity.model.UserModel;

public class CastleDialog {

	private MiracleCityActivity _activity;
	/**
	 * Singleton kept between show() and hide(); when it is non-null, the dialog view is attached
	 * to the root view.
	 */
	private static CastleDialog _instance;

	private CastleLayout _castleLayout;
	private CurrencyModel _currencymodel;
	private Building _building;
	private BuildingConfig _castleConfig;
	private Mission _mission;

	private View _dialog;

	private TextView _castlename;

	private TextView _castleminlevel;// chapter
	private ImageView _guan;// GuanMingPai
	private TextView _castleminlevel2;// level

	private TextView _castlecost;
	private TextView _upavail;
	private TextView _maxlevelDes;
	private RelativeLayout _underDivider;

	private ImageView _castlenot;
	private ImageView _castlenormal;

	// land cost
	private View _landCost;
	private ImageView _woodIcon;
	private TextView _woodNums;
	private ImageView _stoneIcon;
	private TextView _stoneNums;
	private ImageView _metalIcon;
	private TextView _metalNums;

	/**
	 * Inflates the castle layout into the activity's root view before any lookup, because the ids
	 * below exist only after fillUpInParent. The three material rows start hidden, and
	 * loadCastleinfo shows only the rows the next level requires.
	 */
	private CastleDialog(MiracleCityActivity activity) {
		_activity = activity;

		_castleLayout = CastleLayout.getLayout();
		_castleLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());
		_currencymodel = CurrencyModel.getInstance();

		_dialog = _activity.findViewById(R.id.id_castle_info);
		// swallow clicks so they don't reach the views behind the dialog
		_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		_castlename = (TextView)_dialog.findViewById(R.id.id_castle_name);
		_castleminlevel = (TextView)_dialog.findViewById(R.id.id_castle_minlevel);
		_guan = (ImageView)_dialog.findViewById(R.id.id_castle_iii);
		_castleminlevel2 = (TextView)_dialog.findViewById(R.id.id_castle_minlevel2);
		_castlecost = (TextView)_dialog.findViewById(R.id.id_castle_cost);
		_upavail = (TextView)_dialog.findViewById(R.id.id_castle_upavail);
		_maxlevelDes = (TextView)_dialog.findViewById(R.id.id_castle_maxlevel_des);
		_underDivider = (RelativeLayout)_dialog.findViewById(R.id.id_castle_under_divider);

		// Close and the enabled upgrade button share _listener, which dispatches on view id; the
		// disabled image _castlenot gets no listener.
		_dialog.findViewById(R.id.id_castle_close).setOnClickListener(_listener);

		_castlenot = (ImageView)_dialog.findViewById(R.id.id_castle_button_not);
		_castlenormal = (ImageView)_dialog.findViewById(R.id.id_castle_button);
		_castlenormal.setOnClickListener(_listener);
		
		
		_landCost = _dialog.findViewById(R.id.id_castle_land_cost);
		_woodIcon = (ImageView)_dialog.findViewById(R.id.id_upgrade_wood_icon);
		_woodNums = (TextView)_dialog.findViewById(R.id.id_upgrade_wood_nums);
		_stoneIcon = (ImageView)_dialog.findViewById(R.id.id_upgrade_stone_icon);
		_stoneNums = (TextView)_dialog.findViewById(R.id.id_upgrade_stone_nums);
		_metalIcon = (ImageView)_dialog.findViewById(R.id.id_upgrade_metal_icon);
		_metalNums = (TextView)_dialog.findViewById(R.id.id_upgrade_metal_nums);

		_woodIcon.setVisibility(View.GONE);
		_woodNums.setVisibility(View.GONE);
		_stoneIcon.setVisibility(View.GONE);
		_stoneNums.setVisibility(View.GONE);
		_metalIcon.setVisibility(View.GONE);
		_metalNums.setVisibility(View.GONE);

	}

	/**
	 * Fills every field for upgrading the castle from its current level to currentLevel + 1. If
	 * BuildingsModel has no castle, it returns and leaves the views as inflated.
	 */
	private void loadCastleinfo(long sbid){

		_building = BuildingsModel.getInstance().getCastle();

		if (null == _building) {
			return;
		}

		int currentLevel = _building.getLevel();
		_castleConfig = _building.getConfig();

		// Condition info for the next level; null means no next level is configured, and the
		// dialog treats that as the maximum level.
		BuildingConditionInfo info = _castleConfig.getBuildingConditionInfo(currentLevel + 1);

		// Mission gate for the next level; when cc is null there is neither a mission nor a
		// player-level requirement.
		CastleUpgradeConfig cc = ConfigsModel.getInstance().getCastleMissionConfig(currentLevel + 1);
		if (null != cc) {
			int mid = cc.getMid();
			_mission = MissionsModel.getInstance().getMission(mid);
		}

		// Without a mission the mission condition counts as met; with one, the user's
		// castle-mission flag decides it.
		boolean isComplete = true;
		if (null != _mission) {
			isComplete = UserModel.getInstance().getUser().getCastleMissionCompleted();
		}

		// material
		BuildingConditionInfo bci = _castleConfig.getBuildingConditionInfo(currentLevel + 1);

		Material[] materials = null;
		if (null != bci) {
			materials = bci._needMaterials;
		}

		boolean isEnoughMaterial = true;
		if (null != materials) {

			// Material ids 1, 2 and 3 drive the wood, stone and metal rows; any other id is
			// skipped for both display and the sufficiency check. Each row shows the required
			// count and is recolored when the stock in MaterialsModel is lower. For example,
			// needing 5 with 3 in stock sets isEnoughMaterial to false.
			for (int i = 0; i < materials.length; i++) {
				Material m = materials[i];

				if (m.getMid() == 1) {
					_woodIcon.setVisibility(View.VISIBLE);
					_woodNums.setVisibility(View.VISIBLE);
					_woodNums.setText(String.valueOf(m.getCount()));

					if (MaterialsModel.getInstance().getMaterial(1).getCount() < m.getCount()) {
						isEnoughMaterial = false;
						_woodNums.setTextColor(-5438974);
					}
				}
				else if (m.getMid() == 2) {

					_stoneIcon.setVisibility(View.VISIBLE);
					_stoneNums.setVisibility(View.VISIBLE);
					_stoneNums.setText(String.valueOf(m.getCount()));
					if (MaterialsModel.getInstance().getMaterial(2).getCount() < m.getCount()) {
						isEnoughMaterial = false;
						_stoneNums.setTextColor(-5438974);
					}
				}
				else if (m.getMid() == 3) {

					_metalIcon.setVisibility(View.VISIBLE);
					_metalNums.setVisibility(View.VISIBLE);
					_metalNums.setText(String.valueOf(m.getCount()));
					if (MaterialsModel.getInstance().getMaterial(3).getCount() < m.getCount()) {
						isEnoughMaterial = false;
						_metalNums.setTextColor(-5438974);
					}
				}
			}
		}

		// The enabled button shows only if a next level exists, the mission is done, coins cover
		// upgradeCoin, every listed material suffices and the player level reaches cc's needed
		// level. For example, 500 coins against an upgradeCoin of 800 shows the disabled image.
		if (null != info
				&& isComplete
				&& _currencymodel.getCurrency().getCoin() >= info.upgradeCoin
				&& isEnoughMaterial
				&& (null == cc || UserModel.getInstance().getUser().getLevel() >= cc.getNeedLevel())) {

			_castlenot.setVisibility(View.GONE);
			_castlenormal.setVisibility(View.VISIBLE);
		}
		else {
			_castlenot.setVisibility(View.VISIBLE);
			_castlenormal.setVisibility(View.GONE);
		}

		// With no next level, the availability block is hidden, the max-level text is shown and
		// the disabled button stays visible.
		if (null == info) {

			_upavail.setVisibility(View.GONE);
			_maxlevelDes.setVisibility(View.VISIBLE);
			_underDivider.setVisibility(View.GONE);

			_castlename.setText(_activity.getString(R.string.castle, arabicToRoman(currentLevel + 1)));

			_castlenot.setVisibility(View.VISIBLE);
			_castlenormal.setVisibility(View.GONE);

		}
		else {

			_upavail.setVisibility(View.VISIBLE);
			_maxlevelDes.setVisibility(View.GONE);
			_underDivider.setVisibility(View.VISIBLE);

			// The cost is recolored when the coin balance is below it, matching the coin condition
			// in the button check above.
			_castlecost.setText("" + info.upgradeCoin);
			if ((_currencymodel.getCurrency().getCoin() < info.upgradeCoin)) {

				_castlecost.setTextColor(-5438974);
			}

			_castlename.setText(_activity.getString(R.string.castle, arabicToRoman(currentLevel + 1)));

			// With a mission, the chapter line is shown and is recolored while the castle mission
			// is incomplete.
			if (null != _mission) {

				if (!UserModel.getInstance().getUser().getCastleMissionCompleted()) {
					_castleminlevel.setTextColor(-5438974);
				}

				_castleminlevel.setText(_activity.getString(R.string.chapter, " ")
					+ _mission.getChapter());
			}
			else {

				// Without a mission, the chapter line and its badge are hidden. The level line
				// gets wrap-content height and the land-cost block's top margin, which moves it up
				// into the freed space.
				_castleminlevel.setVisibility(View.GONE);
				_guan.setVisibility(View.GONE);

				((RelativeLayout.LayoutParams)_castleminlevel2.getLayoutParams()).height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				((RelativeLayout.LayoutParams)_castleminlevel2.getLayoutParams()).topMargin = ((RelativeLayout.LayoutParams)_landCost
					.getLayoutParams()).topMargin;

			}
			// The level requirement appears only when a mission config exists, and it is recolored
			// when the player's level is below it.
			if (null != cc) {
				_castleminlevel2.setText(_activity.getString(R.string.level, cc.getNeedLevel()));
				if (UserModel.getInstance().getUser().getLevel() < cc.getNeedLevel()) {
					_castleminlevel2.setTextColor(-5438974);
				}
			}
		}
	}

	/**
	 * Upgrade sets the activity's handler on the building before calling upgrade(), then closes
	 * the dialog.
	 */
	private View.OnClickListener _listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.id_castle_close) {
				MiracleCityActivity.playSound(Sounds.Close);
				hide();
			}
			else if (v.getId() == R.id.id_castle_button) {

				// _building stays null when loadCastleinfo found no castle, so the click then does
				// nothing.
				if (null == _building)
					return;
				MiracleCityActivity.playSound(Sounds.Normal);
				_building.setHandler(_activity.getHandler());
				_building.upgrade();
				hide();
			}
		}
	};

	/**
	 * Creates the singleton only on the first call, then refills it on every call; a second show()
	 * while open reuses the same views.
	 */
	public static void show(MiracleCityActivity activity, long sbid) {

		if (_instance == null) {
			_instance = new CastleDialog(activity);
		}

		_instance.loadCastleinfo(sbid);
	}

	/**
	 * Does nothing when no dialog exists. Because _instance is cleared after the view is removed
	 * and the bitmaps recycled, a later show() has to rebuild through the constructor.
	 */
	public static void hide() {

		if (null != _instance) {

			_instance._activity.getRootView().removeView(_instance._dialog);
			_instance._castleLayout.getBitmapRes().recycleAll();
			_instance = null;
		}
	}

	/**
	 * False after hide(), since _instance is then null; otherwise it reports the dialog root
	 * view's visibility.
	 */
	public static boolean isVisible() {

		return _instance != null && _instance._dialog.getVisibility() == View.VISIBLE;
	}

	/**
	 * Maps 1 to 6 to the localized numeral strings. Any other value, such as 0 or 7, returns the
	 * roman_i string, because ii starts with it and the default case keeps it.
	 */
	public String arabicToRoman(int arabic) {

		String ii = _activity.getString(R.string.roman_i);
		switch (arabic) {
			case 1:
				ii = _activity.getString(R.string.roman_i);
				break;
			case 2:
				ii = _activity.getString(R.string.roman_ii);
				break;
			case 3:
				ii = _activity.getString(R.string.roman_iii);
				break;
			case 4:
				ii = _activity.getString(R.string.roman_iv);
				break;
			case 5:
				ii = _activity.getString(R.string.roman_v);
				break;
			case 6:
				ii = _activity.getString(R.string.roman_vi);
				break;
			default:
				break;
		}
		return ii;
	}

}
