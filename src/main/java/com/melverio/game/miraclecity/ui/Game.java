/*
 * Runs the game's render and input loop on top of AbstractGame. The constructor loads preferences,
 * wires the shared models to the handler, and chooses either a pending registration (no stored
 * user) or a login. initSprites must run before drawing: it builds the loading-screen parts, the
 * HUD sprites, the menu whose items call MenuController methods by name, and the
 * MapSprite/Mediator pair. drawLoading shows a progress bar until every GL resource is loaded and
 * the user status is 3, after which drawFrame updates and draws the city. Volatile one-shot flags
 * raised through the set/sign methods are consumed and cleared by drawFrame on its next frame.
 */
package com.melverio.game.miraclecity.ui;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

import com.melverio.game.miraclecity.model.FriendModel;
import com.melverio.game.miraclecity.model.GiftsModel;
import com.melverio.game.miraclecity.model.LeadDatasModel;
import com.melverio.game.miraclecity.model.Map;
import com.melverio.game.miraclecity.model.MapsModel;
import com.melverio.game.miraclecity.model.MessageSender;
import com.melverio.game.miraclecity.model.MessagesModel;
import com.melverio.game.miraclecity.model.MissionsModel;
import com.melverio.game.miraclecity.model.PreferencesStore;
import com.melverio.game.miraclecity.model.UserModel;
import com.melverio.game.opengl.AbstractGame;
import com.melverio.game.opengl.GL2DView;
import com.melverio.game.opengl.scale.CoordinateMapper;
import com.melverio.game.opengl.scale.ScaleType;
import com.melverio.game.sprite.CurrencySprite;
import com.melverio.game.sprite.DownloadingSprite;
import com.melverio.game.sprite.FacilityAnimationMgr;
import com.melverio.game.sprite.HarvestAnimationMgr;
import com.melverio.game.sprite.HelpSprite;
import com.melverio.game.sprite.Label;
import com.melverio.game.sprite.MapSprite;
import com.melverio.game.sprite.Menu;
import com.melverio.game.sprite.MenuItem;
import com.melverio.game.sprite.MojoSprite;
import com.melverio.game.sprite.NewTaskSprite;
import com.melverio.game.sprite.PointerSprite;
import com.melverio.game.sprite.Progress;
import com.melverio.game.sprite.UserSprite;

import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.opengl.GLResourceHelper;

public class Game extends AbstractGame {

    private UserModel _userModel;

    private NewTaskSprite _taskSprite;
    private UserSprite _userSprite;
    private CurrencySprite _coinSprite;
    private MojoSprite _mojoSprite;
    private HelpSprite _helpSprite;

    private MapSprite _curMap;
    private Mediator _mediator;
    private HarvestAnimationMgr _haMgr;
    private FacilityAnimationMgr _faMgr;
    private DownloadingSprite _downloadingSprite;
    private NewTaskSprite _giftSprite;
    private NewTaskSprite _messageSprite;
    private NewTaskSprite _tasknewSprite;

    private Menu _menu;
    private MenuController _menuController;

    private PointerSprite _pointer;

    /**
     * One-shot requests and view state. The volatile fields make a write from one thread visible
     * to the thread running drawFrame, which reads each flag and resets it.
     */
    private volatile boolean _isInSelfCity = true;
    private boolean _needRegister = false;
    private volatile boolean _showNormalMenuitemsFlag = false;
    private volatile boolean _updateDataFailedFlag = false;
    private volatile boolean _updateDataSuccFlag = false;
    private volatile boolean _genStaffFlag = false;
    private volatile boolean _needLogoutFlag = false;
    private volatile boolean _needOpenMarketFlag = false;
    private volatile boolean _tutorialStart = false;
    private volatile boolean _registerFlag = false;

    /**
     * When false, the next changeMapType skips message 83 and then sets this back to true, so it
     * suppresses only one send.
     */
    private volatile boolean _needSendProgressVisibleFlag = true;
    private volatile boolean _visitFriendSuccessFlag = false;
    private volatile boolean _gotoFriendCityFlag = false;
    private volatile boolean _backHomeFlag = false;

    /**
     * Interval, in getLastSpanTime units, summed in drawFrame before unused map bitmaps are
     * purged.
     */
    private static final long CLEAR_TEXTURES_TIME = 600 * 1000;
    private long _clearTexturesTime = 0;

    /**
     * Bound of the harvest and watering swing: frames move between -MAX_FRAMES and +MAX_FRAMES.
     */
    private static final int MAX_FRAMES = 10;

    private int _mapType = 1;

    // harvest
    private int _harvestFrame;
    /**
     * Starts false, so the harvest frame first counts down from 0 toward -MAX_FRAMES.
     */
    boolean _harvestUp;
    private long _harvestTime;

