/*
 * Shows and drives an info panel for one manufacturer building, kept as a single static instance.
 * show() builds the panel on first use or after hide(), then fills the name, the level, and four
 * production options with their coin cost and product amount from the building's config at its
 * current level. One shared click listener handles the buttons: a produce button calls
 * BuildingsModel.produceMaterial with the option number, upgrade sends a message carrying the
 * building sid, and close just hides. Every path then calls hide(), which removes the view,
 * recycles the loaded bitmaps and drops the instance. show() must run before any click, because
 * produce reads the sid it stores.
 */
package com.melverio.game.miraclecity.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.LevelImageView;
import com.melverio.game.layout.ManufacturerInfoLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.BuildingsModel;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.Manufacturer;
import com.melverio.game.miraclecity.model.ManufacturerConfig;
import com.melverio.game.miraclecity.model.ManufacturerProduceInfo;
import com.melverio.game.miraclecity.model.MessageSender;

import java.io.IOException;

public class ManufacturerInfoDialog {

	private MiracleCityActivity _activity;
	private ManufacturerInfoLayout _manufacturerInfoLayout;
	private View _dialog;
	/**
	 * Non-null only between show() and hide(); every static method works through this instance.
	 */
	private static ManufacturerInfoDialog _this;
	private TextView _name;
	private LevelImageView _levelNow;
	private ImageView _closeBtn;
	/**
	 * Indices 0 to 3 are the four produce buttons and index 4 is the upgrade button, in the order
	 * the constructor finds them.
	 */
	private ImageView[] _buttons = new ImageView[5];
	private TextView[] _costs = new TextView[4];
	/**
	 * Profit text colors, indexed by material id minus one, so the material id must be 1 to 3.
	 */
	private int[] _corlors = new int[3];
	private TextView[] _profits = new TextView[4];
	private ImageView[] _material = new ImageView[4];
	private ImageView _fully;
	/**
	 * Sid of the building on display, set by show() after setBuildingInfo and read by produce().
	 */
	private long _sbid;
	/**
	 * Option numbers passed to produce(); each one maps to the same 1-based option index given to
	 * produceMaterial.
	 */
	public static final int PRODUCE_MESSAGE_1 = 1;
	public static final int PRODUCE_MESSAGE_2 = 2;
	public static final int PRODUCE_MESSAGE_3 = 3;
	public static final int PRODUCE_MESSAGE_4 = 4;

