/*
 * Relays commands between a MenuController and a MapSprite: each setter stores one side and hands
 * this mediator back to it, so both setters must run before any other method, because the fields
 * are dereferenced without null checks. Methods prefixed MENU2MAP forward a menu action to the map
 * and then reshape the menu, while MAP2MENU methods position, show or hide menu items looked up by
 * integer tag. The setup panel, the edit container and the friend-city buttons each have show and
 * hide methods. Two flags are shared: whether the normal menu is showing, and whether the visited
 * city belongs to a friend.
 */
package com.melverio.game.miraclecity.ui;

import com.melverio.game.miraclecity.model.FriendModel;
import com.melverio.game.opengl.scale.CoordinateMapper;
import com.melverio.game.scale.ViewController;
import com.melverio.game.sprite.MapSprite;
import com.melverio.game.sprite.MenuItem;

public final class Mediator {

	/**
	 * Menu side of the pair, assigned by setMenuController; every tag lookup goes through it.
	 */
	private MenuController _menuController;

	private MapSprite _map;

	/**
	 * Starts true, is cleared by MAP2MENU_showSetup and set again by showNormalMenuitems;
	 * isVisible reports it. Edit-map mode does not change it.
	 */
	private boolean _visible = true;

	/**
	 * Written inside the synchronized UI2MENU_showMenuitemsInFriendCity but read without a lock in
	 * MAP2MENU_showMenuitemsInFriendCity, so volatile lets that read see the latest write from
	 * another thread.
	 */
	private volatile boolean _isFriend = false;

	public Mediator() {
	}

	/**
	 * Also registers this mediator on the controller, so the link runs both ways; the argument
	 * must be non-null.
	 */
	public void setMenuController(MenuController menuController) {
		_menuController = menuController;
		_menuController.setMediator(this);
	}

	/**
	 * The map gets the same back-reference, letting it call the MAP2MENU methods.
	 */
	public void setMapController(MapSprite map) {
		_map = map;
		_map.setMediator(this);
	}

	/**
	 * The map commits its setup first, then the three setup-panel items (tags 21, 1, 2) are
	 * hidden.
	 */
	public void MENU2MAP_setupOk() {
		_map.setupOk();
		MAP2MENU_hideSetup();
	}

	/**
	 * Unlike setupOk, cancelling also restores the normal menu layout after hiding the panel.
	 */
	public void MENU2MAP_setupCancel() {
		_map.setupCancel();
		MAP2MENU_hideSetup();
		showNormalMenuitems();
	}

	/**
	 * Same visibility pattern as doAfterEditMap: tags 40, 39, 17 and 9 hidden, the rest shown,
	 * download sprite re-enabled. Only this method sets _visible back to true.
	 */
	public void showNormalMenuitems(){
		_menuController.getMenuItemByTag(40).setVisible(false);
		_menuController.getMenuItemByTag(39).setVisible(false);
		_menuController.getMenuItemByTag(17).setVisible(false);
		_menuController.getMenuItemByTag(16).setVisible(true);
		_menuController.getMenuItemByTag(4).setVisible(true);
		_menuController.getMenuItemByTag(8).setVisible(true);
		_menuController.getMenuItemByTag(3).setVisible(true);
		_menuController.getMenuItemByTag(9).setVisible(false);
		_menuController.getMenuItemByTag(7).setVisible(true);
		_menuController.getMenuItemByTag(48).setVisible(true);
		_menuController.getMenuItemByTag(5).setVisible(true);
		_menuController.getMenuItemByTag(37).setVisible(true);
		_menuController.getGame().getDownloadSprite().setEnable(true);
		_visible = true;

	}
	public float getScale(){
		return _map.getScale();
	}
	/**
	 * Splits the scale into three bands measured in multiples of MIN_SCALE, and exactly one of
	 * tags 25, 32, 33 ends up visible. With MIN_SCALE 1.0, scale 1.2 shows 25, 2.0 shows 32, and
	 * 2.5 shows 33 because it is not below 2.4999.
	 */
	public void setScalebutton(float scale){
		if (scale < 1.5*ViewController.MIN_SCALE){
			_menuController.getMenuItemByTag(25).setVisible(true);
			_menuController.getMenuItemByTag(32).setVisible(false);
			_menuController.getMenuItemByTag(33).setVisible(false);
		}else if(scale >=1.5*ViewController.MIN_SCALE && scale < 2.4999*ViewController.MIN_SCALE){
			_menuController.getMenuItemByTag(25).setVisible(false);
			_menuController.getMenuItemByTag(32).setVisible(true);
			_menuController.getMenuItemByTag(33).setVisible(false);
		}else{
			_menuController.getMenuItemByTag(25).setVisible(false);
			_menuController.getMenuItemByTag(32).setVisible(false);
			_menuController.getMenuItemByTag(33).setVisible(true);			
		}

	}
	/**
	 * The needset flag is passed through unchanged to the map.
	 */
	public void setScale(float targetScale, boolean needset){
		_map.setScale(targetScale,needset);
	}

