/*
 * Keeps a growable pool of HarvestAnimation objects and starts one for each harvest reply that
 * matches the map currently shown. add() unpacks the reply Bundle and reuses an idle pooled
 * instance, or creates one. It fills that instance's values and calls start(). draw() forwards to
 * every pooled instance, and idle ones draw nothing.
 */
package com.melverio.game.sprite;

import android.os.Bundle;

import com.melverio.game.miraclecity.model.Map;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.miraclecity.ui.GridPixelCoordinateTransform;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class HarvestAnimationMgr {

    private Game _game;

    /**
     * Pool of animations; it only grows, and entries are reused once they have ended.
     */
    private ArrayList<HarvestAnimation> _list = new ArrayList<HarvestAnimation>(16);

    public HarvestAnimationMgr(Game game){
        _game = game;
    }

    /**
     * Ends every pooled animation without removing any of them.
     */
    public void init(){
        for(int i = 0; i < _list.size(); i++){
            _list.get(i).end();
        }
    }

    public void draw(GL10 gl){
        for(int i = 0; i < _list.size(); i++){
            _list.get(i).draw(gl);
        }
    }

    /**
     * A reply is dropped unless a map is loaded and both the city flag and the map type match the
     * current view.
     */
    public void add(Bundle data, int msg){
        int logicx = data.getInt("x");
        int logicy = data.getInt("y");
        int size = data.getInt("size");

        int coin = data.getInt("coin");
        int xp = data.getInt("xp");
        int happiness = data.getInt("happiness");
        int mojo = data.getInt("mojo");

        int[] midList = data.getIntArray("materials_mid_list");
        int[] mCountList = data.getIntArray("materials_count_list");

        int[] aidList = data.getIntArray("avatars_aid_list");
        int[] aCountList = data.getIntArray("avatars_count_list");

        boolean isInSelfCity = data.getBoolean("selfcity");
        int mapType = data.getInt("maptype");


        Map map = _game.getCurrentMap().getData();

        if(map != null && isInSelfCity == _game.isInSelfCity() && mapType == map.getType()){
            HarvestAnimation ha = getAnEmptyHA();
            // Zeroes the previous totals so the sound check in start() sees only this reply's
            // coin.
            ha.clear();

            // x is taken from the last row of the object's footprint (logicy + size - 1), while y
            // comes from its origin cell.
            float x = GridPixelCoordinateTransform.gridToPixelX(logicx, logicy + size - 1);
            float y = GridPixelCoordinateTransform.gridToPixelY(logicx, logicy);
            ha.setXY(x, y);

            // Zero values are skipped, so their rows stay hidden.
            if(coin != 0){
                ha.setCoin(coin);
            }
            if(xp != 0){
                ha.setXP(xp);
            }
            if(happiness != 0){
                ha.setHappiness(happiness);
            }

            // Material id 1 goes to wood, 2 to stone and 3 to metal; other ids are ignored. The
            // lists are skipped if either is missing or their lengths differ. A repeated id
            // replaces the earlier count.
            if(midList != null && mCountList != null && midList.length == mCountList.length){
                for(int i = 0; i < midList.length; i++){
                    if(midList[i] == 1 && mCountList[i] != 0){
                        ha.setWoodCount(mCountList[i]);
                    }
                    if(midList[i] == 2 && mCountList[i] != 0){
                        ha.setStoneCount(mCountList[i]);
                    }
                    if(midList[i] == 3 && mCountList[i] != 0){
                        ha.setMetalCount(mCountList[i]);
                    }
                }
            }

            // Avatar ids 1 to 3 map to mistletoe, snowball and gingerbread under the same rules as
            // the materials.
            if(aidList != null && aCountList != null && aidList.length == aCountList.length){
                for(int i = 0; i < aidList.length; i++){
                    if(aidList[i] == 1 && aCountList[i] != 0){
                        ha.setMistletoeCount(aCountList[i]);
                    }
                    if(aidList[i] == 2 && aCountList[i] != 0){
                        ha.setSnowballCount(aCountList[i]);
                    }
                    if(aidList[i] == 3 && aCountList[i] != 0){
                        ha.setGingerbreadCount(aCountList[i]);
                    }
                }
            }

            if(mojo != 0){
                ha.setMojo(mojo);
            }
            // _msg must be set before start(), because start() chooses the sound from it.
            ha._msg = msg;
            ha.start();
        }
    }

    /**
     * Returns the first pooled animation that is not started; if none is free, it appends a new
     * one, so the pool grows to the peak number of animations running at once.
     */
    private HarvestAnimation getAnEmptyHA(){
        for(int i = 0; i < _list.size(); i++){
            HarvestAnimation ha = _list.get(i);
            if(!ha.started()){
                return ha;
            }
        }

        HarvestAnimation ha = new HarvestAnimation(_game);
        _list.add(ha);
        return ha;
    }
}