    // downloading
    private static final int DOWNLOAD_MIN_FRAMES = 0;
    /**
     * Cycles from 1 up to _goDownRange; the reset value 0 is followed at once by an increment.
     */
    private int _downloadFrame = DOWNLOAD_MIN_FRAMES;
    private long _downloadTime;
    private boolean _downloadingPause = true;
    /**
     * Refreshed from the downloading sprite's background height on every unpaused update; stays 0
     * until that sprite exists.
     */
    private int _goDownRange;

    // watering
    private int _wateringFrame;
    private long _wateringTime;
    private boolean _wateringUp;

    // loading
    private Label _bg;
    private Label _pgEmpty;
    private Progress _pgFull;
    private Label _pgPoint;
    Random _random = new Random();
    /**
     * Progress percentage at which loading is held while the user status is not yet 3. It is drawn
     * from 20..79 by nextInt(60)+20, and 0 means not chosen yet.
     */
    private int _max = 0;

    /**
     * True while the loading screen is active; drawLoading uses it to release the loading textures
     * only once per loading phase.
     */
    private volatile boolean _isLoading = true;

    /**
     * With no stored user, login is deferred and _needRegister makes drawLoading send message 38
     * once the loading sprites exist; otherwise login starts here.
     */
    public Game(Context context, Handler handler) {
        super(context, handler);

        PreferencesStore.loadPreferences(context);

        _userModel = UserModel.getInstance();
        _userModel.init(context);

        MessageSender.getInstance().init(_handler);
        FriendModel.getInstance().setHandler(_handler);

        if (_userModel.getUser() == null) {
            _needRegister = true;

        } else {
            _userModel.login();
        }
    }