	/**
	 * An unknown tag yields null and is skipped silently.
	 */
	public void MAP2MENU_enableMenuItemByTag(int tag, boolean enable) {
		MenuItem menuItem = (MenuItem) _menuController.getMenuItemByTag(tag);
		if (menuItem != null) {
			menuItem.setIsEnable(enable);
		}
	}

	/**
	 * Moves the setup panel without touching visibility. The background is centred horizontally on
	 * x and offset by its full height from y. The buttons sit inset by (bgWidth -
	 * combinedButtonWidth) / 4.5 from each side: with a 200-wide background and two 60-wide
	 * buttons the inset is 80 / 4.5 ≈ 17.8, so cancel goes at bgX + 17.8 and ok at bgX + 122.2.
	 */
	public void MAP2MENU_changeSetupPosition(float x, float y, boolean enable) {
		MenuItem background = _menuController.getMenuItemByTag(21);
		background.setXY(x - background.getWidth()/2, y - background.getHeight());
		MenuItem ok = _menuController.getMenuItemByTag(1);
		MenuItem cancel = _menuController.getMenuItemByTag(2);
		float dis = cancel.getWidth() + ok.getWidth();
		float h = cancel.getHeight();
		cancel.setXY(background.getX() + (background.getWidth() - dis)
				/ 4.5f, background.getY() + (background.getHeight() - h) / 2);
		ok.setXY(background.getX() + background.getWidth() - (background.getWidth() - dis)
				/ 4.5f - ok.getWidth(), cancel.getY());
	}
	/**
	 * Lays out the panel with the same arithmetic as MAP2MENU_changeSetupPosition and shows it. Ok
	 * is enabled according to the flag. All main menu items are hidden and the download sprite is
	 * disabled, so the only way back is hideSetup plus showNormalMenuitems.
	 */
	public void MAP2MENU_showSetup(float x, float y, boolean enable) {

		MenuItem background = _menuController.getMenuItemByTag(21);
		background.setXY(x - background.getWidth()/2, y - background.getHeight());
		background.setVisible(true);
		
		MenuItem ok = _menuController.getMenuItemByTag(1);
		MenuItem cancel = _menuController.getMenuItemByTag(2);
		
		float dis = cancel.getWidth() + ok.getWidth();
		float h = cancel.getHeight();
		
		cancel.setXY(background.getX() + (background.getWidth() - dis)
				/ 4.5f, background.getY() + (background.getHeight() - h) / 2);
		cancel.setVisible(true);
		
		ok.setXY(background.getX() + background.getWidth() - (background.getWidth() - dis)
				/ 4.5f - ok.getWidth(), cancel.getY());
		ok.setVisible(true);
		
		if (enable){
			ok.setIsEnable(true);
		}else{
			ok.setIsEnable(false);
		}
		
		_menuController.getMenuItemByTag(40).setVisible(false);
		_menuController.getMenuItemByTag(39).setVisible(false);
		_menuController.getMenuItemByTag(17).setVisible(false);
		_menuController.getMenuItemByTag(16).setVisible(false);
		_menuController.getMenuItemByTag(4).setVisible(false);
		_menuController.getMenuItemByTag(8).setVisible(false);
		_menuController.getMenuItemByTag(3).setVisible(false);
		_menuController.getMenuItemByTag(9).setVisible(false);
		_menuController.getMenuItemByTag(7).setVisible(false);
		_menuController.getMenuItemByTag(48).setVisible(false);
		_menuController.getMenuItemByTag(5).setVisible(false);
		_menuController.getMenuItemByTag(37).setVisible(false);
		_menuController.getGame().getDownloadSprite().setEnable(false);


		_visible = false;
	}

