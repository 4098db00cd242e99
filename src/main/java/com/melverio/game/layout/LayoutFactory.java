/*
 * Base for screen builders: it converts LayoutSize values into RelativeLayout sizes and margins,
 * and adds image, pressed-state button and text views to a parent. gen creates a full-size
 * RelativeLayout and passes it to the subclass's fillup. The image helpers load bitmaps through
 * the BitmapRes set by setBitmapRes, so that call must come first. Margins follow the orientation
 * flag given to the constructor.
 */
package com.melverio.game.layout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.game.util.BitmapRes;

public abstract class LayoutFactory {

    protected Context _context;

    /**
     * Display density, read once at construction. Layouts divide pixel heights by it to get text
     * sizes.
     */
    protected float _density;

    /**
     * Passed to getLeft and getTop, which swap the screen's width and height when it is true.
     */
    protected boolean _isLandscape;

    protected Resources _res;

    /**
     * Null until setBitmapRes is called; the image helpers dereference it.
     */
    private BitmapRes _bitmapRes;

    public LayoutFactory(Activity activity, boolean isLandscape) {
        _context = activity;
        _res = activity.getResources();
        _isLandscape = isLandscape;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        _density = dm.density;
    }

    /**
     * The view gets a fixed width and height, and only its left and top margins are set. Alignment
     * rules that callers add afterwards position it relative to the parent.
     */
    protected RelativeLayout.LayoutParams getParams(LayoutSize ls) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ls.getWidth(), ls.getHeight());
        params.setMargins(ls.getLeft(_isLandscape), ls.getTop(_isLandscape), 0,
                0);
        return params;
    }

    protected void addChild(RelativeLayout parent, View child, LayoutSize ls) {
        child.setLayoutParams(getParams(ls));
        parent.addView(child);
    }

    /**
     * Adds a blank ImageView so that the caller can set its image later.
     */
    protected View addImageView(RelativeLayout parent, LayoutSize ls) {
        ImageView view = new ImageView(_context);
        addChild(parent, view, ls);
        return view;
    }

    protected View addImageView(int imageId, RelativeLayout parent,
            LayoutSize ls) {
        ImageView view = new ImageView(_context);
        view.setImageBitmap(_bitmapRes.load(_res, imageId));
        addChild(parent, view, ls);
        return view;
    }

    protected View addImageView2(int deactivatedImageId, int activatedImageId,
            RelativeLayout parent, LayoutSize ls) {
        ImageView button = new ImageView(_context);
        Drawable drawable = getStateListDrawable(deactivatedImageId,
                activatedImageId);
        button.setBackgroundDrawable(drawable);
        addChild(parent, button, ls);
        return button;
    }

    protected RelativeLayout addClickableRelativeLayout(int deactivatedImageId,
            int activatedImageId, RelativeLayout parent, LayoutSize ls) {
        RelativeLayout button = new RelativeLayout(_context);
        Drawable drawable = getStateListDrawable(deactivatedImageId,
                activatedImageId);
        button.setBackgroundDrawable(drawable);
        addChild(parent, button, ls);
        return button;
    }

    protected StateListDrawable getStateListDrawable(int deactivatedImageId,
            int activatedImageId) {
        StateListDrawable slDrawable = new StateListDrawable();
        // The pressed drawable is added first because StateListDrawable uses the first state set
        // that matches. The empty set placed earlier would match every state and hide the pressed
        // image.
        Drawable d = new BitmapDrawable(_bitmapRes.load(_res, deactivatedImageId));
        Drawable pd = new BitmapDrawable(_bitmapRes.load(_res, activatedImageId));
        slDrawable.addState(new int[] { android.R.attr.state_pressed }, pd);
        slDrawable.addState(new int[] {}, d);
        return slDrawable;
    }

    protected TextView addTextView(ViewGroup parent, int id, String text,
            int color, float sizePX, int gravity, boolean oneLine,
            LayoutSize ls) {
        // Returns null and creates nothing when parent is null.
        TextView textView = null;
        if (parent == null) {
            return textView;
        }

        textView = new TextView(_context);
        // A parent that is not a RelativeLayout gets the view with no params from ls, so ls has no
        // effect there.
        if (parent instanceof RelativeLayout) {
            addChild((RelativeLayout) parent, textView, ls);
        } else {
            parent.addView(textView);
        }

        // The id is applied only when positive, so 0 or a negative value leaves the view without
        // an id.
        if (id > 0)
            textView.setId(id);
        if (text != null)
            textView.setText(text);

        if (oneLine)
            textView.setSingleLine();

        textView.setTextColor(color);
        textView.setGravity(gravity);

        // setTextSize(float) reads the value as scaled pixels. This is why callers divide their
        // pixel heights by _density.
        textView.setTextSize(sizePX);

        return textView;
    }

    protected void addAdView(RelativeLayout parent, int horizontalRule,
            int verticalRule) {
    }

    public View gen() {
        RelativeLayout root = new RelativeLayout(_context);
        // -1 is MATCH_PARENT for both dimensions, so the root fills its container.
        root.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        fillup(root);
        return root;
    }

    public void setBitmapRes(BitmapRes res) {
        _bitmapRes = res;
    }

    /**
     * Subclasses add their views into the given full-size root.
     */
    public abstract void fillup(RelativeLayout rectangle);

}
