/*
 * Turns taps on the game's menu items into game actions. Most callbacks play a sound and then do
 * one of three things: forward to the Mediator (setup, map editing, zoom, showing or hiding
 * function items, and edit-state warehouse and sell), post a numbered message to the Game's
 * handler, or call a model singleton. callbackScale steps the map zoom through three levels and
 * keeps the matching scale item visible. The mediator-bound callbacks dereference _mediator, so
 * setMediator must be called before any of them fires.
 */
package com.melverio.game.miraclecity.ui;

import android.os.Environment;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.Screen;
import com.melverio.game.miraclecity.model.FriendModel;
import com.melverio.game.miraclecity.model.FriendsModel;
import com.melverio.game.miraclecity.model.GiftsModel;
import com.melverio.game.miraclecity.model.MissionsModel;
import com.melverio.game.miraclecity.model.User;
import com.melverio.game.miraclecity.model.UserModel;
import com.melverio.game.scale.ViewController;
import com.melverio.game.sprite.Menu;
import com.melverio.game.sprite.MenuItem;

import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCDirector;

public final class MenuController {

	/**
	 * Tags pick menu items through getMenuItemByTag. Every tag declared here is distinct, so each
	 * lookup names one item, and a new tag must avoid the values already in use.
	 */
	public static final int DOWN_TAG = 16;	
	private Menu _menu;
	public static final int SETUP_OK_TAG = 1;
	public static final int SETUP_CANCEL_TAG = 2;
	public static final int MARKET_TAG = 3;// mall
	public static final int WAREGOUSE_TAG = 4;// warehouse
	public static final int TASK_TAG = 5;// quest
	public static final int UP_TAG = 9;
	public static final int CONTAINER_IN_EDITE_STATE_TAG = 18;
	public static final int WAREHOUSE_IN_EDITE_STATE_TAG = 19;
	public static final int SELL_IN_EDITE_STATE_TAG = 20;
	public static final int SETUP_CONTAINER = 21;
	public static final int SHARE_TAG = 24;

	public static final int BEGIN_EDIT_TAG = 8;// edite
	public static final int BG_EDIT_TAG = 40;// edite
	public static final int CANCEL_EDIT_TAG = 39;// edite
	public static final int OK_EDIT_TAG = 17;// edite

	public static final int FRIENDS_TAG = 7;
	public static final int SCALE_TAG1 = 25;

	public static final int SCALE_TAG2 = 32;
	public static final int SCALE_TAG3 = 33;

	public static final int OPTION_TAG = 23;
	public static final int ADD_ME = 34;// visit
	public static final int HOME_TAG = 35;// friend
	public static final int POST_TAG = 36;// friend
	public static final int SEND_TAG = 41;// friend

	public static final int GLORYS_TAG = 48;
	public static final int GIFT_TAG = 37;
	public static final int CHRISTMAS_GIFT_TAG = 49;// gift
	private Game _game;

	/**
	 * Last scale read from the mediator; only callbackScale writes it, and the next zoom step is
	 * chosen from it.
	 */
	private float _scale;

	private Mediator _mediator;

	public MenuController(Game game, Menu menu) {
		this._game = game;
		this._menu = menu;
	}

	public void setMediator(Mediator mediator) {
		this._mediator = mediator;
	}

	public void callbackSetupOK(Object object) {
		MiracleCityActivity.playSound(Sounds.Normal);
		this._mediator.MENU2MAP_setupOk();
	}

	public void callbackSetupCancel(Object object) {
		MiracleCityActivity.playSound(Sounds.Cancel);
		this._mediator.MENU2MAP_setupCancel();
	}

	/**
	 * Only a what-code is posted, with no arguments; the Game's handler decides the action when it
	 * dequeues the message.
	 */
	public void callbackOption(Object object) {
		MiracleCityActivity.playSound(Sounds.Normal);
		this._game.getHandler().sendEmptyMessage(118);
	}

	public void callbackChristmasGift(Object object) {
		MiracleCityActivity.playSound(Sounds.Normal);
		this._game.getHandler().sendEmptyMessage(83);
		FriendModel friendModel = FriendModel.getInstance();
		friendModel.receiveChristmasGift();
	}

