/*
 * Builds the task reward popup in code. A dimmed full-screen root holds a centred 519x368 panel
 * with a title at the top, an OK button at the bottom, a thin baseline, a picture standing on that
 * line, a row of three reward cells, and two description texts beside a point icon. Sizes are
 * LayoutSize rectangles on an 800x480 WVGA reference, made in the constructor after getLayout
 * turns the shared large-screen scaling flag on. fillUpInParent builds the views once and returns
 * the cached root on later calls; the row and its cells are kept in fields as well as given ids.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.layout.LayoutSize.Data;
import com.melverio.game.util.BitmapRes;

public class TaskRewardLayout {

	LayoutSize _containerSize;
	LayoutSize _titleSize;
	LayoutSize _okSize;

	LayoutSize _baselineSize;
	LayoutSize _imageSize;
	LayoutSize _imageRightMarginSize;
	
	LayoutSize _viewSize;
	LayoutSize _view1Size;
	LayoutSize _view1MarginSize;
	LayoutSize _count1Size;
	
	LayoutSize _xpSize;
	LayoutSize _count2Size;
	
	LayoutSize _coinSize;
	LayoutSize _count3Size;
	
	/**
	 * Heights are written as 4*8 and 4*21, that is 32 and 84 reference pixels.
	 */
	LayoutSize _desc1Size;
	LayoutSize _desc2Size;
	
	LayoutSize _pointSize;

	private BitmapRes _bitmapRes;
	private RelativeLayout _root;
	
	/**
	 * The reward row and its three cells; set only by fillUpInParent and null before.
	 */
	private LinearLayout _view;
	private RelativeLayout _view1;
	private RelativeLayout _view2;
	private RelativeLayout _view3;

	public static TaskRewardLayout getLayout() {
		// Turns the shared static flag on; the value stays until another getLayout changes it.
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
		return new TaskRewardLayout();
	}

	private TaskRewardLayout() {
		_bitmapRes = new BitmapRes();
		_containerSize = new LayoutSize(new Data(Screen.WVGA, 0, 0,519, 368, 800, 480));
		
		_titleSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 330, 76, 800, 480));
		_okSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 168, 58, 800, 480));
		
		_baselineSize = new LayoutSize(new Data(Screen.WVGA, 30, 219, 459, 1, 800, 480));
		_imageSize = new LayoutSize(new Data(Screen.WVGA, 325, 69, 171, 149, 800, 480));
		_imageRightMarginSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 25, 0, 800, 480));
		
		_viewSize = new LayoutSize(new Data(Screen.WVGA, 20, 220, 441, 76, 800, 480));
		_view1Size = new LayoutSize(new Data(Screen.WVGA, 0, 0, 176, 76, 800, 480));
		_view1MarginSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 2, 0, 800, 480));
		_count1Size = new LayoutSize(new Data(Screen.WVGA, 80, 30, 80, 30, 800, 480));
		_xpSize = new LayoutSize(new Data(Screen.WVGA, 0, 18, 73, 53, 800, 480));
		_count2Size = new LayoutSize(new Data(Screen.WVGA, 80, 18, 90, 53, 800, 480));
		_coinSize = new LayoutSize(new Data(Screen.WVGA, 0, 18, 73, 53, 800, 480));
		_count3Size = new LayoutSize(new Data(Screen.WVGA, 80, 18, 90, 53, 800, 480));
		
		_desc1Size = new LayoutSize(new Data(Screen.WVGA, 70, 92, 250, 4*8, 800, 480));
		_desc2Size = new LayoutSize(new Data(Screen.WVGA, 70, 125, 250, 4*21, 800, 480));
		_pointSize = new LayoutSize(new Data(Screen.WVGA, 49, 100, 16, 16, 800, 480));

	}

	public BitmapRes getBitmapRes() {
		return _bitmapRes;
	}

	public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory) {
		// A second call returns the same root, ignoring the new parent and factory.
		if (_root !=null){
			return _root;
		}

		factory.setBitmapRes(_bitmapRes);

		View view;
		RelativeLayout.LayoutParams lp;

		_root = new RelativeLayout(context);
		_root.setId(R.id.id_taskreward);
		
		Drawable bgdraw = new ColorDrawable(0x55000000);
		// Translucent black with alpha 0x55 over the full parent dims whatever lies behind the
		// popup.
		_root.setBackgroundDrawable(bgdraw);

		factory.addChild(parent, _root, LayoutSize.getFullSize());
		
		RelativeLayout container = new RelativeLayout(context);
		container.setBackgroundDrawable(new BitmapDrawable(_bitmapRes
				.load(factory._res, R.drawable.taskreward_bg)));
		factory.addChild(_root, container, _containerSize);
		
		//align center.
		lp = (LayoutParams) container.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		view = factory.addImageView(R.drawable.taskreward_title, container, _titleSize);
		view.setId(R.id.id_taskreward_title);
		lp = (LayoutParams) view.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The 330x76 title is centred on the top edge in place of its 0,0 origin; the OK button
		// below is centred on the bottom edge the same way.
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		view = factory.addImageView2(R.drawable.taskreward_ok_a, R.drawable.taskreward_ok_b, container, _okSize);
		view.setId(R.id.id_taskreward_ok);
		lp = (LayoutParams) view.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		view = new ImageView(context);
		((ImageView)view).setImageDrawable(new ColorDrawable(0xffa07603));
		factory.addChild(container, view, _baselineSize);
		view.setId(R.id.id_taskreward_baseline);
		
		view = new ImageView(context);
		view.setId(R.id.id_taskreward_npc);
		factory.addChild(container, view,_imageSize);
		lp = (LayoutParams) view.getLayoutParams();
		// The picture's bottom is tied to the baseline's bottom, so it stands on the 1-high line
		// at y 219. Its right margin comes from the 25 width.
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.id_taskreward_baseline);
		lp.rightMargin = _imageRightMarginSize.getWidth();
		
		_view = new LinearLayout(context);
		_view.setGravity(Gravity.CENTER);
		_view.setOrientation(LinearLayout.HORIZONTAL);
		_view.setId(R.id.id_taskreward_view);
		factory.addChild(container, _view,_viewSize);
		
		lp = (LayoutParams) _view.getLayoutParams();
		// WRAP_CONTENT replaces the 441 width, so the row is as wide as its three cells and can be
		// centred horizontally.
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		_view1 = new RelativeLayout(context);
		_view2 = new RelativeLayout(context);
		_view3 = new RelativeLayout(context);
		_view1.setId(R.id.id_taskreward_view1);
		_view2.setId(R.id.id_taskreward_view2);
		_view3.setId(R.id.id_taskreward_view3);
		// addView with no params gives each cell LinearLayout params, which is why the casts below
		// hold.
		_view.addView(_view1);
		_view.addView(_view2);
		_view.addView(_view3);
		
		LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) _view1.getLayoutParams();
		layoutParams.width =  _view1Size.getWidth();
		layoutParams.height =  _view1Size.getHeight();
		// Each cell is 176x76 with half of the 2 margin on each side, 1 left and 1 right. Integer
		// division drops a pixel when the scaled width is odd.
		layoutParams.setMargins( _view1MarginSize.getWidth()/2, 0,  _view1MarginSize.getWidth()/2, 0);
		
		layoutParams = (android.widget.LinearLayout.LayoutParams) _view2.getLayoutParams();
		layoutParams.width =  _view1Size.getWidth();
		layoutParams.height =  _view1Size.getHeight();
		layoutParams.setMargins( _view1MarginSize.getWidth()/2, 0,  _view1MarginSize.getWidth()/2, 0);
		
		layoutParams = (android.widget.LinearLayout.LayoutParams) _view3.getLayoutParams();
		layoutParams.width =  _view1Size.getWidth();
		layoutParams.height =  _view1Size.getHeight();
		layoutParams.setMargins( _view1MarginSize.getWidth()/2, 0,  _view1MarginSize.getWidth()/2, 0);
		
		TextView text;
		
		// The first cell shows only text; the other two pair an icon at x 0 with a count at x 80.
		text = factory.addTextView(_view1, R.id.id_taskreward_count1, context.getString(R.string.x1),0xff733f01, _count1Size.getHeight()/2.f/factory._density, Gravity.CENTER_VERTICAL, true, _count1Size);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		factory.addImageView(R.drawable.taskreward_xp, _view2, _xpSize);
		text = factory.addTextView(_view2, R.id.id_taskreward_count2, null,0xff733f01,  _count2Size.getHeight()/2.f/factory._density, Gravity.CENTER_VERTICAL, true,_count2Size);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		factory.addImageView(R.drawable.taskreward_coins, _view3, _coinSize);
		text = factory.addTextView(_view3, R.id.id_taskreward_count3, null,0xff733f01,  _count3Size.getHeight()/2.f/factory._density, Gravity.CENTER_VERTICAL, true,_count3Size);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		
		// The 16x16 point at 49,100 has its centre at y 108, level with the centre of the 32-high
		// first description starting at y 92.
		factory.addImageView(R.drawable.task_icon_a, container, _pointSize);
		
		TextView desc = factory.addTextView(container, R.id.id_taskreward_desc1, null,0xff000000,  _desc1Size.getHeight()/1.6f/factory._density, Gravity.CENTER_VERTICAL, true,_desc1Size);
		desc.setTypeface(null, Typeface.BOLD);
		// The second description is 84 high, with a size of 84/5 = 16.8 before the density
		// division. The first, 32 high, uses 32/1.6 = 20.
		factory.addTextView(container, R.id.id_taskreward_desc2, null,0xff733f01, _desc2Size.getHeight()/5f/factory._density, Gravity.CENTER_VERTICAL, false,_desc2Size);
		
		return _root;
	}
}
