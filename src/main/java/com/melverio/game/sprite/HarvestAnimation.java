/*
 * Shows a floating stack of reward rows, each an icon followed by a signed number, that drifts
 * along y over a fixed span and then stops. Callers fill values with the set* methods after
 * clear(), then call start(). draw() lazily loads the bitmaps and number strips, advances the
 * shared timer, stacks one row for each flag set, and calls end() once the span is used up. The
 * set* methods convert each value into a buffer of tile indices. That buffer is pushed to its
 * BitmapTiles strip right away if the strips exist, or later by init().
 */
package com.melverio.game.sprite;

import com.melverio.game.global.Sounds;
import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.miraclecity.ui.MiracleCityActivity;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.BitmapTiles;
import com.melverio.game.opengl.scale.ScaleType;
import com.melverio.game.util.DigitUtil;

import javax.microedition.khronos.opengles.GL10;

public class HarvestAnimation extends Animation{

    /**
     * Upper bound for _time; draw() clamps to it and ends the animation on the frame that passes
     * it.
     */
    private static final int ANIMATION_TIME = 3000;

    /**
     * Row visibility flags: a set* call turns its flag on, end() turns all of them off, and draw()
     * shows only rows whose flag is on.
     */
    private boolean _needShowCoin;
    private boolean _needShowXP;
    private boolean _needShowHappy;
    private boolean _needShowMojo;
    private boolean _needShowWood;
    private boolean _needShowStone;
    private boolean _needShowMetal;
    private boolean _needShowMistletoe;
    private boolean _needShowSnowball;
    private boolean _needShowGingerbread;

    /**
     * Icon bitmaps, null until init() runs on the first draw after start.
     */
    private Bitmap _coins;
    private Bitmap _xps;
    private Bitmap _happys;
    private Bitmap _mojos;

    private Bitmap _woods;
    private Bitmap _stones;
    private Bitmap _metals;

    private Bitmap _mistletoes;
    private Bitmap _snowballs;
    private Bitmap _gingerbreads;

    /**
     * Number strips, one per row, all built from the same tile image; each shows the tile indices
     * held in the matching *Datas buffer.
     */
    private BitmapTiles _coinNums;
    private BitmapTiles _xpNums;
    private BitmapTiles _happyNums;
    private BitmapTiles _mojoNums;

    private BitmapTiles _woodNums;
    private BitmapTiles _stoneNums;
    private BitmapTiles _metalNums;

    private BitmapTiles _mistletoeNums;
    private BitmapTiles _snowballNums;
    private BitmapTiles _gingerbreadNums;

    /**
     * Tile index buffer for the coin number: slot 0 holds the sign tile and the digits follow;
     * _coinDataCount is how many slots are in use.
     */
    private int[] _coinDatas = new int[10];
    private int _coinDataCount = 0;
    /**
     * Last coin value passed to setCoin; start() reads it to decide whether certain sounds play.
     */
    private int _coin = 0;

    private int[] _xpDatas = new int[10];
    private int _xpDataCount = 0;
    private int _xp = 0;

    private int[] _happyDatas = new int[10];;
    private int _happyDataCount = 0;
    private int _happy = 0;

    private int[] _mojoDatas = new int[10];;
    private int _mojoDataCount = 0;
    private int _mojo = 0;

    private int[] _woodDatas = new int[10];;
    private int _woodDataCount = 0;
    private int _wood = 0;

    private int[] _stoneDatas = new int[10];;
    private int _stoneDataCount = 0;
    private int _stone = 0;

    private int[] _metalDatas = new int[10];;
    private int _metalDataCount = 0;
    private int _metal = 0;

    private int[] _mistletoeDatas = new int[10];;
    private int _mistletoeDataCount = 0;
    private int _mistletoe = 0;

    private int[] _snowballDatas = new int[10];;
    private int _snowballDataCount = 0;
    private int _snowball = 0;

    private int[] _gingerbreadDatas = new int[10];;
    private int _gingerbreadDataCount = 0;
    private int _gingerbread = 0;

    /**
     * Becomes true once init() has created the bitmaps and strips; the setters check it before
     * touching the strips.
     */
    private boolean _inited = false;

    public HarvestAnimation(Game game) {
        super(game);

    }

