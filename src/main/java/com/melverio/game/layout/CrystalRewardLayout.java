/*
 * Builds a reward dialog: a full-size backdrop with a centred panel holding a close button, title,
 * description and OK button. fillUpInParent adds the backdrop to the parent and the panel inside
 * it, gives the views ids and returns the panel; a second call returns that same panel without
 * rebuilding. The title and description start with no text.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class CrystalRewardLayout {
	private RelativeLayout _root;
	/**
	 * Backdrop filling the parent; the panel is its child, so only the panel is returned and the
	 * backdrop is reached through its id or as the panel's parent.
	 */
	private RelativeLayout _bg;
	
	LayoutSize _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 0, 484, 298,  800, 480));
	LayoutSize _closeSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 0, 53, 56,  800, 480));
	LayoutSize _titleSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 19, 484, 60,  800, 480));
	
	LayoutSize _desSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 90, 400, 160,  800, 480));
	
	LayoutSize _okSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 210, 176, 42,  800, 480));

	private BitmapRes _bitmapRes = new BitmapRes();
	
	public static CrystalRewardLayout getLayout(){
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
		return new CrystalRewardLayout();
	}
	
	private CrystalRewardLayout(){}
	
	public BitmapRes getBitmapRes(){
		return _bitmapRes;
	}
	
	public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory){
		if(_root != null) return _root;		

		factory.setBitmapRes(_bitmapRes);
		
		_bg = new RelativeLayout(context);
		_bg.setId(R.id.id_crystal_reward_bg);
		// The full-size box comes from LayoutSize.getFullSize, and the ColorDrawable below fills
		// it behind the panel.
		factory.addChild(parent, _bg, LayoutSize.getFullSize());
		
		_bg.setBackgroundDrawable(new ColorDrawable(2013265920));
		
		_root = new RelativeLayout(context);
		
		// The panel is added to the backdrop, not to parent, so CENTER_IN_PARENT centres it within
		// the backdrop.
		factory.addChild(_bg, _root, _rootSize);
		_root.setId(R.id.id_crystal_reward);	
		_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.confirm_bg)));	
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _root.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		View close = factory.addImageView2(R.drawable.confirm_close_a, R.drawable.confirm_close_b, _root, _closeSize);		
		close.setId(R.id.id_crystal_reward_close);
		lp = (RelativeLayout.LayoutParams) close.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		TextView tv = factory.addTextView(_root, R.id.id_crystal_reward_title, null, 0xFF733F01, _titleSize.getHeight()/2.0f/factory._density,Gravity.CENTER_HORIZONTAL, true,_titleSize);
		CustomizeFontMgr ft = new CustomizeFontMgr();
		ft.init(context, "ariblk.ttf");
		ft.setFontAndBoldStyle(tv);
		
		// The font size comes from the title box height, 60/3 = 20 before density, while the view
		// itself takes the 400x160 _desSize box.
		TextView des = factory.addTextView(_root, R.id.id_crystal_reward_des, null, 0xFF462601, _titleSize.getHeight()/3.0f/factory._density,Gravity.CENTER_HORIZONTAL, false,_desSize);
		lp = (RelativeLayout.LayoutParams) des.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		// The OK button is centred horizontally at y 210, with the close button at the top right.
		View ok = factory.addImageView2(R.drawable.confirm_ok_a, R.drawable.confirm_ok_b, _root, _okSize);		
		ok.setId(R.id.id_crystal_reward_ok);
		lp = (RelativeLayout.LayoutParams) ok.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		return _root;
	}
}
