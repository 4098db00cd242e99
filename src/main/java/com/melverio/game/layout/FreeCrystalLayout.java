/*
 * Builds a dialog with a scrolling list: a full-screen dimmed backdrop holding a centered panel
 * with a title image, a close button and a ListView. It also builds rows for that list.
 * fillUpInParent builds the dialog once and keeps the context and factory. getUtilRoot reuses them
 * to build a fresh row on each call, so it must be called after fillUpInParent. Every row reuses
 * the same child ids. getLayout sets the shared LayoutSize scaling flag before construction.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class FreeCrystalLayout{

	LayoutSize _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,629,435,800,480));
	LayoutSize _titleSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,333,87,800,480));
	LayoutSize _closeSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,65,69,800,480));
	LayoutSize _freeListSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 40,75,545,300,800,480));
	/**
	 * Only the width of this size is used, as the list's left and right padding.
	 */
	LayoutSize _freeListPadding=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,5,5,800,480));
	
	/**
	 * A row is 629 by 90 in design units, the panel's full width, even though the list itself is
	 * 545 wide.
	 */
	LayoutSize _unitSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,629,90,800,480));
	LayoutSize _faceSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 10,0,72,72,800,480));
	LayoutSize _desSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 105,0,280,70,800,480));
	LayoutSize _rateBtnSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 405,0,123,35,800,480));
	
	
	private Context _context;
	private LayoutFactory _factory;
	
	private RelativeLayout _bg;
	private RelativeLayout _root;
	
	private BitmapRes _bitmapRes;
	
	public static FreeCrystalLayout getLayout() {
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
		return new FreeCrystalLayout();
	}
	
	private FreeCrystalLayout() {
		_bitmapRes = new BitmapRes();
	}

	public BitmapRes getBitmapRes() {
		return _bitmapRes;
	}

	/**
	 * The dialog is built on the first call only, and later calls return the same panel. The first
	 * call also stores the context and factory that getUtilRoot needs.
	 */
	public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory) {
		if(_root != null){
			return _root;
		}
		
		factory.setBitmapRes(_bitmapRes);
		
		_context = context;
		_factory = factory;
		
		_bg = new RelativeLayout(context);
		_bg.setId(R.id.id_free_crystal_bg);
		factory.addChild(parent, _bg, LayoutSize.getFullSize());
		// 0x78000000 is black at alpha 120 of 255.
		_bg.setBackgroundDrawable(new ColorDrawable(0x78000000));
		
		_root = new RelativeLayout(context);
		factory.addChild(_bg, _root, _rootSize);
		_root.setId(R.id.id_free_crystal);
		
		_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.free_bg)));
		((RelativeLayout.LayoutParams)_root.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		
		ImageView freeCrystal=new ImageView(context);
		freeCrystal.setScaleType(ScaleType.FIT_XY);
		freeCrystal.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.freecrystals_title)));
		factory.addChild(_root, freeCrystal, _titleSize);
		((RelativeLayout.LayoutParams)freeCrystal.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		View close = factory.addImageView2(R.drawable.b_happyclose_a, R.drawable.b_happyclose_b, _root, _closeSize);
		close.setId(R.id.id_free_crystal_close);
		((RelativeLayout.LayoutParams)close.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		Drawable div = new ColorDrawable(0xff995c01);
		ListView freeList = new ListView(context);
		freeList.setPadding(_freeListPadding.getWidth(), 0, _freeListPadding.getWidth(), 0);
		// A transparent cache color hint keeps the list from painting a solid color behind rows
		// while it scrolls over the bitmap background.
		freeList.setCacheColorHint(0x00000000);
		freeList.setId(R.id.id_free_crystal_list);
		freeList.setSelector(R.drawable.list_bk);
		freeList.setScrollbarFadingEnabled(true);
		freeList.setDivider(div);
		// The divider height is in raw pixels, so it does not follow the design scaling.
		freeList.setDividerHeight(2);
		factory.addChild(_root, freeList, _freeListSize);
		
		return _root;
	}
	

	/**
	 * Builds one new list row on each call and loads a new font each time. Before fillUpInParent
	 * has run, _factory is null and this throws a NullPointerException.
	 */
	public View getUtilRoot(){
		CustomizeFontMgr font = new CustomizeFontMgr();
		font.init(_context, "arial.ttf");
		
		// Points the factory back at this layout's BitmapRes, so the row's images go through it
		// even if the factory was handed another layout's BitmapRes in the meantime.
		_factory.setBitmapRes(_bitmapRes);
		RelativeLayout unitRoot = new RelativeLayout(_context);
		// A ListView needs AbsListView.LayoutParams on its rows. The row height is fixed at the
		// scaled value of 90.
		unitRoot.setLayoutParams( new AbsListView.LayoutParams(_unitSize.getWidth(), _unitSize.getHeight()));
		
		
		ImageView rateIcon = new ImageView(_context);
		rateIcon.setScaleType(ScaleType.FIT_XY);
		rateIcon.setId(R.id.id_free_crystal_face);
		_factory.addChild(unitRoot, rateIcon, _faceSize);
		((RelativeLayout.LayoutParams)rateIcon.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
		
		// Text size is the box height over 4 over the density. A height of 70 at a density of 2
		// gives 8.75.
		TextView des = _factory.addTextView(unitRoot, R.id.id_free_crystal_des, null,  0xff301a01, _desSize.getHeight()/4f/_factory._density,  Gravity.CENTER_VERTICAL, false, _desSize);
		((RelativeLayout.LayoutParams) des.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
		font.setFontAndBoldStyle(des);
	
		View rate = _factory.addImageView2(R.drawable.b_rate_a, R.drawable.b_rate_b, unitRoot, _rateBtnSize);
		rate.setId(R.id.id_free_crystal_rate);
		((RelativeLayout.LayoutParams)rate.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
		
		// The download button uses the same size and position as the rate button, so the two
		// occupy the same spot, each centered vertically.
		View download = _factory.addImageView2(R.drawable.b_download_a, R.drawable.b_download_b, unitRoot, _rateBtnSize);
		download.setId(R.id.id_free_crystal_download);
		((RelativeLayout.LayoutParams)download.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
		
		return unitRoot;
	
	}
}