    /**
     * Zeroes the stored values so a reused instance does not carry old totals into start(), which
     * tests _coin. The visibility flags are cleared by end(), not here.
     */
    public void clear(){
        _coin = 0;
        _xp = 0;
        _happy = 0;
        _mojo = 0;
        _wood = 0;
        _stone = 0;
        _metal = 0;
        _mistletoe = 0;
        _snowball = 0;
        _gingerbread = 0;
    }

    /**
     * Marks the coin row visible and rebuilds its tile buffer when the value changes.
     */
    public void setCoin(int count){
        _needShowCoin = true;
        // An unchanged value keeps the existing buffer and strip, so only the flag is set.
        if(_coin != count){

            _coin = count;
            boolean isNevigate = false;
            // Digits are built from the magnitude; the sign is kept only as the prefix tile.
            if(count < 0){
                isNevigate = true;
                count = -count;
            }

            // The returned index is treated as the first digit, with the digits filling the buffer
            // to its end. For example, for -25, if the digits 2 and 5 land at slots 8 and 9 and 8
            // is returned, the count becomes 2.
            int start = DigitUtil.intToDigits(count, _coinDatas);
            _coinDataCount = _coinDatas.length - start;
            // Moves the digits to start at slot 1, which frees slot 0 for the sign tile. In the
            // example, slots 8 and 9 move to slots 1 and 2.
            System.arraycopy(_coinDatas, start, _coinDatas, 1, _coinDataCount);

            // The prefix is tile 10 for a negative value and tile 11 otherwise, and the count
            // grows by one to include it, giving 3 for -25.
            if(isNevigate){
                _coinDatas[0] = 10;
            }else{
                _coinDatas[0] = 11;
            }
            _coinDataCount++;

            // Before init() the strip does not exist yet; init() applies the buffer later if the
            // flag is set.
            if(_inited){
                _coinNums.setTiles(_coinDatas, _coinDataCount);
            }
        }
    }

    /**
     * Same steps as setCoin, using the XP buffer and strip.
     */
    public void setXP(int count){
        _needShowXP = true;
        if(_xp != count){

            _xp = count;
            boolean isNevigate = false;
            if(count < 0){
                isNevigate = true;
                count = -count;
            }

            int start = DigitUtil.intToDigits(count, _xpDatas);
            _xpDataCount = _xpDatas.length - start;
            System.arraycopy(_xpDatas, start, _xpDatas, 1, _xpDataCount);

            if(isNevigate){
                _xpDatas[0] = 10;
            }else{
                _xpDatas[0] = 11;
            }
            _xpDataCount++;

            if(_inited){
                _xpNums.setTiles(_xpDatas, _xpDataCount);
            }
        }
    }

    /**
     * Same steps as setCoin, using the happiness buffer and strip.
     */
    public void setHappiness(int count){
        _needShowHappy = true;
        if(_happy != count){
            _happy = count;
            boolean isNevigate = false;
            if(count < 0){
                isNevigate = true;
                count = -count;
            }

            int start = DigitUtil.intToDigits(count, _happyDatas);
            _happyDataCount = _happyDatas.length - start;
            System.arraycopy(_happyDatas, start, _happyDatas, 1, _happyDataCount);

            if(isNevigate){
                _happyDatas[0] = 10;
            }else{
                _happyDatas[0] = 11;
            }
            _happyDataCount++;

            if(_inited){
                _happyNums.setTiles(_happyDatas, _happyDataCount);
            }
        }
    }

    /**
     * Same steps as setCoin, using the mojo buffer and strip.
     */
    public void setMojo(int count){
        _needShowMojo = true;
        if(_mojo != count){
            _mojo = count;
            boolean isNevigate = false;
            if(count < 0){
                isNevigate = true;
                count = -count;
            }

            int start = DigitUtil.intToDigits(count, _mojoDatas);
            _mojoDataCount = _mojoDatas.length - start;
            System.arraycopy(_mojoDatas, start, _mojoDatas, 1, _mojoDataCount);

            if(isNevigate){
                _mojoDatas[0] = 10;
            }else{
                _mojoDatas[0] = 11;
            }
            _mojoDataCount++;

            if(_inited){
                _mojoNums.setTiles(_mojoDatas, _mojoDataCount);
            }
        }
    }