	/**
	 * Hides only the panel itself; the main menu items stay hidden until showNormalMenuitems runs.
	 */
	public void MAP2MENU_hideSetup() {
		_menuController.getMenuItemByTag(21).setVisible(false);
		_menuController.getMenuItemByTag(1).setVisible(false);
		_menuController.getMenuItemByTag(2).setVisible(false);
	}

	/**
	 * Null-safe counterpart of the direct getMenuItemByTag calls used elsewhere.
	 */
	public void MENU2MENU_setMenuItemVisiableByTag(int tag, boolean visiable) {
		MenuItem menuItem = (MenuItem) _menuController.getMenuItemByTag(tag);
		if (menuItem != null) {
			menuItem.setVisible(visiable);
		}
	}

	public void MENU2MENU_setMenuItemEnableByTag(int tag, boolean enable) {
		MenuItem menuItem = (MenuItem) _menuController.getMenuItemByTag(tag);
		if (menuItem != null) {
			menuItem.setIsEnable(enable);
		}
	}

	/**
	 * Swaps tag 9 in for tags 16, 8, 4 and 37; MENU2MENU_showFunMenuItems reverses exactly this
	 * set.
	 */
	public void MENU2MENU_hideFunMenuItems() {
		_menuController.getMenuItemByTag(16).setVisible(false);
		_menuController.getMenuItemByTag(8).setVisible(false);
		_menuController.getMenuItemByTag(4).setVisible(false);
		_menuController.getMenuItemByTag(9).setVisible(true);
		_menuController.getMenuItemByTag(37).setVisible(false);
	}

	public void MENU2MENU_showFunMenuItems() {
		_menuController.getMenuItemByTag(9).setVisible(false);
		_menuController.getMenuItemByTag(8).setVisible(true);
		_menuController.getMenuItemByTag(4).setVisible(true);
		_menuController.getMenuItemByTag(16).setVisible(true);
		_menuController.getMenuItemByTag(37).setVisible(true);
	}

	public boolean isVisible(){
		return _visible;
	}

	/**
	 * The map enters edit mode before the menu switches to edit items 40, 39, 17 with everything
	 * else hidden and the download sprite disabled.
	 */
	public void MENU2MAP_beginEditMap() {
		_map.startEditMap();

		_menuController.getMenuItemByTag(40).setVisible(true);
		_menuController.getMenuItemByTag(39).setVisible(true);
		_menuController.getMenuItemByTag(17).setVisible(true);
		_menuController.getMenuItemByTag(16).setVisible(false);
		_menuController.getMenuItemByTag(4).setVisible(false);
		_menuController.getMenuItemByTag(8).setVisible(false);
		_menuController.getMenuItemByTag(3).setVisible(false);
		_menuController.getMenuItemByTag(9).setVisible(false);
		_menuController.getMenuItemByTag(7).setVisible(false);
		_menuController.getMenuItemByTag(48).setVisible(false);
		_menuController.getMenuItemByTag(5).setVisible(false);
		_menuController.getMenuItemByTag(37).setVisible(false);
		_menuController.getGame().getDownloadSprite().setEnable(false);

	}

	/**
	 * Cancel and ok both end in doAfterEditMap, so the menu is restored whichever way editing
	 * ends.
	 */
	public void MENU2MAP_cancelEditMap() {
		_map.cancelEditMap();
		doAfterEditMap();
	}

	public void MENU2MAP_okEditMap() {
		_map.okEditMap();
		doAfterEditMap();
	}

	/**
	 * Restores the normal layout like showNormalMenuitems but leaves _visible alone, and also
	 * hides the edit container.
	 */
	private void doAfterEditMap(){
		_menuController.getMenuItemByTag(40).setVisible(false);
		_menuController.getMenuItemByTag(39).setVisible(false);
		_menuController.getMenuItemByTag(17).setVisible(false);
		_menuController.getMenuItemByTag(16).setVisible(true);
		_menuController.getMenuItemByTag(4).setVisible(true);
		_menuController.getMenuItemByTag(8).setVisible(true);
		_menuController.getMenuItemByTag(3).setVisible(true);
		_menuController.getMenuItemByTag(9).setVisible(false);
		_menuController.getMenuItemByTag(7).setVisible(true);
		_menuController.getMenuItemByTag(48).setVisible(true);
		_menuController.getMenuItemByTag(5).setVisible(true);
		_menuController.getMenuItemByTag(37).setVisible(true);
		_menuController.getGame().getDownloadSprite().setEnable(true);
		
		MAP2MENU_hideContainerInEditState();

	}

