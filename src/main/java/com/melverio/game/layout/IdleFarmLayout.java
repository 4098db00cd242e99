/*
 * Builds a crop list panel placed beside an anchor on screen, a row view for that list, and a
 * looping slide animation for a pointer arrow. The constructor turns the anchor's pixel x into
 * 800x480 reference units and picks the side of the anchor where the panel fits. fillUpInParent
 * must run before getUtilRoot because it stores the context and factory that getUtilRoot uses to
 * build rows. It attaches the panel with an empty ListView. getLayout turns large-screen scaling
 * on before construction, so every LayoutSize here is reduced on large screens.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.opengl.scale.CoordinateMapper;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class IdleFarmLayout {
    /**
     * Panel width in reference units. It is also used to decide whether the panel fits to the
     * right of the anchor.
     */
    private static final int LAYOUT_WIDTH = 247;
    private Context _context;
    private LayoutFactory _factory;

    LayoutSize _cropListSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
            6, 51, 234, 259, 800, 480));
    LayoutSize _cropListPadding = new LayoutSize(new LayoutSize.Data(
            Screen.WVGA, 0, 0, 5, 5, 800, 480));
    LayoutSize _unitSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,
            0, 237, 74, 800, 480));
    LayoutSize _faceSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 6,
            4, 45, 45, 800, 480));
    LayoutSize _nameSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 55,
            2, 185, 40, 800, 480));
    LayoutSize _earnSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 55,
            27, 180, 25, 800, 480));
    LayoutSize _spendSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 55,
            42, 180, 25, 800, 480));
    LayoutSize _costSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
            130, 43, 60, 38, 800, 480));
    LayoutSize _coinSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
            193, 43, 26, 26, 800, 480));
    LayoutSize _needlevelSize = new LayoutSize(new LayoutSize.Data(
            Screen.WVGA, 60, 34, 150, 28, 800, 480));
    LayoutSize _cellPointerSize = new LayoutSize(new LayoutSize.Data(
            Screen.WVGA, 174, 6, 61, 61, 800, 480));

    /**
     * Only its width, 50 reference units, is used: it sets how far the pointer slides left in
     * getAnimation.
     */
    LayoutSize _pointerPos = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,
            0, 50, 0, 800, 480));

    private BitmapRes _bitmapRes = new BitmapRes();
    private RelativeLayout _root;

    /**
     * Built in the constructor rather than inline because its left edge depends on the anchor
     * passed to getLayout.
     */
    LayoutSize _rootSize;

    public static IdleFarmLayout getLayout(float left, float width) {
        LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
        return new IdleFarmLayout(left, width);
    }

    private IdleFarmLayout(float left, float width) {
        float scale = CoordinateMapper.getScaleX();
        float bigScale = CoordinateMapper.getScale();

        if (bigScale > 1.0f) {
            // Large screens use only half the extra scale. For example, bigScale 2 gives a revise
            // of 1.5 and a correction of 0.75, so a scaleX of 2 becomes 1.5.
            float bigScaleRevise = 1f + (bigScale - 1f) / 2f;
            float bigCorrect = bigScaleRevise / bigScale;
            scale = scale * bigCorrect;
        }
        // Only left is converted from pixels to reference units; width is added to it unchanged.
        left = left / scale;
        int rootLeft = (int) (left + width);

        // place the panel on the other side when it would run past x = 710
        if (rootLeft + LAYOUT_WIDTH >= 800 - 90) {
            // Example: left 750 px at scale 1.5 is 500, plus width 50 is 550. Then 550 + 247 >=
            // 710, so the panel moves to 500 - 247 = 253, left of the anchor.
            rootLeft = (int) (left - LAYOUT_WIDTH);
        }

        if (rootLeft < 0) {
            // Clamped so that moving left near the screen's left edge never gives a negative
            // position.
            rootLeft = 0;
        }

        _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, rootLeft,
                73, LAYOUT_WIDTH, 334, 800, 480));
    }

    public BitmapRes getBitmapRes() {
        return _bitmapRes;
    }

    public RelativeLayout fillUpInParent(Context context,
            RelativeLayout rootView, LayoutFactory factory) {
        if (_root != null)
            return _root;
        factory.setBitmapRes(_bitmapRes);

        _context = context;
        _factory = factory;

        _root = new RelativeLayout(context);
        factory.addChild(rootView, _root, _rootSize);
        _root.setId(R.id.id_idle_farm);
        _root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(
                factory._res, R.drawable.crop_bg)));

        Drawable brownLine = new ColorDrawable(0xffdfa639);
        ListView list = new ListView(context);
        // Only the width of _cropListPadding is used, as equal left and right padding, and there
        // is no vertical padding.
        list.setPadding(_cropListPadding.getWidth(), 0,
                _cropListPadding.getWidth(), 0);
        // A transparent cache colour hint keeps the panel's background image visible behind the
        // list while it scrolls.
        list.setCacheColorHint(0);
        list.setId(R.id.id_idle_farm_list);
        list.setSelector(R.drawable.list_bg_crop);
        list.setScrollbarFadingEnabled(true);
        list.setDivider(brownLine);
        // The height is 2 raw pixels, so the divider line does not scale with the screen.
        list.setDividerHeight(2);
        factory.addChild(_root, list, _cropListSize);
        return _root;
    }

    public View getUtilRoot() {
        // Puts this layout's BitmapRes back on the factory before building, since another layout
        // may have set its own since fillUpInParent ran.
        _factory.setBitmapRes(_bitmapRes);

        RelativeLayout root = new RelativeLayout(_context);
        // Uses AbsListView params because the returned view is sized to serve as a row of a list.
        root.setLayoutParams(new AbsListView.LayoutParams(_unitSize.getWidth(),
                _unitSize.getHeight()));

        // A font manager is created and initialised for each row. Its font is applied to the earn,
        // spend and needlevel texts but not to the name or cost.
        CustomizeFontMgr _customFontMgr = new CustomizeFontMgr();
        _customFontMgr.init(_context, "arial.ttf");

        ImageView face = new ImageView(_context);
        face.setId(R.id.id_idle_farm_face);
        face.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        _factory.addChild(root, face, _faceSize);

        // The size is the box height divided by 2.25, then divided by density because setTextSize
        // reads scaled pixels. A 40-unit box therefore gives text about 17.8 px tall at normal
        // font scale.
        TextView name = _factory.addTextView(root, R.id.id_idle_farm_name, null,
                0xff733f01, _nameSize.getHeight() / 2.25f / _factory._density,
                Gravity.LEFT, true, _nameSize);
        name.setTypeface(null, Typeface.BOLD);

        // Dividing by 2 instead: a 25-unit box gives text about 12.5 px tall.
        TextView earn = _factory.addTextView(root, R.id.id_idle_farm_earn, null,
                0xff000000, _earnSize.getHeight() / 2f / _factory._density,
                Gravity.LEFT, true, _earnSize);
        _customFontMgr.setFont(earn);

        TextView spend = _factory.addTextView(root, R.id.id_idle_farm_spend,
                null, 0xff666666,
                _spendSize.getHeight() / 2f / _factory._density, Gravity.LEFT,
                true, _spendSize);
        _customFontMgr.setFont(spend);

        TextView needlevel = _factory.addTextView(root,
                R.id.id_idle_farm_needlevel, null, 0xff000000, _needlevelSize
                        .getHeight() / 2f / _factory._density, Gravity.LEFT,
                true, _needlevelSize);
        _customFontMgr.setFont(needlevel);

        // The cost view is not kept in a variable; it is reached later through its id.
        _factory.addTextView(root, R.id.id_idle_farm_cost, null, 0xff000000,
                _costSize.getHeight() / 2f / _factory._density,
                Gravity.RIGHT, true, _costSize);

        ImageView coin = new ImageView(_context);
        coin.setId(R.id.id_idle_farm_coin);
        coin.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        coin.setBackgroundResource(R.drawable.coins);
        _factory.addChild(root, coin, _coinSize);

        ImageView pointer;
        pointer = new ImageView(_context);
        pointer.setId(R.id.id_idle_farm_pointer);
        // Loaded by file name through the context rather than by resource id.
        pointer.setImageBitmap(_bitmapRes.load(_context, "b_arrow_left.png"));
        _factory.addChild(root, pointer, _cellPointerSize);

        return root;
    }

    public Animation getAnimation() {
        // Slides from 0 to -50 scaled units on x. Because the mode is REVERSE and the count
        // INFINITE, it swings back and forth every second indefinitely.
        Animation anim = new TranslateAnimation(0, -_pointerPos.getWidth(), 0,
                0);
        anim.setDuration(1000);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        // start() is called before returning, so the caller only needs to attach the animation to
        // a view.
        anim.start();
        return anim;
    }
}
