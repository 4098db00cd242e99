/*
 * Builds an exit-confirmation dialog out of Android views: a full-screen translucent backdrop that
 * holds a centered panel with a close button, a title image, a warning icon, a message and two
 * choice buttons. getLayout sets the shared LayoutSize scaling flag and creates the instance.
 * fillUpInParent then builds the tree once through the given LayoutFactory and returns the panel.
 * Bitmaps are loaded through the layout's own BitmapRes, which getBitmapRes returns to the caller.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class ExitLayout{

	/**
	 * Each size lists x, y, width and height on an 800 by 480 design screen, so the panel here is
	 * 620 by 382.
	 */
	LayoutSize _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,620,382,800,480));
	LayoutSize _closeSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,65,69,800,480));
	LayoutSize _titleSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,0,155,81,800,480));
	LayoutSize _exclamationSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 95,105,110,110,800,480));
	LayoutSize _exitdesSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 210,110,300,100,800,480));
	LayoutSize _sureSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 78,265,217,56,800,480));
	LayoutSize _cancelSize=new LayoutSize(new LayoutSize.Data(Screen.WVGA, 325,265,217,56,800,480));
	
	
	
	private Context _context;
	private LayoutFactory _factory;
	
	private RelativeLayout _bg;
	private RelativeLayout _root;
	
	private BitmapRes _bitmapRes;
	
	/**
	 * The static flag is set before new runs the field initializers that create the LayoutSize
	 * objects. It stays set for every layout built afterwards.
	 */
	public static ExitLayout getLayout() {
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
		return new ExitLayout();
	}
	
	private ExitLayout() {
		_bitmapRes = new BitmapRes();
	}

	public BitmapRes getBitmapRes() {
		return _bitmapRes;
	}

	/**
	 * Only the first call builds anything. Later calls return the same panel and ignore their
	 * arguments, so the dialog stays attached to the first parent.
	 */
	public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory) {
		if(_root != null){
			return _root;
		}
		
		// The factory receives this layout's BitmapRes before any image button is added through
		// it.
		factory.setBitmapRes(_bitmapRes);
		
		_context = context;
		_factory = factory;
		
		
		_bg = new RelativeLayout(_context);
		_bg.setId(R.id.id_exit_background);
		// The backdrop spans the whole parent. 0x3f000000 is black at alpha 63 of 255, which dims
		// what lies beneath.
		_factory.addChild(parent, _bg, LayoutSize.getFullSize());
		_bg.setBackgroundDrawable(new ColorDrawable(0x3f000000));
		
		_root = new RelativeLayout(_context);
		// The panel goes inside the backdrop rather than the parent, so the centering rule below
		// centers it on the dimmed area.
		factory.addChild(_bg, _root, _rootSize);
		_root.setId(R.id.id_exit);
		
		_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.happiness_bg)));
		((RelativeLayout.LayoutParams)_root.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		
		CustomizeFontMgr font = new CustomizeFontMgr();
        font.init(context, "ariblk.ttf");
        
        
        View close = factory.addImageView2(R.drawable.b_happyclose_a, R.drawable.b_happyclose_b, _root, _closeSize);
        close.setId(R.id.id_exit_close);
        ((RelativeLayout.LayoutParams)close.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        
   
        
        ImageView exittitle = new ImageView(_context);
        exittitle.setScaleType(ScaleType.FIT_XY);
        exittitle.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.exit_title)));
        factory.addChild(_root, exittitle, _titleSize);
        
        RelativeLayout.LayoutParams exittitleParams= (RelativeLayout.LayoutParams)exittitle.getLayoutParams();
        exittitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        
        
        
        ImageView exclamation = new ImageView(_context);
        exclamation.setScaleType(ScaleType.FIT_XY);
        exclamation.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.exclamation_mark)));
        factory.addChild(_root, exclamation, _exclamationSize);	
        
        // Text size is the box height divided by 4, then by the density. With a height of 100 and
        // a density of 1.5 it comes to about 16.7, so the message grows with its box.
        TextView exitdes = factory.addTextView(_root, 0, _context.getString(R.string.exit_des),0xff593102, _exitdesSize.getHeight()/4f/factory._density, Gravity.CENTER_VERTICAL, false, _exitdesSize);
		exitdes.setTypeface(null, Typeface.BOLD);
		
		
        // Both buttons are 217 by 56 at y 265, side by side at x 78 and x 325. They are reached
        // later by the ids set here.
        factory.addImageView2(R.drawable.b_quit_sure_a, R.drawable.b_quit_sure_b, _root, _sureSize).setId(R.id.id_exit_sure);
        factory.addImageView2(R.drawable.b_quit_cancel_a, R.drawable.b_quit_cancel_b, _root, _cancelSize).setId(R.id.id_exit_cancel);

		return _root;
	}
}
