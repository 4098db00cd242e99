/*
 * Builds a gift pop-up: a full-size translucent backdrop with a centred panel holding an icon, a
 * bold reward label, a bold name and an accept button. LayoutFactory places each view using the
 * LayoutSize fields, and ids are set so other code can fill in the icon and name later. Views are
 * built only on the first call.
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
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.layout.LayoutSize.Data;
import com.melverio.game.util.BitmapRes;

/**
 * Instances come only from getLayout, which sets the static LayoutSize flag before the field
 * initializers run.
 */
public class ChristmasGiftLayout {

    private RelativeLayout _root;
    /**
     * Backdrop that covers the parent; _root is its child, and fillUpInParent returns _root, not
     * this view.
     */
    private RelativeLayout _bg;
    LayoutSize _rootSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 577, 409, 800, 480));
    LayoutSize _iconSize = new LayoutSize(new Data(Screen.WVGA, 0, 125, 100, 100, 800, 480));
    LayoutSize _rewardSize = new LayoutSize(new Data(Screen.WVGA, 0, 235, 100, 40, 800, 480));
    LayoutSize _nameSize = new LayoutSize(new Data(Screen.WVGA, 0, 260, 200, 45, 800, 480));
    LayoutSize _acceptBtnSize = new LayoutSize(new Data(Screen.WVGA, 0, 300, 202, 44, 800, 480));

    private BitmapRes _bitmapRes = new BitmapRes();

    public static ChristmasGiftLayout getLayout() {
        LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
        return new ChristmasGiftLayout();
    }

    public BitmapRes getBitmapRes() {
        return _bitmapRes;
    }

    private ChristmasGiftLayout() {

    }

    public RelativeLayout fillUpInParent(Context context,
                                         RelativeLayout parent, LayoutFactory layoutUtil) {
        // A repeat call returns the cached panel and ignores its new arguments.
        if (this._root != null) {
            return this._root;
        }
        layoutUtil.setBitmapRes(_bitmapRes);
        this._bg = new RelativeLayout(context);
        this._bg.setId(R.id.id_christmas_gift_bg);
        layoutUtil.addChild(parent, _bg, LayoutSize.getFullSize());
        // In ARGB 0x78000000 is black with alpha 0x78, that is 120 of 255, so the content behind
        // stays partly visible.
        this._bg.setBackgroundDrawable(new ColorDrawable(0x78000000));
        this._root = new RelativeLayout(context);
        layoutUtil.addChild(this._bg, this._root, _rootSize);
        _root.setId(R.id.id_christmas_gift);
        Drawable bitmap = new BitmapDrawable(_bitmapRes.load(layoutUtil._res,
                R.drawable.christmas_gift_bg));
        _root.setBackgroundDrawable(bitmap);
        RelativeLayout.LayoutParams params = (LayoutParams) _root
                .getLayoutParams();
        // Centres the panel inside the full-size backdrop.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // No drawable is set here; the icon is left empty until something assigns one through its
        // id.
        ImageView icon = new ImageView(context);
        icon.setId(R.id.id_christmas_gift_icon);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        layoutUtil.addChild(_root, icon, _iconSize);
        params = (LayoutParams) icon.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Text size is the box height over 2 over density; e.g. a height of 40 at _density 2.0
        // gives 10.
        TextView reward = layoutUtil.addTextView(_root, R.id.id_christmas_gift_reward,
                context.getString(R.string.task_reward), 0xFF186105, (float) _rewardSize.getHeight()/2.0f/layoutUtil._density,
                Gravity.CENTER_HORIZONTAL, true, _rewardSize);
        reward.setTypeface(null, Typeface.BOLD);
        params = (LayoutParams) reward.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Text is null and is set later through the id.
        TextView name = layoutUtil.addTextView(_root, R.id.id_christmas_gift_name,
                null, 0xFF0B3301, (float) _nameSize.getHeight()/2.0f/layoutUtil._density,
                Gravity.CENTER_HORIZONTAL, true, _nameSize);
        name.setTypeface(null, Typeface.BOLD);
        params = (LayoutParams) name.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        View acceptBtn = layoutUtil.addImageView2(R.drawable.b_accept_a, R.drawable.b_accept_b, _root, _acceptBtnSize);
        acceptBtn.setId(R.id.id_christmas_gift_accept);
        params = (LayoutParams) acceptBtn.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        return _root;
    }
}