	/**
	 * Applies the setup-panel layout to the edit container: background tag 18, wait (tag 20) on
	 * the left, sell (tag 19) on the right, both on wait's row.
	 */
	public void MAP2MENU_changeEditPosition(float x, float y) {
		MenuItem containerBg = _menuController.getMenuItemByTag(18);
		containerBg.setXY(x - containerBg.getWidth()/2, y - containerBg.getHeight());

		MenuItem sell = _menuController.getMenuItemByTag(19);
		MenuItem wait = _menuController.getMenuItemByTag(20);
		float dis = wait.getWidth() + sell.getWidth();
		float h = wait.getHeight();
		wait.setXY(containerBg.getX() + (containerBg.getWidth() - dis)
				/ 4.5f, containerBg.getY() + (containerBg.getHeight() - h) / 2);
		sell.setXY(containerBg.getX() + containerBg.getWidth() - (containerBg.getWidth() - dis)
				/ 4.5f - sell.getWidth(), wait.getY());
	}

	/**
	 * Same placement as MAP2MENU_changeEditPosition, plus making the three items visible.
	 */
	public void MAP2MENU_showContainerInEditState(float x, float y) {

		MenuItem containerBg = _menuController.getMenuItemByTag(18);
		containerBg.setXY(x - containerBg.getWidth()/2, y - containerBg.getHeight());
		containerBg.setVisible(true);

		MenuItem sell = _menuController.getMenuItemByTag(19);
		MenuItem wait = _menuController.getMenuItemByTag(20);
		float dis = wait.getWidth() + sell.getWidth();
		float h = wait.getHeight();
		wait.setXY(containerBg.getX() + (containerBg.getWidth() - dis)
				/ 4.5f, containerBg.getY() + (containerBg.getHeight() - h) / 2);
		wait.setVisible(true);
		sell.setXY(containerBg.getX() + containerBg.getWidth() - (containerBg.getWidth() - dis)
				/ 4.5f - sell.getWidth(), wait.getY());
		sell.setVisible(true);

	}

	public void MAP2MENU_hideContainerInEditState() {

		_menuController.getMenuItemByTag(18).setVisible(false);
		_menuController.getMenuItemByTag(19).setVisible(false);
		_menuController.getMenuItemByTag(20).setVisible(false);

	}

	/**
	 * Only delegates, so the container stays open; MENU2MENU_sellInEditState hides it after
	 * confirming.
	 */
	public void MENU2MENU_pushFacilityIntoWarehouse() {
		_map.pushFacilityIntoWarehouse();
	}

	public void MENU2MENU_sellInEditState() {
		_map.confirmToSellFacility();
		MAP2MENU_hideContainerInEditState();
	}

	/**
	 * Hides own-city items and shows tags 35 and 36. For a non-friend, tag 34 shows and 49 is
	 * hidden. For a friend, 49 shows only while the left gift count is above zero. Tag 41 shows
	 * only for a friend whose gift is not yet sent, and the help sprite then drops from design row
	 * 162 to 238. Coordinates are multiplied by the CoordinateMapper factors to fit the screen.
	 */
	public void MAP2MENU_showMenuitemsInFriendCity() {
		_menuController.getMenuItemByTag(16).setVisible(false);
		_menuController.getMenuItemByTag(4).setVisible(false);
		_menuController.getMenuItemByTag(8).setVisible(false);
		_menuController.getMenuItemByTag(3).setVisible(false);
		_menuController.getMenuItemByTag(9).setVisible(false);
		_menuController.getMenuItemByTag(5).setVisible(false);
		_menuController.getMenuItemByTag(23).setVisible(false);
		_menuController.getMenuItemByTag(37).setVisible(false);

		_menuController.getMenuItemByTag(35).setVisible(true);
		_menuController.getMenuItemByTag(36).setVisible(true);

		if (!_isFriend) {
			_menuController.getMenuItemByTag(34).setVisible(true);
			_menuController.getMenuItemByTag(49).setVisible(false);
		}else {
			_menuController.getMenuItemByTag(34).setVisible(false);
			if (FriendModel.getInstance().getLeftChristmasGiftCount()>0) {
				_menuController.getMenuItemByTag(49).setVisible(true);
			}else{
				_menuController.getMenuItemByTag(49).setVisible(false);
			}
		}
		if(_isFriend && !FriendModel.getInstance().getUser().getGiftSent()){
			_menuController.getMenuItemByTag(41).setVisible(true);
			_menuController.getGame().getHelpSprite().setXY(710 * CoordinateMapper.getScaleX(),238* CoordinateMapper.getScaleY());
		}else{
			_menuController.getMenuItemByTag(41).setVisible(false);
			_menuController.getGame().getHelpSprite().setXY(710 * CoordinateMapper.getScaleX(),162* CoordinateMapper.getScaleY());
		}
		_menuController.showFriendCity();
	}

