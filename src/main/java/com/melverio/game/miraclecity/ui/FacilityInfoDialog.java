/*
 * Shows a popup for one farmland, looked up by id in FarmlandsModel. It lists the planted crop's
 * name, icon, produce time and coins, the remaining grow time, the speed-up cost and a progress
 * percentage. show builds the popup at the given position once and refills it on every call. The
 * speed-up button reads the farmland again by the stored id and either accelerates it and closes,
 * or posts message 32 to the game handler when gold is below the cost. Durations from the model
 * are in milliseconds and are shown as hours, minutes and seconds.
 */
package com.melverio.game.miraclecity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.FacilityInfoLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.Farmland;
import com.melverio.game.miraclecity.model.FarmlandsModel;
import com.melverio.game.miraclecity.model.Plant;
import com.melverio.game.miraclecity.model.PlantConfig;

public class FacilityInfoDialog{
	
	private static FacilityInfoDialog _this;
	
	private MiracleCityActivity _activity;
	
	private FacilityInfoLayout _facilityInfoLayout;
	
	private View _dialog;
	
	private TextView _name;

	private TextView _progressText;
	
	private TextView _remain;
	
	private TextView _speedupPoint;
	
	private TextView _profit;
	
	private ImageView _cropicon; 
	
	private ProgressBar _progress;
	
	private String _time;
	
	/**
	 * Id of the farmland on display; the speed-up handler looks the farmland up again from it.
	 */
	private long _slid;
	
	private Farmland _farmland;
	
	private FacilityInfoDialog(MiracleCityActivity activity ,float x,float y,float width,float height)
	{
		_activity = activity;
		_facilityInfoLayout = FacilityInfoLayout.getLayout(x, y, width, height);
		_facilityInfoLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());
		
		_dialog = _activity.findViewById(R.id.id_facility_info);
		_dialog.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
			}
		});
		
		_name = (TextView) _dialog.findViewById(R.id.id_facility_name);
		_progressText = (TextView) _dialog.findViewById(R.id.id_facility_progress_text);
		_remain = (TextView) _dialog.findViewById(R.id.id_facility_remain);  
		_speedupPoint = (TextView) _dialog.findViewById(R.id.id_facility_speedup_point); 
		_profit = (TextView) _dialog.findViewById(R.id.id_facility_profit);
		
		_cropicon = (ImageView) _dialog.findViewById(R.id.id_facility_cropicon);  
		
		_dialog.findViewById(R.id.id_facility_speedup).setOnClickListener(_listener); 
		_progress = (ProgressBar) _dialog.findViewById(R.id.id_facility_progress_bar);
		
		
		
	}
	
	private View.OnClickListener _listener = new View.OnClickListener(){

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_facility_speedup:
				_farmland = FarmlandsModel.getInstance().getFarmland(_slid);
				// The speed-up cost (getNeedMojo) is compared with the player's gold; gold equal
				// to the cost is enough.
				if(_farmland.getNeedMojo() > CurrencyModel.getInstance().getCurrency().getGold())
				{
					// not enough gold to speed up
					_activity.getGame().getHandler().sendEmptyMessage(32);
				}else{
					MiracleCityActivity.playSound(Sounds.CrystalSpeedup);
					FarmlandsModel.getInstance().accelerateFarmland(_farmland);
					FacilityInfoDialog.hide();
				}
				break;
			}
		}
		
	};

	private void setFacilityInfo(long slid) {
		_farmland = FarmlandsModel.getInstance().getFarmland(slid);
		if(_farmland != null)
		{		
			// Stays null when nothing is planted, and the name then falls back to the generic
			// farmland string.
			String name = null;
			Plant plant = _farmland.getPlant();
			if(plant != null)
			{
				PlantConfig p = plant.getConfig();
				name = p.getName();
				_cropicon.setImageBitmap(_facilityInfoLayout.getBitmapRes().load(_activity,p));
				_profit.setText(showProfit(changetime(p.getProduceDuration()), p.getProduceCoin()));
				
			}

			if(name != null)
			{
				_name.setText(name);
			}
			else
			{
				_name.setText(R.string.farmland);
			}

		// These fields are filled whether or not a plant exists; nothing at all is updated when
		// the id has no farmland.
		_remain.setText(changetime(_farmland.getRemainDuration()));
		_speedupPoint.setText(String.valueOf(_farmland.getNeedMojo()));
		// The same percentage feeds both the bar and the label, which has the localized percent
		// sign appended.
		int progress = _farmland.getDurationPercent();
		_progressText.setText(new StringBuilder(String.valueOf(progress))
				.append(_activity.getString(R.string.percentage_sign)).toString());
		_progress.setProgress(progress);
		}
	}

	private String changetime(long millisecond)
	{
		long _hour = 0;
		long _minute = 0;
		long _second = 0;
		// Holds hours, minutes and seconds in that order, matching the unit strings in _c; the
		// initial zeros are overwritten below.
		long[] _t = {_hour,_minute,_second};
		String[] _c = {_activity.getString(R.string.unit_hour, " "),_activity.getString(R.string.unit_minute, " "),_activity.getString(R.string.unit_second, " ")};
		long _s = millisecond / 1000;
		// Below one second (0 to 999 ms) a fixed zero-seconds string is returned, since showtime
		// would otherwise produce an empty one.
		if(_s < 1)
		{
			_time = _activity.getString(R.string.unit_zero_second);
		}
		else
		{
			// Trace for 3,725,000 ms: 3725 s gives 5 s, then 62 min gives 2 min and 1 h; hours are
			// not wrapped, so 90 hours stay 90.
			_t[2] = _s % 60;
			long _m = _s / 60;
			_t[1] = _m % 60;
			long _h = _m / 60 ;
			_t[0] = _h; 
			_time = showtime(_t,_c);
		}
		return _time;
	}
	
	/**
	 * Appends each nonzero value followed by its unit and skips zeros, so 3,605,000 ms reads as 1
	 * hour and 5 seconds with no minutes part.
	 */
	private String  showtime(long[]data,String[] separator)  
	{   
	    StringBuilder sb = new StringBuilder();
	    for(int i=0; i<data.length; i++)  
	    {  
	        if(data[i] >= 1)  
	        {  
	            sb.append(data[i]);  
	            sb.append(separator[i]);
	        } 
	        
	    }   
	    
	    return sb.toString();
	    
	}
	
	private String showProfit(String time, int coins)
	{
		return time + "  " + _activity.getString(R.string.add_sign) + coins + _activity.getString(R.string.buildinginfo_coins);
	}
	
	public static void show(MiracleCityActivity activity,long sfid,float x ,float y,float width, float height)
	{
		if(_this == null)
		{
			_this = new FacilityInfoDialog(activity,x,y,width,height);
		}
		// If the popup is already open, the new position is ignored and only the contents and
		// stored id change.
		_this.setFacilityInfo(sfid);
		_this._slid = sfid;
	}
	
	public static void hide()
	{
		if(_this != null)
		{
			_this._activity.getRootView().removeView(_this._dialog);
			_this._facilityInfoLayout.getBitmapRes().recycleAll();
			_this = null;
		}
	}
	public static boolean isVisible()
	{
		return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
	}
	
	
	
}
