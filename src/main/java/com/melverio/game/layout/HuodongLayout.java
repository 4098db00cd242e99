/*
 * Shows a popup over a semi-transparent dark backdrop that covers the screen. The popup is a
 * centred image panel holding a title image, a close button with a pressed state, and a WebView,
 * all sized from 800x480 reference coordinates. Each instance builds its views once, and later
 * fillUpInParent calls return the same root. getLayout turns large-screen scaling off before
 * construction because the LayoutSize field initializers read that static flag while the instance
 * is being built.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.melverio.api.promptclient.R;
import com.melverio.game.util.BitmapRes;

public class HuodongLayout {
    LayoutSize _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,
            0, 800, 480, 800, 480));
    LayoutSize _titleSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
            0, 0, 578, 85, 800, 480));
    LayoutSize _closeSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
            0, 0, 57, 56, 800, 480));
    LayoutSize _contentSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
            33, 84, 728, 361, 800, 480));

    private BitmapRes _bitmapRes = new BitmapRes();
    private RelativeLayout _root;
    private RelativeLayout _bg;

    private HuodongLayout() {
    }

    public static HuodongLayout getLayout() {
        // Set before construction: the LayoutSize fields below are created during construction and
        // read this flag at that point.
        LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = false;
        return new HuodongLayout();
    }

    public BitmapRes getBitmapRes() {
        return _bitmapRes;
    }

    public RelativeLayout fillUpInParent(Context context,
            RelativeLayout rootView, LayoutFactory factory) {
        // A repeat call returns the existing panel and adds no views a second time.
        if (_root != null)
            return _root;
        // The factory's image helpers load through this BitmapRes, so it must be in place before
        // addImageView and addImageView2 run.
        factory.setBitmapRes(_bitmapRes);

        _bg = new RelativeLayout(context);
        _bg.setId(R.id.id_huodong);
        factory.addChild(rootView, _bg, LayoutSize.getFullSize());
        // Alpha 0x78 (120 of 255) over black dims the screen behind the popup without hiding it.
        _bg.setBackgroundDrawable(new ColorDrawable(0x78000000));

        _root = new RelativeLayout(context);
        factory.addChild(_bg, _root, _rootSize);
        _root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(
                factory._res, R.drawable.huodong_bg)));
        ((RelativeLayout.LayoutParams) _root.getLayoutParams())
                .addRule(RelativeLayout.CENTER_IN_PARENT);

        View title = factory.addImageView(R.drawable.huodong_title, _root,
                _titleSize);
        ((RelativeLayout.LayoutParams) title.getLayoutParams())
                .addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The second drawable appears while the button is pressed, and the first appears
        // otherwise.
        View close = factory.addImageView2(R.drawable.manufacturer_close_a,
                R.drawable.manufacturer_close_b, _root, _closeSize);
        close.setId(R.id.id_huodong_close);
        ((RelativeLayout.LayoutParams) close.getLayoutParams())
                .addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // No content is loaded here. The view carries an id so it can be looked up once the popup
        // is attached.
        WebView web = new WebView(context);
        web.setId(R.id.id_huodong_content);
        factory.addChild(_root, web, _contentSize);

        return _root;
    }

}