    /**
     * Same steps as setCoin, using the wood buffer and strip; the material setters follow.
     */
    public void setWoodCount(int count){
        _needShowWood = true;
        if(_wood != count){
            _wood = count;
            boolean isNevigate = false;
            if(count < 0){
                isNevigate = true;
                count = -count;
            }

            int start = DigitUtil.intToDigits(count, _woodDatas);
            _woodDataCount = _woodDatas.length - start;
            System.arraycopy(_woodDatas, start, _woodDatas, 1, _woodDataCount);

            if(isNevigate){
                _woodDatas[0] = 10;
            }else{
                _woodDatas[0] = 11;
            }
            _woodDataCount++;

            if(_inited){
                _woodNums.setTiles(_woodDatas, _woodDataCount);
            }
        }
    }

    public void setStoneCount(int count){
        _needShowStone = true;
        if(_stone != count){
            _stone = count;
            boolean isNevigate = false;
            if(count < 0){
                isNevigate = true;
                count = -count;
            }

            int start = DigitUtil.intToDigits(count, _stoneDatas);
            _stoneDataCount = _stoneDatas.length - start;
            System.arraycopy(_stoneDatas, start, _stoneDatas, 1, _stoneDataCount);

            if(isNevigate){
                _stoneDatas[0] = 10;
            }else{
                _stoneDatas[0] = 11;
            }
            _stoneDataCount++;

            if(_inited){
                _stoneNums.setTiles(_stoneDatas, _stoneDataCount);
            }
        }
    }

    public void setMetalCount(int count){
        _needShowMetal = true;
        if(_metal != count){
            _metal = count;
            boolean isNevigate = false;
            if(count < 0){
                isNevigate = true;
                count = -count;
            }

            int start = DigitUtil.intToDigits(count, _metalDatas);
            _metalDataCount = _metalDatas.length - start;
            System.arraycopy(_metalDatas, start, _metalDatas, 1, _metalDataCount);

            if(isNevigate){
                _metalDatas[0] = 10;
            }else{
                _metalDatas[0] = 11;
            }
            _metalDataCount++;

            if(_inited){
                _metalNums.setTiles(_metalDatas, _metalDataCount);
            }
        }
    }

    /**
     * Same steps as setCoin, using the mistletoe buffer and strip; the snowball and gingerbread
     * setters follow.
     */
    public void setMistletoeCount(int count){
        _needShowMistletoe = true;
        if(_mistletoe != count){
            _mistletoe = count;
            boolean isNevigate = false;
            if(count < 0){
                isNevigate = true;
                count = -count;
            }

            int start = DigitUtil.intToDigits(count, _mistletoeDatas);
            _mistletoeDataCount = _mistletoeDatas.length - start;
            System.arraycopy(_mistletoeDatas, start, _mistletoeDatas, 1, _mistletoeDataCount);

            if(isNevigate){
                _mistletoeDatas[0] = 10;
            }else{
                _mistletoeDatas[0] = 11;
            }
            _mistletoeDataCount++;

            if(_inited){
                _mistletoeNums.setTiles(_mistletoeDatas, _mistletoeDataCount);
            }
        }
    }

    public void setSnowballCount(int count){
        _needShowSnowball = true;
        if(_snowball != count){
            _snowball = count;
            boolean isNevigate = false;
            if(count < 0){
                isNevigate = true;
                count = -count;
            }

            int start = DigitUtil.intToDigits(count, _snowballDatas);
            _snowballDataCount = _snowballDatas.length - start;
            System.arraycopy(_snowballDatas, start, _snowballDatas, 1, _snowballDataCount);

            if(isNevigate){
                _snowballDatas[0] = 10;
            }else{
                _snowballDatas[0] = 11;
            }
            _snowballDataCount++;

            if(_inited){
                _snowballNums.setTiles(_snowballDatas, _snowballDataCount);
            }
        }
    }

