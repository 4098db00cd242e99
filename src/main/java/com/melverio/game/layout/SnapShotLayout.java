/*
 * Builds a snapshot dialog once per instance. A full-screen translucent layer is added to parent,
 * and it holds a centered panel with a close button, title and camera images, an intro text in a
 * custom font, and save and share buttons. Children are placed by the LayoutFactory from the
 * LayoutSize fields, and the factory is given this instance's BitmapRes. fillUpInParent returns
 * the panel, not the dimming layer.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class SnapShotLayout {
	
	/**
	 * Sets the static LayoutSize flag before the new instance's field initializers run.
	 */
	public static SnapShotLayout getLayout() {
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
        return new SnapShotLayout();
    }
	
	// parent
	private Context _context;
	private RelativeLayout _bg;
	private LayoutFactory _factory;

	// root background view
	LayoutSize _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 620, 382, 800, 480));
	LayoutSize _closeSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 65, 69, 800, 480));
	LayoutSize _bgSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 800, 480, 800, 480));
	// top views
	LayoutSize _titleSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 260, 81, 800, 480));
	LayoutSize _cameraSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 54, 93, 153, 112, 800, 480));

	LayoutSize _introSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 220, 100, 370, 160, 800, 480));

	// buttons
	LayoutSize _saveSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 54, 271, 269, 56, 800, 480));
	LayoutSize _shareSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 369, 271, 198, 56, 800, 480));

	private BitmapRes _bitmapRes = new BitmapRes();
	/**
	 * Caches the built panel, so later fillUpInParent calls return it without adding views.
	 */
	private RelativeLayout _root;
	
	private SnapShotLayout()
	{
	}
	
	public BitmapRes getBitmapRes() {
		return _bitmapRes;
	}
	
	public RelativeLayout fillUpInParent(final Context context, final RelativeLayout parent, final LayoutFactory factory) {
		if (_root != null) return _root;

		factory.setBitmapRes(_bitmapRes);

		_context = context;
		_factory = factory;
		
		_bg = new RelativeLayout(_context);

		_bg.setId(R.id.id_snapshot_background);

		_factory.addChild(parent, _bg, LayoutSize.getFullSize());
		// 0x3f000000 is black with alpha 0x3f, about a quarter opaque, which dims whatever lies
		// behind.
		_bg.setBackgroundDrawable(new ColorDrawable(0x3f000000));

		// the root object		
		_root = new RelativeLayout(_context);

		// The panel is a child of the full-size layer, so CENTER_IN_PARENT below centers it on the
		// whole screen area.
		_factory.addChild(_bg, _root, _rootSize);
		_root.setId(R.id.id_snapshot);
		_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.happiness_bg)));
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)_root.getLayoutParams();

		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		//close button
		View cbtn = factory.addImageView2(R.drawable.b_happyclose_a, R.drawable.b_happyclose_b,_root, _closeSize);
		cbtn.setId(R.id.id_snapshot_close);
		lp = (RelativeLayout.LayoutParams)cbtn.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// the top title	
		ImageView snapshot = new ImageView(_context);
		snapshot.setScaleType(ImageView.ScaleType.FIT_XY);
		
		snapshot.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(
				_factory._res, R.drawable.snapshot_title)));
		_factory.addChild(_root, snapshot, _titleSize);
		lp = (RelativeLayout.LayoutParams)snapshot.getLayoutParams();
		// Horizontal centering applies to the title within the panel.
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// the camera
		ImageView camera = new ImageView(_context);
		camera.setScaleType(ImageView.ScaleType.FIT_XY);
		camera.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(
				_factory._res, R.drawable.snapshot_camera)));
		_factory.addChild(_root, camera, _cameraSize);

		CustomizeFontMgr font = new CustomizeFontMgr();
		font.init(context,"arial.ttf");
		// Created with no text. The height is divided by 6 instead of the 2 used for single-line
		// labels, giving a smaller size for the four lines allowed below.
		TextView _intro = _factory.addTextView(_root, R.id.id_snapshot_intro, null, 0xff593102, 
				(float) (_introSize.getHeight() / 6.0f / factory._density),
				Gravity.LEFT, false, _introSize);
		// The font loaded from arial.ttf is applied after the view exists, together with bold
		// style.
		font.setFontAndBoldStyle(_intro);
		_intro.setMaxLines(4);		
		
		View btn = factory.addImageView2(R.drawable.camera_save_a,R.drawable.camera_save_b, _root, _saveSize);
		btn.setId(R.id.id_snapshot_save);
		
		View btn1 = factory.addImageView2(R.drawable.camera_share_a,R.drawable.camera_share_b, _root, _shareSize);
		btn1.setId(R.id.id_snapshot_share);

		return _root;
	}
	
	
	
}
