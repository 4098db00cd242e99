/*
 * Runs the in-game market as one shared dialog instance. show() builds it on demand, pauses
 * rendering, fills in the player's coins, gold and material counts, and opens the last used tab.
 * Each of the four tabs gets a fresh grid adapter built from the matching config list, and each
 * cell compares price, level, rewards and required materials or avatars against what the player
 * holds. Tapping a cell re-checks funds, level and per-type limits; if every check passes, the
 * current map places the item and the dialog closes. hide() resumes rendering, removes the view,
 * recycles the layout's bitmaps and drops the instance, so the next show() starts fresh.
 */
package com.melverio.game.miraclecity.ui;

import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.MarketLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.Avatar;
import com.melverio.game.miraclecity.model.AvatarsModel;
import com.melverio.game.miraclecity.model.BuildingConditionInfo;
import com.melverio.game.miraclecity.model.BuildingConfig;
import com.melverio.game.miraclecity.model.ConfigsModel;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.DecorConfig;
import com.melverio.game.miraclecity.model.FacilityConfig;
import com.melverio.game.miraclecity.model.FarmlandConfig;
import com.melverio.game.miraclecity.model.FarmlandsModel;
import com.melverio.game.miraclecity.model.LeadDatasModel;
import com.melverio.game.miraclecity.model.ManufacturerConfig;
import com.melverio.game.miraclecity.model.Map;
import com.melverio.game.miraclecity.model.MapsModel;
import com.melverio.game.miraclecity.model.Material;
import com.melverio.game.miraclecity.model.MaterialsModel;
import com.melverio.game.miraclecity.model.MiracleConfig;
import com.melverio.game.miraclecity.model.User;
import com.melverio.game.miraclecity.model.UserLevelConfig;
import com.melverio.game.miraclecity.model.UserModel;
import com.melverio.game.miraclecity.model.WarehouseModel;
import com.melverio.game.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MarketDialog {

	/**
	 * Grid position of the last item placed, kept static so it outlives the instance dropped by
	 * hide(); show() scrolls the grid back to it.
	 */
	private static int selectedGrid;
	
	private MarketLayout _marketLayout;
	
	/**
	 * Index i matches tab type i (0 to 3): _bgs holds the highlighted background shown for the
	 * active tab, _bottons the clickable image shown for every other tab.
	 */
	private ImageView[] _bgs = new ImageView[4];
	private ImageView[] _bottons = new ImageView[4];
	

	private ImageView _closeBtn;
	
	private GridView _grid;
	
	private TextView _coin;
	private TextView _mojo;
	
	private TextView _wood;
	private TextView _stone;
	private TextView _metal;
	
	private View _dialog;

	private MiracleCityActivity _activity;

	/**
	 * Static, so it starts at 0 and survives hide(); show() reopens this tab unless the welcome
	 * dialog's flag forces tab 1.
	 */
	private static int LAST_SELECTED;
	
	/**
	 * Starts at -1 so the first onSelectedChanged() on a new instance always sees a change and
	 * builds the adapter.
	 */
	private int _type = -1;

	/**
	 * The single live dialog; null whenever the market is closed.
	 */
	private static MarketDialog _this;

	private MarketDialog(MiracleCityActivity activity) {
		_activity = activity;
		_marketLayout = MarketLayout.getLayout();
		// The lookups below go through the activity, so the market views must be placed under the
		// root before any findViewById call here.
		_marketLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());
		
		_dialog = _activity.findViewById(R.id.id_market);
		// 拦截点击，避免穿透到下层
		_dialog.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}});

		
		// Each tab pairs a background with its click target; all four click targets, the close
		// button and the gold button share _btnsListener, which tells them apart by view id.
		_bgs[0] = (ImageView) _dialog.findViewById(R.id.id_new);
		_bottons[0] = (ImageView) _dialog.findViewById(R.id.id_new_click);
		_bottons[0].setOnClickListener(_btnsListener);
		
		_bgs[1] = (ImageView) _dialog.findViewById(R.id.id_building);
		_bottons[1] = (ImageView) _dialog.findViewById(R.id.id_building_click);
		_bottons[1].setOnClickListener(_btnsListener);
		
		_bgs[2] = (ImageView) _dialog.findViewById(R.id.id_decorate);
		_bottons[2] = (ImageView) _dialog.findViewById(R.id.id_decorate_click);
		_bottons[2].setOnClickListener(_btnsListener);
		
		_bgs[3] = (ImageView) _dialog.findViewById(R.id.id_miracle);
		_bottons[3] = (ImageView) _dialog.findViewById(R.id.id_miracle_click);		
		_bottons[3].setOnClickListener(_btnsListener);
		
		_closeBtn = (ImageView)_dialog.findViewById(R.id.id_close_click);
		_closeBtn.setOnClickListener(_btnsListener);
		
		_coin = (TextView)_dialog.findViewById(R.id.id_coins_txt);
		_mojo = (TextView)_dialog.findViewById(R.id.id_mojo_txt);

		_grid =  (GridView) _dialog.findViewById(R.id.id_grid);
		_grid.setOnItemClickListener(_gridListener);
		
		_dialog.findViewById(R.id.id_mojo_click).setOnClickListener(_btnsListener);
		
		_wood = (TextView) _dialog.findViewById(R.id.id_market_wood);
		_stone = (TextView) _dialog.findViewById(R.id.id_market_stone);
		_metal = (TextView) _dialog.findViewById(R.id.id_market_metal);
	}

	
	/**
	 * Only one tab is highlighted at a time: the chosen tab shows its background and hides its
	 * button, and every other tab does the reverse.
	 */
	private void selectType(int type) {
		_type = type;
		for (int i = 0; i < _bottons.length; i++) {
			if (_type == i) {
				_bottons[i].setVisibility(View.INVISIBLE);
				_bgs[i].setVisibility(View.VISIBLE);
			} else {
				_bottons[i].setVisibility(View.VISIBLE);
				_bgs[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Builds a new adapter, so the cells are rebuilt from the current config lists and player
	 * state each time the tab changes.
	 */
	private void onTypeChanged() {
		_grid.setAdapter(new MarketAdapter(_type));
	}

	private View.OnClickListener _btnsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_new_click: {
				MiracleCityActivity.playSound(Sounds.Tab);
				onSelectedChanged(0);
				break;
			}
			case R.id.id_building_click: {
				MiracleCityActivity.playSound(Sounds.Tab);
				onSelectedChanged(1);
				break;
			}
			case R.id.id_decorate_click: {
				MiracleCityActivity.playSound(Sounds.Tab);
				onSelectedChanged(2);
				break;
			}
			case R.id.id_miracle_click: {
				MiracleCityActivity.playSound(Sounds.Tab);
				onSelectedChanged(3);
				break;
			}
			case R.id.id_close_click: {
				MiracleCityActivity.playSound(Sounds.Close);
				hide();
				break;
			}
			case R.id.id_mojo_click: {
				MiracleCityActivity.playSound(Sounds.Normal);
				// Posts a fixed message code to the game's handler; this dialog stays open.
				_activity.getGame().getHandler().sendEmptyMessage(32);
				break;
			}
			}
		}
	};
	
	/**
	 * Rebuilding only happens when the tab actually changes, but the tutorial pointer is refreshed
	 * on every call, including repeated taps on the active tab.
	 */
	public void onSelectedChanged(int type) {
		if(_type != type){
			_type = type;
			selectType(_type);
			onTypeChanged();
			LAST_SELECTED = type;
		}
		
		updateLeadDataTab();
	}

	/**
	 * While the tutorial step checked by checkLeadDataAction(3) is active, a pointer marks the tab
	 * the tutorial wants and is hidden once that tab is open.
	 */
	private void updateLeadDataTab() {
		LeadDatasModel leadDatasModel = LeadDatasModel.getInstance();
		if (leadDatasModel.checkLeadDataAction(3)) {
			int tutorialArg01 = leadDatasModel.getCurrentTutorialArg01();
			
			if (_type != tutorialArg01) {
				_marketLayout.showPointer(tutorialArg01);
			} else {
				_marketLayout.hidePointer();
			} 
		}
	}
	
	/**
	 * Grid cells are recycled, so the pointer is first cleared and stopped, then shown again only
	 * for the cell the tutorial targets.
	 */
	private void updateLeadDataFacility(ImageView pointer, FacilityConfig fc) {
		pointer.setVisibility(View.INVISIBLE);
		pointer.clearAnimation();
		pointer.setAnimation(null);

		if (fc != null) {
			LeadDatasModel leadDatasModel = LeadDatasModel.getInstance();
			if (leadDatasModel.checkLeadDataAction(3)) {
				int tutorialArg01 = leadDatasModel.getCurrentTutorialArg01();
				int tutorialArg02 = leadDatasModel.getCurrentTutorialArg02();
				int[] args = leadDatasModel.getCurrentTutorialArgs();

				// Maps the config class to a code matched against args[0]: 2 for farmland, 3 for
				// decor, 1 for anything else including buildings.
				int type = 1;
				if (fc instanceof FarmlandConfig) {
					type = 2;
				} else if (fc instanceof DecorConfig) {
					type = 3;
				}
				
				// All three must agree: the current tab equals arg01, the config id equals arg02,
				// and args[0] equals the class code; null args leaves the pointer hidden.
				if ((_type == tutorialArg01) && (fc.getId() == tutorialArg02)) {
					if (args != null && args[0] == type) {
						pointer.setVisibility(View.VISIBLE);
						pointer.setAnimation(_marketLayout.getAnimation());
					}
				}
			}
		}
	}
	
	/**
	 * Runs on close: if the tutorial step is active and the placed config is the one it targets,
	 * the step is recorded; any other close, including hide() with null, resets two fixed
	 * lead-data entries instead.
	 */
	private void updateLeadDataFacilitySelected(FacilityConfig fc) {
		LeadDatasModel leadDatasModel = LeadDatasModel.getInstance();
		if (fc != null && leadDatasModel.checkLeadDataAction(3)) {
			int tutorialArg02 = leadDatasModel.getCurrentTutorialArg02();
			if (fc.getId() == tutorialArg02) {
				LeadDatasModel.getInstance().setLeadData(3);
				return;
			}
		}
		LeadDatasModel.getInstance().resetLeadData(31003);
		LeadDatasModel.getInstance().resetLeadData(31001);
	}
	
	private AdapterView.OnItemClickListener _gridListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Checks run in order and each failure returns silently, except the two miracle
			// limits, which post a message: price against balance, then level, then per-type
			// rules. Price type 1 is compared with coins and any other price type with gold.
			MarketAdapter adapter = (MarketAdapter) parent.getAdapter();
			FacilityConfig config = (FacilityConfig) adapter.getItem(position);
			// 选中，建设
			if (config.getPriceType() == 1) {
				if (config.getDiscountBuildCoin() > CurrencyModel.getInstance()
						.getCurrency().getCoin()) {
					return;
				}
			} else {
				if (config.getDiscountBuildCoin() > CurrencyModel.getInstance()
						.getCurrency().getGold()) {
					return;
				}
			}

			// Example: an item needing level 8 cannot be taken by a level 7 player, matching the
			// lock drawn in getView.
			if (config.getNeedLevel() > UserModel.getInstance().getUser().getLevel()) {
				return;
			}
			
			// Buildings also need enough materials at condition level 1, the same data
			// setMaterials displays.
			if (config instanceof BuildingConfig) {

				// 材料不够
				BuildingConfig bc = (BuildingConfig) config;
				if(!isMaterialsEnoughForFacility(bc)){
					return;
				}
				int type = bc.getType();
				// Building types 4 to 7 fall under two limits: at most one miracle on the current
				// map, and at most one miracle of a given type across all maps.
				if (type == 4
						|| type == 5
						|| type == 6
						|| type == 7) {

					// 一个地图只能有一个奇迹
					if (_activity.getGame().getCurrentMap().getData().getMiracle() != null) {
						sendMessage(R.string.miracle_only_oneinstance);
						return;
					}

					// 所有的地图加起来只能有一个这种类型的奇迹
					List<Map> maps = MapsModel.getInstance().getMapList();
					// Null maps and maps without a miracle are skipped.
					for (int i = 0; i < maps.size(); i++) {
						Map map = maps.get(i);
						if (map != null && map.getMiracle() != null) {
							if (map.getMiracle().getConfig().getType() == ((BuildingConfig) config)
									.getType()) {
								sendMessage(R.string.miracle_only_onetype);
								return;
							}
						}
					}
				}

				// Each successful branch records the position for show() and clears the map's
				// logic coordinates before asking it to add the item by config id.
				MiracleCityActivity.playSound(Sounds.Normal);
				selectedGrid = position;
				_activity.getGame().getCurrentMap().clearLogicXY();
				_activity.getGame().getCurrentMap().addBuilding(config.getId());

			} else if (config instanceof FarmlandConfig) {

				// 普通农场个数限制
				FarmlandConfig fc = (FarmlandConfig) config;
				// Only farmland type 1 is capped; other farmland types skip the count check.
				if (fc.getType()==1){
					if(isNormalFramlandLimit()){
						return; 	
					} 		
				}
				MiracleCityActivity.playSound(Sounds.Normal);
				selectedGrid = position;
				_activity.getGame().getCurrentMap().clearLogicXY();
				_activity.getGame().getCurrentMap().addFarmland(config.getId());

			} else if (config instanceof DecorConfig){

				// 材料不够
				if(!isMaterialsEnoughForFacility(config)){
					return;
				}
				// 神奇宝贝不够
				if(!isAvatarsEnoughForFacility(config)){
					return;
				}
				
				MiracleCityActivity.playSound(Sounds.Normal);
				selectedGrid = position;
				_activity.getGame().getCurrentMap().clearLogicXY();
				_activity.getGame().getCurrentMap().addDecor(config.getId());
			}
			
			// Closing passes the config so updateLeadDataFacilitySelected can tell whether the
			// tutorial's target was the one placed.
			hide(config);
		}

	};

	/**
	 * Marks the fixed tutorial entry 2 on every open, then reuses or builds the instance and
	 * refreshes the header counts before the tab content is built.
	 */
	public static void show(MiracleCityActivity activity) {

		LeadDatasModel.getInstance().setLeadData(2);
		
		if (_this == null) {
			_this = new MarketDialog(activity);
		}
		// Rendering stays paused until hide() calls resumeRender().
		_this._activity.pauseRender();
		_this._coin.setText(String.valueOf(CurrencyModel.getInstance()
				.getCurrency().getCoin()));
		_this._mojo.setText(String.valueOf(CurrencyModel.getInstance()
				.getCurrency().getGold()));

		// Material ids 1, 2 and 3 feed the wood, stone and metal labels; a material the player
		// lacks shows 0.
		Material wm = MaterialsModel.getInstance().getMaterial(1);
		_this._wood.setText(String.valueOf(wm == null ? 0 : wm.getCount()));

		Material sm = MaterialsModel.getInstance().getMaterial(2);
		_this._stone.setText(String.valueOf(sm == null ? 0 : sm.getCount()));

		Material mm = MaterialsModel.getInstance().getMaterial(3);
		_this._metal.setText(String.valueOf(mm == null ? 0 : mm.getCount()));
		
		// The welcome dialog's flag is consumed once and also becomes the remembered tab for later
		// opens.
		if (WelcomeDialog.getGotoMarketFlag()) {
			LAST_SELECTED = 1;
			WelcomeDialog.clearGotoMarketFlag();
		}
		// On a fresh instance _type is -1, so this always builds the adapter for the remembered
		// tab.
		_this.onSelectedChanged(LAST_SELECTED);

		if (_this._grid != null) {
			_this._grid.setSelection(selectedGrid);
		}

	}

	/**
	 * Order matters: the tutorial update runs while _this still exists, and bitmaps are recycled
	 * only after the view leaves the hierarchy. Setting _this to null makes later hide() calls do
	 * nothing and makes the next show() build a new dialog.
	 */
	public static void hide(FacilityConfig config) {
		if (_this != null) {
			_this.updateLeadDataFacilitySelected(config);
			_this._activity.resumeRender();
			_this._activity.getRootView().removeView(_this._dialog);
			_this._marketLayout.getBitmapRes().recycleAll();
			_this = null;
		}
	}
	
	public static void hide(){
		hide(null);
	}

	/**
	 * False when closed, since hide() clears _this rather than hiding the view.
	 */
	public static boolean isVisible() {
		return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
	}

	/**
	 * 判断普通农场是否已达到上限
	 */
	private boolean isNormalFramlandLimit() {
		// Starts as reached, so a missing level config blocks new normal farmland.
		boolean limit = true;
		
		UserLevelConfig lc = ConfigsModel.getInstance().getUserLevelConfig(
				UserModel.getInstance().getUser().getLevel());

		if (lc != null) {
			// 可增加普通农场上限
			int farmLimit = lc.getFarmLimit();

			// 当前已有的普通农场个数
			int curFarmCount = FarmlandsModel.getInstance()
					.getNormalFarmlandCount();

			// 冰窖中的普通农场个数
			int warehouseFramCount = WarehouseModel.getInstance()
					.getWarehouse().getNormalFarmlandCount();

			// Placed and stored normal farmland count together. Example: limit 5 with 3 placed and
			// 2 stored gives 5, which is not below 5, so the limit is reached.
			if ((curFarmCount + warehouseFramCount) < farmLimit) {
				limit = false;
			}
		}
		
		return limit;
	}

	/**
	 * Lists the configs of one tab and binds each to a recycled cell; the tab type is fixed when
	 * the adapter is built.
	 */
	class MarketAdapter extends BaseAdapter {

		private List<FacilityConfig> _datas;
		/**
		 * Shared buffer that time() fills with the unit label for the duration it returns; getView
		 * reads it right after.
		 */
		private StringBuilder _sb = new StringBuilder();

		private User _user;

		/**
		 * Tab 0 is the new tab, 1 buildings, 2 decor and 3 miracles, each taken from ConfigsModel.
		 */
		public MarketAdapter(int type) {
			_user = UserModel.getInstance().getUser();
			switch (type) {
			case 0:
				getMarkeItems(ConfigsModel.getInstance().getNewTabContent());
				break;
			case 1:
				getMarkeItems(ConfigsModel.getInstance().getBuildingTabContent());
				break;
			case 2:
				getMarkeItems(ConfigsModel.getInstance().getDecorTabContent());
				break;
			case 3:
				getMarkeItems(ConfigsModel.getInstance().getMiracleTabContent());
				break;
			default:
				break;
			}
		}

		/**
		 * Reuses or creates the list, then keeps each entry cast to FacilityConfig unless it has
		 * passed its disappear level; a null source leaves the list empty.
		 */
		private void getMarkeItems(List<?> fcs) {
			if (_datas == null) {
				_datas = new ArrayList<FacilityConfig>();
			} else {
				_datas.clear();
			}

			int userLevel = UserModel.getInstance().getUser().getLevel();
			if (fcs != null) {
				int size = fcs.size();
				for (int i = 0; i < size; i++) {
					FacilityConfig fc = (FacilityConfig)fcs.get(i);
					int disappearLevel = fc.getDisappearLevel();
					// 0 means the item never disappears. Example: disappear level 10 hides the
					// item for a player at level 10 and shows it at level 9.
					if (disappearLevel == 0 || disappearLevel > userLevel) {
						_datas.add(fc);
					}
				}
			} 
			return;
		}

		@Override
		public int getCount() {
			return _datas.size();
		}

		@Override
		public Object getItem(int position) {
			return _datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MarketTag tag;
			View unit;
			// The cell is built in stages: reset the shared parts, then either the locked layout
			// or the unlocked one, then the class-specific rewards, and finally the reward texts
			// unless a miracle of that type already stands.
			FacilityConfig config = _datas.get(position);
			// New cells cache their child views in a MarketTag; reused cells read it back. Only
			// miracle-tab cells look up _state and _tip, and those two are touched only when _type
			// is 3.
			if (convertView == null) {
				tag = new MarketTag();
				
				if (_type == 3) {
					unit = _marketLayout.getMiracleUnitRoot();
					tag._state = (TextView) unit.findViewById(R.id.id_unit_state);
					tag._tip = (TextView) unit.findViewById(R.id.id_unit_tip);
				} else {
					unit = _marketLayout.getUnitRoot();
				}
				
				tag._name = (TextView) unit.findViewById(R.id.id_unit_name);
				tag._type = (ImageView) unit.findViewById(R.id.id_unit_type);
				tag._money = (TextView) unit.findViewById(R.id.id_unit_money);
				tag._face = (ImageView) unit.findViewById(R.id.id_unit_face);
				tag._timebg = (ImageView) unit.findViewById(R.id.id_unit_timebg);
				tag._p = (TextView) unit.findViewById(R.id.id_unit_p);
				tag._price = (TextView) unit.findViewById(R.id.id_unit_price);
				tag._x = (TextView) unit.findViewById(R.id.id_unit_x);
				tag._xp = (TextView) unit.findViewById(R.id.id_unit_xp);
				tag._timenum = (TextView) unit.findViewById(R.id.id_unit_timenum);
				tag._timeunit = (TextView) unit.findViewById(R.id.id_unit_timeunit);
				tag._lock = (ImageView) unit.findViewById(R.id.id_unit_lock);
				tag._unlock = (TextView) unit.findViewById(R.id.id_unit_unlock);

				tag._woodIcon = (ImageView) unit.findViewById(R.id.id_unit_wood_icon);
				tag._woodNums = (TextView) unit.findViewById(R.id.id_unit_wood_nums);

				tag._stoneIcon = (ImageView) unit.findViewById(R.id.id_unit_stone_icon);
				tag._stoneNums = (TextView) unit.findViewById(R.id.id_unit_stone_nums);

				tag._metalIcon = (ImageView) unit.findViewById(R.id.id_unit_metal_icon);
				tag._metalNums = (TextView) unit.findViewById(R.id.id_unit_metal_nums);

				tag._mistletoeIcon = (ImageView) unit.findViewById(R.id.id_unit_mistletoe_icon);
				tag._iceballIcon = (ImageView) unit.findViewById(R.id.id_unit_iceball_icon);
				tag._gingersnapIcon = (ImageView) unit.findViewById(R.id.id_unit_gingersnap_icon);

				tag._newIcon = (ImageView) unit.findViewById(R.id.id_market_new_icon);
				tag._discountIcon = (RelativeLayout) unit.findViewById(R.id.id_market_discount_icon);
				tag._discountText = (TextView) unit.findViewById(R.id.id_market_discount_text);
				tag._pointer = (ImageView) unit.findViewById(R.id.id_market_pointer);
				unit.setTag(tag);
			} else {
				unit = convertView;
				tag = (MarketTag) unit.getTag();
			}

			// Runs before the other updates, since the pointer state must be cleared on every bind
			// of a recycled cell.
			updateLeadDataFacility(tag._pointer, config);
			
			// All material and avatar slots start hidden; setMaterials and setAvatars show only
			// the slots a config needs.
			tag._woodIcon.setVisibility(View.GONE);
			tag._woodNums.setVisibility(View.GONE);

			tag._stoneIcon.setVisibility(View.GONE);
			tag._stoneNums.setVisibility(View.GONE);

			tag._metalIcon.setVisibility(View.GONE);
			tag._metalNums.setVisibility(View.GONE);

			tag._mistletoeIcon.setVisibility(View.GONE);
			tag._iceballIcon.setVisibility(View.GONE);
			tag._gingersnapIcon.setVisibility(View.GONE);

			tag._name.setText(config.getName());

			// 等级权限
			if (config.getNeedLevel() > _user.getLevel()) {
				// Locked cells show the unlock level and hide price, rewards, discount, new badge
				// and timer. Miracle-tab cells still show the miracle's own image, while other
				// tabs use the generic lock image.
				tag._lock.setVisibility(View.VISIBLE);
				tag._unlock.setVisibility(View.VISIBLE);
				tag._unlock.setText(_activity.getString(R.string.unlock_level_at, config.getNeedLevel()));

				tag._p.setVisibility(View.INVISIBLE);
				tag._price.setVisibility(View.INVISIBLE);
				tag._x.setVisibility(View.INVISIBLE);
				tag._xp.setVisibility(View.INVISIBLE);
				
				tag._newIcon.setVisibility(View.INVISIBLE);
				tag._discountIcon.setVisibility(View.INVISIBLE);

				if (_type == 3) {
					tag._tip.setVisibility(View.GONE);
					tag._state.setVisibility(View.GONE);
					tag._face.setImageBitmap(_marketLayout.getBitmapRes().load(_activity, config, 1, true));
				} else {
					tag._face.setImageBitmap(_marketLayout.getBitmapRes().load(_activity.getResources(), R.drawable.lock_facility));
				}
				
				tag._timebg.setVisibility(View.INVISIBLE);
				tag._timenum.setVisibility(View.INVISIBLE);
				tag._timeunit.setVisibility(View.INVISIBLE);
				tag._type.setVisibility(View.INVISIBLE);
				tag._money.setVisibility(View.INVISIBLE);
			} else {
				tag._lock.setVisibility(View.INVISIBLE);
				tag._unlock.setVisibility(View.INVISIBLE);
				
				// A rate of 1000 means no discount; any other rate shows the badge text from
				// getDiscountNum.
				int rate = ConfigsModel.getInstance().getDiscountRate(config);
				if (rate == 1000) {
					tag._discountIcon.setVisibility(View.GONE);
				} else {
					tag._discountIcon.setVisibility(View.VISIBLE);
					tag._discountText.setText(getDiscountNum(rate));
				}
				
				if (ConfigsModel.getInstance().isNewContent(config)) {
					tag._newIcon.setVisibility(View.VISIBLE);
				} else {
					tag._newIcon.setVisibility(View.GONE);
				}
				
				// Uses the same price-type rule as the click handler, with the price turned red
				// when the balance is too low, so a red price marks a tap that will be ignored.
				if (1 == config.getPriceType()) {
					tag._type.setImageBitmap(_marketLayout.getBitmapRes().load(_activity.getResources(), R.drawable.coins));
					if (config.getDiscountBuildCoin() > CurrencyModel.getInstance().getCurrency().getCoin()) {
						tag._money.setTextColor(Color.rgb(0xff, 0x01, 0x01));
					} else {
						tag._money.setTextColor(Color.rgb(56, 30, 0));
					}
				} else {
					tag._type.setImageBitmap(_marketLayout.getBitmapRes().load(_activity.getResources(), R.drawable.mojo));
					if (config.getDiscountBuildCoin() > CurrencyModel.getInstance().getCurrency().getGold()) {
						tag._money.setTextColor(Color.rgb(0xff, 0x01, 0x01));
					} else {
						tag._money.setTextColor(Color.rgb(56, 30, 0));
					}
				}
				
				// 该奇迹已经建造
				boolean isMiracleCreated = false;
				
				// A miracle whose type already stands on any map gets a status text instead of the
				// tip, loses its discount badge, and has its price, rewards and timer hidden
				// below.
				if (_type == 3) { // 奇迹标签
					tag._state.setVisibility(View.GONE);
					tag._tip.setVisibility(View.VISIBLE);
					// 遍历所有地图上所有奇迹
					List<Map> maps = MapsModel.getInstance().getMapList();
					for (int i = 0; i < maps.size(); i++) {
						Map map = maps.get(i);
						if (map != null && map.getMiracle() != null) {
							if (map.getMiracle().getConfig().getType() == ((BuildingConfig) config)
									.getType()) {
								isMiracleCreated = true;
								
								tag._discountIcon.setVisibility(View.GONE);
								
								tag._tip.setVisibility(View.GONE);
								tag._state.setVisibility(View.VISIBLE);
								tag._state.setText(R.string.market_unit_state);
								break;
							}
						}
					}
				}
				
				// The price and stat views are made visible again here because a recycled cell may
				// have hidden them.
				if (!isMiracleCreated) {
					tag._p.setVisibility(View.VISIBLE);
					tag._price.setVisibility(View.VISIBLE);
					tag._x.setVisibility(View.VISIBLE);
					tag._xp.setVisibility(View.VISIBLE);
					
					tag._timebg.setVisibility(View.VISIBLE);
					tag._timenum.setVisibility(View.VISIBLE);
					tag._timeunit.setVisibility(View.VISIBLE);
					tag._type.setVisibility(View.VISIBLE);
					tag._money.setVisibility(View.VISIBLE);
					
					tag._money.setText(StringUtil.addSeparator(String.valueOf(config.getDiscountBuildCoin()), 
							_activity.getString(R.string.digital_sepatator).charAt(0),
							3));
				} else {
					tag._p.setVisibility(View.GONE);
					tag._price.setVisibility(View.GONE);
					tag._x.setVisibility(View.GONE);
					tag._xp.setVisibility(View.GONE);
					
					tag._timebg.setVisibility(View.GONE);
					tag._timenum.setVisibility(View.GONE);
					tag._timeunit.setVisibility(View.GONE);
					tag._type.setVisibility(View.GONE);
					tag._money.setVisibility(View.GONE);
				}
				
				// Alpha is reset to full because a recycled cell may carry the half alpha set for
				// capped farmland.
				tag._face.setImageBitmap(_marketLayout.getBitmapRes().load(_activity, config));
				tag._face.getDrawable().setAlpha(255);
				
				// Defaults for the reward texts; types that never set them show +0 and 0.
				int xp = 0;
				int p = 0;
				long time = 0;

				if (config instanceof FarmlandConfig) { // 农场信息
					int farmType = ((FarmlandConfig)config).getType();
					// Farmland type 2 only gets a text; type 1 shows the lock and half alpha once
					// the cap is reached, matching the check the click handler makes.
					if (farmType == 2) {
						setTagVisible(tag, R.string.farmland_magic_string);
					} else if (farmType == 1) {
						if (isNormalFramlandLimit()) {
							tag._lock.setVisibility(View.VISIBLE);
							tag._face.getDrawable().setAlpha(127);
							setTagVisible(tag, R.string.farmland_limit);
						} else {
							setTagVisible(tag, R.string.farmland_string);
						}
					}
				} else if (config instanceof DecorConfig) {
					// Avatars and materials share the wood, stone and metal number fields, so a
					// material in the same slot as an avatar overwrites that avatar's number.
					DecorConfig dc = (DecorConfig) config;
					setAvatars(tag, dc.getNeedAvatars());
					setMaterials(tag, dc.getNeedMaterials());
					setTagVisible(tag, R.string.decor_addhappiness_string, dc.getHappiness());
				} else if (config instanceof BuildingConfig) {

					BuildingConfig bc = (BuildingConfig) config;
					
					BuildingConditionInfo bci = bc
							.getBuildingConditionInfo(1);

					// 奇迹已经建造的情况下隐藏材料信息
					if (!isMiracleCreated) {
						// Material needs come from condition level 1; they are left hidden for a
						// miracle that already stands.
						setMaterials(tag, bci._needMaterials);
					}

					// Building type picks the detail line: type 1 shows coin, experience and
					// duration from level 1, type 6 shows coin and duration, type 2 names the
					// material it makes, and types 4, 5, 7 and 8 show only a text. The text-only
					// cases call setTagVisible, which hides the stat views the final block fills.
					int buildingType = bc.getType();
					if (buildingType == 1) { // 生产建筑信息
						p = bc.getBuildingLevelInfo(1).produceCoin;
						xp = bc.getBuildingLevelInfo(1).produceExp;
						time = time(bc.getBuildingLevelInfo(1).produceDuration);

					} else if (buildingType == 2) { // 工具坊信息
						bc = (ManufacturerConfig) bc;
						int mid = ((ManufacturerConfig) bc)
								.getInfo(1, 1).mid;
						Material m = MaterialsModel.getInstance().getMaterial(mid);
						if (m != null) {
							setTagVisible(tag, R.string.manufacturer, m.getName());
						}
					} else if (buildingType == 6) { // 发电厂
						p = bc.getBuildingLevelInfo(1).produceCoin;
						time = time(bc.getBuildingLevelInfo(1).produceDuration);
						setTagVisible(tag, R.string.mojo_string);
					} else if (buildingType == 4) { // 金币插值奇迹
						bc = (MiracleConfig) bc;
						// Turns a rate in thousandths into a whole percent gain, e.g. 1150 gives
						// (1150 - 1000) / 10 = 15.
						p = (((MiracleConfig) bc).getInfo(1).rate - 1000) / 10;
						setTagVisible(tag, R.string.coin_string);
					} else if (buildingType == 5) { // 经验插值奇迹
						bc = (MiracleConfig) bc;
						p = (((MiracleConfig) bc).getInfo(1).rate - 1000) / 10;
						setTagVisible(tag, R.string.xp_string);
					} else if (buildingType == 7) { // 速度奇迹
						bc = (MiracleConfig) bc;
						p = (((MiracleConfig) bc).getInfo(1).rate - 1000) / 10;
						setTagVisible(tag, R.string.speed_string);
					} else if (buildingType == 8) { // 回收奇迹
						setTagVisible(tag, R.string.one_key_harvest_string);
					}
				}

				// Reads _sb right after the switch, so its unit matches the last time() call.
				if (!isMiracleCreated) {
					tag._timeunit.setText(_sb.toString());
					tag._timenum.setText("" + time);
					tag._xp.setText(_activity.getString(R.string.add_sign)
							+ StringUtil.addSeparator(String.valueOf(xp),
									_activity.getString(R.string.digital_sepatator).charAt(0), 3));
					tag._price.setText(_activity.getString(R.string.add_sign)
							+ StringUtil.addSeparator(String.valueOf(p),
									_activity.getString(R.string.digital_sepatator).charAt(0), 3));
				}
			}

			return unit;
		}
		
		/**
		 * Turns a rate in thousandths into the percent taken off, e.g. 800 gives (1000 - 800) / 10
		 * = 20, shown as "20%".
		 */
		private String getDiscountNum(int rate) {
			int num = (1000 - rate) / 10;
			return num + "%";
		}  

		/**
		 * For each required material, shows the required count in the slot for ids 1, 2 or 3; the
		 * text turns red when the player holds fewer, and a material the player lacks counts as 0.
		 * Example: needing 20 wood while holding 15 shows a red 20. Other ids get no slot.
		 */
		public void setMaterials(MarketTag tag, Material[] materials) {
			if (materials != null) {
				for (int i = 0; i < materials.length; i++) {

					Material m = materials[i];
					Material mm = MaterialsModel.getInstance().getMaterial(
							m.getMid());
					int count = 0;
					if (mm != null) {
						count = mm.getCount();
					}

					if (m.getMid() == 1) {
						tag._woodIcon.setVisibility(View.VISIBLE);
						tag._woodNums.setVisibility(View.VISIBLE);
						tag._woodNums.setText(String.valueOf(m.getCount()));
						
						if (count < m.getCount()) {
							tag._woodNums.setTextColor(Color.rgb(0xff, 0x01, 0x01));
						} else {
							tag._woodNums.setTextColor(Color.rgb(56, 30, 0));
						}
						
					} else if (m.getMid() == 2) {
						tag._stoneIcon.setVisibility(View.VISIBLE);
						tag._stoneNums.setVisibility(View.VISIBLE);
						tag._stoneNums.setText(String.valueOf(m.getCount()));
						
						if (count < m.getCount()) {
							tag._stoneNums.setTextColor(Color.rgb(0xff, 0x01, 0x01));
						} else {
							tag._stoneNums.setTextColor(Color.rgb(56, 30, 0));
						}
						
					} else if (m.getMid() == 3) {
						tag._metalIcon.setVisibility(View.VISIBLE);
						tag._metalNums.setVisibility(View.VISIBLE);
						tag._metalNums.setText(String.valueOf(m.getCount()));
						
						if (count < m.getCount()) {
							tag._metalNums.setTextColor(Color.rgb(0xff, 0x01, 0x01));
						} else {
							tag._metalNums.setTextColor(Color.rgb(56, 30, 0));
						}
					}
				}
			}
		}
		
		/**
		 * Same scheme as setMaterials for avatar ids 1 to 3, but each avatar uses its own icon
		 * with the wood, stone or metal number field.
		 */
		public void setAvatars(MarketTag tag, Avatar[] avatars) {
			if (avatars != null) {
				for (int i = 0; i < avatars.length; i++) {

					Avatar avatar = avatars[i];
					Avatar a = AvatarsModel.getInstance().getAvatar(
							avatar.getAid());
					int count = 0;
					if (a != null) {
						count = a.getCount();
					}

					if (avatar.getAid() == 1) {
						tag._mistletoeIcon.setVisibility(View.VISIBLE);
						tag._woodNums.setVisibility(View.VISIBLE);
						tag._woodNums.setText(String.valueOf(avatar.getCount()));
						
						if (count < avatar.getCount()) {
							tag._woodNums.setTextColor(Color.rgb(0xff, 0x01, 0x01));
						} else {
							tag._woodNums.setTextColor(Color.rgb(56, 30, 0));
						}
						
					} else if (avatar.getAid() == 2) {
						tag._iceballIcon.setVisibility(View.VISIBLE);
						tag._stoneNums.setVisibility(View.VISIBLE);
						tag._stoneNums.setText(String.valueOf(avatar.getCount()));
						
						if (count < avatar.getCount()) {
							tag._stoneNums.setTextColor(Color.rgb(0xff, 0x01, 0x01));
						} else {
							tag._stoneNums.setTextColor(Color.rgb(56, 30, 0));
						}
						
					} else if (avatar.getAid() == 3) {
						tag._gingersnapIcon.setVisibility(View.VISIBLE);
						tag._metalNums.setVisibility(View.VISIBLE);
						tag._metalNums.setText(String.valueOf(avatar.getCount()));
						
						if (count < avatar.getCount()) {
							tag._metalNums.setTextColor(Color.rgb(0xff, 0x01, 0x01));
						} else {
							tag._metalNums.setTextColor(Color.rgb(56, 30, 0));
						}
					}
				}
			}
		}

		/**
		 * Replaces the stat rows with one line of text in the unlock field, formatted from a
		 * string resource and args; the timer and the price and experience views are hidden.
		 */
		private void setTagVisible(MarketTag tag, int unlockStringID,
				Object... args) {
			tag._unlock.setVisibility(View.VISIBLE);
			tag._unlock.setText(_activity.getString(unlockStringID, args));

			tag._timebg.setVisibility(View.INVISIBLE);
			tag._timenum.setVisibility(View.INVISIBLE);
			tag._timeunit.setVisibility(View.INVISIBLE);

			tag._p.setVisibility(View.INVISIBLE);
			tag._price.setVisibility(View.INVISIBLE);
			tag._x.setVisibility(View.INVISIBLE);
			tag._xp.setVisibility(View.INVISIBLE);
		}

		/**
		 * Returns the largest whole unit among seconds, minutes, hours and days that divides the
		 * duration exactly, and leaves that unit's label in _sb. Examples: 7200000 ms gives 7200
		 * s, then 120 min, then 2 h, and 2 % 24 is not 0, so the result is 2 with the hour label;
		 * 90000 ms gives 90 s, which does not divide by 60, so it stays 90 seconds.
		 */
		private long time(long timeInMill) {

			long timeInMill1 = timeInMill / 1000;
			_sb.delete(0, _sb.length());
			_sb.append(_activity.getString(R.string.time_second));

			// A zero duration stops here, giving 0 with the second label.
			if (timeInMill1 != 0
					&& timeInMill1 % 60 == 0) {
				timeInMill1 = timeInMill1 / 60;
				_sb.delete(0, _sb.length());
				_sb.append(_activity.getString(R.string.time_minute));

				if (timeInMill1 % 60 == 0) {
					timeInMill1 = timeInMill1 / 60;
					_sb.delete(0, _sb.length());
					_sb.append(_activity.getString(R.string.time_hour));

					if (timeInMill1 % 24 == 0) {
						timeInMill1 = timeInMill1 / 24;
						_sb.delete(0, _sb.length());
						_sb.append(_activity.getString(R.string.time_day));
					}
				}
			}
			return timeInMill1;
		}

	}

	/**
	 * Posts the resolved string to the activity's handler with fixed what, arg1 and arg2 codes.
	 */
	public void sendMessage(int stringId) {
		Message msg = _activity.getHandler().obtainMessage();
		msg.what = 12;
		msg.arg1 = 0;
		msg.arg2 = 1002;
		msg.obj = String.valueOf(_activity.getString(stringId));
		_activity.getHandler().sendMessage(msg);
	}
	
	/**
	 * Buildings check condition level 1 materials and decor checks its own list; any other config,
	 * a null list or an empty list passes. A material the player lacks entirely fails, as does
	 * holding fewer than required.
	 */
	private boolean isMaterialsEnoughForFacility(FacilityConfig bc){
		
		Material[] materials = null;
		if (bc instanceof BuildingConfig) {
			BuildingConfig bco = (BuildingConfig) bc;
			BuildingConditionInfo bci = bco.getBuildingConditionInfo(1);
			materials = bci._needMaterials;
		}else if (bc instanceof DecorConfig) {
			DecorConfig dc = (DecorConfig) bc;
			materials = dc.getNeedMaterials();
		}

		if (materials != null) {
			for (int i = 0; i < materials.length; i++) {

				Material m = materials[i];
				Material mm = MaterialsModel.getInstance().getMaterial(
						m.getMid());

				if (mm == null) {
					return false;
				} else if (mm != null && mm.getCount() < m.getCount()) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Only decor has avatar needs, so every other config passes; an avatar the player lacks, or
	 * holds too few of, fails.
	 */
	private boolean isAvatarsEnoughForFacility(FacilityConfig bc){
		
		Avatar[] avatars = null;
		if (bc instanceof DecorConfig) {
			DecorConfig dc = (DecorConfig) bc;
			avatars = dc.getNeedAvatars();
		}

		if (avatars != null) {
			for (int i = 0; i < avatars.length; i++) {
				Avatar avatar = avatars[i];
				Avatar a = AvatarsModel.getInstance().getAvatar(
						avatar.getAid());

				if (a == null) {
					return false;
				} else if (a != null && a.getCount() < avatar.getCount()) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * View holder cached on each grid cell with setTag, so rebinding skips the findViewById calls.
	 */
	class MarketTag {
		ImageView _face;
		RelativeLayout _discountIcon;
		ImageView _newIcon;
		TextView _name;
		ImageView _lock;
		TextView _unlock;

		TextView _money;
		TextView _timenum;
		TextView _timeunit;
		ImageView _timebg;
		TextView _p;
		TextView _price;
		TextView _x;
		TextView _xp;
		
		ImageView _pointer;
		ImageView _type;
		
		TextView _discountText;

		TextView _woodNums;
		TextView _stoneNums;
		TextView _metalNums;

		ImageView _woodIcon;
		ImageView _stoneIcon;
		ImageView _metalIcon;
		ImageView _mistletoeIcon;
		ImageView _iceballIcon;
		ImageView _gingersnapIcon;

		/**
		 * Looked up only for miracle-tab cells, and null in cells of other tabs.
		 */
		TextView _state;
		TextView _tip;
	}
}
