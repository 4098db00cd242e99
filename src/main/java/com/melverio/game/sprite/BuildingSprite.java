/*
 * Draws a city building and the floating bubble above it. Each draw clears _bubbleShow, updates
 * the child sprites, and then draws the building in up to three ways depending on whether its
 * position is valid: a grey ghost at the last valid spot, the normal image, or a translucent
 * overlay. Ghost and overlay appear only in the player's own city. drawHarvest or drawHelp places
 * the bubble and sets _bubbleShow, and containsPointInBubble later hit-tests against that same
 * position. _speed is an offset recomputed from the game's frame counters, which makes the bubble
 * move over time.
 */
package com.melverio.game.sprite;

import android.graphics.RectF;

import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.Facility;
import com.melverio.game.miraclecity.model.FriendModel;
import com.melverio.game.miraclecity.model.Manufacturer;
import com.melverio.game.miraclecity.model.ManufacturerConfig;
import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.miraclecity.ui.GridPixelCoordinateTransform;
import com.melverio.game.miraclecity.ui.HarvestLogoBitmapMgr;
import com.melverio.game.miraclecity.ui.MiracleConfigs;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.scale.ScaleType;

import javax.microedition.khronos.opengles.GL10;

public class BuildingSprite extends FacilitySprite {

    /**
     * Set only when a bubble was actually drawn this frame, so touches hit-test against the most
     * recently drawn bubble.
     */
    private boolean _bubbleShow = false;
    private float _bubbleY;
    private float _bubbleX;

    private Bitmap _bubble;
    private Bitmap _bubbleCoin;
    private Bitmap _bubbleMojo;
    private Bitmap _bubbleHelp;
    private Bitmap _bubbleZZZ;
    private Bitmap _helpedCoin;
    private Bitmap _harvestorb;

    /**
     * The bitmaps are fetched at construction, all scaled with KeepRatio at 0.4 or 0.35, and are
     * shared by every init of a pooled sprite.
     */
    public BuildingSprite() {
        _bubble = BitmapManager.getInstance().getBitmapByPath("harvest_box.png", ScaleType.KeepRatio, 0.4f);
        _bubbleCoin = BitmapManager.getInstance().getBitmapByPath("harvest_star.png", ScaleType.KeepRatio, 0.4f);
        _helpedCoin = BitmapManager.getInstance().getBitmapByPath("helped_coin.png", ScaleType.KeepRatio, 0.35f);
        _bubbleMojo = BitmapManager.getInstance().getBitmapByPath("mojo.png", ScaleType.KeepRatio, 0.4f);
        _bubbleHelp = BitmapManager.getInstance().getBitmapByPath("help.png", ScaleType.KeepRatio, 0.4f);
        _bubbleZZZ = BitmapManager.getInstance().getBitmapByPath("zzz.png", ScaleType.KeepRatio, 0.4f);
        _harvestorb = BitmapManager.getInstance().getBitmapByPath("Harvest_orb.png", ScaleType.KeepRatio,
                0.35f);
    }

    @Override
    protected void init(Game game, Facility data) {
        super.init(game, data);

        // Centres the bubble over the judge area and places it 40% of that area's height along Y,
        // plus _speed. With _judgeX 100, _judgeWidth 80 and a bubble width of 40, _bubbleX is 120.
        _bubbleX = _judgeX + (_judgeWidth - _bubble.getWidth()) * 0.5f;
        _bubbleY = _judgeY + _judgeHeight * 0.4f + _speed;

    }

    @Override
    public void draw(GL10 gl) {
        // Cleared before any early return so a building that is not drawn cannot be tapped through
        // a stale bubble.
        _bubbleShow = false;

        if (_face == null || _data == null) {
            return;
        }

        // Child sprites are advanced with a delta of 0 on each draw.
        if (_faList != null) {
            for (int i = 0; i < _faList.size(); ++i) {
                AbstractSprite as = _faList.get(i);
                as.update(0.0f);

            }
        }

        // Building status is refreshed before drawing, because drawAnimation and drawHarvest both
        // read it.
        if (_game.isInSelfCity()) {
            ((Building) _data).checkBuildingStatus();
            drawFacilityInLastValidPosition(gl);
        }
        drawFacilityInValidPosition(gl);

        if (_game.isInSelfCity()) {
            drawFacilityInLastInvalidPosition(gl);
        }

    }

    @Override
    protected boolean containsPointInBubble(float eventX, float eventY) {
        // Strict bounds, as in contains, using the bubble's width and height at its last drawn
        // position.
        if (_bubbleShow) {
            float width = _bubble.getWidth();
            float height = _bubble.getHeight();
            if (eventX > _bubbleX && eventX < _bubbleX + width && eventY > _bubbleY
                    && eventY < _bubbleY + height) {
                return true;
            }
        }

        return false;
    }

