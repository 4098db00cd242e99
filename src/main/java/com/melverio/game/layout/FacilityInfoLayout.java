/*
 * Builds a small info panel for a facility and places it beside a point given in screen
 * coordinates. The constructor turns that point into 800 by 480 design coordinates, picks a side,
 * clamps the panel on screen and stores the result in _rootSize. fillUpInParent then builds the
 * panel from an icon, a name, a progress bar, several texts and a speed-up button. It sets no text
 * or icon content, so those views are filled through their resource ids. getLayout sets the shared
 * LayoutSize scaling flag before construction.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.opengl.scale.CoordinateMapper;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class FacilityInfoLayout{

	/**
	 * These are the panel's fixed design width and height. The placement checks below depend on
	 * them, and the bottom clamp repeats 173 as a literal.
	 */
	private static final int LAYOUT_WIDTH = 179;
	private static final int LAYOUT_HEIGHT = 173;

	LayoutSize _cropiconSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 15,0,45,45,800,480));
	LayoutSize _nameSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 60,22,100,40,800,480));
	LayoutSize _progressTextIDSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 20,50,50,38,800,480));
	LayoutSize _progressBarIDSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 68,57,100,15,800,480));
	LayoutSize _ramainIDNowSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 20,74,159,38,800,480));
	LayoutSize _profitSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 20,93,159,38,800,480));
	LayoutSize _speedupIDSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 14,117,152,38,800,480));
	LayoutSize _speedupPointIDSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 135,122,60,38,800,480));
	
	private RelativeLayout _root;
	private BitmapRes _bitmapRes;
	
	LayoutSize _rootSize;
	
	/**
	 * x and y are a screen point with y measured from the bottom. width and height are added to
	 * the converted point as they are, without conversion.
	 */
	public static FacilityInfoLayout getLayout(float x, float y, float width, float height) {
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
		return new FacilityInfoLayout(x, y, width, height);
	}
	
	private FacilityInfoLayout(float x, float y, float width, float height) {
		_bitmapRes = new BitmapRes();
	
		float sx = CoordinateMapper.getScaleX();
		float sy = CoordinateMapper.getScaleY();
		float scale = CoordinateMapper.getScale();
		if(scale > 1.0f){
			// on large screens only half of the extra scale is applied
			float scale2 = scale - 1.0f;
			// For example, a scale of 2 gives s = 1.5 and f = 0.75. sx and sy shrink to three
			// quarters, so the point maps to a larger design position than a full division would
			// give.
			float s = 1.0f + scale2 / 2.0f;
			float f = s / scale;
			
			sx *= f;
			sy *= f;
		}

		// Dividing by the adjusted scales turns screen pixels into design coordinates.
		x = x / sx;
		y = y / sy;
	
		// The panel goes to the right of the target. If its right edge would reach 710 it moves to
		// the left side, and a negative result is clamped to 0. For x 600 and width 40, 640 + 179
		// = 819, so pos_x becomes 421.
		int pos_x = (int)(x + width);
		if(pos_x + LAYOUT_WIDTH >= 710){
			pos_x = (int)(x - LAYOUT_WIDTH);
		}
		if(pos_x < 0){
			pos_x = 0;
		}
		
		// Flips y so that it counts from the top, as the layout does.
		y = 480 - y;
		
		// The panel sits 86 above the target's vertical middle and is then held between 90 and
		// 307. For y 100 and height 40, 380 − 20 − 86 = 274 and stays. y 30 gives 344, whose
		// bottom at 517 passes 480, so it moves to 307.
		int pos_y = (int)(y - height/2- 86);
		if(pos_y + LAYOUT_HEIGHT >= 480){
			pos_y = 480 -173;
		}
		if(pos_y <= 90){
			pos_y = 90;
		}
		
		_rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, pos_x,pos_y,LAYOUT_WIDTH,LAYOUT_HEIGHT,800,480));
		
	}

	public BitmapRes getBitmapRes() {
		return _bitmapRes;
	}

	/**
	 * The panel is built on the first call only. Later calls return it unchanged and ignore their
	 * arguments.
	 */
	public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory) {
		if(_root != null){
			return _root;
		}
		
		factory.setBitmapRes(_bitmapRes);
		
		_root = new RelativeLayout(context);
		factory.addChild(parent, _root, _rootSize);
		_root.setId(R.id.id_facility_info);
		_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.bg_construction)));
		
		ImageView cropicon = new ImageView(context);
		cropicon.setId(R.id.id_facility_cropicon);
		cropicon.setScaleType(ScaleType.CENTER_INSIDE);
		factory.addChild(_root, cropicon, _cropiconSize);

		// The name is right-aligned, cut with an ellipsis at its end and sized at the box height
		// over 2.2 over the density.
		TextView _building_name = factory.addTextView(_root, R.id.id_facility_name, null,0xff733f01, _nameSize.getHeight()/2.2f/factory._density, Gravity.RIGHT, true, _nameSize);
		_building_name.setEllipsize(TextUtils.TruncateAt.END);
		_building_name.setTypeface(null, Typeface.BOLD);
		
		CustomizeFontMgr font = new CustomizeFontMgr();
        font.init(context, "arial.ttf");

        
		// This is a horizontal bar running from 0 to 100 that starts at 20.
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progress.setId(R.id.id_facility_progress_bar);
		progress.setMax(100);
		progress.setProgress(20);
		factory.addChild(_root, progress, _progressBarIDSize);
		
		TextView progress_text = factory.addTextView(_root, R.id.id_facility_progress_text, null,0xff000000, _progressTextIDSize.getHeight()/2.0f/factory._density, Gravity.LEFT, true, _progressTextIDSize);
		progress_text.setTypeface(null, Typeface.BOLD);
		
		factory.addTextView(_root, R.id.id_facility_remain, null,0xff000000, _ramainIDNowSize.getHeight()/2.5f/factory._density, Gravity.LEFT, true, _ramainIDNowSize);
		
		TextView profit = factory.addTextView(_root, R.id.id_facility_profit, null,0xff733f01, _profitSize.getHeight()/2.6f/factory._density, Gravity.LEFT, true, _profitSize);
		// profit is the only view given the font that init loaded above.
		font.setFontAndBoldStyle(profit);

		factory.addImageView2(R.drawable.speedup_a, R.drawable.speedup_b, _root, _speedupIDSize).setId(R.id.id_facility_speedup);
		
		TextView speedup_point = factory.addTextView(_root, R.id.id_facility_speedup_point, null,0xff154465, _speedupPointIDSize.getHeight()/2.0f/factory._density, Gravity.LEFT, true, _speedupPointIDSize);
		speedup_point.setTypeface(null, Typeface.BOLD);
		
		return _root;
	}

}
