/*
 * Builds the account-registration panel once per instance. The panel is a centered RelativeLayout
 * with email and password labels and input fields, an error line, login and sign-up image buttons,
 * a retrieve-password text pinned right, and a progress spinner. The supplied LayoutFactory places
 * every child from a LayoutSize field. getBitmapRes exposes the BitmapRes that the factory is
 * given for the images. getLayout is the only way to get an instance.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.util.BitmapRes;

public class RegisterLayout {
	
	/**
	 * Sets the static LayoutSize flag before calling new, so the flag is already on when this
	 * instance's field initializers create its sizes.
	 */
	public static RegisterLayout getLayout() {
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
        return new RegisterLayout();
    }
	
	// root
	LayoutSize _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 460, 335, 800, 480));
	
	
	// texts
	LayoutSize _accountTxtSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 74, 22, 120, 40, 800, 480));
	LayoutSize _accountEdtSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 74, 67, 312, 40, 800, 480));

	LayoutSize _pwdTxtSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 74, 108, 120, 40, 800, 480));
	LayoutSize _pwdEdtSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 74, 149, 312, 40, 800, 480));
	
	//error msg
	LayoutSize _errorSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 74, 190, 340, 40, 800, 480));
	
	//buttons
	LayoutSize _loginSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 60, 240, 160, 52, 800, 480));
	LayoutSize _registerSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 240, 240, 160, 52, 800, 480));

	LayoutSize _pbSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 190, 130, 80, 80, 800, 480));
	
	/**
	 * The zero width is never applied, because fillUpInParent replaces the text view's width with
	 * WRAP_CONTENT; only the height is read.
	 */
	LayoutSize _getpwdSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 15, 0, 42, 800, 480));
	/**
	 * Only getWidth() is read, and it becomes the right margin of the retrieve-password text.
	 */
	LayoutSize _getpedMargin = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 30, 0, 800, 480));

	
	private BitmapRes _bitmapRes = new BitmapRes();
	/**
	 * Stays null until the first fillUpInParent. After that, later calls return this tree without
	 * adding views again.
	 */
	private RelativeLayout _root;
	
	private RegisterLayout()
	{
	}
	
	/**
	 * Returns the resources for this layout
	 */
	public BitmapRes getBitmapRes() {
		return _bitmapRes;
	}
	
	public RelativeLayout fillUpInParent(final Context context, final RelativeLayout parent, final LayoutFactory factory) {
		if (_root != null) return _root;

		// Hands this layout's BitmapRes to the factory before any image view below is created.
		factory.setBitmapRes(_bitmapRes);

		_root = new RelativeLayout(context);
		_root.setId(R.id.id_register);
		_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.register_bg)));
		factory.addChild(parent, _root, _rootSize);
		
		// Read after addChild, when the root already has layout params; the rule centers the panel
		// in parent.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)_root.getLayoutParams();

		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// 帐号栏	
		factory.addTextView(_root, 0, context.getString(R.string.register_email), Color.rgb(0xff, 0xd2, 0x00), (float)(_accountTxtSize.getHeight() / 2.0f / factory._density), Gravity.BOTTOM, true, _accountTxtSize);
		EditText  edt = new EditText(context);
		edt.setId(R.id.id_register_account);
		edt.setBackgroundResource(R.drawable.register_input);
		// The text size is half the field height divided by density, passed to setTextSize(float)
		// as scaled pixels. A height of 40 on a density 2.0 screen gives 10.
		edt.setTextSize((float)(_accountEdtSize.getHeight() / 2.0f / factory._density));
		factory.addChild(_root, edt, _accountEdtSize);

		// 密码栏

		factory.addTextView(_root, 0, context.getString(R.string.register_pwd), Color.rgb(0xff, 0xd2, 0x00), (float)(_pwdTxtSize.getHeight() / 2.0f / factory._density), Gravity.BOTTOM, true, _pwdTxtSize);
		edt = new EditText(context);
		edt.setId(R.id.id_register_password);
		edt.setBackgroundResource(R.drawable.register_input);

		edt.setTextSize((float)(_pwdEdtSize.getHeight() / 2.0f / factory._density));
		// This input type together with PasswordTransformationMethod masks the typed characters.
		edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edt.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		factory.addChild(_root, edt, _pwdEdtSize);
		
		// 错误提示
		factory.addTextView(_root, R.id.id_register_error, context.getString(R.string.register_tip), Color.rgb(0xfd, 0x35, 0x39), (float)(_errorSize.getHeight() / 2.0f / factory._density), Gravity.TOP, true, _errorSize);
		
		// login按钮
		View btn = factory.addImageView(R.drawable.login_a, _root, _loginSize);
		btn.setId(R.id.id_register_login);
		
		// regist 按钮
		btn = factory.addImageView(R.drawable.signup_a, _root, _registerSize);
		btn.setId(R.id.id_register_register);

		
		TextView tv = factory.addTextView(_root, R.id.id_register_getpwd, context.getString(R.string.register_getpwd), Color.rgb(0x00, 0x00, 0x00), (float)(_getpwdSize.getHeight() / 2.0f / factory._density), Gravity.CENTER_VERTICAL, true, _getpwdSize);
		lp = (RelativeLayout.LayoutParams)tv.getLayoutParams();
		// WRAP_CONTENT lets the text size itself, and ALIGN_PARENT_RIGHT plus the margin keep it a
		// fixed gap from the panel's right edge.
		lp.rightMargin = _getpedMargin.getWidth();
		lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		// Added last, so RelativeLayout draws the spinner above the earlier children.
		ProgressBar pb = new ProgressBar(context);
		pb.setId(R.id.id_register_progressbar);
		factory.addChild(_root, pb, _pbSize);
		
		return _root;
	}
	
	
	
}
