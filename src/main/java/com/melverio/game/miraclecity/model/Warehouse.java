/*
 * Holds buildings, decors and farmlands in two forms each. The first form is the flat list given
 * to the constructor, searched by sid. The second is a list of groups, where every group holds
 * items with the same id (and, for buildings, the same level), and groups are kept in ascending
 * key order. The constructor sorts the flat lists and builds the groups in one pass; the add and
 * remove methods then update both forms together. A count of farmlands whose config type is 1 is
 * kept in step with every farmland add and remove.
 */
package com.melverio.game.miraclecity.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Warehouse {
	
	/**
	 * Groups of buildings sharing id and level, ordered by id then level; the lookups read element
	 * 0 of every group, so a group is never kept once it is empty.
	 */
	private ArrayList<ArrayList<Building>> _buildingsList;
	
	private ArrayList<ArrayList<Decor>> _decorsList;
	
	private ArrayList<ArrayList<Farmland>> _farmlandsList;
	
	/**
	 * The same list object the constructor received, sorted in place there; later adds append at
	 * the end, so only the group lists keep the sorted order.
	 */
	private ArrayList<Building> _buildings;
	
	private ArrayList<Decor> _decors;
	
	private ArrayList<Farmland> _farmlands;
	
	private BuildingsComparator _buildingsComparator = new BuildingsComparator();
	
	private DecorsComparator _decorsComparator = new DecorsComparator();
	
	private FarmlandsComparator _farmlandsComparator = new FarmlandsComparator();
	
	/**
	 * Number of farmlands whose config type is 1; raised in the constructor and addFarmland,
	 * lowered by both farmland removal methods.
	 */
	private int _normalFarmlandCount = 0;
	
	protected Warehouse(ArrayList<Building> buildings, ArrayList<Decor> decors, ArrayList<Farmland> farmlands) {
		
		_buildings = buildings;
		_decors = decors;
		_farmlands = farmlands;
		
		// Sorting first is what lets the loops below group items by comparing each one only with
		// the previous key; it also reorders the caller's own lists, since they are kept, not
		// copied.
		Collections.sort(_buildings, _buildingsComparator);
		Collections.sort(_decors, _decorsComparator);
		Collections.sort(_farmlands, _farmlandsComparator);
		
		_buildingsList = new ArrayList<ArrayList<Building>>();
		_decorsList = new ArrayList<ArrayList<Decor>>();
		_farmlandsList = new ArrayList<ArrayList<Farmland>>();
		
		// Keys start at -1 so the first item opens a new group; for example sorted keys
		// (5,1),(5,1),(5,2),(7,1) give groups [(5,1),(5,1)], [(5,2)], [(7,1)].
		int bid = -1;
		int level = -1;
		ArrayList<Building> curBuildings = null; 
		Building building = null;
		
		int i;
		for (i = 0; i < buildings.size(); i++) {
			building = buildings.get(i);
			int newBid = building.getId();
			int newLevel = building.getLevel();
			
			if (bid == newBid && level == newLevel) {
				curBuildings.add(building);
			}
			else {
				if (curBuildings != null) {
					_buildingsList.add(curBuildings);
				}
				curBuildings = new ArrayList<Building>();
				curBuildings.add(building);
				bid = newBid;
				level = newLevel;
			}
		}
		// The last open group is never closed inside the loop, so it is added here; with empty
		// input curBuildings stays null and no group is added.
		if (curBuildings != null && curBuildings.size() > 0) {
			_buildingsList.add(curBuildings);
		}
		
		
		int did = -1;
		ArrayList<Decor> curDecors = null; 
		Decor decor = null;
		
		for (i = 0; i < decors.size(); i++) {
			decor = decors.get(i);
			int newDid = decor.getId();
			
			if (did != newDid) {
				if (curDecors != null) {
					_decorsList.add(curDecors);
				}
				curDecors = new ArrayList<Decor>();
				curDecors.add(decor);
				did = newDid;
			}
			else {
				curDecors.add(decor);
			}
		}
		if (curDecors != null && curDecors.size() > 0) {
			_decorsList.add(curDecors);
		}
		
		
		int lid = -1;
		ArrayList<Farmland> curFarmlands = null; 
		Farmland farmland = null;
		
		for (i = 0; i < farmlands.size(); i++) {
			farmland = farmlands.get(i);
			// Counted per item before grouping, so the count covers every farmland passed in.
			if (farmland.getConfig().getType() == 1) {
				_normalFarmlandCount++;
			}
			int newLid = farmland.getId();
			
			if (lid != newLid) {
				if (curFarmlands != null) {
					_farmlandsList.add(curFarmlands);
				}
				curFarmlands = new ArrayList<Farmland>();
				curFarmlands.add(farmland);
				lid = newLid;
			}
			else {
				curFarmlands.add(farmland);
			}
		}
		if (curFarmlands != null && curFarmlands.size() > 0) {
			_farmlandsList.add(curFarmlands);
		}
		
		
	}
	
	public ArrayList<ArrayList<Building>> getBuildings() {
		return _buildingsList;
	}
	
	public ArrayList<ArrayList<Decor>> getDecors() {
		return _decorsList;
	}
	
	public ArrayList<ArrayList<Farmland>> getFarmlands() {
		return _farmlandsList;
	}
	
	/**
	 * Linear scan of the flat list by sid, not by id; returns the first match, or null when none
	 * matches.
	 */
	public Building getBuilding(long bid) {
		
		if (_buildings != null) {
			for (int i = 0; i < _buildings.size(); i++) {
				Building curBuilding = _buildings.get(i);
				if (curBuilding.getSid() == bid) {
					return curBuilding;
				}
			}
		}
		
		return null;
	}
	
	public Decor getDecor(long did) {
		
		if (_decors != null) {
			for (int i = 0; i < _decors.size(); i++) {
				Decor curDecor = _decors.get(i);
				if (curDecor.getSid() == did) {
					return curDecor;
				}
			}
		}
		
		return null;
	}
	
	public Farmland getFarmland(long lid) {
		
		if (_farmlands != null) {
			for (int i = 0; i < _farmlands.size(); i++) {
				Farmland curFarmland = _farmlands.get(i);
				if (curFarmland.getSid() == lid) {
					return curFarmland;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Orders by id, then by level within the same id, ascending, using the difference of the two
	 * ints.
	 */
	class BuildingsComparator implements Comparator<Building> {

		@Override
		public int compare(Building object1, Building object2) {
			
			int bid1 = object1.getId();
			int bid2 = object2.getId();
			
			if (bid1 == bid2) {
				return object1.getLevel() - object2.getLevel();
			}
			else {
				return bid1 - bid2;
			}
		}	
	}
	
	class DecorsComparator implements Comparator<Decor> {

		@Override
		public int compare(Decor object1, Decor object2) {
			
			return object1.getId() - object2.getId();
		}	
	}
	
	class FarmlandsComparator implements Comparator<Farmland> {

		@Override
		public int compare(Farmland object1, Farmland object2) {
			
			return object1.getId() - object2.getId();
		}	
	}
	
	// The grouped lists are sorted ascending, so scanning from the end can stop
	// as soon as a smaller key is met.
	public Building getNextBuilding(Building building) {
		
		// Returns the head of the group whose id and level equal the given building's. For groups
		// (5,1),(5,2),(7,1), asking for (5,2) skips (7,1) and returns the head of (5,2). Asking
		// for (6,1) skips (7,1), then meets (5,2), which is smaller, and returns null.
		int bid = building.getId();
		int level = building.getLevel();
		int pos = _buildingsList.size();
		for (; pos > 0; pos--) {
			Building b = _buildingsList.get(pos - 1).get(0);
			int bid2 = b.getId();
			int level2 = b.getLevel();
			if(bid == bid2 && level == level2){
				return b;
			}
			if(bid >= bid2 && (bid != bid2 || level >= level2)){
				return null;
			}
		}
		return null;
	}
	
	public Decor getNextDecor(Decor decor) {
		
		// Same backwards scan as getNextBuilding, keyed on id only.
		int did = decor.getId();
		int pos = _decorsList.size();
		for (; pos > 0; pos--) {
			Decor d = _decorsList.get(pos - 1).get(0);
			int did2 = d.getId();
			if(did == did2){
				return d;
			}
			if(did >= did2 ){
				return null;
			}
		}
		return null;
	}
	
	public Farmland getNextFarmland(Farmland farmland) {
		
		int lid = farmland.getId();
		int pos = _farmlandsList.size();
		for (; pos > 0; pos--) {
			Farmland f = _farmlandsList.get(pos - 1).get(0);
			int lid2 = f.getId();
			if(lid == lid2){
				return f;
			}
			if(lid >= lid2 ){
				return null;
			}
		}
		return null;
	}
	
	public int getNormalFarmlandCount() {
		return _normalFarmlandCount;
	}
	
	/**
	 * Appends to the flat list, then walks the groups from the end. An equal key joins that group,
	 * and the first smaller key gets a new group inserted just after it. If every group is larger,
	 * pos reaches 0 and the new group goes first. For groups (5,1),(7,1), adding (6,3) skips (7,1)
	 * and stops at (5,1) with pos 1, giving (5,1),(6,3),(7,1).
	 */
	protected void addBuilding(Building building) {
		
		_buildings.add(building);
		
		int bid = building.getId();
		int level = building.getLevel();
		int pos = _buildingsList.size();
		for (; pos > 0; pos--) {
			ArrayList<Building> b = _buildingsList.get(pos - 1);
			Building building2 = b.get(0);
			int bid2 = building2.getId();
			int level2 = building2.getLevel();
			if (bid == bid2 && level == level2) {
				b.add(building);
				return;
			} else if (bid >= bid2 && (bid != bid2 || level >= level2)) {
				
				ArrayList<Building> newBuildings = new ArrayList<Building>();
				newBuildings.add(building);
				_buildingsList.add(pos, newBuildings);
				return;
			}
		}
		ArrayList<Building> newBuildings = new ArrayList<Building>();
		newBuildings.add(building);
		_buildingsList.add(pos, newBuildings);
	}
	
	/**
	 * Same insertion as addBuilding with id as the only key; an empty group list leaves pos at 0
	 * and creates the first group.
	 */
	protected void addDecor(Decor decor) {
		
		_decors.add(decor);
		
		int did = decor.getId();
		int pos = _decorsList.size();
		for (; pos > 0; pos--) {
			ArrayList<Decor> d = _decorsList.get(pos - 1);
			Decor decor2 = d.get(0);
			int did2 = decor2.getId();
			if (did == did2) {
				d.add(decor);
				return;
			} else if (did >= did2) {
				
				ArrayList<Decor> newDecors = new ArrayList<Decor>();
				newDecors.add(decor);
				_decorsList.add(pos, newDecors);
				return;
			}
		}
		ArrayList<Decor> newDecors = new ArrayList<Decor>();
		newDecors.add(decor);
		_decorsList.add(pos, newDecors);
	}
	
	protected void addFarmland(Farmland farmland) {
		
		// Counted up front, since every path below ends with the farmland stored in both forms.
		if (farmland.getConfig().getType() == 1) {
			_normalFarmlandCount++;
		}
		
		_farmlands.add(farmland);
		
		int lid = farmland.getId();
		int pos = _farmlandsList.size();
		for (; pos > 0; pos--) {
			ArrayList<Farmland> f = _farmlandsList.get(pos - 1);
			Farmland farmland2 = f.get(0);
			int lid2 = farmland2.getId();
			if (lid == lid2) {
				f.add(farmland);
				return;
			} else if (lid >= lid2) {
				
				ArrayList<Farmland> newFarmlands = new ArrayList<Farmland>();
				newFarmlands.add(farmland);
				_farmlandsList.add(pos, newFarmlands);
				return;
			}
		}
		
		ArrayList<Farmland> newFarmlands = new ArrayList<Farmland>();
		newFarmlands.add(farmland);
		_farmlandsList.add(pos, newFarmlands);
	}
	
	/**
	 * Linear search over the groups by id and level. Returns the stored group itself, so changes
	 * to it change the warehouse, or null when no group matches.
	 */
	protected ArrayList<Building> getBuildings(int bid, int level) {
		
		if (_buildings != null && _buildingsList != null) {
			
			for (int i = 0; i < _buildingsList.size(); i++) {
				ArrayList<Building> buildings = _buildingsList.get(i);
				if (bid == buildings.get(0).getId() && level == buildings.get(0).getLevel()) {
					return buildings;
				}
			}
		}
		
		return null;
	}
	
	protected ArrayList<Decor> getDecors(int did) {
		
		if (_decors != null && _decorsList != null) {
			
			for (int i = 0; i < _decorsList.size(); i++) {
				ArrayList<Decor> decors = _decorsList.get(i);
				if (did == decors.get(0).getId()) {
					return decors;
				}
			}
		}
		
		return null;
	}
	
	protected ArrayList<Farmland> getFarmlands(int lid) {
		
		if (_farmlands != null && _farmlandsList != null) {
			
			for (int i = 0; i < _farmlandsList.size(); i++) {
				ArrayList<Farmland> farmlands = _farmlandsList.get(i);
				if (lid == farmlands.get(0).getId()) {
					return farmlands;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Removes every member of the matching group from the flat list, one equals-based removal
	 * each, then drops the group; does nothing when no group matches.
	 */
	protected void removeBuildings(int bid, int level) {
		
		if (_buildings != null && _buildingsList != null) {
			
			for (int i = 0; i < _buildingsList.size(); i++) {
				ArrayList<Building> buildings = _buildingsList.get(i);
				if (bid == buildings.get(0).getId() && level == buildings.get(0).getLevel()) {
					for (int j = 0; j < buildings.size(); j++) {
						_buildings.remove(buildings.get(j));
					}
					_buildingsList.remove(i);
					return;
				}
			}
		}
	}
	
	protected void removeDecors(int did) {
		
		if (_decors != null && _decorsList != null) {
			
			for (int i = 0; i < _decorsList.size(); i++) {
				ArrayList<Decor> decors = _decorsList.get(i);
				if (did == decors.get(0).getId()) {
					for (int j = 0; j < decors.size(); j++) {
						_decors.remove(decors.get(j));
					}
					_decorsList.remove(i);
					return;
				}
			}
		}
		
	}
	
	protected void removeFarmlands(int lid) {
		
		if (_farmlands != null && _farmlandsList != null) {
			
			for (int i = 0; i < _farmlandsList.size(); i++) {
				ArrayList<Farmland> farmlands = _farmlandsList.get(i);
				// Each removed farmland of type 1 lowers the count, mirroring how the constructor
				// and addFarmland raised it.
				if (lid == farmlands.get(0).getId()) {
					for (int j = 0; j < farmlands.size(); j++) {
						Farmland farmland = farmlands.get(j);
						if (farmland.getConfig().getType() == 1) {
							_normalFarmlandCount--;
						}
						_farmlands.remove(farmland);
					}
					_farmlandsList.remove(i);
					return;
				}
			}
		}
		
	}
	
	/**
	 * Removes one building from the flat list and from the group with its id and level, dropping
	 * that group once it is empty so no group is left without a head.
	 */
	protected void removeBuilding(Building building) {
		
		if (_buildings != null && _buildingsList != null) {
			_buildings.remove(building);
			for (int i = 0; i < _buildingsList.size(); i++) {
				ArrayList<Building> buildings = _buildingsList.get(i);
				if (building.getId() == buildings.get(0).getId() && building.getLevel() == buildings.get(0).getLevel()) {
					buildings.remove(building);
					if (buildings.size() == 0){
						_buildingsList.remove(buildings);
					}
					return;
				}
			}
		}

	}
	
	protected void removeDecor(Decor decor) {
		
		if (_decors != null && _decorsList != null) {
			_decors.remove(decor);
			for (int i = 0; i < _decorsList.size(); i++) {
				ArrayList<Decor> decors = _decorsList.get(i);
				if (decor.getId() == decors.get(0).getId()) {
					decors.remove(decor);
					if (decors.size() == 0){
						_decorsList.remove(decors);
					}
					return;
				}
			}
		}
		
	}
	
	protected void removeFarmland(Farmland farmland) {
		
		if (_farmlands != null && _farmlandsList != null) {
			// The count is lowered only when the farmland was actually in the flat list, so
			// removing one not held leaves the count unchanged.
			if (_farmlands.remove(farmland)) {
				if (farmland.getConfig().getType() == 1) {
					_normalFarmlandCount--;
				}
			}
			
			for (int i = 0; i < _farmlandsList.size(); i++) {
				ArrayList<Farmland> farmlands = _farmlandsList.get(i);
				if (farmland.getId() == farmlands.get(0).getId()) {
					farmlands.remove(farmland);
					if (farmlands.size() == 0){
						_farmlandsList.remove(farmlands);
					}
					return;
				}
			}
		}
		
	}

}
