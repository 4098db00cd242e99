/*
 * Shows one reusable confirmation popup inside the game's root view, set up from an Android
 * Message whose arg1 picks the dialog kind and whose arg2, obj and data Bundle carry the details.
 * The static show() builds a single instance on first use: it inflates the layout into the root
 * view and wires the close, OK, Sure, cancel and Sell buttons to one shared click listener. The
 * private show() then resets the per-call flags and sets the text, images and button visibility
 * for that kind. The listener reads the fields show() stored (map type, facility to sell,
 * building, flags, error code) to decide what a button does. Most button paths end in hide(),
 * which removes the view, recycles the layout bitmaps and drops the instance, so the next show()
 * inflates everything again.
 */
package com.melverio.game.miraclecity.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverio.api.promptclient.util.RateUtil;
import com.melverio.game.global.Sounds;
import com.melverio.game.layout.ConfirmLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.BuildingsModel;
import com.melverio.game.miraclecity.model.ConfigsModel;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.Decor;
import com.melverio.game.miraclecity.model.DecorsModel;
import com.melverio.game.miraclecity.model.Facility;
import com.melverio.game.miraclecity.model.FacilityConfig;
import com.melverio.game.miraclecity.model.Farmland;
import com.melverio.game.miraclecity.model.FarmlandsModel;
import com.melverio.game.miraclecity.model.MapConfig;
import com.melverio.game.miraclecity.model.MissionsModel;
import com.melverio.game.miraclecity.model.UserModel;
import com.melverio.game.miraclecity.model.WarehouseModel;

public class ConfirmDialog {

    /**
     * Values of Message.arg1; each picks the branch of the switch in the private show() that sets
     * up the views.
     */
    public final static int DIALOG_TYPE_OK = 0;
    public final static int DIALOG_TYPE_OK_SELL = 1;
    public final static int DIALOG_TYPE_OK_CANCEL = 2;
    public final static int DIALOG_TYPE_ADDFRIEND_OK = 3;
    public final static int DIALOG_TYPE_TASK_OK = 5;
    public final static int DIALOG_TYPE_ONE_KEY_HARVEST = 6;
    public final static int DIALOG_TYPE_OPENGIFT_LOCK = 7;
    public final static int DIALOG_TYPE_OK_SELL_BUNDLE = 8;
    public final static int DIALOG_TYPE_CRYSTAL_OK = 9;

    /**
     * Values of Message.arg2. The OK_CANCEL kind stores its arg2 in _ok_cancel_type and the OK
     * kind stores it in _ok_type. OK_TYPE_LOCK_MAP is compared against _ok_cancel_type, not
     * _ok_type.
     */
    public final static int OK_CANCEL_TYPE_EXTEND_MAP = 100;
    public final static int OK_TYPE_LOCK_MAP = 1000;
    public final static int OK_TYPE_ERROR_HANDLER = 1001;
    public final static int OK_TYPE_INFO_HANDLER = 1002;

    /**
     * The last error code received through an OK_TYPE_ERROR_HANDLER message. It is static and
     * public, so it outlives hide(). It stays Integer.MIN_VALUE until the first such error is
     * shown.
     */
    public static int _errorCode = Integer.MIN_VALUE;

    /**
     * The single live instance. It is null whenever no dialog has been created since the last
     * hide().
     */
    private static ConfirmDialog _this;

    private MiracleCityActivity _activity;
    private ConfirmLayout _confirmLayout;
    private Game _game;

    private View _dialog;
    private ImageView _close, _ok, _sure, _cancel, _image, _sell;
    private TextView _title, _text;

