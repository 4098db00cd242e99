/*
 * Presents one map of a city-building game under OpenGL and turns touches on it into game actions.
 * Each facility of the current Map model is mirrored as a pooled FacilitySprite, and walking
 * StaffSprite objects are added on top; the ground tiles, road signs, facilities and progress bars
 * are then drawn. update() resyncs the sprites from the model's change flags and steps the zoom
 * animation. draw() consumes the refresh flag, rebuilds the tile quads and runs the "place next"
 * chain after a commit. The model singletons are locked in one fixed order around map reads and
 * writes. The static _state chooses the touch path: plain clicks, add/put placement ended by
 * setupOk or setupCancel, or edit mode from startEditMap to okEditMap or cancelEditMap.
 */
package com.melverio.game.sprite;

import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.melverio.game.global.Sounds;
import com.melverio.game.miraclecity.model.Avatar;
import com.melverio.game.miraclecity.model.AvatarsModel;
import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.BuildingConfig;
import com.melverio.game.miraclecity.model.BuildingsModel;
import com.melverio.game.miraclecity.model.ConfigsModel;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.Decor;
import com.melverio.game.miraclecity.model.DecorConfig;
import com.melverio.game.miraclecity.model.DecorsModel;
import com.melverio.game.miraclecity.model.Facility;
import com.melverio.game.miraclecity.model.FacilityConfig;
import com.melverio.game.miraclecity.model.Farmland;
import com.melverio.game.miraclecity.model.FarmlandConfig;
import com.melverio.game.miraclecity.model.FarmlandsModel;
import com.melverio.game.miraclecity.model.FriendModel;
import com.melverio.game.miraclecity.model.LeadDatasModel;
import com.melverio.game.miraclecity.model.Manufacturer;
import com.melverio.game.miraclecity.model.Map;
import com.melverio.game.miraclecity.model.MapConfig;
import com.melverio.game.miraclecity.model.MapsModel;
import com.melverio.game.miraclecity.model.Material;
import com.melverio.game.miraclecity.model.MaterialsModel;
import com.melverio.game.miraclecity.model.MiracleConfig;
import com.melverio.game.miraclecity.model.User;
import com.melverio.game.miraclecity.model.UserLevelConfig;
import com.melverio.game.miraclecity.model.UserModel;
import com.melverio.game.miraclecity.model.WarehouseModel;
import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.miraclecity.ui.GridPixelCoordinateTransform;
import com.melverio.game.miraclecity.ui.Mediator;
import com.melverio.game.miraclecity.ui.MiracleCityActivity;
import com.melverio.game.miraclecity.ui.MiracleConfigs;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.GL2DView;
import com.melverio.game.opengl.scale.ScaleType;
import com.melverio.game.scale.ControllerFactory;
import com.melverio.game.scale.ViewController;
import com.melverio.game.util.Quadrangle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.opengl.CCTextureAtlas;
import org.cocos2d.types.ccQuad2;
import org.cocos2d.types.ccQuad3;

/**
 * Implements Sprite so the map can be drawn and updated like any other sprite. Its own Sprite
 * position getters return 0 and isPositionValid returns false, because the map is never sorted
 * against other sprites.
 */
public class MapSprite implements Sprite{

    /**
     * Placement states: the add states place a newly bought facility, and the put states place one
     * taken from the warehouse. STATE_EDIT_FACILITY moves facilities that are already placed.
     * setupOk and setupCancel switch on these values to pick the model commit or cancel call, and
     * dhTouchesUp switches on them to pick the release handling.
     */
    public static final int STATE_                  = 0;
    public static final int STATE_ADD_BUILDING      = 1;
    public static final int STATE_ADD_FARMLAND      = 2;
    public static final int STATE_ADD_DECOR             = 3;
    public static final int STATE_PUT_BUILDING      = 8;
    public static final int STATE_PUT_DECOR             = 9;
    public static final int STATE_PUT_FARM          = 10;
    public static final int STATE_EDIT_FACILITY      = 20;

    /**
     * Written through the static setNextFlag and read once per draw. After a placement is
     * committed, a flag other than NONE starts another add or put of the same kind next to the
     * last spot. draw resets the flag to NONE afterwards, so each commit triggers at most one
     * follow-up.
     */
    public static final int FLAG_NEXT_NONE           = 0;
    public static final int FLAG_NEXT_ADD_BUILDING  = 1;
    public static final int FLAG_NEXT_ADD_FARM      = 2;
    public static final int FLAG_NEXT_ADD_DECOR      = 3;
    public static final int FLAG_NEXT_PUT_BUILDING  = 4;
    public static final int FLAG_NEXT_PUT_FARM        = 5;
    public static final int FLAG_NEXT_PUT_DECOR      = 6;
    
    /**
     * Squared distance, in GL units, that a touch must exceed before it counts as a drag; squaring
     * avoids a square root. For example, an offset of (9,9) gives 162 > 144 and counts as moved,
     * while (8,8) gives 128 and is still a tap.
     */
    private static final int LOWEST_MOVED_LIMIT = 12 * 12;
    
    /**
     * Values for _direction, which saveLogicXY sets from the step between two successive
     * placements. computeLogicXY reads it to decide which axis, and which side of that axis, to
     * search first for the next free spot.
     */
    private static final int LEFT          = 1;
    private static final int RIGHT        = 2;
    private static final int UP        = 3;
    private static final int DOWN        = 4;

    /**
     * Static, so getState() can be called without an instance; every MapSprite shares this value
     * and the constructor resets it.
     */
    private static int _state;
    
    private Game _game;
    /**
     * Receives the facility popup messages from onNormalClick and doHelp; the road-sign, sell and
     * warehouse messages go to _game.getHandler() instead.
     */
    private Handler _handler;
     
    /**
     * _selected is the sprite being dragged: in edit mode it comes from checkFacilitySelected,
     * during placement from checkNewFacilitySelected. _newFacilitySprite holds an uncommitted
     * placement. _lastAddedFacilitySprite is set by setupOk and consumed by draw for the next-flag
     * chain. drawFacilities skips the first two in its passes and draws them last, so they appear
     * on top.
     */
    private FacilitySprite _selected;
    private FacilitySprite _newFacilitySprite;
    private FacilitySprite _lastAddedFacilitySprite;
    
    /**
     * Zoom animation state: setScale stores a target, and updateScale steps toward it each time 45
     * ms of frame time has accumulated in _time.
     */
    private boolean _needsetScale = false;
    private float _setTargetScale;
    private long  _time = 0;
        
    private Map _data;
    /**
     * _type is the map type asked for. _preType keeps the previous type until draw finishes a
     * refresh, so road signs and lock checks stay matched to the map that is actually built.
     */
    private int _type,_preType;
    
    /**
     * One pooled sprite per facility, kept sorted by the comparator so the list order is the
     * painter's order; it stays null until the first model sync.
     */
    ArrayList<FacilitySprite> _facilitySprites;
    ArrayList<StaffSprite> _staffSprites = new ArrayList<StaffSprite>();
    /**
     * Set when the map object itself changes, which forces a full rebuild of the sprite list on
     * the same updateMapData pass.
     */
    private boolean _facilieisUpdateFlag = false;
    
    /**
     * Volatile so that a write from one thread is seen by another without locking; updateMapData
     * sets it and draw consumes it.
     */
    private volatile boolean _needRefresh = false;
    
    /**
     * The static next flag is read and written only inside a synchronized block on _nextFlagLock;
     * the empty array serves purely as the lock object.
     */
    private static int _nextFlag = FLAG_NEXT_NONE;
    private static byte[] _nextFlagLock = new byte[0];

    /**
     * Scratch list that checkFacilitySelected refills on each call with every sprite whose area
     * contains the touch point.
     */
    private ArrayList<FacilitySprite> _selectedFacilities = new ArrayList<FacilitySprite>(4);
    
    /**
     * Set when a drag step starts or ends outside the map diamond. On the next step with both
     * points inside, onMove snaps the facility to the touched cell instead of applying a relative
     * offset.
     */
    private boolean _isTouchPointOutofBound = false;
    private Mediator _mediator;
    
    /**
     * _mapTile supplies the vertex and texture coordinates for one tile. _mapTiles holds one quad
     * per 2x2 block of grid cells; it starts with capacity 0 and onMapSizeChanged sizes and
     * refills it.
     */
    private Bitmap _mapTile;
    private CCTextureAtlas _mapTiles;
    private RoadSignSprite _eastRoadSign;
    private RoadSignSprite _southRoadSign;
    private RoadSignSprite _westRoadSign;
    private RoadSignSprite _northRoadSign;
    
    /**
     * Grid positions used to place several facilities in a row. A value of -1 means no earlier
     * placement; _preLogic holds the last saved spot and _logic the spot computed for the next
     * one.
     */
    private int _preLogicX,_preLogicY;
    private int _logicX,_logicY;
    private int _direction = LEFT;
    
    /**
     * Reused every frame to merge facility and staff sprites into one depth-sorted sequence
     * without allocating a new list.
     */
    private ArrayList<Sprite> _drawSeq = new ArrayList<Sprite>();
    private FacilitySpritesComparator _facilitySpritesComparator = new FacilitySpritesComparator();
    
    /**
     * Per-gesture touch state. The _start values are raw GL screen points used for the drag
     * threshold. The _pre and _cur values are map-space points, after the view transform, used to
     * move facilities.
     */
    private boolean _isMoved;
    private float _startTouchX;
    private float _startTouchY;

    private ViewController _viewController;
    private float _preTouchX;
    private float _preTouchY;
    private float _curTouchX;
    private float _curTouchY;
    
    private boolean _staffsVisible;
    /**
     * Time of the down event; ups arriving within 200 ms without a drag are treated as taps.
     */
    private long _touchStartTime;
    /**
     * The two staff sprites of the main map, kept in fields so freeCastleStaff can find and
     * release them before genStaffs rebuilds the staff list.
     */
    private StaffSprite _man;
    private StaffSprite _woman;
    /**
     * GL screen position of a facility's anchor corner, cached by caclFacilityPos for its getters.
     */
    private float _facilityX;
    private float _facilityY;
 
    /**
     * The tile texture is loaded once, at 0.4 scale with its ratio kept. Each road sign receives
     * three images. The constructor resets the shared static state to idle. setStaffsVisible(true,
     * true) calls genStaffs, which does nothing yet because _facilitySprites is still null.
     */
    public MapSprite(Game game, Handler handler, int type){
        super();
        _staffsVisible = true;
        _game = game;
        _handler = handler;
        _type = type;
        _preType = _type;
        
        _mapTile = BitmapManager.getInstance().getBitmapByPath("maptile.png",ScaleType.KeepRatio,.4f);
        _mapTiles = new CCTextureAtlas("maptile.png",0);

        _eastRoadSign = new RoadSignSprite("d_east_b.png","d_east_a.png","d_east_c.png");
        _southRoadSign = new RoadSignSprite("d_south_b.png","d_south_a.png","d_south_c.png");
        _westRoadSign = new RoadSignSprite("d_west_b.png","d_west_a.png","d_west_c.png");
        _northRoadSign = new RoadSignSprite("d_north_b.png","d_north_a.png","d_north_c.png");
        
        _viewController = ControllerFactory.get();
        
        _state = STATE_;
        setStaffsVisible(true, true);
        _isMoved = false;
    }
    
    /**
     * The new type only takes effect on the next update, when updateMapData fetches the map of
     * that type and sees a different object.
     */
    public void setType(int type){
        _preType = _type;
        _type = type;
    };

    /**
     * If the game reports a failed data update, the flag is cleared and the mediator is told to
     * begin map editing. Then the sprites are resynced from the model, the zoom animation is
     * stepped, and every facility sprite is updated.
     */
    public void update(){
        if (_game.getUpdateDataFailedFlag()) {
            _game.setUpdateDataFailedFlag(false);
            _game.getMediator().MENU2MAP_beginEditMap();
        }
        updateMapData();
        updateScale();
        
        if(_facilitySprites != null){
            int size = _facilitySprites.size();
            for (int i = 0; i < size; i++) {
                FacilitySprite sprite = _facilitySprites.get(i);
                sprite.update();
            }
        };
    }
    