	/**
	 * One listener serves every button and picks the action from the clicked view's id.
	 */
	private View.OnClickListener _btnsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_close_click:
				MiracleCityActivity.playSound(Sounds.Close);
				ManufacturerInfoDialog.hide();
				break;
			case R.id.id_manufacturer_produce1:
				MiracleCityActivity.playSound(Sounds.Normal);
				// Each produce and upgrade branch hides the panel after acting, so one tap
				// performs one action and closes it.
				produce(PRODUCE_MESSAGE_1);
				ManufacturerInfoDialog.hide();
				break;
			case R.id.id_manufacturer_produce2:
				MiracleCityActivity.playSound(Sounds.Normal);
				produce(PRODUCE_MESSAGE_2);
				ManufacturerInfoDialog.hide();
				break;
			case R.id.id_manufacturer_produce3:
				MiracleCityActivity.playSound(Sounds.Normal);
				produce(PRODUCE_MESSAGE_3);
				ManufacturerInfoDialog.hide();
				break;
			case R.id.id_manufacturer_produce4:
				MiracleCityActivity.playSound(Sounds.Normal);
				produce(PRODUCE_MESSAGE_4);
				ManufacturerInfoDialog.hide();
				break;
			case R.id.id_upgrade:
				MiracleCityActivity.playSound(Sounds.Normal);
				if (_building != null) {
					// The sid comes from the building loaded in setBuildingInfo, and the message
					// sends it boxed as a Long in obj.
					_sbid = _building.getSid();
					Message msg = Message.obtain();
					msg.what = 14;
					msg.obj = _sbid;
					MessageSender.getInstance().sendMessage(msg);
				}
				ManufacturerInfoDialog.hide();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Private, so only show() creates an instance; it inserts the layout into the activity's root
	 * view and then looks up every child view.
	 */
	private ManufacturerInfoDialog(MiracleCityActivity activity) {
		_activity = activity;

		_manufacturerInfoLayout = ManufacturerInfoLayout.getLayout();
		_manufacturerInfoLayout.fillUpInParent(_activity, _activity
				.getRootView(), _activity.getGameLayout());
		_dialog = _activity.findViewById(R.id.id_manufacturer_info);
		_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// consume clicks so they do not reach the background layout
			}
		});
		_buttons[0] = (ImageView) _dialog
				.findViewById(R.id.id_manufacturer_produce1);
		_buttons[0].setOnClickListener(_btnsListener);
		_buttons[1] = (ImageView) _dialog
				.findViewById(R.id.id_manufacturer_produce2);
		_buttons[1].setOnClickListener(_btnsListener);
		_buttons[2] = (ImageView) _dialog
				.findViewById(R.id.id_manufacturer_produce3);
		_buttons[2].setOnClickListener(_btnsListener);
		_buttons[3] = (ImageView) _dialog
				.findViewById(R.id.id_manufacturer_produce4);
		_buttons[3].setOnClickListener(_btnsListener);
		_buttons[4] = (ImageView) _dialog.findViewById(R.id.id_upgrade);
		_buttons[4].setOnClickListener(_btnsListener);
		_fully = (ImageView) _dialog.findViewById(R.id.id_fully_upgraded);
		_fully.setOnClickListener(_btnsListener);
		_closeBtn = (ImageView) _dialog.findViewById(R.id.id_close_click);
		_closeBtn.setOnClickListener(_btnsListener);

		_name = (TextView) _dialog.findViewById(R.id.id_manufacturer_name);
		_levelNow = (LevelImageView) _dialog.findViewById(R.id.id_level_now);

		_costs[0] = (TextView) _dialog.findViewById(R.id.id_manufacturer_cost1);
		_costs[1] = (TextView) _dialog.findViewById(R.id.id_manufacturer_cost2);
		_costs[2] = (TextView) _dialog.findViewById(R.id.id_manufacturer_cost3);
		_costs[3] = (TextView) _dialog.findViewById(R.id.id_manufacturer_cost4);

		_profits[0] = (TextView) _dialog.findViewById(R.id.id_manufacturer_100);
		_profits[1] = (TextView) _dialog.findViewById(R.id.id_manufacturer_200);
		_profits[2] = (TextView) _dialog.findViewById(R.id.id_manufacturer_400);
		_profits[3] = (TextView) _dialog.findViewById(R.id.id_manufacturer_600);

		_material[0] = (ImageView) _dialog
				.findViewById(R.id.id_manufacturer_wood1);
		_material[1] = (ImageView) _dialog
				.findViewById(R.id.id_manufacturer_wood2);
		_material[2] = (ImageView) _dialog
				.findViewById(R.id.id_manufacturer_wood3);
		_material[3] = (ImageView) _dialog
				.findViewById(R.id.id_manufacturer_wood4);

		_corlors[0] = 0xFF513601;
		_corlors[1] = 0xFF233A54;
		_corlors[2] = 0xFF4D1909;
	}

	private Building _building;

	/**
	 * Looks the building up by sid and casts it to Manufacturer; if the model returns null,
	 * nothing is changed and the views keep their current contents.
	 */
	private void setBuildingInfo(long sbid) throws IOException {
		_building = (Manufacturer) BuildingsModel.getInstance().getBuilding(sbid);

		if (_building != null) {
			ManufacturerConfig config = (ManufacturerConfig) _building
					.getConfig();
			int level = _building.getLevel();
			_name.setText(_building.getName());
			_levelNow.setLevel(level);
			// Level 3 counts as the top level: the upgrade button is hidden and the fully-upgraded
			// image is shown in its place.
			if (_building.getLevel() == 3) {
				_buttons[4].setVisibility(View.INVISIBLE);
				_fully.setVisibility(View.VISIBLE);
			} else {
				_buttons[4].setVisibility(View.VISIBLE);
				_fully.setVisibility(View.INVISIBLE);
			}

			int mid = config.getInfo(level, 1).mid;// material id produced at
			// this level
			String fileName = "material_" + mid + ".png";

			// All four options share this single bitmap; hide() later releases it through
			// recycleAll.
			Bitmap bitmap = _manufacturerInfoLayout.getBitmapRes().load(
					_activity, fileName);

			ManufacturerProduceInfo info[] = new ManufacturerProduceInfo[4];// cost
			// and product of each option

			for (int i = 1; i <= 4; i++) {
				_material[i - 1].setImageBitmap(bitmap);

				info[i - 1] = config.getInfo(level, i);

				// The comparison is strict, so an option costs too much only when its coin cost
				// exceeds the player's coins. For example, a cost of 500 with 300 coins turns the
				// text red and disables the button, while a cost of 300 stays clickable.
				if (info[i - 1].coin > CurrencyModel.getInstance()
						.getCurrency().getCoin()) {
					_costs[i - 1].setTextColor(Color.RED);
					_buttons[i - 1].setClickable(false);
				}
				_costs[i - 1].setText("" + info[i - 1].coin);
				_profits[i - 1].setText(showprofit(info[i - 1].product));
				// The color index comes from the material id, so material id 2 selects
				// _corlors[1].
				_profits[i - 1].setTextColor(_corlors[mid - 1]);
			}
			if (_building.getLevel() == 3) {
				_buttons[4].setVisibility(View.INVISIBLE);
				_fully.setVisibility(View.VISIBLE);
			} else {
				_buttons[4].setVisibility(View.VISIBLE);
				_fully.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Puts the add_sign string resource in front of the number, so a product of 100 shows as that
	 * sign followed by 100.
	 */
	private String showprofit(int profit) {
		return _activity.getString(R.string.add_sign) + profit;
	}

	/**
	 * If setBuildingInfo throws, _sbid keeps its old value, although the instance may already have
	 * been created.
	 */
	public static void show(MiracleCityActivity activity, long sbid)
			throws IOException {
		if (_this == null) {
			_this = new ManufacturerInfoDialog(activity);
		}
		_this.setBuildingInfo(sbid);
		_this._sbid = sbid;
	}

	/**
	 * Does nothing when the panel is not shown. Clearing _this makes the next show() rebuild the
	 * layout from scratch.
	 */
	public static void hide() {
		if (_this != null) {
			_this._activity.getRootView().removeView(_this._dialog);
			_this._manufacturerInfoLayout.getBitmapRes().recycleAll();
			_this = null;
		}
	}

	/**
	 * True only while an instance exists and its dialog view is set to VISIBLE.
	 */
	public static boolean isVisible() {
		return _this != null
				&& _this._dialog.getVisibility() == View.VISIBLE;
	}

	private void produce(int message) {
		// Fetches the building from the model again by _sbid, then passes the option number
		// unchanged as 1 to 4; any other value does nothing.
		_building = BuildingsModel.getInstance().getBuilding(_sbid);
		switch (message) {
		case PRODUCE_MESSAGE_1:
			BuildingsModel.getInstance().produceMaterial(_building, 1);
			break;
		case PRODUCE_MESSAGE_2:
			BuildingsModel.getInstance().produceMaterial(_building, 2);
			break;
		case PRODUCE_MESSAGE_3:
			BuildingsModel.getInstance().produceMaterial(_building, 3);
			break;
		case PRODUCE_MESSAGE_4:
			BuildingsModel.getInstance().produceMaterial(_building, 4);
			break;

		default:
			break;
		}
	}
}
