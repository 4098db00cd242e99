/*
 * Shows a crop list for one farmland plot and plants the picked crop if the player's level and
 * coins allow it. show() builds one static instance on first use, which lays its views into the
 * activity's root view, and then setCrop fills the list and scrolls it back to where it was. A
 * click stores the scroll position in static fields, plants the crop and calls hide(config).
 * hide(config) moves the tutorial on or resets it, removes the view, recycles the bitmaps and
 * drops the instance. While tutorial action 7 is active, a pointer animates on the row whose fid
 * matches the tutorial's current argument.
 */
package com.melverio.game.miraclecity.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.IdleFarmLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.ConfigsModel;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.Farmland;
import com.melverio.game.miraclecity.model.FarmlandsModel;
import com.melverio.game.miraclecity.model.LeadDatasModel;
import com.melverio.game.miraclecity.model.PlantConfig;
import com.melverio.game.miraclecity.model.User;
import com.melverio.game.miraclecity.model.UserModel;

import java.util.ArrayList;
import java.util.List;

public class IdleFarmDialog {

	private static IdleFarmDialog instance;

	private MiracleCityActivity _activity;
	private IdleFarmLayout _idleFarmLayout;

	private View _dialog;
	private ListView _cropList;

	private User _user;
	/**
	 * Set by show() right after setCrop, and read by the click listener to find the plot to plant.
	 */
	private long _slid;
	private String _time;

	/**
	 * One list is shared by every adapter this instance creates; each new CropListAdapter clears
	 * and refills it rather than building its own.
	 */
	private ArrayList<PlantConfig> _datas = null;
	
	/**
	 * Static, so the scroll position outlives hide() nulling the instance and is restored the next
	 * time the dialog opens. It is shared by all plots, not kept per plot.
	 */
	private static int lastPosition;
	private static int scrollOffset;

	private IdleFarmDialog(MiracleCityActivity activity, float left, float bottom) {

		_activity = activity;
		_idleFarmLayout = IdleFarmLayout.getLayout( left, bottom);
		_idleFarmLayout.fillUpInParent(_activity, _activity.getRootView(),
				_activity.getGameLayout());
		_dialog = _activity.findViewById(R.id.id_idle_farm);
		// Consume clicks so they do not reach the views behind the dialog
		_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		_cropList = (ListView) _dialog.findViewById(R.id.id_idle_farm_list);
		_cropList.setOnItemClickListener(_cropClickListener);

		_user = UserModel.getInstance().getUser();
	}

	/**
	 * The pointer is hidden and its animation cleared first because rows are recycled, and a
	 * reused row would otherwise keep the pointer from another crop. It is shown again only while
	 * tutorial action 7 is active and this crop's fid equals the tutorial argument.
	 */
	private void updateLeadDataPlant(ImageView pointer, PlantConfig detail){
		pointer.setVisibility(View.INVISIBLE);
		pointer.clearAnimation();
		pointer.setAnimation(null);
		if(detail != null){
			LeadDatasModel leadDatasModel = LeadDatasModel.getInstance();
			if (leadDatasModel.checkLeadDataAction(7)) {
				int fid = leadDatasModel.getCurrentTutorialArg01();
				if(fid == detail.getFid()){
					pointer.setVisibility(View.VISIBLE);
					pointer.setAnimation(_idleFarmLayout.getAnimation());
				} 
			}
		}

	}
	/**
	 * Runs only while tutorial action 7 is active. Picking the crop the tutorial expects marks
	 * step 7 with setLeadData(7). Any other crop, or null from the plain hide(), calls
	 * resetLeadData(31002) instead.
	 */
	private void updateLeadDataPlantSelected(PlantConfig detail){
		LeadDatasModel leadDatasModel = LeadDatasModel.getInstance();
		if (leadDatasModel.checkLeadDataAction(7)) {
			int fid = leadDatasModel.getCurrentTutorialArg01();
			if(detail != null && detail.getFid() == fid){
				LeadDatasModel.getInstance().setLeadData(7);
			} else {
				LeadDatasModel.getInstance().resetLeadData(31002);
			}
		}
	}