	/**
	 * Cycles the zoom through 1x, 1.5x and 2.5x of MIN_SCALE and back to 1x, rounding an
	 * in-between scale up to the next level. With MIN_SCALE 1 and a current scale of 1.2, the
	 * first branch sets 1.5 and shows only SCALE_TAG2; at 2.5 or above, the last branch returns to
	 * 1 and shows only SCALE_TAG1. Exactly one of the three scale items stays visible afterwards,
	 * so all three tags must exist in the menu.
	 */
	public void callbackScale(Object object) {

		MiracleCityActivity.playSound(Sounds.Normal);

		this._scale = this._mediator.getScale();

		if (this._scale < ViewController.MIN_SCALE * 1.5f) {
			// 150%
			this.getMenuItemByTag(MenuController.SCALE_TAG1).setVisible(false);
			this.getMenuItemByTag(MenuController.SCALE_TAG2).setVisible(true);
			this.getMenuItemByTag(MenuController.SCALE_TAG3).setVisible(false);
			this._mediator.setScale(ViewController.MIN_SCALE * 1.5f, true);
		} else if (this._scale < ViewController.MIN_SCALE * 2.5f) {
			// 250%
			this.getMenuItemByTag(MenuController.SCALE_TAG1).setVisible(false);
			this.getMenuItemByTag(MenuController.SCALE_TAG2).setVisible(false);
			this.getMenuItemByTag(MenuController.SCALE_TAG3).setVisible(true);
			this._mediator.setScale(ViewController.MIN_SCALE * 2.5f, true);
		} else if (this._scale >= ViewController.MIN_SCALE * 2.5f) {
			// 100%
			this.getMenuItemByTag(MenuController.SCALE_TAG1).setVisible(true);
			this.getMenuItemByTag(MenuController.SCALE_TAG2).setVisible(false);
			this.getMenuItemByTag(MenuController.SCALE_TAG3).setVisible(false);
			this._mediator.setScale(ViewController.MIN_SCALE * 1f, true);
		}
	}

