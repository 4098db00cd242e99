/*
 * Shows the player's coin count as digit tiles over a background, and toggles on tap to a taller
 * panel that also lists three material counts. update reads the counts from CurrencyModel and
 * MaterialsModel and rebuilds a row's tiles only when its value changes. draw then stacks the rows
 * at fixed fractions of the background height. Touches go through a two-state machine: a down
 * inside starts tracking, a move outside drops it, and an up inside switches between collapsed and
 * expanded. fold collapses the panel when a down lands outside it.
 */
package com.melverio.game.sprite;

import android.view.MotionEvent;

import com.melverio.game.global.Sounds;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.Material;
import com.melverio.game.miraclecity.model.MaterialsModel;
import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.miraclecity.ui.MiracleCityActivity;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.BitmapTiles;
import com.melverio.game.opengl.GL2DView;
import com.melverio.game.opengl.scale.CoordinateMapper;
import com.melverio.game.opengl.scale.ScaleType;
import com.melverio.game.util.DigitUtil;

import javax.microedition.khronos.opengles.GL10;

public class CurrencySprite extends AbstractSprite {

    /**
     * These hold the values last turned into tiles. Integer.MIN_VALUE makes the first comparison
     * in update differ from any real count, so tiles are built on the first pass that reaches each
     * row.
     */
    private int _data = Integer.MIN_VALUE;
    private int _wood = Integer.MIN_VALUE;
    private int _stone = Integer.MIN_VALUE;
    private int _metal = Integer.MIN_VALUE;
    
    private Bitmap _bg;
    /**
     * _xOffset is shared by every digit row. _yOffset is the coin row's height: 0.45 of the _bg
     * height when collapsed, 0.795 of the _bg02 height when expanded.
     */
    private float _xOffset, _yOffset;
    private BitmapTiles _nums;
    /**
     * The coin digits are packed at the front of _datas, and _dataCount says how many are valid.
     * Ten slots is enough for the longest positive int.
     */
    private int[] _datas;
    private int _dataCount;
    
    // all the content above belongs to the coin display.
    private Bitmap _bg02;
    private BitmapTiles _woodNums;
    private int[] _woodDatas;
    private int _woodDataCount;
    private BitmapTiles _stoneNums;
    private int[] _stoneDatas;
    private int _stoneDataCount;
    private BitmapTiles _metalNums;
    private int[] _metalDatas;
    private int _metalDataCount;
    /**
     * These are fractions of the _bg02 height (0.54, 0.34, 0.14), each below the coin row's 0.795,
     * so draw stacks coin, wood, stone and metal in that order.
     */
    private float _woodYOffset, _stoneYOffset, _metalYOffset;
    
    /**
     * _isExpanded chooses the background, size, position and rows in use. _enable gates touch
     * handling and fold only; update and draw ignore it.
     */
    private boolean _isExpanded;
    private boolean _enable;
    /**
     * kStateTrackingTouch lasts from a down inside the bounds until the next up, cancel, or move
     * outside.
     */
    enum State {
        kStateWaiting, kStateTrackingTouch,
    }
    
    private State _state;

    /**
     * Sizes the sprite to the collapsed background and builds four ten-tile digit strips from the
     * same numeral sheet, one per row. No position is set here; the collapse and expand branches
     * place it at 498,430 scaled by CoordinateMapper.
     */
    public CurrencySprite(Game game, String bgpath, String numpath, int tileWidth, int tileHeight, float xOffset) {

        _bg = BitmapManager.getInstance().getBitmapByPath(bgpath, ScaleType.KeepRatio, 1);
        if (_bg != null) {
            setSize(_bg.getWidth(), _bg.getHeight());
        }
        _xOffset = xOffset;
        _yOffset = _bg.getHeight() * 0.45f;
        _nums = new BitmapTiles(numpath, tileWidth, tileHeight, 10);
        _datas = new int[10]; // suppose max value is 10 digits long.
        _dataCount = 0;
        
        _bg02 = BitmapManager.getInstance().getBitmapByPath("coins_bg2.png", ScaleType.KeepRatio, 1);
        _woodNums = new BitmapTiles(numpath, tileWidth, tileHeight, 10);
        _woodDatas = new int[10];
        _woodDataCount = 0;
        _stoneNums = new BitmapTiles(numpath, tileWidth, tileHeight, 10);
        _stoneDatas = new int[10];
        _stoneDataCount = 0;
        _metalNums = new BitmapTiles(numpath, tileWidth, tileHeight, 10);
        _metalDatas = new int[10];
        _metalDataCount = 0;
        _woodYOffset = _bg02.getHeight() * 0.54f;
        _stoneYOffset = _bg02.getHeight() * 0.34f;
        _metalYOffset = _bg02.getHeight() * 0.14f;
        
        _isExpanded = false;
        _enable = true;
        _state = State.kStateWaiting;
    }