	/**
	 * Only records the flag and raises the controller's goto flag; the item changes are left to
	 * MAP2MENU_showMenuitemsInFriendCity, which reads the stored flag.
	 */
	public synchronized void UI2MENU_showMenuitemsInFriendCity(boolean isFriend) {
		_isFriend = isFriend;
		_menuController.setGotoFriendCityFlag();
	}

	/**
	 * Inverse of the friend-city layout: own-city items come back, friend items 35, 36, 41, 34 and
	 * 49 are hidden, and the help sprite returns to row 162.
	 */
	public void UI2MENU_showMenuitemsOutFriendCity() {

		_menuController.getMenuItemByTag(16).setVisible(true);
		_menuController.getMenuItemByTag(4).setVisible(true);
		_menuController.getMenuItemByTag(8).setVisible(true);
		_menuController.getMenuItemByTag(3).setVisible(true);
		_menuController.getMenuItemByTag(9).setVisible(false);
		_menuController.getMenuItemByTag(5).setVisible(true);
		_menuController.getMenuItemByTag(23).setVisible(true);
		_menuController.getMenuItemByTag(37).setVisible(true);

		_menuController.getMenuItemByTag(35).setVisible(false);
		_menuController.getMenuItemByTag(36).setVisible(false);
		_menuController.getMenuItemByTag(41).setVisible(false);
		_menuController.getGame().getHelpSprite().setXY(710 * CoordinateMapper.getScaleX(),162* CoordinateMapper.getScaleY());
		_menuController.getMenuItemByTag(34).setVisible(false);
		_menuController.getMenuItemByTag(49).setVisible(false);
		_menuController.showSelfCity();
	}

	public void UI2MENU_setVisitFriendSuccessFlag(boolean falg){
		_menuController.setVisitFriendSuccessFlag(falg);
	}

	/**
	 * Acts only while tag 41 is showing, hiding it and moving the help sprite back up to row 162.
	 */
	public void setSent(){
		if (_menuController.getMenuItemByTag(41).isVisible()) {
			_menuController.getMenuItemByTag(41).setVisible(false);
			_menuController.getGame().getHelpSprite().setXY(710 * CoordinateMapper.getScaleX(),162* CoordinateMapper.getScaleY());
		}	
	}

	/**
	 * Runs only while tag 34 is showing. It hides 34, then applies the same gift-count and
	 * gift-sent rules as the friend branch of MAP2MENU_showMenuitemsInFriendCity.
	 */
	public void setAddSuccess(){
		if (_menuController.getMenuItemByTag(34).isVisible()) {
			_menuController.getMenuItemByTag(34).setVisible(false);
			if (FriendModel.getInstance().getLeftChristmasGiftCount()>0){
				_menuController.getMenuItemByTag(49).setVisible(true);
			}else{
				_menuController.getMenuItemByTag(49).setVisible(false);
			}
			if (FriendModel.getInstance().getUser().getGiftSent()){
				_menuController.getMenuItemByTag(41).setVisible(false);
				_menuController.getGame().getHelpSprite().setXY(710 * CoordinateMapper.getScaleX(),162* CoordinateMapper.getScaleY());
			}else{
				_menuController.getMenuItemByTag(41).setVisible(true);
				_menuController.getGame().getHelpSprite().setXY(710 * CoordinateMapper.getScaleX(),238* CoordinateMapper.getScaleY());
			}
		}
	}

	/**
	 * Tag 49 is hidden in the player's own city or once the count is below one, so a count of 0
	 * hides it and a count of 1 shows it when visiting.
	 */
	public void receiveChristmasGiftSuccess(){
		if (_menuController.getGame().isInSelfCity() || FriendModel.getInstance().getLeftChristmasGiftCount()<1) {
			_menuController.getMenuItemByTag(49).setVisible(false);
		}else{
			_menuController.getMenuItemByTag(49).setVisible(true);
		}
	}
}
