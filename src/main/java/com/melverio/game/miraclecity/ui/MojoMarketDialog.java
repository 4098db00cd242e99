/*
 * Runs the crystal shop panel. show builds the layout once, runs the activity's purchase setup,
 * pauses game rendering, then fills six fixed offers; hide resumes rendering and frees the views.
 * One listener serves the close button, the free-crystals button and the six offer slots. A
 * purchase is routed by matching the clicked id against btn_ids and bg_ids and handing the item id
 * at the same index to the activity. Whenever FreeCrystalsModel has no entries, the free button is
 * swapped for a disabled image.
 */
package com.melverio.game.miraclecity.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.MojoMarketLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.FreeCrystalsModel;

public class MojoMarketDialog {

	private static MojoMarketDialog _this;

	private MiracleCityActivity _activity;
	private MojoMarketLayout _mojoMarketLayout;

	private View _dialog;

	private ImageView _closeBtn;
	private TextView _email;
	private ImageView _freeBtn;
	private ImageView _freedisBtn;

	/**
	 * These five arrays and the four id tables below are parallel: index i in each refers to the
	 * same offer, so adding an offer means growing all of them together.
	 */
	private ImageView[] _crystalBg = new ImageView[6];
	private ImageView[] _crystalIcon = new ImageView[6];
	private ImageView[] _buyBtn = new ImageView[6];
	private TextView[] _crystalNum = new TextView[6];
	private TextView[] _crystalCost = new TextView[6];
	public final static int[] btn_ids = { R.id.id_mojo_buy_1, R.id.id_mojo_buy_2, R.id.id_mojo_buy_3, R.id.id_mojo_buy_4,
			R.id.id_mojo_buy_5, R.id.id_mojo_buy_6 };
	public final static int[] bg_ids = { R.id.id_mojo_bg_1, R.id.id_mojo_bg_2, R.id.id_mojo_bg_3, R.id.id_mojo_bg_4,
			R.id.id_mojo_bg_5, R.id.id_mojo_bg_6 };
	public final static int[] icon_ids = { R.id.id_mojo_icon_1, R.id.id_mojo_icon_2, R.id.id_mojo_icon_3,
			R.id.id_mojo_icon_4, R.id.id_mojo_icon_5, R.id.id_mojo_icon_6 };
	/**
	 * Product ids handed to buyItem, one per slot, in the same order as btn_ids.
	 */
	public final static String[] item_ids = { "newcrystal1", "newcrystal2", "newcrystal3", "newcrystal4",
			"newcrystal5", "newcrystal6" };

	private MojoMarketDialog(MiracleCityActivity activity) {
		_activity = activity;
		_mojoMarketLayout = MojoMarketLayout.getLayout();
		_mojoMarketLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());
		_dialog = _activity.findViewById(R.id.id_mojo_market);

		_closeBtn = (ImageView) _dialog.findViewById(R.id.id_close_click);
		_closeBtn.setOnClickListener(_btnsListener);

		SpannableString ss = new SpannableString(_activity.getString(R.string.contact_us));
		// Only the first ten characters of the contact string become a mailto link. The resource
		// text must be at least that long, or setSpan throws, and it must begin with the words
		// meant to be tapped.
		ss.setSpan(new URLSpan("mailto:support@mail.example"), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		_email = (TextView) _dialog.findViewById(R.id.id_mojo_email);
		_email.setText(ss);
		// Without LinkMovementMethod, the URLSpan would still render, but tapping it would not
		// open anything.
		_email.setMovementMethod(LinkMovementMethod.getInstance());

		_freeBtn = (ImageView) _dialog.findViewById(R.id.id_mojo_free);
		_freeBtn.setOnClickListener(_btnsListener);

		// Disabled look for the free button; it gets no listener.
		_freedisBtn = (ImageView) _dialog.findViewById(R.id.id_mojo_free_dis);

		for (int i = 0; i < btn_ids.length; i++) {
			_buyBtn[i] = (ImageView) _dialog.findViewById(btn_ids[i]);
			_buyBtn[i].setOnClickListener(_btnsListener);
		}

		for (int i = 0; i < bg_ids.length; i++) {
			_crystalBg[i] = (ImageView) _dialog.findViewById(bg_ids[i]);
			// Backgrounds share the listener, so tapping anywhere on an offer card starts a
			// purchase, not only the button. The icons get no listener.
			_crystalBg[i].setOnClickListener(_btnsListener);
		}

		for (int i = 0; i < icon_ids.length; i++) {
			_crystalIcon[i] = (ImageView) _dialog.findViewById(icon_ids[i]);
		}

		_crystalNum[0] = (TextView) _dialog.findViewById(R.id.id_mojo_num_1);
		_crystalNum[1] = (TextView) _dialog.findViewById(R.id.id_mojo_num_2);
		_crystalNum[2] = (TextView) _dialog.findViewById(R.id.id_mojo_num_3);
		_crystalNum[3] = (TextView) _dialog.findViewById(R.id.id_mojo_num_4);
		_crystalNum[4] = (TextView) _dialog.findViewById(R.id.id_mojo_num_5);
		_crystalNum[5] = (TextView) _dialog.findViewById(R.id.id_mojo_num_6);

		_crystalCost[0] = (TextView) _dialog.findViewById(R.id.id_mojo_price_1);
		_crystalCost[1] = (TextView) _dialog.findViewById(R.id.id_mojo_price_2);
		_crystalCost[2] = (TextView) _dialog.findViewById(R.id.id_mojo_price_3);
		_crystalCost[3] = (TextView) _dialog.findViewById(R.id.id_mojo_price_4);
		_crystalCost[4] = (TextView) _dialog.findViewById(R.id.id_mojo_price_5);
		_crystalCost[5] = (TextView) _dialog.findViewById(R.id.id_mojo_price_6);

	}