    /**
     * Must be called before drawFrame, which dereferences these sprites without null checks.
     * drawLoading draws nothing until the four loading parts are set.
     */
    public void initSprites() {
        _bg = new Label("loading_bg.jpg", ScaleType.FitScreen, 1);
        _bg.setXY(0, 0);

        _pgEmpty = new Label("progress_empty.png", ScaleType.FitScreen, 1);
        _pgEmpty.setXY(0, 0);

        _pgFull = Progress.progress("progress_full.png", 1, ScaleType.FitScreen);
        // Centres the full bar horizontally inside the empty bar and places it 13% of the empty
        // bar's height up.
        _pgFull.setXY(_pgEmpty.getX() + (_pgEmpty.getWidth() - _pgFull.getWidth())
                / 2, _pgEmpty.getHeight() * 0.13f);
        _pgFull.setType(2);
        _pgFull.setPercentage(0);

        _pgPoint = new Label("progress_point.png", ScaleType.KeepRatio, 1);
        // The point sits at the fill edge, shifted left by 43% of its own width. At 0% with the
        // bar at x=100 it starts at 100 minus 0.43 times its width.
        _pgPoint.setXY(_pgFull.getX() + _pgFull.getPercentage() * _pgFull.getWidth() / 100
                - _pgPoint.getWidth() * 0.43f, -_pgPoint.getHeight() * 0.29f);

        float scaleX = CoordinateMapper.getScaleX();
        float scaleY = CoordinateMapper.getScaleY();

        _coinSprite = new CurrencySprite(this, "coins_bg.png", "n_01.png", 11, 14, 35 * scaleX);
        _coinSprite.setXY(498 * scaleX, 430 * scaleY);

        _mojoSprite = new MojoSprite(this, "mojo_bg_a.png", "mojo_bg_b.png", "n_02.png", 11, 14,
                33 * scaleX);
        // The mojo counter sits directly to the right of the coin counter, on the same row.
        _mojoSprite.setXY(_coinSprite.getX() + _coinSprite.getWidth(), _coinSprite.getY());

        _helpSprite = new HelpSprite(this, "water.png", "water_num.png", 22, 25);
        _helpSprite.setXY(710 * scaleX, 238 * scaleY);
        _helpSprite.setVisible(false);

        _taskSprite = new NewTaskSprite(this, "b_task_b.png");
        _taskSprite.setXY(0 * scaleX, 301 * scaleY);
        _taskSprite.setVisible(false);

        _userSprite = new UserSprite(this);
        _userSprite.setXY(0, GL2DView.getSurfaceHeight() - _userSprite.getHeight());

        _menu = new Menu();
        _menuController = new MenuController(this, _menu);

        // callbacks are MenuController method names
        MenuItem add = new MenuItem("b_addme_a.png", null, "b_addme_b.png", _menuController,
                "callbackAddme");
        // Places the item just below the user panel, overlapping it by 10 scaled units;
        // christmasGift uses the same spot.
        add.setXY(0, _userSprite.getY() - add.getHeight() + 10 * scaleY);
        add.setTag(34);
        add.setVisible(false);
        _menu.addItem(add);

        MenuItem home = new MenuItem("b_home.png", null, "b_home.png", _menuController,
                "callbackHome");
        // Home shares its position with the market item (tag 3), and post and send share theirs
        // with beginEdit and warehouse. At start only the second item of each pair is visible.
        home.setXY(710 * scaleX, 10 * scaleY);
        home.setTag(35);
        home.setVisible(false);
        _menu.addItem(home);

        MenuItem post = new MenuItem("b_post.png", null, "b_post.png", _menuController,
                "callbackPost");
        post.setXY(710 * scaleX, 86 * scaleY);
        post.setTag(36);
        post.setVisible(false);
        _menu.addItem(post);

        MenuItem send = new MenuItem("b_sendgift.png", null, "b_sendgift.png", _menuController,
                "callbackSend");
        send.setXY(710 * scaleX, 162 * scaleY);
        send.setTag(41);
        send.setVisible(false);
        _menu.addItem(send);

        MenuItem option = new MenuItem("b_option_a.png", null, "b_option_b.png", _menuController,
                "callbackOption");
        option.setXY(436 * scaleX, 428 * scaleY);
        option.setTag(23);
        _menu.addItem(option);

        MenuItem share = new MenuItem("b_camera_a.png", null, "b_camera_b.png", _menuController,
                "callbackCamera");
        share.setXY(374 * scaleX, 428 * scaleY);
        share.setTag(24);
        _menu.addItem(share);

        // The three scale buttons share one position and one callback and all start hidden, so the
        // tag distinguishes them.
        MenuItem scale1 = new MenuItem("b_x1_a.png", null, "b_x1_b.png", _menuController,
                "callbackScale");
        scale1.setXY(312 * scaleX, 428 * scaleY);
        scale1.setTag(25);
        scale1.setVisible(false);
        _menu.addItem(scale1);

        MenuItem scale2 = new MenuItem("b_x2_a.png", null, "b_x2_b.png", _menuController,
                "callbackScale");
        scale2.setXY(312 * scaleX, 428 * scaleY);
        scale2.setTag(32);
        scale2.setVisible(false);
        _menu.addItem(scale2);

        MenuItem scale3 = new MenuItem("b_x3_a.png", null, "b_x3_b.png", _menuController,
                "callbackScale");
        scale3.setXY(312 * scaleX, 428 * scaleY);
        scale3.setTag(33);
        scale3.setVisible(false);
        _menu.addItem(scale3);

        MenuItem mall = new MenuItem("nb_build.png", null, "nb_build.png", _menuController,
                "callbackMarket");
        mall.setXY(710 * scaleX, 10 * scaleY);
        mall.setTag(3);
        _menu.addItem(mall);

        MenuItem warehouse = new MenuItem("nb_storage.png", null, "nb_storage.png", _menuController,
                "callbackWarehouse");
        warehouse.setXY(710 * scaleX, 162 * scaleY);
        warehouse.setTag(4);
        _menu.addItem(warehouse);

        MenuItem task = new MenuItem("b_task_a.png", null, "b_task_b.png", _menuController,
                "callbackTask");
        task.setXY(0 * scaleX, 301 * scaleY);
        task.setTag(5);
        _menu.addItem(task);

        MenuItem gift = new MenuItem("nb_gifts.png", null, "nb_gifts.png", _menuController,
                "callbackGift");
        gift.setXY(710 * scaleX, 238 * scaleY);
        gift.setTag(37);
        _menu.addItem(gift);

        MenuItem friends = new MenuItem("nb_social.png", null, "nb_social.png", _menuController,
                "callbackFriends");
        friends.setXY(6 * scaleX, 10 * scaleY);
        friends.setTag(7);
        _menu.addItem(friends);

        MenuItem glorys = new MenuItem("nb_glory_a.png", null, "nb_glory_a.png", _menuController,
                "callbackGlory");
        glorys.setXY(6 * scaleX, 88 * scaleY);
        glorys.setTag(48);
        _menu.addItem(glorys);

        MenuItem beginEdit = new MenuItem("nb_design.png", null, "nb_design.png", _menuController,
                "callbackBeginEdit");
        beginEdit.setXY(710 * scaleX, 86 * scaleY);
        beginEdit.setTag(8);
        _menu.addItem(beginEdit);

        // A null callback name makes this a backdrop item with no action, shown behind the cancel
        // and OK edit buttons.
        MenuItem bgEdit = new MenuItem("edit_bg.png", null, "edit_bg.png", _menuController, null);
        bgEdit.setXY(259 * scaleX, 0 * scaleY);
        bgEdit.setTag(40);
        bgEdit.setVisible(false);
        _menu.addItem(bgEdit);

        MenuItem cancelEdit = new MenuItem("b_cancel_a.png", null, "b_cancel_b.png",
                _menuController, "callbackCancelEdit");
        cancelEdit.setXY(330 * scaleX, 34 * scaleY);
        cancelEdit.setTag(39);
        cancelEdit.setVisible(false);
        _menu.addItem(cancelEdit);

        MenuItem okEdit = new MenuItem("b_ok_a.png", null, "b_ok_b.png", _menuController,
                "callbackOkEdit");
        okEdit.setXY(419 * scaleX, 34 * scaleY);
        okEdit.setTag(17);
        okEdit.setVisible(false);
        _menu.addItem(okEdit);

        MenuItem up = new MenuItem("b_up_a.png", null, "b_up_a.png", _menuController,
                "callbackUp");
        up.setXY(715 * scaleX, 90 * scaleY);
        up.setTag(9);
        up.setVisible(false);
        _menu.addItem(up);

        MenuItem down = new MenuItem("b_down_a.png", null, "b_down_a.png", _menuController,
                "callbackDown");
        down.setXY(715 * scaleX, 320 * scaleY);
        down.setTag(16);
        _menu.addItem(down);

        // Both container items start hidden and disabled, so they receive no callbacks until other
        // code enables them.
        MenuItem container = new MenuItem("menu_bg.png", null, "menu_bg.png", _menuController,
                "callbackContainerInEditState");
        container.setTag(18);
        container.setIsEnable(false);
        container.setVisible(false);
        _menu.addItem(container);

        MenuItem setcontainer = new MenuItem("menu_bg.png", null, "menu_bg.png", _menuController,
                "callbackContainerInsetup");
        setcontainer.setTag(21);
        setcontainer.setIsEnable(false);
        setcontainer.setVisible(false);
        _menu.addItem(setcontainer);

        // The only item given a second image, passed in the middle argument.
        MenuItem setupOk = new MenuItem("b_ok_a.png", "b_ok_c.png", "b_ok_b.png", _menuController,
                "callbackSetupOK");
        setupOk.setTag(1);
        setupOk.setVisible(false);
        _menu.addItem(setupOk);

        MenuItem setupCancel = new MenuItem("b_cancel_a.png", null, "b_cancel_b.png",
                _menuController, "callbackSetupCancel");
        setupCancel.setTag(2);
        setupCancel.setVisible(false);
        _menu.addItem(setupCancel);

        MenuItem warehouseInEdit = new MenuItem("menu_warehouse_a.png", null,
                "menu_warehouse_b.png", _menuController,
                "callbackWarehouseInEditState");
        warehouseInEdit.setTag(19);
        warehouseInEdit.setVisible(false);
        _menu.addItem(warehouseInEdit);

        MenuItem sellInEdit = new MenuItem("menu_sell_a.png", null, "menu_sell_b.png",
                _menuController, "callbackSellInEditState");
        sellInEdit.setTag(20);
        sellInEdit.setVisible(false);
        _menu.addItem(sellInEdit);

        MenuItem christmasGift = new MenuItem("b_christmas_gift.png", null, "b_christmas_gift.png"
                , _menuController, "callbackChristmasGift");
        christmasGift.setXY(0, _userSprite.getY() - add.getHeight() + 10 * scaleY);
        christmasGift.setTag(49);
        christmasGift.setVisible(false);
        _menu.addItem(christmasGift);

        _menu.setVisible(true);

        _haMgr = new HarvestAnimationMgr(this);
        _faMgr = new FacilityAnimationMgr(this);
        _giftSprite = new NewTaskSprite(this, "b_mail_b.png");
        _giftSprite.setXY(710 * scaleX, 238 * scaleY);
        _giftSprite.setVisible(false);
        _messageSprite = new NewTaskSprite(this, "b_mail_b.png");
        _messageSprite.setXY(6 * scaleX, 10 * scaleY);
        _messageSprite.setVisible(false);
        _tasknewSprite = new NewTaskSprite(this, "b_mail_b.png");
        _tasknewSprite.setXY(0 * scaleX, 301 * scaleY);
        _tasknewSprite.setVisible(false);
        _downloadingSprite = new DownloadingSprite(this);
        _downloadingSprite.setXY(90 * scaleX, 10 * scaleY);
        _downloadingSprite.setVisible(false);

        // The mediator links the menu controller and the map's view controller both ways, so map
        // and menu changes are routed through it.
        _curMap = new MapSprite(this, _handler, 1);
        _mediator = new Mediator();
        _mediator.setMenuController(_menuController);
        _mediator.setMapController(_curMap);
        _curMap.getViewController().setMediator(_mediator);
    }