    public void setGingerbreadCount(int count){
        _needShowGingerbread = true;
        if(_gingerbread != count){
            _gingerbread = count;
            boolean isNevigate = false;
            if(count < 0){
                isNevigate = true;
                count = -count;
            }

            int start = DigitUtil.intToDigits(count, _gingerbreadDatas);
            _gingerbreadDataCount = _gingerbreadDatas.length - start;
            System.arraycopy(_gingerbreadDatas, start, _gingerbreadDatas, 1, _gingerbreadDataCount);

            if(isNevigate){
                _gingerbreadDatas[0] = 10;
            }else{
                _gingerbreadDatas[0] = 11;
            }
            _gingerbreadDataCount++;

            if(_inited){
                _gingerbreadNums.setTiles(_gingerbreadDatas, _gingerbreadDataCount);
            }
        }
    }


    /**
     * Loads all icons and creates all number strips once, on the first draw. It then applies any
     * buffers that were filled while the strips did not yet exist.
     */
    private void init(){

        // The guard lets draw() call this on every frame at no cost after the first.
        if(!_inited){

            _inited = true;

            _coins = BitmapManager.getInstance().getBitmapByPath("coins.png", ScaleType.KeepRatio, 0.4f);
            _xps = BitmapManager.getInstance().getBitmapByPath("xp.png", ScaleType.KeepRatio, 0.4f);
            _happys = BitmapManager.getInstance().getBitmapByPath("happy.png", ScaleType.KeepRatio, 0.4f);
            _mojos = BitmapManager.getInstance().getBitmapByPath("mojo.png", ScaleType.KeepRatio, 0.4f);

            // Material icons use a smaller scale factor than the other icons.
            _woods = BitmapManager.getInstance().getBitmapByPath("material_1.png", ScaleType.KeepRatio, 0.32f);
            _stones = BitmapManager.getInstance().getBitmapByPath("material_2.png", ScaleType.KeepRatio, 0.32f);
            _metals = BitmapManager.getInstance().getBitmapByPath("material_3.png", ScaleType.KeepRatio, 0.32f);

            _mistletoes = BitmapManager.getInstance().getBitmapByPath("avatar_01.png", ScaleType.KeepRatio, 0.4f);
            _snowballs = BitmapManager.getInstance().getBitmapByPath("avatar_02.png", ScaleType.KeepRatio, 0.4f);
            _gingerbreads = BitmapManager.getInstance().getBitmapByPath("avatar_03.png", ScaleType.KeepRatio, 0.4f);

            // Each strip is given its buffer only if its row was flagged. Values set after this
            // point reach the strip directly through the setter.
            _coinNums = new BitmapTiles("reward_num.png", 22, 26, 10, 0.4f);
            if(_needShowCoin){
                _coinNums.setTiles(_coinDatas, _coinDataCount);
            }
            _xpNums = new BitmapTiles("reward_num.png", 22, 26, 10, 0.4f);
            if(_needShowXP){
                _xpNums.setTiles(_xpDatas, _xpDataCount);
            }
            _happyNums = new BitmapTiles("reward_num.png", 22, 26, 10, 0.4f);
            if(_needShowHappy){
                _happyNums.setTiles(_happyDatas, _happyDataCount);
            }
            _mojoNums = new BitmapTiles("reward_num.png", 22, 26, 10, 0.4f);
            if(_needShowMojo){
                _mojoNums.setTiles(_mojoDatas, _mojoDataCount);
            }

            _woodNums = new BitmapTiles("reward_num.png", 22, 26, 10, 0.4f);
            if(_needShowWood){
                _woodNums.setTiles(_woodDatas, _woodDataCount);
            }
            _stoneNums = new BitmapTiles("reward_num.png", 22, 26, 10, 0.4f);
            if(_needShowStone){
                _stoneNums.setTiles(_stoneDatas, _stoneDataCount);
            }
            _metalNums = new BitmapTiles("reward_num.png", 22, 26, 10, 0.4f);
            if(_needShowMetal){
                _metalNums.setTiles(_metalDatas, _metalDataCount);
            }

            _mistletoeNums = new BitmapTiles("reward_num.png", 22, 26, 10, 0.4f);
            if(_needShowMistletoe){
                _mistletoeNums.setTiles(_mistletoeDatas, _mistletoeDataCount);
            }
            _snowballNums = new BitmapTiles("reward_num.png", 22, 26, 10, 0.4f);
            if(_needShowSnowball){
                _snowballNums.setTiles(_snowballDatas, _snowballDataCount);
            }
            _gingerbreadNums = new BitmapTiles("reward_num.png", 22, 26, 10, 0.4f);
            if(_needShowGingerbread){
                _gingerbreadNums.setTiles(_gingerbreadDatas, _gingerbreadDataCount);
            }
        }
    }

