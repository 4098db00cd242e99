/*
 * Hosts the city game: onCreate builds the layout, the Game and its GL surface view, and then the
 * Game and dialogs talk back to this activity by posting Messages to one main-thread Handler,
 * whose switch opens dialogs, refreshes them or forwards actions to the Game. The handler saves
 * messages that arrive while the activity is paused or the game is loading, and a
 * HANDLER_MSG_AFTER_LOADED message replays them one at a time. Touch and back-key input are routed
 * through the visible dialogs before they reach the Game. Lifecycle callbacks tie background
 * music, a screen wake lock, the analytics session and the pause flag to the activity state.
 * Optional in-app billing is set up by initPurchase, and its failures are reported through managed
 * dialogs.
 */
package com.melverio.game.miraclecity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.melverio.game.global.GlobalSession;
import com.melverio.game.global.Sounds;
import com.melverio.game.layout.GameLayout;
import com.melverio.game.layout.Screen;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.FriendModel;
import com.melverio.game.miraclecity.model.MissionsModel;
import com.melverio.game.miraclecity.model.PreferencesStore;
import com.melverio.game.miraclecity.model.RequestController;
import com.melverio.game.opengl.GL2DView;
import com.melverio.game.opengl.OnSurfaceChangedListener;
import com.melverio.game.opengl.scale.CoordinateMapper;
import com.melverio.game.sound.SoundFactory;
import com.melverio.game.sound.SoundManager;
import com.melverio.game.sound.SoundType;
import com.melverio.game.util.ImageUploader;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.galreza.billingtest.billing.impl.BillingService;
import com.galreza.billingtest.billing.impl.MCityPurchaseObserver;
import com.galreza.billingtest.billing.impl.ResponseHandler;

import java.io.IOException;
import java.util.Locale;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCTextureCache;

public class MiracleCityActivity extends Activity implements OnSurfaceChangedListener{

    /**
     * Messages held back by the handler while it cannot show them. A Stack is used, so the replay
     * runs newest first: if A then B were saved, B is sent again before A.
     */
    public Stack<Message> _savedMsgs = new Stack<Message>();

