/*
 * Builds a centered dialog panel on a background image, with a title, a body text whose height
 * follows its content, and two side-by-side buttons. getLayout sets the static LayoutSize scaling
 * flag to true before the constructor runs, so the LayoutSize fields are built with it set.
 * fillUpInParent creates the views once through a LayoutFactory, stores bitmaps in this object's
 * BitmapRes, and gives each view an id so other code can find it.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.layout.LayoutSize.Data;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class NotifactionLayout {

	private RelativeLayout _root;

	LayoutSize _rootSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 484, 298, 800, 480));

	LayoutSize _titleSize = new LayoutSize(new Data(Screen.WVGA, 0, 19, 484, 60, 800, 480));
	LayoutSize _textSize = new LayoutSize(new Data(Screen.WVGA, 0, 80, 410, 46, 800, 480));

	/**
	 * The two buttons are 176 wide at x 60 and 242, leaving a 6-unit gap between them (242 - 236)
	 * inside the 484-wide panel.
	 */
	LayoutSize _updateSize = new LayoutSize(new Data(Screen.WVGA, 60, 210, 176, 42, 800, 480));
	LayoutSize _laterSize = new LayoutSize(new Data(Screen.WVGA, 242, 210, 176, 42, 800, 480));

	private BitmapRes _bitmapRes = new BitmapRes();
	
	public static NotifactionLayout getLayout(){
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
		return new NotifactionLayout();
	}
	
	private NotifactionLayout() {}

	public BitmapRes getBitmapRes(){
		return _bitmapRes;
	}

	/**
	 * Later calls return the first root and ignore their arguments.
	 */
	public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory) {
		if (_root != null)// only inflate once
			return _root;
		factory.setBitmapRes(_bitmapRes);
		_root = new RelativeLayout(context);
		_root.setId(R.id.id_notify);
		_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.confirm_bg)));
		factory.addChild(parent, _root, _rootSize);
		// The cast depends on addChild having set RelativeLayout.LayoutParams, and the
		// CENTER_IN_PARENT rule added afterwards centers the 484 by 298 panel in the parent.
		RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) _root.getLayoutParams();
		par.addRule(RelativeLayout.CENTER_IN_PARENT);

		TextView tv = factory.addTextView(_root, R.id.id_notify_title, context.getString(R.string.dialog), 0xFF733F01, (float)_titleSize.getHeight()/2.0f/factory._density,
				Gravity.CENTER_HORIZONTAL, true, _titleSize);
		CustomizeFontMgr _fontMgr = new CustomizeFontMgr();
		// The title uses the ariblk.ttf font, sized at 60 / 2.0 = 30 before density.
		_fontMgr.init(context, "ariblk.ttf");
		_fontMgr.setFontAndBoldStyle(tv);
	

		tv = factory.addTextView(_root, R.id.id_notify_text, null, 0xFF462601, (float)_textSize.getHeight()/2.0f/factory._density, Gravity.LEFT, false, _textSize);
		// The body's 46-unit height is replaced by WRAP_CONTENT, so longer text grows the view
		// downward, and the horizontal-center rule keeps the 410-wide box in the middle of the
		// panel.
		par = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		par.addRule(RelativeLayout.CENTER_HORIZONTAL);
		par.height = LayoutParams.WRAP_CONTENT;
	

		View button = factory.addImageView2(R.drawable.notify_update_a, R.drawable.notify_update_b, _root, _updateSize);
		button.setId(R.id.id_notify_update);
		button = factory.addImageView2(R.drawable.notify_later_a, R.drawable.notify_later_b, _root, _laterSize);
		button.setId(R.id.id_notify_later);
	

		return _root;
	}
}
