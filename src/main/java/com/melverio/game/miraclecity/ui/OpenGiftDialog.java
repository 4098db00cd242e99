/*
 * Shows one reusable popup over the game layout that announces a received gift or a harvested
 * building. The static show builds the instance on first use and plays the gift sound. It then
 * uses openType to pick one of three setters. Each setter fills the same face, type and name views
 * and chooses which of the ok, accept, go and close buttons and the got label are visible. The
 * shared button listener closes the popup, claims a lucky wheel gift, or sends the game toward the
 * market. Closing removes the view and recycles its bitmaps, so the next show builds everything
 * again.
 */
package com.melverio.game.miraclecity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.OpenGiftLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.BuildingConfig;
import com.melverio.game.miraclecity.model.ConfigsModel;
import com.melverio.game.miraclecity.model.DecorConfig;
import com.melverio.game.miraclecity.model.GiftsModel;
import com.melverio.game.miraclecity.model.MaterialConfig;

public class OpenGiftDialog {
    /**
     * These codes are used in two ways: as openType in show, which handles only OPEN_GIFT,
     * LUCKYWHEEL_GIFT and LEVELUP_GIFT, and as the gift kind passed to the setters and to
     * setgifttype, which pick the icon and wording from them.
     */
    public final static int WOOD = 1, STONE = 2, METAL = 3, OPEN_GIFT = 4, LUCKYWHEEL_GIFT = 5, LEVELUP_GIFT = 6, HARVEST_AVATAR = 7;
    /**
     * The single live instance, set by show and cleared by hide; hide and updateDatas check it
     * before touching any view.
     */
    private static OpenGiftDialog _this;

    private MiracleCityActivity _activity;

    private OpenGiftLayout _openGiftLayout;

    private View _dialog;

    private String _giftname;
    /**
     * _count is the amount shown in the text. _giftId is written only on the lucky wheel path,
     * where it holds an item id, or the amount itself for coin and mojo prizes.
     */
    private int _count, _giftId;

    private ImageView _close, _ok, _accept, _go;
    private TextView _gifttype, _name, _got;
    private ImageView _face;

    private OpenGiftDialog(MiracleCityActivity activity) {
        _activity = activity;

        _openGiftLayout = OpenGiftLayout.getLayout();
        // Adds the layout to the activity's root view; the ids looked up below can be found only
        // after this call.
        _openGiftLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());

        _dialog = _activity.findViewById(R.id.id_open_gift_bg);
        // The empty listener makes the backdrop consume taps, so touches on it do not fall through
        // to the game view underneath.
        _dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        _face = (ImageView)_dialog.findViewById(R.id.id_open_gift_face);
        _gifttype = (TextView)_dialog.findViewById(R.id.id_open_gift_type);
        _name = (TextView)_dialog.findViewById(R.id.id_open_gift_name);
        _got = (TextView)_dialog.findViewById(R.id.id_open_gift_got);
        _close = (ImageView) _dialog.findViewById(R.id.id_open_gift_close);
        _go = (ImageView) _dialog.findViewById(R.id.id_open_gift_go);
        _close.setOnClickListener(_btnsListener);
        _go.setOnClickListener(_btnsListener);
        
