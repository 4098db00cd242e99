/*
 * Builds, once per instance, the manufacturer info panel. The panel is a centered RelativeLayout
 * with a background bitmap, a name label, a level indicator, close and upgrade buttons, and a
 * horizontal row of four identical columns. Each column holds an amount label, a wood picture, a
 * duration picture, a cost line with a coin icon, and a produce button. getLayout sets the static
 * LayoutSize flag and only then constructs the object, so every LayoutSize field below is built
 * after the flag is set. fillUpInParent creates the views through the given LayoutFactory, gives
 * most of them ids so other code can find them, and caches the root. The instance's BitmapRes is
 * handed to the factory first and is exposed through getBitmapRes.
 */
package com.melverio.game.layout;

import static com.melverio.game.layout.Screen.WVGA;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.layout.LayoutSize.Data;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class ManufacturerInfoLayout {
	/**
	 * Each box is written as left, top, width and height against the 800 by 480 WVGA design. This
	 * class reads them directly only through getWidth, getHeight, getLeft(true) and getTop(true);
	 * the rest go to the factory.
	 */
	LayoutSize _rootSize = new LayoutSize(new Data(WVGA, 0, 0, 538, 354, 800, 480));
	LayoutSize _nameSize = new LayoutSize(new Data(WVGA, 40, 25, 200, 50, 800, 480));
	LayoutSize _levelIDNowSize = new LayoutSize(new Data(WVGA, 40, 56, 200, 38, 800, 480));
	LayoutSize _closeSize = new LayoutSize(new Data(WVGA, 481, 0, 57, 56, 800, 480));
	LayoutSize _upgradeSize = new LayoutSize(new Data(WVGA, 320, 45, 137, 38, 800, 480));
	
	LayoutSize _viewSize = new LayoutSize(new Data(WVGA, 0, 95, 538, 237, 800, 480));
	/**
	 * Only the heights of these two are read. 95 becomes the column row's top margin and 237 its
	 * height, which matches the top and height given in _viewSize.
	 */
	LayoutSize _viewH1 = new LayoutSize(new Data(WVGA, 0, 0, 0, 95, 800, 480));
	LayoutSize _viewH2 = new LayoutSize(new Data(WVGA, 0, 0, 0, 237, 800, 480));
	
	LayoutSize _view1Size = new LayoutSize(new Data(WVGA, 0, 0, 114, 237, 800, 480));
	LayoutSize _100Size = new LayoutSize(new Data(WVGA, 18, 145, 114, 50, 800, 480));
	LayoutSize _wood1Size = new LayoutSize(new Data(WVGA, 10, 50, 94, 64, 800, 480));
	LayoutSize _hour1Size = new LayoutSize(new Data(WVGA, 18, 122, 52, 28, 800, 480));
	LayoutSize _text1Size = new LayoutSize(new Data(WVGA, 0, 137, 114, 25, 800, 480));
	LayoutSize _cost1Size = new LayoutSize(new Data(WVGA, 72, 7, 114, 40, 800, 480));
	LayoutSize _cost2Size = new LayoutSize(new Data(WVGA, 45, 9, 26, 26, 800, 480));
	LayoutSize _cost3Size = new LayoutSize(new Data(WVGA, 0, 0, 80, 40, 800, 480));
	LayoutSize _costTextSize = new LayoutSize(new Data(WVGA, 5, 7, 50, 40, 800, 480));
	LayoutSize _produce1Size = new LayoutSize(new Data(WVGA, 10, 188, 94, 36, 800, 480));
	
	/**
	 * The four RelativeLayouts are the columns, and _view is the horizontal row that holds them.
	 * Each _tvNl wraps the cost line of column N, and _tvNl1 is the inner box that centers its
	 * cost TextView.
	 */
	private RelativeLayout _root, _view1, _view2, _view3, _view4;
	private LinearLayout _view, _tv1l, _tv2l, _tv3l,_tv4l,_tv1l1, _tv2l1, _tv3l1,_tv4l1;
	
	private BitmapRes _bitmapRes = new BitmapRes();
	
	/**
	 * The static flag is global. It is set before the constructor runs, so it is already true when
	 * the LayoutSize field initializers build their sizes.
	 */
	public static ManufacturerInfoLayout getLayout(){
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
		return new ManufacturerInfoLayout();
	}
	private ManufacturerInfoLayout(){
		
	}
	
	public BitmapRes getBitmapRes(){
		return _bitmapRes;
	}
	
	/**
	 * A second call returns the first tree unchanged, even if a different parent or factory is
	 * passed. The first call needs a factory whose _res can load the drawables used here.
	 */
	public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory) {
		if(_root != null){
			return _root;
		}
		// This must come before any image view is added, so the factory works with this instance's
		// BitmapRes.
		factory.setBitmapRes(_bitmapRes);
		// The panel takes the width and height of _rootSize and is centered inside the parent, so
		// the left and top of _rootSize are not applied here.
		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(_rootSize.getWidth(), _rootSize.getHeight());
		parentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		
		_root = new RelativeLayout(context);
		_root.setId(R.id.id_manufacturer_info);
		_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.manufacturerinfo_bg)));
		_root.setLayoutParams(parentParams);
		parent.addView(_root);
		
		// The name starts with no text and is found later by its id. Its font size is half the box
		// height divided by density, so a height of 50 at density 1.5 gives 16.67.
		TextView name = factory.addTextView(_root, R.id.id_manufacturer_name, null, 0xff733f01, getFontSize(factory,_nameSize), Gravity.LEFT, true, _nameSize);
		// The same font manager is reused below for the four amount labels, so they share this
		// typeface.
		CustomizeFontMgr ft = new CustomizeFontMgr();
		ft.init(context, "ariblk.ttf");
		ft.setFontAndBoldStyle(name);
	
		LevelImageView curlevel = new LevelImageView(context, _bitmapRes, LayoutSize.NEED_SCALED_IN_LARGE_SCREEN);
		curlevel.setId(R.id.id_level_now);
		factory.addChild(_root, curlevel, _levelIDNowSize);
		
		// The indicator starts at level 1 of 3 until other code changes it.
		curlevel.setTotalLevels(3);
		curlevel.setLevel(1);
		
		ImageView closev = (ImageView) factory.addImageView2(R.drawable.manufacturer_close_a, R.drawable.manufacturer_close_b, _root, _closeSize);
		closev.setId(R.id.id_close_click);
		// These fresh params carry only the width, the height and the right alignment. They
		// replace whatever placement the factory gave the button from _closeSize, so it sits flush
		// with the panel's top-right corner.
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(_closeSize.getWidth(), _closeSize.getHeight());
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closev.setLayoutParams(closeParams);
		
		// The upgrade and fully-upgraded images share one box and overlap at the same spot. Their
		// ids let other code tell them apart.
		factory.addImageView2(R.drawable.upgrade_a, R.drawable.upgrade_b, _root, _upgradeSize).setId(R.id.id_upgrade);
		factory.addImageView2(R.drawable.fully_upgraded, R.drawable.fully_upgraded, _root, _upgradeSize).setId(R.id.id_fully_upgraded);
		
		
		_view  = new LinearLayout(context);
		// The row fills the panel's width and is pushed down by the header height, so the columns
		// start below the name and buttons.
		RelativeLayout.LayoutParams linearparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, _viewH2.getHeight());
		linearparams.setMargins(0, _viewH1.getHeight(), 0, 0);
		_view.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER);
		_view.setOrientation(LinearLayout.HORIZONTAL);
		_view.setLayoutParams(linearparams);
		
		_root.addView(_view);
		
		// The columns are added in order, so _view1 is leftmost and _view4 rightmost.
		_view1  = new RelativeLayout(context);
		_view2 = new RelativeLayout(context);
		_view3 = new RelativeLayout(context);
		_view4 = new RelativeLayout(context);
		_view.addView(_view1);
		_view.addView(_view2);
		_view.addView(_view3);
		_view.addView(_view4);
		
		LinearLayout.LayoutParams _view1p = new LinearLayout.LayoutParams(_view1Size.getWidth(), _view1Size.getHeight());
		// The outer columns get a wider outside margin than the gaps between columns. With a width
		// of 114, this gives 22 on the outside and 4 elsewhere, for 456 + 68 = 524 in total, which
		// fits inside the 538 panel.
		_view1p.setMargins(_view1Size.getWidth()/5,  0, _view1Size.getWidth()/25,  0);
		_view1.setLayoutParams(_view1p);
		
		LinearLayout.LayoutParams _view2p = new LinearLayout.LayoutParams(_view1Size.getWidth(), _view1Size.getHeight());
		_view2p.setMargins(_view1Size.getWidth()/25,  0, _view1Size.getWidth()/25,  0);
		_view2.setLayoutParams(_view2p);
		
		LinearLayout.LayoutParams _view3p = new LinearLayout.LayoutParams(_view1Size.getWidth(), _view1Size.getHeight());
		_view3p.setMargins(_view1Size.getWidth()/25,  0, _view1Size.getWidth()/25,  0);
		_view3.setLayoutParams(_view3p);
		
		LinearLayout.LayoutParams _view4p = new LinearLayout.LayoutParams(_view1Size.getWidth(), _view1Size.getHeight());
		_view4p.setMargins(_view1Size.getWidth()/25,  0, _view1Size.getWidth()/5,  0);
		_view4.setLayoutParams(_view4p);
		
		// Each column is its own RelativeLayout, so the same _100Size box places a label at the
		// same spot in every column. The labels start empty and are reached by their ids.
		TextView _100v = factory.addTextView(_view1, R.id.id_manufacturer_100, null, 0xff733f01, getFontSize(factory,_100Size), Gravity.LEFT, true, _100Size);
		TextView _200v = factory.addTextView(_view2, R.id.id_manufacturer_200, null, 0xff733f01, getFontSize(factory,_100Size), Gravity.LEFT, true, _100Size);
		TextView _400v = factory.addTextView(_view3, R.id.id_manufacturer_400, null, 0xff733f01, getFontSize(factory,_100Size), Gravity.LEFT, true, _100Size);
		TextView _600v = factory.addTextView(_view4, R.id.id_manufacturer_600, null, 0xff733f01, getFontSize(factory,_100Size), Gravity.LEFT, true, _100Size);
		
		ft.setFontAndBoldStyle(_100v);
		ft.setFontAndBoldStyle(_200v);
		ft.setFontAndBoldStyle(_400v);
		ft.setFontAndBoldStyle(_600v);
		
		factory.addImageView(R.drawable.manufacturer_wood, _view1, _wood1Size).setId(R.id.id_manufacturer_wood1);
		factory.addImageView(R.drawable.manufacturer_wood, _view2, _wood1Size).setId(R.id.id_manufacturer_wood2);
		factory.addImageView(R.drawable.manufacturer_wood, _view3, _wood1Size).setId(R.id.id_manufacturer_wood3);
		factory.addImageView(R.drawable.manufacturer_wood, _view4, _wood1Size).setId(R.id.id_manufacturer_wood4);
		
		// FIT_XY stretches each duration picture to fill its whole box without keeping the aspect
		// ratio.
		ImageView _time1I = (ImageView) factory.addImageView(R.drawable.manufacturer_2h, _view1, _hour1Size);
		ImageView _time2I = (ImageView) factory.addImageView(R.drawable.manufacturer_4h, _view2, _hour1Size);
		ImageView _time3I = (ImageView) factory.addImageView(R.drawable.manufacturer_8h, _view3, _hour1Size);
		ImageView _time4I = (ImageView) factory.addImageView(R.drawable.manufacturer_12h, _view4, _hour1Size);
		_time1I.setScaleType(ScaleType.FIT_XY);
		_time2I.setScaleType(ScaleType.FIT_XY);
		_time3I.setScaleType(ScaleType.FIT_XY);
		_time4I.setScaleType(ScaleType.FIT_XY);
		_time1I.setId(R.id.id_manufacturer_hour1);
		_time2I.setId(R.id.id_manufacturer_hour2);
		_time3I.setId(R.id.id_manufacturer_hour3);
		_time4I.setId(R.id.id_manufacturer_hour4);
		
		_tv1l = new LinearLayout(context);
		_tv2l = new LinearLayout(context);
		_tv3l = new LinearLayout(context);
		_tv4l = new LinearLayout(context);
		
		_view1.addView(_tv1l);
		_view2.addView(_tv2l);
		_view3.addView(_tv3l);
		_view4.addView(_tv4l);
		
		_tv1l1 = new LinearLayout(context);
		_tv2l1 = new LinearLayout(context);
		_tv3l1 = new LinearLayout(context);
		_tv4l1 = new LinearLayout(context);
		
		_tv1l.addView(_tv1l1);
		_tv2l.addView(_tv2l1);
		_tv3l.addView(_tv3l1);
		_tv4l.addView(_tv4l1);
		
		// The four cost boxes are identical. Each is offset inside its column by the left and top
		// of _cost1Size, and its LinearLayout gravity keeps the inner box at the left.
		RelativeLayout.LayoutParams _tv1p = new RelativeLayout.LayoutParams(_cost1Size.getWidth(), _cost1Size.getHeight());
		_tv1p.setMargins(_cost1Size.getLeft(true),  _cost1Size.getTop(true), 0,  0);
		_tv1l.setLayoutParams(_tv1p);
		_tv1l.setGravity(Gravity.LEFT);
		
		RelativeLayout.LayoutParams _tv2p = new RelativeLayout.LayoutParams(_cost1Size.getWidth(), _cost1Size.getHeight());
		_tv2p.setMargins(_cost1Size.getLeft(true),  _cost1Size.getTop(true), 0,  0);
		_tv2l.setLayoutParams(_tv2p);
		_tv2l.setGravity(Gravity.LEFT);
		
		RelativeLayout.LayoutParams _tv3p = new RelativeLayout.LayoutParams(_cost1Size.getWidth(), _cost1Size.getHeight());
		_tv3p.setMargins(_cost1Size.getLeft(true),  _cost1Size.getTop(true), 0,  0);
		_tv3l.setLayoutParams(_tv3p);
		_tv3l.setGravity(Gravity.LEFT);
		
		RelativeLayout.LayoutParams _tv4p = new RelativeLayout.LayoutParams(_cost1Size.getWidth(), _cost1Size.getHeight());
		_tv4p.setMargins(_cost1Size.getLeft(true),  _cost1Size.getTop(true), 0,  0);
		_tv4l.setLayoutParams(_tv4p);
		_tv4l.setGravity(Gravity.LEFT);
		
		// One params object is shared by all four inner boxes. Editing it through any one of them
		// changes all four.
		LinearLayout.LayoutParams _tv1pp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		_tv1pp.setMargins(0,  0, 0, 0);
		_tv1l1.setLayoutParams(_tv1pp);
		
		_tv2l1.setLayoutParams(_tv1pp);
		
		_tv3l1.setLayoutParams(_tv1pp);
		
		_tv4l1.setLayoutParams(_tv1pp);
		
		TextView tv1 = new TextView(context);
		// _tv1p1 is also shared by tv1 to tv4. Each view later sets its width to WRAP_CONTENT,
		// which rewrites the same object with the same value.
		LinearLayout.LayoutParams _tv1p1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, _cost3Size.getHeight());
		tv1.setLayoutParams(_tv1p1);
		tv1.setSingleLine();
		
		tv1.setTextColor(0xff000000);
		
		// The text size is half the _cost3Size height over density. A height of 40 at density 1.5
		// gives 13.33.
		tv1.setTextSize(_cost3Size.getHeight() / 2.0f/ factory._density);
		tv1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		tv1.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		// The height is cast to int because setHeight takes pixels as an int. The cost text starts
		// empty and is filled through its id.
		tv1.setHeight((int)_cost3Size.getHeight());
		tv1.setId(R.id.id_manufacturer_cost1);
		
		
		_tv1l1.setGravity(Gravity.CENTER);
		_tv1l1.addView(tv1);			
		
		
		TextView tv2 = new TextView(context);
		tv2.setLayoutParams(_tv1p1);
		tv2.setSingleLine();
		
		tv2.setTextColor(0xff000000);
		
		tv2.setTextSize(_cost3Size.getHeight() / 2.0f/ factory._density);
		tv2.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		tv2.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		tv2.setHeight((int)_cost3Size.getHeight());
		tv2.setId(R.id.id_manufacturer_cost2);
		
		_tv2l1.setGravity(Gravity.CENTER);
		_tv2l1.addView(tv2);
		
		TextView tv3 = new TextView(context);
		tv3.setLayoutParams(_tv1p1);
		tv3.setSingleLine();
		
		tv3.setTextColor(0xff000000);
		
		tv3.setTextSize(_cost3Size.getHeight() / 2.0f/ factory._density);
		tv3.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		tv3.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		tv3.setHeight((int)_cost3Size.getHeight());
		tv3.setId(R.id.id_manufacturer_cost3);
		
		_tv3l1.setGravity(Gravity.CENTER);
		_tv3l1.addView(tv3);
		
		TextView tv4 = new TextView(context);
		// tv4 is attached before its params are set. setLayoutParams then replaces the defaults it
		// got from addView, so it ends up the same as the other three.
		_tv4l1.setGravity(Gravity.CENTER);
		_tv4l1.addView(tv4);
		
		tv4.setLayoutParams(_tv1p1);
		tv4.setSingleLine();
		
		tv4.setTextColor(0xff000000);
		
		tv4.setTextSize(_cost3Size.getHeight() / 2.0f/ factory._density);
		tv4.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		tv4.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		tv4.setHeight((int)_cost3Size.getHeight());
		tv4.setId(R.id.id_manufacturer_cost4);
		
		// The fixed "Cost" caption goes in each column, sized at half its box height over density.
		factory.addTextView(_view1, R.id.id_manufacturer_costtext1, context.getString(R.string.Cost), 0xffa57501, _costTextSize.getHeight() / 2 / factory._density, Gravity.LEFT, true, _costTextSize);
		factory.addTextView(_view2, R.id.id_manufacturer_costtext2, context.getString(R.string.Cost), 0xffa57501, _costTextSize.getHeight() / 2 / factory._density, Gravity.LEFT, true, _costTextSize);
		factory.addTextView(_view3, R.id.id_manufacturer_costtext3, context.getString(R.string.Cost), 0xffa57501, _costTextSize.getHeight() / 2 / factory._density, Gravity.LEFT, true, _costTextSize);
		factory.addTextView(_view4, R.id.id_manufacturer_costtext4, context.getString(R.string.Cost), 0xffa57501, _costTextSize.getHeight() / 2 / factory._density, Gravity.LEFT, true, _costTextSize);
		
		// The coin icons get no ids, so they cannot be looked up by id later.
		factory.addImageView(R.drawable.coins, _view1, _cost2Size);
		factory.addImageView(R.drawable.coins, _view2, _cost2Size);
		factory.addImageView(R.drawable.coins, _view3, _cost2Size);
		factory.addImageView(R.drawable.coins, _view4, _cost2Size);
		

		
		// The produce buttons share one pair of drawables, and the column they sit in is told
		// apart only by their ids.
		factory.addImageView2(R.drawable.manufacturer_produce_a, R.drawable.manufacturer_produce_b, _view1, _produce1Size).setId(R.id.id_manufacturer_produce1);
		factory.addImageView2(R.drawable.manufacturer_produce_a, R.drawable.manufacturer_produce_b, _view2, _produce1Size).setId(R.id.id_manufacturer_produce2);
		factory.addImageView2(R.drawable.manufacturer_produce_a, R.drawable.manufacturer_produce_b, _view3, _produce1Size).setId(R.id.id_manufacturer_produce3);
		factory.addImageView2(R.drawable.manufacturer_produce_a, R.drawable.manufacturer_produce_b, _view4, _produce1Size).setId(R.id.id_manufacturer_produce4);
		
		return _root;
	}
	
	/**
	 * The result is half the box height divided by density. For example, a height of 38 at density
	 * 2 gives 9.5.
	 */
	private float getFontSize(LayoutFactory _factory, LayoutSize size) {
		return size.getHeight() / 2.0f/_factory._density;
	}
}