	private void setCrop(long slid) {

		// The farmland returned here is dereferenced at once, so slid must name an existing plot.
		Farmland farmland = FarmlandsModel.getInstance().getFarmland(slid);
		_cropList.setAdapter(new CropListAdapter(farmland.getConfig().getType()));
		_cropList.setSelectionFromTop(lastPosition, scrollOffset);
	}
	class CropListAdapter extends BaseAdapter {
		public CropListAdapter(int type) {

			if (_datas == null) {
				_datas = new ArrayList<PlantConfig>();
			} else {
				_datas.clear();
			}
			List<PlantConfig> plist = null;

			// Type 1 takes the ordinary plant list and any other type takes the magic plant list.
			// Only configs whose getValidate() is true are kept, in list order.
			if (type == 1) {
				plist = ConfigsModel.getInstance().getPlantConfigList();
			} else {

				plist = ConfigsModel.getInstance().getMagicPlantConfigList();
			}

			if(plist != null){
				for (int i = 0; i < plist.size(); i++) {
					PlantConfig config = plist.get(i);
					if (config.getValidate()) {
						_datas.add(config);
					}
				}
			}

		}

		@Override
		public int getCount() {
			return _datas != null ? _datas.size() : 0;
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

			View view = null;
			if (_datas != null) {
				PlantConfig config = _datas
						.get(position);
				CropListItemTag tag;
				// On the first use of a row, the row view is built from the layout and its child
				// lookups are cached in the tag. Recycled rows reuse that tag.
				if (convertView == null) {
					view = _idleFarmLayout.getUtilRoot();
					tag = new CropListItemTag();
					tag._face = (ImageView) view
							.findViewById(R.id.id_idle_farm_face);
					tag._name = (TextView) view
							.findViewById(R.id.id_idle_farm_name);
					tag._earn = (TextView) view
							.findViewById(R.id.id_idle_farm_earn);
					tag._spend = (TextView) view
							.findViewById(R.id.id_idle_farm_spend);
					tag._cost = (TextView) view
							.findViewById(R.id.id_idle_farm_cost);
					tag._coin = (ImageView) view
							.findViewById(R.id.id_idle_farm_coin);
					tag._needlevel = (TextView) view
							.findViewById(R.id.id_idle_farm_needlevel);
					tag._pointer = (ImageView) view
							.findViewById(R.id.id_idle_farm_pointer);
					view.setTag(tag);
				} else {
					view = convertView;
					tag = (CropListItemTag) view.getTag();
				}

				updateLeadDataPlant(tag._pointer, config);
				tag._face.setImageBitmap(_idleFarmLayout.getBitmapRes().load(_activity,config));
				tag._name.setText(config.getName());

				// A crop that needs a higher level is dimmed to alpha 128, and the "at level" text
				// replaces the earn, time and cost views. For example, need level 10 with the user
				// at 8 takes this branch. Both branches set every visibility, colour and alpha
				// because the row may be recycled from the other state.
				if (config.getNeedLevel() > _user.getLevel()) {
					tag._earn.setVisibility(View.GONE);
					tag._spend.setVisibility(View.GONE);
					tag._cost.setVisibility(View.GONE);
					tag._coin.setVisibility(View.GONE);
					tag._needlevel.setVisibility(View.VISIBLE);

					tag._needlevel.setText(setNeedLevel(config.getNeedLevel()));
					tag._name.setTextColor(Color.argb(128, 115, 63, 1));
					tag._face.setAlpha(128);
					tag._needlevel.setTextColor(Color.argb(128, 0, 0, 0));
				} else {
					tag._earn.setVisibility(View.VISIBLE);
					tag._spend.setVisibility(View.VISIBLE);
					tag._cost.setVisibility(View.VISIBLE);
					tag._coin.setVisibility(View.VISIBLE);
					tag._needlevel.setVisibility(View.GONE);

					tag._earn.setText(setEarn(config
							.getProduceCoin(), config.getProduceExp()));
					tag._spend.setText(setSpend(config
							.getProduceDuration()));

					tag._cost.setText(String.valueOf(config.getPrice()));

					// An unaffordable price is shown in red, but the row stays in the list; the
					// click handler ignores it.
					if (config.getPrice() > CurrencyModel.getInstance().getCurrency().getCoin()) {
						tag._cost.setTextColor(Color.rgb(255, 1, 1));
					} else {
						tag._cost.setTextColor(Color.rgb(56, 30, 0));
					}
					tag._name.setTextColor(Color.argb(255, 115, 63, 1));
					tag._face.setAlpha(255);
				}

			}
			return view;
		}
	}
	