    /**
     * Timing is advanced inside draw(), so this does nothing.
     */
    @Override
    public void update(float dt) {

    }

    /**
     * Draws one frame while started: advances the timer, shifts the whole stack by the elapsed
     * time, then draws each flagged row below the ones before it.
     */
    @Override
    public void draw(GL10 gl) {
        if(started()){
            // Resources are loaded here rather than in the constructor, so nothing loads until the
            // first frame that is actually drawn.
            init();

            // The push saves the matrix before the scroll and per-row translations are applied;
            // the pop at the end restores it for other drawing.
            gl.glPushMatrix();

            boolean isOver = false;
            // The elapsed time is clamped, so the final frame is drawn at full offset before end()
            // runs.
            _time += _game.getLastSpanTime();
            if(_time > ANIMATION_TIME){
                _time = ANIMATION_TIME;
                isOver = true;
            }

            // The offset grows linearly with time, reaching 0.015 * 3000 = 45 units when the span
            // is used up.
            float ratio = 0.015f;
            gl.glTranslatef(0, ratio * _time, 0);

            // Running y offset for the next row; each drawn row subtracts its icon height.
            float diffY = 0;
            // Mistletoe is always the first row, so it is drawn at offset 0 without reading diffY.
            if(_needShowMistletoe){
                diffY -= _mistletoes.getHeight();
                gl.glTranslatef(_x, _y, 0);
                _mistletoes.draw(gl);
                // The number sits to the right of the icon and is raised by a fifth of the icon
                // height.
                gl.glTranslatef(_mistletoes.getWidth(), _mistletoes.getHeight() * 0.2f, 0);
                _mistletoeNums.draw(gl);
                // Undoes both translations exactly, so the next row starts from the scrolled
                // origin.
                gl.glTranslatef(-_x - _mistletoes.getWidth(), -_y - _mistletoes.getHeight() * 0.2f, 0);

            }
            if(_needShowSnowball){
                // This row sits below any rows already drawn. For example, with the mistletoe and
                // snowball rows both shown, yy equals minus the mistletoe height.
                float yy = diffY;
                diffY -= _snowballs.getHeight();
                gl.glTranslatef(_x, _y + yy, 0);
                _snowballs.draw(gl);
                gl.glTranslatef(_snowballs.getWidth(), _snowballs.getHeight() * 0.2f, 0);
                _snowballNums.draw(gl);
                gl.glTranslatef(-_x - _snowballs.getWidth(), -_y - yy - _snowballs.getHeight() * 0.2f, 0);
            }

            if(_needShowGingerbread){
                float yy = diffY;
                diffY -= _gingerbreads.getHeight();
                gl.glTranslatef(_x, _y + yy, 0);
                _gingerbreads.draw(gl);
                gl.glTranslatef(_gingerbreads.getWidth(), _gingerbreads.getHeight() * 0.2f, 0);
                _gingerbreadNums.draw(gl);
                gl.glTranslatef(-_x - _gingerbreads.getWidth(), -_y - yy - _gingerbreads.getHeight() * 0.2f, 0);
            }

            // Stack order after the avatar rows is coin, XP, happiness, mojo, then wood, stone and
            // metal; a row whose flag is off takes no space.
            if(_needShowCoin){
                float yy = diffY;
                diffY -= _coins.getHeight();
                gl.glTranslatef(_x, _y + yy, 0);
                _coins.draw(gl);
                gl.glTranslatef(_coins.getWidth(), _coins.getHeight() * 0.2f, 0);
                _coinNums.draw(gl);
                gl.glTranslatef(-_x - _coins.getWidth(), -_y - yy - _coins.getHeight() * 0.2f, 0);
            }
            if(_needShowXP){
                float yy = diffY;
                diffY -= _xps.getHeight();
                gl.glTranslatef(_x, _y + yy, 0);
                _xps.draw(gl);
                gl.glTranslatef(_xps.getWidth(), _xps.getHeight() * 0.2f, 0);
                _xpNums.draw(gl);
                gl.glTranslatef(-_x - _xps.getWidth(), -_y - yy - _xps.getHeight() * 0.2f, 0);
            }
            if(_needShowHappy){
                float yy = diffY;
                diffY -= _happys.getHeight();
                gl.glTranslatef(_x, _y + yy, 0);
                _happys.draw(gl);
                gl.glTranslatef(_happys.getWidth(), _happys.getHeight() * 0.2f, 0);
                _happyNums.draw(gl);
                gl.glTranslatef(-_x - _happys.getWidth(), -_y - yy - _happys.getHeight() * 0.2f, 0);
            }
            if(_needShowMojo){
                float yy = diffY;
                diffY -= _mojos.getHeight();
                gl.glTranslatef(_x, _y + yy, 0);
                _mojos.draw(gl);
                gl.glTranslatef(_mojos.getWidth(), _mojos.getHeight() * 0.2f, 0);
                _mojoNums.draw(gl);
                gl.glTranslatef(-_x - _mojos.getWidth(), -_y - yy - _mojos.getHeight() * 0.2f, 0);
            }

            if(_needShowWood){
                float yy = diffY;
                diffY -= _woods.getHeight();
                gl.glTranslatef(_x, _y + yy, 0);
                _woods.draw(gl);
                gl.glTranslatef(_woods.getWidth(), _woods.getHeight() * 0.2f, 0);
                _woodNums.draw(gl);
                gl.glTranslatef(-_x - _woods.getWidth(), -_y - yy - _woods.getHeight() * 0.2f, 0);
            }
            if(_needShowStone){
                float yy = diffY;
                diffY -= _stones.getHeight();
                gl.glTranslatef(_x, _y + yy, 0);
                _stones.draw(gl);
                gl.glTranslatef(_stones.getWidth(), _stones.getHeight() * 0.2f, 0);
                _stoneNums.draw(gl);
                gl.glTranslatef(-_x - _stones.getWidth(), -_y - yy - _stones.getHeight() * 0.2f, 0);
            }
            if(_needShowMetal){
                float yy = diffY;
                diffY -= _metals.getHeight();
                gl.glTranslatef(_x, _y + yy, 0);
                _metals.draw(gl);
                gl.glTranslatef(_metals.getWidth(), _metals.getHeight() * 0.2f, 0);
                _metalNums.draw(gl);
                gl.glTranslatef(-_x - _metals.getWidth(), -_y - yy - _metals.getHeight() * 0.2f, 0);
            }


            // end() runs after the final frame has been drawn, so the rows appear at full offset
            // once. The matrix is still popped below.
            if(isOver){
                end();
            }

            gl.glPopMatrix();
        }

    }