	private OnClickListener _btnsListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			if (id == R.id.id_close_click) {
				MiracleCityActivity.playSound(Sounds.Close);
				MojoMarketDialog.hide();
			} else if (id == R.id.id_mojo_free) {
				MiracleCityActivity.playSound(Sounds.Normal);

				// Posts empty message 123 to the game's handler; the shop stays open.
				_activity.getGame().getHandler().sendEmptyMessage(123);

			} else {

				// Any id not handled above lands here. The sound always plays, but if the id
				// matches neither table, nothing is bought.
				MiracleCityActivity.playSound(Sounds.Normal);
				for (int i = 0; i < MojoMarketDialog.btn_ids.length; i++) {
					// Slot i matches either its button id or its background id; a tap on
					// id_mojo_bg_3 gives i = 2 and buys newcrystal3.
					if (id == MojoMarketDialog.btn_ids[i] || id == MojoMarketDialog.bg_ids[i]) {
						_activity.buyItem(MojoMarketDialog.item_ids[i]);
						break;
					}
				}
			}
		}

	};

	private void setMojoInfo() {

		// Rechecked on every show, so the free button reflects the model as of that call; a null
		// list and an empty list both show the disabled image.
		if (FreeCrystalsModel.getInstance().getFreeCrystalsDatas() == null
				|| FreeCrystalsModel.getInstance().getFreeCrystalsDatas().size() < 1) {
			_freedisBtn.setVisibility(View.VISIBLE);
			_freeBtn.setVisibility(View.GONE);
		} else {
			_freedisBtn.setVisibility(View.GONE);
			_freeBtn.setVisibility(View.VISIBLE);
		}

		// Crystal counts and prices are fixed in code, not read from the store; prices are
		// formatted through the crystal_cost string.
		_crystalNum[0].setText("80");
		_crystalNum[1].setText("140");
		_crystalNum[2].setText("300");
		_crystalNum[3].setText("470");
		_crystalNum[4].setText("640");
		_crystalNum[5].setText("1000");

		_crystalCost[0].setText(_activity.getString(R.string.crystal_cost, 2.99));
		_crystalCost[1].setText(_activity.getString(R.string.crystal_cost, 4.99));
		_crystalCost[2].setText(_activity.getString(R.string.crystal_cost, 9.99));
		_crystalCost[3].setText(_activity.getString(R.string.crystal_cost, 14.99));
		_crystalCost[4].setText(_activity.getString(R.string.crystal_cost, 19.99));
		_crystalCost[5].setText(_activity.getString(R.string.crystal_cost, 29.99));

		// Slots share icons in pairs: 1 and 2, 3 and 4, then 5 and 6.
		_crystalIcon[0].setImageResource(R.drawable.crystal_1);
		_crystalIcon[1].setImageResource(R.drawable.crystal_1);
		_crystalIcon[2].setImageResource(R.drawable.crystal_2);
		_crystalIcon[3].setImageResource(R.drawable.crystal_2);
		_crystalIcon[4].setImageResource(R.drawable.crystal_3);
		_crystalIcon[5].setImageResource(R.drawable.crystal_3);

	}

	/**
	 * Each call repeats initPurchase, pauseRender, the refill and the tracking event, even when
	 * the shop is already open.
	 */
	public static void show(MiracleCityActivity activity) {
		if (_this == null) {
			_this = new MojoMarketDialog(activity);
		}
		_this._activity.initPurchase();
		_this._activity.pauseRender();
		_this.setMojoInfo();
		MiracleCityApplication.tracker.trackEvent("crystal shop", "visit", "", 0);
	}

	public static void hide() {
		if (_this != null) {
			// Pairs with pauseRender in show, so the game resumes drawing once the shop is
			// removed.
			_this._activity.resumeRender();
			_this._activity.getRootView().removeView(_this._dialog);
			_this._mojoMarketLayout.getBitmapRes().recycleAll();
			_this = null;
		}

	}

	/**
	 * False both when no shop exists and when its root view is not VISIBLE.
	 */
	public static boolean isVisible() {
		return (_this != null && _this._dialog.getVisibility() == View.VISIBLE);

	}

}