    public void setEnable(boolean enable) {
        _enable = enable;
    }

    /**
     * Returns true when the event was consumed. While invisible or disabled it returns false and
     * leaves _state alone, and actions other than the four handled ones are ignored.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean eated = false;
        if (_visible && _enable) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eated = dhTouchesDown(event);
                break;
            case MotionEvent.ACTION_UP:
                eated = dhTouchesUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                eated = dhTouchesMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                eated = dhTouchesCancel(event);
                break;
            }
        }
        return eated;
    }

    private boolean dhTouchesCancel(MotionEvent event) {
        boolean eated = false;
        if (_state == State.kStateTrackingTouch) {
            _state = State.kStateWaiting;
            eated = true;
        }
        return eated;
    }

    private boolean dhTouchesUp(MotionEvent event) {
        boolean eated = false;
        // An up while tracking always returns to waiting, but it only counts as consumed, plays
        // the sound and toggles the layout when it lands inside the bounds.
        if (_state == State.kStateTrackingTouch) {
            _state = State.kStateWaiting;
            float s_x = CoordinateMapper.getScaleX();
            float s_y = CoordinateMapper.getScaleY();
            
            float x = GL2DView.convertUiX2OpenglX(event.getX());
            float y = GL2DView.convertUiY2OpenglY(event.getY());
            if (contains(x, y)) {
                eated = true;
                MiracleCityActivity.playSound(Sounds.Normal);
                // Expanding keeps the top edge (y + height) fixed at 430*s_y + _bg height. Only
                // the bottom moves, so the taller panel extends below the collapsed one.
                if (!_isExpanded) {
                    _isExpanded = true;
                    _yOffset = _bg02.getHeight() * 0.795f;
                    setSize(_bg02.getWidth(), _bg02.getHeight());
                    // For example, with s_y 1, _bg height 60 and _bg02 height 200: y = 60 - 200 +
                    // 430 = 290 and top = 290 + 200 = 490. Collapsed, y = 430 and top = 430 + 60 =
                    // 490.
                    setXY(498 * s_x, (_bg.getHeight() - _bg02.getHeight()) + (430 * s_y));
                } else {
                    _isExpanded = false;
                    _yOffset = _bg.getHeight() * 0.45f;
                    setSize(_bg.getWidth(), _bg.getHeight());
                    setXY(498 * s_x, 430 * s_y);
                }
            }
        }
        return eated;
    }

    private boolean dhTouchesMove(MotionEvent event) {
        boolean eated = false;
        if (_state == State.kStateTrackingTouch) {
            float x = GL2DView.convertUiX2OpenglX(event.getX());
            float y = GL2DView.convertUiY2OpenglY(event.getY());
            // Sliding off the sprite cancels the pending tap, so a later up does nothing. The move
            // is still reported as consumed.
            if (!contains(x, y)) {
                _state = State.kStateWaiting;
            }
            eated = true;
        }
        return eated;
    }
    
    private boolean dhTouchesDown(MotionEvent event) {
        boolean eated = false;
        if (_state == State.kStateWaiting) {
            float x = GL2DView.convertUiX2OpenglX(event.getX());
            float y = GL2DView.convertUiY2OpenglY(event.getY());
            if (contains(x, y)) {
                _state = State.kStateTrackingTouch;
                eated = true;
            }
        }
        return eated;
    }

    /**
     * Collapses the panel when a down lands outside it while expanded, with the same size and
     * position as the collapse in dhTouchesUp. It neither changes _state nor reports whether it
     * acted.
     */
    public void fold(MotionEvent event) {
        
        if (_visible && _enable) {
            float x = GL2DView.convertUiX2OpenglX(event.getX());
            float y = GL2DView.convertUiY2OpenglY(event.getY());
            if (!contains(x, y) && _isExpanded) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    _isExpanded = false;
                    _yOffset = _bg.getHeight() * 0.45f;
                    setSize(_bg.getWidth(), _bg.getHeight());
                    setXY(498 * CoordinateMapper.getScaleX(), 430 * CoordinateMapper.getScaleY());
                }
            }
        }
    }
    
    @Override
    public boolean contains(float x, float y) {
        
        // The bounds are strict, so points on the edge are outside. _width and _height follow
        // setSize, so the hit area grows while expanded.
        return x > _x && x < _x + _width && y > _y && y < _y + _height;
    }

    @Override
    public void update(float dt) {

        if (_visible) {
            // The coin value is read on every visible update, but its tiles are rebuilt only on
            // change.
            int data = CurrencyModel.getInstance().getCurrency().getCoin();
            if (_data != data) {
                _data = data;
                // The digits sit from the returned offset to the end of the array; the copy moves
                // them to the front for setTiles. For example, an offset of 7 gives _dataCount 3
                // and moves slots 7 to 9 into 0 to 2.
                int offset = DigitUtil.intToDigits(_data, _datas);
                _dataCount = _datas.length - offset;
                System.arraycopy(_datas, offset, _datas, 0, _dataCount);
                _nums.setTiles(_datas, _dataCount);
            }
            
            // The material rows refresh only while expanded. Their cached values persist while
            // collapsed, so the first update after expanding compares against the last counts
            // shown.
            if (_isExpanded) {
                int wood = 0;
                // A missing material counts as 0. Material ids 1, 2 and 3 feed the wood, stone and
                // metal rows.
                Material woodMaterial = MaterialsModel.getInstance().getMaterial(1);
                if (woodMaterial != null) {
                    wood = woodMaterial.getCount();
                }
                if (_wood != wood) {
                    _wood = wood;
                    int offset = DigitUtil.intToDigits(_wood, _woodDatas);
                    _woodDataCount = _woodDatas.length - offset;
                    System.arraycopy(_woodDatas, offset, _woodDatas, 0, _woodDataCount);
                    _woodNums.setTiles(_woodDatas, _woodDataCount);
                }
                
                int stone = 0;
                Material stoneMaterial = MaterialsModel.getInstance().getMaterial(2);
                if (stoneMaterial != null) {
                    stone = stoneMaterial.getCount();
                }
                if (_stone != stone) {
                    _stone = stone;
                    int offset = DigitUtil.intToDigits(_stone, _stoneDatas);
                    _stoneDataCount = _stoneDatas.length - offset;
                    System.arraycopy(_stoneDatas, offset, _stoneDatas, 0, _stoneDataCount);
                    _stoneNums.setTiles(_stoneDatas, _stoneDataCount);
                }
                
                int metal = 0;
                Material metalMaterial = MaterialsModel.getInstance().getMaterial(3);
                if (metalMaterial != null) {
                    metal = metalMaterial.getCount();
                }
                if (_metal != metal) {
                    _metal = metal;
                    int offset = DigitUtil.intToDigits(_metal, _metalDatas);
                    _metalDataCount = _metalDatas.length - offset;
                    System.arraycopy(_metalDatas, offset, _metalDatas, 0, _metalDataCount);
                    _metalNums.setTiles(_metalDatas, _metalDataCount);
                }
            }
        }
    }

    @Override
    public void draw(GL10 gl) {

        if (_visible) {
            // Push and pop keep these translations from reaching whatever is drawn next.
            gl.glPushMatrix();
            if (!_isExpanded) {
                gl.glTranslatef(_x, _y, 0);
                _bg.draw(gl);
                gl.glTranslatef(_xOffset, _yOffset, 0);
                _nums.draw(gl);
            } else {
                gl.glTranslatef(_x, _y, 0);
                _bg02.draw(gl);
                gl.glTranslatef(_xOffset, _yOffset, 0);
                _nums.draw(gl);
                // Each step removes the previous row's offset and adds the next one, so every row
                // sits at its own fraction of the _bg02 height under the shared _xOffset. With a
                // _bg02 height of 200, the rows land at y 159, 108, 68 and 28.
                gl.glTranslatef(0, -_yOffset + _woodYOffset, 0);
                _woodNums.draw(gl);
                gl.glTranslatef(0, -_woodYOffset + _stoneYOffset, 0);
                _stoneNums.draw(gl);
                gl.glTranslatef(0, -_stoneYOffset + _metalYOffset, 0);
                _metalNums.draw(gl);
            }
            gl.glPopMatrix();
        }
    }
}
