/*
 * Builds an update-prompt dialog from code, centred over a dimmed full-size background inside a
 * given parent. fillUpInParent runs once per instance and adds a background image, two title
 * images, a picture, a circle holding a crystal image, a description text view and three buttons,
 * each with an id. Several of these share one spot: both titles are centred at the top, the
 * picture and the circle start at the same corner, and the OK and "go" buttons use the same size
 * and place. All sizes come from LayoutSize fields figured against an 800x480 WVGA frame.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class UpdateLayout {

	public static UpdateLayout getLayout() {
		// The static flag is set before the constructor runs, so the LayoutSize field initializers
		// below already see it.
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
		return new UpdateLayout();
	}
	
	private UpdateLayout() {

	}

	private BitmapRes _bitmapRes = new BitmapRes();

	public BitmapRes getBitmapRes() {
		return _bitmapRes;
	}
	
	LayoutSize _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 534, 260, 800, 480));
	LayoutSize _titleSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 252, 67, 800, 480));
	LayoutSize _newTitleSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 325, 75, 800, 480));
	LayoutSize _picSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 50, 70, 78, 95, 800, 480));
	LayoutSize _updateDesSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 137, 70, 350, 110, 800, 480));
	LayoutSize _okSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 70, 180, 160, 46, 800, 480));
	LayoutSize _laterSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 310, 180, 160, 46, 800, 480));
    LayoutSize _freeCircleSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 50, 70, 85, 85, 800, 480));
    LayoutSize _crystalSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 70, 70, 800, 480));
	private RelativeLayout _root;
	private RelativeLayout _bg;
	private RelativeLayout _freeCircle;
	private LayoutFactory _factory;
	private Context _context;

	public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory) {
		// Repeat calls return the first tree and ignore their arguments.
		if (_root != null) {
			return _root;
		}
		factory.setBitmapRes(_bitmapRes);
		_context = context;
		_factory = factory;
		_bg = new RelativeLayout(_context);
		_bg.setId(R.id.id_update_background);
		_factory.addChild(parent, _bg, LayoutSize.getFullSize());
		// The dim here is lighter (alpha 0x3F) than the touxiang dialog's.
		_bg.setBackgroundDrawable(new ColorDrawable(0x3F000000));
		_root = new RelativeLayout(_context);
		_factory.addChild(_bg, _root, _rootSize);
		_root.setId(R.id.id_update);
		_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.update_bg)));
		RelativeLayout.LayoutParams p = ((RelativeLayout.LayoutParams)_root.getLayoutParams());
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		CustomizeFontMgr font = new CustomizeFontMgr();
		// Each call makes its own font manager, which is used only for the description text.
		font.init(context, "arial.ttf");
		
		ImageView updatetitle = new ImageView(_context);
		updatetitle.setId(R.id.id_update_title);
		updatetitle.setScaleType(ImageView.ScaleType.FIT_XY);
		updatetitle.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res,R.drawable.update_title)));
        factory.addChild(_root, updatetitle, _titleSize);
        RelativeLayout.LayoutParams updatep = ((RelativeLayout.LayoutParams)updatetitle.getLayoutParams());
        updatep.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        ImageView newtitle = new ImageView(_context);
        newtitle.setId(R.id.id_new_crystal_title);
        newtitle.setScaleType(ImageView.ScaleType.FIT_XY);
        newtitle.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res,R.drawable.new_crystal_title)));
        // Added after the update title at the same centred top spot, so this title draws over it.
        factory.addChild(_root, newtitle, _newTitleSize);
        RelativeLayout.LayoutParams newp = ((RelativeLayout.LayoutParams)newtitle.getLayoutParams());
        newp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        ImageView updatepic = new ImageView(_context);
        updatepic.setId(R.id.id_update_pic);
        updatepic.setScaleType(ImageView.ScaleType.FIT_XY);
        updatepic.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res,R.drawable.update_pic)));
        factory.addChild(_root, updatepic, _picSize);
        
        _freeCircle = new RelativeLayout(context);
        _freeCircle.setId(R.id.id_new_crystal_circle);
        _freeCircle.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.new_crystal_circle)));		
		// The circle starts at the same point (50, 70) as the update picture and is a little
		// larger (85 against 78 by 95), so it covers the picture.
		factory.addChild(_root, _freeCircle, _freeCircleSize);
        ImageView crystalpic = new ImageView(_context);
        crystalpic.setScaleType(ImageView.ScaleType.FIT_XY);
        crystalpic.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res,R.drawable.crystal_3)));
        factory.addChild(_freeCircle, crystalpic, _crystalSize);
        ((RelativeLayout.LayoutParams)crystalpic.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        
		int color = 0xff593102;
		// The font is a sixth of the description box height, divided by the factory density. For
		// example, a box height of 110 at density 1.0 gives about 18.3.
		float textSize = _updateDesSize.getHeight() / 6F / factory._density;
		TextView exitdesText = factory.addTextView(_root, R.id.id_update_des, null, color, textSize,
				Gravity.CENTER_VERTICAL, false, _updateDesSize);		
		font.setFontAndBoldStyle(exitdesText);
		_factory.addImageView2(R.drawable.b_update_ok_a, R.drawable.b_update_ok_b, _root, _okSize).setId(R.id.id_update_ok);
		// The "go" button has the same size and place as the OK button and is added after it, so
		// it draws on top.
		_factory.addImageView2(R.drawable.b_update_go_a, R.drawable.b_update_go_b, _root, _okSize).setId(R.id.id_new_crystal_go);
		_factory.addImageView2(R.drawable.b_update_later_a, R.drawable.b_update_later_b, _root, _laterSize).setId(R.id.id_update_later);
		
		return _root;
	}
}