    // 在上一次合法的位置显示为灰色
    private void drawFacilityInLastValidPosition(GL10 gl) {
        // -1 in either last-valid coordinate means there is no earlier valid spot, so no ghost is
        // drawn.
        if (!_data.getPositionValid() && (_data.getLastValidLogicX() != -1) && (_data.getLastValidLogicY() != -1)) {
            gl.glColor4f(0.5f, 0.5f, 0.5f, 1.0f);
            gl.glPushMatrix();
            // Far corner of the footprint: a size-2 building whose last valid cell is (3,5) gives
            // (4,6). X is then moved left by half the amount the sprite is wider than size times
            // GRID_WIDTH, which centres the wider image over its cells.
            int logicxLast = _data.getLastValidLogicX() + _data.getSize() - 1;
            int logicyLast = _data.getLastValidLogicY() + _data.getSize() - 1;
            float x = GridPixelCoordinateTransform.gridToPixelX(_data.getLastValidLogicX(), logicyLast)
                    - (_width - _data.getSize() * MiracleConfigs.GRID_WIDTH) / 2;
            float y = GridPixelCoordinateTransform.gridToPixelY(logicxLast, logicyLast);
            gl.glTranslatef(x, y, 0);
            _face.draw(gl);
            gl.glPopMatrix();
            this.drawAnimation(gl, x, y);
            // Resets the grey tint so later sprites draw untinted.
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    // 在可以放置的位置显示
    private void drawFacilityInValidPosition(GL10 gl) {
        if (_data.getPositionValid()) {
            // A selected building is drawn grey until the colour is reset after the bubble is
            // drawn.
            if (_selected) {
                gl.glColor4f(0.5f, 0.5f, 0.5f, 1.0f);
            }

            gl.glPushMatrix();
            // draw fill grid;
            gl.glTranslatef(_x, _y, 0);

            // When sid is -1, a base bitmap matched to the size is drawn centred under the face.
            // The translation is then undone so the face keeps its origin; for example, a face 100
            // wide over a base 80 wide shifts by 10 and back.
            if (_data.getSid() == -1) {
                Bitmap bitmap = BitmapManager.getInstance().getBitmap02BySize(_data.getSize());
                gl.glTranslatef((_face.getWidth() - bitmap.getWidth()) / 2, 0, 0);
                bitmap.draw(gl);
                gl.glTranslatef((bitmap.getWidth() - _face.getWidth()) / 2, 0, 0);
            }

            _face.draw(gl);
            gl.glPopMatrix();

            // draw animation;
            this.drawAnimation(gl, _x, _y);

            // Push and pop keep the bubble's accumulated translations from affecting later
            // drawing.
            gl.glPushMatrix();
            // The scale is read each frame because the bubble offset is divided by it.
            _scale = _game.getCurrentMap().getScale();
            if (_game.isInSelfCity()) {
                // draw harvest sign
                drawHarvest(gl);
            } else {
                // draw help
                drawHelp(gl);
            }
            gl.glPopMatrix();

            if (_selected) {
                gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            }
        }
    }

    @Override
    protected void drawAnimation(GL10 gl, float x, float y) {
        // && binds tighter than ||, so the animation is skipped when status is 1, or when status
        // is 0 and sid is not -1. Status 0 with sid -1 still animates.
        Building building = (Building) _data;
        int status = building.getBuildingStatus();
        if (!(status == 1 || status == 0
                && _data.getSid() != -1)) {
            super.drawAnimation(gl, x, y);
        }
    }

    // 在不能放置的位置显示
    private void drawFacilityInLastInvalidPosition(GL10 gl) {
        // Half alpha over the base from getBitmapBySize, a different lookup from the one used at a
        // valid position.
        if (!_data.getPositionValid()) {
            gl.glColor4f(1.0f, 1.0f, 1.0f, 0.5f);
            gl.glPushMatrix();
            gl.glTranslatef(_x, _y, 0);
            Bitmap bitmap = BitmapManager.getInstance().getBitmapBySize(_data.getSize());
            gl.glTranslatef((_width - bitmap.getWidth()) / 2, 0, 0);
            bitmap.draw(gl);
            gl.glTranslatef((bitmap.getWidth() - _width) / 2, 0, 0);
            _face.draw(gl);
            gl.glPopMatrix();

            this.drawAnimation(gl, _x, _y);

            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        }

    }

    private void drawHelp(GL10 gl) {
        // A bubble appears only while the player has friend helps left and this building's help
        // value is 0.
        if (FriendModel.getInstance().getLeftHelpCount() > 0) {
            Building building = (Building) _data;
            if (building.getHelp() == 0) {
                _bubbleX = _judgeX + (_judgeWidth - _bubble.getWidth()) * 0.5f;
                _bubbleY = _judgeY + _judgeHeight * 0.4f + _speed;

                gl.glTranslatef(_bubbleX, _bubbleY, 0);
                _bubble.draw(gl);
                gl.glTranslatef(0, _bubble.getHeight() * 0.3f, 0);
                _bubbleHelp.draw(gl);

                // Updated after drawing, so the new offset takes effect on the next frame. For
                // example, watering frame 4 at scale 2 gives 1.0.
                _speed = (_game.getWateringFrame() * 0.5f) / _scale;
                _bubbleShow = true;
            }
        }

    }

    private void drawHarvest(GL10 gl) {
        // Map state 20 hides every harvest bubble.
        if (MapSprite.getState() != 20) {
            if (_data.canHarvest()) {
                _bubbleX = _judgeX + (_judgeWidth - _bubble.getWidth()) * 0.5f;
                _bubbleY = _judgeY + _judgeHeight * 0.4f + _speed;

                gl.glTranslatef(_bubbleX, _bubbleY, 0);
                _bubble.draw(gl);
                // Icon priority: a manufacturer's material logo, then type 6 with the mojo icon,
                // then help value 1 with the helped coin, then the plain coin. Each translate adds
                // to the bubble's translation.
                if (_data instanceof Manufacturer) {
                    Manufacturer m = (Manufacturer) _data;

                    Bitmap logo = HarvestLogoBitmapMgr.getInstance().getMaterialHarvestLogo(
                            ((ManufacturerConfig) m.getConfig()).getInfo(1, 1).mid);
                    // If no logo is found, only the empty bubble is drawn.
                    if (logo != null) {
                        gl.glTranslatef(_bubble.getWidth() * 0.1f, _bubble.getHeight() * 0.3f, 0);
                        logo.draw(gl);
                    }

                } else if (((Building) _data).getConfig().getType() == 6) {
                    gl.glTranslatef(-_bubble.getWidth() * 0.15f, _bubble.getHeight() * 0.3f, 0);
                    _bubbleMojo.draw(gl);
                } else if (((Building) _data).getHelp() == 1) {
                    gl.glTranslatef(_bubble.getWidth() * 0.05f, _bubble.getHeight() * 0.3f, 0);
                    _helpedCoin.draw(gl);
                } else {
                    gl.glTranslatef(0, _bubble.getHeight() * 0.3f, 0);
                    _bubbleCoin.draw(gl);
                }

                _speed = (_game.getHarvestFrame() * 0.5f) / _scale;

                _bubbleShow = true;
            } else {
                Building building = (Building) _data;
                // Status 4 with nothing to harvest shows a sleeping icon for manufacturers. Type 8
                // shows the orb when the map allows harvest kind 4, placed at 80% of the judge
                // height instead of 40%.
                if (building.getBuildingStatus() == 4) {
                    if (_data instanceof Manufacturer) {
                        _bubbleX = _judgeX + (_judgeWidth - _bubble.getWidth()) * 0.5f;
                        _bubbleY = _judgeY + _judgeHeight * 0.4f + _speed;
                        gl.glTranslatef(_bubbleX, _bubbleY, 0);
                        _bubble.draw(gl);

                        gl.glTranslatef(0, _bubble.getHeight() * 0.3f, 0);
                        _bubbleZZZ.draw(gl);

                        _speed = (_game.getHarvestFrame() * 0.5f) / _scale;
                        _bubbleShow = true;
                    } else if (((Building) _data).getConfig().getType() == 8
                            && _game.getCurrentMap().getData()
                            .canHavest(4)) {
                        _bubbleX = _judgeX + (_judgeWidth - _bubble.getWidth()) * 0.5f;
                        _bubbleY = _judgeY + _judgeHeight * 0.8f + _speed;
                        gl.glTranslatef(_bubbleX, _bubbleY, 0);
                        _bubble.draw(gl);

                        gl.glTranslatef(0, _bubble.getHeight() * 0.3f, 0);
                        _harvestorb.draw(gl);

                        _speed = (_game.getHarvestFrame() * 0.5f) / _scale;
                        _bubbleShow = true;
                    }
                }
            }
        }
    }

    /**
     * Leaves rect unchanged.
     */
    @Override
    public void getRect(RectF rect) {
    }

}
