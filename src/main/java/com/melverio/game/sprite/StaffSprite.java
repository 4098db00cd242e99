/*
 * Animates one staff figure on the map grid and walks it between walkable cells.
 * StaffSpriteFactory calls init, setOwner, setPosition and addFrames, and then each draw call adds
 * the game's last span time. That time decides whether the figure stays or moves, when it takes a
 * step, and which frame is drawn. Position is kept in pixels at a cell's centre, and movement
 * checks convert it back to grid cells to ask the current map whether walking is permitted. When
 * no neighbouring step is walkable the figure stays until its stay time runs out.
 */
package com.melverio.game.sprite;

import android.graphics.RectF;

import com.melverio.game.miraclecity.model.Facility;
import com.melverio.game.miraclecity.model.Map;
import com.melverio.game.miraclecity.model.PreferencesStore;
import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.miraclecity.ui.GridPixelCoordinateTransform;
import com.melverio.game.miraclecity.ui.MiracleConfigs;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.scale.ScaleType;
import com.melverio.game.util.Quadrangle;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class StaffSprite implements Sprite{
	/**
	 * Frames 0 to 4 face south and 5 to 9 face north. In each group the first frame is the
	 * standing pose and the next four are the walk cycle, and east and west reuse these groups
	 * mirrored.
	 */
	private static final int FRAMES_COUNT = 10;
	/**
	 * Index constants for _direction; their order must match DIRECTIONS, which maps each index to
	 * its step vector.
	 */
	private static final int DIRECTION_SOUTH = 0;
	private static final int DIRECTION_NORTH = 1;
	private static final int DIRECTION_EAST = 2;
	private static final int DIRECTION_WEST = 3;
	
	/**
	 * Span time gathered in _moveFrameTime before the walk frame advances and the figure takes one
	 * step.
	 */
	private static final int MOVE_FRAME_TIME = 120;
	
	private static final int ACTION_STAY = 0;
	private static final int ACTION_MOVE = 1;
	/**
	 * Span time a staying figure gathers in _stayTime before it starts moving again.
	 */
	private static final int MAX_STAY_TIME = 5000;

	
	/**
	 * Size of the last loaded frame, used both to centre the drawing on _x and for hit testing.
	 */
	protected float _width, _height;  
	/**
	 * Pixel position of the cell centre; the frame is drawn with its horizontal middle at _x and
	 * its edge at _y.
	 */
	protected float _x, _y;  

	private String[] _framePaths;
	
	private ArrayList<Bitmap> _frames;
	/**
	 * Count of bitmaps that loaded; nothing is drawn unless it equals FRAMES_COUNT.
	 */
	private int _loadedCount;

	private int _direction;
	private int _stayTime;
	private int _moveFrameTime;
	private int _frameIndex;
	private int _action;
	private Game _game;
	private Facility _owner;
	/**
	 * Filled by computeNextValidStep and indexed by the DIRECTION_ constants.
	 */
	private boolean[] _validDirections = new boolean[4];
	
	private Random _random = new Random();
	

	/**
	 * Resets per-spawn state so a pooled instance starts fresh; its frames are replaced separately
	 * by addFrames.
	 */
	public void init(Game game) {
		_game = game;
		_stayTime = 0;
		_moveFrameTime = 0;
		_frameIndex = 0;
		_action = ACTION_MOVE;
		_direction = _random.nextInt(4);
		_owner = null;
		_loadedCount = 0;
	}
	
	public void setOwner(Facility facility){
		_owner = facility;
	}
	
	public Facility getOwner(){
		return _owner;
	}
	
	/**
	 * Converts grid cell (x, y) to pixels and adds half a cell so the figure stands at the cell
	 * centre; getLogicX and getLogicY subtract that half again.
	 */
	public void setPosition(int x, int y){
		_x = GridPixelCoordinateTransform.gridToPixelX(x, y) + MiracleConfigs.GRID_WIDTH / 2f;
		_y = GridPixelCoordinateTransform.gridToPixelY(x, y) + MiracleConfigs.GRID_HEIGHT / 2f;
		
	}
	public boolean isLoaded(){
		return _loadedCount == FRAMES_COUNT;
	}
	/**
	 * Loads each path as a bitmap scaled by 0.4 with kept ratio and skips any that come back null.
	 * A skipped path shifts later frames down, and isLoaded stays false unless all ten load;
	 * _width and _height come from the last frame loaded.
	 */
	public void addFrames(String[] filename) {
		_loadedCount = 0;
		_framePaths = filename;
		if(_frames == null){
			_frames = new ArrayList<Bitmap>(FRAMES_COUNT);
		}else{
			_frames.clear();
		}
		for(int i = 0; i < filename.length; i++){
			Bitmap bmp = BitmapManager.getInstance().getAnimationBitmapByPath(filename[i], ScaleType.KeepRatio, 0.4f);
			if(bmp != null){
				_frames.add(bmp);
				_loadedCount++;
				_width = bmp.getWidth();
				_height = bmp.getHeight();
			}
		}
	}
	
	public String[] getFramePaths() {
		return _framePaths;
	}
	

	
	
	public void draw(GL10 gl) {
		// Nothing advances while frames are missing or animation is off, so the figure freezes in
		// place instead of moving unseen.
		if(!isLoaded() || !PreferencesStore.getAnim()){
			return;
		}
		// Once the accumulated stay time reaches MAX_STAY_TIME, the figure switches to moving with
		// a fresh frame timer.
		if (_action == ACTION_STAY) {
			_stayTime += _game.getLastSpanTime();
			if(_stayTime >= MAX_STAY_TIME){
				_stayTime = 0;
				_action = ACTION_MOVE;
				_moveFrameTime = 0;
			}
			drawStay(gl);
		} else {
			_moveFrameTime += _game.getLastSpanTime();
			if(_moveFrameTime >= MOVE_FRAME_TIME){
				_moveFrameTime = 0;
				// _frameIndex cycles from 0 to 3 to pick the four walk frames after each standing
				// frame. A step is taken only on a frame change, so the figure moves one step per
				// MOVE_FRAME_TIME.
				_frameIndex++;
				if (_frameIndex > 3) {
					_frameIndex = 0;
				}
				move();
			}
			drawMove(gl);
		}
	}
	
	

	/**
	 * Takes the candidate step's corner position, which is the centre minus half a cell, and first
	 * requires the centre to lie inside the map. East and south then look five steps further
	 * ahead, and owners with labor flag 2 or more push west and north further out, with flag 3
	 * adding eight more steps in x. The map is then asked whether the resulting cell permits
	 * walking.
	 */
	private boolean isNextStepValid(float x, float y) {
		if (isPositionInsideMap(x + MiracleConfigs.GRID_WIDTH / 2f, y + MiracleConfigs.GRID_HEIGHT / 2f)) {
			if(_direction == DIRECTION_EAST){
				x += MiracleConfigs.GAME_STAFF_MOVE_X * 5;
				y -= MiracleConfigs.GAME_STAFF_MOVE_Y * 5;
			}

			if(_direction == DIRECTION_SOUTH){
				x -= MiracleConfigs.GAME_STAFF_MOVE_X * 5;
				y -= MiracleConfigs.GAME_STAFF_MOVE_Y * 5;
			}
			
			if(_owner != null && _owner.getLaborFlag() >= 2){
				int collectGood = 0;
				int i = 0, j = 0;
				
				if(_owner.getLaborFlag() == 3)  {
					collectGood = 8;
					i += 3;
					j += 3;
				}

				if (_direction == DIRECTION_WEST) {
					x -= MiracleConfigs.GAME_STAFF_MOVE_X * (collectGood + 5);
					y += MiracleConfigs.GAME_STAFF_MOVE_X * (i + 5);
				}

				if (_direction == DIRECTION_NORTH) {
					x += MiracleConfigs.GAME_STAFF_MOVE_X * (collectGood + 5);
					y += MiracleConfigs.GAME_STAFF_MOVE_X * (j + 5);
				}
			}
			int gx = GridPixelCoordinateTransform.pixelToGridX(x, y);
			int gy = GridPixelCoordinateTransform.pixelToGridY(x, y);
			return _game.getCurrentMap().getData().getPermitWalk(gx, gy);
		}
		return false;
	}

	/**
	 * Passes Quadrangle.pInQuadrangle the map size, pixel coordinates taken from cells (0, size-1)
	 * and (size-1, size-1), and the point to test.
	 */
	private boolean isPositionInsideMap(float x, float y) {
		Map map = _game.getCurrentMap().getData();
		int size = map.getSize() - 1;
		float x1 = GridPixelCoordinateTransform.gridToPixelX(0, size);
		float y1 = GridPixelCoordinateTransform.gridToPixelY(size, size);
		
		return Quadrangle.pInQuadrangle(map.getSize(), x1, y1, x, y);
	}

	/**
	 * Called by move while _x and _y sit at the cell corner. It tests one step in each direction
	 * and stays if none is walkable, and otherwise lets selectedBestOne redraw the direction. The
	 * four calls run in sequence and each compares against _direction as the previous call left
	 * it, so a direction just chosen can be redrawn by a later call.
	 */
	private void computeNextValidStep() {
		_validDirections[DIRECTION_EAST] = isValidDirection(Direction.EAST);
		_validDirections[DIRECTION_NORTH] = isValidDirection(Direction.NORTH);
		_validDirections[DIRECTION_WEST] = isValidDirection(Direction.WEST);
		_validDirections[DIRECTION_SOUTH] = isValidDirection(Direction.SOUTH);
		
		int validCount = 0;
		for (int i = 0; i < _validDirections.length; i++) {
			if(_validDirections[i]){
				validCount++;
			}
		}
		if(validCount == 0){
			stay();
			return;
		}
		selectedBestOne(DIRECTION_EAST, DIRECTION_WEST, validCount);
		selectedBestOne(DIRECTION_WEST, DIRECTION_EAST, validCount);
		selectedBestOne(DIRECTION_NORTH, DIRECTION_SOUTH, validCount);
		selectedBestOne(DIRECTION_SOUTH, DIRECTION_NORTH, validCount);

	}
	
	/**
	 * Unlike isNextStepValid, this checks only the single next step, with no map bounds test or
	 * look-ahead.
	 */
	private boolean isValidDirection(Direction direction) {
		float x = _x + MiracleConfigs.GAME_STAFF_MOVE_X * direction.x;
		float y = _y + MiracleConfigs.GAME_STAFF_MOVE_Y * direction.y;
		int gx = GridPixelCoordinateTransform.pixelToGridX(x, y);
		int gy = GridPixelCoordinateTransform.pixelToGridY(x, y);
		return _game.getCurrentMap().getData().getPermitWalk(gx, gy);
	}

	/**
	 * Acts only when the current direction equals greenDirection, then picks uniformly among the
	 * valid directions. Example with south, east and west valid (count 3) and a draw of 1: south
	 * drops index to 0, north is skipped, and east drops it to -1, so _direction becomes east.
	 * Resetting _frameIndex restarts the walk cycle.
	 */
	private void selectedBestOne(int greenDirection, int redDirection, int validCount) {
		if(_direction == greenDirection){
			int index = _random.nextInt(validCount);
			for (int i = 0; i < _validDirections.length; i++) {
				if(_validDirections[i]){
					index--;
					if(index < 0){
						_direction = i;
						_frameIndex = 0;
						return;
					}
				}
			}
			_direction = redDirection;
			_frameIndex = 0;
		}
	}

	public static enum Direction {
		/**
		 * Signs of the per-step pixel offset, each multiplied by GAME_STAFF_MOVE_X or
		 * GAME_STAFF_MOVE_Y.
		 */
		EAST(1, -1), SOUTH(-1, -1), WEST(-1, 1), NORTH(1, 1); 
		public int x, y;
		private Direction(int x, int y) {
			this.x = x;
			this.y = y;
		}
		
	};
	
	/**
	 * Maps a DIRECTION_ index to its enum value, so this array must keep the order south, north,
	 * east, west.
	 */
	private static final Direction[] DIRECTIONS = new Direction[] { Direction.SOUTH, Direction.NORTH, Direction.EAST, Direction.WEST };
	
	private void move() {
		float targetX = MiracleConfigs.GAME_STAFF_MOVE_X * DIRECTIONS[_direction].x;
		float targetY = MiracleConfigs.GAME_STAFF_MOVE_Y * DIRECTIONS[_direction].y;
		targetX = _x + targetX;
		targetY = _y + targetY;
		// The step check works on the corner, so _x and _y are shifted by half a cell around
		// computeNextValidStep and restored afterwards. A blocked step leaves the position
		// unchanged for this frame.
		if (!isNextStepValid(targetX - MiracleConfigs.GRID_WIDTH / 2f, targetY - MiracleConfigs.GRID_HEIGHT / 2f)) {
			_x -= MiracleConfigs.GRID_WIDTH / 2f;
			_y -= MiracleConfigs.GRID_HEIGHT / 2f;
			computeNextValidStep();
			_x += MiracleConfigs.GRID_WIDTH / 2f;
			_y += MiracleConfigs.GRID_HEIGHT / 2f;
			
		} else {
			_x = targetX;
			_y = targetY;
		}
	}


	/**
	 * Draws standing frame 5 for north and frame 0 for south. West and east mirror these by
	 * translating one frame width and scaling x by -1, so the flipped image covers the same box.
	 */
	private void drawStay(GL10 gl) {
		gl.glPushMatrix();
		gl.glTranslatef(_x - _width * 0.5f, _y, 0);
		switch (_direction) {
		case DIRECTION_NORTH:
			_frames.get(5).draw(gl);
			break;
		case DIRECTION_SOUTH:
			_frames.get(0).draw(gl);
			break;
		case DIRECTION_WEST:
			gl.glTranslatef(_frames.get(5).getWidth(), 0, 0);
			gl.glScalef(-1f, 1f, 1f);
			_frames.get(5).draw(gl);
			break;
		case DIRECTION_EAST:
			gl.glTranslatef(_frames.get(0).getWidth(), 0, 0);
			gl.glScalef(-1f, 1f, 1f);
			_frames.get(0).draw(gl);
			break;
		}
		gl.glPopMatrix();
	}
	
	/**
	 * Same layout as drawStay but with walk frame _frameIndex + 1, giving frames 1 to 4 for south
	 * and east and frames 6 to 9 for north and west.
	 */
	private void drawMove(GL10 gl) {
		gl.glPushMatrix();
		gl.glTranslatef(_x - _width * 0.5f, _y, 0);
		switch (_direction) {
		case DIRECTION_NORTH:
			_frames.get(5 + _frameIndex + 1).draw(gl);
			break;
		case DIRECTION_SOUTH:
			_frames.get(_frameIndex + 1).draw(gl);
			break;
		case DIRECTION_WEST:
			gl.glTranslatef(_frames.get(5).getWidth(), 0, 0);
			gl.glScalef(-1f, 1f, 1f);
			_frames.get(5 + _frameIndex + 1).draw(gl);
			break;
		case DIRECTION_EAST:
			gl.glTranslatef(_frames.get(0).getWidth(), 0, 0);
			gl.glScalef(-1f, 1f, 1f);
			_frames.get(_frameIndex + 1).draw(gl);
			break;
		}
		gl.glPopMatrix();
	}
	

	public boolean isStaffStay(){
		return _action == ACTION_STAY;
	}
	
	/**
	 * Only sets the action; _stayTime was already zeroed by init or by the last switch to moving.
	 */
	public void stay() {
		_action = ACTION_STAY;
	}
	
	/**
	 * The hit box matches the drawn frame, spanning the width centred on _x and from _y to _y +
	 * _height.
	 */
	public boolean contains(float x, float y) {
		return (x > _x - _width * 0.5f && x < _x + _width * 0.5f && y > _y && y < _y + _height);
	}
	
	@Override
	public int getLogicX() {
		// Subtracts the half cell added by setPosition so the pixel position maps back to the cell
		// the figure stands on.
		return GridPixelCoordinateTransform.pixelToGridX(_x - MiracleConfigs.GRID_WIDTH / 2f, _y - MiracleConfigs.GRID_HEIGHT / 2f);
	}

	@Override
	public int getLogicY() {
		return GridPixelCoordinateTransform.pixelToGridY(_x - MiracleConfigs.GRID_WIDTH / 2f, _y - MiracleConfigs.GRID_HEIGHT / 2f);
	}

	@Override
	public int getSize() {
		return 1;
	}

	@Override
	public void getRect(RectF rect) {
		
	}

	@Override
	public void update() {
		
	}

	@Override
	public boolean isPositionValid() {
		return true;
	}

	
	

}