    /**
     * Does nothing, not even resetting the progress flag, while no map exists. The map is re-typed
     * only when the type actually changes.
     */
    public void changeMapType(int maptype) {
        if (_curMap != null) {
            // Message 83 is sent on every call unless showFriendCity has just cleared the flag.
            if (_needSendProgressVisibleFlag) {
                _handler.sendEmptyMessage(83);
            }
            _needSendProgressVisibleFlag = true;
            if (maptype != _mapType) {
                _mapType = maptype;
                _curMap.setType(_mapType);
            }
        }
    }

    public void dealFacilityAnimationAfterChangeMap() {
        _haMgr.init();
    }

    public int getHarvestFrame() {
        return _harvestFrame;
    }

    /**
     * The harvest pulse runs only in the player's own city and outside edit mode; otherwise the
     * frame and timer are frozen. Each tick of 50 or more time units moves the frame one step, and
     * leftover time is dropped when the timer resets.
     */
    private void updateHarvestFrame() {
        if (_curMap.isInEdit()) {

        } else if (!isInSelfCity()) {

        } else {
            _harvestTime += getLastSpanTime();
            if (_harvestTime >= 50) {

                if (_harvestUp) {
                    _harvestFrame++;
                    // Overshoot is clamped and reverses direction. Counting up 9, 10, 11 becomes
                    // 10 and turns down, so each end value is held for two ticks.
                    if (_harvestFrame > MAX_FRAMES) {
                        _harvestFrame = MAX_FRAMES;
                        _harvestUp = false;
                    }
                } else {
                    _harvestFrame--;
                    if (_harvestFrame < -MAX_FRAMES) {
                        _harvestFrame = -MAX_FRAMES;
                        _harvestUp = true;
                    }
                }

                _harvestTime = 0;
            }
        }
    }