    /**
     * Locks the map, building, farmland, decor and friend models in that order, and unlocks them
     * in the finally block even if a step throws. Bits of the facilities-changed flag select the
     * work. Bit 4 or 8, or a changed map object, means a full rebuild. Otherwise bit 2 removes the
     * facilities marked removed and bit 1 re-sorts. For example, flag 3 removes and then sorts,
     * while flag 12 rebuilds. The flag is zeroed afterwards.
     */
    private void updateMapData(){
        MapsModel.getInstance().lock();
        BuildingsModel.getInstance().lock();
        FarmlandsModel.getInstance().lock();
        DecorsModel.getInstance().lock();
        FriendModel.getInstance().lock();
        try{
            Map data;
            // In the player's own city the map comes from MapsModel, and when visiting, from
            // FriendModel; both use the same type key.
            if(_game.isInSelfCity()){
                data = MapsModel.getInstance().getMap(_type);
            }else{
                data = FriendModel.getInstance().getMap(_type);
            };
            // Compared by identity: a different Map object means a different map or a reload, so a
            // full rebuild and a tile refresh in draw are both scheduled.
            if(_data != data){
                _data = data;
                _facilieisUpdateFlag = true;
                _game.dealFacilityAnimationAfterChangeMap();
                setNeedRefresh(true);
            };
            // A refresh flag on the same map only redoes the tile quads and texture pruning in
            // draw; the flag is cleared so it fires once.
            if(_data != null && _data.isMapRefreshed()){
                setNeedRefresh(true);
                _data.setMapRefreshedFlag(false);
            };
            if(_data != null){
                byte changedFlag = _data.getFacilitiesChangedFlag();
                if(_facilieisUpdateFlag
                        ||(changedFlag&4) == 4
                        ||(changedFlag&8) == 8
                        ){
                    // Grid-to-pixel offsets depend on the map, so they are recomputed before any
                    // sprite init converts grid positions.
                    GridPixelCoordinateTransform.computerOffset(_data);
                    // Each old sprite is handed back to the factory pool that matches its class
                    // before the list is cleared, so later factory get() calls can reuse it.
                    if(_facilitySprites != null){
                        int size = _facilitySprites.size();
                        FacilitySprite sprite;
                        for (int i = 0; i < size; i++) {
                            sprite = _facilitySprites.get(i);
                            if(sprite instanceof RiverSprite){
                                RiverSpriteFactory.free((RiverSprite)sprite);
                            }else if(sprite instanceof RoadSprite){
                                RoadSpriteFactory.free((RoadSprite)sprite);
                            }else if(sprite instanceof DecorSprite){
                                DecorSpriteFactory.free((DecorSprite)sprite);
                            }else if(sprite instanceof BuildingSprite){
                                BuildingSpriteFactory.free((BuildingSprite)sprite);
                            }else if(sprite instanceof FarmSprite){
                                FarmSpriteFactory.free((FarmSprite)sprite);
                            }
                        }
                        _facilitySprites.clear();
                    }else{
                        _facilitySprites = new ArrayList<FacilitySprite>();
                    }
                    // Facility type 1 gets a building sprite and type 2 a farm sprite. Type 3 is
                    // treated as a Decor: id 60 always gets a river sprite, a decor config of type
                    // 2 a road sprite, and any other decor a decor sprite. Facilities of other
                    // types get no sprite and are not listed.
                    int size = _data.getFacilitiesSize();
                    Facility facility;
                    FacilitySprite sprite;
                    for(int i  = 0; i < size; i++){
                        sprite = null;
                        facility = _data.getFacility(i);
                        int type = facility.getType();
                        if(type == 1){
                            sprite = BuildingSpriteFactory.get();
                        }else if(type == 2){
                            sprite = FarmSpriteFactory.get();
                        }else if(type == 3){
                            int decorType = ((Decor)facility).getConfig().getType();
                            Decor decor = (Decor)facility;
                            if(decor.getId()==60)
                            {
                                sprite = RiverSpriteFactory.get();
                            }
                            else if(decorType == 1){
                                sprite = DecorSpriteFactory.get();
                            }else if(decorType == 2){
                                sprite = RoadSpriteFactory.get();
                            }else{
                                sprite = DecorSpriteFactory.get();
                            };
                        };
                        if(sprite != null){
                            sprite.init(_game, facility);
                            _facilitySprites.add(sprite);
                        };
                    };
                    // Staff belong to facilities, so they are regenerated after every rebuild; the
                    // rebuild flag and change bits are then cleared so the next update does not
                    // rebuild again.
                    genStaffs();
                    _facilieisUpdateFlag = false;
                    _data.setFacilitiesChangedFlag((byte)0);
                }
                else
                {
                    // The loop walks backwards so that remove(i) cannot shift entries that have
                    // not been visited yet. A removed sprite that is still the last added one is
                    // deselected and dropped, so draw's next chain never uses a sprite returned to
                    // its pool. The facility's removed mark is cleared once its sprite is gone.
                    if((changedFlag&2) == 2){
                        FacilitySprite sprite;
                        Facility facility;
                        int size = _facilitySprites.size();
                        for (int i = size - 1; i >= 0; i--) {
                            sprite = _facilitySprites.get(i);
                            facility = sprite.getData();
                            if(facility.getRemoved()){
                                if (_lastAddedFacilitySprite != null && _lastAddedFacilitySprite == sprite) {
                                    _lastAddedFacilitySprite.setSelected(false);
                                    _lastAddedFacilitySprite = null;
                                }
                                _facilitySprites.remove(i);
                                if(sprite instanceof RiverSprite){
                                    RiverSpriteFactory.free((RiverSprite)sprite);
                                }else if(sprite instanceof RoadSprite){
                                    RoadSpriteFactory.free((RoadSprite)sprite);
                                }else if(sprite instanceof BuildingSprite){
                                    BuildingSpriteFactory.free((BuildingSprite)sprite);
                                }else if(sprite instanceof DecorSprite){
                                    DecorSpriteFactory.free((DecorSprite)sprite);
                                }else if(sprite instanceof FarmSprite){
                                    FarmSpriteFactory.free((FarmSprite)sprite);
                                };
                                facility.setRemoved(false);
                            }
                        }
                    };
                    // Bit 1 means positions changed; re-sorting restores depth order without
                    // rebuilding any sprite.
                    if((changedFlag&1) == 1){
                        Collections.sort(_facilitySprites, _facilitySpritesComparator);
                    };
                    _data.setFacilitiesChangedFlag((byte)0);
                };
            };
        }finally{
            MapsModel.getInstance().unlock();
            BuildingsModel.getInstance().unlock();
            FarmlandsModel.getInstance().unlock();
            DecorsModel.getInstance().unlock();
            FriendModel.getInstance().unlock();
        }
    };

    /**
     * Frame time is summed in _time, and once it reaches 45 ms one zoom step is taken and the sum
     * is reset to 0, dropping any surplus. Below the target the step passed is +0.1; above it,
     * -0.2, so zooming out moves in larger steps than zooming in. Animation stops once getScale()
     * reaches or passes the target.
     */
    private void updateScale() {
        if(_needsetScale){
            _time += (_game.getLastSpanTime());
            if (_time >= 45L) {
                if (getScale() < _setTargetScale) {
                    _viewController.setScale(0.1f);
                    if(getScale() >= _setTargetScale){
                        _needsetScale = false;
                    }
                } else if (getScale() > _setTargetScale) {
                    _viewController.setScale(-0.2f);
                    if(getScale() <= _setTargetScale){
                        _needsetScale = false;
                    }
                }
                _time = 0;
            }
        }
    }
    
    /**
     * Only records the target; the change happens over later update calls through updateScale.
     */
    public void setScale(float targetScale,boolean needset){
        _setTargetScale = targetScale;
        _needsetScale = true;
    }

    /**
     * Set by updateMapData on a map change or map refresh; draw reads it, rebuilds tiles and
     * textures, then clears it.
     */
    public void setNeedRefresh(boolean needRefresh){
        _needRefresh = needRefresh;
    };
    
    /**
     * Read at the start of draw to decide whether tiles and textures must be rebuilt first.
     */
    public boolean needRefresh(){
        return _needRefresh;
    }
    
    /**
     * Needs _data set. The atlas gets one quad per 2x2 block, so a size 15 map needs 8*8 = 64
     * quads, and the loops, stepping by 2, produce exactly 64. Each quad is placed at
     * gridToPixel(j, i), moved left by half a grid width and down by one grid height, plus the
     * tile bitmap's own vertex offsets; all quads share one set of texture coordinates.
     */
    public void onMapSizeChanged(){
        GridPixelCoordinateTransform.computerOffset(_data);
        _mapTiles.resizeCapacity((_data.getSize()/2+_data.getSize()%2)*(_data.getSize()/2+_data.getSize()%2));
        // map tiles, one quad per 2x2 grids
        ccQuad2 texCoord = new ccQuad2(_mapTile.getTexCoordsArray());
        float[] drawCoord = _mapTile.getVertexArray();
        ccQuad3 vertexQuad;
        ccQuad3[] vertexQuads = new ccQuad3[_mapTiles.capacity()];
        float x = 1.0f*MiracleConfigs.GRID_WIDTH / 2;
        float y = 1.0f*MiracleConfigs.GRID_HEIGHT;
        int count = 0;
        for(int j = 0; j < _data.getSize(); j+=2){
            for(int i = 0; i < _data.getSize(); i+=2){
                float drawOriginX = GridPixelCoordinateTransform.gridToPixelX(j, i)-x;
                float drawOriginY = GridPixelCoordinateTransform.gridToPixelY(j, i)-y;
                vertexQuad = new ccQuad3(drawOriginX + drawCoord[0], drawOriginY + drawCoord[1], drawCoord[2],
                        drawOriginX + drawCoord[3], drawOriginY + drawCoord[4], drawCoord[5],
                        drawOriginX + drawCoord[6], drawOriginY + drawCoord[7], drawCoord[8],
                        drawOriginX + drawCoord[9], drawOriginY + drawCoord[10], drawCoord[11]);
                vertexQuads[count++] = vertexQuad;
            };
        };
        // The quads are written into the atlas only after all are built, indexed 0 to capacity-1
        // in the same row order as the loops.
        for(int j = 0; j < _mapTiles.capacity(); j++)
        {
            _mapTiles.updateQuad(texCoord, vertexQuads[j], j);
        };
        //RoadSign Position
        x = GridPixelCoordinateTransform.gridToPixelX(0, _data.getSize()-1);
        // Signs sit in the four quarters of the map's bounding box, sized by the east sign. For
        // example, with width 1000 and sign width 100, the left signs sit at x+(500-100)*0.4 =
        // x+160 and the right ones at x+500+400*0.6 = x+740; the vertical split uses 0.2 and 0.8
        // in the same way.
        y = GridPixelCoordinateTransform.gridToPixelY(_data.getSize()-1, _data.getSize()-1);
        float width = _data.getSize() * MiracleConfigs.GRID_WIDTH;
        float height = _data.getSize() * MiracleConfigs.GRID_HEIGHT;
        
        float xl_left = x+(width/2-_eastRoadSign.getWidth())*0.4f;
        float xr_right = x+width/2+(width/2-_eastRoadSign.getWidth())*0.6f;
        
        float yt_bottom = y+(height/2-_eastRoadSign.getHeight())*0.2f;
        float yt_up = y+height/2+(height/2-_eastRoadSign.getHeight())*0.8f;
        
        _eastRoadSign.setXY(xr_right, yt_bottom );
        _southRoadSign.setXY(xl_left, yt_bottom);
        _westRoadSign.setXY(xl_left,  yt_up);
        _northRoadSign.setXY(xr_right, yt_up);
    };
    
    // map types: 1 main, 2 south, 3 west, 4 east, 5 north
    public void checkSelfMapsUnlocked(){
        // Returns early without a user or without any of the four side configs. A sign is locked
        // only when its map does not exist yet, the previous type is the main map and the user's
        // level is below the config's needed level. Otherwise it is unlocked and its harvest badge
        // is refreshed, even if that map has not been bought yet; doMapClick then shows the extend
        // popup instead of the lock popup.
        User user = UserModel.getInstance().getUser();
        if(user == null){
            return;
        };
        MapConfig mapEastConfig = ConfigsModel.getInstance().getMapConfig(4);
        MapConfig mapSouthConfig = ConfigsModel.getInstance().getMapConfig(2);
        MapConfig mapWestConfig = ConfigsModel.getInstance().getMapConfig(3);
        MapConfig mapNorthConfig = ConfigsModel.getInstance().getMapConfig(5);
        if(mapEastConfig == null || mapSouthConfig == null || mapWestConfig == null || mapNorthConfig == null){
            return;
        };
        Map data = MapsModel.getInstance().getMap(4);
        if(data == null && _preType == 1 && mapEastConfig.getNeedLevel() > user.getLevel()){
            _eastRoadSign.lock();
        }else{
            _eastRoadSign.unlock();
            
            checkCanHarvest(data, _eastRoadSign);
        };
        data = MapsModel.getInstance().getMap(2);
        if(data == null && _preType == 1 && mapSouthConfig.getNeedLevel() > user.getLevel()){
            _southRoadSign.lock();
        }else{
            _southRoadSign.unlock();
            checkCanHarvest(data,  _southRoadSign);
        };
        data = MapsModel.getInstance().getMap(3);
        if(data == null && _preType == 1 && mapWestConfig.getNeedLevel() > user.getLevel()){
            _westRoadSign.lock();
        }else{
            _westRoadSign.unlock();
            checkCanHarvest(data, _westRoadSign);
        };
        data = MapsModel.getInstance().getMap(5);
        if(data == null && _preType == 1 && mapNorthConfig.getNeedLevel() > user.getLevel()){
            _northRoadSign.lock();
        }else{
            _northRoadSign.unlock();
            checkCanHarvest(data, _northRoadSign);
        };
    }
    /**
     * On the main map, each sign shows whether the map behind it has anything to harvest. On a
     * side map, the branch runs only for the sign whose map is the current map. All four badges
     * are cleared and only the sign leading back to the main map shows the main map's harvest
     * state; on the south map (2), for instance, that is the north sign.
     */
    private void checkCanHarvest(Map data,RoadSignSprite sprite)
    {
        if(_type == 1){
            if(canHarvest(data)){
                sprite.setCanHarvest(true);
            }else{
                sprite.setCanHarvest(false);
            }
        }else if(data != null && _type == data.getType())
        {
            Map castle = MapsModel.getInstance().getMap(1);
            if(_type == 4)
            {
                _westRoadSign.setCanHarvest(false);
                _northRoadSign.setCanHarvest(false);
                _eastRoadSign.setCanHarvest(false);
                _southRoadSign.setCanHarvest(false);
                if(canHarvest(castle))
                {
                    _westRoadSign.setCanHarvest(true);
                }
            }
            if(_type == 2)
            {
                _westRoadSign.setCanHarvest(false);
                _northRoadSign.setCanHarvest(false);
                _eastRoadSign.setCanHarvest(false);
                _southRoadSign.setCanHarvest(false);
                if(canHarvest(castle))
                {
                    _northRoadSign.setCanHarvest(true);
                }
            }
            if(_type == 3)
            {
                _westRoadSign.setCanHarvest(false);
                _northRoadSign.setCanHarvest(false);
                _eastRoadSign.setCanHarvest(false);
                _southRoadSign.setCanHarvest(false);
                if(canHarvest(castle))
                {
                    _eastRoadSign.setCanHarvest(true);
                }
            }
            if(_type == 5)
            {
                _westRoadSign.setCanHarvest(false);
                _northRoadSign.setCanHarvest(false);
                _eastRoadSign.setCanHarvest(false);
                _southRoadSign.setCanHarvest(false);
                if(canHarvest(castle))
                {
                    _southRoadSign.setCanHarvest(true);
                }
            }
        }
    }
    /**
     * Friend maps never show harvest badges. A sign is locked only when the friend lacks that map
     * and the previous type is the main map; unlike in the player's own city, no level is checked.
     */
    public void checkFriendMapsUnlocked(){
        Map data = FriendModel.getInstance().getMap(4);
        _eastRoadSign.setCanHarvest(false);
        if(data == null && _preType == 1 ){
            _eastRoadSign.lock();
        }else{
            _eastRoadSign.unlock();
        };
        data = FriendModel.getInstance().getMap(2);
        _southRoadSign.setCanHarvest(false);
        if(data == null && _preType == 1 ){
            _southRoadSign.lock();
        }else{
            _southRoadSign.unlock();
        };
        data = FriendModel.getInstance().getMap(3);
        _westRoadSign.setCanHarvest(false);
        if(data == null && _preType == 1 ){
            _westRoadSign.lock();
        }else{
            _westRoadSign.unlock();
        };
        data = FriendModel.getInstance().getMap(5);
        _northRoadSign.setCanHarvest(false);
        if(data == null && _preType == 1 ){
            _northRoadSign.lock();
        }else{
            _northRoadSign.unlock();
        };
    }
    
    /**
     * Returns false for a missing map; otherwise it asks the map with argument 0.
     */
    private boolean canHarvest(Map data){
        boolean canHavest;
        if(data != null){
            canHavest = data.canHavest(0);
        }else{
            canHavest = false;
        };
        return canHavest;
    };
    
