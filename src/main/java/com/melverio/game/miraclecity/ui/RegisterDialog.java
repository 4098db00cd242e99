/*
 * Shows a login and registration panel that is built once on demand and placed into the activity's
 * root view. show() creates the panel if needed and resets the account field's input type and
 * hint. hide() removes the view, recycles its bitmaps and drops the instance, so the next show()
 * builds it again. Tapping login or register runs checkAccount(), hands the cached credentials to
 * UserModel, then disables both buttons and shows progress until showRegisterError puts them back.
 * Every error is both shown in the error text and forwarded through MessageSender.
 */
package com.melverio.game.miraclecity.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.RegisterLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.MessageSender;
import com.melverio.game.miraclecity.model.UserModel;

public class RegisterDialog {

	/**
	 * The one shared panel, or null when hidden; the static methods test it before touching any
	 * view.
	 */
	private static RegisterDialog instance;
	private MiracleCityActivity _activity;
	private RegisterLayout _registerLayout;
	private View _dialog;
	private EditText _account;
	private EditText _password;
	private TextView _error;
	private TextView _getPwd;
	private ImageView _login;
	private ImageView _register;
	private ProgressBar _pb;

	
	private RegisterDialog(MiracleCityActivity activity){
		_activity = activity;
		
		// fillUpInParent must run first, because the findViewById calls below only find the views
		// once the layout has been added to the root view.
		_registerLayout = RegisterLayout.getLayout();
		_registerLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());
		