    private ImageView _spendmojo, _extendcoin, _extendrealm, _lock, _notsure;
    private TextView _spendtext, _extendspendtext, _spend, _extendcost;
    private TextView _unlock;
    /**
     * The map type read from msg.obj for the extend-map dialog. It is handed to extendMap() when
     * Sure is pressed.
     */
    private int _mapType;
    /**
     * The showing message's arg1 and arg2 are copied here so the close, OK and cancel handler can
     * tell an error dialog (arg1 0, arg2 OK_TYPE_ERROR_HANDLER) from the others.
     */
    private int _msgArg1;
    private int _msgArg2;
    /**
     * The error code from the Bundle key "errorCode". It is set only for error dialogs, and the
     * listener reads it only under that same arg1/arg2 condition.
     */
    private int _msgExtraData;
    /**
     * These three flags are cleared at the start of each show() and are also dropped with the
     * whole instance by hide().
     */
    private boolean _isOneKeyHarvest = false;
    private boolean _isOpenGift = false;
    private boolean _sellBundle = false;
    /**
     * The facility resolved by sell(). The Sell button uses it only for bundle sales, where its
     * concrete type picks which warehouse call is made.
     */
    private Facility _soldFacility = null;
    /**
     * The building taken from msg.obj for the one-key harvest dialog. It is passed to
     * oneKeyHavest() when Sure is pressed.
     */
    private Building _building;

    /**
     * Holds arg2 for OK_CANCEL dialogs and -1 for every other kind. The Sure handler runs
     * extendMap() only when it equals OK_CANCEL_TYPE_EXTEND_MAP.
     */
    private int _ok_cancel_type;
    /**
     * Holds arg2 for OK dialogs. Only the private show() reads it, to choose between error text
     * and info text.
     */
    private int _ok_type;