    /**
     * Returns true as soon as any building has status 0 or 1, the same statuses onNormalClick
     * answers with the construction sound. Farmlands and decors are ignored, and the result is
     * false while no map is loaded.
     */
    public boolean isProducing(){
        boolean isProducing = false;
        Facility facility;
        if(_data != null){
            int size = _data.getFacilitiesSize();
            for (int i = 0; i < size; i++) {
                facility = _data.getFacility(i);
                if(facility instanceof Building){
                    Building building = (Building)facility;
                    if(building.getBuildingStatus() == 0
                            || building.getBuildingStatus() == 1){
                        return true;
                    };
                };
            };
        };
        return isProducing;
    }
    public boolean isInEdit(){
        return _state == STATE_EDIT_FACILITY;
    }
    /**
     * True only for the three add states; putting from the warehouse does not count as adding.
     */
    public boolean isInAddState(){
        return _state==STATE_ADD_BUILDING||
                _state==STATE_ADD_FARMLAND||
                _state==STATE_ADD_DECOR;
    }
    /**
     * Does nothing until a map is loaded. The view transform is applied as a pushed matrix, and
     * the models are locked in the same order as in updateMapData. After any refresh, road-sign
     * locks are checked and the setup or edit panel is moved to follow the facility. Then the
     * ground, road signs, facilities, progress bars and the game's HAMgr layer are drawn, in that
     * order, before the next-flag chain runs.
     */
    public void draw(GL10 gl){
        if(_data != null){
            gl.glPushMatrix();
            gl.glMultMatrixf(_viewController.getTransformGL(), 0);
            MapsModel.getInstance().lock();
            BuildingsModel.getInstance().lock();
            FarmlandsModel.getInstance().lock();
            DecorsModel.getInstance().lock();
            FriendModel.getInstance().lock();
            try{
                boolean needLoadTexture = false;
                // Tiles are rebuilt and unused textures dropped before _preType catches up with
                // _type, so road signs switch to the new map's layout in this same draw.
                if(needRefresh()){
                    onMapSizeChanged();
                    removeUnusedBitmaps();
                    setNeedRefresh(false);
                    needLoadTexture = true;
                    _preType = _type;
                }
                if(_game.isInSelfCity()){
                    checkSelfMapsUnlocked();
                }else{
                    checkFriendMapsUnlocked();
                };
                // Recomputed every frame so the panels follow the facility while the view pans or
                // zooms.
                changeSetupPosition();
                changeEditPosition();
                
                drawMap(gl);
                drawRoadSign(gl);
                drawFacilities(gl);
                drawProgressBars(gl);
                _game.getHAMgr().draw(gl);
                int nextFlag = getNextFlag();

                boolean needNext = false;
                // Runs only after setupOk has stored a committed sprite and some flag was set.
                // Building chains apply only to building config types 1 and 2 and need enough
                // money and materials. Farmland type 1 also checks the level's farm limit against
                // placed plus stored normal farmlands; with limit 20, 15 placed and 4 stored, 19 <
                // 20 allows one more. Put chains take the warehouse's next item of the same kind.
                if (_lastAddedFacilitySprite != null && nextFlag != FLAG_NEXT_NONE) {
                    _lastAddedFacilitySprite.setSelected(false);
                    Facility facility = _lastAddedFacilitySprite.getData();
                    int facilityType = facility.getType();
                    switch (nextFlag) {
                    case FLAG_NEXT_ADD_BUILDING:
                        if (facilityType == 1) {
                            BuildingConfig config = ((Building) facility).getConfig();
                            int buildingType = config.getType();
                            if (buildingType == 2 || 
                                buildingType == 1) {
                                if (hasEnoughMoney(config) && isMaterialsEnoughForFacility(config)) {
                                    // Saving the committed spot before adding lets computeLogicXY
                                    // search next to it, in the direction of the last step.
                                    saveLogicXY(facility.getLogicX(), facility.getLogicY());
                                    addBuilding(facility.getId());
                                    needNext = true;
                                }
                            }
                        }
                        break;
                    case FLAG_NEXT_ADD_FARM:
                        if (facilityType == 2) {
                            FarmlandConfig config = ((Farmland) facility).getConfig();
                            int farmlandType = config.getType();
                            if (farmlandType == 1) {
                                if (hasEnoughMoney(config)) {
                                    // check farm limit
                                    UserLevelConfig ulConfig = ConfigsModel.getInstance().getUserLevelConfig(
                                            UserModel.getInstance().getUser().getLevel());
                                    if (ulConfig != null) {

                                        int totalFarmCount = ulConfig.getFarmLimit();

                                        int curFarmCount = FarmlandsModel.getInstance().getNormalFarmlandCount();
                                        curFarmCount += WarehouseModel.getInstance().getWarehouse().getNormalFarmlandCount();

                                        if (curFarmCount < totalFarmCount) {
                                            saveLogicXY(facility.getLogicX(), facility.getLogicY());
                                            addFarmland(facility.getId());
                                            needNext = true;
                                        }
                                    }
                                }
                            } else {
                                if (hasEnoughMoney(config)) {
                                    saveLogicXY(facility.getLogicX(), facility.getLogicY());
                                    addFarmland(facility.getId());
                                    needNext = true;
                                }
                            }
                        }
                        break;
                    case FLAG_NEXT_ADD_DECOR:
                        if (facilityType == 3) {
                            DecorConfig config = ((Decor) facility).getConfig();
                            if (hasEnoughMoney(config) && isMaterialsEnoughForFacility(config) && isAvatarsEnoughForFacility(config)) {
                                saveLogicXY(facility.getLogicX(), facility.getLogicY());
                                addDecor(facility.getId());
                                needNext = true;
                            }
                        }
                        break;
                    case FLAG_NEXT_PUT_BUILDING:
                        if (facilityType == 1) {
                            Building nextBuilding = WarehouseModel.getInstance().getWarehouse().getNextBuilding((Building) facility);
                            if (nextBuilding != null) {
                                saveLogicXY(facility.getLogicX(), facility.getLogicY());
                                putBuilding(nextBuilding);
                                needNext = true;
                            }
                        }
                        break;
                    case FLAG_NEXT_PUT_DECOR:
                        if (facilityType == 3) {
                            Decor nextDecor = WarehouseModel.getInstance().getWarehouse().getNextDecor((Decor) facility);
                            if (nextDecor != null) {
                                saveLogicXY(facility.getLogicX(), facility.getLogicY());
                                putDecor(nextDecor);
                                needNext = true;
                            }
                        }
                        break;
                    case FLAG_NEXT_PUT_FARM:
                        if (facilityType == 2) {
                            Farmland nextFarmland = WarehouseModel.getInstance().getWarehouse().getNextFarmland((Farmland) facility);
                            if (nextFarmland != null) {
                                saveLogicXY(facility.getLogicX(), facility.getLogicY());
                                putFarmland(nextFarmland);
                                needNext = true;
                            }
                        }
                        break;
                    }
                    
                    // When no follow-up placement started, staff are shown again and the normal
                    // menu returns. Staff are regenerated either way, and both the stored sprite
                    // and the flag are cleared so the chain fires once per commit.
                    LeadDatasModel.getInstance().setLeadData(4);
                    if (!needNext) {
                        setStaffsVisible(true, true);
                        _mediator.showNormalMenuitems();
                    }
                    genStaffs();
                    _lastAddedFacilitySprite = null;
                    setNextFlag(FLAG_NEXT_NONE);
                }
                // Only on a refresh draw: a message goes to the game handler when the friend-visit
                // success flag is not set. When the open-market flag is set, it is cleared and a
                // second message is posted after 1000 ms, so that one fires once.
                if (needLoadTexture ) {
                    if(!_game.getVisitFriendSuccessFlag()){
                        _game.getHandler().sendEmptyMessage(84);
                    }
                    if(_game.getOpenMarketFlag()) {
                        _game.setOpenMarketFlag(false);
                        _game.getHandler().sendEmptyMessageDelayed(4, 1000);
                    }
                }
            }finally{
                MapsModel.getInstance().unlock();
                BuildingsModel.getInstance().unlock();
                FarmlandsModel.getInstance().unlock();
                DecorsModel.getInstance().unlock();
                FriendModel.getInstance().unlock();
            }
            // The matrix is popped after the models are unlocked, matching the push at the start
            // and leaving the GL matrix stack balanced for later drawing.
            gl.glPopMatrix();
        };
    };

