/*
 * Draws an integer using a sprite sheet of glyphs. The constructor slices the texture into equal
 * cells and records each cell's top-left corner. setNumber turns the value into glyph indices at
 * the tail of digits, with cell 10 as the minus sign. drawing then blits cells from start to the
 * end, stepping by glyph width plus margin.
 */
package com.melverio.game.miraclecity.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.melverio.game.util.DigitUtil;

public class NumberDrawable extends DrawAble {
    public static final int MINUX_INDEX = 10;
    public int[] digits;

    public float margin;
    public int maxchars = 0;
    /**
     * Starts at Integer.MIN_VALUE, so a first setNumber with that value returns early and nothing
     * is drawn, since start still equals maxchars.
     */
    public int previous = Integer.MIN_VALUE;
    protected int start;

    protected Rect _rect;
    protected RectF _destrect;

    private int charwidth;
    private int charheight;

    public NumberDrawable(Texture numberpic, float margin,
            int maxchars) {
        super(numberpic);

        this.maxchars = maxchars;
        this.margin = margin;
        digits = new int[maxchars];
        start = maxchars;
        _rect = new Rect();
        _destrect = new RectF();

        // Cell size is the texture size divided by the grid, rounded down; a 200 by 60 texture
        // with 10 columns and 2 rows gives 20 by 30 cells.
        charwidth = (int) width / numberpic.col;
        charheight = (int) height / numberpic.row;

        int row = numberpic.row;
        int col = numberpic.col;

        _numberPos = new int[row * col * 2];

        int fromx = 0, fromy = 0;
        int index = 0;
        // Corners are stored row by row, so cell k has its x at 2k and its y at 2k+1; with the
        // cells above, cell 10 sits at (0, 30).
        for (int i = 0; i < row; i++) {
            fromx = 0;
            for (int j = 0; j < col; j++) {
                _numberPos[index] = fromx;
                _numberPos[index + 1] = fromy;
                index += 2;
                fromx += charwidth;
            }
            fromy += charheight;
        }
    }

    protected float percentx = 0.0f;
    protected float percenty = 0.0f;

    public void setAline(float x, float y){
        percentx = x;
        percenty = y;
    }

    public void setNumber(int number) {
        // An unchanged value skips the digit split and the realignment.
        if (number == previous){
            return;
        }

        previous = number;
        if (number < 0) {
            start = DigitUtil.intToDigits(-number, digits, maxchars);
            // The minus glyph takes the slot just before the first digit, so the digits plus the
            // sign must fit in maxchars.
            digits[--start] = MINUX_INDEX;
            width = getWidth(maxchars - start);
            // Width depends on the glyph count, so the stored alignment is reapplied after every
            // change.
            aline(percentx, percenty);
        } else {
            start = DigitUtil.intToDigits(number, digits, maxchars);

            width = getWidth(maxchars - start);
            aline(percentx, percenty);
        }
    }

    /**
     * Margins sit only between glyphs: 3 glyphs of width 20 with margin 2 give 22 * 3 - 2 = 64.
     */
    public float getWidth(int length) {
        return (charwidth + margin) * length - margin;
    }

    public int[] _numberPos;

    @Override
    public void drawing(Canvas canvas) {
        canvas.save();

        // When scale is 1, the offsets are added unscaled; otherwise they are applied after
        // scaling, so they scale with the glyphs.
        if (_scalex == 1 && _scaley == 1){
            canvas.translate(_x + offsetx, _y + offsety);
        }else{
            canvas.translate(_x, _y);
            canvas.scale(_scalex, _scaley);
            canvas.translate(offsetx, offsety);

        }

        float stepoffest = margin + charwidth;

        _destrect.set(0, 0, charwidth, charheight);

        for (int i = start; i < maxchars; i++) {
            // Each glyph index is doubled to reach its x,y pair in _numberPos.
            int index = digits[i] * 2;
            _rect.set(_numberPos[index], _numberPos[index + 1], _numberPos[index] + charwidth, _numberPos[index + 1] + charheight);
            canvas.drawBitmap(_texture._bitmap, _rect, _destrect, _paint);
            canvas.translate(stepoffest, 0);
        }

        canvas.restore();
    }
}
