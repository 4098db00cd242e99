/*
 * Holds one square city map: a size-by-size array of Grid cells that records which facility
 * occupies each cell, plus the map's facilities kept sorted into render order. Facilities arrive
 * in bulk through the add methods, followed by onFacilitiesAdded to sort them and mark their
 * cells, or one at a time through addFacility. They leave through removeFacility or
 * clearFacilities. Moves are tracked against a server position: moveFacility updates cells and
 * validity locally, getMovedFacilitiesArgs collects the changed facilities for a commit, and
 * onMoveFacilitiesSuccess or onMoveFacilitiesCanceled settles that batch afterwards. Readers learn
 * of changes through a refreshed flag and a bit mask of change flags, each guarded by its own lock
 * object.
 */
package com.melverio.game.miraclecity.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Map {

	/**
	 * Map type ids; a map accepts only facilities whose getMapType equals its own type, and only
	 * the main map may grow.
	 */
	public static final int TYPE_MAIN_MAP = 1;
	public static final int TYPE_SOUTH_MAP = 2;
	public static final int TYPE_WEST_MAP = 3;
	public static final int TYPE_EAST_MAP = 4;
	public static final int TYPE_NORTH_MAP = 5;

	/**
	 * Filters for canHavest; ALL applies no filter at all.
	 */
	public static final int HAVEST_TYPE_ALL = 0;
	public static final int HAVEST_TYPE_BUILDING = 1;
	public static final int HAVEST_TYPE_FARM = 2;
	public static final int HAVEST_TYPE_BUILDING_COIN = 3;
	public static final int HAVEST_TYPE_ALL_EXCEPT_MOJO = 4;

	/**
	 * Bits are OR-ed into _facilitiesChangedFlag, so several changes can be pending at once; for
	 * example, a bulk load raises ADDED|SORT = 5. A reader clears them through
	 * setFacilitiesChangedFlag.
	 */
	public static final byte FACILITIES_NO_CHANGE = 0;
	public static final byte FACILITIES_SORT = 1;
	public static final byte FACILITIES_REMOVED = 2;
	public static final byte FACILITIES_ADDED = 4;
	public static final byte FACILITIES_CLEARED = 8;

	private int _type;
	private int _size;

	private boolean _mapRefreshedFlag;
	private byte _facilitiesChangedFlag = FACILITIES_NO_CHANGE;
	/**
	 * Empty arrays used only as monitors; each guards one field, so flag updates never wait on the
	 * facility list lock.
	 */
	private byte[] _facilitiesChangedFlagLock = new byte[0];

	/**
	 * Indexed [x][y], both in 0.._size-1; setSize replaces the whole array.
	 */
	private Grid[][] _grids;
	/**
	 * Kept sorted by FacilitiesComparator, and after every sort each facility's seq equals its
	 * list index.
	 */
	private ArrayList<Facility> _facilities = new ArrayList<Facility>();
	private byte[] _facilitiesLock = new byte[0];
	private FacilitiesComparator _facilitiesComparator = new FacilitiesComparator();
	private byte[] _mapRefreshedFlagLock = new byte[0];

	/**
	 * The last building added whose config type is 3 to 7; it is cleared when that building is
	 * removed or the map is cleared.
	 */
	private Building _miracle;


	protected Map(int type, int size) {
		_type = type;
		_size = size;
		_grids = new Grid[_size][_size];

		for (int x = 0; x < _size; x++) {
			for (int y = 0; y < _size; y++) {
				Grid grid = new Grid(x, y);
				_grids[x][y] = grid;
			}
		}

		// Starts true so the first reader sees a refresh.
		_mapRefreshedFlag = true;
	}

	/**
	 * Grows only the main map; a smaller or equal size, or any other map type, leaves everything
	 * unchanged.
	 */
	protected void setSize(int size) {
		// only the main map can grow
		if (_type != TYPE_MAIN_MAP || _size >= size) return;
		// Half the growth, for example 20 to 30 gives 5; it is handed to each facility before that
		// facility's cells are marked again in the new grid.
		int logicOffset = (size - _size) / 2;
		_size = size;
		// re-init grids
		_grids = new Grid[_size][_size];
		for (int x = 0; x < _size; x++) {
			for (int y = 0; y < _size; y++) {
				Grid grid = new Grid(x, y);
				_grids[x][y] = grid;
			}
		}
		// Every listed facility is marked again, including those whose position was invalid.
		synchronized (_facilitiesLock) {
			for (int i = 0; i < _facilities.size(); i++) {
				Facility facility = _facilities.get(i);
				// update position
				facility.onMapExpanded(logicOffset);
				// add to grid
				updateFacilityGrid(facility, false);
			}
		}

		// Signals that the grid array itself was replaced.
		synchronized (_mapRefreshedFlagLock) {
			_mapRefreshedFlag = true;
		}
	}

	/**
	 * The bulk adders append without sorting, numbering or marking cells; onFacilitiesAdded does
	 * all of that once afterwards. Items for other map types are skipped.
	 */
	protected void addBuildings(ArrayList<Building> buildings) {
		for (int i = 0; i < buildings.size(); i++) {
			Building building = buildings.get(i);
			if (building.getMapType() == _type) {
				synchronized (_facilitiesLock) {
					_facilities.add(building);
				}

				// A config type from 3 to 7 makes this building the miracle; if several match, the
				// last one wins.
				int btype = building.getConfig().getType();
				// set miracle
				if (btype == 3
						|| btype == 4
						|| btype == 5
						|| btype == 6
						|| btype == 7) {
					_miracle = building;
				}
			}
		}
	}

	protected void addFarmlands(ArrayList<Farmland> farmlands) {
		for (int i = 0; i < farmlands.size(); i++) {
			Farmland farmland = farmlands.get(i);
			if (farmland.getMapType() == _type) {
				synchronized (_facilitiesLock) {
					_facilities.add(farmland);
				}
			}
		}
	}

	protected void addDecors(ArrayList<Decor> decors) {
		for (int i = 0; i < decors.size(); i++) {
			Decor decor = decors.get(i);
			if (decor.getMapType() == _type) {
				synchronized (_facilitiesLock) {
					_facilities.add(decor);
				}
			}
		}
	}

	/**
	 * Validity is decided before the facility joins the list. An invalid facility is still listed
	 * and sorted, but it occupies no cells.
	 */
	protected void addFacility(Facility facility) {
		if (facility.getMapType() == _type) {
			// check postion valid
			checkFacilityPostionValid(facility);

			synchronized (_facilitiesLock) {
				_facilities.add(facility);
				// Re-sorting and renumbering every facility keeps each seq equal to its list
				// index.
				Collections.sort(_facilities, _facilitiesComparator);
				// render order
				for (int i = 0; i < _facilities.size(); i++) {
					_facilities.get(i).setSeq(i);
				}
			}

			if (facility._positionValid) {
				updateFacilityGrid(facility, false);
			}

			// update miracle
			int type = facility.getType();
			// Type 1 facilities are cast to Building here, so only they can become the miracle.
			if (type == 1) {
				Building building = (Building) facility;
				int btype = building.getConfig().getType();
				if (btype == 3
						|| btype == 4
						|| btype == 5
						|| btype == 6
						|| btype == 7) {
					_miracle = building;
				}
			}
		}
	}

	protected void removeFacility(Facility facility) {
		if (facility.getMapType() == _type) {
			synchronized (_facilitiesLock) {
				_facilities.remove(facility);
				facility.setRemoved(true);
			}

			synchronized (_facilitiesChangedFlagLock) {
				_facilitiesChangedFlag |= FACILITIES_REMOVED;
			}

			// Cells are released only when the facility held them; an invalid facility never
			// marked any.
			if (facility._positionValid) {
				updateFacilityGrid(facility, true);
			}

			// update miracle
			if (facility.getType() == 1) {
				if (_miracle == facility) {
					_miracle = null;
				}
			}
		}
	}

	/**
	 * Frees every cell and empties the list. The cell owner fields are left as they were, because
	 * every reader checks _inUse first.
	 */
	protected void clearFacilities() {
		// clear all grids
		for (int x = 0; x < _size; x++) {
			for (int y = 0; y < _size; y++) {
				_grids[x][y]._inUse = false;
			}
		}
		// clear facilities
		synchronized (_facilitiesLock) {
			_facilities.clear();
		}
		_miracle = null;

		synchronized (_facilitiesChangedFlagLock) {
			_facilitiesChangedFlag |= FACILITIES_CLEARED;
		}
	}

	/**
	 * Finishes a bulk load: it sorts, renumbers, raises ADDED and SORT, then marks cells for every
	 * facility, valid or not.
	 */
	protected void onFacilitiesAdded() {
		synchronized (_facilitiesLock) {
			// sort
			Collections.sort(_facilities, _facilitiesComparator);
			// render order
			for (int i = 0; i < _facilities.size(); i++) {
				_facilities.get(i).setSeq(i);
			}
		}

		synchronized (_facilitiesChangedFlagLock) {
			_facilitiesChangedFlag |= (FACILITIES_ADDED | FACILITIES_SORT);
		}

		int size = _facilities.size();
		for (int i = 0; i < size; i++) {
			Facility facility = _facilities.get(i);
			updateFacilityGrid(facility, false);
		}
	}

	/**
	 * Returns one row [type, sid, wid] for each newly moved facility, or null when none moved. The
	 * rows come from _movedFacilities, which the later success or cancel call reuses.
	 */
	protected Object[][] getMovedFacilitiesArgs() {
		getMovedFacilities();

		int size = _movedFacilities.size();
		if (size > 0) {
			Object[][] args = new Object[size][3];

			for (int i = 0; i < size; i++) {
				Facility facility = _movedFacilities.get(i);
				args[i][0] = facility._type;
				args[i][1] = facility._sid;
				args[i][2] = facility._wid;
			}

			return args;
		}

		return null;
	}

	/**
	 * The batch from the latest scan, shared by commit, success and cancel; each scan replaces the
	 * previous batch.
	 */
	private ArrayList<Facility> _movedFacilities;

	private void getMovedFacilities() {
		if (_movedFacilities == null) {
			_movedFacilities = new ArrayList<Facility>();
		} else {
			_movedFacilities.clear();
		}

		synchronized (_facilitiesLock) {
			for (int i = 0, size = _facilities.size(); i < size; i++) {
				Facility facility = _facilities.get(i);
				// Status 2 marks a facility that is already in a pending batch, so a second scan
				// before the reply skips it; the status is set here.
				if (facility._status != 2
						&& facility.getWid() != facility.getServerWid()) {
					_movedFacilities.add(facility);
					facility._status = 2;
				}
			}
		}
	}

	/**
	 * Needs a prior getMovedFacilitiesArgs call, since _movedFacilities stays null until the first
	 * scan. It accepts the batch by making each wid the new server wid.
	 */
	protected void onMoveFacilitiesSuccess() {
		int size = _movedFacilities.size();
		for (int i = 0; i < size; i++) {
			Facility facility = _movedFacilities.get(i);
			// change status and server wid
			facility.setStatus(0);
			facility.setServerWid(facility._wid);
		}
	}

	/**
	 * Returns each moved facility to its server wid: it frees the facility's cells, restores the
	 * wid, marks the cells again, then re-sorts the whole list.
	 */
	protected void onMoveFacilitiesCanceled() {
		// Facilities marked by an earlier commit go back to status 0, so the rescan restores them.
		if (_movedFacilities != null) {
			for (int i = 0, size = _movedFacilities.size(); i < size; i++) {
				_movedFacilities.get(i)._status = 0;
			}
		}
		getMovedFacilities();

		int size = _movedFacilities.size();
		for (int i = 0; i < size; i++) {
			Facility facility = _movedFacilities.get(i);
			// remove from grid
			updateFacilityGrid(facility, true);
			// restore the server position
			facility.setStatus(0);
			facility.setWid(facility.getServerWid());
			// add to grid
			updateFacilityGrid(facility, false);
		}

		synchronized (_facilitiesLock) {
			// sort
			Collections.sort(_facilities, _facilitiesComparator);
			// render order
			for (int i = 0; i < _facilities.size(); i++) {
				_facilities.get(i).setSeq(i);
			}
		}

		synchronized (_facilitiesChangedFlagLock) {
			_facilitiesChangedFlag |= FACILITIES_SORT;
		}
	}

	/**
	 * Marks the facility invalid if any footprint cell is held by a different type and sid pair;
	 * cells held by this same facility count as free. There is no bounds check, so the footprint
	 * must lie inside the grid.
	 */
	private void checkFacilityPostionValid(Facility facility) {
		int logicX = facility.getLogicX();
		int logicY = facility.getLogicY();
		int size = facility.getSize();

		// set initial valid
		facility._positionValid = true;

		for (int x = logicX; x < logicX + size; x++) {
			for (int y = logicY; y < logicY + size; y++) {
				Grid grid = _grids[x][y];
				if (grid._inUse) {
					// check facility we added
					if (!(grid._facilityType == facility._type && grid._facilitySid == facility._sid)) {
						facility._positionValid = false;
						break;
					}
				}
			}
		}
	}

	/**
	 * Tells whether an empty size-by-size square fits at (logicX, logicY): it is false when the
	 * square leaves the map or any cell is in use, with no exception for a facility's own cells.
	 * For example, on a size 10 map, x=8 with size 3 gives 11 > 10, so false.
	 */
	public boolean checkFacilityPostionValid(int logicX, int logicY, int size) {
		boolean result = false;
		// maybe out of range
		if (logicX < 0 || logicX > _size - 1 || logicX + size > _size
				|| logicY < 0 || logicY > _size - 1 || logicY + size > _size) {
			return result;
		}

		for (int x = logicX; x < logicX + size; x++) {
			for (int y = logicY; y < logicY + size; y++) {
				Grid grid = _grids[x][y];
				if (grid._inUse) {
					return result;
				}
			}
		}

		return true;
	}

	/**
	 * @param logicX
	 * @param logicY
	 * @return true: can walk, false: can't walk
	 */
	public boolean getPermitWalk(int logicX, int logicY) {
		// Out-of-range cells are not walkable and free cells are. An occupied cell defers to the
		// first facility whose sid matches the cell's owner, and if none matches, the cell counts
		// as walkable.
		boolean result = false;
		// maybe out of range
		if (logicX < 0 || logicX > _size - 1 || logicX + 1 > _size
				|| logicY < 0 || logicY > _size - 1 || logicY + 1 > _size) {
			return result;
		}

		Grid grid = _grids[logicX][logicY];
		if (grid._inUse) {
			Facility facility = null;
			synchronized (_facilitiesLock) {
				int size = _facilities.size();
				for (int i = 0; i < size; i++) {
					Facility temp = _facilities.get(i);
					if (temp.getSid() == grid._facilitySid) {
						facility = temp;
						break;
					}
				}
			}

			if (facility != null) {
				return facility.getPermitWalk();
			}
		}

		result = true;

		return result;
	}

	/**
	 * Returns true as soon as one facility that passes the filter can harvest, and false
	 * otherwise, including for an empty map. BUILDING_COIN needs facility type 1 with config type
	 * 1; ALL_EXCEPT_MOJO skips buildings of config type 6.
	 */
	public boolean canHavest(int type) {
		boolean result = true;

		synchronized (_facilitiesLock) {
			for (int i = 0; i < _facilities.size(); i++) {
				Facility facility = _facilities.get(i);

				if (type == HAVEST_TYPE_BUILDING) {
					int ftype = facility.getType();
					if (ftype != 1) continue;
				} else if (type == HAVEST_TYPE_FARM) {
					int ftype = facility.getType();
					if (ftype != 2) continue;
				} else if (type == HAVEST_TYPE_BUILDING_COIN) {
					int ftype = facility.getType();
					if (ftype != 1) continue;

					Building building = (Building) facility;
					ftype = building.getConfig().getType();
					if (ftype != 1) continue;
				} else if (type == HAVEST_TYPE_ALL_EXCEPT_MOJO) {
					int ftype = facility.getType();

					if (ftype == 1) {
						Building building = (Building) facility;
						ftype = building.getConfig().getType();
						if (ftype == 6) continue;
					}
				}

				if (facility.canHarvest()) {
					return result;
				}
			}

			return false;
		}
	}

	/**
	 * Claims or frees the whole footprint at the facility's current logic position. Freeing drops
	 * only _inUse, so the owner fields go stale. The footprint must lie in bounds.
	 */
	protected void updateFacilityGrid(Facility facility, boolean remove) {
		int logicX = facility.getLogicX();
		int logicY = facility.getLogicY();
		int size = facility.getSize();
		for (int x = logicX; x < logicX + size; x++) {
			for (int y = logicY; y < logicY + size; y++) {
				Grid grid = _grids[x][y];
				if (remove) {
					grid._inUse = false;
				} else {
					grid._inUse = true;
					grid._facilityType = facility._type;
					grid._facilitySid = facility._sid;
					grid._facilityId = facility._id;
					grid._facilityExtraType = facility._extraType;
				}
			}
		}
	}

	public Building getMiracle() {
		return _miracle;
	}

	/**
	 * A target whose square leaves the map is ignored with no change; for example, size 2 at x=9
	 * on a size 10 map fails because 11 > 10.
	 */
	public void moveFacility(Facility facility, int logicX, int logicY) {
		int size = facility._size;

		// prevent out of range
		if (logicX + size > _size || logicY + size > _size || logicX < 0
				|| logicY < 0) {
			return;
		}

		// remove from grid, only if position valid
		if (facility._positionValid) {
			// The old cells are freed before the move, so a facility that lands on an invalid spot
			// holds no cells at all.
			updateFacilityGrid(facility, true);
		}
		// update logicX, logicY
		facility.moveTo(logicX, logicY);
		// check postion valid
		checkFacilityPostionValid(facility);

		synchronized (_facilitiesLock) {
			// sort
			Collections.sort(_facilities, _facilitiesComparator);
			// render order
			for (int i = 0; i < _facilities.size(); i++) {
				_facilities.get(i).setSeq(i);
			}
		}

		synchronized (_facilitiesChangedFlagLock) {
			_facilitiesChangedFlag |= FACILITIES_SORT;
		}

		// only add to grid if valid
		if (facility._positionValid) {
			updateFacilityGrid(facility, false);
			// set last valid position
			facility.setLastValidLogicX(logicX);
			facility.setLastValidLogicY(logicY);
		}
	}

	/**
	 * The refreshed flag is raised when grids are rebuilt, and the reader resets it through
	 * setMapRefreshedFlag.
	 */
	public boolean isMapRefreshed() {
		synchronized (_mapRefreshedFlagLock) {
			return _mapRefreshedFlag;
		}
	}

	public void setMapRefreshedFlag(boolean flag) {
		synchronized (_mapRefreshedFlagLock) {
			_mapRefreshedFlag = flag;
		}
	}

	public byte getFacilitiesChangedFlag() {
		synchronized (_facilitiesChangedFlagLock) {
			return _facilitiesChangedFlag;
		}
	}

	public void setFacilitiesChangedFlag(byte flag) {
		synchronized (_facilitiesChangedFlagLock) {
			_facilitiesChangedFlag = flag;
		}
	}

	public int getSize() {
		return _size;
	}

	public int getType() {
		return _type;
	}

	/**
	 * Returns the live array; after setSize, a reference fetched earlier still points to the old
	 * grid.
	 */
	public Grid[][] getGrids() {
		return _grids;
	}

	/**
	 * Out-of-range indexes give null instead of throwing.
	 */
	public Facility getFacility(int index) {
		synchronized (_facilitiesLock) {
			return (index >= 0 && index < _facilities.size() ? _facilities
					.get(index) : null);
		}
	}

	public int getFacilitiesSize() {
		synchronized (_facilitiesLock) {
			return _facilities.size();
		}
	}

	/**
	 * Bit mask of the eight neighbouring grids that connect to the given road.
	 */
	public byte getRoadCode(Decor decor) {
		// Bits by neighbour: 1 (x,y+1), 2 (x-1,y+1), 4 (x-1,y), 8 (x-1,y-1), 16 (x,y-1), 32
		// (x+1,y-1), 64 (x+1,y), 128 (x+1,y+1); neighbours off the map add nothing. For example,
		// matches at (x,y+1) and (x+1,y) give 65. When bit 128 is set the byte is negative, so
		// read it with & 0xFF.
		int x = decor.getLogicX();
		int y = decor.getLogicY();
		int id = decor.getId();
		int extraType = decor._extraType;
		byte result = 0;
		if (x < _grids.length && y < _grids.length) {
			int temp = 0;
			Grid grid = null;
			if (y < _size - 1) {
				grid = _grids[x][y + 1];
				if (checkGridEdge(id, extraType, grid)) {
					temp = 1;
				}
			}

			if (x > 0 && y < _size - 1) {
				grid = _grids[x - 1][y + 1];
				if (checkGridEdge(id, extraType, grid)) {
					temp += 2;
				}
			}

			if (x > 0) {
				grid = _grids[x - 1][y];
				if (checkGridEdge(id, extraType, grid)) {
					temp += 4;
				}
			}

			if (x > 0 && y > 0) {
				grid = _grids[x - 1][y - 1];
				if (checkGridEdge(id, extraType, grid)) {
					temp += 8;
				}
			}

			if (y > 0) {
				grid = _grids[x][y - 1];
				if (checkGridEdge(id, extraType, grid)) {
					temp += 16;
				}
			}

			if (x < _size - 1 && y > 0) {
				grid = _grids[x + 1][y - 1];
				if (checkGridEdge(id, extraType, grid)) {
					temp += 32;
				}
			}

			if (x < _size - 1) {
				grid = _grids[x + 1][y];
				if (checkGridEdge(id, extraType, grid)) {
					temp += 64;
				}
			}

			if (x < _size - 1 && y < _size - 1) {
				grid = _grids[x + 1][y + 1];
				if (checkGridEdge(id, extraType, grid)) {
					temp += 128;
				}
			}

			result = (byte) temp;
		}

		return result;
	}

	/**
	 * A neighbour connects when it is in use, is owned by facility type 3, and shares either the
	 * road's id or its extra type.
	 */
	private boolean checkGridEdge(int id, int extraType, Grid grid) {
		if (grid._inUse) {
			if (grid._facilityType == 3
					&& (grid._facilityId == id || grid._facilityExtraType == extraType)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Puts valid positions ahead of invalid ones, then sorts by logicX + logicY + size ascending,
	 * breaking ties by logicX. For example, (2,3) with size 2 gives 7 and (4,1) with size 1 gives
	 * 6, so the second sorts first.
	 */
	class FacilitiesComparator implements Comparator<Facility> {

		public int compare(Facility f1, Facility f2) {
			// grid position
			int c1 = f1._logicX + f1._logicY + f1._size;
			int c2 = f2._logicX + f2._logicY + f2._size;
			if (f1._positionValid == f2._positionValid) {
				if (c1 == c2) {
					return f1._logicX - f2._logicX;
				}
				return c1 - c2;
			}

			return f1._positionValid ? -1 : 1;
		}
	}

}