    /**
     * One listener shared by the close, OK, cancel, Sure and Sell buttons. Each branch plays a
     * sound first, then acts on the state the last show() recorded.
     */
    View.OnClickListener _listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_confirm_close:
                case R.id.id_confirm_ok:
                case R.id.id_confirm_cancel:
                    MiracleCityActivity.playSound(Sounds.Cancel);
                    // Only error dialogs (arg1 DIALOG_TYPE_OK with arg2 OK_TYPE_ERROR_HANDLER)
                    // have extra behaviour; every other dialog just closes.
                    if (_msgArg1 == 0) {
                        if (_msgArg2 == OK_TYPE_ERROR_HANDLER) {
                            // For code -2, the activity finishes only when the user status is not
                            // 3 and the register dialog is not showing; otherwise it falls through
                            // to hide(). Codes 3 and 4 finish at once, and code 5 opens the rating
                            // flow before finishing. Each finishing path breaks without calling
                            // hide().
                            if (_msgExtraData == -2) {
                                if (UserModel.getInstance().getStatus() != 3
                                        && !RegisterDialog.isVisible()) {
                                    _activity.finish();
                                    break;
                                }
                            } else if (_msgExtraData == 3) {
                                _activity.finish();
                                break;
                            } else if (_msgExtraData == 4) {
                                _activity.finish();
                                break;
                            } else if (_msgExtraData == 5) {
                                RateUtil.Rate(_activity, MiracleCityApplication.PACKAGE);
                                _activity.finish();
                                break;
                            } else if (_msgExtraData == 10003
                                    || _msgExtraData == 10005
                                    || _msgExtraData == 10001
                                    || _msgExtraData == 10002
                                    || _msgExtraData == 10006
                                    || _msgExtraData == 10007) {
                                if (!RegisterDialog.isVisible()) {
                                    _activity.getHandler().sendEmptyMessage(41);
                                }
                            }
                        }

                    }
                    hide();
                    break;
                case R.id.id_confirm_sure:
                    MiracleCityActivity.playSound(Sounds.Normal);
                    // Sure is shared by several kinds, so each action is gated by state the
                    // private show() set. Because the flags and _ok_cancel_type are reset on every
                    // show(), only the current dialog's action runs.
                    if (_ok_cancel_type == OK_CANCEL_TYPE_EXTEND_MAP) {
                        _activity.getGame().getCurrentMap().extendMap(_mapType);
                    }
                    if (_isOneKeyHarvest) {
                        BuildingsModel.getInstance().oneKeyHavest(_building);
                    }
                    if (_isOpenGift) {
                        GiftDialog.openGifts();
                    }
                    hide();
                    break;
                case R.id.id_confirm_sell:
                    MiracleCityActivity.playSound(Sounds.Normal);
                    // A bundle sale goes straight to the warehouse model, using the facility
                    // sell() resolved. A single sale is left to the current map's sellFacility(),
                    // which takes nothing from this dialog.
                    if (_sellBundle) {
                        // Message 83 (progress) is queued before the sale is sent, so the reply's
                        // 300 or 301 that hides it comes after it; the handler runs after hide().
                        _activity.getHandler().sendEmptyMessage(83);
                        if (_soldFacility != null) {
                            // Buildings are sold with their level as well as their id; decors and
                            // farmlands are sold by id alone. A facility of any other type sends
                            // no sale, but the dialog still closes.
                            if (_soldFacility instanceof Building) {
                                Building building = (Building) _soldFacility;
                                WarehouseModel
                                        .getInstance()
                                        .sellBuildings(_soldFacility.getId(),
                                                building.getLevel());
                            } else if (_soldFacility instanceof Decor) {
                                WarehouseModel.getInstance().sellDecors(
                                        _soldFacility.getId());
                            } else if (_soldFacility instanceof Farmland) {
                                WarehouseModel.getInstance().sellFarmlands(
                                        _soldFacility.getId());
                            }
                        }
                        hide();

                    } else {
                        _activity.getGame().getCurrentMap().sellFacility();
                        hide();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Inflates the confirm layout into the activity's root view and looks up each child view once.
     * Later show() calls only change the texts and visibility of these views. _game is cached here
     * for the one-key harvest branch.
     */
    private ConfirmDialog(MiracleCityActivity game) {
        _activity = game;
        _game = _activity.getGame();
        _confirmLayout = ConfirmLayout.getLayout();
        _confirmLayout.fillUpInParent(_activity, _activity.getRootView(),
                _activity.getGameLayout());
        _dialog = _activity.findViewById(R.id.id_confirm);
        // Swallow clicks on the dialog background
        _dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        _close = (ImageView) _dialog.findViewById(R.id.id_confirm_close);
        _close.setOnClickListener(_listener);
        _image = (ImageView) _dialog.findViewById(R.id.id_confirm_image);
        _ok = (ImageView) _dialog.findViewById(R.id.id_confirm_ok);
        _ok.setOnClickListener(_listener);
        _sure = (ImageView) _dialog.findViewById(R.id.id_confirm_sure);
        _sure.setOnClickListener(_listener);
        _cancel = (ImageView) _dialog.findViewById(R.id.id_confirm_cancel);
        _cancel.setOnClickListener(_listener);
        _sell = (ImageView) _dialog.findViewById(R.id.id_confirm_sell);
        _sell.setOnClickListener(_listener);
        _title = (TextView) _dialog.findViewById(R.id.id_confirm_title);
        _text = (TextView) _dialog.findViewById(R.id.id_confirm_text);

        _spendmojo = (ImageView) _dialog
                .findViewById(R.id.id_confirm_spend_mojo);
        _spendtext = (TextView) _dialog.findViewById(R.id.id_confirm_spend_text);
        _spend = (TextView) _dialog.findViewById(R.id.id_confirm_spend);
        _extendcoin = (ImageView) _dialog
                .findViewById(R.id.id_confirm_extend_coin);
        _extendrealm = (ImageView) _dialog
                .findViewById(R.id.id_confirm_extend_realm);
        _lock = (ImageView) _dialog.findViewById(R.id.id_confirm_extend_lock);
        _notsure = (ImageView) _dialog.findViewById(R.id.id_confirm_not_sure);
        _extendspendtext = (TextView) _dialog
                .findViewById(R.id.id_confirm_extend_spend_text);
        _extendcost = (TextView) _dialog.findViewById(R.id.id_confirm_extend_cost);
        _unlock = (TextView) _dialog
                .findViewById(R.id.id_confirm_extend_unlock);

    }

    /**
     * Creates the instance if none exists, then sets it up for msg. A call while a dialog is
     * showing reuses the views already on screen rather than adding a second copy.
     */
    public static void show(MiracleCityActivity game, Message msg) {
        if (_this == null) {
            _this = new ConfirmDialog(game);
        }
        _this.show(msg);
    }

    /**
     * Resets the action flags and both type fields, so a reused instance cannot run the previous
     * dialog's action, then sets up the views for msg.arg1. An arg1 value not listed leaves the
     * views as they were.
     */
    private void show(Message msg) {

        _ok_cancel_type = -1;
        _ok_type = -1;
        _isOneKeyHarvest = false;
        _isOpenGift = false;
        _sellBundle = false;
        _msgArg1 = msg.arg1;
        _msgArg2 = msg.arg2;

        switch (msg.arg1) {
            case DIALOG_TYPE_OK:
                _ok_type = msg.arg2;
                // Error code 5 gets the info title instead of the error title; the listener
                // handles code 5 by opening the rating flow before finishing.
                if (_ok_type == OK_TYPE_ERROR_HANDLER) {
                    _text.setText((String) msg.obj);
                    _msgExtraData = msg.getData().getInt("errorCode");
                    if (_msgExtraData == 5) {
                        _title.setText(R.string.title_info);
                    } else {
                        _title.setText(R.string.title_error);
                    }
                    _errorCode = _msgExtraData;
                } else if (_ok_type == OK_TYPE_INFO_HANDLER) {
                    _title.setText(R.string.title_info);
                    _text.setText((String) msg.obj);
                }
                // Runs for every OK dialog, even one whose arg2 is neither handler type. Such a
                // dialog shows a single OK button with whatever title and text the views already
                // held.
                _text.setGravity(Gravity.LEFT);
                _image.setVisibility(View.GONE);
                _ok.setVisibility(View.VISIBLE);
                _sure.setVisibility(View.INVISIBLE);
                _cancel.setVisibility(View.INVISIBLE);
                _sell.setVisibility(View.INVISIBLE);
                break;
            case DIALOG_TYPE_OK_SELL_BUNDLE:
            case DIALOG_TYPE_OK_SELL:
                _ok.setVisibility(View.INVISIBLE);
                _sure.setVisibility(View.INVISIBLE);
                _cancel.setVisibility(View.VISIBLE);
                _sell.setVisibility(View.VISIBLE);
                _title.setText(R.string.title_sell);
                // Both paths run sell() to build the price text. They differ only in the
                // _sellBundle flag, which later decides what the Sell button does.
                if (msg.arg1 == DIALOG_TYPE_OK_SELL_BUNDLE) {
                    sellBundle(msg);
                } else {
                    sellOne(msg);
                }
                _text.setGravity(Gravity.LEFT);

                _image.setVisibility(View.VISIBLE);
                // The dollar image is loaded through the layout's bitmap cache, which hide()
                // recycles.
                _image.setImageBitmap(_confirmLayout.getBitmapRes().load(
                        _activity.getResources(), R.drawable.doller));
                break;
            case DIALOG_TYPE_OK_CANCEL:
                _title.setText(R.string.title_extendmap);
                _ok_cancel_type = msg.arg2;
                // Text and image are hidden because the extend-map cost row takes their place.
                _text.setVisibility(View.GONE);
                _image.setVisibility(View.GONE);

                _ok.setVisibility(View.INVISIBLE);
                _cancel.setVisibility(View.VISIBLE);
                _sell.setVisibility(View.INVISIBLE);

                _extendcoin.setVisibility(View.VISIBLE);
                _extendcost.setVisibility(View.VISIBLE);
                _extendspendtext.setVisibility(View.VISIBLE);
                _extendrealm.setVisibility(View.VISIBLE);
                // For the lock-map view, msg.obj is a Boolean. Only when it is true are the lock,
                // the unlock level and the cost from the Bundle keys "level" and "coin" shown.
                // Sure is replaced by notsure, which has no click listener, so this view has no
                // confirm action.
                if (_ok_cancel_type == OK_TYPE_LOCK_MAP) {
                    Boolean isInSelfCity = (Boolean) msg.obj;
                    if (isInSelfCity.booleanValue()) {
                        _lock.setVisibility(View.VISIBLE);
                        _sure.setVisibility(View.GONE);
                        _notsure.setVisibility(View.VISIBLE);
                        _unlock.setVisibility(View.VISIBLE);
                        Bundle data = msg.getData();
                        _unlock.setText(_activity.getString(R.string.lock_map_format,
                                data.getInt("level")));
                        _extendcost.setText(String.valueOf(data.getInt("coin")));
                        // The cost is drawn red when it exceeds the player's coins and brown
                        // otherwise. For example, a cost of 500 with 300 coins shows red.
                        if (data.getInt("coin") > CurrencyModel.getInstance()
                                .getCurrency().getCoin()) {
                            _extendcost.setTextColor(Color.rgb(0xff, 0x01, 0x01));
                        } else {
                            _extendcost.setTextColor(Color.rgb(0x46, 0x26, 0x01));
                        }
                    }
                } else if (_ok_cancel_type == OK_CANCEL_TYPE_EXTEND_MAP) {
                    _lock.setVisibility(View.GONE);
                    _unlock.setVisibility(View.GONE);
                    // msg.obj must be an Integer map type. With no MapConfig for it, the dialog is
                    // removed at once and the switch exits.
                    _mapType = ((Integer) msg.obj).intValue();
                    MapConfig mc = ConfigsModel.getInstance().getMapConfig(
                            _mapType);
                    if (mc == null) {
                        hide();
                        break;
                    }
                    _extendcost.setText(String.valueOf(mc.getCoin()));
                    // When the player cannot afford the extension, Sure is swapped for notsure, so
                    // extendMap cannot be confirmed from this dialog. For example, a cost of 1000
                    // with 999 coins blocks it, and 1000 coins allows it.
                    if (mc.getCoin() > CurrencyModel.getInstance().getCurrency()
                            .getCoin()) {
                        _extendcost.setTextColor(Color.rgb(0xff, 0x01, 0x01));
                        _sure.setVisibility(View.GONE);
                        _notsure.setVisibility(View.VISIBLE);
                    } else {
                        _extendcost.setTextColor(Color.rgb(0x46, 0x26, 0x01));
                        _sure.setVisibility(View.VISIBLE);
                        _notsure.setVisibility(View.GONE);
                    }
                }

                break;
            case ConfirmDialog.DIALOG_TYPE_TASK_OK:
                _title.setText(R.string.title_horry);
                // arg2 is a mission id, and getMission() must return a mission for it because its
                // name is read directly.
                _text.setText(_activity.getString(R.string.complete_task,
                        MissionsModel.getInstance().getMission(msg.arg2)
                                .getName()));
                // Full-width, centered text with 10 extra pixels of line spacing; the other
                // text-only kinds set the same layout.
                _text.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                _text.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                _text.setGravity(Gravity.CENTER);
                _text.setLineSpacing(10, 1);
                _image.setVisibility(View.GONE);
                _ok.setVisibility(View.VISIBLE);
                _sure.setVisibility(View.INVISIBLE);
                _cancel.setVisibility(View.INVISIBLE);
                _sell.setVisibility(View.INVISIBLE);
                break;
            case ConfirmDialog.DIALOG_TYPE_ONE_KEY_HARVEST:
                _title.setText(_activity.getString(R.string.one_key_harvest));
                // canHavest(4) decides whether Sure or notsure is shown. The building from msg.obj
                // is stored either way, but without Sure the harvest cannot be confirmed.
                if (_game.getCurrentMap().getData().canHavest(4))
                {
                    _text.setText(_activity
                            .getString(R.string.one_key_harvest_des));
                    _sure.setVisibility(View.VISIBLE);
                    _notsure.setVisibility(View.GONE);
                } else {
                    _text.setText(_activity
                            .getString(R.string.no_building_harvest));
                    _sure.setVisibility(View.GONE);
                    _notsure.setVisibility(View.VISIBLE);
                }
                _spend.setText(_activity.getString(R.string.one_key_harvest_cost));
                _text.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                _text.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                _text.setGravity(Gravity.CENTER);
                _text.setLineSpacing(10, 1);
                _spendmojo.setVisibility(View.VISIBLE);
                _spend.setVisibility(View.VISIBLE);
                _spendtext.setVisibility(View.VISIBLE);

                _image.setVisibility(View.GONE);
                _ok.setVisibility(View.GONE);
                _cancel.setVisibility(View.VISIBLE);
                _sell.setVisibility(View.INVISIBLE);
                _isOneKeyHarvest = true;
                _building = (Building) msg.obj;
                break;
            case ConfirmDialog.DIALOG_TYPE_ADDFRIEND_OK:
                _title.setText(R.string.title_horry);

                String name = (String) msg.obj;
                _text.setText(_activity.getString(R.string.friend_add_succ, name));
                _text.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                _text.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                _text.setGravity(Gravity.CENTER);
                _text.setLineSpacing(10, 1);
                _image.setVisibility(View.GONE);
                _ok.setVisibility(View.VISIBLE);
                _sure.setVisibility(View.INVISIBLE);
                _cancel.setVisibility(View.INVISIBLE);
                _sell.setVisibility(View.INVISIBLE);
                break;

            // Confirming this dialog sets _isOpenGift, so Sure calls GiftDialog.openGifts(). The
            // spend row shows the open-gift cost string.
            case ConfirmDialog.DIALOG_TYPE_OPENGIFT_LOCK:
                _title.setText(_activity.getString(R.string.open_gift));
                _text.setText(_activity.getString(R.string.gift_limit_confirm));
                _sure.setVisibility(View.VISIBLE);
                _notsure.setVisibility(View.GONE);
                _spend.setText(_activity.getString(R.string.open_gift_cost));
                _text.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                _text.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                _text.setGravity(Gravity.CENTER);
                _text.setLineSpacing(10, 1);
                _spendmojo.setVisibility(View.VISIBLE);
                _spend.setVisibility(View.VISIBLE);
                _spendtext.setVisibility(View.VISIBLE);

                _image.setVisibility(View.GONE);
                _ok.setVisibility(View.GONE);
                _cancel.setVisibility(View.VISIBLE);
                _sell.setVisibility(View.INVISIBLE);
                _isOpenGift = true;
                break;
            default:
                break;
        }
    }

    /**
     * Marks the sale as a bundle, so the Sell button sends it to the warehouse model.
     */
    private void sellBundle(Message msg) {
        _sellBundle = true;
        sell(msg);
    }

    /**
     * Builds the sale text from the facility's config. arg2 picks the model (1 building, 2
     * farmland, 3 decor), and msg.obj must be a Long id. With any other arg2, config stays null
     * and the text is left unchanged. count comes from the Bundle key "sell_count" and defaults to
     * 1.
     */
    private void sell(Message msg) {
        int count = 1;
        Bundle data = msg.getData();
        if (data != null) {
            count = data.getInt("sell_count", 1);
        }
        FacilityConfig config = null;
        if (msg.arg2 == 1) {
            _soldFacility = BuildingsModel.getInstance().getBuilding(
                    ((Long) msg.obj).longValue());
            config = ((Building) _soldFacility).getConfig();
        } else if (msg.arg2 == 3) {
            _soldFacility = DecorsModel.getInstance().getDecor(
                    ((Long) msg.obj).longValue());

            config = ((Decor) _soldFacility).getConfig();
        } else if (msg.arg2 == 2) {
            _soldFacility = FarmlandsModel.getInstance().getFarmland(
                    ((Long) msg.obj).longValue());
            config = ((Farmland) _soldFacility).getConfig();
        }

        if (config != null) {
            // The price is 10% of build coin times count, truncated; price type 2 uses build coin
            // times count times 10 instead. For example, build coin 250 and count 3 give 75 coins,
            // or 7500 for price type 2.
            int coins = (int) (config.getBuildCoin() * count * 0.1f);
            if (config.getPriceType() == 2) {
                coins = config.getBuildCoin() * count * 10;
            }
            _text.setText(_activity.getString(R.string.sell_format,
                    String.valueOf(count), config.getName(),
                    String.valueOf(coins)));
        }
    }

    /**
     * Clears the bundle flag, so the Sell button defers to the map's sellFacility().
     */
    private void sellOne(Message msg) {
        _sellBundle = false;
        sell(msg);

    }

    /**
     * Removes the view from the root, recycles every bitmap the layout loaded and drops the
     * instance, so all per-dialog state is lost. Does nothing when no instance exists.
     */
    public static void hide() {
        if (_this != null) {
            _this._activity.getRootView().removeView(_this._dialog);
            _this._confirmLayout.getBitmapRes().recycleAll();
            _this = null;
        }

    }

    /**
     * True only while an instance exists and its root view is VISIBLE.
     */
    public static boolean isVisible() {
        return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
    }

}
