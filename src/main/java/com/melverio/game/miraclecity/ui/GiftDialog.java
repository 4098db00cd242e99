/*
 * Drives the in-game gift dialog, a single shared instance with three tabs: received gifts,
 * sending gifts to friends, and a lucky wheel. Static show/hide create and tear down the instance,
 * and static updateDatas/openGifts forward model callbacks to it only while its view is visible.
 * Clicks go through one shared listener that either changes local UI state or fires model requests
 * behind a ProgressDialog. The results come back as numeric codes to updateData, which hides the
 * progress dialog and redraws. Each tab change flows onSelectedChanged → selectType →
 * onTypeChanged, which reloads that tab's data and sets which views are visible.
 */
package com.melverio.game.miraclecity.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.GiftLayout;
import com.melverio.game.layout.RoundImageView;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.ConfigsModel;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.DecorConfig;
import com.melverio.game.miraclecity.model.FriendsModel;
import com.melverio.game.miraclecity.model.Gift;
import com.melverio.game.miraclecity.model.GiftsModel;
import com.melverio.game.miraclecity.model.LuckyWheelConfig;
import com.melverio.game.miraclecity.model.MessageSender;
import com.melverio.game.miraclecity.model.User;
import com.melverio.game.miraclecity.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Works only through the static _this instance; the constructor is private and runs inside show,
 * so every instance method assumes the views found there are non-null.
 */
public class GiftDialog {

	/**
	 * These four positions are shared by setArrowBtn (received-gift arrows) and setFriendLiseBtn
	 * (friend paging); SINGLE disables everything, TOP and BOTTOM disable one end.
	 */
	private static final int TOP = 0;
	private static final int BOTTOM = 1;
	private static final int NORMAL = 3;
	private static final int SINGLE = 4;

	/**
	 * Mirrors _type for static callers, so updateLuckyWheelDatas can tell whether the wheel tab is
	 * showing; it is set in onTypeChanged and never cleared by hide.
	 */
	public static int TYPE;
	/**
	 * Number of friends requested per loadFriends call; _page counts pages of this size from 0.
	 */
	private static final int PAGE_SIZE = 5;

	private MiracleCityActivity _activity;
	private GiftLayout _giftLayout;
	private Game _game;

	private View _dialog;
	private View _lottery;
	private ImageView[] _bgs = new ImageView[3];
	private ImageView[] _buttons = new ImageView[3];
	private ImageView[] _itemBg = new ImageView[6];
	private ImageView _closeBtn;
	private ImageView _return;
	private ImageView _reply;
	private ImageView _noreturn;
	private ImageView _top;
	private ImageView _previous;
	private ImageView _next;
	private ImageView _leftarrow;
	private ImageView _rightarrow;
	private ImageView _giftpic;
	private ImageView _openmoreBtn;
	private ImageView _lock;
	private ImageView _cannotopenmore;
	
	private TextView _openmoreExplanation;
	private ImageView _isopenicon;
	private ImageView _giftsendicon;
	private ImageView _giftlight;
	private TextView _limitExplanation;
	private TextView _openmoreCost;
	private TextView _num;
	private TextView _fromname;
	private TextView _from;
	
	
	private TextView _mojo;
	private TextView _luckywheelItem1;
	private TextView _luckywheelItem2;
	private TextView _luckywheelItem3;
	private TextView _luckywheelItem4;
	private TextView _luckywheelItem5;
	private TextView _luckywheelItem6;

	private RelativeLayout _circle;
	private RelativeLayout _new;
	private RelativeLayout _friend;
	private RelativeLayout _isopenbg;
	private ListView _friendListView;

	private RoundImageView _round;
	private ImageView _normalspinButton;
	private ImageView _normalstopButton;
	private ImageView _mojospinButton;
	private ImageView _mojostopButton;
	private ImageView _mojoBtn;

	private boolean _isSent;
	/**
	 * Count shown in _num; set from the model's gift list size and reduced by one each time an
	 * open result arrives in the six-argument updateData.
	 */
	private int _newnum;
	private int _thisGift;
	/**
	 * Opens left today, read once in the constructor and then only decremented locally, so it
	 * drives whether the gift picture or the open-more button handles a tap.
	 */
	private int _giftTodayLeft;
	
	/**
	 * Set when the friend tab is entered so the next friend-list result (code 52) picks the
	 * initial paging state, then cleared.
	 */
	private boolean _firstlist;
	/**
	 * True from a spin click until code 112 arrives; while true, the open and send tab buttons
	 * ignore clicks.
	 */
	private boolean _isRolling;
	/**
	 * Records which spin started the wheel, so code 111 enables the matching stop button: normal
	 * when true, mojo when false.
	 */
	private boolean _normalbutton;
	
	private LuckyWheelConfig _luckwheelConfig;
	/**
	 * Index into _itemBg of the highlighted wheel slot; -1 hides all six highlights.
	 */
	private int _selectedGift = -1;
	/**
	 * Wheel slot weights in item order; they add up to 1.000 (.072+.186+.139+.242+.050+.311) and
	 * are passed to the wheel both for drawing (setPercents) and for landing (setTargetGift).
	 */
	float[] data = new float[] { .072f, .186f, .139f, .242f, .050f, .311f };

	/**
	 * Received gifts copied from GiftsModel by updateGifts, each paired with the type and item id
	 * learned when it is opened here.
	 */
	private List<LocalGift> _localGiftList;
	private ArrayList<User> _friendsList;
	/**
	 * Position of the gift shown in the received tab; setGiftData and the open/return/reply clicks
	 * all read _localGiftList at this index.
	 */
	private int _index;

	private int _page;
	/**
	 * -1 means no tab selected, which makes the next onSelectedChanged always rebuild; show resets
	 * it for that reason.
	 */
	private int _type = -1;
	private FriendAdapter _friendAdapter;

	/**
	 * Single live dialog; null after hide, so the next show builds fresh views and bitmaps.
	 */
	private static GiftDialog _this;

	/**
	 * One listener serves every button, dispatching on view id; it is also attached to views whose
	 * ids have no case here, and those clicks do nothing.
	 */
	private View.OnClickListener _btnsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Clicks are dropped while a message or progress dialog is up, so a pending request
			// can't be re-triggered or overlapped.
			if (MessageDialog.isVisible()) {
				return;
			}