        _ok = (ImageView)_dialog.findViewById(R.id.id_open_gift_ok);
        _accept = (ImageView)_dialog.findViewById(R.id.id_open_gift_accept);
        _ok.setOnClickListener(_btnsListener);
        _accept.setOnClickListener(_btnsListener);
    }

    /**
     * Fills the popup for an opened gift. Only the ok button is shown. The item name and icon come
     * from the config models by giftId, and the sender line is the from text plus fromName.
     */
    private void setOpenData(int count, int gifttype, int giftId, String fromName){
    	_count = count;
    	_ok.setVisibility(View.VISIBLE);
    	_accept.setVisibility(View.GONE);
    	_go.setVisibility(View.GONE);
    	_close.setVisibility(View.GONE);
    	_got.setVisibility(View.GONE);
    	switch (gifttype) {
        case WOOD:
            DecorConfig decorconfig = ConfigsModel.getInstance().getDecorConfig(giftId);
            _giftname = decorconfig.getName();
            _face.setImageBitmap(_openGiftLayout.getBitmapRes().load(_activity, decorconfig));
            _gifttype.setText(setgifttype(_count, _giftname, gifttype));
            _name.setText(setfrom(fromName));
            break;
        case STONE:
        	MaterialConfig materialConfig = ConfigsModel.getInstance().getMaterialConfig(giftId);
        	_giftname = materialConfig.getName();
        	// Material icons exist only for ids 1 to 3; any other id leaves the face view's
        	// current image in place.
        	if(giftId == 1){
        		_face.setImageBitmap(_openGiftLayout.getBitmapRes().load(_activity, "material_1.png"));
        	}else if(giftId == 2){
        		_face.setImageBitmap(_openGiftLayout.getBitmapRes().load(_activity, "material_2.png"));
        	}else if(giftId == 3){
        		_face.setImageBitmap(_openGiftLayout.getBitmapRes().load(_activity, "material_3.png"));
        	}
        	_gifttype.setText(setgifttype(_count, _giftname, gifttype));
        	_name.setText(setfrom(fromName));
            break;
        case METAL:
        	_face.setImageResource(R.drawable.xp);
        	_gifttype.setText(setgifttype(_count, _activity.getString(R.string.gift_xp), gifttype));
        	_name.setText(setfrom(fromName));
            break;
        case OPEN_GIFT:
        	_face.setImageResource(R.drawable.gift_coins);
        	_gifttype.setText(setgifttype(_count, _activity.getString(R.string.gift_coins), gifttype));
        	_name.setText(setfrom(fromName));
            break;
    }
    }
    
    /**
     * Fills the popup for a lucky wheel prize, showing only the accept button and hiding the
     * sender line. Item ids are read from GiftsModel rather than passed in, while for coin and
     * mojo prizes count is the amount.
     */
    private void setLuckyWheelGiftData(int count, int giftIndex){
    	_count = count;
    	_ok.setVisibility(View.GONE);
    	_accept.setVisibility(View.VISIBLE);
    	_go.setVisibility(View.GONE);
    	_close.setVisibility(View.GONE);
    	_got.setVisibility(View.GONE);
    	// 1: decor, 2: material, 4: coins, 5: building, 6: mojo
    	switch (giftIndex) {
    	case WOOD:
    		_giftId = GiftsModel.getInstance().getLuckyWheelGift();
            DecorConfig decorconfig = ConfigsModel.getInstance().getDecorConfig(_giftId);
            _giftname = decorconfig.getName();
            _face.setImageBitmap(_openGiftLayout.getBitmapRes().load(_activity, decorconfig));
            _gifttype.setText(setgifttype(_count, _giftname, giftIndex));
            _name.setVisibility(View.GONE);
    		break;
    	case STONE:
    		int mid = GiftsModel.getInstance().getLuckyWheelGift();
        	MaterialConfig materialConfig = ConfigsModel.getInstance().getMaterialConfig(mid);
        	_giftname = materialConfig.getName();
        	if(mid == 1){
        		_face.setImageBitmap(_openGiftLayout.getBitmapRes().load(_activity, "material_1.png"));
        	}else if(mid == 2){
        		_face.setImageBitmap(_openGiftLayout.getBitmapRes().load(_activity, "material_2.png"));
        	}else if(mid == 3){
        		_face.setImageBitmap(_openGiftLayout.getBitmapRes().load(_activity, "material_3.png"));
        	}
        	_gifttype.setText(setgifttype(_count, _giftname, giftIndex));
        	_name.setVisibility(View.GONE);
    		break;
    	case OPEN_GIFT:
    		_giftId = count;
        	_face.setImageResource(R.drawable.gift_coins);
        	_gifttype.setText(setgifttype(count, _activity.getString(R.string.gift_coins), giftIndex));
        	_name.setVisibility(View.GONE);
    		break;
    	case LUCKYWHEEL_GIFT:
    		_giftId = GiftsModel.getInstance().getLuckyWheelGift();
        	BuildingConfig b = ConfigsModel.getInstance().getBuildingConfig(_giftId);
        	// If no building config matches, the texts and icon keep their current values and only
        	// the button visibility changes.
        	if(b != null){
        		_giftname = b.getName();
        		_face.setImageBitmap(_openGiftLayout.getBitmapRes().load(_activity, b));
        		_gifttype.setText(setgifttype(_count, _giftname, giftIndex));
        		_name.setVisibility(View.GONE);
        	}
    		break;
		case LEVELUP_GIFT:
			_giftId = count;
			_face.setImageResource(R.drawable.levelup_mojo);
			_gifttype.setText(setgifttype(_count, _activity.getString(R.string.gift_mojo), giftIndex));
			_name.setVisibility(View.GONE);
			break;
    	}
    }

    /**
     * Reached from show for LEVELUP_GIFT, with giftId taken as a building id. The warehouse hint
     * replaces the sender line, and the go and close buttons plus the got label replace ok and
     * accept.
     */
    private void setOneKeyHarvestData(int bid){
    	BuildingConfig buildingconfig = ConfigsModel.getInstance().getBuildingConfig(bid);
    	_face.setImageBitmap(_openGiftLayout.getBitmapRes().load(_activity, buildingconfig));
    	_gifttype.setText(buildingconfig.getName());
    	_name.setText(_activity.getString(R.string.goto_warehouse));
    	_ok.setVisibility(View.GONE);
    	_accept.setVisibility(View.GONE);
    	_go.setVisibility(View.VISIBLE);
    	_close.setVisibility(View.VISIBLE);
    	_got.setVisibility(View.VISIBLE);
    }
    
    /**
     * Builds the received line for the current language. WOOD and LUCKYWHEEL_GIFT get the article
     * string before the name; every other kind gets the count. For example, with count 50 and
     * OPEN_GIFT outside ZH_CN the result is received, space, 50, space, name, s. Under ZH_CN the
     * same parts are joined with no spaces and no s.
     */
    private String setgifttype(int count, String giftname, int gifttype){
    	StringBuilder sb = new StringBuilder();
    	sb.append(_activity.getString(R.string.received));
    	if(!MiracleCityApplication.ZH_CN){
    		sb.append(" ");
    	}
    	if(gifttype == WOOD || gifttype == LUCKYWHEEL_GIFT){
    		sb.append(_activity.getString(R.string.a));
    		if(!MiracleCityApplication.ZH_CN){
    			sb.append(" ");
    		}
    		sb.append(giftname);
    		
    	}else{
    		sb.append(count);
    		if(!MiracleCityApplication.ZH_CN){
    			sb.append(" ");
    		}
    		sb.append(giftname);
    		if(!MiracleCityApplication.ZH_CN){
    			sb.append("s");
    		}
    	}
    	
    	return sb.toString();
    }
    
    /**
     * Joins the from string and the sender name with one space in every language.
     */
    private String setfrom(String fromname){
    	return _activity.getString(R.string.from) + " " + fromname;
    }
    
    /**
     * If an instance already exists it is reused, so a second call refills the same views. Any
     * openType other than the three checked below only plays the sound.
     */
    public static void show(MiracleCityActivity activity, int openType, int giftId, int count, int giftIndex, String fromname) {
        if (_this == null) {
            _this = new OpenGiftDialog(activity);
        }
        MiracleCityActivity.playSound(Sounds.GiftOpen);
        if(openType == LEVELUP_GIFT){
        	_this.setOneKeyHarvestData(giftId);
        }else if (openType == LUCKYWHEEL_GIFT) {
        	_this.setLuckyWheelGiftData(count, giftIndex);
		}else if(openType == OPEN_GIFT){
			_this.setOpenData(count, giftIndex, giftId, fromname);
		}
    }

    private View.OnClickListener _btnsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_open_gift_ok:
                	MiracleCityActivity.playSound(Sounds.Normal);
                    hide();
                    break;
                // Claiming shows the progress overlay and starts the request. The popup is not
                // hidden here; updateData closes it when called with what 115.
                case R.id.id_open_gift_accept:
                	MiracleCityActivity.playSound(Sounds.Normal);
                	ProgressDialog.show(_activity);
                    GiftsModel.getInstance().receiveLuckyWheelGift();
                    break;
                case R.id.id_open_gift_close:
                	MiracleCityActivity.playSound(Sounds.Close);
                	hide();
                	break;
                // In the player's own city the game handler receives message 4 directly; anywhere
                // else the back-home and open-market flags are set for the game to act on.
                case R.id.id_open_gift_go:
                	MiracleCityActivity.playSound(Sounds.Normal);
                	if(_activity.getGame().isInSelfCity()){
                		_activity.getGame().getHandler().sendEmptyMessage(4);
                	}else {
                		_activity.getGame().signBackHomeFlag();
                		_activity.getGame().setOpenMarketFlag(true);
                	}
                	hide();
                	break;
            }
        }
    };

    /**
     * Removes the view, recycles the layout's bitmaps and drops the instance; hide and updateDatas
     * then do nothing until show runs again.
     */
    public static void hide() {
        if (_this != null) {
            _this._activity.getRootView().removeView(_this._dialog);
            _this._openGiftLayout.getBitmapRes().recycleAll();
            _this = null;
        }
    }

    public static boolean isVisible() {
        return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
    }

    /**
     * Passes a model update on only while the popup is showing; otherwise the update is dropped.
     */
    public static void updateDatas(int what) {
        if (isVisible()) {
            _this.updateData(what);
        }
    }

    /**
     * Every update first clears the progress overlay, such as the one the accept button opens;
     * only what 115 also closes the popup.
     */
    public void updateData(int what) {
        if(ProgressDialog.isVisible()){
            ProgressDialog.hide();
        }
        switch (what) {
            case 115:
                hide();
                break;
        }
    }
}
