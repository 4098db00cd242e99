/*
 * Builds the task window as Android views in code and hands out row views for its two lists. Every
 * box is a LayoutSize made in the constructor from a rectangle on an 800x480 WVGA reference, so
 * all sizes exist before any view does. fillUpInParent creates the window once, caches the root
 * and keeps the context and factory. getSecondUtilRoot and getThirdUtilRoot read those kept
 * fields, so they work only after fillUpInParent has run; before that _factory is null. Views get
 * resource ids rather than fields, so they are reached through the returned root.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.layout.LayoutSize.Data;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class TaskLayout {

	/**
	 * Reference rectangles on the 800x480 screen, given as x, y, width and height. Sizes named
	 * Padding or Diliver use only one value, such as the 5 width used as horizontal padding or the
	 * 2 height used as divider thickness.
	 */
	LayoutSize _containerSize;
	LayoutSize _closeClickSize;

	LayoutSize _secondListSize;
	LayoutSize _secondListPadding;
	LayoutSize _descSize;

	LayoutSize _dailySize;
	LayoutSize _clockSize;
	LayoutSize _timeRemainSize;
	
	LayoutSize _imageSize;
	LayoutSize _diliverSize;

	LayoutSize _thirdListSize;
	LayoutSize _thirdListDiliverSize;
	LayoutSize _thirdListPadding;
	
	LayoutSize _rewardTextSize;
	LayoutSize _rewardContainerSize;
	LayoutSize _coinSize;
	LayoutSize _coinTextSize;
	
	LayoutSize _expSize;
	LayoutSize _expTextSize;
	
	LayoutSize _secondUnitSize;
	LayoutSize _secondImageSize;
	LayoutSize _secondTitleSize;
	LayoutSize _secondTitle2Size;
	
	LayoutSize _thirdUnitSize;
	LayoutSize _thirdImageSize;
	LayoutSize _thirdTitleSize;
	LayoutSize _thirdtextSize;
	
	LayoutSize _thirdmojoSize;
	LayoutSize _thirdcostSize;
	
	
	/**
	 * Set by fillUpInParent and reused by the two row builders; null until then.
	 */
	private Context _context;
	private LayoutFactory _factory;
	private BitmapRes _bitmapRes;
	private RelativeLayout _root;

	/**
	 * The scaling flag is static and shared by every layout, so whichever getLayout ran last
	 * decides its value. This one turns large-screen scaling off before the sizes are built.
	 */
	public static TaskLayout getLayout() {
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = false;
		return new TaskLayout();
	}

	private TaskLayout() {
		_bitmapRes = new BitmapRes();
		_containerSize = new LayoutSize(new Data(Screen.WVGA, 0, 0,800, 480, 800, 480));
		
		_closeClickSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 70, 71, 800, 480));

		_secondListSize = new LayoutSize(new Data(Screen.WVGA, 35, 95, 260, 280, 800, 480));
		_secondListPadding = new LayoutSize(new Data(Screen.WVGA, 0, 0, 5, 0, 800, 480));
		_descSize = new LayoutSize(new Data(Screen.WVGA, 335, 40, 277, 110, 800, 480));
		
		_dailySize = new LayoutSize(new Data(Screen.WVGA, 335, 120, 250, 33, 800, 480));
		_clockSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 33, 33, 800, 480));
		_timeRemainSize= new LayoutSize(new Data(Screen.WVGA, 40, 0, 200, 33, 800, 480));
		
		_imageSize = new LayoutSize(new Data(Screen.WVGA, 590, 9, 171, 149, 800, 480));
		_diliverSize= new LayoutSize(new Data(Screen.WVGA, 337, 158, 436, 2, 800, 480));

		_thirdListSize= new LayoutSize(new Data(Screen.WVGA, 332, 161, 446, 240, 800, 480));
		_thirdListDiliverSize= new LayoutSize(new Data(Screen.WVGA, 0, 0, 0, 2, 800, 480));
		_thirdListPadding= new LayoutSize(new Data(Screen.WVGA, 0, 0, 5, 0, 800, 480));
		
		_rewardTextSize = new LayoutSize(new Data(Screen.WVGA, 350, 400, 80, 38, 800, 480));
		_rewardContainerSize = new LayoutSize(new Data(Screen.WVGA, 445, 402, 0, 40, 800, 480));
		_coinSize = new LayoutSize(new Data(Screen.WVGA, 5, 0, 30, 30, 800, 480));
		_coinTextSize= new LayoutSize(new Data(Screen.WVGA, 10, 0, 75, 38, 800, 480));
		_expSize = new LayoutSize(new Data(Screen.WVGA, 5, 0, 35, 30, 800, 480));
		_expTextSize = new LayoutSize(new Data(Screen.WVGA, 5, 0, 75, 38, 800, 480));
		
		_secondUnitSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 265, 60, 800, 480));
		_secondImageSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 33, 33, 800, 480));
		_secondTitleSize = new LayoutSize(new Data(Screen.WVGA, 40, 0, 200, 30, 800, 480));
		_secondTitle2Size = new LayoutSize(new Data(Screen.WVGA, 40, 26, 200, 30, 800, 480));
		
		_thirdUnitSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 446, 75, 800, 480));
		_thirdImageSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 42, 42, 800, 480));
		_thirdTitleSize = new LayoutSize(new Data(Screen.WVGA, 50, 0, 230, 75, 800, 480));
		_thirdtextSize = new LayoutSize(new Data(Screen.WVGA, 280, 0, 136, 38, 800, 480));
		_thirdmojoSize = new LayoutSize(new Data(Screen.WVGA, 348, 26, 78, 45, 800, 480));
		_thirdcostSize = new LayoutSize(new Data(Screen.WVGA, 377, 36, 42, 23,800, 480));
	}

	public BitmapRes getBitmapRes() {
		return _bitmapRes;
	}

	public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory) {
		// A second call returns the same root without adding it again, ignoring the new parent,
		// context and factory.
		if (_root !=null){
			return _root;
		}

		// Image loads made by the factory from here on use the same BitmapRes that getBitmapRes
		// returns.
		factory.setBitmapRes(_bitmapRes);
		
		_context = context;
		_factory = factory;

		View view;
		RelativeLayout.LayoutParams lp;

		_root = new RelativeLayout(context);
		_root.setId(R.id.id_task);
		//main box
		_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes
				.load(_factory._res, R.drawable.window)));

		// The root fills the whole parent, with the window art stretched as its background.
		factory.addChild(parent, _root, LayoutSize.getFullSize());
		
		RelativeLayout container = new RelativeLayout(context);
		container.setBackgroundDrawable(new BitmapDrawable(_bitmapRes
				.load(_factory._res, R.drawable.task_bg)));
		factory.addChild(_root, container, _containerSize);
		
		//align center.
		lp = (LayoutParams) container.getLayoutParams();
		// Centring replaces the 0,0 origin of _containerSize, so the 800x480 panel stays in the
		// middle whatever the root's real size.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		//close
		view = factory.addImageView2(R.drawable.task_close_a, R.drawable.task_close_b, container, _closeClickSize);
		view.setId(R.id.id_task_close);
		lp = (LayoutParams) view.getLayoutParams();
		// Pins the 70x71 close button to the panel's right edge.
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		//list view
        ListView second = new ListView(context);
        second.setSelector(R.drawable.list_bg_02);
        second.setDividerHeight(0);
        second.setPadding(_secondListPadding.getWidth(), 0, _secondListPadding.getWidth(), 0);
        // A cache colour hint of 0 keeps the list transparent while it scrolls, so the panel art
        // behind it still shows.
        second.setCacheColorHint(0);
        second.setSelector(R.drawable.list_bk);
		second.setId(R.id.id_task_secondlist);
		
		factory.addChild(container, second, _secondListSize);
		second.setScrollbarFadingEnabled(true);
		
		// Text size comes from the box height. If getHeight returns 110, that gives 110/6.4 =
		// 17.19, and dividing by a density of 1.5 gives about 11.46.
		view = factory.addTextView(container, R.id.id_task_desc, null, 0xff846102, _descSize.getHeight()/6.4f /_factory._density, Gravity.LEFT, false, _descSize);
		view.setPadding(_secondListPadding.getWidth(), 0, _secondListPadding.getWidth(), 0);
		
		CustomizeFontMgr fontmgr = new CustomizeFontMgr();
		// In the shown code, the loaded font is applied only to the remaining-time text below.
		fontmgr.init(context, "arial.ttf");
		
		RelativeLayout daily = new RelativeLayout(context);
		daily.setId(R.id.id_task_daily);
		// A 250x33 strip at 335,120 holds the 33x33 clock icon and, 40 to its right, the time
		// text. Child positions are relative to this strip.
		factory.addChild(container, daily, _dailySize);
		
		factory.addImageView(R.drawable.task_icon_e,daily, _clockSize);
		TextView daily_txt = factory.addTextView(daily, R.id.id_task_daily_time,  null, 0xff3f5901, _timeRemainSize.getHeight()/1.8f /_factory._density, Gravity.CENTER_VERTICAL, false, _timeRemainSize);
		fontmgr.setFont(daily_txt);
		
		ImageView diver = new ImageView(context);
		diver.setScaleType(ScaleType.FIT_XY);
		diver.setImageDrawable(new ColorDrawable(0xffa07603));
		// A 436x2 line at y 158 separates the description area from the third list, which starts
		// at y 161. FIT_XY stretches the colour over the whole box.
		factory.addChild(container, diver, _diliverSize);
		
		ListView third = new ListView(context);
		third.setDivider(new ColorDrawable(0xffa07603));
		// Row dividers use the same colour as that line and are 2 reference pixels high.
		third.setDividerHeight(_thirdListDiliverSize.getHeight());
        third.setSelector(R.drawable.list_bk);
        third.setPadding(_thirdListPadding.getWidth(), 0, _thirdListPadding.getWidth(), 0);
        third.setCacheColorHint(0);
        third.setId(R.id.id_task_thirdlist);
		
		factory.addChild(container, third, _thirdListSize);

		view = new ImageView(context);
		view.setId(R.id.id_task_npc);
		((ImageView) view).setScaleType(ScaleType.FIT_XY);
		// Created with no picture; FIT_XY stretches any picture later set on it to the 171x149
		// box.
		factory.addChild(container, view, _imageSize);

		view= factory.addTextView(container, R.id.id_task_reward_text, context.getString(R.string.task_reward), 0xff563504, _rewardTextSize.getHeight()/1.8f /_factory._density, Gravity.CENTER_VERTICAL, true, _rewardTextSize);
		((TextView) view).setTypeface(null, Typeface.BOLD);
		
		LinearLayout reward = new LinearLayout(context);
		reward.setOrientation(LinearLayout.HORIZONTAL);
		factory.addChild(container, reward,  _rewardContainerSize);
		lp = (LayoutParams) reward.getLayoutParams();
		// _rewardContainerSize has width 0. Replacing it with WRAP_CONTENT lets the row grow with
		// the coin and exp items added next.
		lp.width = LayoutParams.WRAP_CONTENT;
		
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(_coinSize.getWidth(), _coinSize.getHeight());
		// The left value of each reward size is reused as spacing between items, 5 reference units
		// for the coin icon.
		lp2.rightMargin = _coinSize.getLeft(true); 
		view = new ImageView(context);
		view.setLayoutParams(lp2);
		((ImageView) view).setImageResource(R.drawable.gift_coins);
		view.setId(R.id.id_task_coin);
		((ImageView) view).setScaleType(ScaleType.FIT_XY);
		reward.addView(view);
		
		view= factory.addTextView(reward, R.id.id_task_coin_text, null, 0xff846102, _coinTextSize.getHeight()/1.8f /_factory._density, Gravity.CENTER_VERTICAL, true, _coinTextSize);
		// The cast relies on the text view holding LinearLayout params, since its parent is the
		// LinearLayout reward. Its width is then opened to WRAP_CONTENT so the number is not cut
		// to 75.
		lp2 = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();
		lp2.width = LayoutParams.WRAP_CONTENT;
		lp2.rightMargin = _coinTextSize.getLeft(true); 
		
		lp2 = new LinearLayout.LayoutParams(_expSize.getWidth(), _expSize.getHeight());
		lp2.leftMargin = _expSize.getLeft(true); 
		lp2.rightMargin = _expSize.getLeft(true); 
		view = new ImageView(context);
		view.setLayoutParams(lp2);
		((ImageView) view).setImageResource(R.drawable.taskreward_xp);
		view.setId(R.id.id_task_exp);
		((ImageView) view).setScaleType(ScaleType.FIT_XY);
		reward.addView(view);
		
		view= factory.addTextView(reward, R.id.id_task_exp_text, null, 0xff846102, _expTextSize.getHeight()/1.8f /_factory._density, Gravity.CENTER_VERTICAL, true, _expTextSize);
		lp2 = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();
		lp2.width = LayoutParams.WRAP_CONTENT;
		lp2.leftMargin = _expTextSize.getLeft(true);
		
		return _root;
	}

	/**
	 * Builds a new 265x60 row for the second list on every call. AbsListView params are used
	 * because a ListView needs them for its children.
	 */
	public View getSecondUtilRoot() {	
		
		_factory.setBitmapRes(_bitmapRes);
		
		RelativeLayout unitRoot = new RelativeLayout(_context);
		unitRoot.setGravity(Gravity.CENTER_VERTICAL);
		unitRoot.setLayoutParams(new AbsListView.LayoutParams(_secondUnitSize.getWidth(), _secondUnitSize.getHeight()));

		View view;
    	
		// The image and the first title both sit at the top, with the title starting 40 in, beside
		// the 33x33 image.
		view = _factory.addImageView(unitRoot, _secondImageSize);
		((ImageView)view).setScaleType(ScaleType.FIT_XY);
		view.setId(R.id.id_task_secondlist_image);
		((LayoutParams) view.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	
		view =  _factory.addTextView(unitRoot, R.id.id_task_secondlist_title, null, 0xff000000, _secondTitleSize.getHeight()/1.5f /_factory._density, Gravity.LEFT | Gravity.CENTER_VERTICAL, false, _secondTitleSize);
		((LayoutParams) view.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
		view =  _factory.addTextView(unitRoot, R.id.id_task_secondlist_title2, null, 0xff000000, _secondTitle2Size.getHeight()/1.5f /_factory._density, Gravity.CENTER | Gravity.CENTER_VERTICAL, false, _secondTitle2Size);
		// The second title, 26 lower, starts hidden and takes no space until its visibility is
		// changed.
		view.setVisibility(View.GONE);

		return unitRoot;
	}
	
	
	/**
	 * Builds a new 446x75 row for the third list on every call; its width matches the 446 of
	 * _thirdListSize.
	 */
	public View getThirdUtilRoot() {	
		
		_factory.setBitmapRes(_bitmapRes);
		
		RelativeLayout unitRoot = new RelativeLayout(_context);
		unitRoot.setLayoutParams(new AbsListView.LayoutParams(_thirdUnitSize.getWidth(), _thirdUnitSize.getHeight()));

		View view;
    	
		view = _factory.addImageView(R.drawable.task_index_a, unitRoot, _thirdImageSize);
		view.setId(R.id.id_task_thirdlist_image);
    	
		view =  _factory.addTextView(unitRoot, R.id.id_task_thirdlist_title, null, 0xff000000, _thirdTitleSize.getHeight()/3.8f /_factory._density, Gravity.LEFT, false, _thirdTitleSize);
		((TextView)view).setLines(3);
		
		view =  _factory.addTextView(unitRoot, R.id.id_task_thirdlist_text, null, 0xff733f01, _thirdtextSize.getHeight()/2.f /_factory._density, Gravity.RIGHT, true, _thirdtextSize);
		((TextView)view).setTypeface(Typeface.DEFAULT_BOLD);

		// The same drawable is passed for both images of the mojo badge.
		view = _factory.addImageView2(R.drawable.task_mojo_a, R.drawable.task_mojo_a, unitRoot, _thirdmojoSize);
		view.setId(R.id.id_task_thirdlist_mojo);
		
		// The 42x23 cost text at 377,36 lies inside the 78x45 badge, which spans 348 to 426 across
		// and 26 to 71 down. Being added after the badge, it is drawn over it.
		view =  _factory.addTextView(unitRoot, R.id.id_task_thirdlist_cost, null, 0xff154465, _thirdcostSize.getHeight()/1.3f /_factory._density, Gravity.CENTER | Gravity.CENTER_VERTICAL, false, _thirdcostSize);
		((TextView)view).setTypeface(null, Typeface.BOLD);

		return unitRoot;
	}
}