			if (ProgressDialog.isVisible()) {
				return;
			}

			switch (v.getId()) {

			case R.id.id_gift_open_click:
				// Tab switches away from the wheel are blocked while it spins, so the stop and
				// result handling always find the wheel tab's views in place.
				if (!_isRolling) {
					MiracleCityActivity.playSound(Sounds.Tab);
					onSelectedChanged(0);
				}
				break;
			case R.id.id_gift_send_click:
				if (!_isRolling) {
					MiracleCityActivity.playSound(Sounds.Tab);
					onSelectedChanged(1);
				}
				break;
			case R.id.id_gift_lottery_click:
				MiracleCityActivity.playSound(Sounds.Tab);
				onSelectedChanged(2);
				break;

			case R.id.id_gift_lottery_normal_spin:
				MiracleCityActivity.playSound(Sounds.Normal);
				// Mark the spin as normal before starting so code 111 knows which stop button to
				// enable.
				_normalbutton = true;
				_isRolling = true;
				// Clearing the highlight before spinning means a result outside grid 1–6 in code
				// 112 leaves nothing highlighted.
				_selectedGift = -1;
				showSelectedGift();
				_normalspinButton.setVisibility(View.GONE);
				_normalstopButton.setVisibility(View.VISIBLE);
				_normalstopButton.setImageResource(R.drawable.b_stop_a);
				// The stop button appears greyed and disabled; code 111 later swaps its image and
				// enables it.
				_normalstopButton.setEnabled(false);
				_round.setGame(_game);
				_round.setFriction(200f);
				_round.setSpeed(0);
				break;
			case R.id.id_gift_lottery_normal_stop:
				MiracleCityActivity.playSound(Sounds.Normal);
				_normalstopButton.setImageResource(R.drawable.b_stop_a);
				_normalstopButton.setEnabled(false);
				// The landing grid comes from the model, not from the wheel's motion;
				// setTargetGift then steers the wheel to it using the same weights it was drawn
				// with.
				_thisGift = GiftsModel.getInstance().getLuckyWheelGrid();
				_round.setTargetGift(_thisGift, data);
				break;

			case R.id.id_gift_lottery_mojo_spin:
				// A mojo spin needs at least 1 gold; with 0 it only sends handler code 32 and
				// leaves the wheel idle.
				if (CurrencyModel.getInstance().getCurrency().getGold() < 1) {
					_activity.getGame().getHandler().sendEmptyMessage(32);
					break;
				}
				MiracleCityActivity.playSound(Sounds.Normal);
				_normalbutton = false;
				_isRolling = true;
				_selectedGift = -1;
				showSelectedGift();
				_mojospinButton.setVisibility(View.GONE);
				_mojostopButton.setVisibility(View.VISIBLE);
				_mojostopButton.setImageResource(R.drawable.b_stop_a);
				_mojostopButton.setEnabled(false);
				// Shows gold minus the one-gold spin cost straight away; code 115 later rewrites
				// this from the model.
				_mojo.setText(String.valueOf(CurrencyModel.getInstance().getCurrency().getGold() - 1));
				_round.setGame(_game);
				_round.setFriction(200f);
				_round.setSpeed(0);
				break;
			case R.id.id_gift_lottery_mojo_stop:
				MiracleCityActivity.playSound(Sounds.Normal);
				_mojostopButton.setImageResource(R.drawable.b_stop_a);
				_mojostopButton.setEnabled(false);
				_thisGift = GiftsModel.getInstance().getLuckyWheelGrid();
				_round.setTargetGift(_thisGift, data);
				break;

			case R.id.id_mojo_click:
				MiracleCityActivity.playSound(Sounds.Normal);
				_activity.getGame().getHandler().sendEmptyMessage(32);
				break;

			case R.id.id_gift_close:
				MiracleCityActivity.playSound(Sounds.Close);
				hide();
				break;
			case R.id.id_gift_lock:
				MiracleCityActivity.playSound(Sounds.Normal);
				Message msg = _game.getHandler().obtainMessage();
				msg.what = 12;
				msg.arg1 = 7;
				_game.getHandler().sendMessage(msg);
				break;

			case R.id.id_gift_return:
				MiracleCityActivity.playSound(Sounds.Normal);
				// Returning a gift sends one back to the sender of the gift currently shown; code
				// 43 then marks every gift from that uid as sent.
				Gift gift = _localGiftList.get(_index)._gift;
				ProgressDialog.show(_activity);
				GiftsModel.getInstance().sendGift(gift.getFromUid());
				break;
			case R.id.id_gift_reply:
				MiracleCityActivity.playSound(Sounds.Normal);
				Gift giftt = _localGiftList.get(_index)._gift;
				// Posts handler code 28 with the sender's uid in both int args and the sender's
				// name as the message object.
				_game.getHandler().sendMessage(
						_game.getHandler().obtainMessage(28, giftt.getFromUid(), giftt.getFromUid(),
								giftt.getFromUname()));
				break;

			case R.id.id_gift_left_click:
				MiracleCityActivity.playSound(Sounds.Normal);
				// setGiftData sets the arrows itself and this call then sets them again; moving
				// left can only reach index 0 (TOP) or a middle index.
				_index = _index - 1;
				setGiftData();
				if (_index == 0) {
					setArrowBtn(TOP);
				} else {
					setArrowBtn(NORMAL);
				}
				break;
			case R.id.id_gift_right_click:
				MiracleCityActivity.playSound(Sounds.Normal);
				// Mirror of the left arrow: reaching the last index disables the right arrow via
				// BOTTOM.
				_index = _index + 1;
				setGiftData();
				if (_index == _localGiftList.size() - 1) {
					setArrowBtn(BOTTOM);
				} else {
					setArrowBtn(NORMAL);
				}
				break;

			case R.id.id_gift_pic:
				// The picture opens a gift only while today's open count is above zero; once it
				// reaches zero the open-more button takes over, and both send the same openGift
				// request.
				if (_giftTodayLeft > 0) {
					MiracleCityActivity.playSound(Sounds.Normal);
					openGift();
				}
				break;
			case R.id.id_gift_openmore_btn:
				if (_giftTodayLeft < 1) {
					MiracleCityActivity.playSound(Sounds.Normal);
					openGift();
				}
				break;
			case R.id.id_gift_friend_top:
				MiracleCityActivity.playSound(Sounds.NextPage);
				ProgressDialog.show(_activity);
				// Each paging click shows a progress dialog and requests a page; code 52 refreshes
				// the list when it arrives.
				_page = 0;
				FriendsModel.getInstance().loadFriends(_page, PAGE_SIZE);
				setFriendLiseBtn(TOP);
				break;
			case R.id.id_gift_friend_previous:
				MiracleCityActivity.playSound(Sounds.NextPage);
				ProgressDialog.show(_activity);
				// Going back to page 0 disables the top and previous buttons; for example, moving
				// from page 1 to page 0 selects TOP.
				_page = _page - 1;
				FriendsModel.getInstance().loadFriends(_page, PAGE_SIZE);
				if (_page > 0) {
					setFriendLiseBtn(NORMAL);
				} else {
					setFriendLiseBtn(TOP);
				}
				break;
			case R.id.id_gift_friend_next:
				MiracleCityActivity.playSound(Sounds.NextPage);
				ProgressDialog.show(_activity);
				_page = _page + 1;
				FriendsModel.getInstance().loadFriends(_page, PAGE_SIZE);
				// The next-button state is chosen from hasNextPage immediately after the request
				// is issued, not when code 52 arrives.
				if (FriendsModel.getInstance().hasNextPage()) {
					setFriendLiseBtn(NORMAL);
				} else {
					setFriendLiseBtn(BOTTOM);
				}
				break;
			}
		}
	};

	/**
	 * Tab highlight: the selected tab's clickable image is hidden and its background shown, and
	 * the opposite for the other two; _buttons and _bgs share indices 0–2.
	 */
	private void selectType(int type) {
		_type = type;
		for (int i = 0; i < _buttons.length; i++) {
			if (_type == i) {
				_buttons[i].setVisibility(View.INVISIBLE);
				_bgs[i].setVisibility(View.VISIBLE);
			} else {
				_buttons[i].setVisibility(View.VISIBLE);
				_bgs[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Runs once per show after a hide. The layout is filled into the activity's root before any
	 * findViewById, because every lookup below searches _dialog.
	 */
	private GiftDialog(MiracleCityActivity activity) {
		_activity = activity;
		_giftLayout = GiftLayout.getLayout();
		_giftLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());

		_game = _activity.getGame();
		_dialog = activity.findViewById(R.id.id_gift);

		_lottery = _dialog.findViewById(R.id.id_gift_lottery_body);
		// swallow clicks so they don't reach the views below the dialog
		_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		_bgs[0] = (ImageView) _dialog.findViewById(R.id.id_gift_open);
		_buttons[0] = (ImageView) _dialog.findViewById(R.id.id_gift_open_click);
		_buttons[0].setOnClickListener(_btnsListener);

		_bgs[1] = (ImageView) _dialog.findViewById(R.id.id_gift_send);
		_buttons[1] = (ImageView) _dialog.findViewById(R.id.id_gift_send_click);
		_buttons[1].setOnClickListener(_btnsListener);

		_bgs[2] = (ImageView) _dialog.findViewById(R.id.id_gift_lottery);
		_buttons[2] = (ImageView) _dialog.findViewById(R.id.id_gift_lottery_click);
		_buttons[2].setOnClickListener(_btnsListener);

		_itemBg[0] = (ImageView) _dialog.findViewById(R.id.id_gift_lottery_item_1_bg);
		_itemBg[1] = (ImageView) _dialog.findViewById(R.id.id_gift_lottery_item_2_bg);
		_itemBg[2] = (ImageView) _dialog.findViewById(R.id.id_gift_lottery_item_3_bg);
		_itemBg[3] = (ImageView) _dialog.findViewById(R.id.id_gift_lottery_item_4_bg);
		_itemBg[4] = (ImageView) _dialog.findViewById(R.id.id_gift_lottery_item_5_bg);
		_itemBg[5] = (ImageView) _dialog.findViewById(R.id.id_gift_lottery_item_6_bg);

		_closeBtn = (ImageView) _dialog.findViewById(R.id.id_gift_close);
		_closeBtn.setOnClickListener(_btnsListener);

		_return = (ImageView) _dialog.findViewById(R.id.id_gift_return);
		_return.setOnClickListener(_btnsListener);

		_reply = (ImageView) _dialog.findViewById(R.id.id_gift_reply);
		_reply.setOnClickListener(_btnsListener);
		
		_noreturn = (ImageView) _dialog.findViewById(R.id.id_gift_noreturn);
		_noreturn.setOnClickListener(_btnsListener);

		_top = (ImageView) _dialog.findViewById(R.id.id_gift_friend_top);
		_top.setOnClickListener(_btnsListener);
		_previous = (ImageView) _dialog.findViewById(R.id.id_gift_friend_previous);
		_previous.setOnClickListener(_btnsListener);
		_next = (ImageView) _dialog.findViewById(R.id.id_gift_friend_next);
		_next.setOnClickListener(_btnsListener);

		_leftarrow = (ImageView) _dialog.findViewById(R.id.id_gift_left_click);
		_leftarrow.setOnClickListener(_btnsListener);
		_rightarrow = (ImageView) _dialog.findViewById(R.id.id_gift_right_click);
		_rightarrow.setOnClickListener(_btnsListener);

		_giftpic = (ImageView) _dialog.findViewById(R.id.id_gift_pic);
		_giftpic.setOnClickListener(_btnsListener);

		_openmoreBtn = (ImageView) _dialog.findViewById(R.id.id_gift_openmore_btn);
		_openmoreBtn.setOnClickListener(_btnsListener);

		_lock = (ImageView) _dialog.findViewById(R.id.id_gift_lock);
		_lock.setOnClickListener(_btnsListener);

		_cannotopenmore = (ImageView) _dialog.findViewById(R.id.id_gift_cannot_openmore);

		_openmoreExplanation = (TextView) _dialog.findViewById(R.id.id_gift_openmore_explanation);

		_isopenicon = (ImageView) _dialog.findViewById(R.id.id_gift_isopen_icon);
		_giftsendicon = (ImageView) _dialog.findViewById(R.id.id_gift_friend_icon);
		_giftlight = (ImageView) _dialog.findViewById(R.id.id_gift_light);
		_limitExplanation = (TextView) _dialog.findViewById(R.id.id_gift_limit_explanation);

		_openmoreCost = (TextView) _dialog.findViewById(R.id.id_gift_openmore_cost);

		_num = (TextView) _dialog.findViewById(R.id.id_gift_num);
		_fromname = (TextView) _dialog.findViewById(R.id.id_gift_from_name);
		_from =  (TextView) _dialog.findViewById(R.id.id_gift_from);
		
		_mojo = (TextView) _dialog.findViewById(R.id.id_mojo_txt);

		_luckywheelItem1 = (TextView) _dialog.findViewById(R.id.id_gift_lottery_item_1);
		_luckywheelItem2 = (TextView) _dialog.findViewById(R.id.id_gift_lottery_item_2);
		_luckywheelItem3 = (TextView) _dialog.findViewById(R.id.id_gift_lottery_item_3);
		_luckywheelItem4 = (TextView) _dialog.findViewById(R.id.id_gift_lottery_item_4);
		_luckywheelItem5 = (TextView) _dialog.findViewById(R.id.id_gift_lottery_item_5);
		_luckywheelItem6 = (TextView) _dialog.findViewById(R.id.id_gift_lottery_item_6);

		_circle = (RelativeLayout) _dialog.findViewById(R.id.id_gift_circle);
		_new = (RelativeLayout) _dialog.findViewById(R.id.id_gift_new_gift);
		_friend = (RelativeLayout) _dialog.findViewById(R.id.id_gift_friend);
		_isopenbg = (RelativeLayout) _dialog.findViewById(R.id.id_gift_isopen_bg);

		_friendListView = (ListView) _dialog.findViewById(R.id.id_gift_friend_list);

		_round = (RoundImageView) _dialog.findViewById(R.id.id_gift_lottery_round);
		_normalspinButton = (ImageView) _dialog.findViewById(R.id.id_gift_lottery_normal_spin);
		_normalspinButton.setOnClickListener(_btnsListener);

		_normalstopButton = (ImageView) _dialog.findViewById(R.id.id_gift_lottery_normal_stop);
		_normalstopButton.setOnClickListener(_btnsListener);

		_mojospinButton = (ImageView) _dialog.findViewById(R.id.id_gift_lottery_mojo_spin);
		_mojospinButton.setOnClickListener(_btnsListener);

		_mojostopButton = (ImageView) _dialog.findViewById(R.id.id_gift_lottery_mojo_stop);
		_mojostopButton.setOnClickListener(_btnsListener);

		_mojoBtn = (ImageView) _dialog.findViewById(R.id.id_mojo_click);
		_mojoBtn.setOnClickListener(_btnsListener);

		// Only one spin button is shown: normal while the model reports free wheel spins left,
		// mojo otherwise; both stop buttons start hidden.
		if (GiftsModel.getInstance().getLuckyWheelLeftCount() > 0) {

			_normalspinButton.setVisibility(View.VISIBLE);
			_normalstopButton.setVisibility(View.GONE);

			_mojospinButton.setVisibility(View.GONE);
			_mojostopButton.setVisibility(View.GONE);
		} else {
			_normalspinButton.setVisibility(View.GONE);
			_normalstopButton.setVisibility(View.GONE);

			_mojospinButton.setVisibility(View.VISIBLE);
			_mojostopButton.setVisibility(View.GONE);
		}

		// Starting values only; updateGifts recomputes _newnum when the received tab is shown.
		_newnum = GiftsModel.getInstance().getGiftList().size();
		_giftTodayLeft = GiftsModel.getInstance().getOpenGiftLeftCount();

		_index = 0;

		// The adapter reads _friendsList directly, so it shows nothing until updateFriends fills
		// the list.
		_friendAdapter = new FriendAdapter();
		_friendListView.setAdapter(_friendAdapter);
	}

	/**
	 * Rebuilds the selected tab. For tab 0 the order matters: gifts are copied first, then
	 * setOpenVisible sets the tab's base visibility, and setGiftData overrides it for the current
	 * gift.
	 */
	private void onTypeChanged() {
		if (_type == 0) {
			TYPE = 0;
			updateGifts();
			setOpenVisible();
			setGiftData();
			_lottery.setVisibility(View.GONE);
		} else if (_type == 1) {
			TYPE = 1;
			ProgressDialog.show(_activity);
			setOpenVisible();
			_lottery.setVisibility(View.GONE);
			_page = 0;

			FriendsModel.getInstance().loadFriends(_page, PAGE_SIZE);

			// The friend request is async, so _firstlist lets code 52 set the initial paging
			// buttons once the first page arrives.
			_firstlist = true;

		} else if (_type == 2) {
			TYPE = 2;
			ProgressDialog.show(_activity);
			GiftsModel.getInstance().loadLuckyWheelLeftCount();
			setOpenVisible();
			showSelectedGift();
			_lottery.setVisibility(View.VISIBLE);
			_mojo.setText(String.valueOf(CurrencyModel.getInstance().getCurrency().getGold()));
			updateLuckyWheelData();
			// Gold, labels and weights are refreshed every time the wheel tab is entered, using
			// the user's current level for the config.
			_round.setPercents(data);
		}
	}
	
	/**
	 * Static entry for the model to relabel the wheel, for example after a level change; it acts
	 * only while the wheel tab is showing.
	 */
	public static void updateLuckyWheelDatas(){
		if (_this != null && TYPE == 2) {
			_this.updateLuckyWheelData();
		}
	}

	/**
	 * Labels follow the _itemBg order: 1 mojo, 2 decor, 3 big coins, 4 material, 5 small coins, 6
	 * building. The config stored here is also read by code 112 for coin and mojo amounts.
	 */
	private void updateLuckyWheelData(){
		int userlevel = UserModel.getInstance().getUser().getLevel();
		_luckwheelConfig = ConfigsModel.getInstance().getLuckyWheelConfig(userlevel);
		_luckywheelItem1.setText(_activity.getString(R.string.luckywheel_mojo, _luckwheelConfig.getMojo()));
		_luckywheelItem2.setText(_activity.getString(R.string.luckywheel_decor));
		_luckywheelItem3.setText(_activity.getString(R.string.luckywheel_coins, _luckwheelConfig.getBigCoin()));
		_luckywheelItem4.setText(_activity.getString(R.string.luckywheel_material));
		_luckywheelItem5.setText(_activity.getString(R.string.luckywheel_coins, _luckwheelConfig.getSmallCoin()));
		_luckywheelItem6.setText(_activity.getString(R.string.luckywheel_building));
	}
	
	/**
	 * Shows the background of slot _selectedGift only; with -1 all six are hidden.
	 */
	private void showSelectedGift() {
		for (int i = 0; i < 6; i++) {
			if (_selectedGift == i) {
				_itemBg[i].setVisibility(View.VISIBLE);
			} else {
				_itemBg[i].setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Sets each tab's fixed visibility. Tab 0 shows the gift browser and hides friend paging, tab
	 * 1 the reverse, and tab 2 hides both because the wheel is a separate body toggled in
	 * onTypeChanged.
	 */
	private void setOpenVisible() {

		if (_type == 0) {
			_openmoreBtn.setVisibility(View.VISIBLE);
			_openmoreExplanation.setVisibility(View.VISIBLE);
			_limitExplanation.setVisibility(View.VISIBLE);
			_openmoreCost.setVisibility(View.VISIBLE);
			_return.setVisibility(View.VISIBLE);
			_circle.setVisibility(View.VISIBLE);
			_new.setVisibility(View.VISIBLE);
			_leftarrow.setVisibility(View.VISIBLE);
			_rightarrow.setVisibility(View.VISIBLE);
			_cannotopenmore.setVisibility(View.GONE);
			_isopenbg.setVisibility(View.GONE);
			_giftlight.setVisibility(View.GONE);
			_reply.setVisibility(View.GONE);
			_noreturn.setVisibility(View.GONE);
			_friend.setVisibility(View.GONE);
			_top.setVisibility(View.GONE);
			_previous.setVisibility(View.GONE);
			_next.setVisibility(View.GONE);
			_giftsendicon.setVisibility(View.GONE);
		} else if (_type == 1) {
			_openmoreBtn.setVisibility(View.GONE);
			_openmoreExplanation.setVisibility(View.GONE);
			_limitExplanation.setVisibility(View.GONE);
			_openmoreCost.setVisibility(View.GONE);
			_cannotopenmore.setVisibility(View.GONE);
			_isopenbg.setVisibility(View.GONE);
			_return.setVisibility(View.GONE);
			_circle.setVisibility(View.GONE);
			_new.setVisibility(View.GONE);
			_leftarrow.setVisibility(View.GONE);
			_rightarrow.setVisibility(View.GONE);
			_reply.setVisibility(View.GONE);
			_noreturn.setVisibility(View.GONE);
			_giftlight.setVisibility(View.GONE);
			_friend.setVisibility(View.VISIBLE);
			_top.setVisibility(View.VISIBLE);
			_previous.setVisibility(View.VISIBLE);
			_next.setVisibility(View.VISIBLE);
			_giftsendicon.setVisibility(View.VISIBLE);
		} else if (_type == 2) {
			_openmoreBtn.setVisibility(View.GONE);
			_openmoreExplanation.setVisibility(View.GONE);
			_limitExplanation.setVisibility(View.GONE);
			_openmoreCost.setVisibility(View.GONE);
			_cannotopenmore.setVisibility(View.GONE);
			_return.setVisibility(View.GONE);
			_circle.setVisibility(View.GONE);
			_new.setVisibility(View.GONE);
			_leftarrow.setVisibility(View.GONE);
			_rightarrow.setVisibility(View.GONE);
			_reply.setVisibility(View.GONE);
			_noreturn.setVisibility(View.GONE);
			_giftlight.setVisibility(View.GONE);
			_friend.setVisibility(View.GONE);
			_top.setVisibility(View.GONE);
			_previous.setVisibility(View.GONE);
			_next.setVisibility(View.GONE);
			_giftsendicon.setVisibility(View.GONE);
		}
	}

	/**
	 * Dimmed arrows use alpha 0x80 (128 of 255) and are disabled as well, so they look and act
	 * inactive.
	 */
	private void setArrowBtn(int location) {
		switch (location) {
		case TOP:
			_leftarrow.setEnabled(false);
			_leftarrow.setAlpha(0x80);
			_rightarrow.setEnabled(true);
			_rightarrow.setAlpha(0xff);
			break;
		case BOTTOM:
			_leftarrow.setEnabled(true);
			_leftarrow.setAlpha(0xff);
			_rightarrow.setEnabled(false);
			_rightarrow.setAlpha(0x80);
			break;
		case NORMAL:
			_leftarrow.setEnabled(true);
			_leftarrow.setAlpha(0xff);
			_rightarrow.setEnabled(true);
			_rightarrow.setAlpha(0xff);
			break;
		case SINGLE:
			_leftarrow.setEnabled(false);
			_leftarrow.setAlpha(0x80);
			_rightarrow.setEnabled(false);
			_rightarrow.setAlpha(0x80);
			break;
		}
	}

	/**
	 * Redraws the received tab for _localGiftList at _index; it must run after updateGifts and
	 * after any _index or open-state change.
	 */
	private void setGiftData() {
		_giftlight.setVisibility(View.VISIBLE);
		_openmoreCost.setText("1");
		// With no gifts, the picture is swapped for the empty image and disabled, and both arrows
		// go to SINGLE.
		if (_localGiftList == null || _localGiftList.size() == 0) {
			_giftpic.setBackgroundResource(R.drawable.no_gift);
			_giftpic.setEnabled(false);
			_from.setVisibility(View.GONE);
			_fromname.setVisibility(View.GONE);
			_noreturn.setVisibility(View.VISIBLE);
			_reply.setVisibility(View.GONE);
			_return.setVisibility(View.GONE);
			_isopenbg.setVisibility(View.GONE);
			_openmoreBtn.setVisibility(View.GONE);
			_openmoreCost.setTextColor(0xff757575);
			_cannotopenmore.setVisibility(View.VISIBLE);
			_limitExplanation.setVisibility(View.GONE);
			_lock.setVisibility(View.GONE);
			setArrowBtn(SINGLE);
			
		} else {

			// Arrow state from position: a one-item list is SINGLE, the first item TOP, the last
			// BOTTOM. For example, with 3 gifts and _index 1 it is NORMAL.
			if (_localGiftList.size() == 1) {
				setArrowBtn(SINGLE);
			} else if (_index == 0) {
				setArrowBtn(TOP);
			} else if (_index == _localGiftList.size() - 1) {
				setArrowBtn(BOTTOM);
			} else {
				setArrowBtn(NORMAL);
			}
			
			LocalGift localGift = _localGiftList.get(_index);
			Gift gift = localGift._gift;
			_fromname.setText(gift.getFromUname());
			
			// With no opens left today, the lock and open-more button are shown and the cost text
			// takes the active colour; otherwise the "cannot open more" image is shown instead.
			if(_giftTodayLeft < 1){
				_limitExplanation.setVisibility(View.VISIBLE);
				_openmoreBtn.setVisibility(View.VISIBLE);
				_openmoreCost.setTextColor(0xff154465);
				_lock.setVisibility(View.VISIBLE);
				_cannotopenmore.setVisibility(View.GONE);
			}else{
				_limitExplanation.setVisibility(View.GONE);
				_openmoreBtn.setVisibility(View.GONE);
				_openmoreCost.setTextColor(0xff757575);
				_lock.setVisibility(View.GONE);
				_cannotopenmore.setVisibility(View.VISIBLE);
			}
			
			// An already-opened gift overrides the branch above: the picture, lock and open-more
			// button are hidden and the opened-item icon is shown.
			if (gift.getGiftOpen()) {
				_isopenbg.setVisibility(View.VISIBLE);
				_giftpic.setVisibility(View.GONE);
				_lock.setVisibility(View.GONE);
				_openmoreBtn.setVisibility(View.GONE);
				_openmoreCost.setTextColor(0xff757575);
				_cannotopenmore.setVisibility(View.VISIBLE);
				
				// Icon by the type recorded when the open result arrived: 1 decor (looked up by
				// item id), 2 material image 1–3, 3 xp, 4 coins; any other value leaves the icon
				// as it was.
				switch (localGift._giftType) {
				case 1:
					int did = localGift._giftItemId;
					DecorConfig config = ConfigsModel.getInstance().getDecorConfig(did);
					_isopenicon.setImageBitmap(_giftLayout.getBitmapRes().load(_activity, config));
					break;
				case 2:
					int mid = localGift._giftItemId;
					if (mid == 1) {
						_isopenicon.setImageBitmap(_giftLayout.getBitmapRes().load(_activity, "material_1.png"));
					} else if(mid == 2){
						_isopenicon.setImageBitmap(_giftLayout.getBitmapRes().load(_activity, "material_2.png"));
					}else if(mid == 3){
						_isopenicon.setImageBitmap(_giftLayout.getBitmapRes().load(_activity, "material_3.png"));
					}
					break;
				case 3:
					_isopenicon.setImageResource(R.drawable.xp);
					break;
				case 4:
					_isopenicon.setImageResource(R.drawable.gift_coins);
					break;
				}
				
			} else {
				_isopenbg.setVisibility(View.GONE);
				_giftpic.setVisibility(View.VISIBLE);
				_giftpic.setBackgroundResource(R.drawable.gift);
				_giftpic.setEnabled(true);
			}
			
			// Once a gift has been sent back to its sender, the return button is replaced by
			// reply; a gift that wasn't sent back always shows return.
			if (gift.getGiftSent()){
				_return.setVisibility(View.GONE);
				_reply.setVisibility(View.VISIBLE);
				_noreturn.setVisibility(View.GONE);
			} else {
				_return.setVisibility(View.VISIBLE);
				_reply.setVisibility(View.GONE);
				_noreturn.setVisibility(View.GONE);
			}
			
		}
		// Written in both branches so the counter reflects _newnum even when the list is empty.
		_num.setText(String.valueOf(_newnum));

	}

	/**
	 * Does nothing when the tab is already selected; show sets _type to -1 first to force a
	 * rebuild.
	 */
	public void onSelectedChanged(int type) {
		if (_type != type) {
			_type = type;
			selectType(_type);
			onTypeChanged();
		}
	}

	/**
	 * Copies the model's list under its lock so the size and elements are read consistently;
	 * finally makes sure the unlock runs even if a read throws.
	 */
	private void updateGifts() {
		if (_localGiftList == null) {
			_localGiftList = new ArrayList<LocalGift>();
		} else {
			_localGiftList.clear();
		}
		// The list is reused rather than replaced, and _newnum is reset to the model count.
		GiftsModel.getInstance().lock();
		try {
			List<Gift> gifts = GiftsModel.getInstance().getGiftList();
			final int size = gifts.size();
			_newnum = size;
			for (int i = 0; i < size; i++) {
				LocalGift localGift = new LocalGift();
				localGift._gift = gifts.get(i);
				_localGiftList.add(localGift);
			}

		} finally {
			GiftsModel.getInstance().unlock();
		}
	}

	/**
	 * Reuses the existing instance if there is one. Rendering is paused while the dialog is open,
	 * and hide resumes it.
	 */
	public static void show(MiracleCityActivity activity) {

		if (_this == null) {
			_this = new GiftDialog(activity);
		}
		_this._activity.pauseRender();
		// Forces onSelectedChanged to rebuild even if the same tab was last selected.
		_this._type = -1;
		// Opens on the wheel when free spins remain. Otherwise it opens on received gifts and
		// clears the unread flag, which the wheel path leaves untouched.
		if (GiftsModel.getInstance().getLuckyWheelLeftCount() > 0) {
			_this.onSelectedChanged(2);
		} else {
			_this.onSelectedChanged(0);
			GiftsModel.getInstance().setUnreadGiftFlag(false);
		}
	}

	/**
	 * Teardown order: opened gifts are dropped from the model and rendering resumes, then the view
	 * and all bitmaps are released and _this is cleared so later static callbacks become no-ops.
	 */
	public static void hide() {
		if (_this != null) {
			GiftsModel.getInstance().removeOpenGifts();
			_this._activity.resumeRender();
			// Because the view is removed here, the constructor must fill the layout in again on
			// the next show.
			_this._activity.getRootView().removeView(_this._dialog);
			_this._giftLayout.getBitmapRes().recycleAll();
			_this = null;
		}
	}

	/**
	 * True only when an instance exists and its root view is VISIBLE; the static forwarders use
	 * this to ignore callbacks after hide.
	 */
	public static boolean isVisible() {
		if (_this != null && _this._dialog.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	/**
	 * Static forwarder for model result codes; dropped when the dialog isn't visible.
	 */
	public static void updateDatas(int what, int arg1) {
		if (isVisible()) {
			_this.updateData(what, arg1);
		}
	}

	/**
	 * Same locked copy as updateGifts, but for the friend list read by FriendAdapter.
	 */
	private void updateFriends() {
		if (_friendsList == null) {
			_friendsList = new ArrayList<User>();
		} else {
			_friendsList.clear();
		}
		FriendsModel.getInstance().lock();
		try {
			List<User> friends = FriendsModel.getInstance().getFriendList();
			final int size = friends.size();
			for (int i = 0; i < size; i++) {
				_friendsList.add(friends.get(i));
			}

		} finally {
			FriendsModel.getInstance().unlock();
		}
	}
	
	/**
	 * Handles result codes from the model. Any result first closes the progress dialog that the
	 * matching request opened.
	 */
	public void updateData(int what, int arg1) {

		if (ProgressDialog.isVisible()) {
			ProgressDialog.hide();
		}

		switch (what) {
		case 43:
			// Code 43 follows a send: on the friend tab it reloads rows so the sent marker shows;
			// on the received tab it marks every gift from uid arg1 as sent, turning their return
			// buttons into reply.
			if (_type == 1) {
				updateFriends();
				_friendAdapter.notifyDataSetChanged();
			} else if (_type == 0) {
				int uid = arg1;
				for (int i = 0, size = _localGiftList.size(); i < size; i++) {
					Gift gift = _localGiftList.get(i)._gift;
					if(gift.getFromUid() == uid){
					gift.setGiftSent(true);
					}
				}
				setGiftData();
			}
			break;

		case 52:
			updateFriends();
			_friendAdapter.notifyDataSetChanged();
			// Only the first page after entering the friend tab sets the paging buttons here (TOP
			// if more pages exist, SINGLE if not); later pages keep what the click handlers chose.
			if (_firstlist) {
				if (FriendsModel.getInstance().hasNextPage()) {
					setFriendLiseBtn(TOP);
				} else
					setFriendLiseBtn(SINGLE);
				_firstlist = false;
			}
			break;

		case 111:
			// Code 111 enables the stop button for the spin that is running, swapping the greyed
			// image for the active one.
			if (_normalbutton) {
				_normalstopButton.setImageResource(R.drawable.b_nstop_b);
				_normalstopButton.setEnabled(true);
			} else {
				_mojostopButton.setImageResource(R.drawable.b_mstop_b);
				_mojostopButton.setEnabled(true);
			}
			break;

		// Code 112 ends the spin. It maps the model's grid to the slot to highlight and to the
		// reward sent on, using the labels set in updateLuckyWheelData; for example, grid 1
		// highlights slot 4 (small coins) with that config's small-coin count.
		case 112:
			_isRolling = false;
			int giftnum = GiftsModel.getInstance().getLuckyWheelGrid();
			int gifttype = 1;
			int count = 0;
			// A grid outside 1–6 leaves type 1, count 0 and no highlight.
			switch (giftnum) {
			case 1:
				_selectedGift = 4;
				gifttype = 4;
				count = _luckwheelConfig.getSmallCoin();
				break;
			case 2:
				_selectedGift = 2;
				gifttype = 4;
				count = _luckwheelConfig.getBigCoin();
				break;
			case 3:
				_selectedGift = 3;
				gifttype = 2;
				count = GiftsModel.getInstance().getLuckyWheelGiftCount();
				break;
			case 4:
				_selectedGift = 1;
				gifttype = 1;
				count = 1;
				break;
			case 5:
				_selectedGift = 5;
				gifttype = 5;
				count = 1;
				break;
			case 6:
				_selectedGift = 0;
				gifttype = 6;
				count = _luckwheelConfig.getMojo();
				break;
			}

			showSelectedGift();

			// Reports the reward as message 45 with arg1 5, arg2 0 and a null sender name, the
			// same message shape that code 46 builds for opened gifts.
			Message msg = Message.obtain();
			msg.what = 45;
			msg.arg1 = 5;
			msg.arg2 = 0;
			Bundle data = new Bundle();
			data.putInt("gift_count", count);
			data.putInt("gift_type", gifttype);
			data.putString("gift_from_name", null);
			msg.setData(data);
			MessageSender.getInstance().sendMessage(msg);
			
			break;
		// Code 113 switches between the normal and mojo spin buttons by the refreshed count of
		// free spins.
		case 113:
			if (GiftsModel.getInstance().getLuckyWheelLeftCount() > 0) {

				_normalspinButton.setVisibility(View.VISIBLE);
				_normalstopButton.setVisibility(View.GONE);

				_mojospinButton.setVisibility(View.GONE);
				_mojostopButton.setVisibility(View.GONE);
			} else {
				_normalspinButton.setVisibility(View.GONE);
				_normalstopButton.setVisibility(View.GONE);
				_mojospinButton.setVisibility(View.VISIBLE);
				_mojostopButton.setVisibility(View.GONE);
			}
			break;
		// Same as 113, and also rewrites the gold text from the model, replacing the value shown
		// after a mojo spin.
		case 115:
			if (GiftsModel.getInstance().getLuckyWheelLeftCount() > 0) {

				_normalspinButton.setVisibility(View.VISIBLE);
				_normalstopButton.setVisibility(View.GONE);

				_mojospinButton.setVisibility(View.GONE);
				_mojostopButton.setVisibility(View.GONE);
			} else {
				_normalspinButton.setVisibility(View.GONE);
				_normalstopButton.setVisibility(View.GONE);

				_mojospinButton.setVisibility(View.VISIBLE);
				_mojostopButton.setVisibility(View.GONE);
			}
			_mojo.setText(String.valueOf(CurrencyModel.getInstance().getCurrency().getGold()));
			break;

		}
	}

	/**
	 * Static forwarder for open results that carry item details; dropped when the dialog isn't
	 * visible.
	 */
	public static void updateDatas(int what, final int openType, final int itemId, final int count, final int giftType,
			final String fromName) {
		if (isVisible()) {
			_this.updateData(what, openType, itemId, count, giftType, fromName);
		}
	}

	/**
	 * Code 46 is the result of openGift. It assumes _index still points at the gift being opened,
	 * since the result is stored there.
	 */
	public void updateData(int what, final int openType, final int itemId, final int count, final int giftType,
			final String fromName) {
		
		if (ProgressDialog.isVisible()) {
			ProgressDialog.hide();
		}
		
		switch (what) {
		// Passes the open result on as message 45, with the open type and item id as args and
		// count, type and sender name in the bundle.
		case 46:
			Message msg = Message.obtain();
			msg.what = 45;
			msg.arg1 = openType;
			msg.arg2 = itemId;
			Bundle data = new Bundle();
			data.putInt("gift_count", count);
			data.putInt("gift_type", giftType);
			data.putString("gift_from_name", fromName);
			msg.setData(data);
			MessageSender.getInstance().sendMessage(msg);
			// Storing type and item id lets setGiftData choose the opened-item icon for this gift.
			_localGiftList.get(_index)._giftItemId = itemId;
			_localGiftList.get(_index)._giftType = giftType;
			// Both counters are local: one open fewer today, one new gift fewer; setGiftData then
			// redraws with them.
			_giftTodayLeft = _giftTodayLeft - 1;
			_newnum = _newnum - 1;
			setGiftData();
			break;
		}
	}

	/**
	 * Same positions as setArrowBtn, but dims the background drawable to 128 instead of the view,
	 * together with disabling it.
	 */
	private void setFriendLiseBtn(int type) {
		switch (type) {
		case TOP:
			_top.setEnabled(false);
			_top.getBackground().setAlpha(128);
			_previous.setEnabled(false);
			_previous.getBackground().setAlpha(128);
			_next.setEnabled(true);
			_next.getBackground().setAlpha(255);
			break;
		case BOTTOM:
			_top.setEnabled(true);
			_top.getBackground().setAlpha(255);
			_previous.setEnabled(true);
			_previous.getBackground().setAlpha(255);
			_next.setEnabled(false);
			_next.getBackground().setAlpha(128);
			break;
		case NORMAL:
			_top.setEnabled(true);
			_top.getBackground().setAlpha(255);
			_previous.setEnabled(true);
			_previous.getBackground().setAlpha(255);
			_next.setEnabled(true);
			_next.getBackground().setAlpha(255);
			break;
		case SINGLE:
			_top.setEnabled(false);
			_top.getBackground().setAlpha(128);
			_previous.setEnabled(false);
			_previous.getBackground().setAlpha(128);
			_next.setEnabled(false);
			_next.getBackground().setAlpha(128);
			break;
		}
	}

	/**
	 * Static entry to open the gift currently shown; used only while the dialog is visible.
	 */
	public static void openGifts() {
		if (isVisible()) {
			_this.openGift();
		}
	}

	/**
	 * Requests an open of the gift at _index behind a progress dialog; the result comes back as
	 * code 46.
	 */
	private void openGift() {
		ProgressDialog.show(_activity);
		Gift gift = _localGiftList.get(_index)._gift;
		GiftsModel.getInstance().openGift(gift);
	}

	class FriendTag {
		ImageView _face;
		TextView _name;
		ImageView _send;
		ImageView _issent;
	}

	/**
	 * Pairs a model Gift with the item type and id from its open result; both stay 0 until code 46
	 * fills them.
	 */
	private class LocalGift {
		Gift _gift;
		int _giftType;
		int _giftItemId;
	}

	/**
	 * Adapter over _friendsList; it must be notified after updateFriends replaces the contents.
	 */
	class FriendAdapter extends BaseAdapter {

		public FriendAdapter() {
		}

		@Override
		public int getCount() {
			// A list that hasn't loaded yet counts as empty rather than failing.
			return _friendsList == null ? 0 : _friendsList.size();
		}

		@Override
		public Object getItem(int position) {
			if (_friendsList != null && (position >= 0 && position < _friendsList.size())) {
				return _friendsList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled, so every per-user field is rebound on each call and FriendTag caches
		 * the child views of a reused row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendTag tag;
			// New rows come from the layout helper instead of an inflater; the tag holds the
			// looked-up children.
			if (convertView == null) {
				convertView = _giftLayout.getUtilRoot();
				tag = new FriendTag();
				tag._face = (ImageView) convertView.findViewById(R.id.id_gift_friend_face);
				tag._name = (TextView) convertView.findViewById(R.id.id_gift_friend_name);
				tag._send = (ImageView) convertView.findViewById(R.id.id_gift_friend_send);
				tag._issent = (ImageView) convertView.findViewById(R.id.id_gift_friend_issent);
				convertView.setTag(tag);
			} else {
				tag = (FriendTag) convertView.getTag();
			}
			final User user = (User) _friendsList.get(position);
			_isSent = user.getGiftSent();
			if (_isSent) {
				tag._send.setVisibility(View.INVISIBLE);
				tag._issent.setVisibility(View.VISIBLE);
			} else {
				tag._send.setVisibility(View.VISIBLE);
				tag._issent.setVisibility(View.INVISIBLE);
			}

			// The listener is replaced on each bind so it captures the user now in this row;
			// sending shows a progress dialog and code 43 refreshes the rows.
			tag._send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MiracleCityActivity.playSound(Sounds.Normal);
					ProgressDialog.show(_activity);
					GiftsModel.getInstance().sendGift(user.getUserId());
				}
			});

			// Faces load through the layout's bitmap cache, which hide recycles along with the
			// other dialog bitmaps.
			tag._face.setImageBitmap(_giftLayout.getBitmapRes().load(_activity, user.getPhotoId(), true));
			tag._send.setTag(user);
			tag._issent.setOnClickListener(_btnsListener);
			tag._issent.setTag(user);
			tag._name.setText(user.getUserName());
			return convertView;
		}
	}
}
