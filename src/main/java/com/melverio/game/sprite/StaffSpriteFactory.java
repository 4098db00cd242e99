/*
 * Creates staff sprites on random walkable cells and recycles them through a shared static pool.
 * computeWalkGrids must run for the current map before get, because spawning takes its cell from
 * that list and caps the staff count by the list's size.
 */
package com.melverio.game.sprite;

import com.melverio.game.miraclecity.model.Facility;
import com.melverio.game.miraclecity.model.Map;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.util.LogicPoint;
import com.melverio.game.util.StaffParser;

import java.util.Random;
import java.util.Stack;
import java.util.Vector;

public class StaffSpriteFactory {

	public static Stack<StaffSprite> _staffSprites = new Stack<StaffSprite>();
	
	public static Vector<LogicPoint> _walkGrids = new Vector<LogicPoint>();
	private static Random _random = new Random();
	
	
	/**
	 * Lists every cell of the size-by-size map whose walk flag is set, clearing the old list first
	 * so a new map replaces it.
	 */
	public static void computeWalkGrids(Map map){
		_walkGrids.clear();
		int size = map.getSize();
		for(int x = 0; x <= size - 1; x++){
			for(int y = 0; y <= size - 1; y++){
				if(map.getPermitWalk(x, y)){
					_walkGrids.add(new LogicPoint(x, y));
				}
			}
		}
	}
	
	public static StaffSprite get(Game game, int CharactorType) {
		String[] filename = StaffParser.parse(CharactorType);
		return genStaff(game, null, filename);
	}
	
	public static StaffSprite get(Game game, Facility facility) {
		String[] filename = StaffParser.parse(facility);
		return genStaff(game, facility, filename);
	}
	
	private static StaffSprite genStaff(Game game, Facility facility, String[] filename){
		// Allows one staff per 18 walkable cells by integer division, so 180 cells allow 10 and
		// fewer than 18 allow none.
		if(game.getCurrentMap().getStaffSpriteSize() >= _walkGrids.size() / 18){
			return null;
		}
		if (filename == null) {
			return null;
		}
		StaffSprite instance = null;
		// Reuses a freed instance when there is one; init and addFrames later reset its state and
		// frames.
		if (!_staffSprites.empty()) {
			instance = _staffSprites.pop();
		}
		if(instance == null){
			instance = new StaffSprite();
		}
		
		if (_walkGrids.size() <= 0) {
			free(instance);
			return null;
		}
		instance.init(game);
		instance.setOwner(facility);
		// The chosen cell stays in the list so the staff cap does not shrink with each spawn.
		LogicPoint lp = _walkGrids.get(_random.nextInt(_walkGrids.size()));
		instance.setPosition(lp._logicX, lp._logicY);
		instance.addFrames(filename);
		
		return instance;
	}
	
	/**
	 * Returns a sprite to the pool, where the next genStaff call can take it.
	 */
	public static void free(StaffSprite staffSprite) {
		_staffSprites.push(staffSprite);
	}
}
