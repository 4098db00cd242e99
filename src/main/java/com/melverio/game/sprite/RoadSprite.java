package com.melverio.game.sprite;

import com.melverio.game.miraclecity.model.Decor;
import com.melverio.game.miraclecity.model.Facility;
import com.melverio.game.miraclecity.model.FriendModel;
import com.melverio.game.miraclecity.model.Map;
import com.melverio.game.miraclecity.model.MapsModel;
import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.miraclecity.ui.GridPixelCoordinateTransform;
import com.melverio.game.miraclecity.ui.MiracleConfigs;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.scale.BmpScaler;
import com.melverio.game.opengl.scale.ScaleType;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.opengl.CCTexture2D;

/**
 * A road cell drawn as a stack of cell-sized pieces chosen by which neighbours are road too. Piece
 * 0 is the centre; 1-4 are the arms to the (x,y+1), (x-1,y), (x,y-1) and (x+1,y) edges; 5-8 fill
 * the corners towards (x-1,y+1), (x-1,y-1), (x+1,y-1) and (x+1,y+1) when that corner and both
 * edges beside it are road. Without the pieces it is drawn as a plain decor.
 */
public class RoadSprite extends DecorSprite {

    /**
     * Row = Map.getRoadCode & 0xff, entries = the pieces to draw in order.
     */
    protected static final byte[][] ROADCODE_TRANSFER_TABLE = new byte[256][];

    static {
        int[] edges = { 1, 4, 16, 64 };
        // corner bit, then the two edge bits beside it
        int[][] corners = { { 2, 1, 4 }, { 8, 4, 16 }, { 32, 16, 64 }, { 128, 64, 1 } };
        for (int code = 0; code < 256; code++) {
            byte[] pieces = new byte[9];
            int n = 0;
            pieces[n++] = 0;
            for (int i = 0; i < 4; i++) {
                if ((code & edges[i]) != 0) {
                    pieces[n++] = (byte) (1 + i);
                }
            }
            for (int i = 0; i < 4; i++) {
                int mask = corners[i][0] | corners[i][1] | corners[i][2];
                if ((code & mask) == mask) {
                    pieces[n++] = (byte) (5 + i);
                }
            }
            ROADCODE_TRANSFER_TABLE[code] = new byte[n];
            System.arraycopy(pieces, 0, ROADCODE_TRANSFER_TABLE[code], 0, n);
        }
    }

    private static final HashMap<CCTexture2D, Bitmap> PIECES = new HashMap<CCTexture2D, Bitmap>();

    private CCTexture2D[] _textures;

    protected RoadSprite() {
    }

    @Override
    protected void init(Game game, Facility data) {
        super.init(game, data);
        _textures = null;
    }

    @Override
    public void draw(GL10 gl) {
        if (_data == null) {
            return;
        }
        if (_textures == null) {
            _textures = BitmapManager.getInstance().getTexturesByRoad((Decor) _data);
        }
        if (_textures == null) {
            super.draw(gl);
            return;
        }
        Map map = _game.isInSelfCity() ? MapsModel.getInstance().getMap(_data.getMapType())
                : FriendModel.getInstance().getMap(_data.getMapType());
        byte code = map == null ? 0 : map.getRoadCode((Decor) _data);
        byte[] indexs = ROADCODE_TRANSFER_TABLE[code & 0xff];
        if (_game.isInSelfCity()) {
            drawFacilityInLastValidPosition(gl, indexs, _textures);
        }
        drawFacilityInValidPosition(gl, indexs, _textures);
        if (_game.isInSelfCity()) {
            drawFacilityInLastInvalidPosition(gl, indexs, _textures);
        }
    }

    /**
     * Grey, at the last valid position, while the road is moved to an invalid one.
     */
    protected void drawFacilityInLastValidPosition(GL10 gl, byte[] indexs, CCTexture2D[] textures) {
        if (_data.getPositionValid() || _data.getLastValidLogicX() == -1 || _data.getLastValidLogicY() == -1) {
            return;
        }
        gl.glColor4f(0.5f, 0.5f, 0.5f, 1);
        gl.glPushMatrix();
        translateToCell(gl, _data.getLastValidLogicX(), _data.getLastValidLogicY());
        drawPieces(gl, indexs, textures);
        gl.glPopMatrix();
        gl.glColor4f(1, 1, 1, 1);
    }

    /**
     * At the valid position; grey when selected, with the outline under a road not yet saved.
     */
    protected void drawFacilityInValidPosition(GL10 gl, byte[] indexs, CCTexture2D[] textures) {
        if (!_data.getPositionValid()) {
            return;
        }
        if (_selected) {
            gl.glColor4f(0.5f, 0.5f, 0.5f, 1);
        }
        gl.glPushMatrix();
        translateToCell(gl, _data.getLogicX(), _data.getLogicY());
        if (_data.getSid() == -1) {
            BitmapManager.getInstance().getBitmap02BySize(_data.getSize()).draw(gl);
        }
        drawPieces(gl, indexs, textures);
        gl.glPopMatrix();
        if (_selected) {
            gl.glColor4f(1, 1, 1, 1);
        }
    }

    /**
     * Half transparent over the invalid-spot base.
     */
    protected void drawFacilityInLastInvalidPosition(GL10 gl, byte[] indexs, CCTexture2D[] textures) {
        if (_data.getPositionValid()) {
            return;
        }
        gl.glColor4f(1f, 1f, 1f, 0.5f);
        gl.glPushMatrix();
        translateToCell(gl, _data.getLogicX(), _data.getLogicY());
        BitmapManager.getInstance().getBitmapBySize(_data.getSize()).draw(gl);
        drawPieces(gl, indexs, textures);
        gl.glPopMatrix();
        gl.glColor4f(1, 1, 1, 1);
    }

    /**
     * Moves to the bottom-left of the footprint's bounding box.
     */
    private void translateToCell(GL10 gl, int logicX, int logicY) {
        int bottomX = logicX + _data.getSize() - 1;
        int bottomY = logicY + _data.getSize() - 1;
        gl.glTranslatef(GridPixelCoordinateTransform.gridToPixelX(logicX, bottomY),
                GridPixelCoordinateTransform.gridToPixelY(bottomX, bottomY), 0);
    }

    /**
     * Each piece is stretched over the footprint's bounding box.
     */
    private void drawPieces(GL10 gl, byte[] indexs, CCTexture2D[] textures) {
        gl.glPushMatrix();
        gl.glScalef(_data.getSize(), _data.getSize(), 1);
        for (int i = 0; i < indexs.length; i++) {
            CCTexture2D tex = textures[indexs[i]];
            Bitmap piece;
            synchronized (PIECES) {
                piece = PIECES.get(tex);
                if (piece == null) {
                    piece = new Bitmap(tex, ScaleType.KeepRatio, MiracleConfigs.GRID_WIDTH
                            / BmpScaler.INSTANCE.scaleX(tex.getWidth(), ScaleType.KeepRatio));
                    PIECES.put(tex, piece);
                }
            }
            piece.draw(gl);
        }
        gl.glPopMatrix();
    }
}
