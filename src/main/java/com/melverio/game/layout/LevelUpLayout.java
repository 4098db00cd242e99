/*
 * Builds the view tree for a level-up dialog inside a caller's RelativeLayout, and does so only
 * once per instance. Every child is sized from a LayoutSize whose values are given against an
 * 800x480 WVGA reference. getLayout sets LayoutSize's static scaling flag and returns a new
 * instance. fillUpInParent then hands this instance's BitmapRes to the LayoutFactory and adds, in
 * order: a background root, a rotated badge, two heading texts, a horizontal row of four equal
 * cells, two reward boxes and two two-image buttons. Many text and image views get an id but no
 * content, so their content must be filled in later by looking them up through those ids.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.layout.LayoutSize.Data;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class LevelUpLayout {

	/**
	 * The flag is a static field on LayoutSize, so setting it here stays in effect for every other
	 * user of LayoutSize. It is also passed to the RotateImageView built below.
	 */
	public static LevelUpLayout getLayout() {
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
		return new LevelUpLayout();
	}

	/**
	 * Each Data holds Screen.WVGA, four position and size values, and the 800x480 reference. The
	 * code reads these values back through getWidth, getHeight and getTop.
	 */
	LayoutSize _rootSize = new LayoutSize(new Data(Screen.WVGA, 157, 75, 620,
			382, 800, 480));
	LayoutSize _levelSize = new LayoutSize(new Data(Screen.WVGA, 78, 31, 110,
			110, 800, 480));
	LayoutSize _level2Size = new LayoutSize(new Data(Screen.WVGA, 0, 0, 110,
			110, 800, 480));
	LayoutSize _view1Size = new LayoutSize(new Data(Screen.WVGA, 0, 0, 118,
			170, 800, 480));
	/**
	 * Only the width (10) is read. The two outer cells get the full 10 on their outer side, and
	 * every inner edge gets 10 / 2 = 5. Two neighbouring cells therefore sit 5 + 5 = 10 apart, the
	 * same as the outer edges.
	 */
	LayoutSize _view1MarginSize = new LayoutSize(new Data(Screen.WVGA, 0, 0,
			10, 0, 800, 480));
	LayoutSize _viewbgSize = new LayoutSize(new Data(Screen.WVGA, 0, 35, 118,
			117, 800, 480));
	LayoutSize _item1Size = new LayoutSize(new Data(Screen.WVGA, 0, 45, 80, 80,
			800, 480));
	LayoutSize _farmnumSize = new LayoutSize(new Data(Screen.WVGA, 0, 50, 118,
			30, 800, 480));
	LayoutSize _facilitynameSize = new LayoutSize(new Data(Screen.WVGA, 0, 122,
			118, 30, 800, 480));
	LayoutSize _unlockedSize = new LayoutSize(new Data(Screen.WVGA, 5, 12,
			100, 40, 800, 480));

	LayoutSize _titleSize = new LayoutSize(new Data(Screen.WVGA, 182, 17, 199,
			57, 800, 480));
	LayoutSize _title2Size = new LayoutSize(new Data(Screen.WVGA, 200, 78, 250,
			45, 800, 480));
	LayoutSize _title3Size = new LayoutSize(new Data(Screen.WVGA, 200, 115,
			400, 40, 800, 480));
	LayoutSize _title4Size = new LayoutSize(new Data(Screen.WVGA, 200, 135,
			400, 40, 800, 480));

	LayoutSize _mojobgSize = new LayoutSize(new Data(Screen.WVGA, 375, 78, 87,
			72, 800, 480));
	LayoutSize _coinbgSize = new LayoutSize(new Data(Screen.WVGA, 465, 78, 87,
			72, 800, 480));

	LayoutSize _coinsSize = new LayoutSize(new Data(Screen.WVGA, 0, 42, 87, 35,
			800, 480));
	LayoutSize _coinsImageSize = new LayoutSize(new Data(Screen.WVGA, 0, 8, 40,
			40, 800, 480));
	LayoutSize _mojosSize = new LayoutSize(new Data(Screen.WVGA, 0, 42, 87, 35,
			800, 480));
	LayoutSize _mojosImageSize = new LayoutSize(new Data(Screen.WVGA, 0, 8, 40,
			40, 800, 480));

	LayoutSize _okSize = new LayoutSize(new Data(Screen.WVGA, 125, 300, 174,
			46, 800, 480));
	LayoutSize _shareSize = new LayoutSize(new Data(Screen.WVGA, 321, 300, 174,
			46, 800, 480));
	
	/**
	 * Only the heights are read. 137 becomes the row's top margin inside the root, and 170 is the
	 * row's height, which matches the 170 cell height in _view1Size.
	 */
	LayoutSize _viewH1 = new LayoutSize(new Data(Screen.WVGA, 0, 0, 0,
			137, 800, 480));
	LayoutSize _viewH2 = new LayoutSize(new Data(Screen.WVGA, 0, 0, 0,
			170, 800, 480));
	/**
	 * The private constructor makes getLayout the only way to get an instance, so the flag is
	 * always set first.
	 */
	private LevelUpLayout() {
	}

	/**
	 * Each instance owns its own BitmapRes. Bitmaps loaded here and by the factory after
	 * setBitmapRes all go into this holder, which callers can reach through getBitmapRes.
	 */
	private BitmapRes _bitmapRes = new BitmapRes();

	public BitmapRes getBitmapRes() {
		return _bitmapRes;
	}

	private RelativeLayout _root;
	private LinearLayout _view;
	private RelativeLayout _view1, _view2, _view3, _view4, _mojobg, _coinbg;

	public RelativeLayout fillUpInParent(Context ctx,
			RelativeLayout parentLayout, LayoutFactory factory) {
		// A later call returns the cached root without adding anything, even if a different
		// context or parent is passed in.
		if (_root != null)
			return _root;
		// This must run before any factory add call so that the factory's bitmap loads land in
		// this instance's BitmapRes.
		factory.setBitmapRes(_bitmapRes);
		// root
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				_rootSize.getWidth(), _rootSize.getHeight());
		// Centering in the parent is combined with the top margin below, which shifts the box down
		// from the exact center.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.topMargin = _rootSize.getTop(true);
		_root = new RelativeLayout(ctx);
		_root.setId(R.id.id_levelup_info);
		_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(
				factory._res, R.drawable.levelupinfo_bg)));
		_root.setLayoutParams(params);
		parentLayout.addView(_root);

		// Unlike the other images, this background is loaded by asset file name through ctx rather
		// than by resource id. setDegree(-10f) tilts the badge.
		RotateImageView levelNum = new RotateImageView(ctx,
				0, _bitmapRes,
				LayoutSize.NEED_SCALED_IN_LARGE_SCREEN);
		levelNum.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(ctx,
				"levelup_bg_2.png")));
		levelNum.setId(R.id.id_levelup_num);
		levelNum.setDegree(-10f);
		levelNum.setScaleType(ScaleType.FIT_XY);
		factory.addChild(_root, levelNum, _levelSize);

		// Text size is the box height divided by 2, then by density. For example, a height of 90
		// px at density 1.5 gives 90 / 2 / 1.5 = 30. The same formula is used for most labels
		// below.
		TextView LevelUp = factory.addTextView(_root,
				R.id.id_levelup_title2,
				ctx.getString(R.string.levelup_Congratulations), 0xFF733F01,
				_title2Size.getHeight() / 2f / factory._density, Gravity.LEFT,
				true, _title2Size);

		// The custom font and bold style are applied only to the congratulations title. The other
		// texts keep the factory's settings.
		CustomizeFontMgr ft = new CustomizeFontMgr();
		ft.init(ctx, "arial.ttf");
		ft.setFontAndBoldStyle(LevelUp);

		factory.addTextView(_root, R.id.id_levelup_title3,
				ctx.getString(R.string.levelup_reward), 0xFF733F01,
				_title3Size.getHeight() / 2f / factory._density, Gravity.LEFT,
				true, _title3Size);

		// A full-width, gravity-centered horizontal row holds the four cells. Its top margin
		// places it below the heading texts.
		_view = new LinearLayout(ctx);
		RelativeLayout.LayoutParams linearparams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, _viewH2.getHeight());
		linearparams.setMargins(0, _viewH1.getHeight(), 0, 0);
		linearparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		_view.setGravity(Gravity.CENTER);
		_view.setOrientation(LinearLayout.HORIZONTAL);
		_view.setLayoutParams(linearparams);
		_view.setId(R.id.id_levelup_view);
		_root.addView(_view);

		_view1 = new RelativeLayout(ctx);
		_view2 = new RelativeLayout(ctx);
		_view3 = new RelativeLayout(ctx);
		_view4 = new RelativeLayout(ctx);

		_view1.setId(R.id.id_levelup_view1);
		_view2.setId(R.id.id_levelup_view2);
		_view3.setId(R.id.id_levelup_view3);
		_view4.setId(R.id.id_levelup_view4);

		_view.addView(_view1);
		_view.addView(_view2);
		_view.addView(_view3);
		_view.addView(_view4);
		// All four cells share the same width and height. Only their left and right margins
		// differ, as described at _view1MarginSize.
		LinearLayout.LayoutParams _view1p = new LinearLayout.LayoutParams(
				_view1Size.getWidth(), _view1Size.getHeight());
		_view1p.setMargins(_view1MarginSize.getWidth(), 0,
				_view1MarginSize.getWidth() / 2, 0);
		_view1.setLayoutParams(_view1p);

		LinearLayout.LayoutParams _view2p = new LinearLayout.LayoutParams(
				_view1Size.getWidth(), _view1Size.getHeight());
		_view2p.setMargins(_view1MarginSize.getWidth() / 2, 0,
				_view1MarginSize.getWidth() / 2, 0);
		_view2.setLayoutParams(_view2p);

		LinearLayout.LayoutParams _view3p = new LinearLayout.LayoutParams(
				_view1Size.getWidth(), _view1Size.getHeight());
		_view3p.setMargins(_view1MarginSize.getWidth() / 2, 0,
				_view1MarginSize.getWidth() / 2, 0);
		_view3.setLayoutParams(_view3p);

		LinearLayout.LayoutParams _view4p = new LinearLayout.LayoutParams(
				_view1Size.getWidth(), _view1Size.getHeight());
		_view4p.setMargins(_view1MarginSize.getWidth() / 2, 0,
				_view1MarginSize.getWidth(), 0);
		_view4.setLayoutParams(_view4p);

		// The backgrounds are added before the icons and texts. In a RelativeLayout, later
		// children draw on top, so the icons appear over these backgrounds.
		factory.addImageView(R.drawable.levelup_bg_3, _view1, _viewbgSize);
		factory.addImageView(R.drawable.levelup_bg_3, _view2, _viewbgSize);
		factory.addImageView(R.drawable.levelup_bg_3, _view3, _viewbgSize);
		factory.addImageView(R.drawable.levelup_bg_3, _view4, _viewbgSize);

		// No drawable is given, so the icon stays empty until it is set through its id. The cast
		// expects the factory to have attached RelativeLayout.LayoutParams, which is what allows
		// the centering rule.
		ImageView it1 = (ImageView) factory.addImageView(_view1, _item1Size);
		it1.setId(R.id.id_levelup_item1);
		it1.setScaleType(ScaleType.CENTER_INSIDE);
		LayoutParams it1P = (LayoutParams) it1.getLayoutParams();
		it1P.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ImageView it2 = (ImageView) factory.addImageView(_view2, _item1Size);
		it2.setId(R.id.id_levelup_item2);
		it2.setScaleType(ScaleType.CENTER_INSIDE);
		LayoutParams it2P = (LayoutParams) it2.getLayoutParams();
		it2P.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ImageView it3 = (ImageView) factory.addImageView(_view3, _item1Size);
		it3.setId(R.id.id_levelup_item3);
		it3.setScaleType(ScaleType.CENTER_INSIDE);
		LayoutParams it3P = (LayoutParams) it3.getLayoutParams();
		it3P.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ImageView it4 = (ImageView) factory.addImageView(_view4, _item1Size);
		it4.setId(R.id.id_levelup_item4);
		it4.setScaleType(ScaleType.CENTER_INSIDE);
		LayoutParams it4P = (LayoutParams) it4.getLayoutParams();
		it4P.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// Only the first cell gets this label. It has id 0 and a divisor of 2.5 instead of 2, so
		// its text is smaller relative to its box, and setTypeface then forces bold.
		factory.addTextView(
				_view1,
				0,
				ctx.getString(R.string.levelup_unlock),
				0xFF733F01,
				_unlockedSize.getHeight() / 2.5f / factory._density,
				Gravity.LEFT, true, _unlockedSize).setTypeface(Typeface.DEFAULT,
				Typeface.BOLD);

		// Only the first cell has this number field. Both of its texts start as null and are meant
		// to be filled through their ids.
		factory.addTextView(_view1, R.id.id_levelup_farmnum, null, 0xFF733F01,
				_farmnumSize.getHeight() / 2f / factory._density, Gravity.CENTER_HORIZONTAL, true,
				_farmnumSize);
		factory.addTextView(_view1, R.id.id_levelup_item1_name, null,
				0xFF733F01,
				_facilitynameSize.getHeight() / 2f / factory._density, Gravity.CENTER_HORIZONTAL,
				true, _facilitynameSize);

		factory.addTextView(_view2, R.id.id_levelup_item2_name, null,
				0xFF733F01,
				_facilitynameSize.getHeight() / 2f / factory._density, Gravity.CENTER_HORIZONTAL,
				true, _facilitynameSize);

		factory.addTextView(_view3, R.id.id_levelup_item3_name, null,
				0xFF733F01,
				_facilitynameSize.getHeight() / 2f / factory._density, Gravity.CENTER_HORIZONTAL,
				true, _facilitynameSize);

		factory.addTextView(_view4, R.id.id_levelup_item4_name, null,
				0xFF733F01,
				_facilitynameSize.getHeight() / 2f / factory._density, Gravity.CENTER_HORIZONTAL,
				true, _facilitynameSize);

		// Both reward boxes use the same background bitmap. At the reference size they sit at x
		// 375 and 465, 87 wide each, which leaves a gap of 3.
		_mojobg = new RelativeLayout(ctx);
		_mojobg.setId(R.id.id_levelup_mojobg);
		_mojobg.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(
				factory._res, R.drawable.levelup_coinbg)));
		factory.addChild(_root, _mojobg, _mojobgSize);
		
		
		_coinbg = new RelativeLayout(ctx);
		_coinbg.setId(R.id.id_levelup_coinbg);
		_coinbg.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(
				factory._res, R.drawable.levelup_coinbg)));
		factory.addChild(_root, _coinbg, _coinbgSize);
		

		// Inside each box, the count text sits at y 42 and the 40x40 icon at y 8, so the icon
		// appears above the number. Both are centered horizontally.
		factory.addTextView(_coinbg, R.id.id_levelup_coins, null, 0xFF733F01,
				_coinsSize.getHeight() / 2f / factory._density, Gravity.CENTER_HORIZONTAL,
				true, _coinsSize);
		ImageView coinsI = (ImageView) factory.addImageView(
				R.drawable.gift_coins, _coinbg, _coinsImageSize);
		coinsI.setScaleType(ScaleType.CENTER_INSIDE);
		LayoutParams coinParams = (LayoutParams) coinsI.getLayoutParams();
		coinParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		factory.addTextView(_mojobg, R.id.id_levelup_mojos, null, 0xFF733F01,
				_mojosSize.getHeight() / 2f / factory._density, Gravity.CENTER_HORIZONTAL,
				true, _mojosSize);
		ImageView mojoI = (ImageView) factory.addImageView(
				R.drawable.levelup_mojo, _mojobg, _mojosImageSize);
		mojoI.setScaleType(ScaleType.CENTER_INSIDE);
		LayoutParams mojoParams = (LayoutParams) mojoI.getLayoutParams();
		mojoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// addImageView2 receives an a and a b drawable for each button. The ids set on the
		// returned views let callers find the ok and share buttons.
		factory.addImageView2(R.drawable.levelup_ok_a,
				R.drawable.levelup_ok_b, _root, _okSize).setId(
				R.id.id_levelup_ok);
		factory.addImageView2(R.drawable.levelup_share_a,
				R.drawable.levelup_share_b, _root, _shareSize).setId(
				R.id.id_levelup_share);

		// The same root is kept in _root, which is why later calls can return it early.
		return _root;
	}

}
