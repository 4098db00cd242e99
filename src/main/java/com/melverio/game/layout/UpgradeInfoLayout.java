/*
 * Builds the upgrade-info dialog as a tree of Android views and adds it to a parent through a
 * LayoutFactory, then can add an animated arrow to it. getLayout raises the shared large-screen
 * scaling flag before construction, and fillUpInParent builds the tree once, keeping the context
 * and factory for later use. showPointer needs those kept fields and _root, so it must run only
 * after fillUpInParent. Views are found later by their R.id values, and every bitmap goes through
 * the one BitmapRes this object owns.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class UpgradeInfoLayout {
	private Context _context;
	private LayoutFactory _factory;
	
	/**
	 * Root of the dialog; null until fillUpInParent runs, and once set it makes later calls return
	 * the existing tree.
	 */
	private RelativeLayout _root;	
	
	// 背景框
	LayoutSize _rootSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 200, 80, 484, 298, 800, 480));
	// 叉
	LayoutSize _closeSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 0, 0, 53, 56, 800, 480));
	// 名字
	LayoutSize _nameSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 0, 15, 484, 50, 800, 480));
	// 原本等级
	LayoutSize _levelIDNowSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 41, 70, 156, 31, 800, 480));
	// 等级+？
	LayoutSize _levelSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 41, 70, 156, 40, 800, 480));
	// 花费描述
	LayoutSize _spendtextSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 227, 83, 105, 50, 800, 480));
	// 金币
	LayoutSize _coinSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 224, 120, 26, 26, 800, 480));
	// 花费数字
	LayoutSize _costSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 255, 113, 120, 50, 800, 480));
	// 耗时
	LayoutSize _timeTextSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 227, 170, 300, 38, 800, 480));
	// Upgrade
	LayoutSize _upgradeIDSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 213, 213, 214, 46, 800, 480));
	// 木石铁布局
	LayoutSize _mSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 227, 150, 0, 0, 800, 480));
	// 木
	LayoutSize _woodIDSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 0, 0, 26, 18, 800, 480));
	/**
	 * Offsets of the count fields are relative to each resource's own container, so x 27 places
	 * the wood count just right of its 26-wide icon.
	 */
	LayoutSize _woodCountIDSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 27, 0, 40, 30, 800, 480));
	// 石
	LayoutSize _stoneIDSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 5, 0, 26, 18, 800, 480));
	/**
	 * Stone and metal icons start at x 5 in their own containers, which leaves a small gap after
	 * the previous resource group in the row.
	 */
	LayoutSize _stoneCountIDSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 32, 0, 40, 30, 800, 480));
	// 铁
	LayoutSize _metalIDSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 5, 0, 26, 18, 800, 480));
	LayoutSize _metalCountIDSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 32, 0, 40, 30, 800, 480));

	// p的背景
	private RelativeLayout _facebg;	
	/**
	 * Container for the face image and the profit texts, so the offsets of those children are
	 * measured from this box rather than from the dialog.
	 */
	LayoutSize _facebgSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 41, 109, 156, 152, 800, 480));
	// 头像
	LayoutSize _faceSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 23, 15, 105, 105, 800, 480));
	// 当前收益文字
	LayoutSize _profitIDTextSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 3, 122, 150, 38, 800, 480));
	// 当前收益值
	LayoutSize _profitIDSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 60, 122, 120, 38, 800, 480));
	// 升级后收益值
	LayoutSize _increaseSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 0, 122, 150, 38, 800, 480));
	//指针
	private ImageView _pointer;		
	/**
	 * Arrow position in the dialog; only used the first time showPointer creates the arrow.
	 */
	LayoutSize _pointerSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 365, 206, 61, 61, 800, 480));
	/**
	 * Only the width is read: it sets how far left the arrow slides in its animation.
	 */
	LayoutSize _pointerAnimSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 0, 0, 50, 0, 800, 480));

    /**
     * Passed to the factory in fillUpInParent so images the factory loads and those loaded here
     * use the same instance.
     */
    private BitmapRes _bitmapRes = new BitmapRes();
	
	/**
	 * Sets the static LayoutSize flag to true before building, so it affects every later
	 * LayoutSize use, not only this dialog.
	 */
	public static UpgradeInfoLayout getLayout(){
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
		return new UpgradeInfoLayout();
	}
    public BitmapRes getBitmapRes(){
        return _bitmapRes;
    }
	private UpgradeInfoLayout(){		
	}

	/**
	 * Builds the whole dialog under parent and returns its root; on a second call the arguments
	 * are ignored and the first tree is returned.
	 */
	public RelativeLayout fillUpInParent(Context c, RelativeLayout parent, LayoutFactory factory) {
		if(_root != null){
			return _root;
		}
		// Kept for showPointer, which has no context or factory arguments of its own.
		_context = c;
		_factory = factory;

        // Must come before the first image load through the factory, so its images use this
        // object's BitmapRes.
        _factory.setBitmapRes(_bitmapRes);

		_root = new RelativeLayout(c);
		factory.addChild(parent, _root, _rootSize);
		_root.setId(R.id.id_upgrade_info);
        _root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.confirm_bg)));
		// Cast is valid only because addChild has already given _root RelativeLayout params; the
		// centering rule is then added to the factory's placement.
		RelativeLayout.LayoutParams params_R = (RelativeLayout.LayoutParams) _root.getLayoutParams();
		params_R.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// Close control with two drawables, pinned to the right edge of the dialog.
		View close = factory.addImageView2(R.drawable.confirm_close_a,
												R.drawable.confirm_close_b, 
												_root, 
												_closeSize);
		close.setId(R.id.id_upgrade_close);
		RelativeLayout.LayoutParams params_close = (RelativeLayout.LayoutParams) close.getLayoutParams();
		params_close.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		// Text size is half the box height divided by density; if getHeight gives 50 and density
		// is 1.5, the size is 50/2/1.5 ≈ 16.7.
		TextView upgrade_name = factory.addTextView(_root, R.id.id_upgrade_name, null, 0xFF733F01, _nameSize.getHeight()/2.0f/factory._density,
				Gravity.CENTER, true, _nameSize);
		CustomizeFontMgr font = new CustomizeFontMgr();
		font.init(c, "ariblk.ttf");
		font.setFontAndBoldStyle(upgrade_name);
		
		// Level indicator starts at level 1 of 3; callers look it up by id to change it.
		LevelImageView curlevel = new LevelImageView(c, _bitmapRes, LayoutSize.NEED_SCALED_IN_LARGE_SCREEN);
		curlevel.setId(R.id.id_upgrade_level);
		curlevel.setTotalLevels(3);
		curlevel.setLevel(1);
		
		// Vertical LinearLayout with centered gravity centers the level indicator inside its box.
		LinearLayout stars = new LinearLayout(c);
		stars.setOrientation(LinearLayout.VERTICAL);
		stars.setGravity(Gravity.CENTER);
		stars.addView(curlevel);
		factory.addChild(_root, stars, _levelIDNowSize);
		
		// Shares the 41,70 origin with the stars box, so the two overlap.
		TextView level = factory.addTextView(_root, R.id.id_upgrade_miracle_level, null, Color.BLACK, _levelSize.getHeight()/2.0f/factory._density,
				Gravity.CENTER, true, _levelSize);
		level.setTypeface(null, Typeface.BOLD);
		
		_facebg = new RelativeLayout(c);
		_facebg.setId(R.id.id_upgrade_facebg);
		_facebg.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.face_bg)));
		factory.addChild(_root, _facebg, _facebgSize);
		ImageView face = new ImageView(c);
		face.setId(R.id.id_upgrade_face);
		face.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		factory.addChild(_facebg, face, _faceSize);
		
		
		// Texts inside the face box use height/2.5, and the increase text height/3, so they come
		// out smaller than the dialog texts.
		factory.addTextView(_facebg, R.id.id_upgrade_profit_text, c.getString(R.string.profit), 0xFF6A6A6A, _profitIDTextSize.getHeight()/2.5f/factory._density,
				Gravity.LEFT, true, _profitIDTextSize);
		TextView profit = factory.addTextView(_facebg, R.id.id_upgrade_profit, null, Color.BLACK, _profitIDSize.getHeight()/2.5f/factory._density, 
				Gravity.LEFT, true, _profitIDSize);
		profit.setTypeface(null, Typeface.BOLD);
		TextView increase = factory.addTextView(_facebg, R.id.id_upgrade_increase, null, 0xFF6A6A6A, _increaseSize.getHeight()/3f/factory._density, 
				Gravity.CENTER_HORIZONTAL, true, _increaseSize);
		// Hidden at start; it shares y 122 with the profit texts and is centered horizontally in
		// the face box.
		increase.setVisibility(View.GONE);
		RelativeLayout.LayoutParams increase_param = (RelativeLayout.LayoutParams) increase.getLayoutParams();
		increase_param.addRule(RelativeLayout.CENTER_HORIZONTAL);

		
		
		// Id 0 is passed because this label is never looked up later.
		TextView spendtext = factory.addTextView(_root, 0, c.getString(R.string.spend), 0xffffab00, _spendtextSize.getHeight()/2.0f/factory._density, 
				Gravity.LEFT, true, _spendtextSize);
		CustomizeFontMgr spendtextfont = new CustomizeFontMgr();
		spendtextfont.init(c, "ariblk.ttf");
		spendtextfont.setFontAndBoldStyle(spendtext);
		ImageView coin = new ImageView(c);
		coin.setId(R.id.id_upgrade_coin);
		coin.setScaleType(ImageView.ScaleType.FIT_XY);
        coin.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.coins)));
		factory.addChild(_root, coin, _coinSize);
		
		// Empty cost text; callers fill it by id.
		TextView cost = factory.addTextView(_root, R.id.id_upgrade_cost, null, 0xFF462601
				, _costSize.getHeight()/2.0f/factory._density, 
				Gravity.LEFT, true, _costSize);
		CustomizeFontMgr costfont = new CustomizeFontMgr();
		costfont.init(c, "ariblk.ttf");
		costfont.setFontAndBoldStyle(cost);
		
		TextView timetext = factory.addTextView(_root, R.id.id_upgrade_time, null, 0xFF7F7F7F, _timeTextSize.getHeight()/2.0f/factory._density,
				Gravity.LEFT, true, _timeTextSize);
		timetext.setTypeface(null, Typeface.BOLD);
		
		// Upgrade button, reached later through R.id.id_upgrade_button.
		View upgrade = factory.addImageView2(R.drawable.b_upgrade2_a,
												  R.drawable.b_upgrade2_b, 
												  _root, 
												  _upgradeIDSize);
		upgrade.setId(R.id.id_upgrade_button);
		
		// Horizontal row holding the wood, stone and metal groups in that order.
		LinearLayout m = new LinearLayout(c);
		m.setOrientation(LinearLayout.HORIZONTAL);
		factory.addChild(_root, m, _mSize);
		// Overrides the factory's 0 by 0 size with WRAP_CONTENT, so the row keeps its position but
		// sizes to its children.
		RelativeLayout.LayoutParams params_m = (RelativeLayout.LayoutParams) m.getLayoutParams();
		params_m.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		params_m.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		
		
		// Each resource group is a RelativeLayout with wrap-content LinearLayout params, so the
		// row lays them side by side at their own widths.
		RelativeLayout wood = new RelativeLayout(c);
		wood.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		m.addView(wood);
		View wood_show = factory.addImageView(R.drawable.market_wood, wood, _woodIDSize);
		wood_show.setId(R.id.id_upgrade_wood_icon);
		factory.addTextView(wood, R.id.id_upgrade_wood_nums, null, Color.BLACK, _woodCountIDSize.getHeight()/2.0f/factory._density, 
				Gravity.LEFT, true, _woodCountIDSize);
		
		
		RelativeLayout stone = new RelativeLayout(c);
		stone.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		m.addView(stone);
		View stone_show = factory.addImageView(R.drawable.market_stone, stone, _stoneIDSize);
		stone_show.setId(R.id.id_upgrade_stone_icon);
		factory.addTextView(stone, R.id.id_upgrade_stone_nums, null, Color.BLACK, _stoneCountIDSize.getHeight()/2.0f/factory._density,
				Gravity.LEFT, true, _stoneCountIDSize);
		
		
		RelativeLayout metal = new RelativeLayout(c);
		metal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		m.addView(metal);
		View metal_show = factory.addImageView(R.drawable.market_metal, metal, _metalIDSize);
		metal_show.setId(R.id.id_upgrade_metal_icon);
		factory.addTextView(metal, R.id.id_upgrade_metal_nums, null, Color.BLACK, _metalCountIDSize.getHeight()/2.0f/factory._density,
				Gravity.LEFT, true, _metalCountIDSize);
		

		return _root;
	}

	/**
	 * Adds the arrow on first call, then starts its animation and shows it.
	 */
	public void showPointer(int _centerY){		
		// Lazy creation: the arrow is added to _root only once, however many times this is called.
		if(_pointer == null){
			_pointer = new ImageView(_context);
            _pointer.setImageBitmap(_bitmapRes.load(_context, "b_arrow_left.png"));
			_factory.addChild(_root, _pointer, _pointerSize);
		}

		// Reuses the animation set on the arrow earlier, so repeat calls do not stack new
		// animations.
		Animation animation = _pointer.getAnimation();
		if (animation == null) {
			// Slides from 0 to minus the anim width, then reverses; with width 50, it moves 50
			// units left and back every 2 seconds, forever.
			animation = new TranslateAnimation(0, -_pointerAnimSize.getWidth(), 0, 0);
			animation.setDuration(1000);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setRepeatCount(Animation.INFINITE);
			_pointer.setAnimation(animation);
		}

		// Restarts the animation each call, including when it already exists.
		animation.start();
		
		if(_pointer != null)
		{
			_pointer.setVisibility(View.VISIBLE);
		}
	}
	
}