	/**
	 * When GlobalSession.init returns false, nothing is built: _game, _glView and the sound
	 * manager stay null, and the later null checks in onPause, onResume and onTouchEvent cover
	 * that case.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The static reference is set before enableSound and the dialogs run, because they read
		// _activity.
		_activity = this;
		// The tracker is stored on the application class, so onStart and onStop of this activity
		// use the same instance.
		MiracleCityApplication.tracker = GoogleAnalyticsTracker.getInstance();
		
		boolean challenge = GlobalSession.init(this);

		if(challenge){

			// The root view comes from GameLayout.gen, so R.id.id_game can only be found after
			// setContentView has attached it.
			_gameLayout = new GameLayout(this);
			_rootView = (RelativeLayout)_gameLayout.gen();
			setContentView(_rootView);
			
			// The Game gets this activity's handler, so its requests for dialogs and results come
			// back through handleMessage on the main thread.
			_game = new Game(this, _handler);
			GlobalSession.setGame(_game);
			// bind the surfaceview and game. 
			_glView = (GL2DView)findViewById(R.id.id_game);
			_glView.bindGame(_game);
			_glView.setOnSurfaceChangedListener(this);

            // The sound switch saved by SoundFactory is applied again, and this also creates the
            // static _soundManager used by playSound.
            enableSound(SoundFactory.isSoundEnabled(_activity));

            // The hardware volume keys now change the music stream, and the game sounds use that
            // stream too.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}
	
	/**
	 * Each start opens an analytics session and takes a dim-screen wake lock. onStop undoes both.
	 */
	protected void onStart() {
	    super.onStart();
		// Analytics errors are caught and ignored, so a tracking failure does not stop the
		// activity from starting.
		try {
			MiracleCityApplication.tracker.startNewSession("UA-00000000-0", 60, MiracleCityActivity.this);
			MiracleCityApplication.tracker.trackPageView("/mcityEnter");
		} catch (Exception e) {
			;
		}
		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on, at low brightness, while the game is in front.
		// ON_AFTER_RELEASE lets the screen stay lit briefly after the release in onStop.
		_wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |  PowerManager.ON_AFTER_RELEASE, "MiracleCity");
		_wakeLock.acquire();
	}
	
	/**
	 * Balances onStart: the analytics session is closed, with errors ignored, and the wake lock is
	 * released before super.onStop.
	 */
	protected void onStop() {
	    try {
		    MiracleCityApplication.tracker.stopSession();
		} catch (Exception e) {
			;
		}
		// The null check covers a stop that happens without an earlier onStart having set
		// _wakeLock.
		if (_wakeLock!=null) {
			_wakeLock.release();
		}
	    super.onStop();
	}

	/**
	 * The flag is volatile, so a thread that polls isSurfaceCreatedCorrectly sees the write made
	 * inside onSurfaceChanged.
	 */
	private volatile boolean _isSurfaceCreatedCorrectly = false;
	public boolean isSurfaceCreatedCorrectly(){
		return _isSurfaceCreatedCorrectly;
	}
	// called after surface change. only the first call does the setup.
	public void onSurfaceChanged(int width, int height){
		
		// Later size changes, such as a rotation or a surface recreated after a pause, keep the
		// first bounds, and sprites are not built twice.
		if(!_isSurfaceCreatedCorrectly){
			_isSurfaceCreatedCorrectly = true;
			// Screen bounds have to be set before scaleConstants and the CoordinateMapper reads
			// below, since those scales depend on them.
			Screen.CURRENT_SCREEN.setBounds(width, height);
			GlobalSession.scaleConstants();
			// The logical field of 800x480 and the source art of 1360x816 are scaled per axis.
			// With a scale of 1.5 on x, for example, GAME_LOGIC_WIDTH becomes 1200 and
			// GAME_SHOW_SRC_WIDTH becomes 2040.
			MiracleConfigs.GAME_LOGIC_WIDTH = CoordinateMapper.getScaleX() * 800.0f;
			MiracleConfigs.GAME_LOGIC_HEIGHT = CoordinateMapper.getScaleY() * 480.0f;
			MiracleConfigs.GAME_SHOW_SRC_WIDTH = CoordinateMapper.getScaleX() * 1360.0f;
			MiracleConfigs.GAME_SHOW_SRC_HEIGHT = CoordinateMapper.getScaleY() * 816.0f;
			// Sprites are created only after the constants above are fixed, because they are sized
			// from them.
			_game.initSprites();
		}
	}
	
	/**
	 * When the GL surface is created again, the old GL context is gone, so every cocos2d texture
	 * is reset and loaded again from the shared cache.
	 */
	public void onSurfaceCreated(GL10 gl) {
        CCTextureCache.sharedTextureCache().resetAllTextures();
	}
	
	// SOUND
	public static void playSound(SoundType type) {
		// _soundManager stays null until enableSound has run, and then sound requests are dropped
		// without error.
		if (_soundManager != null) {
			_soundManager.playSound(type);
		}
	}
	
	/**
	 * Saves the sound switch through SoundFactory first, then gets the effects manager for
	 * ALL_SOUNDS. The false flag tells it this is not the music manager.
	 */
	public static void enableSound(boolean enabled) {
		SoundFactory.enableSound(_activity, enabled);
		_soundManager = SoundFactory.getInstance(_activity, Sounds.ALL_SOUNDS, false);
	}
	
	/**
	 * Saves the music choice in PreferencesStore, which onResume reads, then starts or stops the
	 * background track at Sounds.MUSIC_ID right away.
	 */
	public static void enableMusic(boolean enabled) {
		PreferencesStore.saveMusic(enabled);
		_musicManager = SoundFactory.getInstance(_activity, Sounds.BACKGROUNG_MUSIC, true);
		if (enabled) {
			_musicManager.playSound(Sounds.BACKGROUNG_MUSIC[Sounds.MUSIC_ID]);
		}
		else {
			_musicManager.stopBackground(Sounds.BACKGROUNG_MUSIC[Sounds.MUSIC_ID]);
		}
	}
	///////////////////////////
	
	
	private boolean _canReceiveMessage = false;
	/**
	 * Created when the activity is constructed, so it is bound to the main thread's Looper, and
	 * every dialog call in handleMessage runs on the UI thread.
	 */
	private Handler _handler = new Handler() {
		public void handleMessage(Message msg) {

			// While the activity is paused or destroyed, every message goes through saveMessage
			// and no dialog is touched.
			if (!_canReceiveMessage) {
			    saveMessage(msg);
			} else if (_game.isLoading() &&
					msg.what != HANDLER_MSG_CONFIRM_SHOW 
					&& msg.what != HANDLER_MSG_REGISTER_SHOW
					&& msg.what != MSG_REGISTER_SUCCESS
					&& msg.what != MSG_REGISTER_FAILED
					&& msg.what != MSG_CHANGE_TOUXIANG_SUCCESS
					&& msg.what != MSG_CHANGE_TOUXIANG_FAILED
					&& msg.what != MiracleCityActivity.HANDLER_MSG_NOTIFICATION_SHOW
				    ) {

			    // During loading, only the confirm, register, register-result,
			    // avatar-change-result and notification codes pass through. Everything else waits
			    // in the saved stack.
			    saveMessage(msg);
			} else {

			    // replay the messages saved while loading, one every 3 seconds
			    if (msg.what == MiracleCityActivity.HANDLER_MSG_AFTER_LOADED) {

			        // Each HANDLER_MSG_AFTER_LOADED pops one saved message and schedules the next
			        // pass after 3000 ms. With three messages saved, they come out at 0, 3 and 6
			        // seconds, and the chain ends when a pass finds the stack empty.
			        if (!_savedMsgs.empty()) {

			            // The popped message goes back through this same handler, so the pause and
			            // loading checks above still apply to it.
			            sendMessage(_savedMsgs.pop());
			            sendEmptyMessageDelayed(HANDLER_MSG_AFTER_LOADED, 3000);
			        }
			    } else {
        				// Dialog codes that carry an id put it in msg.obj as a Long, and those
        				// that carry a position put it in the bundle under the FACILITY_* keys.
        				switch (msg.what) {
        				case HANDLER_MSG_USERINFO_SHOW:
        					UserInfoDialog.show(MiracleCityActivity.this);
        					break;
        				case HANDLER_MSG_BUILDINGINFO_SHOW: {
        					// The building, help, idle farm and help dialogs take the facility's
        					// screen x and width, to place themselves beside the facility.
        					Bundle bundle = msg.getData();
        					BuildingInfoDialog.show(MiracleCityActivity.this, (Long)msg.obj, bundle.getFloat(FACILITY_SCREEN_X), bundle.getFloat(FACILITY_WIDTH));
        					break;
        				}
        				case HANDLER_MSG_BUILDINGHELP_INFO_SHOW: {
        					Bundle bundle = msg.getData();
        					BuildingHelpInfoDialog.show(MiracleCityActivity.this, (Long)msg.obj, bundle.getFloat(FACILITY_SCREEN_X), bundle.getFloat(FACILITY_WIDTH));
        					break;
        				}
        				case HANDLER_MSG_IDLE_FARM_SHOW: {
        					Bundle bundle = msg.getData();
        					IdleFarmDialog.show(MiracleCityActivity.this, (Long)msg.obj, bundle.getFloat(FACILITY_SCREEN_X), bundle.getFloat(FACILITY_WIDTH));
        					break;
        				}
        				case HANDLER_MSG_MANUFACTURER_SHOW: {
							try {
								// The IOException from the manufacturer dialog is only printed, so
								// a failed load shows no dialog and does not stop the handler.
								ManufacturerInfoDialog.show(MiracleCityActivity.this, (Long)msg.obj);
							} catch (IOException e) {
								e.printStackTrace();
							}
        					break;
        				}
        				case HANDLER_MSG_FACILITYINFO_SHOW: {
        					// Facility info and construction also read screen y and height, so
        					// these dialogs can be placed on either axis.
        					Bundle bundle = msg.getData();
        					FacilityInfoDialog.show(MiracleCityActivity.this, (Long)msg.obj, bundle.getFloat(FACILITY_SCREEN_X), bundle.getFloat(FACILITY_SCREEN_Y),
        							bundle.getFloat(FACILITY_WIDTH), bundle.getFloat(FACILITY_HEIGHT));
        					break;
        				}
        				case HANDLER_MSG_CASTLEDIALOG_SHOW: {
        					CastleDialog.show(MiracleCityActivity.this, (Long)msg.obj);
        					break;
        				}
        				case HANDLER_MSG_CONSTRUCTIONDIALOG_SHOW: {
        					Bundle bundle = msg.getData();
        					ConstructionDialog.show(MiracleCityActivity.this, (Long)msg.obj, bundle.getFloat(FACILITY_SCREEN_X), bundle.getFloat(FACILITY_SCREEN_Y),
							bundle.getFloat(FACILITY_WIDTH), bundle.getFloat(FACILITY_HEIGHT));
        					break;
        				}
        				case HANDLER_MSG_LEVELUPDIALOG_SHOW: {
        					// arg1 carries the value shown in the level-up dialog. An open gift
        					// dialog has its lucky-wheel data refreshed, since a level change can
        					// alter it.
        					LevelUpDialog.show(MiracleCityActivity.this, msg.arg1);
        					if (GiftDialog.isVisible()) {
        						GiftDialog.updateLuckyWheelDatas();
        					}
        					break;
        				}
        				case HANDLER_MSG_UPGRADE_SHOW: {
        					UpgradeInfoDialog.show(MiracleCityActivity.this, (Long)msg.obj);
        					break;
        				}
        				case HANDLER_MSG_HELP_SHOW: {
        					Bundle bundle = msg.getData();
        					HelpDialog.show(MiracleCityActivity.this, (Long)msg.obj, bundle.getFloat(FACILITY_SCREEN_X), bundle.getFloat(FACILITY_WIDTH));
        					break;
        				}
        				case HANDLER_MSG_WAREHOUSE_SHOW: {
        					WarehouseDialog.show(MiracleCityActivity.this);
        					break;
        				}
        				case HANDLER_MSG_CONFIRM_SHOW: {
        					ConfirmDialog.show(MiracleCityActivity.this, msg);
        					break;
        				}
        				case HANDLER_MSG_FRIENDCENTER_SHOW: {
        					FriendCenterDialog.show(MiracleCityActivity.this);
        					break;
        				}
        				case HANDLER_MSG_TASK_SHOW: {
        					TaskDialog.show(MiracleCityActivity.this);
        					break;
        				}
        				case HANDLER_MSG_MESSAGE_SHOW: {
        					MessageDialog.show(MiracleCityActivity.this, msg.arg1, msg.obj);
        					break;
        				}
        				case HANDLER_MSG_HAPPINESS_SHOW: {
        					HappinessDialog.show(MiracleCityActivity.this);
        					break;
        				}
        				case HANDLER_MSG_MARKET_SHOW: {
        					MarketDialog.show(MiracleCityActivity.this);
        					break;
        				}
        				case HANDLER_MSG_MOJOMARKET_SHOW: {
        					MojoMarketDialog.show(MiracleCityActivity.this);
        					break;
        				}
        				case HANDLER_MSG_GIFT_SHOW: {
        					GiftDialog.show(MiracleCityActivity.this);
        					break;
        				}
        				case HANDLER_MSG_REGISTER_SHOW: {
        					RegisterDialog.show(MiracleCityActivity.this);
        					break;
        				}
        				case HANDLER_MSG_FREE_CRYSTAL_SHOW: {
        					FreeCrystalDialog.show(MiracleCityActivity.this);
        					break;
        				}
        				case HANDLER_MSG_HELPREWARD_DIALOG_SHOW: {
        					HelpRewardDialog.show(MiracleCityActivity.this,msg.obj);
        					break;
        				}
        				case HANDLER_MSG_TOUXIANGDIALOG_SHOW: {
        					TouXiangDialog.show(MiracleCityActivity.this);
        					break;
        				}
        				case HANDLER_MSG_MIRACLE_DIALOG_SHOW: {
        					MiracleDialog.show(MiracleCityActivity.this, (Long)msg.obj);
        					break;
        				}
        				case HANDLER_MSG_SNAPSHOT_DIALOG_SHOW: {
        					SnapShotDialog.show(MiracleCityActivity.this,msg.obj);
        					break;
        				}
        				case HANDLER_MSG_NOTIFICATION_SHOW: {
        					NotifactionDialog.show(MiracleCityActivity.this, msg);
        					break;
        				}

        				// Register results may arrive during loading, as allowed by the filter
        				// above.
        				case MSG_REGISTER_SUCCESS:{
        					RegisterDialog.hide();
        					break;
        				}
        				case MSG_REGISTER_FAILED:{
        					// On failure the register dialog is reopened if needed, and the error
        					// code comes from the static field ConfirmDialog._errorCode, which is
        					// set elsewhere.
        					if(!RegisterDialog.isVisible()){
        						RegisterDialog.show(MiracleCityActivity.this);
        					}
        					RegisterDialog.showRegisterError(ConfirmDialog._errorCode);
        					break;
        				}
        				// City actions share one path: the bundle and the code go to the Game's
        				// queue from getHAMgr, which handles the action by its code. These are the
        				// codes that saveMessage refuses to keep.
        				case MSG_HARVEST_FARM:
        				case MSG_HARVEST_BUILDING:
        				case MSG_HARVEST_MATERIAL:
        				case MSG_HARVEST_MOJO:
        				case MSG_WATER:
        				case MSG_HELP:
        				case MSG_ONE_KEY_HARVEST:
        				case MSG_SELL:
        				case MSG_UPGRADE:
        				case MSG_PRODUCE_MATERIAL:
        				case MSG_HARVEST_HAPPINESS:
        				case MSG_CREATE_FROM_WH:
        				case MSG_PUT_TO_WH:{
        					_game.getHAMgr().add(msg.getData(), msg.what);
        					break;
        				}
        				case MSG_SEND_MESSAGE_SUCCESS:
        				case MSG_SEND_MESSAGE_FAILED:
        					MessageDialog.updateDatas(msg.what);
        					break;
        				// Message deletions and friend listings refresh the friend center only
        				// when it is open, so a late reply after the dialog closed is ignored.
        				case MSG_DELETE_MESSAGE_SUCCESS:
        				case MSG_DELETE_MESSAGE_FAILED:
        					if (FriendCenterDialog.isVisible()) {
        						FriendCenterDialog.updateDatas(msg.what);
        					}
        					break;
        					
        				case HANDLER_MSG_COMPLETE_MISSION_TARGET_SUCCESS: 
        				case HANDLER_MSG_COMPLETE_MISSION_TARGET_FAILED: {
        					TaskDialog.updateDatas(msg.what);
        					break;
        				}
        				// arg1 holds the mission id passed to TaskRewardDialog.
        				case MSG_MISSION_COMPLETE: {
        					int mid = msg.arg1;
        					TaskRewardDialog.show(_activity, mid);
        					break;
        				}
        				// A friend list can come from the friend center or the gift dialog. The
        				// reply goes to whichever one is open, and the friend center is checked
        				// first.
        				case MSG_LIST_FRIENDS_SUCCESS:
        				case MSG_LIST_FRIENDS_FAILED:
        					if (FriendCenterDialog.isVisible()) {
        						FriendCenterDialog.updateDatas(msg.what);
        					}
        					else if (GiftDialog.isVisible()) {
        						GiftDialog.updateDatas(msg.what, 0);
        					}
        					break;
        				case MSG_INVITE_FRIEND_SUCCESS:{
        					FriendCenterDialog.updateDatas(msg.what);
        					break;
        				}
        				case MSG_INVITE_FRIEND_FAILED:{
        					FriendCenterDialog.updateDatas(msg.what);
        					break;
        				}
        				case MSG_LIST_NEIGHBORS_SUCCESS:{
        					FriendCenterDialog.updateDatas(msg.what);
        					break;
        				}
        				case MSG_LIST_NEIGHBORS_FAILED:{
        					FriendCenterDialog.updateDatas(msg.what);
        					break;
        				}
        				case MSG_DELETE_FRIEND_SUCCESS:{
        					FriendCenterDialog.updateDatas(msg.what);
        					break;
        				}
        				case MSG_DELETE_FRIEND_FAILED:{
        					FriendCenterDialog.updateDatas(msg.what);
        					break;
        				}
        				case MSG_VISIT_FRIEND_FAILED:{
        					if(FriendCenterDialog.isVisible()){
        						FriendCenterDialog.updateDatas(msg.what);
        					}else{
        						ProgressDialog.hide();
        					}
        					break;
        				}
        				case MSG_ADD_FRIEND_SUCCESS:{
        					if(FriendCenterDialog.isVisible()){
        						FriendCenterDialog.updateDatas(msg.what);
        					}else{
        						// This path applies only while visiting another city: the progress
        						// dialog closes, the mediator is told, and a confirm dialog names
        						// the added user.
        						if(!_game.isInSelfCity()){
            						if (ProgressDialog.isVisible()) {
            							ProgressDialog.hide();
            						}
            						_game.getMediator().setAddSuccess();
            						
            						// obtainMessage takes the new message from this handler's
            						// pool. arg1 = 3 selects the confirm variant and obj carries
            						// the visited user's name.
            						Message umsg = obtainMessage();
    								umsg.arg1 = 3;
    								umsg.obj = FriendModel.getInstance().getUser().getUserName();
            						ConfirmDialog.show(MiracleCityActivity.this, umsg);
        					}
        					}
        					break;
        				}
        				case MSG_ADD_FRIEND_FAILED:{
        					if(FriendCenterDialog.isVisible()){
        						FriendCenterDialog.updateDatas(msg.what);
        					}else{
        						if(!_game.isInSelfCity()){
        							ProgressDialog.hide();
        						}
        					}
        					break;
        				}
        				case MSG_CHANGE_NAME_SUCCESS:
        				case MSG_CHANGE_NAME_FAILED:
        				case HANDLER_MSG_TOUXIANG_CHANGE:
        					UserInfoDialog.updateDatas(msg);
        					break;
        				case MSG_CHANGE_TOUXIANG_SUCCESS:
        				case MSG_CHANGE_TOUXIANG_FAILED:
        					TouXiangDialog.updateDatas(msg);
        					break;
        				case MSG_GIFT_SENT_SUCCESS:
        					if (GiftDialog.isVisible()) {
        						GiftDialog.updateDatas(msg.what, msg.arg1);
        					}
        					else {
        						// Outside the gift dialog, a gift sent while visiting another city
        						// closes the progress dialog and tells the mediator.
        						if (!_game.isInSelfCity()) {
        							if (ProgressDialog.isVisible()) {
        								ProgressDialog.hide();
        							}
        							_game.getMediator().setSent();
        						}
        					}
        					break;
        				case MSG_GIFT_SENT_FAILED:
        					if (GiftDialog.isVisible()) {
        						GiftDialog.updateDatas(msg.what, msg.arg1);
        					}
        					else {
        						if (!_game.isInSelfCity()) {
        							if (ProgressDialog.isVisible()) {
        								ProgressDialog.hide();
        							}
        						}
        					}
        					break;
        				case MSG_GIFT_OPEN_SHOW: {
        					Bundle bundle = msg.getData();
        					// Without a bundle, the open-gift dialog gets a count and type of 0
        					// and no sender name.
        					if (bundle!=null) {
        						OpenGiftDialog.show(MiracleCityActivity.this, msg.arg1, msg.arg2, bundle.getInt(GIFT_COUNT), bundle.getInt(GIFT_TYPE), bundle.getString(GIFT_FROM_NAME));
        					}
        					else {
        						OpenGiftDialog.show(MiracleCityActivity.this, msg.arg1, msg.arg2, 0, 0, null);
        					}
        					break;
        				}
        				case MSG_GIFT_OPEN_SUCCESS: {
        					Bundle bundle = msg.getData();
        					// The bundle is read without a check. A missing key reads as 0 for the
        					// ints and null for the sender name.
        					GiftDialog.updateDatas(msg.what, msg.arg1, msg.arg2, bundle.getInt(GIFT_COUNT), bundle.getInt(GIFT_TYPE), bundle.getString(GIFT_FROM_NAME));
        					break;
        				}
        				case MSG_GIFT_OPEN_FAILED: {
        					GiftDialog.updateDatas(msg.what, 0);
        					break;
        				}
        				case HANDLER_MSG_PROGRESS_SHOW: {
        					ProgressDialog.show(MiracleCityActivity.this);
        					break;
        				}
        				case HANDLER_MSG_PROGRESS_HIDE: {
        					if (ProgressDialog.isVisible()) {
        						ProgressDialog.hide();
        					}
        					break;
        				}
        				case MSG_SAVE_SUCCESS:
        				case MSG_SHARE_SUCCESS:
        					SnapShotDialog.updateDatas(msg.what);
        					break;
        				case MSG_ROLL_OVER:
        				case MSG_SPEEND_UP_OVER: {
        					if (GiftDialog.isVisible()) {
        						GiftDialog.updateDatas(msg.what, 0);
        					}
        					break;
        				}
        				case MSG_LOAD_LUCKY_WHEEL_CHANCE_SUCCESS:
        				case MSG_LOAD_LUCKY_WHEEL_CHANCE_FAILED: {
        					if (GiftDialog.isVisible()) {
        						GiftDialog.updateDatas(msg.what, 0);
        					}
        					break;
        				}
        				case MSG_RECEIVE_LUCKY_WHEEL_GIFT_SUCCESS:
        				case MSG_RECEIVE_LUCKY_WHEEL_GIFT_FAILED: {
        					if (GiftDialog.isVisible()) {
        						GiftDialog.updateDatas(msg.what, 0);
        					}
        					if (OpenGiftDialog.isVisible()) {
        						OpenGiftDialog.updateDatas(msg.what);
        					}
        					break;
        				}
        				case MSG_VISIT_FRIEND_SUCCESS: {
        					if (FriendCenterDialog.isVisible()) {
        						FriendCenterDialog.updateDatas(msg.what);
        					}
        					else {
            					_game.getMediator().UI2MENU_setVisitFriendSuccessFlag(true);
            					_game.getMediator().UI2MENU_showMenuitemsInFriendCity(FriendModel.getInstance().getIsFriend());
        					}
        					break;
        				}
	              case MiracleCityActivity.HANDLER_MSG_VISIT_FRIEND_FROM_WEB:
	                  if (UserInfoDialog.isVisible()) {
	                      UserInfoDialog.hide();
	                  }
	                  RankingListDialog.visit(MiracleCityActivity.this, msg);
	                  break;
	              case MiracleCityActivity.HANDLER_MSG_RANKINGLIST_SHOW: {
	                  // The ranking page address is built from the current user id and session id
	                  // of RequestController, so both must be set before this message is sent.
	                  RankingListDialog.show(MiracleCityActivity.this, String.format("https://rank.game.example/rank/Rank.php?u=%d&s=%d", RequestController.getInstance().getUserId(), RequestController.getInstance().getSessionId()));
	                  break;
	              }
	              case MiracleCityActivity.HANDLER_MSG_UPDATE_DIALOG_SHOW:
	              case MiracleCityActivity.HANDLER_MSG_NEW_CRYSTAL_DIALOG_SHOW: {
	                  // The update and new-crystal messages open the same dialog, and msg.what
	                  // tells it which content to show.
	                  UpdateDialog.show(MiracleCityActivity.this, msg.what);
	                  break;
	              }
                  case MiracleCityActivity.HANDLER_MSG_HUODONG_SHOW:
                  {
                      // obj must be a String here.
                      HuodongDialog.show(MiracleCityActivity.this, (String)msg.obj);
                      break;
                  }
    				// These cases set flags in the Game or close dialogs, and the Game acts on the
    				// flags on its own thread.
    				case MSG_VISIT_FRIEND_DONE:
				FriendCenterDialog.hide();
				break;
	
			case HANDLER_MSG_CANCEL_BUILD_FACILITY:
				_game.setShowNormalMenuitemsFlag();
				break;
	
			// Entering edit mode sets the update-failed flag to true, and leaving edit mode signs
			// the success flag, so the Game treats the two states differently.
			case HANDLER_MSG_ENTER_EDIT:
				_game.setUpdateDataFailedFlag(true);
				break;
	
			case HANDLER_MSG_LEAVE_EDIT:
				_game.signUpdateDataSuccFlag();
				break;
	
			// A sale closes the progress dialog either way, but only a success refreshes the
			// warehouse contents.
			case HANDLER_MSG_SELL_SUCC:
				if (ProgressDialog.isVisible()) {
					ProgressDialog.hide();
				}
				WarehouseDialog.refresh();
				break;
	
			case HANDLER_MSG_SELL_FAILED:
				if (ProgressDialog.isVisible()) {
					ProgressDialog.hide();
				}
				break;
			
			case HANDLER_MSG_WELCOME_SHOW:
				WelcomeDialog.show(MiracleCityActivity.this);
				break;
	
			case HANDLER_MSG_CRYSTAL_REWARD_SHOW:
				CrystalRewardDialog.show(MiracleCityActivity.this, msg.arg1);
				break;
				
			case MSG_CHRISTMAS_GIFT_RECEIVE_SUCCESS: {
				if (ProgressDialog.isVisible()) {
					ProgressDialog.hide();
				}
				// The gift type, id and count are read from the bundle under the CHRISTMAS_* keys,
				// and the mediator is then told that receipt succeeded.
				Bundle bundle = msg.getData();
				ChristmasGiftDialog.show(MiracleCityActivity.this, bundle.getInt(CHRISTMAS_TYPE), bundle.getInt(CHRISTMAS_ID), bundle.getInt(CHRISTMAS_COUNT));
				_game.getMediator().receiveChristmasGiftSuccess();
				break;
			}
			case MSG_CHRISTMAS_GIFT_RECEIVE_FAILED: {
				if (ProgressDialog.isVisible()) {
					ProgressDialog.hide();
				}
					break;
			}
	
			case HANDLER_MSG_OPTION_SHOW:
	                OptionDialog.show(MiracleCityActivity.this);
				break;

			default:
				break;
			}
		}
			}
		}

			// Keeps a copy, because a Message is recycled once the handler returns. Codes from
			// MSG_HELP (97) to MSG_HARVEST_HAPPINESS (109) are dropped: MSG_HARVEST_FARM (100) is
			// lost, while HANDLER_MSG_CONFIRM_SHOW (12) is kept.
			protected void saveMessage(Message msg) {
                // harvest and other city actions are not kept for later
                if ((msg.what < MSG_HELP)
                        || (msg.what > MSG_HARVEST_HAPPINESS)) {
                    // Message.obtain plus copyFrom copies what, arg1, arg2, obj and the data
                    // bundle into a pooled message that is not yet sent.
                    Message message = Message.obtain();
                    message.copyFrom(msg);
                    _savedMsgs.add(message);
                }
            }
	};


	/**
	 * Static, so dialogs and the static sound methods can reach the current activity. onCreate
	 * overwrites it each time.
	 */
	public static MiracleCityActivity _activity;
	/**
	 * Both managers are static and shared by every instance. The music manager is set only by
	 * enableMusic, so onPause, onResume and onDestroy skip music while it is null.
	 */
	private static SoundManager _soundManager;
	private static SoundManager _musicManager;
	/**
	 * Null when GlobalSession.init refused, and set once per onCreate otherwise.
	 */
	private Game _game;
	
	private GL2DView _glView;
	private GameLayout _gameLayout;
	private RelativeLayout _rootView;
	private PowerManager.WakeLock _wakeLock;
	
	// key
	public static final String LOGIC_X = "x";
	public static final String LOGIC_Y = "y";
	/**
	 * Bundle keys for dialog placement, read by the handler for facility, building, construction
	 * and help dialogs.
	 */
	public static final String FACILITY_SCREEN_X = "x";
	public static final String FACILITY_SCREEN_Y = "y";
	public static final String FACILITY_WIDTH = "width";
	public static final String FACILITY_HEIGHT = "height";
	public static final String LOGIC_SIZE = "size";
	public static final String MAP_LEVEL = "level";
	public static final String MAP_COIN = "coin";
	
	public static final String MATERIALS_MID_LIST = "materials_mid_list";
	public static final String MATERIALS_COUNT_LIST = "materials_count_list";
	public static final String AVATARS_AID_LIST = "avatars_aid_list";
	public static final String AVATARS_COUNT_LIST = "avatars_count_list";
	
	/**
	 * Keys for the harvest bundles that the handler passes to the Game's queue.
	 */
	public static final String HARVEST_SELFCITY = "selfcity";
	public static final String HARVEST_MAPTYPE = "maptype";
	public static final String HARVEST_COIN = "coin";
	public static final String HARVEST_XP = "xp";
	public static final String HARVEST_MOJO = "mojo";
	public static final String HARVEST_COUNT = "count";
	public static final String HARVEST_HAPPINESS = "happiness";
	
	/**
	 * Keys read by the gift-open cases of the handler.
	 */
	public static final String GIFT_COUNT = "gift_count";
	public static final String GIFT_TYPE = "gift_type";
	public static final String GIFT_FROM_NAME = "gift_from_name";
	
	public static final String SELL_COUNT = "sell_count";
	/**
	 * Keys read when a Christmas gift has been received.
	 */
	public static final String CHRISTMAS_COUNT = "count";
	public static final String CHRISTMAS_ID = "id";
	public static final String CHRISTMAS_TYPE = "type";
	
	////////////////////////UI messages////////////////////////
	public static final int HANDLER_MSG_BUILDINGINFO_SHOW = 0;
	/**
	 * Codes the Game and dialogs put in msg.what to ask for UI work. Each code must be distinct
	 * among the codes handled by the switch, or two cases would collide.
	 */
	public static final int HANDLER_MSG_BUILDINGHELP_INFO_SHOW = 1;
	public static final int HANDLER_MSG_MARKET_SHOW = 2;
	public static final int HANDLER_MSG_MARKET_HIDE = 3;
	public static final int HANDLER_MSG_WAREHOUSE_SHOW = 4;
	public static final int HANDLER_MSG_WAREHOUSE_HIDE = 5;
	public static final int HANDLER_MSG_USERINFO_SHOW = 6;
	public static final int HANDLER_MSG_USERINFO_HIDE = 7;
	public static final int HANDLER_MSG_FACILITYINFO_SHOW = 8;
	public static final int HANDLER_MSG_IDLE_FARM_SHOW = 9;
	public static final int HANDLER_MSG_MANUFACTURER_SHOW = 10;
	public static final int HANDLER_MSG_MANUFACTURER_HIDE = 11;
	public static final int HANDLER_MSG_CONFIRM_SHOW = 12;
	public static final int HANDLER_MSG_CONFIRM_HIDE = 13; 
	public static final int HANDLER_MSG_UPGRADE_SHOW = 14;
	public static final int HANDLER_MSG_UPGRADE_HIDE = 15;
	
	public static final int HANDLER_MSG_CASTLEDIALOG_SHOW = 18;
	public static final int HANDLER_MSG_CASTLEDIALOG_HIDE = 19;
	public static final int HANDLER_MSG_CONSTRUCTIONDIALOG_SHOW = 20;
	public static final int HANDLER_MSG_CONSTRUCTIONDIALOG_HIDE = 21;
	public static final int HANDLER_MSG_LEVELUPDIALOG_SHOW = 22;
	public static final int HANDLER_MSG_LEVELUPDIALOG_HIDE = 23;
	public static final int HANDLER_MSG_FRIENDCENTER_SHOW = 24;
	public static final int HANDLER_MSG_FRIENDCENTERHIDE = 25;
	public static final int HANDLER_MSG_MESSAGE_SHOW = 28;
	public static final int HANDLER_MSG_MESSAGE_HIDE = 29;
	public static final int HANDLER_MSG_TASK_SHOW = 30;
	public static final int HANDLER_MSG_TASK_HIDE = 31;

	public static final int HANDLER_MSG_MOJOMARKET_SHOW = 32;
	public static final int HANDLER_MSG_MOJOMARKET_HIDE = 33;
	public static final int HANDLER_MSG_HAPPINESS_SHOW = 34;
	public static final int HANDLER_MSG_HAPPINESS_HIDE = 35;
	public static final int HANDLER_MSG_GIFT_SHOW = 36;
	public static final int HANDLER_MSG_GIFT_HIDE = 37;

	public static final int HANDLER_MSG_REGISTER_SHOW = 38;
	public static final int HANDLER_MSG_REGISTER_HIDE = 39;
	
	
	public static final int HANDLER_MSG_HELP_SHOW = 48;
	public static final int HANDLER_MSG_HELP_HIDE = 49;
	
	public static final int HANDLER_MSG_MIRACLE_DIALOG_SHOW = 72;
	public static final int HANDLER_MSG_MIRACLE_DIALOG_HIDE = 73;
	
	public static final int HANDLER_MSG_HELPREWARD_DIALOG_SHOW = 74;
	public static final int HANDLER_MSG_HELPREWARD_DIALOG_HIDE = 75;
	
	public static final int HANDLER_MSG_TOUXIANGDIALOG_SHOW = 67;
	public static final int HANDLER_MSG_TOUXIANGDIALOG_HIDE = 68;
	public static final int HANDLER_MSG_TOUXIANG_CHANGE = 69;
	
	
	public static final int HANDLER_MSG_SNAPSHOT_DIALOG_SHOW = 82;
	public static final int HANDLER_MSG_PROGRESS_SHOW = 83;
	public static final int HANDLER_MSG_PROGRESS_HIDE = 84;
	
	public static final int HANDLER_MSG_CANCEL_BUILD_FACILITY = 117;
	public static final int HANDLER_MSG_OPTION_SHOW = 118;
	public static final int HANDLER_MSG_ENTER_EDIT = 110;
	public static final int HANDLER_MSG_LEAVE_EDIT = 150;
	
	public static final int HANDLER_MSG_SELL_SUCC = 300;
	public static final int HANDLER_MSG_SELL_FAILED = 301;
	
	public static final int HANDLER_MSG_WELCOME_SHOW = 200;
	public static final int HANDLER_MSG_UPDATE_DIALOG_SHOW = 122;
    public static final int HANDLER_MSG_NEW_CRYSTAL_DIALOG_SHOW = 502;
	public static final int HANDLER_MSG_CRYSTAL_REWARD_SHOW = 124;
    public static final int HANDLER_MSG_RANKINGLIST_SHOW = 503;
    public static final int HANDLER_MSG_HUODONG_SHOW = 500;

    public static final int HANDLER_MSG_FREE_CRYSTAL_SHOW = 123;
	
	public static final int HANDLER_MSG_NOTIFICATION_SHOW = 501;
	
	/**
	 * Starts the replay of saved messages, and the handler sends it again itself every 3 seconds
	 * while any remain.
	 */
	public static final int HANDLER_MSG_AFTER_LOADED = 120;
	
	/**
	 * Closes the friend center once a visit has finished.
	 */
	public static final int MSG_VISIT_FRIEND_DONE = 400;
	public static final int HANDLER_MSG_VISIT_FRIEND_FROM_WEB = 504;
	////////////////////////////////////////////////////////////
	
    ////////////////////////Response messages////////////////////////
    public static final int MSG_REGISTER_SUCCESS = 40;
	/**
	 * Server replies. MSG_REGISTER_SUCCESS and MSG_REGISTER_FAILED are among the few codes let
	 * through while loading.
	 */
	public static final int MSG_REGISTER_FAILED = 41;
	
	public static final int MSG_GIFT_SENT_SUCCESS = 43;
	public static final int MSG_GIFT_SENT_FAILED = 44;
	public static final int MSG_GIFT_OPEN_SHOW = 45;
	public static final int MSG_GIFT_OPEN_SUCCESS = 46;
	public static final int MSG_GIFT_OPEN_FAILED = 47;
	
	/**
	 * Results of receiving a Christmas gift. Both close the progress dialog.
	 */
	public static final int MSG_CHRISTMAS_GIFT_RECEIVE_SUCCESS = 126;
	public static final int MSG_CHRISTMAS_GIFT_RECEIVE_FAILED = 127;
	
	///////////////////////////////////////////////////////////////
    
    
	public static final int MSG_LIST_NEIGHBORS_SUCCESS = 56; 
	/**
	 * Friend-center replies. Most of them refresh that dialog directly.
	 */
	public static final int MSG_LIST_NEIGHBORS_FAILED = 57;
	public static final int MSG_ADD_FRIEND_SUCCESS = 58;  // add friend 
	public static final int MSG_ADD_FRIEND_FAILED = 59;
	
	public static final int MSG_SEND_MESSAGE_SUCCESS = 62; // 发短信
	public static final int MSG_SEND_MESSAGE_FAILED = 63;
	
	// 任务机制
	public static final int MSG_MISSION_COMPLETE = 64;
	
	public static final int MSG_SAVE_SUCCESS = 85;
	public static final int MSG_SHARE_SUCCESS = 86;
	public static final int MSG_DELETE_FRIEND_SUCCESS = 54;
	public static final int MSG_DELETE_FRIEND_FAILED = 55;
	
	

	public static final int MSG_INVITE_FRIEND_SUCCESS = 50;
	public static final int MSG_INVITE_FRIEND_FAILED = 51;
	
	
	
	
	public static final int MSG_CHANGE_NAME_SUCCESS = 60;
	public static final int MSG_CHANGE_NAME_FAILED = 61;
	
	public static final int MSG_CHANGE_TOUXIANG_SUCCESS = 70;
	public static final int MSG_CHANGE_TOUXIANG_FAILED = 71;
	
	public static final int MSG_LIST_FRIENDS_SUCCESS = 52;
	public static final int MSG_LIST_FRIENDS_FAILED = 53;  
	
	public static final int MSG_DELETE_MESSAGE_SUCCESS = 65; 
	public static final int MSG_DELETE_MESSAGE_FAILED = 66;
	
	public static final int MSG_VISIT_FRIEND_SUCCESS = 80;
	public static final int MSG_VISIT_FRIEND_FAILED = 81;
	
	
	public static final int HANDLER_MSG_COMPLETE_MISSION_TARGET_SUCCESS = 76;
	public static final int HANDLER_MSG_COMPLETE_MISSION_TARGET_FAILED = 77;
	
	/**
	 * Codes from MSG_HELP to MSG_HARVEST_HAPPINESS are forwarded to the Game's queue, and
	 * saveMessage treats 97 to 109 as one range, so a new code placed there would not be replayed.
	 */
	public static final int MSG_ONE_KEY_HARVEST = 99;
	
	public static final int MSG_LOAD_LUCKY_WHEEL_CHANCE_SUCCESS = 113;
	public static final int MSG_LOAD_LUCKY_WHEEL_CHANCE_FAILED = 114;
	public static final int MSG_ROLL_OVER = 112;
	public static final int MSG_RECEIVE_LUCKY_WHEEL_GIFT_SUCCESS = 115;
	public static final int MSG_RECEIVE_LUCKY_WHEEL_GIFT_FAILED = 116;
	public static final int MSG_SPEEND_UP_OVER = 111;
	
	/**
	 * Keep these city-action codes together inside 97 to 109, because saveMessage filters by that
	 * range rather than by a list.
	 */
	public static final int MSG_WATER = 98;
	public static final int MSG_HELP = 97;
	public static final int MSG_HARVEST_FARM = 100;
	public static final int MSG_HARVEST_BUILDING = 101;
	public static final int MSG_HARVEST_MATERIAL = 102;
	public static final int MSG_HARVEST_MOJO = 103;
	public static final int MSG_SELL = 104;
	public static final int MSG_UPGRADE = 105;
	public static final int MSG_CREATE_FROM_WH = 106;
	public static final int MSG_PUT_TO_WH = 107;
	public static final int MSG_PRODUCE_MATERIAL = 108;
	public static final int MSG_HARVEST_HAPPINESS = 109;
	
	/**
	 * Accessors for dialogs and the Game. They return null when onCreate skipped the setup.
	 */
	public Game getGame(){
		return _game;
	}
	
	public GameLayout getGameLayout(){
		return _gameLayout;
	}
	
	public RelativeLayout getRootView(){
		return _rootView;
	}
	
	public Handler getHandler(){
		return _handler;
	}
	
    /**
     * When true, the next onPause runs the full teardown. onActivityResult sets it to false for a
     * photo crop, so the avatar dialog survives the trip to the crop activity.
     */
    private volatile boolean _pauseFlag = true;
    
    public void setPauseFlag(boolean pauseFlag){
    	_pauseFlag = pauseFlag;
    }
    
    private boolean getPauseFlag(){
    return _pauseFlag;
    }
	
    /**
     * True between starting the crop and its result. onResume leaves the pause flag as it is while
     * this holds.
     */
    private boolean _customIcon = false;
    
	/**
	 * Pauses GL rendering and the music every time. Messages are blocked and dialogs closed only
	 * when the pause flag is set.
	 */
	protected void onPause(){
		super.onPause();
		if( _glView != null )
		{
			_glView.onPause();
		}
		
		if (_musicManager!=null) {
			_musicManager.stopBackground(Sounds.BACKGROUNG_MUSIC[Sounds.MUSIC_ID]);
		}
		
		// With the flag cleared by the photo path, messages keep being shown and every dialog
		// stays open.
		if (getPauseFlag()) {
			// From here on, handler messages are saved, and the replay on HANDLER_MSG_AFTER_LOADED
			// shows them again later.
			_canReceiveMessage = false;

			// The loading state is reset, so the Game loads again after the activity returns.
			if (_game != null) {
				_game.resetLoadingFlag();
			}
		    BuildingHelpInfoDialog.hide();
		    BuildingInfoDialog.hide();
		    CastleDialog.hide();
		    ChristmasGiftDialog.hide();
		    ConfirmDialog.hide();
		    ConstructionDialog.hide();
		    CrystalRewardDialog.hide();
		    ExitDialog.hide();
		    FacilityInfoDialog.hide();
		    FreeCrystalDialog.hide();
		    FriendCenterDialog.hide();
		    GiftDialog.hide();
		    HappinessDialog.hide();
		    HelpDialog.hide();
		    HelpRewardDialog.hide();
		    HuodongDialog.hide();
		    IdleFarmDialog.hide();
		    LevelUpDialog.hide();
		    ManufacturerInfoDialog.hide();
		    MarketDialog.hide();
		    MessageDialog.hide();
		    MiracleDialog.hide();
		    MojoMarketDialog.hide();
		    NotifactionDialog.hide();
		    OpenGiftDialog.hide();
		    ProgressDialog.hide(); 
		    RankingListDialog.hide();
		    SnapShotDialog.hide();
		    TaskDialog.hide();
		    TaskRewardDialog.hide();
		    TouXiangDialog.hide();
		    UpdateDialog.hide();
		    UpgradeInfoDialog.hide();
		    UserInfoDialog.hide();
		    WarehouseDialog.hide();
		    WelcomeDialog.hide();
		}
	}
	
	/**
	 * onActivityResult runs before onResume, so a crop started there has already cleared the pause
	 * flag and set _customIcon by this point.
	 */
	protected void onResume(){
		// Music resumes only if the stored preference is on and enableMusic has created the
		// manager.
		if (_musicManager!=null && PreferencesStore.getMusic()) {
			_musicManager.playSound(Sounds.BACKGROUNG_MUSIC[Sounds.MUSIC_ID]);
		}
		
		// Messages are shown from now on, but saved ones wait until a HANDLER_MSG_AFTER_LOADED
		// message starts the replay.
		_canReceiveMessage = true;
		if( _glView != null )
		{
			_glView.onResume();
		}
		// For a normal resume, or after the crop result of request 3021 clears _customIcon, the
		// flag goes back to true so the next pause does the full teardown.
		if(!_customIcon){
			setPauseFlag(true);
		}
		
		super.onResume();
	}

	
	/**
	 * Stops messages and music, clears the visit-cancel and download flags in the shared
	 * singletons, and unbinds billing only if initPurchase created the service.
	 */
	public void onDestroy(){
	    setPauseFlag(true);
	    
		_canReceiveMessage = false;
		if (_musicManager!=null) {
			_musicManager.stopBackground(Sounds.BACKGROUNG_MUSIC[Sounds.MUSIC_ID]);
		}
		FriendModel.getInstance().setVisitCancel(false);
		BitmapManager.getInstance().setDownloadFlag(false);
		if (mBillingService != null) {
            mBillingService.unbind();
        }
        
		super.onDestroy();
	}
	
	/**
	 * Billing state built by initPurchase. mHandler is a plain main-thread Handler given to the
	 * purchase observer for posting callbacks.
	 */
	private MCityPurchaseObserver mPurchaseObserver;
    private BillingService mBillingService;
    Handler mHandler = new Handler();
    /**
     * Starts false and is written only by setSupportPurchaseFlag. While it is false, buyItem never
     * touches mBillingService.
     */
    private boolean _supportPurchase = false;
    
	
	/**
	 * Returns true to consume the touch unless the Game or the superclass decides otherwise.
	 */
	public boolean onTouchEvent(final MotionEvent event){
		boolean result = true;
		// Full-screen dialogs and dialogs with their own input take every touch, and the game map
		// behind them gets none.
		if (ProgressDialog.isVisible() || UpdateDialog.isVisible() || MojoMarketDialog.isVisible() || CrystalRewardDialog.isVisible() || ChristmasGiftDialog.isVisible() || NotifactionDialog.isVisible()
				|| ConfirmDialog.isVisible() || TouXiangDialog.isVisible() || ManufacturerInfoDialog.isVisible() || FreeCrystalDialog.isVisible() || MarketDialog.isVisible() || OptionDialog.isVisible()
				|| RankingListDialog.isVisible() || WarehouseDialog.isVisible() || GiftDialog.isVisible() || UserInfoDialog.isVisible()) {
			// a modal dialog is open, the touch is consumed
		}
		else if (BuildingInfoDialog.isVisible()) {
			// Tap-to-close info dialogs: ACTION_UP closes the dialog and passes the touch to the
			// Game, ACTION_DOWN is passed on, and other actions such as moves are consumed without
			// reaching the map.
			if(event.getAction() == MotionEvent.ACTION_UP){
				BuildingInfoDialog.hide();
				if( _game!=null )
					_game.onTouchEvent(event);
			}else if (event.getAction() == MotionEvent.ACTION_DOWN){
				if( _game!=null )
					_game.onTouchEvent(event);
			}
		}
		else if (BuildingHelpInfoDialog.isVisible()) {
			if(event.getAction() == MotionEvent.ACTION_UP){
				BuildingHelpInfoDialog.hide();
				if( _game!=null )
					_game.onTouchEvent(event);
			}else if (event.getAction() == MotionEvent.ACTION_DOWN){
				if( _game!=null )
					_game.onTouchEvent(event);
			}
		}
		else if (IdleFarmDialog.isVisible()) {
			if(event.getAction() == MotionEvent.ACTION_UP){
				IdleFarmDialog.hide();
				if( _game!=null )
					_game.onTouchEvent(event);
			}
			else if (event.getAction() == MotionEvent.ACTION_DOWN){
				if( _game!=null )
					_game.onTouchEvent(event);
			}
		}
		else if (MiracleDialog.isVisible()) {
			if(event.getAction() == MotionEvent.ACTION_UP){
				MiracleDialog.hide();
				if( _game!=null )
					_game.onTouchEvent(event);
			}
			else if (event.getAction() == MotionEvent.ACTION_DOWN){
				if( _game!=null )
					_game.onTouchEvent(event);
			}
		}
		else if (HelpDialog.isVisible()) {
			if(event.getAction() == MotionEvent.ACTION_UP){
				HelpDialog.hide();
				if( _game!=null )
					_game.onTouchEvent(event);
			}
			else if (event.getAction() == MotionEvent.ACTION_DOWN){
				if( _game!=null )
					_game.onTouchEvent(event);
			}
		}
		else if (FacilityInfoDialog.isVisible()) {
			if(event.getAction() == MotionEvent.ACTION_UP){
				FacilityInfoDialog.hide();
				if( _game!=null )
					_game.onTouchEvent(event);
			}
			else if (event.getAction() == MotionEvent.ACTION_DOWN){
				if( _game!=null )
					_game.onTouchEvent(event);
			}
		}
		else if (ConstructionDialog.isVisible()) {
			if(event.getAction() == MotionEvent.ACTION_UP){
				ConstructionDialog.hide();
				if( _game!=null )
					_game.onTouchEvent(event);
			}
			else if (event.getAction() == MotionEvent.ACTION_DOWN){
				if( _game!=null )
					_game.onTouchEvent(event);
			}
		}
		else if (UpgradeInfoDialog.isVisible() || CastleDialog.isVisible() || FriendCenterDialog.isVisible() || TaskDialog.isVisible() || MessageDialog.isVisible() || HappinessDialog.isVisible() 
					|| RegisterDialog.isVisible() || LevelUpDialog.isVisible() || OpenGiftDialog.isVisible() || SnapShotDialog.isVisible()
					|| ExitDialog.isVisible()) {
			// these dialogs also consume the touch
		}
		else {
			// With no dialog open, the Game decides. When onCreate built no Game, Activity's
			// default handling is used.
			if(_game!=null){
				result = _game.onTouchEvent(event);
			}else{
				result = super.onTouchEvent(event);
			}
		}
		return result;
	}
	
	/**
	 * The switch reads event.getKeyCode(), not the keyCode argument, and returns true for every
	 * key it handles itself.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		boolean result = true;
		
		switch (event.getKeyCode()) {
		
		// Search and menu are consumed, so the system acts on neither.
		case KeyEvent.KEYCODE_SEARCH:
		case KeyEvent.KEYCODE_MENU: {
			break;
		}
		
		case KeyEvent.KEYCODE_BACK:
			// Back closes only the first visible dialog in this chain, so the order sets which
			// dialog closes first when several are open.
			playSound(Sounds.Normal);
			if (ProgressDialog.isVisible()) {
				// Progress type 1 is the visit wait. If the visit has not started yet, it is
				// marked as cancelled before the dialog closes.
				if (ProgressDialog.getProgressType() == 1) {
					if (!FriendModel.getInstance().getIsVisiting()) {
						FriendModel.getInstance().setVisitCancel(true);
						ProgressDialog.hide();
					}
				}
				ProgressDialog.hide();
			}
			else if (NotifactionDialog.isVisible()) {
				NotifactionDialog.hide();
			}
			else if (WelcomeDialog.isVisible()) {
				WelcomeDialog.hide();
			}
			else if (UpdateDialog.isVisible()) {
				UpdateDialog.hide();
			}
			else if (FreeCrystalDialog.isVisible()) {
				FreeCrystalDialog.hide();
			}
			else if (MojoMarketDialog.isVisible()) {
				MojoMarketDialog.hide();
			}
			else if (CrystalRewardDialog.isVisible()) {
				CrystalRewardDialog.hide();
			}
			
			else if (ConfirmDialog.isVisible()) {
				ConfirmDialog.hide();
			}
			else if (TaskRewardDialog.isVisible()) {
				TaskRewardDialog.hide();
			}
			else if (HelpRewardDialog.isVisible()) {
				HelpRewardDialog.hide();
			}
			else if (MessageDialog.isVisible()) {
				MessageDialog.hide();
			}
			else if (TouXiangDialog.isVisible()) {
				TouXiangDialog.hide();
			}
			else if (OptionDialog.isVisible()) {
				OptionDialog.hide();
			}
			else if (RankingListDialog.isVisible()) {
				RankingListDialog.hide();
			}
			else if (HuodongDialog.isVisible()) {
				HuodongDialog.hide();
			}
			else if (BuildingInfoDialog.isVisible()) {
				BuildingInfoDialog.hide();
			}
			else if (BuildingHelpInfoDialog.isVisible()) {
				BuildingHelpInfoDialog.hide();
			}
			else if (IdleFarmDialog.isVisible()) {
				IdleFarmDialog.hide();
			}
			else if (HelpDialog.isVisible()) {
				HelpDialog.hide();
			}
			else if (MarketDialog.isVisible()) {
				MarketDialog.hide();
			}
			else if (WarehouseDialog.isVisible()) {
				WarehouseDialog.hide();
			}
			else if (ChristmasGiftDialog.isVisible()) {
				ChristmasGiftDialog.hide();
			}
			else if (OpenGiftDialog.isVisible()) {
				OpenGiftDialog.hide();
			}
			else if (GiftDialog.isVisible()) {
				GiftDialog.hide();
			}
			else if (HappinessDialog.isVisible()) {
				HappinessDialog.hide();
			}
			else if (UserInfoDialog.isVisible()) {
				UserInfoDialog.hide();
			}
			else if (FacilityInfoDialog.isVisible()) {
				FacilityInfoDialog.hide();
			}
			else if (UpgradeInfoDialog.isVisible()) {
				UpgradeInfoDialog.hide();
			}
			else if (CastleDialog.isVisible()) {
				CastleDialog.hide();
			}
			else if (ConstructionDialog.isVisible()) {
				ConstructionDialog.hide();
			}
			else if (FriendCenterDialog.isVisible()) {
				FriendCenterDialog.hide();
			}
			else if (TaskDialog.isVisible()) {
				TaskDialog.hide();
			}
			else if (RegisterDialog.isVisible()) {
				// Backing out of registration closes the whole activity, since the game cannot go
				// on unregistered.
				RegisterDialog.hide();
				_activity.finish();
			}
			else if (LevelUpDialog.isVisible()) {
				LevelUpDialog.hide();
			}
			else if (ManufacturerInfoDialog.isVisible()) {
				ManufacturerInfoDialog.hide();
			}
			else if (SnapShotDialog.isVisible()) {
				SnapShotDialog.hide();
			}
			else if (MiracleDialog.isVisible()) {
				MiracleDialog.hide();
			}
			else if (_game != null && !_game.isInSelfCity()) {
				_game.signBackHomeFlag();
			}
			else {
			    // In the home city with no dialog open, back switches the exit dialog on and off.
			    if(ExitDialog.isVisible()){
	              ExitDialog.hide();
	            }else{
	              ExitDialog.show(this);
	            }
				break;
			}
			break;
			
		default:
			// Every other key, including volume, gets the Activity's default handling and its
			// result.
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	/**
	 * Switches to on-demand rendering, and the mode is changed only when it differs from the
	 * current one.
	 */
	public void pauseRender(){
		if( _glView.getRenderMode() != GLSurfaceView.RENDERMODE_WHEN_DIRTY )
			_glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	/**
	 * Switches back to rendering every frame, and the mode is likewise changed only when it
	 * differs.
	 */
	public void resumeRender(){
		if( _glView.getRenderMode() != GLSurfaceView.RENDERMODE_CONTINUOUSLY )
			_glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
	
	// customize the user personal icon
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		  // Request 3021 returns the cropped picture: on success it becomes the new avatar, and
		  // _customIcon is cleared either way.
		  if (requestCode == 3021) {
		      if (resultCode == RESULT_OK) {
		          TouXiangDialog.changeHeadFace(data);
		      }
		      _customIcon = false;
		  } else if (requestCode == 3023) {
		        if (resultCode == RESULT_OK) {
		            // After 3023 succeeds, the pause flag is cleared before the crop activity
		            // starts, so the coming onPause keeps the avatar dialog and the message flow
		            // alive.
		            setPauseFlag(false);
		            _customIcon = true;
		            ImageUploader.doCropPhoto(this);//启动裁剪程序
		        }
		    } else {
		        // Any other request code is taken as a mission target id and reported as
		        // completed.
		        MissionsModel.getInstance().completeMissionTarget(requestCode);
		    }
	}
	
    // billing
    protected void buyItem(String productId) {
        try {
            // If purchases are not supported, the check stops before mBillingService is used. A
            // false return from requestPurchase also shows the not-supported dialog, and
            // exceptions are swallowed.
            if (!_supportPurchase || !mBillingService.requestPurchase(productId, null)) {
                showDialog(DLG_BILLING_NOT_SUPPORTED_ID);
            } 
        } catch (Exception e) {
        }
    }

    protected void initPurchase() {

        // Call this once before buyItem. The observer must be registered with ResponseHandler
        // before the support check, so the billing replies have a receiver.
        mPurchaseObserver = new MCityPurchaseObserver(this, mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);

        // Check if billing is supported.
        ResponseHandler.register(mPurchaseObserver);
        // The support check's return value sets the flag now. The method is public and
        // synchronized, so the same flag can also be set from other threads.
        setSupportPurchaseFlag(mBillingService.checkBillingSupported());
    }
    
    /**
     * Each time support is reported as missing, the not-supported dialog is shown again.
     */
    public synchronized void setSupportPurchaseFlag(boolean supportPurchaseFlag) {
        _supportPurchase = supportPurchaseFlag;
        if (!_supportPurchase) {
            showDialog(DLG_BILLING_NOT_SUPPORTED_ID);
        }
    }

    /**
     * Managed-dialog ids for showDialog, handled only by onCreateDialog and separate from the
     * handler's message codes.
     */
    public static final int DLG_CANNOT_CONNECT_ID = 123;
    public static final int DLG_BILLING_NOT_SUPPORTED_ID = 124;
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // The two billing ids share createDialog, and any other id falls back to Activity's
        // default, which returns null.
        switch (id) {
            case DLG_CANNOT_CONNECT_ID: {
                dialog = createDialog(R.string.cannot_connect_title,
                        R.string.cannot_connect_message);
                break;
            }
            case DLG_BILLING_NOT_SUPPORTED_ID: {
                dialog = createDialog(R.string.billing_not_supported_title,
                        R.string.billing_not_supported_message);
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    private Dialog createDialog(int titleId, int messageId) {
        
        // The help address comes from string resources, with locale placeholders filled in before
        // it is parsed.
        String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
        final Uri helpUri = Uri.parse(helpUrl);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so it closes only through OK, which does nothing more,
        // or "learn more", which opens the help address in a viewer.
        builder.setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                        startActivity(intent);
                    }
                });
        return builder.create();
    }

    private String replaceLanguageAndRegion(String str) {
        // Substitute language and or region if present in string
        if (str.contains("%lang%") || str.contains("%region%")) {
            // In a US English locale, for example, "%lang%" becomes "en" and "%region%" becomes
            // "us". Both are lower-cased, and every occurrence is replaced.
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }
}