    public int getDownloadFrame() {
        return _downloadFrame;
    }

    public void setPause(boolean pause) {
        _downloadingPause = pause;
    }

    /**
     * While paused, the frame and timer are frozen at their last values.
     */
    private void updateDownloadFrame() {
        if (_downloadingPause) {

        } else {

            if (_downloadingSprite != null) {
                // The range follows the sprite's background height. Example: a height of 40 gives
                // frames 1..40, and after 40 the next tick yields 1.
                _goDownRange = (int) _downloadingSprite.getBgHeight();
            }
            _downloadTime += getLastSpanTime();
            if (_downloadTime >= 50) {
                // If the range is 0 this is always true, so the frame stays at 1.
                if (_downloadFrame >= _goDownRange) {
                    _downloadFrame = DOWNLOAD_MIN_FRAMES;
                }

                _downloadFrame++;
                _downloadTime = 0;
            }
        }
    }

    public int getWateringFrame() {
        return _wateringFrame;
    }

    /**
     * The inverse of the harvest pulse: in the player's own city the watering frame is held at 0,
     * and only in a friend's city does it swing between -MAX_FRAMES and +MAX_FRAMES in 50-unit
     * steps.
     */
    private void updateWateringFrame() {

        if (isInSelfCity()) {
            _wateringTime = 0;
            _wateringFrame = 0;

        } else {

            _wateringTime += getLastSpanTime();
            if (_wateringTime >= 50) {

                if (_wateringUp) {
                    _wateringFrame++;
                    if (_wateringFrame > MAX_FRAMES) {
                        _wateringFrame = MAX_FRAMES;
                        _wateringUp = false;
                    }
                } else {
                    _wateringFrame--;
                    if (_wateringFrame < -MAX_FRAMES) {
                        _wateringFrame = -MAX_FRAMES;
                        _wateringUp = true;
                    }
                }

                _wateringTime = 0;

            }
        }
    }

    @Override
    protected void updateFrameImpl() {
        // Skips every animation counter until the activity reports a correctly created surface.
        if (!isSurfaceCreatedCorrectly()) {
            return;
        }
        updateHarvestFrame();
        updateWateringFrame();
        updateDownloadFrame();
    }

    /**
     * Requires CCDirector.theApp to be a MiracleCityActivity; the cast fails otherwise.
     */
    private boolean isSurfaceCreatedCorrectly() {
        return ((MiracleCityActivity) CCDirector.theApp)
                .isSurfaceCreatedCorrectly();
    }

    /**
     * Synchronized, although the field is also volatile; drawFrame clears it through this method
     * after starting the tutorial.
     */
    public synchronized void setTutorialStart(boolean tutorialStart) {
        _tutorialStart = tutorialStart;
    }