	private AdapterView.OnItemClickListener _cropClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			CropListAdapter adapter = (CropListAdapter) parent.getAdapter();
			PlantConfig config = (PlantConfig) adapter.getItem(position);
			
			// scrollOffset is the row's top relative to the list's top, worked out from screen
			// coordinates. A row at screen y 500 in a list at y 300 gives 200, which setCrop later
			// passes to setSelectionFromTop.
			lastPosition = position;
			int[] _location = new int[] {-1, -1};
			view.getLocationOnScreen(_location);
			int top =  _location[1];
			
			parent.getLocationOnScreen(_location);
			top -= _location[1];
			scrollOffset = top;
			
			
			Farmland farmland = FarmlandsModel.getInstance().getFarmland(_slid);
			// A locked or unaffordable crop does nothing and leaves the dialog open. Otherwise a
			// sound plays, the plot is planted and the dialog closes, with the config passed on
			// for the tutorial check.
			if (config.getNeedLevel() <= _user.getLevel()
					&& config.getPrice() <= CurrencyModel.getInstance()
							.getCurrency().getCoin()) {
				
				MiracleCityActivity.playSound(Sounds.Cultivate);
				FarmlandsModel.getInstance().plantFarmland(farmland, config.getFid());
				hide(config);

			}

		}
	};

	class CropListItemTag {
		ImageView _face;
		TextView _name;
		TextView _earn;
		TextView _spend;
		TextView _cost;
		TextView _needlevel;
		ImageView _coin;
		ImageView _pointer;
	}

	private String setEarn(int coins, int xp) {
		return _activity.getString(R.string.earns) + coins
				+ _activity.getString(R.string.coins," ") + xp
				+ _activity.getString(R.string.xp);
	}

	private String setSpend(long produceDuration) {
		return _activity.getString(R.string.farm_spend," ")
				+ changetime(produceDuration);
	}

	private String setNeedLevel(int needlevel) {
		return _activity.getString(R.string.at_level, needlevel);
	}

	/**
	 * Turns milliseconds into hour, minute and second text. For 3,723,000 ms: 3723 s gives seconds
	 * 3, minutes 62 with 2 left, and hours 1. Anything under 1000 ms returns the zero-second
	 * string instead. The array starts as copies of the zero locals, and the slots are then
	 * overwritten.
	 */
	private String changetime(long intTime) {
		long _hour = 0;
		long _minute = 0;
		long _second = 0;

		long[] _t =new long[]{_hour,_minute,_second};
        
		
        String[] _c =new String[]{
                _activity.getString(R.string.unit_hour," "),
                _activity.getString(R.string.unit_minute," "),
                _activity.getString(R.string.unit_second," "),
        };
        _second = intTime / 1000;
        
		
        if (_second < 1) {
            _time = _activity.getString(R.string.unit_zero_second);

        } else {
            _t[2] = _second % 60;
            _minute = _second / 60;
            _t[1] = _minute % 60;
            _hour = _minute / 60;
            _t[0] = _hour;
            _time = showtime(_t,_c);

        }
        return _time;
	}

    /**
     * Parts equal to zero are skipped, so 3,600,000 ms shows only the hour part. arr and str are
     * matched by index.
     */
    private String showtime(long[] arr, String[] str) {
        StringBuilder sb = new StringBuilder();
        for(int i=0; i < arr.length; i++){
            if(arr[i] >= 1L){
                sb.append(arr[i]).append(str[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Marks tutorial step 6 on every call. left and bottom are used only when the instance is
     * first created; a later call reuses the existing layout.
     */
    public static void show(MiracleCityActivity acvitity, long slid,float left, float bottom) {
    	LeadDatasModel.getInstance().setLeadData(6);
		if (instance == null) {
			instance = new IdleFarmDialog(acvitity, left, bottom);
		}
		instance.setCrop(slid);
		instance._slid = slid;
	}

	public static void hide() {
		hide(null);
	}
	/**
	 * The tutorial check runs before the instance is cleared. Recycling all bitmaps and nulling
	 * the instance means the next show() rebuilds the layout from scratch.
	 */
	public static void hide(PlantConfig detail) {
		if (instance != null) {
			instance.updateLeadDataPlantSelected(detail);
			instance._activity.getRootView().removeView(instance._dialog);
			instance._idleFarmLayout.getBitmapRes().recycleAll();
			instance = null;
		}
	}

	public static boolean isVisible() {
		return instance != null && instance._dialog.getVisibility() == View.VISIBLE;
	}

}
