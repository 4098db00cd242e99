/*
 * Builds the market window's Android view tree in code and hands out grid cells for it. getLayout
 * makes an instance, and fillUpInParent must run before the other builders, because it stores the
 * Context and LayoutFactory that showPointer, getUnitRoot and getMiracleUnitRoot read from fields.
 * The window is a RelativeLayout holding tab images, a GridView, resource totals and coin and mojo
 * boxes, each tagged with an R.id so other code can find it. Each cell builder returns a fresh
 * RelativeLayout with the same set of child ids. Every bitmap goes through the one BitmapRes this
 * instance owns.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.Utils;

public class MarketLayout{
	/**
	 * The sliding arrow over the tab row; null until the first showPointer call, which creates it
	 * and adds it to _root.
	 */
	private ImageView _pointer;
	/**
	 * The window view; set once by fillUpInParent, and once it is non-null, later calls to that
	 * method just return it.
	 */
	private RelativeLayout _root;
	private LayoutFactory _factory;
	/**
	 * _context and _factory are stored by fillUpInParent and read by showPointer and both cell
	 * builders, so those methods rely on fillUpInParent having run first.
	 */
	private Context _context;
	
	//root public
	LayoutSize _newIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 5,7,82,74,800,480));
	/**
	 * Each tab has two boxes at the same left and top: a 74-high one for the _a image (plain id)
	 * and a 56-high one for the _b image (_click id). Lefts step by 90 (5, 95, 185, 275), leaving
	 * 8 between the 82-wide tabs.
	 */
	LayoutSize _newClickIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 5,7,82,56,800,480));
	LayoutSize _buildingIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 95,7,82,74,800,480));
	LayoutSize _buildingClickIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 95,7,82,56,800,480));
	LayoutSize _decorIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 185,7,82,74,800,480));
	LayoutSize _decorClickIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 185,7,82,56,800,480));
	LayoutSize _miracleIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 275,7,82,74,800,480));
	LayoutSize _miracleClickIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 275,7,82,56,800,480));
	/**
	 * Its own left and top are 0; fillUpInParent adds ALIGN_PARENT_RIGHT so the close button ends
	 * up in the top right corner.
	 */
	LayoutSize _closeClickIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,84,79,800,480));
	/**
	 * Coin and mojo boxes and their bold total texts; each text box starts inside its background,
	 * for coins 35 right and 5 down (467 against 432, 12 against 7).
	 */
	LayoutSize _coinsClickIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 432,7,144,52,800,480));
	LayoutSize _mojoClickIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 578,7,134,51,800,480));
	LayoutSize _coinsTxtIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 467,12,100,40,800,480));
	LayoutSize _mojoTxtIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 610,12,100,40,800,480));
	/**
	 * Only places the grid when it is added; fillUpInParent then replaces its width and height
	 * with FILL_PARENT and sets its top margin itself.
	 */
	LayoutSize _GridIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,80,800,429,800,480));
	LayoutSize _gridShadowSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,63,800,7,800,480));
	/**
	 * Four-number form, with no 800 and 480: read through getWidth for both side paddings, getTop
	 * for the top padding and getHeight for the bottom, so 0, 40, 0 and 25 as written.
	 */
	LayoutSize _GridIDPadding = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,40,0,25));
	/**
	 * Only its height (10) is read, as the grid's vertical spacing; no horizontal spacing is set.
	 */
	LayoutSize _GridIDSpacing = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,10,10));
	/**
	 * Only its height (51) is read, added to the tab row's top to give the grid's top margin.
	 */
	LayoutSize _marginSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,0,51,800,480));
	

	/**
	 * Resource totals row under the tabs: for wood, stone and metal, a 29x24 icon and then a 62x30
	 * text box starting 30 to its right, with the groups placed 92 apart (451, 543, 635).
	 */
	LayoutSize _woodImgSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 451,69,29,24,800,480));
	LayoutSize _woodTxtSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 481,66,62,30,800,480));
	LayoutSize _stoneImgSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 543,69,29,24,800,480));
	LayoutSize _stoneTxtSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 573,66,62,30,800,480));
	LayoutSize _metalImgSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 635,69,29,24,800,480));
	LayoutSize _metalTxtSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 665,66,62,30,800,480));
	/**
	 * Only its width (2) is read, as the left padding of the two texts on the discount badge.
	 */
	LayoutSize _TextPadding = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,2,0,800,480));
	
	/**
	 * Size of the arrow made by showPointer; its place comes from an entry of _pointerPoss.
	 */
	LayoutSize _pointerSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,61,61,800,480));
	/**
	 * Indexed by the type passed to showPointer: entries 1 to 3 give the arrow's left and top
	 * (185, 275, 365 across, 7 down) and, through their width of 50, how far it slides;
	 * getAnimation uses the height of entry 1.
	 */
	LayoutSize[] _pointerPoss = {//size + poss
			null,//unused
			new LayoutSize(new LayoutSize.Data(Screen.WVGA, 185,7,50,50,800,480)),
			new LayoutSize(new LayoutSize.Data(Screen.WVGA, 275,7,50,50,800,480)),
			new LayoutSize(new LayoutSize.Data(Screen.WVGA, 365,7,50,50,800,480))
		};
	
	// unit
	LayoutSize _unitIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,197,195,800,480));
	/**
	 * Boxes inside one 197x195 ordinary cell (_unitIDSize): the name strip across the top, then
	 * the type icon with the money text 4 to its right.
	 */
	LayoutSize _unitNameIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,5,197,40,800,480));
	LayoutSize _typeIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 15,42,26,26,800,480));
	LayoutSize _unitMoneyIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 45,40,100,30,800,480));
	/**
	 * Only its left and top place the resource column; the 0 width and height are replaced with
	 * WRAP_CONTENT after the column is added.
	 */
	LayoutSize _mSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 18,68,0,0,800,480));
	/**
	 * Used for the third small icon in the metal row: 26x22, which is 4 taller than the 18-high
	 * row icons.
	 */
	LayoutSize _gingerSnapSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,26,22,800,480));
	/**
	 * Each icon and count pair shares one row layout; the count box starts at 28, which is 2 past
	 * the 26-wide icon.
	 */
	LayoutSize _woodIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,26,18,800,480));
	LayoutSize _woodCountIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 28,0,100,17,800,480));
	LayoutSize _stoneIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,26,18,800,480));
	LayoutSize _stoneCountIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 28,0,100,17,800,480));
	LayoutSize _metalIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,26,18,800,480));
	LayoutSize _metalCountIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 28,0,100,17,800,480));

	LayoutSize _faceIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 75,47,95,95,800,480));
	LayoutSize _priceIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,142,100,35,800,480));
	/**
	 * _priceClickIDSize and _xpClickIDSize have width 0. Only their left, top and height matter,
	 * because the cell builders set the width to WRAP_CONTENT, and the labels in _priceIDSize and
	 * _xpIDSize follow them through RIGHT_OF with the 5-wide margins below.
	 */
	LayoutSize _priceClickIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 75,142,0,35,800,480));
	LayoutSize _priceClickMarginSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,5,0,800,480));
	LayoutSize _xpIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,157,100,35,800,480));
	LayoutSize _xpClickIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 75,157,0,35,800,480));
	LayoutSize _xpClickMarginSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,5,0,800,480));
	/**
	 * Time badge 50x50 at 20,125; the number text (at 25,128) and the unit text (at 25,145) both
	 * sit inside it, 17 apart vertically.
	 */
	LayoutSize _timeBgSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 20,125,50,50,800,480));
	LayoutSize _timeNumIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 25,128,40,40,800,480));
	LayoutSize _timeUnitDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 25,145,40,40,800,480));
	LayoutSize _lockIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 15,75,49,60,800,480));
	LayoutSize _unlockDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,155,190,40,800,480));
	LayoutSize _newIconSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 141,143,56,52,800,480));
	
	/**
	 * Badge box inside the cell; _offTextSize and _discountTextSize are measured from the badge,
	 * because their views are added to the badge and not to the cell.
	 */
	LayoutSize _discountIconSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 123,37,63,51,800,480));
	LayoutSize _offTextSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 36,19,20,25,800,480));
	LayoutSize _discountTextSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 15,5,42,30,800,480));
	LayoutSize _cellPointerSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 92,10,61,61,800,480));
	
	/**
	 * Miracle cell: the same 197 width as an ordinary cell but 365 high, with state and tip
	 * strips, a 142x269 face, a lock at 10 instead of 15, and an unlock strip near the bottom.
	 */
	LayoutSize _miracleUnitSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,197,365,800,480));
	LayoutSize _miracleStateSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,40,197,40,800,480));
	LayoutSize _miracleTipSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,295,197,40,800,480));
	LayoutSize _miracleFaceSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 44,48,142,269,800,480));
	LayoutSize _miracleLockSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 10,48,49,60,800,480));
	LayoutSize _miracleUnlockSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,327,197,40,800,480));
	
	/**
	 * Made in the constructor, handed to the factory before it adds images, and used directly for
	 * each bitmap loaded in this class.
	 */
	private BitmapRes _bitmapRes;
	
	public BitmapRes getBitmapRes(){
		return _bitmapRes;
	}

	/**
	 * The static flag is set before the constructor runs the field initializers, so all LayoutSize
	 * objects of the new instance are built while it is false. Being static, it stays false for
	 * any LayoutSize built later.
	 */
	public static MarketLayout getLayout(){
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = false;
		return new MarketLayout();
	}
	
	/**
	 * Private, so instances come only from getLayout.
	 */
	private MarketLayout(){
		_bitmapRes = new BitmapRes();
	}
	
	/**
	 * Builds the window once and adds it to parent at full size. A second call returns the first
	 * _root and ignores its arguments, so the context and factory given on the first call are the
	 * ones kept for later use.
	 */
	public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory) {
		if (null != _root){
			return _root;
		}
		
		// Set before any image is added, so the factory's image loads and the direct loads below
		// share this instance's BitmapRes.
		factory.setBitmapRes(_bitmapRes);
			
		this._context = context;
		this._factory = factory;
		
		
		_root = new RelativeLayout(context);
		_root.setId(R.id.id_market);
		_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.window)));
		factory.addChild(parent, _root, LayoutSize.getFullSize());

		View closeClick;
		// Large screens get the l_ drawable and others the b_ one; the box and the id are the same
		// either way.
		if(Utils.isLargeScreen(context)){
			closeClick = factory.addImageView(R.drawable.l_close_a, _root, _closeClickIDSize);
		}else{
			closeClick = factory.addImageView(R.drawable.b_close_a, _root, _closeClickIDSize);
		}
		closeClick.setId(R.id.id_close_click);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)closeClick.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		{//table
			GridView grid = new GridView(context);
			grid.setId(R.id.id_grid);
			grid.setBackgroundResource(R.drawable.inner_border);
		
			// With AUTO_FIT, a 197 column width and STRETCH_COLUMN_WIDTH, the grid fits as many
			// columns as its width allows and widens each to share the rest. With the figures as
			// written, an 800 width with 0 side padding and no horizontal spacing gives 4 columns
			// (788), with 12 spread over them.
			grid.setColumnWidth(_unitIDSize.getWidth());
			grid.setNumColumns(GridView.AUTO_FIT);
			grid.setGravity(Gravity.CENTER);
			grid.setVerticalSpacing(_GridIDSpacing.getHeight());
			
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			grid.setPadding(_GridIDPadding.getWidth(), _GridIDPadding.getTop(true), _GridIDPadding.getWidth(), _GridIDPadding.getHeight());
			
			factory.addChild(_root, grid, _GridIDSize);
			// After addChild, the size becomes FILL_PARENT so the grid fills the window below its
			// top margin, which is the tab row's top plus 51 (7 + 51 = 58 with the figures as
			// written).
			RelativeLayout.LayoutParams gridParam = (RelativeLayout.LayoutParams)grid.getLayoutParams();
			gridParam.topMargin = _newClickIDSize.getTop(true) + _marginSize.getHeight();
			gridParam.width = LayoutParams.FILL_PARENT;
			gridParam.height = LayoutParams.FILL_PARENT;
			
			//table title
	        factory.addImageView(R.drawable.market_show_wood, _root, _woodImgSize);
	        factory.addImageView(R.drawable.market_show_stone, _root, _stoneImgSize);
	        factory.addImageView(R.drawable.market_show_metal, _root, _metalImgSize);
	        
	        // Text size is half the box height divided by the factory's density; for the 30-high
	        // box on a density of 1.5 that is 30 / 2 / 1.5 = 10. The text starts as null.
	        factory.addTextView(_root, R.id.id_market_wood, null, 0xff733f01, _woodTxtSize.getHeight() / 2.0f / factory._density, Gravity.CENTER_VERTICAL, true, _woodTxtSize);
	        factory.addTextView(_root, R.id.id_market_stone, null, 0xff733f01, _stoneTxtSize.getHeight() / 2.0f / factory._density, Gravity.CENTER_VERTICAL, true, _stoneTxtSize);
	        factory.addTextView(_root, R.id.id_market_metal, null, 0xff733f01, _metalTxtSize.getHeight() / 2.0f / factory._density, Gravity.CENTER_VERTICAL, true, _metalTxtSize);
	        
	        // Order matters, because RelativeLayout draws children in the order they are added:
	        // the _b tab images go first, then the shadow, then the _a tab images, so the shadow
	        // covers the lower edge of the _b images and the _a images lie over both.
	        View titles;
	        if(Utils.isLargeScreen(context)){
		        titles = factory.addImageView(R.drawable.l_hot_b, _root, _newClickIDSize);
		        titles.setId(R.id.id_new_click);
		        
		        titles = factory.addImageView(R.drawable.l_building_b, _root, _buildingClickIDSize);
		        titles.setId(R.id.id_building_click);
		        
		        titles = factory.addImageView(R.drawable.l_decorate_b, _root, _decorClickIDSize);
		        titles.setId(R.id.id_decorate_click);
		        
		        titles = factory.addImageView(R.drawable.l_miracle_b, _root, _miracleClickIDSize);
		        titles.setId(R.id.id_miracle_click);
	        }else{
		        titles = factory.addImageView(R.drawable.b_new_b, _root, _newClickIDSize);
		        titles.setId(R.id.id_new_click);
		        
		        titles = factory.addImageView(R.drawable.b_building_b, _root, _buildingClickIDSize);
		        titles.setId(R.id.id_building_click);
		        
		        titles = factory.addImageView(R.drawable.b_decorate_b, _root, _decorClickIDSize);
		        titles.setId(R.id.id_decorate_click); 
		        
		        titles = factory.addImageView(R.drawable.b_miracle_b, _root, _miracleClickIDSize);
		        titles.setId(R.id.id_miracle_click);
	        }
	        
	        ImageView gridBalock = new ImageView(_context);
	        gridBalock.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.inner_border_shadow)));
	        factory.addChild(_root, gridBalock, _gridShadowSize);
	        gridParam = (RelativeLayout.LayoutParams)gridBalock.getLayoutParams();
			// Puts the shadow's bottom on the _b tabs' bottom: 7 + 56 - 7 = 56 as top, so with its
			// 7 height it covers 56 to 63, the last rows of the 56-high tabs.
			gridParam.topMargin = _newClickIDSize.getTop(true) + _newClickIDSize.getHeight() - _gridShadowSize.getHeight();
			gridParam.width = LayoutParams.FILL_PARENT;

	        if(Utils.isLargeScreen(context)){
		        titles = factory.addImageView(R.drawable.l_hot_a, _root, _newIDSize);
		        titles.setId(R.id.id_new);
		        
		        titles = factory.addImageView(R.drawable.l_building_a, _root, _buildingIDSize);
		        titles.setId(R.id.id_building);
		        
		        titles = factory.addImageView(R.drawable.l_decorate_a, _root, _decorIDSize);
		        titles.setId(R.id.id_decorate);

		        titles = factory.addImageView(R.drawable.l_miracle_a, _root, _miracleIDSize);
		        titles.setId(R.id.id_miracle);
	        }else{
		        titles = factory.addImageView(R.drawable.b_new_a, _root, _newIDSize);
		        titles.setId(R.id.id_new);
		        
		        titles = factory.addImageView(R.drawable.b_building_a, _root, _buildingIDSize);
		        titles.setId(R.id.id_building);
		        
		        titles = factory.addImageView(R.drawable.b_decorate_a, _root, _decorIDSize);
		        titles.setId(R.id.id_decorate);

		        titles = factory.addImageView(R.drawable.b_miracle_a, _root, _miracleIDSize);
		        titles.setId(R.id.id_miracle);
	        }
			
		}//table

		{//coins and mojo
			View coinsBg;
			
			if(Utils.isLargeScreen(context)){
				coinsBg = factory.addImageView(R.drawable.l_coins_bg, _root, _coinsClickIDSize);
				coinsBg.setId(R.id.id_coins_click);
				
				// The mojo box goes through addImageView2 with two drawables, where the coin box
				// takes one through addImageView.
				coinsBg = factory.addImageView2(R.drawable.l_mojo_bg_a, R.drawable.l_mojo_bg_b, _root, _mojoClickIDSize);
				coinsBg.setId(R.id.id_mojo_click);
			}else{
				coinsBg = factory.addImageView(R.drawable.coins_bg, _root, _coinsClickIDSize);
				coinsBg.setId(R.id.id_coins_click);
				
				coinsBg = factory.addImageView2(R.drawable.mojo_bg_a, R.drawable.mojo_bg_b, _root, _mojoClickIDSize);
				coinsBg.setId(R.id.id_mojo_click);
			}

			// Divisor 2.2 instead of 2.0 gives slightly smaller text: a 40-high box gives 40 /
			// 2.2, about 18.2, before dividing by density.
			TextView coinsTxt = factory.addTextView(_root, R.id.id_coins_txt, null, 0xff733f01, _coinsTxtIDSize.getHeight() / 2.2f / factory._density, Gravity.CENTER_VERTICAL, true, _coinsTxtIDSize);
			coinsTxt.setTypeface(null, Typeface.BOLD);
			
			TextView mojoTxt = factory.addTextView(_root, R.id.id_mojo_txt, null, 0xff235d86, _mojoTxtIDSize.getHeight() / 2.2f / factory._density, Gravity.CENTER_VERTICAL, true, _mojoTxtIDSize);
			mojoTxt.setTypeface(null, Typeface.BOLD);
		}//coins and mojo
	
		return _root;

	}

	/**
	 * type picks an entry of _pointerPoss (1 to 3). The arrow view is made on the first call only,
	 * so its margins come from that call's entry, and later calls with another type leave it where
	 * it was.
	 */
	public void showPointer(int type) {
		LayoutSize lt = _pointerPoss[type];
		if(null == _pointer){
			_pointer = new ImageView(_context);
			// Loaded by file name through another overload of load, not by resource id as
			// elsewhere.
			_pointer.setImageBitmap(_bitmapRes.load(_context, "b_arrow_left.png"));
			_factory.addChild(_root, _pointer, _pointerSize);
			LayoutParams layoutParams = _pointer.getLayoutParams();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layoutParams;
			params.leftMargin = lt.getLeft(true);
			params.topMargin = lt.getTop(true);
		}
		// An animation is built only when the view has none, which is the case on the first call
		// and after hidePointer clears it. Showing the arrow again after a hide therefore rebuilds
		// the animation from the current entry's width.
		Animation animation = _pointer.getAnimation();
		if(null== animation){
			// Slides left by the entry's width (50 with the figures as written) and back, one
			// second each way, without end; REVERSE plays the return leg backwards instead of
			// jumping to the start.
			animation = new TranslateAnimation(0, -lt.getWidth(), 0, 0);
			animation.setDuration(1000);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setRepeatCount(Animation.INFINITE);
			_pointer.setAnimation(animation);
		}
		// Called on each showPointer call, including when the animation is reused, so the slide
		// restarts from its beginning.
		animation.start();
		
		if(null != _pointer){
			_pointer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Does nothing before the first showPointer. INVISIBLE keeps the arrow's space in the layout,
	 * and clearing the animation removes it from the view, so the next showPointer builds a new
	 * one.
	 */
	public void hidePointer(){
		if(null != _pointer){
			_pointer.setVisibility(View.INVISIBLE);
			_pointer.clearAnimation();
		}
	}
	
	/**
	 * Builds one ordinary cell and returns it; a new tree is made on every call and nothing is
	 * cached.
	 */
	public View getUnitRoot() {//unit
		// Set again on every cell build, so the images below go through this layout's BitmapRes
		// whatever the factory held before.
		_factory.setBitmapRes(_bitmapRes);
		RelativeLayout unitRoot = new RelativeLayout(_context);
		// AbsListView.LayoutParams is the type a GridView expects on its item views; the cell is
		// fixed at 197x195 as written.
		AbsListView.LayoutParams rootParams = new AbsListView.LayoutParams(_unitIDSize.getWidth(),
				_unitIDSize.getHeight());
		unitRoot.setLayoutParams(rootParams);
		unitRoot.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.grid_unit_bg)));
		
		_factory.addTextView(unitRoot, R.id.id_unit_name, null, 0xff876700, _unitNameIDSize.getHeight() / 2.2f / _factory._density,
				Gravity.CENTER, true, _unitNameIDSize);

		View type = _factory.addImageView(R.drawable.coins, unitRoot, _typeIDSize);
		type.setId(R.id.id_unit_type);

		_factory.addTextView(unitRoot, R.id.id_unit_money, null, 0xff381e00, _unitMoneyIDSize.getHeight() / 2.0f
				/ _factory._density, Gravity.CENTER_VERTICAL, true, _unitMoneyIDSize);

		// A vertical LinearLayout stacks the three resource rows from the _mSize point;
		// WRAP_CONTENT replaces the 0 width and height so the column takes the size of its rows.
		LinearLayout m = new LinearLayout(_context);
		m.setOrientation(LinearLayout.VERTICAL);
		_factory.addChild(unitRoot, m, _mSize);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)m.getLayoutParams();
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		

		// Each row is its own RelativeLayout, so the icon and count boxes inside it are measured
		// from the row and not from the cell.
		RelativeLayout wood = new RelativeLayout(_context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		wood.setLayoutParams(layoutParams);
		m.addView(wood);
		View woodIcon = _factory.addImageView(R.drawable.market_wood, wood, _woodIDSize);
		woodIcon.setId(R.id.id_unit_wood_icon);
		_factory.addTextView(wood, R.id.id_unit_wood_nums, null, 0xff381e00, _woodCountIDSize
				.getHeight()
				/ 1.25f / _factory._density, Gravity.LEFT, true, _woodCountIDSize);

		RelativeLayout stone = new RelativeLayout(_context);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stone.setLayoutParams(layoutParams);
		m.addView(stone);
		View stoneIcon = _factory.addImageView(R.drawable.market_stone, stone, _stoneIDSize);
		stoneIcon.setId(R.id.id_unit_stone_icon);
		_factory.addTextView(stone, R.id.id_unit_stone_nums, null, 0xff381e00, _stoneCountIDSize
				.getHeight()
				/ 1.25f / _factory._density, Gravity.LEFT, true, _stoneCountIDSize);

		RelativeLayout metal = new RelativeLayout(_context);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		metal.setLayoutParams(layoutParams);
		m.addView(metal);
		View metalIcon = _factory.addImageView(R.drawable.market_metal, metal, _metalIDSize);
		metalIcon.setId(R.id.id_unit_metal_icon);
		_factory.addTextView(metal, R.id.id_unit_metal_nums, null, 0xff381e00, _metalCountIDSize
				.getHeight()
				/ 1.25f / _factory._density, Gravity.LEFT, true, _metalCountIDSize);

		// Each small icon is added to a row after that row's icon and at the same spot, so it is
		// drawn over the row icon; only the metal row's icon uses the taller _gingerSnapSize box.
		View imgIcon = _factory.addImageView(R.drawable.small_icon_1, wood, _woodIDSize);
		imgIcon.setId(R.id.id_unit_mistletoe_icon);
		imgIcon = _factory.addImageView(R.drawable.small_icon_2, stone, _stoneIDSize);
		imgIcon.setId(R.id.id_unit_iceball_icon);
		imgIcon = _factory.addImageView(R.drawable.small_icon_3, metal, _gingerSnapSize);
		imgIcon.setId(R.id.id_unit_gingersnap_icon);
		
		ImageView timebg = (ImageView)_factory.addImageView(R.drawable.market_time_bg,
				unitRoot, _timeBgSize);
		timebg.setId(R.id.id_unit_timebg);
		timebg.setScaleType(ImageView.ScaleType.FIT_XY);


		// Created with no image, with FIT_CENTER, so any image later set on it is scaled to fit
		// the 95x95 box without changing its proportions.
		ImageView faceI = new ImageView(_context);
		faceI.setId(R.id.id_unit_face);
		faceI.setScaleType(ScaleType.FIT_CENTER);
		_factory.addChild(unitRoot, faceI, _faceIDSize);

		ImageView lockIcon = new ImageView(_context);
		lockIcon.setId(R.id.id_unit_lock);
		lockIcon.setScaleType(ScaleType.FIT_CENTER);
		lockIcon.setImageDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.lock)));
		_factory.addChild(unitRoot, lockIcon, _lockIDSize);
		
		// The XP value has WRAP_CONTENT width, and the label from R.string.market_xp follows it
		// through RIGHT_OF with a 5 margin, so the label moves with the length of the value; this
		// replaces the label's own left of 0.
		TextView xpText = _factory.addTextView(unitRoot, R.id.id_unit_xp, null, 0xff876700, _xpClickIDSize.getHeight() / 2.5f / _factory._density,
				Gravity.LEFT, true, _xpClickIDSize);
		RelativeLayout.LayoutParams paramX = (RelativeLayout.LayoutParams)xpText.getLayoutParams();
		paramX.width = LayoutParams.WRAP_CONTENT;
		TextView xText = _factory.addTextView(unitRoot, R.id.id_unit_x, _context.getString(R.string.market_xp), 0xff876700, _xpIDSize.getHeight() / 2.5f / _factory._density,
				Gravity.LEFT, true, _xpIDSize);
		RelativeLayout.LayoutParams paramP = (RelativeLayout.LayoutParams)xText.getLayoutParams();
		paramP.addRule(RelativeLayout.RIGHT_OF, R.id.id_unit_xp);
		paramP.leftMargin = _xpClickMarginSize.getWidth();
		
		// The price pair is built the same way: a value with WRAP_CONTENT width, then the
		// R.string.market_conis label placed right of it with a 5 gap.
		TextView priceText = _factory.addTextView(unitRoot, R.id.id_unit_price, null, 0xff876700, _priceClickIDSize.getHeight() / 2.5f / _factory._density,
				Gravity.LEFT, true, _priceClickIDSize);
		paramX = (RelativeLayout.LayoutParams)priceText.getLayoutParams();
		paramX.width = LayoutParams.WRAP_CONTENT;
		TextView pText = _factory.addTextView(unitRoot, R.id.id_unit_p, _context.getString(R.string.market_conis), 0xff876700, _priceIDSize.getHeight() / 2.5f / _factory._density,
				Gravity.LEFT, true, _priceIDSize);
		paramP = (RelativeLayout.LayoutParams)pText.getLayoutParams();
		paramP.addRule(RelativeLayout.RIGHT_OF, R.id.id_unit_price);
		paramP.leftMargin = _priceClickMarginSize.getWidth();

		// Time number and unit texts use divisors 2.0 and 2.5 on their 40 boxes, so the unit text
		// is the smaller; the unlock text uses 3.0 on a 40 box.
		_factory.addTextView(unitRoot, R.id.id_unit_timenum, null, 0xff733f01, _timeNumIDSize.getHeight() / 2.0f
				/ _factory._density, Gravity.CENTER_HORIZONTAL, true, _timeNumIDSize);
		_factory.addTextView(unitRoot, R.id.id_unit_timeunit, null, 0xff733f01, _timeUnitDSize.getHeight() / 2.5f
				/ _factory._density, Gravity.CENTER_HORIZONTAL, true, _timeUnitDSize);
		_factory.addTextView(unitRoot, R.id.id_unit_unlock, null, 0xff733f01, _unlockDSize.getHeight() / 3.0f
				/ _factory._density, Gravity.CENTER_HORIZONTAL, true, _unlockDSize);
		
		View newIcon = _factory.addImageView(R.drawable.market_new_icon,
				unitRoot, _newIconSize);
		newIcon.setId(R.id.id_market_new_icon);
		// 141 + 56 = 197, the cell width, so at the designed width, aligning to the parent's right
		// edge puts the icon's right edge where its own box would.
		params = (RelativeLayout.LayoutParams)newIcon.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		// The badge is a RelativeLayout and not an image, so the two texts below can be added
		// inside it.
		RelativeLayout offbg = new RelativeLayout(_context);
		offbg.setId(R.id.id_market_discount_icon);
		offbg.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.market_off_bg)));
		_factory.addChild(unitRoot, offbg, _discountIconSize);
		
		// Text size, colour, line mode and padding are set directly here instead of through
		// addTextView; the size is half the 25 box height over density.
		RotateTextView offtext = new RotateTextView(_context);
		offtext.setText(_context.getString(R.string.market_off));
		offtext.setTextColor(0xffffffff);
		offtext.setSingleLine(true);
		offtext.setTextSize(_offTextSize.getHeight()/2.0f/_factory._density);
		offtext.setGravity(Gravity.LEFT);
		offtext.setPadding(_TextPadding.getWidth(), 0, 0, 0);
		_factory.addChild(offbg, offtext, _offTextSize);
		
		
		RotateTextView discountText = new RotateTextView(_context);
		// The text is set when the cell is built; the view can be found in the cell through
		// id_market_discount_text.
		discountText.setText("80%");
		discountText.setTypeface(null, Typeface.BOLD);
		discountText.setTextColor(0xffffffff);
		discountText.setSingleLine(true);
		discountText.setTextSize(_discountTextSize.getHeight()/2.0f/_factory._density);
		discountText.setGravity(Gravity.LEFT);
		discountText.setPadding(_TextPadding.getWidth(), 0, 0, 0);
		discountText.setId(R.id.id_market_discount_text);
		_factory.addChild(offbg, discountText, _discountTextSize);
		
		// The cell's own down arrow is visible as built; it is found through id_market_pointer.
		ImageView pointer = new ImageView(_context);
		pointer.setId(R.id.id_market_pointer);
		pointer.setImageBitmap(_bitmapRes.load(_context, "b_arrow_down.png"));
		_factory.addChild(unitRoot, pointer, _cellPointerSize);

		return unitRoot;
	}//unit

	
	/**
	 * Builds one miracle cell. It uses the same child ids as getUnitRoot, so id lookups work on
	 * either kind of cell, but it is taller and adds the state and tip texts. It also uses a
	 * larger face and a different lock and unlock placement, and its name text is larger (divisor
	 * 2.0 instead of 2.2).
	 */
	public View getMiracleUnitRoot() {//unit
		_factory.setBitmapRes(_bitmapRes);
		RelativeLayout unitRoot = new RelativeLayout(_context);
		AbsListView.LayoutParams rootParams = new AbsListView.LayoutParams(_miracleUnitSize.getWidth(),
				_miracleUnitSize.getHeight());
		unitRoot.setLayoutParams(rootParams);
		unitRoot.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.grid_miracleunit_bg)));
		
		_factory.addTextView(unitRoot, R.id.id_unit_name, null, 0xff876700, _unitNameIDSize.getHeight() / 2.0f / _factory._density,
				Gravity.CENTER, true, _unitNameIDSize);

		View type = _factory.addImageView(R.drawable.coins, unitRoot, _typeIDSize);
		type.setId(R.id.id_unit_type);

		_factory.addTextView(unitRoot, R.id.id_unit_money, null, 0xff381e00, _unitMoneyIDSize.getHeight() / 2.0f
				/ _factory._density, Gravity.CENTER_VERTICAL, true, _unitMoneyIDSize);

		_factory.addTextView(unitRoot, R.id.id_unit_state, null, 0xffec9702, _miracleStateSize.getHeight() / 2.0f / _factory._density,
				Gravity.CENTER, true, _miracleStateSize);
		
		// The tip is the only text here given false as addTextView's boolean argument, and it gets
		// fixed text from R.string.market_create_onlyone.
		_factory.addTextView(unitRoot, R.id.id_unit_tip, _context.getString(R.string.market_create_onlyone), 0xff876700, _miracleTipSize.getHeight() / 2.5f / _factory._density,
				Gravity.CENTER, false, _miracleTipSize);
		
		LinearLayout m = new LinearLayout(_context);
		m.setOrientation(LinearLayout.VERTICAL);
		_factory.addChild(unitRoot, m, _mSize);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)m.getLayoutParams();
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;

		RelativeLayout wood = new RelativeLayout(_context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		wood.setLayoutParams(layoutParams);
		m.addView(wood);
		View woodIcon = _factory.addImageView(R.drawable.market_wood, wood, _woodIDSize);
		woodIcon.setId(R.id.id_unit_wood_icon);
		_factory.addTextView(wood, R.id.id_unit_wood_nums, null, 0xff381e00, _woodCountIDSize
				.getHeight()
				/ 1.25f / _factory._density, Gravity.LEFT, true, _woodCountIDSize);

		RelativeLayout stone = new RelativeLayout(_context);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stone.setLayoutParams(layoutParams);
		m.addView(stone);
		View stoneIcon = _factory.addImageView(R.drawable.market_stone, stone, _stoneIDSize);
		stoneIcon.setId(R.id.id_unit_stone_icon);
		_factory.addTextView(stone, R.id.id_unit_stone_nums, null, 0xff381e00, _stoneCountIDSize
				.getHeight()
				/ 1.25f / _factory._density, Gravity.LEFT, true, _stoneCountIDSize);

		RelativeLayout metal = new RelativeLayout(_context);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		metal.setLayoutParams(layoutParams);
		m.addView(metal);
		View metalIcon = _factory.addImageView(R.drawable.market_metal, metal, _metalIDSize);
		metalIcon.setId(R.id.id_unit_metal_icon);
		_factory.addTextView(metal, R.id.id_unit_metal_nums, null, 0xff381e00, _metalCountIDSize
				.getHeight()
				/ 1.25f / _factory._density, Gravity.LEFT, true, _metalCountIDSize);

		ImageView timebg = (ImageView)_factory.addImageView(R.drawable.market_time_bg, unitRoot, _timeBgSize);
		timebg.setId(R.id.id_unit_timebg);
		timebg.setScaleType(ImageView.ScaleType.FIT_XY);


		ImageView faceI = new ImageView(_context);
		faceI.setId(R.id.id_unit_face);
		faceI.setScaleType(ScaleType.FIT_CENTER);
		_factory.addChild(unitRoot, faceI, _miracleFaceSize);

		ImageView lockIcon = new ImageView(_context);
		lockIcon.setId(R.id.id_unit_lock);
		lockIcon.setScaleType(ScaleType.FIT_CENTER);
		lockIcon.setImageDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.lock)));
		_factory.addChild(unitRoot, lockIcon, _miracleLockSize);
		
		TextView xpText = _factory.addTextView(unitRoot, R.id.id_unit_xp, null, 0xff876700, _xpClickIDSize.getHeight() / 2.5f / _factory._density,
				Gravity.LEFT, true, _xpClickIDSize);
		RelativeLayout.LayoutParams paramX = (RelativeLayout.LayoutParams)xpText.getLayoutParams();
		paramX.width = LayoutParams.WRAP_CONTENT;
		TextView xText = _factory.addTextView(unitRoot, R.id.id_unit_x, _context.getString(R.string.market_xp), 0xff876700, _xpIDSize.getHeight() / 2.5f / _factory._density,
				Gravity.LEFT, true, _xpIDSize);
		RelativeLayout.LayoutParams paramP = (RelativeLayout.LayoutParams)xText.getLayoutParams();
		paramP.addRule(RelativeLayout.RIGHT_OF, R.id.id_unit_xp);
		paramP.leftMargin = _xpClickMarginSize.getWidth();
		
		TextView priceText = _factory.addTextView(unitRoot, R.id.id_unit_price, null, 0xff876700, _priceClickIDSize.getHeight() / 2.5f / _factory._density,
				Gravity.LEFT, true, _priceClickIDSize);
		paramX = (RelativeLayout.LayoutParams)priceText.getLayoutParams();
		paramX.width = LayoutParams.WRAP_CONTENT;
		TextView pText = _factory.addTextView(unitRoot, R.id.id_unit_p, _context.getString(R.string.market_conis), 0xff876700, _priceIDSize.getHeight() / 2.5f / _factory._density,
				Gravity.LEFT, true, _priceIDSize);
		paramP = (RelativeLayout.LayoutParams)pText.getLayoutParams();
		paramP.addRule(RelativeLayout.RIGHT_OF, R.id.id_unit_price);
		paramP.leftMargin = _priceClickMarginSize.getWidth();

		_factory.addTextView(unitRoot, R.id.id_unit_timenum, null, 0xff733f01, _timeNumIDSize.getHeight() / 2.0f
				/ _factory._density, Gravity.CENTER_HORIZONTAL, true, _timeNumIDSize);
		_factory.addTextView(unitRoot, R.id.id_unit_timeunit, null, 0xff733f01, _timeUnitDSize.getHeight() / 2.5f
				/ _factory._density, Gravity.CENTER_HORIZONTAL, true, _timeUnitDSize);
		// The unlock text sits in the miracle strip at 327 and uses divisor 2.5, against 3.0 in
		// the ordinary cell.
		_factory.addTextView(unitRoot, R.id.id_unit_unlock, null, 0xff733f01, _miracleUnlockSize.getHeight() / 2.5f
				/ _factory._density, Gravity.CENTER_HORIZONTAL, true, _miracleUnlockSize);
		
		View imgIcon = _factory.addImageView(R.drawable.small_icon_1, wood, _woodIDSize);
		imgIcon.setId(R.id.id_unit_mistletoe_icon);
		imgIcon = _factory.addImageView(R.drawable.small_icon_2, stone, _stoneIDSize);
		imgIcon.setId(R.id.id_unit_iceball_icon);
		imgIcon = _factory.addImageView(R.drawable.small_icon_3, metal, _gingerSnapSize);
		imgIcon.setId(R.id.id_unit_gingersnap_icon);
		
		
		View newIcon = _factory.addImageView(R.drawable.market_new_icon,
				unitRoot, _newIconSize);
		newIcon.setId(R.id.id_market_new_icon);
		// GONE takes the icon out of layout and drawing; in the ordinary cell it is shown and
		// aligned to the right instead.
		newIcon.setVisibility(View.GONE);
		
		RelativeLayout offbg = new RelativeLayout(_context);
		offbg.setId(R.id.id_market_discount_icon);
		offbg.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.market_off_bg)));
		_factory.addChild(unitRoot, offbg, _discountIconSize);
		
		RotateTextView offtext = new RotateTextView(_context);
		offtext.setText(_context.getString(R.string.market_off));
		offtext.setTextColor(0xffffffff);
		offtext.setSingleLine(true);
		offtext.setTextSize(_offTextSize.getHeight()/2.0f/_factory._density);
		offtext.setGravity(Gravity.LEFT);
		offtext.setPadding(_TextPadding.getWidth(), 0, 0, 0);
		_factory.addChild(offbg, offtext, _offTextSize);
		
		
		RotateTextView discountText = new RotateTextView(_context);
		discountText.setText("80%");
		discountText.setTypeface(null, Typeface.BOLD);
		discountText.setTextColor(0xffffffff);
		discountText.setSingleLine(true);
		discountText.setTextSize(_discountTextSize.getHeight()/2.0f/_factory._density);
		discountText.setGravity(Gravity.LEFT);
		discountText.setPadding(_TextPadding.getWidth(), 0, 0, 0);
		discountText.setId(R.id.id_market_discount_text);
		_factory.addChild(offbg, discountText, _discountTextSize);
		
		ImageView pointer = new ImageView(_context);
		pointer.setId(R.id.id_market_pointer);
		pointer.setImageBitmap(_bitmapRes.load(_context, "b_arrow_down.png"));
		_factory.addChild(unitRoot, pointer, _cellPointerSize);

		return unitRoot;
	}//unit
	
	/**
	 * Returns a new animation on each call, attached to no view: a vertical slide down by the
	 * height of _pointerPoss[1] (50 with the figures as written) and back, one second each way,
	 * without end. start() is already called, so the slide begins once the caller attaches it to a
	 * view.
	 */
	public Animation getAnimation(){
		Animation animation = new TranslateAnimation(
				0, 0, 0,  _pointerPoss[1].getHeight());
		animation.setDuration(1000);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		animation.start();
		return animation;
	}
	
}