		_dialog = _activity.findViewById(R.id.id_register);
		// swallow clicks so they don't reach the views behind the dialog
		_dialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		String text = _activity.getString(R.string.register_getpwd);
		// One URLSpan covers the whole text, from 0 to text.length(), so the full label is a
		// single link; the LinkMovementMethod set below is what lets a tap open it.
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new URLSpan("http://support.example/password/AccountEmail.php"),
				0, text.length(),	Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		_getPwd = (TextView) _dialog.findViewById(R.id.id_register_getpwd);
		_getPwd.setText(ss);
		_getPwd.setMovementMethod(LinkMovementMethod.getInstance());
		_account = (EditText) _dialog.findViewById(R.id.id_register_account);
		_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Removing the example hint on focus keeps it out of the way while typing;
					// show() sets it again on each call.
					instance._account.setHint(null);
				}
			}
		});
		_password = (EditText) _dialog.findViewById(R.id.id_register_password);
		_error = (TextView) _dialog.findViewById(R.id.id_register_error);
		_login = (ImageView) _dialog.findViewById(R.id.id_register_login);
		_login.setOnClickListener(_listener);
		
		_register = (ImageView) _dialog.findViewById(R.id.id_register_register);
		_register.setOnClickListener(_listener);
		
		_pb = (ProgressBar) _dialog.findViewById(R.id.id_register_progressbar);
		// INVISIBLE hides the bar but keeps its layout space, so the dialog does not shift when
		// progress appears.
		showProgress(false);
	}
	
	private void showProgress(boolean show){
		if(show){
			_pb.setVisibility(View.VISIBLE);
		}else{
			_pb.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Java runs field initializers before the constructor body, so this listener is already
	 * non-null when the constructor assigns it to the buttons.
	 */
	private View.OnClickListener _listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(checkAccount()){
				
				// The values come from fields that checkAccount() has just filled, so validation
				// has to come first; UserModel reports back through the activity's handler.
				UserModel.getInstance().initUser(_accountName, _passwordText, instance._activity.getHandler());

				// Apart from clearRegister versus signRegister and login versus register, the two
				// branches do the same steps.
				if(v.getId() == R.id.id_register_login){
					_activity.getGame().clearRegister();
					MiracleCityActivity.playSound(Sounds.Normal);
					
					// Both buttons stay disabled so a request cannot be sent twice; only
					// showRegisterError(String) enables them again.
					_login.setEnabled(false);
					_register.setEnabled(false);
					showProgress(true);
					
					UserModel.getInstance().login();
					
				}else if(v.getId() == R.id.id_register_register){
					_activity.getGame().signRegister();
					MiracleCityActivity.playSound(Sounds.Normal);
					
					_login.setEnabled(false);
					_register.setEnabled(false);
					showProgress(true);

					UserModel.getInstance().register();
				}
			}
		}

	};
	
	public static void show(MiracleCityActivity activity){
		if(instance == null){
			instance = new RegisterDialog(activity);
		}
		
		instance._account.setInputType(InputType.TYPE_CLASS_TEXT | 
				InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		instance._account.setHint(R.string.valid_email_eg);
		// An ARGB colour whose alpha is 0x7F, giving a half-transparent grey hint.
		instance._account.setHintTextColor(0x7F7F7F7F);
		
	}
	
	public static void hide(){
		if(instance != null){
			instance._activity.getRootView().removeView(instance._dialog);
			instance._registerLayout.getBitmapRes().recycleAll();
			// After this, isVisible() returns false, so any later error callbacks are ignored.
			instance = null;
		}
	}
	
	public static boolean isVisible(){
		return instance != null && instance._dialog.getVisibility() == View.VISIBLE;
	}
	
	// maps server error codes to localized messages
	public static void showRegisterError(int code){
		String errorInfo = null;
		// Checking first keeps the switch from using a null instance.
		if(!isVisible()){
			return;
		}
		// Any code not listed, for example 10004, leaves errorInfo null, so the error text is
		// cleared while the buttons are still restored.
		switch (code) {
		case 10001:
			errorInfo = instance._activity.getString(R.string.error_password_wrong);
			break;
		case 10002:
			errorInfo = instance._activity.getString(R.string.error_passport_empty);
			break;
		case 10003:
			errorInfo = instance._activity.getString(R.string.error_passport_exists);
			break;
		case 10005:
			errorInfo = instance._activity.getString(R.string.error_user_not_exist);
			break;
		case 10006:
			errorInfo = instance._activity.getString(R.string.error_server_user_passport_short);
			break;
		case 10007:
			errorInfo = instance._activity.getString(R.string.error_server_user_passport_long);
			break;
		}
		
		showRegisterError(errorInfo);
	}
	public static void showRegisterError(String s){
		
    	// Re-enables the buttons and hides progress before showing the message, which ends the
    	// busy state started by the click listener.
    	if(isVisible()){
    		instance._login.setEnabled(true);
    		instance._register.setEnabled(true);
    		instance.showProgress(false);
    		instance._error.setText(s);
    		instance.sendErrorMessage(s);
    	}
	}
	private void sendErrorMessage(String errorTip){
		// Message.obtain takes a message from the pool; what, arg1 and arg2 are fixed, the text
		// goes in obj, and an empty Bundle is attached.
		Message msg = Message.obtain();
		msg.what = 12;
		msg.arg1 = 0;
		msg.arg2 = 1001;
		msg.obj = errorTip;
		Bundle bd = new Bundle();
		msg.setData(bd);
		MessageSender.getInstance().sendMessage(msg);
	}
	/**
	 * Filled by checkAccount() and read by the click listener when it starts a request.
	 */
	private String _accountName;
	private String _passwordText;
	/**
	 * Returns true only if the trimmed account is not empty, matches the email pattern, and the
	 * password is not empty; at the first failure it sets the error text, sends the message and
	 * returns false.
	 */
	public boolean checkAccount(){
		boolean firstCheck = false;
		
		_accountName = _account.getEditableText().toString().trim();
		if(_accountName == null || _accountName.equals("")){
			_error.setText(R.string.empty_warning);
			sendErrorMessage(_activity.getString(R.string.empty_warning));
			return firstCheck;
		}else{
			if(! _accountName.matches("^[0-9a-zA-Z_-]+(\\.[0-9a-zA-Z_-]+)*@[a-zA-Z0-9_-]+(\\.{1}[a-zA-Z0-9_-]+)*\\.{1}[a-zA-Z]{1,6}$")){
				_error.setText(R.string.invalid_warning);
				sendErrorMessage(_activity.getString(R.string.invalid_account_warning));
				return firstCheck;
			}
		}
		
		// Unlike the account, the password is not trimmed, so leading or trailing spaces are kept.
		_passwordText = _password.getEditableText().toString();
		if(_passwordText == null || _passwordText.equals("")){
			_error.setText(R.string.input_warning);
			sendErrorMessage(_activity.getString(R.string.input_warning));
			return firstCheck;
		}
		firstCheck = true;
			
		return firstCheck;
	}
}
