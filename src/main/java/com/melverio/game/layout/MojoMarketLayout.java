/*
 * Builds a full-screen shop panel: a root with a background image, a close button at the top
 * right, a centered heading image, an email text, a free-crystals button with a disabled image on
 * top of it, and six item cells in a two-column, three-row grid. getLayout sets the static
 * LayoutSize scaling flag to false before construction, so the LayoutSize fields are built with it
 * already cleared. fillUpInParent creates everything once through the given LayoutFactory and
 * stores bitmaps in this object's BitmapRes. Each cell holds the same set of views, and each view
 * gets an id numbered 1 to 6 after its cell, so other code can address every cell by number.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.layout.LayoutSize.Data;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class MojoMarketLayout {

	private RelativeLayout _root;
	
	/**
	 * _context and _factory are set at the start of fillUpInParent and read only inside it, so
	 * they must not be used before that first call.
	 */
	private Context _context;
	private LayoutFactory _factory;
	/**
	 * The six cell containers; each is a RelativeLayout, so the child boxes below are measured
	 * from the cell's own top-left corner.
	 */
	private RelativeLayout _crystalItem1;
	private RelativeLayout _crystalItem2;

	private RelativeLayout _crystalItem3;
	private RelativeLayout _crystalItem4;
	private RelativeLayout _crystalItem5;	
	private RelativeLayout _crystalItem6;	
	
	LayoutSize _crystalshopSize = new LayoutSize(new Data(Screen.WVGA, 0, 18, 330, 49, 800, 480));
	LayoutSize _closeClickIDSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 67, 67, 800, 480));

	LayoutSize _contactSize = new LayoutSize(new Data(Screen.WVGA, 400, 410, 400, 45, 800, 480));
	LayoutSize _freeSize = new LayoutSize(new Data(Screen.WVGA, 55, 410, 167, 41, 800, 480));
	
	/**
	 * The grid uses columns at x 55 and 436 and rows at y 84, 191 and 298; with cells 351 by 94,
	 * that leaves a 30-unit gap between columns (436 - 406) and a 13-unit gap between rows (191 -
	 * 178).
	 */
	LayoutSize _crystalItem1Size = new LayoutSize(new Data(Screen.WVGA, 55, 84, 351, 94, 800, 480));
	LayoutSize _crystalItem2Size = new LayoutSize(new Data(Screen.WVGA, 436, 84, 351, 94, 800, 480));
	
	LayoutSize _crystalItem3Size = new LayoutSize(new Data(Screen.WVGA, 55, 191, 351, 94, 800, 480));
	LayoutSize _crystalItem4Size = new LayoutSize(new Data(Screen.WVGA, 436, 191, 351, 94, 800, 480));
	
	LayoutSize _crystalItem5Size = new LayoutSize(new Data(Screen.WVGA, 55, 298, 351, 94, 800, 480));
	LayoutSize _crystalItem6Size = new LayoutSize(new Data(Screen.WVGA, 436, 298, 351, 94, 800, 480));
	
	/**
	 * These boxes are shared by all six cells and are relative to a cell: the background fills the
	 * whole 351 by 94 cell, and the icon takes its left 91 units.
	 */
	LayoutSize _bgSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 351, 94, 800, 480));
	LayoutSize _mojoNumSize = new LayoutSize(new Data(Screen.WVGA, 100, 25, 80, 45, 800, 480));
	LayoutSize _mojoTextSize = new LayoutSize(new Data(Screen.WVGA, 160, 30, 100, 35, 800, 480));
	LayoutSize _crystalIconSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 91, 94, 800, 480));
	LayoutSize _priceSize = new LayoutSize(new Data(Screen.WVGA, 260, 10, 100, 38, 800, 480));
	LayoutSize _buySize = new LayoutSize(new Data(Screen.WVGA, 230, 0, 110, 80, 800, 480));

	private BitmapRes _bitmapRes = new BitmapRes();


	/**
	 * Unlike the other layouts, this one clears the shared scaling flag, and because the flag is
	 * static, whatever layout calls getLayout next may change it again.
	 */
	public static MojoMarketLayout getLayout(){
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = false;
		return new MojoMarketLayout();
	}
	
	private MojoMarketLayout() {	
	}

	public BitmapRes getBitmapRes(){
		return _bitmapRes;
	}

	/**
	 * Later calls return the first root unchanged, even if they pass a different parent or
	 * factory.
	 */
	public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory) {
		if (_root != null)// only inflate once
			return _root;
		factory.setBitmapRes(_bitmapRes);
		_context = context;
		_factory = factory;
		_root = new RelativeLayout(context);
		_root.setId(R.id.id_mojo_market);
		_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.mojoinfo_background)));
		// The root takes LayoutSize.getFullSize() rather than a fixed box, so it covers the
		// parent.
		factory.addChild(parent, _root, LayoutSize.getFullSize());

		View tv = factory.addImageView2(R.drawable.b_mojo_close_a, R.drawable.b_mojo_close_b, _root, _closeClickIDSize);
		tv.setId(R.id.id_close_click);
		// The cast relies on addChild having given the view RelativeLayout.LayoutParams; the
		// right-align rule is added after the view is attached and pins the close button to the
		// root's right edge.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);	
		
		ImageView iv = new ImageView(context);
		iv.setId(R.id.id_mojo_getmojo_icon);
		iv.setImageResource(R.drawable.crystal_shop);
		iv.setScaleType(ScaleType.FIT_XY);		
		factory.addChild(_root, iv, _crystalshopSize);
		// The heading is centered horizontally by a rule added after addChild, in the same way as
		// the close button.
		RelativeLayout.LayoutParams parmas = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		parmas.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		CustomizeFontMgr _fontMgr = new CustomizeFontMgr();
		_fontMgr.init(context, "arial.ttf");
		// The text size is the 45 contact height divided by 2.0, giving 22.5, then divided by the
		// factory density.
		TextView email_tv = factory.addTextView(_root, R.id.id_mojo_email, null, 0xFF593102, (float)_contactSize.getHeight()/2.0f/_factory._density, Gravity.CENTER_VERTICAL, true, _contactSize);
		_fontMgr.setFontAndBoldStyle(email_tv);
		// The enabled free button and the disabled image below both use _freeSize, so they overlap
		// exactly and are told apart only by their ids.
		tv = factory.addImageView2(R.drawable.b_freecrystals_a, R.drawable.b_freecrystals_b, _root, _freeSize);	
		
		tv.setId(R.id.id_mojo_free);
		
		tv = factory.addImageView(R.drawable.b_freecrystals_c, _root, _freeSize);
		tv.setId(R.id.id_mojo_free_dis);		
	
		_crystalItem1 = new RelativeLayout(_context);	
		_crystalItem2 = new RelativeLayout(_context);
		_crystalItem3 = new RelativeLayout(_context);
		_crystalItem4 = new RelativeLayout(_context);
		_crystalItem5 = new RelativeLayout(_context);
		_crystalItem6 = new RelativeLayout(_context);
		// The cells are attached to the root before any content is added to them, so each child
		// below is placed in a cell that already has its parent and box.
		_factory.addChild(_root, _crystalItem1, _crystalItem1Size);
		_factory.addChild(_root, _crystalItem2, _crystalItem2Size);
		_factory.addChild(_root, _crystalItem3, _crystalItem3Size);
		_factory.addChild(_root, _crystalItem4, _crystalItem4Size);	
		_factory.addChild(_root, _crystalItem5, _crystalItem5Size);
		_factory.addChild(_root, _crystalItem6, _crystalItem6Size);
		
		// Every cell gets a two-image background button the full size of the cell, added first so
		// that the icon, texts and buy button added later draw on top of it.
		tv = _factory.addImageView2(R.drawable.crystal_grid_bg_a, R.drawable.crystal_grid_bg_b, _crystalItem1, _bgSize);
		tv.setId(R.id.id_mojo_bg_1);
		tv = _factory.addImageView2(R.drawable.crystal_grid_bg_a, R.drawable.crystal_grid_bg_b, _crystalItem2, _bgSize);
		tv.setId(R.id.id_mojo_bg_2);
		tv = _factory.addImageView2(R.drawable.crystal_grid_bg_a, R.drawable.crystal_grid_bg_b, _crystalItem3, _bgSize);
		tv.setId(R.id.id_mojo_bg_3);
		tv = _factory.addImageView2(R.drawable.crystal_grid_bg_a, R.drawable.crystal_grid_bg_b, _crystalItem4, _bgSize);
		tv.setId(R.id.id_mojo_bg_4);
		tv = _factory.addImageView2(R.drawable.crystal_grid_bg_a, R.drawable.crystal_grid_bg_b, _crystalItem5, _bgSize);
		tv.setId(R.id.id_mojo_bg_5);	
		tv = _factory.addImageView2(R.drawable.crystal_grid_bg_a, R.drawable.crystal_grid_bg_b, _crystalItem6, _bgSize);
		tv.setId(R.id.id_mojo_bg_6);		
		
     	// Icons are added without an image; only their ids, numbered after their cells, identify
     	// them.
     	iv = new ImageView(_context);
		iv.setId(R.id.id_mojo_icon_1);
		_factory.addChild(_crystalItem1, iv, _crystalIconSize);
		iv = new ImageView(_context);
		iv.setId(R.id.id_mojo_icon_2);
		_factory.addChild(_crystalItem2, iv, _crystalIconSize);
		
		iv = new ImageView(_context);
		iv.setId(R.id.id_mojo_icon_3);
		_factory.addChild(_crystalItem3, iv, _crystalIconSize);
		iv = new ImageView(_context);
		iv.setId(R.id.id_mojo_icon_4);
		_factory.addChild(_crystalItem4, iv, _crystalIconSize);
		
		iv = new ImageView(_context);
		iv.setId(R.id.id_mojo_icon_5);
		_factory.addChild(_crystalItem5, iv, _crystalIconSize);
		iv = new ImageView(_context);
		iv.setId(R.id.id_mojo_icon_6);
		_factory.addChild(_crystalItem6, iv, _crystalIconSize);
		

		// Count texts are empty, bold and black; their size is the 45 box height divided by 1.8,
		// which is 25 before dividing by density.
		TextView label_tv = _factory.addTextView(_crystalItem1, R.id.id_mojo_num_1, null, Color.BLACK, (float)_mojoNumSize.getHeight()/1.8f/_factory._density, Gravity.LEFT
				| Gravity.CENTER_VERTICAL, true, _mojoNumSize);
		label_tv.setTypeface(null, Typeface.BOLD);
		
		label_tv = _factory.addTextView(_crystalItem2, R.id.id_mojo_num_2, null, Color.BLACK, (float)_mojoNumSize.getHeight()/1.8f/_factory._density, Gravity.LEFT
				| Gravity.CENTER_VERTICAL, true, _mojoNumSize);
		label_tv.setTypeface(null, Typeface.BOLD);
		
		label_tv = _factory.addTextView(_crystalItem3, R.id.id_mojo_num_3, null, Color.BLACK, (float)_mojoNumSize.getHeight()/1.8f/_factory._density, Gravity.LEFT
				| Gravity.CENTER_VERTICAL, true, _mojoNumSize);
		label_tv.setTypeface(null, Typeface.BOLD);
		
		label_tv = _factory.addTextView(_crystalItem4, R.id.id_mojo_num_4, null, Color.BLACK, (float)_mojoNumSize.getHeight()/1.8f/_factory._density, Gravity.LEFT
				| Gravity.CENTER_VERTICAL, true, _mojoNumSize);
		label_tv.setTypeface(null, Typeface.BOLD);
		
		label_tv = _factory.addTextView(_crystalItem5, R.id.id_mojo_num_5, null, Color.BLACK, (float)_mojoNumSize.getHeight()/1.8f/_factory._density, Gravity.LEFT
				| Gravity.CENTER_VERTICAL, true, _mojoNumSize);
		label_tv.setTypeface(null, Typeface.BOLD);
		
		label_tv = _factory.addTextView(_crystalItem6, R.id.id_mojo_num_6, null, Color.BLACK, (float)_mojoNumSize.getHeight()/1.8f/_factory._density, Gravity.LEFT
				| Gravity.CENTER_VERTICAL, true, _mojoNumSize);
		label_tv.setTypeface(null, Typeface.BOLD);
		
		// Each cell gets the same R.string.crystal label, passed 0 instead of an id, in blue at 35
		// / 2.0 = 17.5 before density.
		label_tv = _factory.addTextView(_crystalItem1, 0, _context.getString(R.string.crystal), 0xFF457CD3, (float)_mojoTextSize.getHeight()/2.0f/_factory._density, Gravity.LEFT
				| Gravity.CENTER_VERTICAL, true, _mojoTextSize);
		label_tv.setTypeface(null, Typeface.BOLD);
		
		label_tv = _factory.addTextView(_crystalItem2, 0, _context.getString(R.string.crystal), 0xFF457CD3, (float)_mojoTextSize.getHeight()/2.0f/_factory._density, Gravity.LEFT
				| Gravity.CENTER_VERTICAL, true, _mojoTextSize);
		label_tv.setTypeface(null, Typeface.BOLD);
		
		label_tv = _factory.addTextView(_crystalItem3, 0, _context.getString(R.string.crystal), 0xFF457CD3, (float)_mojoTextSize.getHeight()/2.0f/_factory._density, Gravity.LEFT
				| Gravity.CENTER_VERTICAL, true, _mojoTextSize);
		label_tv.setTypeface(null, Typeface.BOLD);
		
		label_tv = _factory.addTextView(_crystalItem4, 0, _context.getString(R.string.crystal), 0xFF457CD3, (float)_mojoTextSize.getHeight()/2.0f/_factory._density, Gravity.LEFT
				| Gravity.CENTER_VERTICAL, true, _mojoTextSize);
		label_tv.setTypeface(null, Typeface.BOLD);
		
		label_tv = _factory.addTextView(_crystalItem5, 0, _context.getString(R.string.crystal), 0xFF457CD3, (float)_mojoTextSize.getHeight()/2.0f/_factory._density, Gravity.LEFT
				| Gravity.CENTER_VERTICAL, true, _mojoTextSize);
		label_tv.setTypeface(null, Typeface.BOLD);
		
		label_tv = _factory.addTextView(_crystalItem6, 0, _context.getString(R.string.crystal), 0xFF457CD3, (float)_mojoTextSize.getHeight()/2.0f/_factory._density, Gravity.LEFT
				| Gravity.CENTER_VERTICAL, true, _mojoTextSize);
		label_tv.setTypeface(null, Typeface.BOLD);
		
		// Price texts start empty, each with its own numbered id, and are sized 38 / 2.0 = 19
		// before density.
		_factory.addTextView(_crystalItem1, R.id.id_mojo_price_1, null, 0xFF7C4107, (float)_priceSize.getHeight()/2.0f/_factory._density, Gravity.LEFT, true, _priceSize);	
		_factory.addTextView(_crystalItem2, R.id.id_mojo_price_2, null, 0xFF7C4107, (float)_priceSize.getHeight()/2.0f/_factory._density, Gravity.LEFT, true, _priceSize);
		_factory.addTextView(_crystalItem3, R.id.id_mojo_price_3, null, 0xFF7C4107, (float)_priceSize.getHeight()/2.0f/_factory._density, Gravity.LEFT, true, _priceSize);
		_factory.addTextView(_crystalItem4, R.id.id_mojo_price_4, null, 0xFF7C4107, (float)_priceSize.getHeight()/2.0f/_factory._density, Gravity.LEFT, true, _priceSize);
		_factory.addTextView(_crystalItem5, R.id.id_mojo_price_5, null, 0xFF7C4107, (float)_priceSize.getHeight()/2.0f/_factory._density, Gravity.LEFT, true, _priceSize);
		_factory.addTextView(_crystalItem6, R.id.id_mojo_price_6, null, 0xFF7C4107, (float)_priceSize.getHeight()/2.0f/_factory._density, Gravity.LEFT, true, _priceSize);	
	
		// Buy buttons come last in each cell, so they are drawn above the background and the texts
		// where their boxes overlap.
		tv = _factory.addImageView2(R.drawable.b_mojo_buy_a, R.drawable.b_mojo_buy_b, _crystalItem1, _buySize);
		tv.setId(R.id.id_mojo_buy_1);
		tv = _factory.addImageView2(R.drawable.b_mojo_buy_a, R.drawable.b_mojo_buy_b, _crystalItem2, _buySize);
		tv.setId(R.id.id_mojo_buy_2);
		tv = _factory.addImageView2(R.drawable.b_mojo_buy_a, R.drawable.b_mojo_buy_b, _crystalItem3, _buySize);
		tv.setId(R.id.id_mojo_buy_3);
		tv = _factory.addImageView2(R.drawable.b_mojo_buy_a, R.drawable.b_mojo_buy_b, _crystalItem4, _buySize);
		tv.setId(R.id.id_mojo_buy_4);
		tv = _factory.addImageView2(R.drawable.b_mojo_buy_a, R.drawable.b_mojo_buy_b, _crystalItem5, _buySize);	
		tv.setId(R.id.id_mojo_buy_5);
		tv = _factory.addImageView2(R.drawable.b_mojo_buy_a, R.drawable.b_mojo_buy_b, _crystalItem6, _buySize);
		tv.setId(R.id.id_mojo_buy_6);	
		
		
		return _root;
	}

}
