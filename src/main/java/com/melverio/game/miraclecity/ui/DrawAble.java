/*
 * Draws a texture's bitmap at the drawable's position, offset and scale, and takes the drawable's
 * size from the texture.
 */
package com.melverio.game.miraclecity.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DrawAble extends AbstractDrawable {
    protected Texture _texture;

    protected Paint _paint = new Paint();

    public DrawAble() {
        _texture = null;
    }

    public DrawAble(Texture cellskin) {
        _texture = cellskin;
        this.width = cellskin.getWidth();
        this.height = cellskin.getHeight();
    }

    @Override
    public void drawing(Canvas canvas) {
        canvas.save();
		if(_scalex==1 && _scaley==1){
			canvas.translate(_x + offsetx,  _y + offsety);
		}else{
			// When scaled, the offset is applied after scaling, so it is scaled too: x 10, offsetx
			// 4 and scalex 2 put the bitmap's left edge at 18.
			canvas.translate(_x, _y);
			canvas.scale(_scalex, _scaley);
			canvas.translate(offsetx, offsety);
		}
        canvas.drawBitmap(_texture._bitmap, 0, 0, _paint);
        canvas.restore();
    }

}