    /**
     * A pending logout takes precedence and ends the frame early. After that, content is drawn
     * only when all GL resources are loaded and the status is exactly 3, and the non-empty map
     * list is checked first. Then one-shot flags are applied, visibility is refreshed, all sprites
     * are updated and then drawn, and timed cleanup and messages follow.
     */
    @Override
    public void drawFrame(GL10 gl) {
        if (!isSurfaceCreatedCorrectly()) {
            return;
        }
        // Logout clears the user panel and returns both the stored and the map type to 1 before
        // sending message 38; nothing is drawn on this frame.
        if (_needLogoutFlag) {
            _needLogoutFlag = false;
            UserModel.getInstance().logout();
            _userSprite.setUser(null);
            _mapType = 1;
            _curMap.setType(1);
            _handler.sendMessage(_handler.obtainMessage(38));
            return;
        }

        if (GLResourceHelper.sharedHelper().isLoadedEverything()
                && _userModel.getStatus() != 2) {
            if (_userModel.getStatus() == 3) {
                List<Map> maps = MapsModel.getInstance().getMapList();
                // With no maps loaded the frame is skipped entirely, leaving the screen undrawn.
                if (maps == null || maps.size() < 1) {
                    return;
                }
                // The pointer is created lazily once and handed to LeadDatasModel before the
                // tutorial starts; the request is then cleared so it runs only once.
                if (_tutorialStart) {
                    if (_pointer == null) {
                        _pointer = new PointerSprite(this);
                        LeadDatasModel.getInstance().setPointer(_pointer);
                    }
                    LeadDatasModel.getInstance().startTutorial();
                    setTutorialStart(false);
                }
                // These two flags are consumed only in the player's own city, so they stay pending
                // while a friend's city is shown.
                if (_isInSelfCity && _showNormalMenuitemsFlag) {
                    _showNormalMenuitemsFlag = false;
                    _curMap.setStaffsVisible(true, true);
                    _mediator.showNormalMenuitems();
                }
                if (_isInSelfCity && _updateDataSuccFlag) {
                    _updateDataSuccFlag = false;
                    _curMap.setStaffsVisible(true, true);
                }
                if (_gotoFriendCityFlag) {
                    _gotoFriendCityFlag = false;
                    _mediator.MAP2MENU_showMenuitemsInFriendCity();
                }
                if (_backHomeFlag) {
                    _backHomeFlag = false;
                    _mediator.UI2MENU_showMenuitemsOutFriendCity();
                }
                if (_isInSelfCity) {
                    // Badges appear only when their menu item is visible. Tags 5, 37 and 7 are the
                    // task, gift and friends items from initSprites.
                    _taskSprite.setVisible(MissionsModel.getInstance().getNewMissionFlag()
                            && _menuController.getMenuItemByTag(5)
                            .isVisible());
                    _tasknewSprite.setVisible(MissionsModel.getInstance().getNewMissionFlag()
                            && _menuController.getMenuItemByTag(5)
                            .isVisible());

                    boolean giftempty = GiftsModel.getInstance().getGiftList().isEmpty();
                    int freegift = GiftsModel.getInstance().getOpenGiftLeftCount();
                    int luckchance = GiftsModel.getInstance().getLuckyWheelLeftCount();
                    // The gift badge shows when there are gifts and free opens left, or unread
                    // gifts, or lucky-wheel chances remain. Example: an empty list with 0 free
                    // opens but 1 wheel chance still shows it.
                    _giftSprite.setVisible(((!giftempty && freegift > 0)
                            || GiftsModel.getInstance().getUnreadGiftFlag() || luckchance > 0)
                            && _menuController
                            .getMenuItemByTag(37).isVisible());
                    _messageSprite.setVisible(MessagesModel.getInstance().getUnreadMessageFlag()
                            && _menuController.getMenuItemByTag(7)
                            .isVisible());
                } else {
                    _taskSprite.setVisible(false);
                    _tasknewSprite.setVisible(false);
                    _giftSprite.setVisible(false);
                    _messageSprite.setVisible(false);
                }
                // Staff are regenerated here regardless of which city is shown.
                if (_genStaffFlag) {
                    _genStaffFlag = false;
                    _curMap.genStaffs();
                }
                // The icon shows only when BitmapManager asks for it and its downloading status is
                // non-zero.
                boolean showDownloadingIcon = BitmapManager.getInstance()
                        .getShowDownloadingIcon()
                        && BitmapManager.getInstance().getDownloadingStatus()
                        != 0;
                _downloadingSprite.setVisible(showDownloadingIcon);
                // All sprites update before any are drawn, so each frame draws a consistent state.
                updateFrame();
                _curMap.update();
                _coinSprite.update(0);
                _mojoSprite.update(0);
                _helpSprite.update(0);
                _userSprite.update(0);
                _taskSprite.update(0);
                _tasknewSprite.update(0);
                _giftSprite.update(0);
                _messageSprite.update(0);
                _downloadingSprite.update(0);
                if (_pointer != null) {
                    _pointer.update(0);
                }

                // Draw order is back to front: the map first, the HUD and menu over it, and the
                // badges after the menu so they cover their items.
                _curMap.draw(gl);
                _coinSprite.draw(gl);
                _mojoSprite.draw(gl);
                _helpSprite.draw(gl);
                _userSprite.draw(gl);
                _taskSprite.draw(gl);
                _menu.draw(gl);
                _messageSprite.draw(gl);
                _downloadingSprite.draw(gl);
                _giftSprite.draw(gl);
                _tasknewSprite.draw(gl);
                // Menu callbacks queued for the GL thread run after drawing, so their effects
                // appear next frame.
                _menu.executeGLCallBacks();
                // && binds tighter than ||: the pointer draws in the player's own city when either
                // the mediator is visible with map state 0, or the tutorial is in build mode.
                if (_pointer != null && _isInSelfCity
                        && (_mediator.isVisible() && MapSprite.getState() == 0 || LeadDatasModel
                        .getInstance().isBuild())) {
                    _pointer.draw(gl);
                }

                // Frame time accumulates toward CLEAR_TEXTURES_TIME. removeUnusedBitmapsInMap also
                // zeroes the timer, so any direct call postpones the next periodic purge.
                _clearTexturesTime += getLastSpanTime();
                if (_clearTexturesTime >= CLEAR_TEXTURES_TIME) {
                    _clearTexturesTime = 0;
                    removeUnusedBitmapsInMap(_curMap);
                }

                if (_registerFlag) {
                    _registerFlag = false;
                    _handler.sendEmptyMessage(200);
                }

                // Sends 400 and then 84, and only then clears the flag.
                if (this.getVisitFriendSuccessFlag()) {
                    _handler.sendEmptyMessage(400);
                    _handler.sendEmptyMessage(84);
                    this.setVisitFriendSuccessFlag(false);
                }
            }
        }
    }

