/*
 * Shows the player's profile panel as a single shared dialog: name, photo, level, passport value,
 * a happiness number with a matching face image, and a happiness production percentage, all read
 * from UserModel and ConfigsModel. show() builds the instance on first use, pauses rendering and
 * refreshes every field. hide() tears it down and recycles the layout's bitmaps. Renaming runs as
 * a two-tap edit mode tracked by isEdit. Name and photo results arrive later as handler messages
 * through updateDatas, which only acts while the dialog is visible, and tutorial pointers are
 * refreshed after each of these steps.
 */
package com.melverio.game.miraclecity.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverio.game.global.GlobalSession;
import com.melverio.game.global.Sounds;
import com.melverio.game.layout.RotateImageView;
import com.melverio.game.layout.UserInfoLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.ConfigsModel;
import com.melverio.game.miraclecity.model.ErrorHandler;
import com.melverio.game.miraclecity.model.HappinessConfig;
import com.melverio.game.miraclecity.model.LeadDatasModel;
import com.melverio.game.miraclecity.model.Mission;
import com.melverio.game.miraclecity.model.MissionTarget;
import com.melverio.game.miraclecity.model.MissionsModel;
import com.melverio.game.miraclecity.model.UserModel;

public class UserInfoDialog {

	private static UserInfoLayout _userInfoLayout;	
	/**
	 * Non-null from show() until hide(); hide() nulls it so the next show() builds a fresh dialog.
	 */
	private static UserInfoDialog instance;
	
	private static RotateImageView _totalhappiness;
	private ImageView _totalhappinessface;
	private TextView _productiontext;
	private TextView _production;

	private MiracleCityActivity _activity;

	private View _dialog;

	private  ImageView _changeBtnWrap;
	private ImageView _touxiang;
	private ImageView _info;

	
	private EditText nametext;
	private TextView _text;
	private TextView _name;
	private TextView _emailtext;
	private TextView _level;
	private TextView _leveltext;
	
	
	private TextView _coins;

	
	private ImageView[] _buttons = new ImageView[3];
	private ImageView _closeBtn;
	/**
	 * True while the name field is editable and the middle button shows the confirm image; it
	 * stays true while a rename request is pending.
	 */
	private boolean isEdit = false;
	
	
	
	private UserInfoDialog(MiracleCityActivity activity) {

		_activity = activity;
		_userInfoLayout = UserInfoLayout.getLayout();
		_userInfoLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());
		
		_dialog = _activity.findViewById(R.id.id_myinfo);
		// swallow clicks so they don't reach the views behind the dialog
		_dialog.setOnClickListener(new View.OnClickListener(){

			@Override
            public void onClick(View v) {

            }
			
		});
		_totalhappiness= (RotateImageView) _dialog.findViewById(R.id.id_happiness_num);
		_totalhappinessface=(ImageView) _dialog.findViewById(R.id.id_userinfo_totalhappiness);
		
		_buttons[0] = (ImageView) _dialog.findViewById(R.id.id_change_1_click);
		_buttons[0].setOnClickListener(_btnsListener);

		_buttons[1] = (ImageView) _dialog.findViewById(R.id.id_change_2_click);

		_changeBtnWrap = (ImageView) _dialog.findViewById(R.id.id_change_2_clickwrap);
		_changeBtnWrap.setOnClickListener(_btnsListener);
		
		_buttons[2] = (ImageView) _dialog.findViewById(R.id.id_userinfo_info);
		_buttons[2].setOnClickListener(_btnsListener);

		_closeBtn = (ImageView) _dialog.findViewById(R.id.id_close_click);
		_closeBtn.setOnClickListener(_btnsListener);

		_touxiang=(ImageView) _dialog.findViewById(R.id.id_touxiang);
		_info=(ImageView) _dialog.findViewById(R.id.id_userinfo_info);
		_info.setOnClickListener(_btnsListener);
		
		nametext = (EditText) _dialog.findViewById(R.id.id_name_text);
		_level=(TextView)_dialog.findViewById(R.id.id_level_text);
		_coins=(TextView)_dialog.findViewById(R.id.id_coins_text);

