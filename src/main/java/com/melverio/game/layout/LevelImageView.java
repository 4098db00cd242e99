/*
 * Draws a row of star bitmaps, one per level: the first _level use the foreground image and the
 * rest use the background image. A scaled gap separates them. setTotalLevels sizes the view to fit
 * the row, and draw reads the level count each time it paints.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melverio.game.opengl.scale.CoordinateMapper;
import com.melverio.game.util.BitmapRes;

public class LevelImageView extends ImageView {

    private Bitmap _bgRes;
    private Bitmap _fgRes;

    private int _totoalLevels = 0;

    private int _level = 0;

    private float _unitSpan = 0;

    private boolean _needScaledInLargeScreen = false;

    private BitmapRes _bitmapRes;

    public LevelImageView(Context context, BitmapRes bitmapRes,
            boolean needScaledInLargeScreen) {
        super(context);
        _needScaledInLargeScreen = needScaledInLargeScreen;
        _bitmapRes = bitmapRes;
        this.setResIds("star_b.png", "star_a.png");
        // A gap of 4 reference pixels, scaled like the bitmaps.
        _unitSpan = 4 * CoordinateMapper.getScale(_needScaledInLargeScreen);
    }

    public void setResIds(String bgResId, String fgResId) {
        _bgRes = _bitmapRes.load(this.getContext(), bgResId, CoordinateMapper
                .getScale(_needScaledInLargeScreen));
        _fgRes = _bitmapRes.load(this.getContext(), fgResId, CoordinateMapper
                .getScale(_needScaledInLargeScreen));
    }

    public void setTotalLevels(int levels) {
        _totoalLevels = levels;
        // Creates LinearLayout params when the view has none yet; otherwise it updates the
        // existing params in place.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(this.getContentWidth(), this
                    .getContentHeight());
            this.setLayoutParams(params);
        } else {
            params.width = this.getContentWidth();
            params.height = this.getContentHeight();
        }
    }

    public int getContentWidth() {
        // Gaps sit only between stars. Example: 3 levels with a 30-px star and a 4-px gap give 3 *
        // 34 - 4 = 98.
        return (_bgRes == null || _totoalLevels == 0) ? 0
                : (int) (_totoalLevels * (_bgRes.getWidth() + _unitSpan) - _unitSpan);
    }

    public int getContentHeight() {
        return (_bgRes == null || _totoalLevels == 0) ? 0 : _bgRes.getHeight();
    }

    public void setLevel(int level) {
        // Only stores the value; the new count shows the next time the view is drawn.
        _level = level;
    }

    /**
     * Overrides draw without calling super, so ImageView's own image and background are not
     * painted.
     */
    public void draw(Canvas canvas) {
        for (int i = 0; i < _totoalLevels; i++) {
            // Star i starts at i times the star width plus the gap, and all stars are drawn at y
            // 0.
            float wspan = i * (_bgRes.getWidth() + _unitSpan);
            if (i < _level)
                canvas.drawBitmap(_fgRes, wspan, 0, null);
            else {
                canvas.drawBitmap(_bgRes, wspan, 0, null);
            }
        }

    }
}