    public boolean isLoading() {
        return _isLoading;
    }

    public void resetLoadingFlag() {
        _isLoading = true;
    }

    /**
     * Shows background, empty bar, fill and point until resources are loaded and the status is 3.
     * At that moment the loading textures are released once, a new hold point is chosen, and
     * message 120 is sent.
     */
    @Override
    public void drawLoading(GL10 gl) {
        if (!isSurfaceCreatedCorrectly()) {
            return;
        }
        if (GLResourceHelper.sharedHelper().isLoadedEverything()
                && _userModel.getStatus() == 3) {
            // Guarded by _isLoading so the release and message 120 happen once per loading phase.
            if (_isLoading) {

                CCTexture2D tex = CCTextureCache.sharedTextureCache().getImage("loading_bg.jpg");
                if (tex != null) {
                    tex.releaseTextureDonotRemoveFromLoader(gl);
                }
                tex = CCTextureCache.sharedTextureCache().getImage("progress_empty.png");
                if (tex != null) {
                    tex.releaseTextureDonotRemoveFromLoader(gl);
                }
                tex = CCTextureCache.sharedTextureCache().getImage("progress_full.png");
                if (tex != null) {
                    tex.releaseTextureDonotRemoveFromLoader(gl);
                }
                tex = CCTextureCache.sharedTextureCache().getImage("progress_point.png");
                if (tex != null) {
                    tex.releaseTextureDonotRemoveFromLoader(gl);
                }
                _isLoading = false;
                // Picks the hold point for the next loading phase in advance.
                _max = _random.nextInt(60) + 20;
                _handler.sendEmptyMessage(120);
            }
        } else {
            // Chooses a hold point for the first loading phase, when none was picked at a previous
            // transition.
            if (_max == 0) {
                _max = _random.nextInt(60) + 20;
            }

            // Rearms the one-time texture release for when loading finishes again.
            _isLoading = true;

            if (_bg != null && _pgFull != null && _pgEmpty != null && _pgPoint != null) {
                _bg.draw(gl);

                _pgEmpty.draw(gl);

                // Loading is re-enabled on every frame and then cut off below if the hold point is
                // reached, so it resumes as soon as the status becomes 3.
                GLResourceHelper.sharedHelper().setNeedLoad(true);

                float progress = GLResourceHelper.sharedHelper().getLoadProgress() * 100;
                // Example: with _max 45 and status not yet 3, loading pauses once progress reaches
                // 45% and the bar waits there.
                if (_userModel.getStatus() != 3 && progress >= _max) {
                    GLResourceHelper.sharedHelper().setNeedLoad(false);
                }

                _pgFull.setPercentage(progress);
                _pgFull.draw(gl);

                // Recomputed each frame from the new percentage, using the same formula as
                // initSprites.
                _pgPoint.setXY(_pgFull.getX() + _pgFull.getPercentage() * _pgFull.getWidth() / 100
                        - _pgPoint.getWidth() * 0.43f, -_pgPoint.getHeight() * 0.29f);

                _pgPoint.draw(gl);

                // Sent only after the loading sprites exist and on at most one frame.
                if (_needRegister) {
                    _needRegister = false;
                    _handler
                            .sendMessage(_handler.obtainMessage(38));
                }
            }

        }
    }

    @Override
    public void initProgress() {
    }