    /**
     * Starts the timer from zero and plays a sound chosen by _msg. The values should be set before
     * this call, because some cases read _coin.
     */
    @Override
    public void start() {
        _started = true;
        _time = 0;

        // message id of the harvest reply picks the sound
        switch(_msg){
            case 99:
                MiracleCityActivity.playSound(Sounds.HarvestCoin);
                break;
            // These two ids play their sound only for a positive coin gain, which relies on
            // clear() having zeroed _coin first.
            case 100:
                if(_coin > 0)
                    MiracleCityActivity.playSound(Sounds.HarvestFarm);
                break;
            case 101:
                if(_coin > 0)
                    MiracleCityActivity.playSound(Sounds.HarvestCoin);
                break;
            case 102:
                MiracleCityActivity.playSound(Sounds.HarvestMaterial);
                break;
            case 103:
                MiracleCityActivity.playSound(Sounds.HarvestCrystal);
                break;
            case 104:
                MiracleCityActivity.playSound(Sounds.Sell);
                break;
            default:
                break;
        }

    }

    /**
     * Stops drawing and hides every row, so a pooled instance shows only the rows set for its next
     * run. Stored values and buffers are left in place.
     */
    @Override
    public void end() {
        _started = false;
        _needShowCoin = false;
        _needShowXP = false;
        _needShowHappy = false;
        _needShowMojo = false;
        _needShowWood = false;
        _needShowStone = false;
        _needShowMetal = false;

        _needShowMistletoe = false;
        _needShowSnowball = false;
        _needShowGingerbread = false;
    }
}
