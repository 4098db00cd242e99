/*
 * Builds the ranking screen: a full-size dimmed layer holding a centred panel with a background
 * image, a title image, a close button and a WebView for the content. This getLayout sets the
 * shared static scaling flag to false, unlike the other layouts, which set it to true.
 * fillUpInParent builds once, caches the panel and returns it.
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

public class RankingListLayout {

    /**
     * The panel entry uses 0, 0, 800, 480 with 800 and 480 again, the same values as the full-size
     * reference. The content entry is inset at 33, 84.
     */
    LayoutSize _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 800,
            480, 800, 480));
    LayoutSize _titleSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0,
            578, 85, 800, 480));

    LayoutSize _closeSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0,
            57, 56, 800, 480));
    LayoutSize _contentSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 33, 84,
            728, 361, 800, 480));

    private RelativeLayout _bg;
    private RelativeLayout _root;
    private BitmapRes _bitmapRes = new BitmapRes();

    public BitmapRes getBitmapRes() {
        return _bitmapRes;
    }

    public static RankingListLayout getLayout() {
        // Setting the static flag to false changes it for every layout class. A layout whose
        // getLayout runs after this one sets it again, so the order of getLayout calls matters.
        LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = false;
        return new RankingListLayout();
    }

    private RankingListLayout() {

    }

    /**
     * Returns the ranking panel. The dim layer carries the id id_ranking, not the panel, so the
     * returned view has no id set here.
     */
    public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory) {
        if (_root != null) {
            return _root;
        }
        // The holder is registered before the title and close images are created through the
        // factory.
        factory.setBitmapRes(_bitmapRes);
        _bg = new RelativeLayout(context);
        _bg.setId(R.id.id_ranking);
        factory.addChild(parent, _bg, LayoutSize.getFullSize());
        _bg.setBackgroundDrawable(new ColorDrawable(0x78000000));

        _root = new RelativeLayout(context);
        factory.addChild(_bg, _root, _rootSize);
        _root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.huodong_bg)));
        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) _root.getLayoutParams();
        layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The title image has no id. CENTER_HORIZONTAL centres it in the panel, and the rule is
        // added only after addChild has attached the params.
        View title = factory.addImageView(R.drawable.ranking_title, _root, _titleSize);
        layoutparams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        View close = factory.addImageView2(R.drawable.manufacturer_close_a, R.drawable.manufacturer_close_b, _root, _closeSize);
        close.setId(R.id.id_ranking_close);
        layoutparams = (RelativeLayout.LayoutParams) close.getLayoutParams();
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // The WebView is only created and placed here. No page is loaded in this method, so the
        // content id is the handle for loading one.
        WebView content = new WebView(context);
        content.setId(R.id.id_ranking_content);
        factory.addChild(_root, content, _contentSize);
        return _root;

    }
}