	/**
	 * Saves nothing itself: it reads the current GL frame into an array, hands it to
	 * SnapShotDialog, and posts message 82 with the target file path as its object. glReadPixels
	 * needs the GL context to be current, so this must run on the rendering thread.
	 */
	public void callbackCamera(Object object) {

		MiracleCityActivity.playSound(Sounds.Camera);

		StringBuilder path = new StringBuilder();
		// The timestamp goes down to the second, so two shots taken in the same second get the
		// same path.
		SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

		// SD_DIR ends with a slash, so the result is <external
		// storage>/melverio/miraclecity/screenshot/MiracleCity_yyyy_MM_dd_HH_mm_ss.PNG.
		path.append(Environment.getExternalStorageDirectory()).append("/").append(SD_DIR).append("MiracleCity_").append(_dateFormat.format(new Date())).append(".PNG");

		// One int per pixel, because GL_RGBA with GL_UNSIGNED_BYTE writes four bytes per pixel; an
		// 800x480 screen needs 384000 ints. Rows arrive bottom row first, since glReadPixels
		// starts at the lower-left corner.
		int[] source = new int[Screen.CURRENT_SCREEN.getWidth() * Screen.CURRENT_SCREEN.getHeight()];

		int[] array = source;
		IntBuffer ib = IntBuffer.wrap(array);
		ib.position(0);
		CCDirector.gl.glReadPixels(0, 0, Screen.CURRENT_SCREEN.getWidth(), Screen.CURRENT_SCREEN.getHeight(), GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
		ib.position(0);

		SnapShotDialog.setSource(array, this._game);

		this._game.getHandler().sendMessage(this._game.getHandler().obtainMessage(82, path.toString()));
	}

	public void callbackAddme(Object object) {
		MiracleCityActivity.playSound(Sounds.Normal);
		// Adds whichever user FriendModel currently holds to the friends list.
		FriendsModel friendsModel = FriendsModel.getInstance();
		friendsModel.addFriend(FriendModel.getInstance().getUser());
		this._game.getHandler().sendEmptyMessage(83);
	}

	public void callbackHome(Object object) {

		MiracleCityActivity.playSound(Sounds.Normal);
		this._game.signBackHomeFlag();
	}

	public void callbackPost(Object object) {

		MiracleCityActivity.playSound(Sounds.Normal);
		User user = FriendModel.getInstance().getUser();
		// obtainMessage(what, arg1, arg2, obj): both int arguments carry the held user's id, and
		// obj carries the user name.
		this._game.getHandler().sendMessage(this._game.getHandler().obtainMessage(28, user.getUserId(), user.getUserId(), user.getUserName()));
	}

	public void callbackSend(Object object) {

		MiracleCityActivity.playSound(Sounds.Normal);
		this._game.getHandler().sendEmptyMessage(83);
		User user = FriendModel.getInstance().getUser();
		GiftsModel giftsModel = GiftsModel.getInstance();
		giftsModel.sendGift(user.getUserId());
	}

	public void callbackContainerInsetup(Object object) {
	}

	public void callbackMarket(Object object) { // mall

		MiracleCityActivity.playSound(Sounds.Normal);
		this._game.getHandler().sendEmptyMessage(2);
	}

	public void callbackBeginEdit(Object object) { // edite

		MiracleCityActivity.playSound(Sounds.Normal);
		this._mediator.MENU2MAP_beginEditMap();
	}

	public void callbackCancelEdit(Object object) { // edite

		MiracleCityActivity.playSound(Sounds.Cancel);
		this._mediator.MENU2MAP_cancelEditMap();
	}

	public void callbackOkEdit(Object object) { // edite

		MiracleCityActivity.playSound(Sounds.Normal);
		this._mediator.MENU2MAP_okEditMap();
	}

	public void callbackWarehouse(Object object) {

		MiracleCityActivity.playSound(Sounds.Normal);
		this._game.getHandler().sendEmptyMessage(4);
	}

	public void callbackGift(Object object) { // friend gift

		MiracleCityActivity.playSound(Sounds.Normal);
		this._game.getHandler().sendEmptyMessage(36);
	}

	public void callbackTask(Object object) {

		MiracleCityActivity.playSound(Sounds.Task);
		MissionsModel missionsModel = MissionsModel.getInstance();
		// Clears the model's new-mission flag as soon as the task button is pressed, before the
		// message is posted.
		missionsModel.setNewMissionFlag(false);
		this._game.getHandler().sendEmptyMessage(30);
	}

	public void callbackUp(Object object) {

		MiracleCityActivity.playSound(Sounds.Normal);
		this._mediator.MENU2MENU_showFunMenuItems();
	}

	public void callbackDown(Object object) {

		MiracleCityActivity.playSound(Sounds.Normal);
		this._mediator.MENU2MENU_hideFunMenuItems();
	}

	/**
	 * Without a passport the tap is ignored entirely: no sound and no message.
	 */
	public void callbackFriends(Object object) {
		if(UserModel.getInstance().getUser().getPassport() != null) {
			MiracleCityActivity.playSound(Sounds.Normal);
			this._game.getHandler().sendEmptyMessage(24);
		}
	}

	public void callbackGlory(Object object) {
		MiracleCityActivity.playSound(Sounds.Normal);
		this._game.getHandler().sendEmptyMessage(503);
	}

	public void callbackContainerInEditState(Object object) {
	}

	public void callbackWarehouseInEditState(Object object) {

		MiracleCityActivity.playSound(Sounds.Normal);
		this._mediator.MENU2MENU_pushFacilityIntoWarehouse();
	}

	public void callbackSellInEditState(Object object) {

		MiracleCityActivity.playSound(Sounds.Normal);
		this._mediator.MENU2MENU_sellInEditState();
	}

	public void setMenuVisible(boolean b) {
		this._menu.setVisible(b);

	}

	/**
	 * Returns whatever Menu finds. Callers such as callbackScale call methods on the result
	 * directly, so the tag must be present.
	 */
	public MenuItem getMenuItemByTag(int tag) {

		return this._menu.getMenuItemByTag(tag);
	}

	public void showFriendCity() {

		this._game.showFriendCity();
	}

	public Game getGame() {
		return this._game;
	}

	public void setGotoFriendCityFlag() {
		this._game.setGotoFriendCityFlag();
	}

	public void showSelfCity() {
		this._game.showSelfCity();

	}

	public void setVisitFriendSuccessFlag(boolean b) {
		this._game.setVisitFriendSuccessFlag(b);
	}
	/**
	 * Path under the external storage root; the trailing slash lets the file name be appended
	 * directly.
	 */
	private static final String SD_DIR = "melverio/miraclecity/screenshot/";
}