		_text=(TextView)_dialog.findViewById(R.id.id_userinfo_text);
		_name=(TextView)_dialog.findViewById(R.id.id_userinfo_name);
		_emailtext=(TextView)_dialog.findViewById(R.id.id_userinfo_email);
		_leveltext=(TextView)_dialog.findViewById(R.id.id_userinfo_level);
		_production=(TextView)_dialog.findViewById(R.id.id_userinfo_production);
		_productiontext=(TextView)_dialog.findViewById(R.id.id_userinfo_productiontext);

		

	}
	
	/**
	 * Re-reads every displayed value, so each show() reflects the current user state; the name
	 * field is made non-focusable so it starts read-only.
	 */
	private void setUserInfo(){
		nametext = (EditText) _dialog.findViewById(R.id.id_name_text);
		nametext.setFocusable(false);
		String name = UserModel.getInstance().getUser().getUserName();
		int level=UserModel.getInstance().getUser().getLevel();
		String coins=UserModel.getInstance().getUser().getPassport();
		int totalhappiness =UserModel.getInstance().getUser().getHappiness().totalHappiness;
		_totalhappiness.setNumber(totalhappiness);

		HappinessConfig config = ConfigsModel.getInstance().getHappinessConfig(totalhappiness);
		// Face 3 is the fallback when no happiness config matches the total.
		int face = 3 ;
		if (config != null) {
			face = config.getFace();
		}
		setFace(_totalhappinessface,face);

		nametext.setText(name);
		Bitmap bb = _userInfoLayout.getBitmapRes()
				.load(_activity, UserModel.getInstance().getUser().getPhotoId(), false);
		_touxiang.setImageBitmap(bb);

		_productiontext.setText(_activity.getString(R.string.happiness_production));//happiness production
		_production.setText(setProduction(totalhappiness));
		_level.setText(""+level);
		_coins.setText(""+coins);
		_text.setText(_activity.getString(R.string.userinfo_intro_text));
		_name.setText(_activity.getString(R.string.userinfo_name));
		_emailtext.setText(_activity.getString(R.string.userinfo_email));
		_leveltext.setText(_activity.getString(R.string.userinfo_level));

		updateLeadData();
	}
	
	/**
	 * Hides any pointer first so a stale one never stays up. While the lead check for mission
	 * 31007 passes, an incomplete target with tid 8 shows pointer 0 and takes precedence over tid
	 * 7, which shows pointer 1; either case returns before the tutorial is completed. If the
	 * mission is missing or has fewer than two targets, the tutorial is completed without setting
	 * lead data 14.
	 */
	private void updateLeadData(){
		_userInfoLayout.hidePointer();
		long id=31007;
		if(LeadDatasModel.getInstance().checkLeadDataMid(id)){
			Mission m=MissionsModel.getInstance().getMission((int)id);
			if(m !=null){
				MissionTarget[] mts = m.getTargets();
				if (mts != null && mts.length >= 2) {
					boolean name=false;
					boolean touxiang=false;
					for(int i = 0;i<mts.length;i++){
						MissionTarget mt=mts[i];
						
						if((mt.getTid()==8)&&(!mt.getIsCompleted())){
							name=true;
						}else if((mt.getTid()==7)&&(!mt.getIsCompleted())){
							touxiang=true;
						}
					}
					if(name){
						_userInfoLayout.showPointer(0);
						return;
					}else if(touxiang){
						_userInfoLayout.showPointer(1);
						return;
					}else{
						LeadDatasModel.getInstance().setLeadData(14);
					}
				}
			}
			LeadDatasModel.getInstance().completeTutorial(31007);
		}
		
	}
	
	/**
	 * Lead data 13 is set before the instance exists, and an existing instance is reused rather
	 * than rebuilt.
	 */
	public static void show(MiracleCityActivity activity) {
		LeadDatasModel.getInstance().setLeadData(13);//userinfo
		if (instance == null) {
			instance = new UserInfoDialog(activity);
		}
		instance._activity.pauseRender();
		instance.setUserInfo();
	}

	/**
	 * After recycleAll the bitmaps from this layout's bitmap resources are no longer usable, which
	 * is why the instance is dropped and rebuilt on the next show().
	 */
	public static void hide() {
		if (instance != null) {
			LeadDatasModel.getInstance().resetLeadData(31007);
			instance._activity.resumeRender();
			instance._activity.getRootView().removeView(instance._dialog);
			_userInfoLayout.getBitmapRes().recycleAll();
			instance = null;
		}
	}



	/**
	 * Returns false after hide(), since the instance is null then.
	 */
	public static boolean isVisible() {
		return instance != null && instance._dialog.getVisibility() == View.VISIBLE;
	}
	

	private View.OnClickListener _btnsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks are ignored while a progress dialog is up, so a rename cannot be sent twice
			// while one is pending.
			if (ProgressDialog.isVisible())
				return;

			switch (v.getId()) {

			case R.id.id_change_1_click:
				MiracleCityActivity.playSound(Sounds.Normal);				
				Change_touxiang();
				break;
			case R.id.id_change_2_clickwrap:
			{
				MiracleCityActivity.playSound(Sounds.Normal);	
				// First tap enters edit mode: it puts the cursor at the end of the name, swaps in
				// the confirm image, focuses the field and toggles the soft keyboard.
				if(!isEdit){
					instance.isEdit=!instance.isEdit;
					instance.nametext.setFocusable(isEdit);
					Selection.setSelection(instance.nametext.getEditableText(), instance.nametext.getEditableText().length());
					instance.nametext.setFocusableInTouchMode(isEdit);
					instance._buttons[1].setImageBitmap(_userInfoLayout.getBitmapRes()
							.load(_activity.getResources(),R.drawable.userinfo_name_ok));
					
					instance.nametext.requestFocusFromTouch();
					InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);  

					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
				}else{
					String name = nametext.getText().toString().trim();
					// A name that is empty after trimming reports error -7 and keeps edit mode on,
					// so the user can retry.
					if(name.length()==0){
						ErrorHandler.getInstance().onError(-7,GlobalSession.getApplicationContext().getString(R.string.error_name_empty));
						return;
					}
					UserModel userModel = UserModel.getInstance();
					// Only a changed name goes to the model; a progress dialog covers the wait,
					// and the edit mode is closed later when message 60 or 61 comes back.
					if (!name.equals(userModel.getUser().getUserName())) {
						ProgressDialog.show(_activity);
						userModel.changeName(name);
					} else {
						// An unchanged name closes edit mode locally; at this point isEdit is
						// true, so the toggle below sets it to false.
						instance._buttons[1].setImageBitmap(_userInfoLayout.getBitmapRes()
								.load(instance._activity.getResources(),R.drawable.userinfo_name_change));
						isEdit = !isEdit ? true : false;
						
						instance.nametext.setFocusable(isEdit);
						instance.nametext.setFocusableInTouchMode(isEdit);
					}
				}

				break;
			}
			case R.id.id_userinfo_info:
			{
				MiracleCityActivity.playSound(Sounds.Normal);
				// Message 34 is handed to the activity's handler; this dialog does nothing more
				// with it.
				instance._activity.getHandler().sendEmptyMessage(34);
				break;
			}
			case R.id.id_close_click:
				MiracleCityActivity.playSound(Sounds.Close);
				hide();

				break;
			}
		}
	};

	
	/**
	 * The order is reversed: face 1 loads f_5.png and face 5 loads f_1.png. Any other value leaves
	 * the image as it is.
	 */
	private void setFace(ImageView image,int i){
		switch(i){
		case 1:	
			image.setImageBitmap(_userInfoLayout.getBitmapRes().load(_activity,"f_5.png"));
			break;
		case 2:	
			image.setImageBitmap(_userInfoLayout.getBitmapRes().load(_activity,"f_4.png"));
			break;
		case 3:	
			image.setImageBitmap(_userInfoLayout.getBitmapRes().load(_activity, "f_3.png"));
			break;
		case 4:	
			image.setImageBitmap(_userInfoLayout.getBitmapRes().load(_activity,"f_2.png"));
			break;
		case 5:	
			image.setImageBitmap(_userInfoLayout.getBitmapRes().load(_activity,"f_1.png"));
			break;
		default:
			break;
		}
		
		
	}
	
	
	/**
	 * Turns the config rate into a percentage offset from 1000 in steps of 10. For example, a rate
	 * of 1200 gives (1200-1000)/10 = 20, shown as the add sign, then 20, then the percentage sign.
	 * A rate of 950 gives -5 with no add sign. With a rate of 995, integer division gives -5/10 =
	 * 0, so it is shown with the add sign. With no config, both production views are hidden and an
	 * empty string is returned.
	 */
	private String setProduction(int totalhappiness){
		int _production;
		StringBuilder sb = new StringBuilder();
		HappinessConfig config = ConfigsModel.getInstance().getHappinessConfig(totalhappiness);
		String s;
		if (config == null){
			_productiontext.setVisibility(View.GONE);
			this._production.setVisibility(View.GONE);
			s = "";
		} else {
			int _rate = config.getRate();		
			_production=(_rate-1000)/10;
			if( _production >= 0) {
				sb.append(_activity.getString(R.string.add_sign));
			}
			sb.append(_production);
			sb.append(_activity.getString(R.string.percentage_sign));
			s = sb.toString();	
		}
		return s;
	}
	
	
	
	
	
	
	
	
	
	
	/**
	 * Result messages are dropped unless the dialog is showing, so a late reply after hide() does
	 * nothing.
	 */
	public static void updateDatas(Message msg) {
		if (isVisible())
			instance.updateData(msg);
	}
	
	public void updateData(Message msg) {
		int what = msg.what;
		// A name result (60 or 61) flips isEdit. A name change sent from the listener leaves isEdit
		// true, so this flip brings it back to false.
		Bitmap bb;
		// The progress dialog is closed for every message, including codes the switch below does
		// not handle.
		if (ProgressDialog.isVisible())
			ProgressDialog.hide();
		switch (what) {
		
			case 60:
			{
				isEdit=!isEdit;
				if (!isEdit) {
				instance._buttons[1].setImageBitmap(_userInfoLayout.getBitmapRes()
						.load(instance._activity.getResources(),R.drawable.userinfo_name_change));
				instance._activity.getGame().getUserSprite().signChangeNameFlag();
				instance.nametext.setFocusable(isEdit);
				instance.nametext.setFocusableInTouchMode(isEdit);
				
				updateLeadData();
				}
				break;
			}
			
			// Failed rename: edit mode closes and the field is reset to the name the model still
			// holds.
			case 61: {
				isEdit=!isEdit;
				if (!isEdit) {
				instance._buttons[1].setImageBitmap(_userInfoLayout.getBitmapRes()
						.load(instance._activity.getResources(),R.drawable.userinfo_name_change));
				instance.nametext.setFocusable(isEdit);
				instance.nametext.setFocusableInTouchMode(isEdit);
				// The error box comes from ErrorHandler; the field goes back to the current name.
				instance.nametext.setText(UserModel.getInstance().getUser().getUserName());
				}
				break;
			}
			
			// msg.obj must be an Integer photo id; anything else fails on the cast or unboxing.
			case 69:{
				_activity.getGame().getUserSprite().signChangePhotoFlag();
				bb = _userInfoLayout.getBitmapRes()
						.load(_activity, ((Integer) msg.obj).intValue(), false);
				_touxiang.setImageBitmap(bb);
				updateLeadData();

				
				break;
			}
		}		
	}	
	

	/**
	 * Asks the activity to change the photo with message 67, which carries the user id as both
	 * arg1 and arg2.
	 */
	private void Change_touxiang() {

		int uid=UserModel.getInstance().getUser().getUserId();
		_activity.getHandler().sendMessage(
		_activity.getHandler().obtainMessage(67, uid, uid));
	}
	
}
