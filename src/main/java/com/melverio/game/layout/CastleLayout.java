/*
 * Builds the castle info panel as a tree of Android views inside a caller-supplied RelativeLayout
 * and hands back its root. A LayoutSize is declared per element, and LayoutFactory places each
 * view with it. The panel holds a name, two centred notices, a divider, a level row, two
 * overlapping upgrade buttons and a row of four cost pairs. Most views get resource ids so other
 * code can find them and fill or toggle them later. Views are built only on the first call, and
 * the cached root is returned after that.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Color;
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
import com.melverio.game.util.CustomizeFontMgr;

/**
 * Holds the size data and bitmap cache for one castle panel; instances come only from getLayout
 * because the constructor is private.
 */
public class CastleLayout {

    private RelativeLayout _root;
    /**
     * Each Data pairs Screen.WVGA with six numbers that always end in 800 and 480; most are passed
     * to LayoutFactory, and some feed text sizes through getHeight().
     */
    LayoutSize _rootSize = new LayoutSize(new Data(Screen.WVGA, 120, 75, 510, 356, 800, 480));
    LayoutSize _underDividerSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 510, 356, 800, 480));
    LayoutSize _closeSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 66, 56, 800, 480));

    LayoutSize _castlenameSize = new LayoutSize(new Data(Screen.WVGA, 215, 70, 210, 94, 800, 480));
    LayoutSize _castleDescriptionSize = new LayoutSize(new Data(Screen.WVGA, 0, 165, 300, 34, 800, 480));
    LayoutSize _castleLevelMaxSize = new LayoutSize(new Data(Screen.WVGA, 0, 160, 182, 40, 800, 480));
    LayoutSize _divider1Size = new LayoutSize(new Data(Screen.WVGA, 50, 195, 410, 1, 800, 480));
    LayoutSize _castleLevelImageSize = new LayoutSize(new Data(Screen.WVGA, 120, 198, 28, 28, 800, 480));
    LayoutSize _castleLevelSize = new LayoutSize(new Data(Screen.WVGA, 155, 188, 150, 38, 800, 480));
    LayoutSize _castleLevelTextSize = new LayoutSize(new Data(Screen.WVGA, 290, 188, 100, 38, 800, 480));
    LayoutSize _castleButtonSize = new LayoutSize(new Data(Screen.WVGA, 83, 260, 214, 46, 800, 480));
    /**
     * Same numbers as _castleButtonSize, so the two buttons are placed over the same rectangle.
     */
    LayoutSize _castleButtonNotSize = new LayoutSize(new Data(Screen.WVGA, 83, 260, 214, 46, 800, 480));

    /**
     * Box for the horizontal cost row; its width is later replaced with WRAP_CONTENT.
     */
    LayoutSize _mSize = new LayoutSize(new Data(Screen.WVGA, 120, 223, 300, 26, 800, 480));
    LayoutSize _coinsIDSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 26, 26, 800, 480));
    LayoutSize _coinsCountIDSize = new LayoutSize(new Data(Screen.WVGA, 27, 0, 50, 30, 800, 480));

    LayoutSize _woodIDSize = new LayoutSize(new Data(Screen.WVGA, 5, 4, 26, 18, 800, 480));
    LayoutSize _woodCountIDSize = new LayoutSize(new Data(Screen.WVGA, 32, 0, 40, 30, 800, 480));

    LayoutSize _stoneIDSize = new LayoutSize(new Data(Screen.WVGA, 5, 4, 26, 18, 800, 480));
    LayoutSize _stoneCountIDSize = new LayoutSize(new Data(Screen.WVGA, 32, 0, 40, 30, 800, 480));

    LayoutSize _metalIDSize = new LayoutSize(new Data(Screen.WVGA, 5, 4, 26, 18, 800, 480));
    LayoutSize _metalCountIDSize = new LayoutSize(new Data(Screen.WVGA, 32, 0, 40, 30, 800, 480));

    /**
     * Given to the factory at the start of fillUpInParent and exposed through getBitmapRes; the
     * background bitmap is also loaded through it.
     */
    private BitmapRes _bitmapRes = new BitmapRes();

    /**
     * The static flag is set before construction, so it is already true when the field
     * initializers create every LayoutSize above.
     */
    public static CastleLayout getLayout() {
        LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
        return new CastleLayout();
    }

    public BitmapRes getBitmapRes() {
        return _bitmapRes;
    }

    private CastleLayout() {
    }

    /**
     * Returns the existing root on a repeat call, so a second call's context, parent and factory
     * are ignored and nothing is added twice.
     */
    public RelativeLayout fillUpInParent(Context context,
            RelativeLayout parent, LayoutFactory layoutUtil) {
        if (this._root != null) {
            return this._root;
        }
        // Must run before any image view is added so the factory holds this layout's BitmapRes.
        layoutUtil.setBitmapRes(_bitmapRes);

        this._root = new RelativeLayout(context);
        layoutUtil.addChild(parent, _root, _rootSize);
        _root.setId(R.id.id_castle_info);
        Drawable bitmap = new BitmapDrawable(_bitmapRes.load(layoutUtil._res,
                R.drawable.castle_bg));
        _root.setBackgroundDrawable(bitmap);
        // The cast holds because _root was just added to a RelativeLayout parent.
        RelativeLayout.LayoutParams params = (LayoutParams) _root
                .getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        _root.setLayoutParams(params);

        View view = layoutUtil.addImageView2(R.drawable.b_castleclose_a,
                R.drawable.b_castleclose_b, this._root, _closeSize);
        view.setId(R.id.id_castle_close);
        params = (LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Text size is the box height halved and divided by the factory's density; e.g. a height
        // of 40 with _density 2.0 gives 40 / 2 / 2 = 10. Text is null here and filled later
        // through the id.
        TextView text = layoutUtil.addTextView(_root, R.id.id_castle_name,
                null, 0xFF743C00, _castlenameSize.getHeight() / 2.0f
                        / layoutUtil._density, Gravity.CENTER_VERTICAL | Gravity.LEFT, true,
                _castlenameSize);
        // The custom font is applied only to the name view.
        CustomizeFontMgr fontMgr = new CustomizeFontMgr();
        fontMgr.init(context, "arial.ttf");
        fontMgr.setFontAndBoldStyle(text);

        text = layoutUtil.addTextView(_root, R.id.id_castle_upavail,
                context.getString(R.string.castle_upavail), 0xFFB8864F,
                _castleDescriptionSize.getHeight() / 2.0f
                        / layoutUtil._density, Gravity.CENTER, true,
                _castleDescriptionSize);
        // Wrapping the width shrinks the view to its text, so CENTER_HORIZONTAL centres the text
        // itself rather than a fixed-width box.
        text.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        params = (LayoutParams) text.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        text = layoutUtil.addTextView(_root, R.id.id_castle_maxlevel_des,
                context.getString(R.string.castle_levelmax_des), 0xFFB8864F,
                _castleLevelMaxSize.getHeight() / 2.0f / layoutUtil._density,
                Gravity.CENTER, true, _castleLevelMaxSize);
        text.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        params = (LayoutParams) text.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // A flat colour drawable in an ImageView draws the divider line at the size in
        // _divider1Size.
        ImageView divider = new ImageView(context);
        ColorDrawable colorDrawable = new ColorDrawable(0xFFAC8541);
        divider.setImageDrawable(colorDrawable);
        layoutUtil.addChild(_root, divider, _divider1Size);

        // Groups the level row and the cost row under one id so they can be found as a block.
        RelativeLayout underDivier = new RelativeLayout(context);
        layoutUtil.addChild(_root, underDivier, _underDividerSize);
        underDivier.setId(R.id.id_castle_under_divider);

        ImageView image = (ImageView) layoutUtil.addImageView(R.drawable.task_icon_c,
                underDivier, _castleLevelImageSize);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setId(R.id.id_castle_iii);

        layoutUtil.addTextView(underDivier, R.id.id_castle_minlevel,
                null, 0xFF39256E, _castleLevelSize.getHeight() / 2.0f
                        / layoutUtil._density, Gravity.BOTTOM | Gravity.LEFT, true,
                _castleLevelSize);

        layoutUtil.addTextView(underDivier, R.id.id_castle_minlevel2,
                null, 0xFF9B5000, _castleLevelTextSize.getHeight() / 2.0f
                        / layoutUtil._density, Gravity.BOTTOM | Gravity.LEFT, true,
                _castleLevelTextSize);

        // addImageView2 takes two drawables for one button; the single-drawable view below sits at
        // the same spot with its own id.
        view = layoutUtil.addImageView2(R.drawable.b_upgrade2_a,
                R.drawable.b_upgrade2_b, this._root, _castleButtonSize);
        view.setId(R.id.id_castle_button);
        params = (LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        view = layoutUtil.addImageView(R.drawable.b_upgrade2_c, this._root,
                _castleButtonNotSize);
        view.setId(R.id.id_castle_button_not);
        params = (LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        LinearLayout landCost = new LinearLayout(context);
        landCost.setOrientation(LinearLayout.HORIZONTAL);
        landCost.setId(R.id.id_castle_land_cost);

        // landCost sits in a RelativeLayout, so its params can be cast to
        // RelativeLayout.LayoutParams.
        layoutUtil.addChild(underDivier, landCost, _mSize);
        landCost.setGravity(Gravity.CENTER_VERTICAL);
        params = (LayoutParams) landCost.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;

        // Each cost entry is its own RelativeLayout wrapper with WRAP_CONTENT LinearLayout params,
        // so the entries line up side by side in landCost.
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        landCost.addView(layout);
        layoutUtil.addImageView(R.drawable.coins, layout,
                _coinsIDSize);
        text = layoutUtil.addTextView(layout, R.id.id_castle_cost, null,
                0xFF743C00, _coinsCountIDSize.getHeight() / 2.0f
                        / layoutUtil._density, Gravity.CENTER_VERTICAL | Gravity.LEFT, true,
                _coinsCountIDSize);
        // Wrapping the count width lets the wrapper grow with the number, so the next entry starts
        // right after it.
        LayoutParams lp = (LayoutParams) text.getLayoutParams();
        lp.width = LayoutParams.WRAP_CONTENT;

        layout = new RelativeLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        landCost.addView(layout);

        // Unlike the coin icon, the wood, stone and metal icons get ids.
        view = layoutUtil.addImageView(R.drawable.market_wood, layout,
                _woodIDSize);
        view.setId(R.id.id_upgrade_wood_icon);
        layoutUtil.addTextView(layout, R.id.id_upgrade_wood_nums,
                null, Color.BLACK, _woodCountIDSize.getHeight() / 2.0f
                        / layoutUtil._density, Gravity.CENTER_VERTICAL | Gravity.LEFT, true,
                _woodCountIDSize);

        layout = new RelativeLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        landCost.addView(layout);

        view = layoutUtil.addImageView(R.drawable.market_stone, layout,
                _stoneIDSize);
        view.setId(R.id.id_upgrade_stone_icon);
        layoutUtil.addTextView(layout, R.id.id_upgrade_stone_nums,
                null, Color.BLACK, _stoneCountIDSize.getHeight() / 2.0f
                        / layoutUtil._density, Gravity.CENTER_VERTICAL | Gravity.LEFT, true,
                _stoneCountIDSize);

        layout = new RelativeLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        landCost.addView(layout);

        view = layoutUtil.addImageView(R.drawable.market_metal, layout,
                _metalIDSize);
        view.setId(R.id.id_upgrade_metal_icon);

        layoutUtil.addTextView(layout, R.id.id_upgrade_metal_nums,
                null, Color.BLACK, _metalCountIDSize.getHeight() / 2.0f
                        / layoutUtil._density, Gravity.CENTER_VERTICAL | Gravity.LEFT, true,
                _metalCountIDSize);

        return _root;
    }
}