    /**
     * Price type 1 compares the discounted build price with coins, and any other price type
     * compares it with gold. An equal amount counts as enough.
     */
    private boolean hasEnoughMoney(FacilityConfig config) {
        boolean isMoneyEnough = false;
        int priceType = config.getPriceType();
        if (priceType == 1) {
            if (config.getDiscountBuildCoin() <= CurrencyModel.getInstance().getCurrency().getCoin()) {
                isMoneyEnough = true;
            }
        } else {
            if (config.getDiscountBuildCoin() <= CurrencyModel.getInstance().getCurrency().getGold()) {
                isMoneyEnough = true;
            }
        }
        return isMoneyEnough;
    }
    /**
     * Facilities and staff are merged and sorted together so staff interleave with buildings by
     * depth. The first pass draws only facilities that permit walking, so they lie under
     * everything. The second draws the other facilities, plus staff when visible. The selected and
     * new sprites are skipped in both passes and drawn last, on top.
     */
    private void drawFacilities(GL10 gl) {
        _drawSeq.clear();
        _drawSeq.addAll(_facilitySprites);
        _drawSeq.addAll(_staffSprites);
        Collections.sort(_drawSeq, _facilitySpritesComparator);
        //draw walkable facilities first
        int size = _drawSeq.size();
        for (int i = 0; i < size; i++) {
            Sprite sprite = _drawSeq.get(i);
            if (sprite instanceof FacilitySprite) {
                FacilitySprite fs =  (FacilitySprite) sprite;
                if (fs != _selected && fs != _newFacilitySprite && fs._data.getPermitWalk()) {
                    fs.draw(gl);
                }
            }
        }
        //draw other facilities and staffs
        for (int i = 0; i < size; i++) {
            Sprite sprite = _drawSeq.get(i);
            if (sprite instanceof FacilitySprite) {
                FacilitySprite fs =  (FacilitySprite) sprite;
                if (fs != _selected && fs != _newFacilitySprite && !fs._data.getPermitWalk()) {
                    sprite.draw(gl);
                }
            } else if (sprite instanceof StaffSprite && _staffsVisible) {
                sprite.draw(gl);
            } 
        }
        //draw selected
        if (_selected != null) {
            _selected.draw(gl);
        }
        if(_newFacilitySprite != null){
            _newFacilitySprite.draw(gl);
        };
            
    }
    /**
     * Compares the discounted price with coins only, whatever the price type. A MiracleConfig
     * never continues. Farmlands are checked against the level's farm limit, counting placed
     * normal farmlands plus the first warehouse farmland list. Other configs need enough
     * materials. The result is false when the level config is missing.
     */
    public boolean canBuildFacilityContinue(FacilityConfig config) {
        if (config.getDiscountBuildCoin() <= CurrencyModel.getInstance().getCurrency().getCoin()) {
            if (config instanceof MiracleConfig) {
                return false;
            }
            if (config instanceof FarmlandConfig) {
                // check farm limit
                UserLevelConfig ulConfig = ConfigsModel.getInstance().getUserLevelConfig(
                        UserModel.getInstance().getUser().getLevel());
                if (ulConfig != null) {

                    int totalFarmCount = ulConfig.getFarmLimit();

                    int curFarmCount = FarmlandsModel.getInstance().getNormalFarmlandCount();
                    ArrayList<ArrayList<Farmland>> farmlands = WarehouseModel.getInstance().getWarehouse().getFarmlands();
                    if (farmlands.size() > 0) {
                        curFarmCount += farmlands.get(0).size();
                    }

                    if (curFarmCount < totalFarmCount) {
                        return true;
                    }
                }
            } else {
                if (isMaterialsEnoughForFacility(config)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Buildings take their materials from building condition info 1 and decors from their own
     * list; other configs need none and pass. A material the player does not own fails at once, as
     * does a smaller count; for example, needing 5 and owning 3 returns false.
     */
    private boolean isMaterialsEnoughForFacility(FacilityConfig config) {
        boolean enough = true;

        Material[] materials = null;
        if (config instanceof BuildingConfig) {
            materials = ((BuildingConfig) config).getBuildingConditionInfo(1)._needMaterials;
        } else if (config instanceof DecorConfig) {
            materials = ((DecorConfig) config).getNeedMaterials();
        }

        if (materials != null) {
            for (int j = 0; j < materials.length; j++) {
                Material material = materials[j];
                Material mine = MaterialsModel.getInstance().getMaterial(material.getMid());
                if (mine == null) {
                    return false;
                } else {
                    if (mine != null && mine.getCount() < material.getCount()) {
                        return false;
                    }
                }
            }
        }
        return enough;
    }
    /**
     * Only decor configs list needed avatars; any other config passes. A required avatar that is
     * missing, or owned in a smaller count, fails the check.
     */
    private boolean isAvatarsEnoughForFacility(FacilityConfig config) {
        Avatar[] avatars = null;
        if (config instanceof DecorConfig) {
            avatars = ((DecorConfig) config).getNeedAvatars();
        }

        if (avatars != null) {
            for (int j = 0; j < avatars.length; j++) {
                Avatar avatar = avatars[j];
                Avatar mine = AvatarsModel.getInstance().getAvatar(avatar.getAid());
                if (mine == null) {
                    return false;
                } else {
                    if (mine != null && mine.getCount() < avatar.getCount()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Runs after drawFacilities, so every progress bar sits above all facility sprites.
     */
    private void drawProgressBars(GL10 gl){
        FacilitySprite facilitySprite;
        int size = _facilitySprites.size();
        for (int i = 0; i < size; i++) {
            facilitySprite = _facilitySprites.get(i);
            facilitySprite.drawProgressBar(gl);
        }
    }
    /**
     * The same tile atlas is drawn nine times. The map itself is drawn in white at the origin.
     * Eight neighbouring copies, tinted green, are offset by a full height, a full width, or half
     * of each diagonally. Every translate is undone right after its draw, and the colour is reset
     * to white so later drawing is not tinted. Turning off the atlas colour array lets glColor4f
     * tint the quads.
     */
    private void drawMap(GL10 gl) {
        // Draw Base
        float mapWidth = _data.getSize() * MiracleConfigs.GRID_WIDTH;
        float mapHeight = _data.getSize() * MiracleConfigs.GRID_HEIGHT;
        _mapTiles.setWithColorArray(false);
        gl.glColor4f(0f, .6f, 0f, 1f);
        gl.glTranslatef(0, mapHeight, 0);
        _mapTiles.drawQuads(gl);
        gl.glTranslatef(0, -mapHeight, 0);
        gl.glTranslatef(-mapWidth / 2, mapHeight / 2, 0);
        _mapTiles.drawQuads(gl);
        gl.glTranslatef(mapWidth / 2, -mapHeight / 2, 0);
        gl.glTranslatef(mapWidth / 2, mapHeight / 2, 0);
        _mapTiles.drawQuads(gl);
        gl.glTranslatef(-mapWidth / 2, -mapHeight / 2, 0);
        gl.glTranslatef(mapWidth, 0, 0);
        _mapTiles.drawQuads(gl);
        gl.glTranslatef(-mapWidth, 0, 0);
        gl.glTranslatef(-mapWidth, 0, 0);
        _mapTiles.drawQuads(gl);
        gl.glTranslatef(mapWidth, 0, 0);
        gl.glColor4f(1f, 1f, 1f, 1f);
        _mapTiles.drawQuads(gl);
        gl.glColor4f(0f, .6f, 0f, 1f);
        gl.glTranslatef(mapWidth / 2, -mapHeight / 2, 0);
        _mapTiles.drawQuads(gl);
        gl.glTranslatef(-mapWidth / 2, mapHeight / 2, 0);
        gl.glTranslatef(-mapWidth / 2, -mapHeight / 2, 0);
        _mapTiles.drawQuads(gl);
        gl.glTranslatef(mapWidth / 2, mapHeight / 2, 0);
        gl.glTranslatef(0, -mapHeight, 0);
        _mapTiles.drawQuads(gl);
        gl.glTranslatef(0, mapHeight, 0);
        gl.glColor4f(1f, 1f, 1f, 1f);
    };
    
    /**
     * On the main map all four signs are drawn. On a side map only the sign leading back is drawn:
     * the east sign on the west map (3), south on north (5), west on east (4) and north on south
     * (2). _preType is used so signs change only after a refresh draw.
     */
    private void drawRoadSign(GL10 gl) {
        if(_preType == 1||_preType == 3)
        {
            _eastRoadSign.draw(gl);
        }
        if(_preType == 1||_preType == 5)
        {
            _southRoadSign.draw(gl);
        }
        if(_preType == 1||_preType == 4)
        {
            _westRoadSign.draw(gl);
        }
        if(_preType == 1||_preType == 2)
        {
            _northRoadSign.draw(gl);
        }
    };
    
    public void getRect(RectF rect) {

    };
    
    /**
     * Tapping a decor outside edit mode only plays a sound chosen by its id. Otherwise a
     * harvestable facility is harvested. Failing that, a popup message carrying the facility's
     * sid, and for some cases its screen position, is chosen by building status and type or by
     * farmland status. A tap on no facility tests the road signs in the order east, west, south,
     * north.
     */
    public synchronized void onNormalClick(float x, float y){
        FacilitySprite selected = checkFacilitySelected(x, y);
        if(selected != null){
            if(_state != STATE_EDIT_FACILITY && selected.getData().getType() == 3)
            {
                int did = selected.getData().getId();
                if(did == 48)
                {
                    MiracleCityActivity.playSound(Sounds.Decor_48);
                }
                else if(did == 51 || did == 55 || did == 64)
                {
                    MiracleCityActivity.playSound(Sounds.Decor_51);
                }
                else if(did == 53 || did == 58)
                {
                    MiracleCityActivity.playSound(Sounds.Decor_53);
                }
                else if(did == 56)
                {
                    MiracleCityActivity.playSound(Sounds.Decor_56);
                }
                else if(did == 54 || did == 65)
                {
                    MiracleCityActivity.playSound(Sounds.Building_23);
                }
                else if(did == 84)
                {
                    MiracleCityActivity.playSound(Sounds.Decor_84);
                }
            }
            else if(doHarvest(selected)){
                selected.setProgress(0);
            }else{
                Facility facility = selected.getData();

                // Converts the sprite's map position to GL screen coordinates and scales its size,
                // so popups can be placed beside it.
                float pixelX = _viewController.getGLX(selected.getX(), selected.getY());
                float pixelY = _viewController.getGLY(selected.getX(), selected.getY());
                float pixelWidth = selected.getWidth() * _viewController.getScale();
                float pixelHeight = selected.getHeight() * _viewController.getScale();
                if (facility instanceof Building) {
                    Building building = (Building) facility;
                    int buildingStatus = building.getBuildingStatus();
                    int buildingtype = building.getConfig().getType();
                    int buildingID = facility.getId();
                    // The sound index comes from the building id. Ids 41-42 use id-5, 44-49 use
                    // id-6 and ids below 37 use id-1, so id 45 plays sound 39; ids above 49 share
                    // one sound, and ids 37-40 and 43 play nothing.
                    if (buildingStatus == 2) {
                        if(buildingID >= 41 && buildingID <= 42)
                        {
                            MiracleCityActivity.playSound(Sounds.ALL_SOUNDS[buildingID-5]);
                        }
                        else if(buildingID >= 44 && buildingID <= 49)
                        {
                            MiracleCityActivity.playSound(Sounds.ALL_SOUNDS[buildingID-6]);
                        }
                        else if(buildingID < 37)
                        {
                            MiracleCityActivity.playSound(Sounds.ALL_SOUNDS[buildingID - 1]);
                        }
                        else if(buildingID > 49)
                        {
                            MiracleCityActivity.playSound(Sounds.Building_28);
                        }
                        // The message is chosen in order: config type 6 first, then a help value
                        // of 1 or a Manufacturer, then a help value of 0; any other help value
                        // sends nothing.
                        if (buildingtype == 6) {
                            Message message = Message.obtain();
                            message.what = 72;
                            message.obj = (facility.getSid());
                            _handler.sendMessage(message);
                        } else if (building.getHelp() == 1 || building instanceof Manufacturer) {
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = (facility.getSid());
                            Bundle bundle = new Bundle();
                            bundle.putFloat("x", pixelX);
                            bundle.putFloat("width", pixelWidth);
                            message.setData(bundle);
                            _handler.sendMessage(message);
                        } else if(building.getHelp() == 0){
                            Message message = Message.obtain();
                            message.what = 0;
                            message.obj = (facility.getSid());
                            Bundle bundle = new Bundle();
                            bundle.putFloat("x", pixelX);
                            bundle.putFloat("width", pixelWidth);
                            message.setData(bundle);
                            _handler.sendMessage(message);
                        }
                    }else if(buildingStatus == 4){
                        BuildingConfig buildingConfig = building.getConfig();
                        int type = buildingConfig.getType();
                        
                        if (type == 3) {
                            MiracleCityActivity.playSound(Sounds.ALL_SOUNDS[buildingID - 1]);
                            Message message = Message.obtain();
                            message.what = 18;
                            message.obj = (facility.getSid());
                            _handler.sendMessage(message);
                        } else if (type == 2) {
                            MiracleCityActivity.playSound(Sounds.Normal);
                            Message message = Message.obtain();
                            message.what = 10;
                            message.obj = (facility.getSid());
                            _handler.sendMessage(message);
                        }else if(type == 4 ||
                                type == 7 ||
                                type == 5 ||
                                type == 6){
                            if(buildingID == 41){
                                MiracleCityActivity.playSound(Sounds.ALL_SOUNDS[buildingID - 5]);
                            }else if(buildingID < 37){
                                MiracleCityActivity.playSound(Sounds.ALL_SOUNDS[buildingID - 1]);
                            }
                            Message message = Message.obtain();
                            message.what = 72;
                            message.obj = (facility.getSid());
                            _handler.sendMessage(message);
                        }else if(type == 8){
                            MiracleCityActivity.playSound(Sounds.Normal);
                            Message msg = _game.getHandler().obtainMessage();
                            msg.what = 12;
                            msg.arg1 = 6;
                            msg.obj = building;
                            _game.getHandler().sendMessage(msg);
                        }
                    } else if (buildingStatus == 0 || buildingStatus == 1) {
                        MiracleCityActivity.playSound(Sounds.Construction);
                        Message message = Message.obtain();
                        message.what = 20;
                        message.obj = (facility.getSid());
                        Bundle bundle = new Bundle();
                        bundle.putFloat("x", pixelX);
                        bundle.putFloat("y", pixelY);
                        bundle.putFloat("width", pixelWidth);
                        bundle.putFloat("height", pixelHeight);
                        message.setData(bundle);
                        _handler.sendMessage(message);
                    }
                } else if(facility instanceof Farmland){
                    Farmland farmland = (Farmland)facility;    
                    if (farmland.getFarmlandStatus() == 1) {
                        MiracleCityActivity.playSound(Sounds.Normal);
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = (facility.getSid());
                        Bundle bundle = new Bundle();
                        bundle.putFloat("x", pixelX);
                        bundle.putFloat("width", pixelWidth);
                        message.setData(bundle);
                        _handler.sendMessage(message);
                    }else{
                        MiracleCityActivity.playSound(Sounds.Cultivate);
                        Message message = Message.obtain();
                        message.what = 8;
                        message.obj = (facility.getSid());
                        Bundle bundle = new Bundle();
                        bundle.putFloat("x", pixelX);
                        bundle.putFloat("y", pixelY);
                        bundle.putFloat("width", pixelWidth);
                        bundle.putFloat("height", pixelHeight);
                        message.setData(bundle);
                        _handler.sendMessage(message);
                    }
                }
            }
        }else{            
            if(_eastRoadSign.contains(x, y)){
                MiracleCityActivity.playSound(Sounds.Normal);
                doMapClick(_eastRoadSign, 4, 3);
            }else if(_westRoadSign.contains(x, y)){
                MiracleCityActivity.playSound(Sounds.Normal);
                doMapClick(_westRoadSign, 3, 4);
            }else if(_southRoadSign.contains(x, y)){
                MiracleCityActivity.playSound(Sounds.Normal);
                doMapClick(_southRoadSign, 2, 5);
            }else if(_northRoadSign.contains(x, y)){
                MiracleCityActivity.playSound(Sounds.Normal);
                doMapClick(_northRoadSign, 5, 2);
            }
        };
    };
    
    
    
    /**
     * On the main map, a missing forward map shows the lock popup when the sign is locked and the
     * extend popup otherwise; an existing map is switched to. On a side map, only the sign whose
     * back type equals the current type returns to the main map; any other sign does nothing.
     */
    private void doMapClick(RoadSignSprite rss, int forwardMapType, int backMapType){
        if(_type == 1){
            if(MapsModel.getInstance().getMap(forwardMapType) == null){
                if(!rss.hasUnlocked()){
                    // send msg to show lock popup
                    sendLockMsg(forwardMapType);
                }else{
                    // send msg to show extend popup
                    sendExtendMapMsg(forwardMapType);
                }
            }else{
                _game.changeMapType(forwardMapType);
            };
        }else if(_type == backMapType) {
            _game.changeMapType(1);
        }
    }

    /**
     * Adds the map to the model before switching type, so the next updateMapData finds the new map
     * and rebuilds.
     */
    public void extendMap(int mapType){
        MapsModel.getInstance().addMap(mapType);
        _game.changeMapType(mapType);
    }
    
    /**
     * Posts the map type as obj. sendLockMsg uses the same what and arg1 with a different arg2, so
     * arg2 tells the two popups apart.
     */
    private void sendExtendMapMsg(int mapType){
        Message msg = _game.getHandler().obtainMessage();
        msg.what = 12;
        msg.arg1 = 2;
        msg.arg2 = 100;
        msg.obj = mapType;
        _game.getHandler().sendMessage(msg);
    }

    /**
     * Sent only in the player's own city, and only when a config exists for that map type; the
     * popup receives the map's coin price and needed level.
     */
    private void sendLockMsg(int mapType){
        if(_game.isInSelfCity() == true){
            Message msg = _game.getHandler().obtainMessage();
            msg.what = 12;
            msg.arg1 = 2;
            msg.arg2 = 1000;
            msg.obj = _game.isInSelfCity();
            MapConfig config = ConfigsModel.getInstance().getMapConfig(mapType);
            if(config != null){
                Bundle data = new Bundle();
                data.putInt("coin", config.getCoin());
                data.putInt("level", config.getNeedLevel());
                msg.setData(data);
                _game.getHandler().sendMessage(msg);
            }
        }
    }
    
    /**
     * Edit mode scans the list from the start, and other states scan from the end, where the depth
     * sort puts the sprites drawn last. A hit inside a sprite's bubble returns at once. Otherwise
     * the candidate nearest to the touch wins, with ties keeping the earlier one. Any hit facility
     * with status 0 has its progress reset to 0.
     */
    public FacilitySprite checkFacilitySelected(float x, float y){
        // check selected
        _selectedFacilities.clear();
        FacilitySprite facilitySprite;
        int size = _facilitySprites.size();
        if (_state == STATE_EDIT_FACILITY) {
          for (int index = 0; index < size; index++) {
            facilitySprite = _facilitySprites.get(index);
            if (facilitySprite.selected(x, y, true)) {
                if (facilitySprite.getData().getStatus() == 0) {
                    facilitySprite.setProgress(0f);
                }

                if (facilitySprite.containsPointInBubble(x, y)) {
                    return facilitySprite;
                }
                _selectedFacilities.add(facilitySprite);
            }
          }
       } else {
         for (int index = size - 1; index >= 0; index--) {
            facilitySprite = _facilitySprites.get(index);
            if (facilitySprite.selected(x, y, false)) {
                if (facilitySprite.getData().getStatus() == 0) {
                    facilitySprite.setProgress(0f);
                }

                if (facilitySprite.containsPointInBubble(x, y)) {
                    return facilitySprite;
                }
                _selectedFacilities.add(facilitySprite);
            }
        }
     }

        // Distance is measured to each candidate's horizontal centre and half its footprint
        // height, squared. For example, offsets (3,4) give 25 and (1,1) give 2, so the second
        // candidate is chosen.
        if (_selectedFacilities.size() != 0) {
            facilitySprite = _selectedFacilities.get(0);

            float dx = x - (facilitySprite.getX() + facilitySprite.getWidth() / 2f);
            float dy = y - (facilitySprite.getY() + (facilitySprite.getData().getSize() * MiracleConfigs.GRID_HEIGHT) / 2f);

            float minOffset = dx * dx + dy * dy;

            FacilitySprite _selectedFacilitySprite = facilitySprite;

            int selectedSize = _selectedFacilities.size();
            for (int i = 1; i < selectedSize; i++) {
                facilitySprite = _selectedFacilities.get(i);
                dx = x - (facilitySprite.getX() + facilitySprite.getWidth() / 2f);
                 dy = y - (facilitySprite.getY() + (facilitySprite.getData().getSize() * MiracleConfigs.GRID_HEIGHT) / 2f);
                float curOffset = dx * dx + dy * dy;
                if (curOffset < minOffset) {
                    minOffset = curOffset;
                    _selectedFacilitySprite = facilitySprite;
                }
            }
            return _selectedFacilitySprite;
        }

        return null;
    };
    
    /**
     * Only the uncommitted placement sprite can be grabbed during add or put states.
     */
    public FacilitySprite checkNewFacilitySelected(float x, float y){
        if(_newFacilitySprite != null && _newFacilitySprite.containsPoint(x, y)){
            return _newFacilitySprite;
        }else{
            return null;
        }
    };
    
    /**
     * Any facility that reports it can be harvested returns true and resets its progress. Only
     * Buildings and Farmlands call a model harvest; a harvestable facility of another kind still
     * returns true without any model call.
     */
    private boolean doHarvest(FacilitySprite selected){
        boolean harvested;
        Facility facility = selected.getData();
        if (facility != null && facility.canHarvest()) {
            // do harvest
            if (facility instanceof Building) {// harvest building
                selected.setProgress(0);
                BuildingsModel.getInstance().harvestBuilding((Building) facility);
            } else if (facility instanceof Farmland) { // harvest farmland
                selected.setProgress(0);
                FarmlandsModel.getInstance().harvestFarmland((Farmland) facility);
            }
            harvested = true;
        } else {
            harvested = false;
        }
        return harvested;
    }

    /**
     * In a friend's city, a tapped farm is watered and a tapped building is offered help; any
     * other facility is ignored. With no facility hit, the road signs are tested in the same order
     * as in onNormalClick.
     */
    public synchronized void onHelpFriendClick(float x, float y) {
        FacilitySprite selected = checkFacilitySelected(x, y);
        if (selected != null) {
            // water farmland or help building
            float pixelX = _viewController.getGLX(selected.getX(), selected.getY());
            float pixelWidth = selected.getWidth() * _viewController.getScale();
            if (selected instanceof FarmSprite) {
                doWatering((FarmSprite) selected);
            } else if (selected instanceof BuildingSprite) {
                doHelp((BuildingSprite) selected, pixelX, pixelWidth);
            }
        }else {
            if (_eastRoadSign.contains(x, y)) {
                doFriendMapClick(4, 3);
            } else if (_westRoadSign.contains(x, y)) {
                doFriendMapClick(3, 4);
            } else if (_southRoadSign.contains(x, y)) {
                doFriendMapClick(2, 5);
            } else if (_northRoadSign.contains(x, y)) {
                doFriendMapClick(5, 2);
            }
        }
    }
    
    /**
     * Unlike doMapClick there are no lock or extend popups; a map the friend lacks is simply
     * ignored.
     */
    private void doFriendMapClick(int forwardMapType, int backMapType) {
        if (_type == 1) {
            if (FriendModel.getInstance().getMap(forwardMapType) != null) {
                _game.changeMapType(forwardMapType);
            }
        } else if(_type == backMapType) {
            _game.changeMapType(1);
        }
    }
    
    /**
     * Waters only while the friend model has waters left and this farmland's water is 0, so the
     * same plot cannot be watered twice.
     */
    private void doWatering(FarmSprite farmlandSprite) {
        Farmland farmland = (Farmland) farmlandSprite.getData();
        if (FriendModel.getInstance().getLeftWaterCount() > 0 && farmland.getWater() == 0) {
            MiracleCityActivity.playSound(Sounds.Watering);
            farmlandSprite.setProgress(0);
            FriendModel.getInstance().water(farmland);
        }
    }
    
    /**
     * Asks for a help popup only while help counts remain and the building's help value is 0.
     */
    private void doHelp(BuildingSprite buildingSprite, float pixelX, float pixelWidth) {
        Building building = (Building) buildingSprite.getData();
        if (FriendModel.getInstance().getLeftHelpCount() > 0 && building.getHelp() == 0) {
            Message message = Message.obtain();
            message.what = 48;
            message.obj = (building.getSid());
            Bundle bundle = new Bundle();
            bundle.putFloat("x", pixelX);
            bundle.putFloat("width", pixelWidth);
            message.setData(bundle);
            _handler.sendMessage(message);
        }
    }
    
    /**
     * Needs _selected to be set, which dhTouchesMove checks. Menu item 1 is enabled only while the
     * facility's new position is valid.
     */
    public synchronized void onNormalMove(float x, float y, float preX,
            float preY, float setupX, float setupY) {
        onMove(x, y, preX, preY);
        _mediator.MAP2MENU_enableMenuItemByTag(1, _selected.getData().getPositionValid());
    };
    
    /**
     * Same drag as onNormalMove but for edit mode, where menu item 17 tracks position validity.
     */
    public synchronized void onEditMove(float x, float y, float preX, float preY){
        onMove(x, y, preX, preY);
        _mediator.MAP2MENU_enableMenuItemByTag(17, _selected.getData().getPositionValid());
    }
    
    /**
     * Touch points are converted to grid cells one grid height lower, and nothing moves until the
     * cell changes. A normal step shifts the facility by the cell delta, so a drag from (3,5) to
     * (4,5) moves a facility at (10,10) to (11,10). When either point is off the map, the flag is
     * set and nothing moves. The next in-map step then snaps to the touched cell, clamped so the
     * footprint fits; on a map of size 20, a size 2 facility at 19 clamps to 18.
     */
    private void onMove(float x, float y, float preX, float preY) {
        try {
            MapsModel.getInstance().lock();
            BuildingsModel.getInstance().lock();
            FarmlandsModel.getInstance().lock();
            DecorsModel.getInstance().lock();
            int targetLogicX = GridPixelCoordinateTransform.pixelToGridX(x, y - MiracleConfigs.GRID_HEIGHT);
            int targetLogicY = GridPixelCoordinateTransform.pixelToGridY(x, y - MiracleConfigs.GRID_HEIGHT);
            int sourceLogicX = GridPixelCoordinateTransform.pixelToGridX(preX, preY - MiracleConfigs.GRID_HEIGHT);
            int sourceLogicY = GridPixelCoordinateTransform.pixelToGridY(preX, preY - MiracleConfigs.GRID_HEIGHT);
            if(targetLogicX != sourceLogicX || targetLogicY != sourceLogicY){
                if(!isPositionOutofMap(x, y) && !isPositionOutofMap(preX, preY)){
                    Facility selectedFacility = _selected.getData();
                    int offsetX = (targetLogicX - sourceLogicX);
                    int offsetY = (targetLogicY - sourceLogicY);
                    int newLogicX = selectedFacility.getLogicX() + offsetX;
                    int newLogicY = selectedFacility.getLogicY() + offsetY;
                    if (_isTouchPointOutofBound) {
                        _isTouchPointOutofBound = false;
                        if(targetLogicX <= 0){
                            targetLogicX = 0;
                        };
                        if(targetLogicX + selectedFacility.getSize() >= _data.getSize()){
                            targetLogicX = _data.getSize() - selectedFacility.getSize();
                        };
                        if(targetLogicY <= 0){
                            targetLogicY = 0;
                        };
                        if(targetLogicY + selectedFacility.getSize() >= _data.getSize()){
                            targetLogicY = _data.getSize() - selectedFacility.getSize();
                        };
                        _data.moveFacility(selectedFacility, targetLogicX, targetLogicY);
                    } else {
                            _data.moveFacility(selectedFacility, newLogicX, newLogicY);
                    }
                }else{
                    _isTouchPointOutofBound = true;
                }
            }
        }finally{
            MapsModel.getInstance().unlock();
            BuildingsModel.getInstance().unlock();
            FarmlandsModel.getInstance().unlock();
            DecorsModel.getInstance().unlock();
        }
    }
    
    /**
     * Keeps the selected sprite inside a 10% margin on each side of the surface by translating the
     * view. For example, with an 800 wide surface the margin is 80, so a left edge at 50 shifts
     * the view by 30. When both edges violate the margin, the right or top correction wins because
     * it is assigned later.
     */
    private void adjustMapWhenSelectedOutofScreen(){
        if(_selected != null){
            float offsetX = 0;
            float offsetY = 0;
            float lx = _viewController.getGLX(_selected.getX(), _selected.getY());
            float rx = lx + _selected.getWidth();
            float by = _viewController.getGLY(_selected.getX(), _selected.getY());
            float ty = by + _selected.getHeight();
            float tOffsetX = GL2DView.getSurfaceWidth() * 0.1f;
            float tOffsetY = GL2DView.getSurfaceHeight() * 0.1f;
            if(lx < tOffsetX){
                offsetX = -(lx - tOffsetX);
            };
            if(rx > GL2DView.getSurfaceWidth() - tOffsetX){
                offsetX = -(rx - GL2DView.getSurfaceWidth() + tOffsetX);
            };
            if(by < tOffsetY){
                offsetY = -(by - tOffsetY);
            };
            if(ty > GL2DView.getSurfaceHeight() - tOffsetY){
                offsetY = -(ty - GL2DView.getSurfaceHeight() + tOffsetY);
            };
            if(offsetX != 0 || offsetY != 0){
                _viewController.setTranslate(offsetX, offsetY);
            };
        };
    };
    
    public void setMediator(Mediator mediator) {
        _mediator = mediator;
    }

    /**
     * Does nothing without a placement in progress. The model commit matches the current state,
     * and the sprite is kept as the last added one so the next draw can run the next-flag chain
     * and restore staff and menus. The state then returns to idle.
     */
    public synchronized void setupOk() {
        if (_newFacilitySprite != null) {
            _newFacilitySprite.setProgress(0f);
            switch (_state) {
                case STATE_ADD_BUILDING:
                    BuildingsModel.getInstance().commitAddBuilding((Building) _newFacilitySprite.getData());
                    break;
                case STATE_ADD_FARMLAND:
                    FarmlandsModel.getInstance().commitAddFarmland((Farmland)_newFacilitySprite.getData());
                    break;
                case STATE_ADD_DECOR:
                    DecorsModel.getInstance().commitAddDecor((Decor) _newFacilitySprite.getData());
                    break;
                case STATE_PUT_BUILDING:
                    BuildingsModel.getInstance().commitPutBuildingFromWarehouse((Building) _newFacilitySprite.getData());
                    break;
                case STATE_PUT_DECOR:
                    DecorsModel.getInstance().commitPutDecorFromWarehouse((Decor) _newFacilitySprite.getData());
                    break;
                case STATE_PUT_FARM: 
                    FarmlandsModel.getInstance().commitPutFarmlandFromWarehouse((Farmland) _newFacilitySprite.getData());
                    break;
                default:
                    break;
            }

            _lastAddedFacilitySprite = _newFacilitySprite;
            _newFacilitySprite = null;
            _state = STATE_;
        }
    }

    /**
     * The model cancel matches the current state; adding a building or a farmland also resets a
     * lead-data entry. Staff are shown again without being regenerated.
     */
    public synchronized void setupCancel() {
        if (_newFacilitySprite != null) {
            switch (_state) {
                case STATE_ADD_BUILDING:
                    LeadDatasModel.getInstance().resetLeadData(31003);
                    BuildingsModel.getInstance().cancelAddBuilding((Building) _newFacilitySprite.getData());
                    break;
                case STATE_ADD_FARMLAND:
                    LeadDatasModel.getInstance().resetLeadData(31001);
                    FarmlandsModel.getInstance().cancelAddFarmland((Farmland) _newFacilitySprite.getData());
                    break;
                case STATE_ADD_DECOR:
                    DecorsModel.getInstance().cancelAddDecor((Decor) _newFacilitySprite.getData());
                    break;
                case STATE_PUT_BUILDING:
                    BuildingsModel.getInstance().cancelPutBuildingFromWarehouse((Building) _newFacilitySprite.getData());
                    break;
                case STATE_PUT_DECOR:
                    DecorsModel.getInstance().cancelPutDecorFromWarehouse((Decor) _newFacilitySprite.getData());
                    break;
                case STATE_PUT_FARM: {
                    FarmlandsModel.getInstance().cancelPutFarmlandFromWarehouse((Farmland) _newFacilitySprite.getData());
                    break;
                }
                default:
                    break;
            }
            _newFacilitySprite.setSelected(false);
            _newFacilitySprite = null;
            _state = STATE_;

            setStaffsVisible(true, false);
        }
    }

    /**
     * Staff are hidden while editing so they don't get in the way of picking and dragging
     * facilities.
     */
    public synchronized void startEditMap() {
        _state = STATE_EDIT_FACILITY;
        _staffsVisible = false;
    }

    /**
     * The model reverts all moves made on this map during the edit session, and staff are shown
     * again.
     */
    public synchronized void cancelEditMap() {
        if (_selected != null) {
            _selected.setSelected(false);
        }
        _selected = null;
        _state = STATE_;

        MapsModel.getInstance().cancelMoveFacilities(_data);
        setStaffsVisible(true, false);
    }

    /**
     * Commits all moves made on this map through the model; unlike cancelEditMap it does not
     * change staff visibility.
     */
    public synchronized void okEditMap() {
        if (_selected != null) {
            _selected.setSelected(false);
        }
        _selected = null;
        _state = STATE_;

        MapsModel.getInstance().commitMoveFacilities(_data);
    }

    /**
     * Needs _selected to be set. The facility goes to the warehouse through its own model, and the
     * selection and edit container are cleared.
     */
    public synchronized void pushFacilityIntoWarehouse() {
        Facility facility = _selected.getData();
        if (facility instanceof Building) {
            BuildingsModel.getInstance().putBuildingIntoWarehouse((Building) facility);
        } else if (facility instanceof Decor) {
            DecorsModel.getInstance().putDecorIntoWarehouse((Decor) facility);
        } else if (facility instanceof Farmland) {
            FarmlandsModel.getInstance().putFarmlandIntoWarehouse((Farmland) facility);
        }

        _selected = null;
        _mediator.MAP2MENU_hideContainerInEditState();
    }

    /**
     * Needs _selected to be set. This only asks for a confirmation popup, passing the type in
     * arg2, the sid as obj and a sell count of 1; the sale itself happens in sellFacility.
     */
    public synchronized void confirmToSellFacility() {
        Message msg = _game.getHandler().obtainMessage();
        msg.what = 12;
        msg.arg1 = 1;
        msg.arg2 = _selected.getData().getType();
        msg.obj = _selected.getData().getSid();
        Bundle data = new Bundle();
        data.putInt("sell_count", 1);
        msg.setData(data);
        _game.getHandler().sendMessage(msg);
    }

    /**
     * Needs _selected to be set. The facility is sold through its own model, and the selection and
     * edit container are cleared.
     */
    public void sellFacility() {
        Facility facility = _selected.getData();
        if (facility instanceof Building) {
            BuildingsModel.getInstance().sellBuilding((Building) facility);
        } else if (facility instanceof Decor) {
            DecorsModel.getInstance().sellDecor((Decor) facility);
        } else if (facility instanceof Farmland) {
            FarmlandsModel.getInstance().sellFarmland((Farmland) facility);
        }

        _selected = null;
        _mediator.MAP2MENU_hideContainerInEditState();
    }

    public static void setNextFlag(int flag) {
        synchronized (_nextFlagLock) {
            _nextFlag = flag;
        }
    }

    private static int getNextFlag() {
        synchronized (_nextFlagLock) {
            return _nextFlag;
        }
    }
    
    /**
     * Resets the placement memory so the next computeLogicXY starts from the centre of the screen.
     */
    public void clearLogicXY(){
        _preLogicX = -1;                
        _preLogicY = -1;                
        _logicX = -1;
        _logicY = -1;
        _direction = LEFT;
    }
    
    /**
     * The first save after a clear makes the previous and current spots equal, so the direction
     * stays unchanged. A direction is recorded only when the step runs along one axis; a diagonal
     * step keeps the old one. For example, going from (4,6) to (4,8) sets DOWN.
     */
    public void saveLogicXY(int logicX, int logicY){        
        if (_preLogicX == -1 && _preLogicY == -1) {
            _preLogicX = logicX;                
            _preLogicY = logicY;                
            _logicX = logicX;
            _logicY = logicY;
        }
        
        if(_preLogicX == logicX){
            if (logicY > _preLogicY) {
                _direction = DOWN;
            } else if(logicY < _preLogicY) {
                _direction = UP;
            }
        }else if(_preLogicY == logicY){
            if (logicX > _preLogicX) {
                _direction = RIGHT;
            } else if(logicX < _preLogicX) {
                _direction = LEFT;
            }
        }
        
        _preLogicX = logicX;                
        _preLogicY = logicY;                

        _logicX = logicX;
        _logicY = logicY;
    };
    
    /**
     * Without a saved spot, the grid cell at the screen centre is clamped so the footprint fits,
     * and it is used if valid. For example, centre cell 19 on a size 20 map with facility size 3
     * becomes 17. With a saved spot, the last direction's axis is searched first, then the other
     * axis. findNearestPosition is the fallback; if it also fails, _logicX and _logicY stay as
     * they were.
     */
    public void computeLogicXY(FacilityConfig config){
        if(_logicX == -1 && _logicY == -1){
            float centerX = _viewController.getTransformX(GL2DView.getSurfaceWidth() / 2.0f, GL2DView.getSurfaceHeight() / 2.0f);
            float centerY = _viewController.getTransformY(GL2DView.getSurfaceWidth() / 2.0f, GL2DView.getSurfaceHeight() / 2.0f);
            _logicX = GridPixelCoordinateTransform.pixelToGridX(centerX,centerY);
            _logicY = GridPixelCoordinateTransform.pixelToGridY(centerX,centerY);
            if(_logicX <= 0){
                _logicX = 0;
            };
            if(_logicX + config.getSize() >= _data.getSize()){
                _logicX = _data.getSize() - config.getSize();
            };
            if(_logicY <= 0){
                _logicY = 0;
            };
            if(_logicY + config.getSize() >= _data.getSize()){
                _logicY = _data.getSize() - config.getSize();
            };
            if(_data.checkFacilityPostionValid(_logicX, _logicY, config.getSize())){
                return;
            }else{
                findNearestPosition(config);
            };
        }else{
            boolean success = false;
            switch(_direction){
                case LEFT:
                    success = findLRPosition(config,false)||
                                            findUDPosition(config, false);
                    break;
                case RIGHT:
                    success = findLRPosition(config, true)||
                                            findUDPosition(config, false);
                    break;
                case UP:
                    success = findUDPosition(config, false)||
                                            findLRPosition(config, false);
                    break;
                case DOWN:
                    success = findUDPosition(config, true)||
                                            findLRPosition(config,false);
                    break;
                default:
                    break;
            };
            if(success)
                return;
            else
                findNearestPosition(config);
        }
    };

    /**
     * Scans from _logicY towards 0 and towards the far edge for the first valid spot on each side,
     * and drops any spot that is off screen. The scans start at _logicY itself, so a valid current
     * spot wins outright. Top is preferred unless bottom is strictly closer; down2Up swaps this.
     * For example, from 10, with 8 and 12 free, the default picks 8 and down2Up picks 12.
     */
    private boolean findUDPosition(FacilityConfig config,boolean down2Up){
        boolean success = true;
        int top = -1;
        int bottom = -1;
        for(int y = _logicY; y >= 0 ; y --){
            if(_data.checkFacilityPostionValid(_logicX, y, config.getSize())){
                top = y;
                break;
            }
        };
        if(top >= 0 && isPositionOutofBound(_logicX, top)){
            top = -1;
        }
        for(int y = _logicY; y <= _data.getSize() -config.getSize() ; y ++){
            if(_data.checkFacilityPostionValid(_logicX, y, config.getSize())){
                bottom = y;
                break;
            }
        };
        if(bottom >= 0 && isPositionOutofBound(_logicX, bottom)){
            bottom = -1;
        }
        if(down2Up){
            int temp = top;
            top = bottom;
            bottom = temp;
        };
        if(top >= 0){
            int bestY = top;
            if(bottom >= 0){
                if(Math.abs(top - _logicY) > Math.abs(bottom - _logicY)){
                    bestY = bottom;
                }
            }
            _logicY = bestY;
        }else if(bottom >= 0){
            int bestY = bottom;
            if(top >= 0){
                if(Math.abs(bottom - _logicY) > Math.abs(top - _logicY)){
                    bestY = top;
                };
            };
            _logicY = bestY;
        }else{
            success = false;
        };
        return success;
    };
    
    /**
     * A grid cell counts as on screen when its pixel point, in GL coordinates, lies within the
     * surface; points exactly on an edge count as inside.
     */
    private boolean isPositionOutofBound(int logicX, int logicY){
        float pixelX = GridPixelCoordinateTransform.gridToPixelX(logicX, logicY);
        float pixelY = GridPixelCoordinateTransform.gridToPixelY(logicX, logicY);
        float glX = _viewController.getGLX(pixelX, pixelY);
        float glY = _viewController.getGLY(pixelX, pixelY);
        if(glX >= 0 && glX <= GL2DView.getSurfaceWidth()
                && glY >= 0 && glY <= GL2DView.getSurfaceHeight()){
            return false;
        }else{
            return true;
        }
    }
    
    /**
     * Tests the point against the quadrangle that Quadrangle.pInQuadrangle builds from the map
     * size and the pixel corner of the last grid row.
     */
    private boolean isPositionOutofMap(float x, float y){
        int xline = 1 * (_data.getSize() - 1);
        int yline = 1 * (_data.getSize() - 1);
        float leftX = GridPixelCoordinateTransform.gridToPixelX(0, yline);
        float leftY = GridPixelCoordinateTransform.gridToPixelY(xline, yline);
        return !Quadrangle.pInQuadrangle(_data.getSize(), leftX, leftY, x, y);
    }
    
    /**
     * Same search as findUDPosition along the x axis: left is preferred unless right is strictly
     * closer, and right2Left swaps the preference.
     */
    private boolean findLRPosition(FacilityConfig config,boolean right2Left){
        boolean success = true;
        int left = -1;
        int right = -1;
        for(int x = _logicX; x >= 0 ; x --){
            if(_data.checkFacilityPostionValid(x, _logicY, config.getSize())){
                left = x;
                break;
            }
        };
        if(left >= 0 && isPositionOutofBound(left, _logicY)){
            left = -1;
        }
        for(int x = _logicX; x <= _data.getSize() -config.getSize() ; x ++){
            if(_data.checkFacilityPostionValid(x, _logicY, config.getSize())){
                right = x;
                break;
            }
        };
        if(right >= 0 && isPositionOutofBound(right, _logicY)){
            right = -1;
        }
        if(right2Left){
            int temp = left;
            left = right;
            right = temp;
        };
        if(left >= 0){
            int bestX = left;
            if(right >= 0){
                if(Math.abs(left - _logicX) > Math.abs(right - _logicX)){
                    bestX = right;
                };
            };
            _logicX = bestX;
        }else if(right >= 0){
            int bestX = right;
            if(left >= 0){
                if(Math.abs(right - _logicX) > Math.abs(left - _logicX)){
                    bestX = left;
                };
            };
            _logicX = bestX;
        }else{
            success = false;
        };
        return success;
    };
    
    /**
     * Checks every origin where the footprint fits and keeps the valid, on-screen spot closest to
     * (_logicX, _logicY) by squared distance. Ties keep the earlier spot in x-then-y order. It
     * returns false, leaving the fields unchanged, when no valid on-screen spot exists.
     */
    private boolean findNearestPosition(FacilityConfig config) {
        int bestX = -1;
        int bestY = -1;
        for(int x = 0; x <= _data.getSize() - config.getSize(); x++) {
            for(int y = 0; y <= _data.getSize() - config.getSize(); y++) {
                if(_data.checkFacilityPostionValid(x, y, config.getSize())) {
                    if (bestX == -1 && bestY == -1 && !isPositionOutofBound(x, y)) {
                        bestX = x;
                        bestY = y;
                        continue;
                    } else {
                        int offset1 = (bestX - _logicX) * (bestX - _logicX)
                                + (bestY - _logicY) * (bestY - _logicY);
                        int offset2 = (x - _logicX) * (x - _logicX)
                                + (y - _logicY) * (y - _logicY);
                        if (offset1 > offset2 && !isPositionOutofBound(x, y) ) {
                            bestX = x;
                            bestY = y;
                        }
                    }
                }
            }
        }
        boolean success;
        if (bestX >= 0 && bestY >= 0) {
            _logicX = bestX;
            _logicY = bestY;
            success = true;
        } else {
            success = false;
        }

        return success;
    }
    
    /**
     * The model creates the building at the computed spot, and a selected pooled sprite is added
     * and the list re-sorted. An invalid start clears the last valid spot to -1, so releasing does
     * not snap back. The setup panel is anchored at the footprint's far corner shifted half a grid
     * right. Staff are hidden until the placement ends.
     */
    public synchronized void addBuilding(int bid) {
            
        BuildingConfig config = ConfigsModel.getInstance().getBuildingConfig(bid);
        computeLogicXY(config);
        float pixelX = GridPixelCoordinateTransform.gridToPixelX(_logicX, _logicY) + MiracleConfigs.GRID_WIDTH / 2f;
        float pixelY = GridPixelCoordinateTransform.gridToPixelY(_logicX + config.getSize()-1, _logicY + config.getSize()-1);
        
        float setupX = _viewController.getGLX(pixelX, pixelY);
        float setupY = _viewController.getGLY(pixelX, pixelY);
        Building building = BuildingsModel.getInstance().addBuilding(bid,
                _data.getType(), _logicX,_logicY, 0);

        // add to sprite list
        _newFacilitySprite = BuildingSpriteFactory.get();
        _newFacilitySprite.setSelected(true);
        _newFacilitySprite.init(_game, building);
        _facilitySprites.add(_newFacilitySprite);
        Collections.sort(_facilitySprites,_facilitySpritesComparator);
        if(!building.getPositionValid()){
            building.setLastValidLogicX(-1);
            building.setLastValidLogicY(-1);
        };
        
        _mediator.MAP2MENU_enableMenuItemByTag(1, building.getPositionValid());
        _mediator.MAP2MENU_showSetup(setupX, setupY, building.getPositionValid());
        _state = STATE_ADD_BUILDING;
        
        _staffsVisible = false;
    };

    /**
     * Same flow as addBuilding, for a farmland created at the computed spot.
     */
    public synchronized void addFarmland(int lid) {
        FarmlandConfig config = ConfigsModel.getInstance().getFarmlandConfig(lid);
        computeLogicXY(config);
        Farmland farmland = FarmlandsModel.getInstance().addFarmland(lid,
                _data.getType(), _logicX, _logicY);

        // add to sprite list
        _newFacilitySprite = FarmSpriteFactory.get();
        _newFacilitySprite.setSelected(true);
        _newFacilitySprite.init(_game, farmland);
        _facilitySprites.add(_newFacilitySprite);
        Collections.sort(_facilitySprites, _facilitySpritesComparator);
        
        if(!farmland.getPositionValid()){
            farmland.setLastValidLogicX(-1);
            farmland.setLastValidLogicY(-1);
        };
        
        float pixelX = GridPixelCoordinateTransform.gridToPixelX(_logicX, _logicY)
                + MiracleConfigs.GRID_WIDTH / 2f;
        float pixelY = GridPixelCoordinateTransform.gridToPixelY(_logicX + config.getSize()-1, _logicY + config.getSize()-1);
        
        float setupX = _viewController.getGLX(pixelX, pixelY);
        float setupY = _viewController.getGLY(pixelX, pixelY);
        
        _mediator.MAP2MENU_enableMenuItemByTag(1, farmland.getPositionValid());
        _mediator.MAP2MENU_showSetup(setupX, setupY, farmland.getPositionValid());
        _state = STATE_ADD_FARMLAND;
        
        _staffsVisible = false;
    };

    /**
     * Same flow as addBuilding; the sprite kind follows the rule used in updateMapData, so id 60
     * gets a river sprite and road-type decors a road sprite.
     */
    public synchronized void addDecor(int did) {
        DecorConfig decorConfig = ConfigsModel.getInstance().getDecorConfig(did);
        computeLogicXY(decorConfig);
        Decor decor = DecorsModel.getInstance().addDecor(did, _data.getType(), _logicX, _logicY);

        // add to sprite list
        int decorType = decor.getConfig().getType();
        if(did==60)
            _newFacilitySprite = RiverSpriteFactory.get();
        else if (decorType == 2) 
            _newFacilitySprite = RoadSpriteFactory.get();
        else
            _newFacilitySprite = DecorSpriteFactory.get();
        _newFacilitySprite.setSelected(true);
        _newFacilitySprite.init(_game, decor);
        _facilitySprites.add(_newFacilitySprite);
        Collections.sort(_facilitySprites, _facilitySpritesComparator);
        
        if(!decor.getPositionValid()){
            decor.setLastValidLogicX(-1);
            decor.setLastValidLogicY(-1);
        };
        
        float pixelX = GridPixelCoordinateTransform.gridToPixelX(_logicX, _logicY)
                + MiracleConfigs.GRID_WIDTH / 2f;
        float pixelY = GridPixelCoordinateTransform.gridToPixelY(
                _logicX + decorConfig.getSize()-1, _logicY + decorConfig.getSize()-1);

        float setupX = _viewController.getGLX(pixelX, pixelY);
        float setupY = _viewController.getGLY(pixelX, pixelY);
        
        _mediator.MAP2MENU_enableMenuItemByTag(1, decor.getPositionValid());
        _mediator.MAP2MENU_showSetup(setupX, setupY, decor.getPositionValid());
        _state = STATE_ADD_DECOR;

        _staffsVisible = false;
    };

    /**
     * The warehouse building is moved onto this map at the computed spot. Unlike the add methods,
     * a valid start is recorded as the last valid spot, so a release on an invalid cell snaps back
     * to it.
     */
    public synchronized void putBuilding(Building building) {
        FacilityConfig config = building.getConfig();
        computeLogicXY(config);
        // move data
        BuildingsModel.getInstance().putBuildingFromWarehouse(building, _data.getType(), _logicX, _logicY);

        // add to sprite list
        _newFacilitySprite = BuildingSpriteFactory.get();
        _newFacilitySprite.setSelected(true);
        _newFacilitySprite.init(_game, building);
        _facilitySprites.add(_newFacilitySprite);
        Collections.sort(_facilitySprites, _facilitySpritesComparator);

        if(!building.getPositionValid()){
            building.setLastValidLogicX(-1);
            building.setLastValidLogicY(-1);
        }else{
            building.setLastValidLogicX(_logicX);
            building.setLastValidLogicY(_logicY);
        };

        float pixelX = GridPixelCoordinateTransform.gridToPixelX(_logicX, _logicY)
                + MiracleConfigs.GRID_WIDTH / 2f;
        float pixelY = GridPixelCoordinateTransform.gridToPixelY(
                _logicX + building.getSize()-1, _logicY + building.getSize()-1);

        float setupX = _viewController.getGLX(pixelX, pixelY);
        float setupY = _viewController.getGLY(pixelX, pixelY);
        
        _mediator.MAP2MENU_enableMenuItemByTag(1, building.getPositionValid());
        _mediator.MAP2MENU_showSetup(setupX, setupY, building.getPositionValid());
        _state = STATE_PUT_BUILDING;
        
        _staffsVisible = false;
    };

    /**
     * Warehouse version of addDecor; the sprite kind is chosen by the same id 60 and road-type
     * rule, and a valid start is recorded as the last valid spot.
     */
    public synchronized void putDecor(Decor decor) {
        FacilityConfig config = decor.getConfig();
        computeLogicXY(config);
        // move data
        DecorsModel.getInstance().putDecorFromWarehouse(decor, _data.getType(), _logicX, _logicY);

        // add to sprite list
        int decorType = decor.getConfig().getType();
        if(decor.getId()==60)
            _newFacilitySprite = RiverSpriteFactory.get();
        else if (decorType == 2) 
            _newFacilitySprite = RoadSpriteFactory.get();
        else
            _newFacilitySprite = DecorSpriteFactory.get();
        _newFacilitySprite.setSelected(true);
        _newFacilitySprite.init(_game, decor);
        _facilitySprites.add(_newFacilitySprite);
        Collections.sort(_facilitySprites, _facilitySpritesComparator);
        
        if(!decor.getPositionValid()){
            decor.setLastValidLogicX(-1);
            decor.setLastValidLogicY(-1);
        }else{
            decor.setLastValidLogicX(_logicX);
            decor.setLastValidLogicY(_logicY);
        }
        
        float pixelX = GridPixelCoordinateTransform.gridToPixelX(_logicX, _logicY)
                + MiracleConfigs.GRID_WIDTH / 2f;
        float pixelY = GridPixelCoordinateTransform.gridToPixelY(
                _logicX + decor.getSize()-1, _logicY + decor.getSize()-1);

        float setupX = _viewController.getGLX(pixelX, pixelY);
        float setupY = _viewController.getGLY(pixelX, pixelY);
        
        _mediator.MAP2MENU_enableMenuItemByTag(1, decor.getPositionValid());
        _mediator.MAP2MENU_showSetup(setupX, setupY, decor.getPositionValid());
        _state = STATE_PUT_DECOR;

        _staffsVisible = false;
    };

    /**
     * Warehouse version of addFarmland; a valid start is recorded as the last valid spot.
     */
    public synchronized void putFarmland(Farmland farmland) {
        FacilityConfig config = farmland.getConfig();
        computeLogicXY(config);
        // move data
        FarmlandsModel.getInstance().putFarmlandFromWarehouse(farmland, _data.getType(), _logicX, _logicY);

        // add to sprite list
        _newFacilitySprite = FarmSpriteFactory.get();
        _newFacilitySprite.setSelected(true);
        _newFacilitySprite.init(_game, farmland);
        _facilitySprites.add(_newFacilitySprite);
        Collections.sort(_facilitySprites, _facilitySpritesComparator);
        
        if(!farmland.getPositionValid()){
            farmland.setLastValidLogicX(-1);
            farmland.setLastValidLogicY(-1);
        }else{
            farmland.setLastValidLogicX(_logicX);
            farmland.setLastValidLogicY(_logicY);
        }

        float pixelX = GridPixelCoordinateTransform.gridToPixelX(_logicX, _logicY)
                + MiracleConfigs.GRID_WIDTH / 2f;
        float pixelY = GridPixelCoordinateTransform.gridToPixelY(
                _logicX + farmland.getSize()-1, _logicY + farmland.getSize()-1);

        float setupX = _viewController.getGLX(pixelX, pixelY);
        float setupY = _viewController.getGLY(pixelX, pixelY);
        
        _mediator.MAP2MENU_enableMenuItemByTag(1, farmland.getPositionValid());
        _mediator.MAP2MENU_showSetup(setupX, setupY, farmland.getPositionValid());
        _state = STATE_PUT_FARM;
        
        _staffsVisible = false;
    };
    public Map getData() {
        return _data;
    }
    public ViewController getViewController() {
        return _viewController;
    }

    /**
     * Sprites with a valid position sort before invalid ones, so an overlapping placement is drawn
     * after, and over, the others. Within the same validity, logicX + logicY + size is the depth
     * key, and equal keys compare by logicX. For example, (2,3) with size 1 gives 6 and sorts
     * before (1,4) with size 2, which gives 7.
     */
    class FacilitySpritesComparator implements Comparator<Sprite>{
        public int compare(Sprite sprite1,Sprite sprite2){
            int position1 = sprite1.getLogicX()+sprite1.getLogicY()+sprite1.getSize();
            int position2 = sprite2.getLogicX()+sprite2.getLogicY()+sprite2.getSize();
            int result;
            if (sprite1.isPositionValid() == sprite2.isPositionValid()) {
                if (position1 == position2) {
                    result = sprite1.getLogicX() - sprite2.getLogicX();
                } else {
                    result = position1 - position2;
                }
            } else if(sprite1.isPositionValid()){
                result = -1;
            }else{
                result = 1;
            }
            return result;
        }
    };

    /**
     * Ignored until a map is loaded. Each action goes to the own-city or friend-city handler;
     * anything a handler does not consume goes on to the view controller for panning and zooming.
     * The method always returns true, so the event is consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (_data != null) {

            boolean beenProcessed = false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (_game.isInSelfCity()) {
                        beenProcessed = dhTouchesDown(event);
                    } else {
                        beenProcessed = dhFriendDown(event);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (_game.isInSelfCity()) {
                        beenProcessed = dhTouchesMove(event);
                    } else {
                        beenProcessed = dhFriendMove(event);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (_game.isInSelfCity()) {
                        beenProcessed = dhTouchesUp(event);
                    } else {
                        beenProcessed = dhFriendUp(event);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    if (_game.isInSelfCity()) {
                        beenProcessed = dhTouchesCancel(event);
                    } else {
                        beenProcessed = dhFriendCancel(event);
                    }
                    break;
            }

            if (!beenProcessed) {
                _viewController.onTouch(event);
            }
        }

        return true;
    }

    /**
     * Stores the start time, the raw GL point for the drag threshold and the map-space point for
     * hit tests. In edit mode, the facility under the touch becomes selected; a building whose
     * config type is 3 (isCastle) is neither highlighted nor kept, so it cannot be dragged. During
     * placement only the new sprite can be grabbed. Returns false so the controller also sees the
     * down event.
     */
    private boolean dhTouchesDown(MotionEvent event) {

        _touchStartTime = System.currentTimeMillis();

        _startTouchX = GL2DView.convertUiX2OpenglX(event.getX());
        _startTouchY = GL2DView.convertUiY2OpenglY(event.getY());

        _preTouchX = _viewController.getTransformX(
                GL2DView.convertUiX2OpenglX(event.getX()),
                GL2DView.convertUiY2OpenglY(event.getY()));
        _preTouchY = _viewController.getTransformY(
                GL2DView.convertUiX2OpenglX(event.getX()),
                GL2DView.convertUiY2OpenglY(event.getY()));

        _isMoved = false;

        boolean isCastle = false;

        if (MapSprite.getState() == MapSprite.STATE_EDIT_FACILITY) {
            if (_selected != null) {
                _selected.setSelected(false);
            }

            _selected = checkFacilitySelected(_preTouchX, _preTouchY);
            if (_selected == null) {
                _mediator.MAP2MENU_hideContainerInEditState();
            } else {

                Facility facility = _selected.getData();
                if (facility instanceof Building) {
                    if (((Building) facility).getConfig().getType() == 3) {
                        isCastle = true;
                    }
                }

                if (!isCastle) {
                    _selected.setSelected(true);
                }

                facility = _selected.getData();
                if (facility instanceof Building) {
                    if (((Building) facility).getConfig().getType() == 3) {
                        _selected = null;
                    }
                }
                if (facility instanceof Farmland) {
                    _mediator.MAP2MENU_hideContainerInEditState();
                }
            }
        } else if (MapSprite.getState() != MapSprite.STATE_) {
            _selected = checkNewFacilitySelected(_preTouchX, _preTouchY);
            _mediator.MAP2MENU_hideSetup();
        }

        return false;
    }

    /**
     * With nothing selected, the event is consumed until the touch passes the drag threshold, then
     * released to the controller so the map pans. With a selection, the facility is dragged by the
     * map-space step, the view is kept around it, and the event is always consumed.
     */
    private synchronized boolean dhTouchesMove(MotionEvent event) {

        _curTouchX = _viewController.getTransformX(
                GL2DView.convertUiX2OpenglX(event.getX()),
                GL2DView.convertUiY2OpenglY(event.getY()));
        _curTouchY = _viewController.getTransformY(
                GL2DView.convertUiX2OpenglX(event.getX()),
                GL2DView.convertUiY2OpenglY(event.getY()));

        if (!_isMoved) {
            float offsetX = GL2DView.convertUiX2OpenglX(event.getX()) - _startTouchX;
            float offsetY = GL2DView.convertUiY2OpenglY(event.getY()) - _startTouchY;
            if ((offsetX * offsetX + offsetY * offsetY) > LOWEST_MOVED_LIMIT) {
                _isMoved = true;
            }
        }

        boolean beenProcessed;
        if (_selected == null) {
            _preTouchX = _curTouchX;
            _preTouchY = _curTouchY;

            beenProcessed = !_isMoved;
        } else {
            if (MapSprite.getState() == MapSprite.STATE_EDIT_FACILITY) {
                if (_isMoved) {
                    // hide menu
                    _mediator.MAP2MENU_hideContainerInEditState();
                }

                onEditMove(_curTouchX, _curTouchY, _preTouchX, _preTouchY);
            } else {
                // adjust setup panel
                Facility facility = _selected.getData();
                float setupX = GridPixelCoordinateTransform.gridToPixelX(facility.getLogicX(), facility.getLogicY());
                float setupY = GridPixelCoordinateTransform.gridToPixelY(facility.getLogicX(), facility.getLogicY());
                onNormalMove(_curTouchX, _curTouchY, _preTouchX, _preTouchY, _viewController.getGLX(setupX, setupY),
                        _viewController.getGLY(setupX, setupY));
            }

            _preTouchX = _curTouchX;
            _preTouchY = _curTouchY;

            adjustMapWhenSelectedOutofScreen();

            beenProcessed = true;
        }
        return beenProcessed;
    }

    /**
     * When idle, an up within 200 ms and without a drag is a click. In placement and edit states,
     * a release on an invalid cell moves the facility back to its last valid spot when one is
     * recorded. In edit mode a tap then hides the container for buildings with status 0 or 1 or
     * config types 4 to 7, and shows it otherwise. Unhandled ups return false.
     */
    private boolean dhTouchesUp(MotionEvent event) {

        long offsetTime = System.currentTimeMillis() - _touchStartTime;

        _curTouchX = _viewController.getTransformX(
                GL2DView.convertUiX2OpenglX(event.getX()),
                GL2DView.convertUiY2OpenglY(event.getY()));
        _curTouchY = _viewController.getTransformY(
                GL2DView.convertUiX2OpenglX(event.getX()),
                GL2DView.convertUiY2OpenglY(event.getY()));

        boolean beenProcessed = true;

        switch (_state) {
            case STATE_: {
                if (offsetTime < 200 && !_isMoved) {
                    onNormalClick(_curTouchX, _curTouchY);
                    return beenProcessed;
                }
                break;
            }
            case STATE_ADD_BUILDING:
            case STATE_ADD_FARMLAND:
            case STATE_ADD_DECOR:
            case STATE_PUT_BUILDING:
            case STATE_PUT_DECOR:
            case STATE_PUT_FARM: {
                _selected = null;
                if (_newFacilitySprite != null) {
                    Facility facility = _newFacilitySprite.getData();
                    if (!facility.getPositionValid() && 
                            facility.getLastValidLogicX() != -1 && 
                            facility.getLastValidLogicY() != -1 ) {
                        _data.moveFacility(facility, facility.getLastValidLogicX(), facility.getLastValidLogicY());
                        _mediator.MAP2MENU_enableMenuItemByTag(1, facility.getPositionValid());
                    }

                    changeMenuPanelPosition();
                }
                break;
            }
            case STATE_EDIT_FACILITY: {
                Facility facility = null;
                if (_selected != null) {
                    facility = _selected.getData();
                }
                
                if(facility != null && !facility.getPositionValid()){
                    if (facility.getLastValidLogicX() != -1 && facility.getLastValidLogicY() != -1)  {
                        _data.moveFacility(facility, facility.getLastValidLogicX(), facility.getLastValidLogicY());
                        _mediator.MAP2MENU_enableMenuItemByTag(17, facility.getPositionValid());
                    }
                };

                if (offsetTime < 200 && !_isMoved) {

                    if (facility != null) {
                        if (facility instanceof Building) {
                            Building building = (Building) facility;
                            if ((building.getBuildingStatus() == 0 || 
                                    building.getBuildingStatus() == 1)) {

                                Log.e("DEBUG", "building hide");
                                _mediator.MAP2MENU_hideContainerInEditState();
                                return beenProcessed;
                            } else {
                                int buildingType = building.getConfig().getType();
                                if (buildingType == 4
                                        || buildingType == 5
                                        || buildingType == 6
                                        || buildingType == 7) {

                                    _mediator.MAP2MENU_hideContainerInEditState();
                                    return beenProcessed;
                                }
                            }
                        }

                        changeMenuPanelPosition();
                    }

                    return beenProcessed;
                }
                break;
            }
            default:
                break;
        }

        return false;
    }

    /**
     * Shows the edit container for the selected facility in edit mode and the setup panel for a
     * pending placement. Each is anchored at the footprint's far corner, and neither is shown for
     * a facility with status 2.
     */
    public void changeMenuPanelPosition() {
        if (MapSprite.getState() == MapSprite.STATE_EDIT_FACILITY) {
            if (_selected != null) {
                Facility facility = _selected.getData();
                float setupX = GridPixelCoordinateTransform.gridToPixelX(facility.getLogicX(), facility.getLogicY())
                        + MiracleConfigs.GRID_WIDTH / 2f;
                float setupY = GridPixelCoordinateTransform.gridToPixelY(facility.getLogicX()
                        + facility.getSize() - 1, facility.getLogicY() + facility.getSize() - 1);
                
                if(facility.getStatus()!=2){
                    _mediator.MAP2MENU_showContainerInEditState(_viewController.getGLX(setupX, setupY), _viewController.getGLY(setupX, setupY));
                }
            }
        }

        if(_newFacilitySprite!=null){
            Facility facility = _newFacilitySprite.getData();
            float setupX = GridPixelCoordinateTransform.gridToPixelX(facility.getLogicX(), facility.getLogicY())
                    + MiracleConfigs.GRID_WIDTH / 2f;
            float setupY = GridPixelCoordinateTransform.gridToPixelY(facility.getLogicX()
                    + facility.getSize() - 1, facility.getLogicY() + facility.getSize() - 1);
            
           if(facility.getStatus()!=2){
                _mediator.MAP2MENU_showSetup(_viewController.getGLX(setupX, setupY), _viewController.getGLY(setupX, setupY),facility.getPositionValid());
           }
        }
    }
    
    /**
     * Called on every draw so the setup panel tracks the new facility's anchor and validity.
     */
    public void changeSetupPosition() {
        if (_newFacilitySprite != null) {
            Facility facility = _newFacilitySprite.getData();
            float pixelX = GridPixelCoordinateTransform.gridToPixelX(facility.getLogicX(), facility.getLogicY())
                    + MiracleConfigs.GRID_WIDTH / 2f;
            float pixelY = GridPixelCoordinateTransform.gridToPixelY(facility.getLogicX()
                    + facility.getSize() - 1, facility.getLogicY() + facility.getSize() - 1);
            
            float setupX = _viewController.getGLX(pixelX, pixelY);
            float setupY = _viewController.getGLY(pixelX, pixelY);
            
            _mediator.MAP2MENU_changeSetupPosition(setupX, setupY,facility.getPositionValid());
        }
    }
    
    /**
     * Called on every draw in edit mode so the edit menu tracks the selected facility.
     */
    public void changeEditPosition() {
        if(MapSprite.getState() == MapSprite.STATE_EDIT_FACILITY){
            if (_selected != null) {
                Facility facility = _selected.getData();
                float pixelX = GridPixelCoordinateTransform.gridToPixelX(facility.getLogicX(), facility.getLogicY())
                        + MiracleConfigs.GRID_WIDTH / 2f;
                float pixelY = GridPixelCoordinateTransform.gridToPixelY(facility.getLogicX()
                        + facility.getSize() - 1, facility.getLogicY() + facility.getSize() - 1);
                
                float setupX = _viewController.getGLX(pixelX, pixelY);
                float setupY = _viewController.getGLY(pixelX, pixelY);
                
                _mediator.MAP2MENU_changeEditPosition(setupX, setupY);
            }
        }
    }
    
    private boolean dhTouchesCancel(MotionEvent event) {
        return false;
    }

    /**
     * Friend cities have no selection; only the timing and positions needed for tap detection are
     * recorded.
     */
    private boolean dhFriendDown(MotionEvent event) {

        _touchStartTime = System.currentTimeMillis();

        _startTouchX = GL2DView.convertUiX2OpenglX(event.getX());
        _startTouchY = GL2DView.convertUiY2OpenglY(event.getY());

        _preTouchX = _viewController.getTransformX(
                GL2DView.convertUiX2OpenglX(event.getX()),
                GL2DView.convertUiY2OpenglY(event.getY()));
        _preTouchY = _viewController.getTransformY(
                GL2DView.convertUiX2OpenglX(event.getX()),
                GL2DView.convertUiY2OpenglY(event.getY()));

        _isMoved = false;

        return false;
    }

    /**
     * Consumes moves until the drag threshold is passed, then lets the controller pan.
     */
    private boolean dhFriendMove(MotionEvent event) {

        boolean beenProcessed = true;

        _curTouchX = _viewController.getTransformX(
                GL2DView.convertUiX2OpenglX(event.getX()),
                GL2DView.convertUiY2OpenglY(event.getY()));
        _curTouchY = _viewController.getTransformY(
                GL2DView.convertUiX2OpenglX(event.getX()),
                GL2DView.convertUiY2OpenglY(event.getY()));

        if (!_isMoved) {
            float offsetX = GL2DView.convertUiX2OpenglX(event.getX()) - _startTouchX;
            float offsetY = GL2DView.convertUiY2OpenglY(event.getY()) - _startTouchY;
            if ((offsetX * offsetX + offsetY * offsetY) > LOWEST_MOVED_LIMIT) {
                _isMoved = true;
            }
        }

        _preTouchX = _curTouchX;
        _preTouchY = _curTouchY;

        return _isMoved ? false : beenProcessed;
    }

    /**
     * A tap under 200 ms without a drag becomes a help click; anything else returns false.
     */
    private boolean dhFriendUp(MotionEvent event) {

        boolean beenProcessed = false;
        long offsetTime = System.currentTimeMillis() - _touchStartTime;

        _curTouchX = _viewController.getTransformX(
                GL2DView.convertUiX2OpenglX(event.getX()),
                GL2DView.convertUiY2OpenglY(event.getY()));
        _curTouchY = _viewController.getTransformY(
                GL2DView.convertUiX2OpenglX(event.getX()),
                GL2DView.convertUiY2OpenglY(event.getY()));

        if (offsetTime < 200 && !_isMoved) {
            onHelpFriendClick(_curTouchX, _curTouchY);
            beenProcessed = true;
        }
        return beenProcessed;
    }

    private boolean dhFriendCancel(MotionEvent envet) {
        return false;
    }
    
    public static int getState(){
        return _state;
    };
    
    public float getScale(){
        return _viewController.getScale();
    };
    
    /**
     * Releases the main-map staff pair and then every remaining staff sprite to the pool. Walk
     * grids are recomputed for this map before any staff are created. One staff is added per
     * facility with labor flag 1, but genStaff caps facilities sharing a type and id at three;
     * five such facilities therefore get only three staff.
     */
    public void genStaffs(){
        if(_facilitySprites != null){
            freeCastleStaff();
            while(_staffSprites.size() > 0){
                freeStaff(_staffSprites.get(0).getOwner());
            };
            
            StaffSpriteFactory.computeWalkGrids(_data);
            genCastleStaff();
            genHalloWeenStaff();
            
            int facilitySize = _facilitySprites.size();
            for(int i = 0; i < facilitySize; i++){
                Facility facility = _facilitySprites.get(i).getData();
                if(facility.getLaborFlag() == 1){
                    genStaff(facility);
                }
            }
        }
    };
    
    /**
     * One extra staff is added for each distinct labor flag of 2 or more, taken from the first
     * facility in list order that carries it.
     */
    public void genHalloWeenStaff() {
        ArrayList<Facility> festivalFacilities = new ArrayList<Facility>();
        for (int i = 0; i < _facilitySprites.size(); i++) {
            Facility facility = _facilitySprites.get(i).getData();
            int flag = facility.getLaborFlag();
            if (flag >= 2) {
                boolean found = false;
                for (int j = 0; j < festivalFacilities.size(); j++) {
                    if (flag == festivalFacilities.get(j).getLaborFlag()) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    festivalFacilities.add(facility);
                }
            }
        }

        for (int k = 0; k < festivalFacilities.size(); k++) {
            Facility facility = (Facility) festivalFacilities.get(k);
            StaffSprite creep = StaffSpriteFactory.get(_game, facility);
            if (creep != null) {
                _staffSprites.add(creep);
            }
        }
        festivalFacilities.clear();
    }
    
    /**
     * Counts existing staff whose owner has the same type and id, so separate facilities of the
     * same kind share the cap of three.
     */
    public void genStaff(Facility facility){
        int count = _staffSprites.size();
        int sameOwnerCount = 0;
        for(int i = 0; i < count; i ++){
            Facility staffOwner = _staffSprites.get(i).getOwner();
            if(staffOwner != null
                    && staffOwner.getType() == facility.getType()
                    && staffOwner.getId() == facility.getId()){
                sameOwnerCount ++;
            };
        };
        if(sameOwnerCount < 3){ // each facility can only hold at most three staff 
            StaffSprite creep = StaffSpriteFactory.get(_game,
                    facility);
            if (creep != null) {
                _staffSprites.add(creep);
            }
        };
    };
    
    /**
     * Removes only the first staff owned by this facility, compared by identity, and returns it to
     * the pool.
     */
    public void freeStaff(Facility facility){
        int size = _staffSprites.size();
        StaffSprite creep;
        for(int i = 0; i < size; i ++){
            creep = _staffSprites.get(i);
            Facility owner = creep.getOwner();
            if(owner != null  && owner == facility){
                _staffSprites.remove(i);
                StaffSpriteFactory.free(creep);
                break;
            };
        }
    }
    
    /**
     * Regenerates staff only when they become visible and the caller marks the change; otherwise
     * only drawing is affected.
     */
    public void setStaffsVisible(boolean visible, boolean changed){
        _staffsVisible = visible;
        if (_staffsVisible && changed) {
            genStaffs();
        }
    };
    
    public int getStaffSpriteSize(){
        return _staffSprites.size();
    }
    
    /**
     * Only the main map (type 1) gets the two staff created with kinds 0 and 1; the factory may
     * return null, in which case nothing is added.
     */
    private void genCastleStaff(){
        if(_data.getType() == 1){
            if(_man == null){
                _man = StaffSpriteFactory.get(_game,
                        0);
                if(_man != null){
                    _staffSprites.add(_man);
                };
            };
            if(_woman == null){
                _woman = StaffSpriteFactory.get(_game,
                        1);
                if(_woman != null){
                    _staffSprites.add(_woman);
                };
            };
        };
    };
    
    /**
     * Removes the pair by identity from the staff list before returning them to the pool, so
     * genStaffs can rebuild them cleanly.
     */
    private void freeCastleStaff(){
        if(_man != null){
            _staffSprites.remove(_man);
            StaffSpriteFactory.free(_man);
            _man = null;
        };
        if(_woman != null){
            _staffSprites.remove(_woman);
            StaffSpriteFactory.free(_woman);
            _woman = null;
        };
    };
    
    public int getLogicX() {
        return 0;
    }

    public int getLogicY() {
        return 0;
    }

    public int getSize() {
        return 0;
    }

    public boolean isPositionValid() {
        return false;
    }
    
    /**
     * Gathers every path in use: each facility's bitmap and default bitmap, the frames of its
     * animations and the frames of each staff. BitmapManager then drops every texture whose path
     * is not in that list. Runs during a refresh draw, after the sprite list is rebuilt.
     */
    public void removeUnusedBitmaps(){
        List<String> newPathList = new ArrayList<String>();
        
        int size = _facilitySprites.size();
        FacilitySprite sprite = null;
        for(int i = 0; i < size; i ++){
            sprite = _facilitySprites.get(i);
            Facility facility = sprite.getData();
            String path = facility.getBitmapLocalPath();
            String defaultPath = facility.getBitmapDefaultPath();
            if(path != null){
                addPathToList(newPathList, path);
            };
            if(defaultPath != null){
                addPathToList(newPathList, defaultPath);
            };
            List<FacilityAnimation> faList = sprite.getFacilityAnimationList();
            if(faList != null){
                int animationSize = faList.size();
                for(int j = 0; j < animationSize; j ++){
                    FacilityAnimation fa = faList.get(j);
                    String[] paths = fa.getFramePaths();
                    if(paths != null){
                        for(int k = 0; k < paths.length; k ++){
                            addPathToList(newPathList, paths[k]);
                        };
                    };
                };
            };
        };
        size = _staffSprites.size();
        for(int i = 0; i < size; i ++){
            StaffSprite staff = _staffSprites.get(i);
            String[] paths = staff.getFramePaths();
            if(paths != null){
                for(int k = 0; k < paths.length; k ++){
                    addPathToList(newPathList, paths[k]);
                }
            }
        };
        BitmapManager.getInstance().removeTextureNotInPathList(newPathList);
    };
    
    /**
     * Linear duplicate check by equals, so each path appears once in the list handed to
     * BitmapManager.
     */
    protected void addPathToList(List<String> pathList,String path){
        boolean found = false;
        for(int j = 0; j < pathList.size(); j ++){
            if(pathList.get(j).equals(path)){
                found = true;
                break;
            };
        };
        if(!found){
            pathList.add(path);
        };
    };

     /**
      * Stores the GL screen point of the footprint's far corner, half a grid right, for the
      * facility getters; a null facility leaves the previous values in place.
      */
     public void caclFacilityPos(Facility facility){
         if(facility != null){
             float pixelX = GridPixelCoordinateTransform.gridToPixelX(facility.getLogicX(), facility.getLogicY())
                     + MiracleConfigs.GRID_WIDTH / 2f;
             float pixelY = GridPixelCoordinateTransform.gridToPixelY(facility.getLogicX()
                     + facility.getSize() - 1, facility.getLogicY() + facility.getSize() - 1);
             
             _facilityX = _viewController.getGLX(pixelX, pixelY);
             _facilityY = _viewController.getGLY(pixelX, pixelY);
         }
     }
     
     public float getFacilityX(){
         return _facilityX;
     }
     
     public float getFacilityY(){
         return _facilityY;
     }
     
     /**
      * The facility being placed, or null when no add or put is in progress.
      */
     public Facility getFacility(){
         return _newFacilitySprite != null ? _newFacilitySprite._data:null;
     }
}