    /**
     * Returns true when some layer consumed the event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Until the status is 3, every touch is consumed and ignored.
        if (_userModel.getStatus() != 3) {
            return true;
        }

        // The coin panel sees every event for folding before normal dispatch, even if another
        // layer then consumes it.
        if (_coinSprite != null) {
            _coinSprite.fold(event);
        }

        // touch
        if ((_menu != null && _menu.onTouchEvent(event))
                || (_userSprite != null && _userSprite.onTouchEvent(event))
                || (_downloadingSprite != null && _downloadingSprite.onTouchEvent(event))
                || (_coinSprite != null && _coinSprite.onTouchEvent(event))
                || (_mojoSprite != null && _mojoSprite.onTouchEvent(event))
                || (_curMap != null && _curMap.onTouchEvent(event))) {
            // Reached when the first layer in order (menu, user panel, downloading icon, coins,
            // mojo, map) accepts the event; short-circuiting hides it from the layers after it, so
            // the map gets touches last.
            return true;
        }

        return false;

    }

    public Handler getHandler() {
        return _handler;
    }

    public HelpSprite getHelpSprite() {
        return _helpSprite;
    }

    public DownloadingSprite getDownloadSprite() {
        return _downloadingSprite;
    }

    public MapSprite getCurrentMap() {
        return _curMap;
    }

    public UserSprite getUserSprite() {
        return _userSprite;
    }

    public Mediator getMediator() {
        return _mediator;
    }

    public HarvestAnimationMgr getHAMgr() {
        return _haMgr;
    }

    public FacilityAnimationMgr getFAMgr() {
        return _faMgr;
    }

    /**
     * Switches the HUD to friend mode: currency and badges are hidden and the help sprite and
     * friend's user are shown. The flag is cleared before changeMapType so message 83 is not sent
     * on this switch.
     */
    public void showFriendCity() {
        _needSendProgressVisibleFlag = false;
        _coinSprite.setVisible(false);
        _mojoSprite.setVisible(false);
        _helpSprite.setVisible(true);
        _taskSprite.setVisible(false);
        _tasknewSprite.setVisible(false);
        _giftSprite.setVisible(false);
        _messageSprite.setVisible(false);
        _userSprite.setUser(FriendModel.getInstance().getUser());
        _curMap.getViewController().init();
        changeMapType(1);
        // Set last, so the per-frame visibility logic treats the view as the player's city until
        // the switch is done.
        _isInSelfCity = false;
    }

    /**
     * Makes every badge visible, but drawFrame recomputes the badge flags on its next frame.
     * Unlike showFriendCity, it lets changeMapType send message 83.
     */
    public void showSelfCity() {
        _coinSprite.setVisible(true);
        _mojoSprite.setVisible(true);
        _helpSprite.setVisible(false);
        _taskSprite.setVisible(true);
        _tasknewSprite.setVisible(true);
        _giftSprite.setVisible(true);
        _messageSprite.setVisible(true);
        _userSprite.setUser(UserModel.getInstance().getUser());
        _curMap.getViewController().init();
        changeMapType(1);
        _isInSelfCity = true;
    }

    /**
     * Also zeroes the periodic purge timer, whichever map is passed.
     */
    public void removeUnusedBitmapsInMap(MapSprite mapSprite) {
        _clearTexturesTime = 0;
        mapSprite.removeUnusedBitmaps();
    }

    public boolean isInSelfCity() {
        return _isInSelfCity;
    }

    public void setUserEnable(boolean enable) {
        _userSprite.setEnable(enable);
    }

    public void setCoinEnable(boolean enable) {
        _coinSprite.setEnable(enable);
    }

    /**
     * Consumed by drawFrame only while in the player's own city and once maps exist.
     */
    public void setShowNormalMenuitemsFlag() {
        _showNormalMenuitemsFlag = true;
    }

    public void setVisitFriendSuccessFlag(boolean flag) {
        _visitFriendSuccessFlag = flag;
    }

    public boolean getVisitFriendSuccessFlag() {
        return _visitFriendSuccessFlag;
    }

    public void setGotoFriendCityFlag() {
        _gotoFriendCityFlag = true;
    }

    public void signBackHomeFlag() {
        _backHomeFlag = true;
    }

    /**
     * Not read by drawFrame; it is only stored and returned through getOpenMarketFlag, like the
     * update-failed flag.
     */
    public void setOpenMarketFlag(boolean flag) {
        _needOpenMarketFlag = flag;
    }

    public boolean getOpenMarketFlag() {
        return _needOpenMarketFlag;
    }

    public boolean getUpdateDataFailedFlag() {
        return _updateDataFailedFlag;
    }

    public void setUpdateDataFailedFlag(boolean flag) {
        _updateDataFailedFlag = flag;
    }

    public void signUpdateDataSuccFlag() {
        _updateDataSuccFlag = true;
    }

    /**
     * Consumed by drawFrame, which regenerates staff once on the next drawn frame.
     */
    public void setGenStaffFlag(boolean flag) {
        _genStaffFlag = flag;
    }

    /**
     * Handled at the start of the next drawFrame before any status check.
     */
    public void signNeedLogoutFlag() {
        _needLogoutFlag = true;
    }

    /**
     * Cancels a pending registration message if drawFrame has not yet sent message 200.
     */
    public void clearRegister() {
        _registerFlag = false;
    }

    public void signRegister() {
        _registerFlag = true;
    }

    public MenuController getMenuController() {
        return _menuController;
    }

}
