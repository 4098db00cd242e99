/*
 * Builds a panel of views under one RelativeLayout root with a background image, an icon, several
 * text views, a horizontal progress bar and two overlapping upgrade buttons. getLayout sets the
 * static LayoutSize scaling flag and then constructs the object, so the field initializers create
 * every LayoutSize box after the flag is in place. fillUpInParent then uses a LayoutFactory to
 * attach the views to a caller's parent, loading bitmaps into this object's BitmapRes. Each view
 * that needs it gets a resource id so other code can find it after the call.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.layout.LayoutSize.Data;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class MiracleLayout {

	private RelativeLayout _root;

	/**
	 * Each box is given as left, top, width and height against the 800 by 480 WVGA reference that
	 * every Data here passes; the child boxes are positioned inside _root, not inside the screen.
	 */
	LayoutSize _rootSize = new LayoutSize(new Data(Screen.WVGA, 157, 141, 197, 198, 800, 480));
	LayoutSize _iconSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 59, 68, 800, 480));
	LayoutSize _nameSize = new LayoutSize(new Data(Screen.WVGA, 62, 25, 118, 35, 800, 480));
	LayoutSize _levelSize = new LayoutSize(new Data(Screen.WVGA, 62, 45, 118, 30, 800, 480));
	LayoutSize _progressTextIDSize = new LayoutSize(new Data(Screen.WVGA, 20, 70, 50, 38, 800, 480));
	LayoutSize _progressBarIDSize = new LayoutSize(new Data(Screen.WVGA, 68, 77, 118, 15, 800, 480));
	LayoutSize _ramainIDNowSize = new LayoutSize(new Data(Screen.WVGA, 20, 94, 159, 38, 800, 480));
	LayoutSize _profitSize = new LayoutSize(new Data(Screen.WVGA, 20, 113, 159, 38, 800, 480));
	LayoutSize _upgradeSize = new LayoutSize(new Data(Screen.WVGA, 23, 137, 152, 36, 800, 480));
	LayoutSize _introSize = new LayoutSize(new Data(Screen.WVGA, 20, 65, 139, 70, 800, 480));

	private BitmapRes _bitmapRes = new BitmapRes();
	
	/**
	 * The flag is static and shared by every LayoutSize, so whichever layout's getLayout ran last
	 * decides its value; this one sets true before the constructor runs.
	 */
	public static MiracleLayout getLayout(){
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
		return new MiracleLayout();
	}
	
	private MiracleLayout() {}

	public BitmapRes getBitmapRes(){
		return _bitmapRes;
	}

	/**
	 * A second call returns the first root unchanged and ignores the new context, parent and
	 * factory.
	 */
	public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory) {
		if (_root != null)// only inflate once
			return _root;
		// Pointing the factory at this layout's BitmapRes comes first, so the images the factory
		// loads for the buttons below go into the same store that getBitmapRes exposes.
		factory.setBitmapRes(_bitmapRes);
		_root = new RelativeLayout(context);
		_root.setId(R.id.id_miracle);
		factory.addChild(parent, _root, _rootSize);
		_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.miracle_bg)));
		CustomizeFontMgr _fontMgr = new CustomizeFontMgr();
		_fontMgr.init(context, "arial.ttf");
				
		ImageView imageview = new ImageView(context);
		imageview.setScaleType(ScaleType.FIT_XY);
		imageview.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.miracle_icon)));
		factory.addChild(_root, imageview, _iconSize);
		
		// Text sizes come from the box height: the name box is 35 high, and 35 / 2.1 is about
		// 16.7, which is then divided by factory._density before being passed on.
		TextView tv = factory.addTextView(_root, R.id.id_miracle_name, null, 0xFF733F01, (float)_nameSize.getHeight()/2.1f/factory._density, Gravity.RIGHT, true, _nameSize);
			_fontMgr.setFontAndBoldStyle(tv);
			
		tv = factory.addTextView(_root, R.id.id_miracle_level, null, 0xFF733F01, (float)_levelSize.getHeight()/2.0f/factory._density, Gravity.RIGHT, true, _levelSize);
		
		tv = factory.addTextView(_root, R.id.id_miracle_intro, null, 0xFF733F01, (float)_introSize.getHeight()/4.0f/factory._density, Gravity.CENTER, false, _introSize);
		_fontMgr.setFontAndBoldStyle(tv);
		// Created with the horizontal style attribute so it draws as a bar rather than a spinner;
		// it runs from 0 to 100 and starts at 20.
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setId(R.id.id_miracle_progress_bar);
		progressBar.setMax(100);
		progressBar.setProgress(20);
		factory.addChild(_root, progressBar, _progressBarIDSize);
		tv = factory.addTextView(_root, R.id.id_miracle_progress_text, null, Color.BLACK, (float)_progressTextIDSize.getHeight()/2.0f/factory._density, Gravity.LEFT, true, _progressTextIDSize);
		tv.setTypeface(null, Typeface.BOLD);
		tv = factory.addTextView(_root, R.id.id_miracle_remain, null, Color.BLACK, (float)_ramainIDNowSize.getHeight()/2.5f/factory._density, Gravity.LEFT, true, _ramainIDNowSize);
		tv = factory.addTextView(_root, R.id.id_miracle_profit, null, 0xFF733F01, (float)_profitSize.getHeight()/2.6f/factory._density, Gravity.LEFT, true, _profitSize);
		_fontMgr.setFontAndBoldStyle(tv);
		// Both buttons use the same _upgradeSize box, so the normal upgrade button and the
		// fully-upgraded image sit on top of each other, and only their ids tell them apart.
		View button = factory.addImageView2(R.drawable.upgrade_a, R.drawable.upgrade_b, _root, _upgradeSize);
		button.setId(R.id.id_miracle_upgrade);
		button = factory.addImageView2(R.drawable.fully_upgraded, R.drawable.fully_upgraded, _root, _upgradeSize);
		button.setId(R.id.id_miracle_fully_upgrade);
		return _root;
	}
}
