/*
 * Builds the welcome dialog once per instance. The dialog is a full-size translucent backdrop
 * added to the parent, and a centred panel inside it holds a title, two pictures, a start button
 * and two text lines. The method returns the inner panel, not the backdrop. The backdrop stays the
 * child of the parent, so the dialog is taken off screen through the backdrop (id_welcome) and not
 * through the returned view. Bitmaps load through this instance's own BitmapRes.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class WelcomeLayout {
	
	/**
	 * Clears the shared static scaling flag before construction, so it is already false when the
	 * field initializers create their LayoutSize objects.
	 */
	public static WelcomeLayout getLayout(){
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = false;
		return new WelcomeLayout();
	}

	private WelcomeLayout() {
	}
	
	public BitmapRes getBitmapRes() {
        return _bitmapRes;
    }
	public RelativeLayout fillUpInParent(final Context context, final RelativeLayout parent,
            final LayoutFactory factory) {
        // A later call returns the same panel and adds nothing to the new parent.
        if (_root != null) {
            return _root;
        }       
        factory.setBitmapRes(_bitmapRes);
        
        _bg = new RelativeLayout(context);
        _bg.setId(R.id.id_welcome);
        factory.addChild(parent, _bg, LayoutSize.getFullSize());
        // The alpha byte 0x78 is 120 of 255, so the parent shows through a black layer that is
        // about 47% opaque.
        _bg.setBackgroundDrawable(new ColorDrawable(0x78000000));
        _root = new RelativeLayout(context);
        factory.addChild(_bg, _root, _rootSize);
        _root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.welcome_bg)));
        RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams)_root.getLayoutParams();
        // Centres the panel inside the backdrop.
        rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        // Added without a drawable id, unlike the other images; it is reached later through
        // R.id.id_welcome_title.
        View title = factory.addImageView(_root, _titleSize);
        title.setId(R.id.id_welcome_title);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)title.getLayoutParams();
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        factory.addImageView(R.drawable.welcome_castle, _root, _castleSize);
        factory.addImageView(R.drawable.welcome_king, _root, _kingSize);

        // The start button is built from two drawables, b_start_a and b_start_b.
        View start = factory.addImageView2(R.drawable.b_start_a,R.drawable.b_start_b, _root, _startSize);
        start.setId(R.id.id_welcome_start);
        RelativeLayout.LayoutParams startParams = (RelativeLayout.LayoutParams)start.getLayoutParams();
        startParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        CustomizeFontMgr font01 = new CustomizeFontMgr();
        font01.init(context, "ariblk.ttf");
        // The text size is the box height divided by 1.5 and then by the factory's _density: 40 /
        // 1.5 is about 26.7 before the density step.
        TextView desc01 = factory.addTextView(_root, R.id.id_welcome_desc01, context.getString(R.string.welcome_desc01),
        		0xff593102, _desc01Size.getHeight() / 1.5f / factory._density, Gravity.CENTER_VERTICAL, true, _desc01Size);
        font01.setFontAndBoldStyle(desc01);
        
        CustomizeFontMgr font02 = new CustomizeFontMgr();
        font02.init(context, "arial.ttf");
        // Uses a smaller divisor: 40 / 1.9 is about 21.1, and this line is not bold.
        TextView desc02 = factory.addTextView(_root, R.id.id_welcome_desc02, context.getString(R.string.welcome_desc02),
                0xff593102, _desc02Size.getHeight() / 1.9f / factory._density, Gravity.LEFT, false, _desc02Size);
        font02.setFontAndBoldStyle(desc02);
        RelativeLayout.LayoutParams birthLayoutParams = (RelativeLayout.LayoutParams) desc02.getLayoutParams();
        // Switches the height to WRAP_CONTENT, so the second description can grow past the
        // declared height of 40.
        birthLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        
        return _root;
	}
    
    LayoutSize _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 800, 480, 800, 480));
    LayoutSize _titleSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 505, 85, 800, 480));
    LayoutSize _castleSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 78, 105, 84, 84, 800, 480));
    LayoutSize _kingSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 525, 105, 235, 268, 800, 480));
    LayoutSize _startSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,375, 247, 49, 800, 480));
    LayoutSize _desc01Size = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 160, 142, 400, 40, 800, 480));
    LayoutSize _desc02Size = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 110, 200, 400, 40, 800, 480));
    private BitmapRes _bitmapRes = new BitmapRes();
    private RelativeLayout _bg;
    private RelativeLayout _root;

	
}
