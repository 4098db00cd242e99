/*
 * Tracks tutorial missions with a single shared instance. It holds a fixed table of missions,
 * where each mission is an ordered list of steps with an expected action code, a pointer
 * direction, coordinates and a show flag, plus a matching table of per-step done flags.
 * checkNewLeadDataStart selects a mission. setLeadData advances it when the reported action
 * matches the current step and moves the pointer to the next step. checkLeadDatas is polled to
 * show, hide or re-aim the pointer at facilities on the current map. _tutorialIndex and
 * _tutorialInnerIndex are shared by every method; -1 in either means no tutorial is active, and
 * setPointer must run before any call that moves the pointer.
 */
package com.melverio.game.miraclecity.model;

import com.melverio.game.global.GlobalSession;
import com.melverio.game.opengl.scale.CoordinateMapper;
import com.melverio.game.sprite.MapSprite;
import com.melverio.game.sprite.MenuItem;
import com.melverio.game.sprite.PointerSprite;
import com.melverio.game.sprite.PointerSprite.PointerType;

public class LeadDatasModel{
	/**
	 * Mission ids matched against the mid passed to checkNewLeadDataStart, completeTutorial,
	 * resetLeadData and checkLeadDataMid.
	 */
	public final static int MISSION_ID_PLACE_FARMLAND = 31001;
	public final static int MISSION_ID_PLANT_WHEET = 31002;
	public final static int MISSION_ID_BUILD_HOURSE = 31003;
	public final static int MISSION_ID_UPGRADE_HOURSE = 31004;
	public final static int  MISSION_ID_SPEEDUP_HOURSE = 31006;
	public final static int MISSION_ID_MODIFY_AVATAR = 31007;
	private PointerSprite _pointer;
	/**
	 * Position in this array is what _tutorialIndex holds; the speed-up entry comes before the
	 * upgrade entry, so order differs from id order. Each row of _tutorialCompleteFlags must
	 * follow this order and have as many flags as the mission has cells, since both are indexed by
	 * the same step.
	 */
	private final LeadData[] _tutorialDatas = new LeadData[]{
			new LeadData(MISSION_ID_PLACE_FARMLAND, new LeadDataCell[]{
				new LeadDataCell(1, PointerType.Left.getIndex(), 100, 310, true),
				new LeadDataCell(2, PointerType.Right.getIndex(), 650, 17, true),
				new LeadDataCell(3, PointerType.Down.getIndex(),1,1,false, 2),
				new LeadDataCell(4, PointerType.Down.getIndex(),-200,-200, true, 2)
			}),
			new LeadData(MISSION_ID_PLANT_WHEET, new LeadDataCell[]{
					new LeadDataCell(1, PointerType.Left.getIndex(), 100, 310, true),
					new LeadDataCell(6, PointerType.Down.getIndex(),-200,-200, true),
					new LeadDataCell(7, PointerType.Left.getIndex(),1,-100, false),
					new LeadDataCell(11, PointerType.Down.getIndex(),1,-100,true)
			}),
			new LeadData(MISSION_ID_BUILD_HOURSE, new LeadDataCell[]{
				new LeadDataCell(1, PointerType.Left.getIndex(), 100, 310, true),
				new LeadDataCell(2, PointerType.Right.getIndex(), 650, 17, true),
				new LeadDataCell(3, PointerType.Down.getIndex(),1,37,false, 1),
				new LeadDataCell(4, PointerType.Down.getIndex(),-200,-200, true, 1)
			}),
			new LeadData(MISSION_ID_SPEEDUP_HOURSE, new LeadDataCell[]{
					new LeadDataCell(1, PointerType.Left.getIndex(), 100, 310, true),
					new LeadDataCell(8, PointerType.Down.getIndex(),-200,-200, true),
					new LeadDataCell(9, PointerType.Left.getIndex(),1,-100, false)
			}),
			new LeadData(MISSION_ID_UPGRADE_HOURSE, new LeadDataCell[]{
				new LeadDataCell(1, PointerType.Left.getIndex(), 100, 310, true),
				new LeadDataCell(8, PointerType.Down.getIndex(),-200,-200,true),
				new LeadDataCell(10, PointerType.Left.getIndex(),0,-100,false),
				new LeadDataCell(12, PointerType.Left.getIndex(),0,-100,false)
			}),
			new LeadData(MISSION_ID_MODIFY_AVATAR, new LeadDataCell[]{
					new LeadDataCell(1, PointerType.Left.getIndex(), 100, 310, true),
					new LeadDataCell(13, PointerType.Left.getIndex(),97,400, true),
					new LeadDataCell(14, PointerType.Down.getIndex(),-100,-100,false)
			})
	};
	
	/**
	 * Returned by the arg getters when no step is current.
	 */
	private final static int OUT_OF_SCREEN_ARG = -9999;
	// One completion flag per step of each tutorial above
	private boolean[][] _tutorialCompleteFlags = new boolean[][]{
		new boolean[4],
		new boolean[4],
		new boolean[4],
		new boolean[3],
		new boolean[4],
		new boolean[3]
	};

	/**
	 * Index into _tutorialDatas of the active mission, or -1.
	 */
	private int _tutorialIndex = -1;
	/**
	 * Step within the active mission's cells, or -1; it is set and cleared together with
	 * _tutorialIndex.
	 */
	private int _tutorialInnerIndex = -1;

	/**
	 * Holder idiom: the instance is created when LeadDatasModelHolder is first loaded, and Java
	 * class initialisation makes that happen once.
	 */
	public static LeadDatasModel getInstance(){
		return LeadDatasModelHolder.INSTANCE;
	}
	
	private LeadDatasModel(){
		
	}
	
	public void setPointer(PointerSprite pointer){
		_pointer = pointer;
	}

	/**
	 * Restarts the active mission through resetLeadData, which may keep step 0 as done. It does
	 * nothing when no mission is active.
	 */
	public void startTutorial(){
		if(_tutorialIndex < 0 || _tutorialInnerIndex < 0){
			return;
		}
		LeadData leadData = _tutorialDatas[_tutorialIndex];
		resetLeadData(leadData.getMid());
		setPointerPosition(_tutorialInnerIndex);
	}
	
	/**
	 * Clears every done flag and deselects the mission.
	 */
	public void resetTutorialProgress(){
		for(int i = 0; i < _tutorialCompleteFlags.length; ++i){
			boolean[] flags = _tutorialCompleteFlags[i];
			for(int j = 0; j < flags.length; ++j){
				flags[j] = false;
			}
		}
		_tutorialIndex = -1;
		_tutorialInnerIndex = -1;
	}

	/**
	 * Returns the array position, not the id, or -1 for an unknown id.
	 */
	private int getTutorialMissionIndex(int mid){
		for(int i = 0; i < _tutorialDatas.length; ++i){
			if(mid == _tutorialDatas[i].getMid()){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Unknown ids are ignored. Done flags are not cleared here; resetLeadData does that.
	 */
	public void checkNewLeadDataStart(int mid){
		int index = getTutorialMissionIndex(mid);
		if(index >= 0){
			_tutorialIndex = index;
			_tutorialInnerIndex = 0;
			GlobalSession.getGame().setTutorialStart(true);
		}
	}
	
	/**
	 * Ignored unless mid is the active mission. All of its steps are marked done before
	 * deselecting.
	 */
	public void completeTutorial(int mid){
		LeadData data = getLeadData();
		if(data == null || mid != data._mid){
			return;
		}
		for(int i = 0; i < _tutorialCompleteFlags[_tutorialIndex].length; ++i){
			_tutorialCompleteFlags[_tutorialIndex][i] = true;
		}
		_tutorialIndex = -1;
		_tutorialInnerIndex = -1;
	}
	
	/**
	 * Example: place-farmland at step 0 with setLeadData(1) sets flag 0, moves to step 1 and aims
	 * the pointer right at (650, 17) scaled. The fourth matching action sets the last flag, so the
	 * mission is deselected and the pointer is not moved.
	 */
	public void setLeadData(int actionCode){
		if(_tutorialIndex < 0 || _tutorialInnerIndex < 0){
			return;
		}
		if(!checkLeadDataAction(actionCode)){
			return;
		}
		_tutorialCompleteFlags[_tutorialIndex][_tutorialInnerIndex] = true;
		_tutorialInnerIndex++;
		boolean isComplete = true;
		for(int i = 0; i < _tutorialCompleteFlags[_tutorialIndex].length; ++i){
			if(!_tutorialCompleteFlags[_tutorialIndex][i]){
				isComplete = false;
				break;
			}
		}

		if(isComplete){
			_tutorialIndex = -1;
			_tutorialInnerIndex = -1;
			return;
		}
		
		// After the first step (action 1), checkFarmlandStatus may jump the plant-wheat mission
		// ahead before the pointer is placed.
		if(actionCode == 1){
			checkFarmlandStatus();
		}
		setPointerPosition(_tutorialInnerIndex);
	}
	
	/**
	 * True only while a step is active and its action code equals actionCode.
	 */
	public boolean checkLeadDataAction(int actionCode){
		return (_tutorialIndex >= 0 && _tutorialInnerIndex >= 0 && actionCode == _tutorialDatas[_tutorialIndex]._cells[_tutorialInnerIndex].actionCode);
	}
	
	public boolean checkLeadDataMid(long mid){
		LeadData ld = getLeadData();
		return ld != null && ld._mid == mid;
	}
	
	/**
	 * Table coordinates are multiplied by the CoordinateMapper scale factors. A type matching none
	 * of the three directions leaves the previous direction. Visibility comes from the cell's
	 * inOpengl flag.
	 */
	private void setPointerPosition(int index){
		if(_tutorialIndex < 0 || _tutorialInnerIndex < 0){
			return;
		}
		LeadDataCell cell = _tutorialDatas[_tutorialIndex]._cells[index];
		float x = cell.arg01 * CoordinateMapper.getScaleX();
		float y = cell.arg02 * CoordinateMapper.getScaleY();
		_pointer.setXY(x, y);
		int type = cell.type;
		if(type == PointerType.Down.getIndex()){
			_pointer.setPointer(PointerType.Down);
		}else if(type == PointerType.Right.getIndex()){
			_pointer.setPointer(PointerType.Right);
		}else if(type == PointerType.Left.getIndex()){
			_pointer.setPointer(PointerType.Left);
		}
		_pointer.setVisible(cell.inOpengl);	
	}
	

	/**
	 * Ignored unless mid is the active mission. If step 0 is already done, the restart begins at
	 * step 1, and flags from the restart step onward are cleared. Example: plant-wheat with flag 0
	 * set restarts at step 1 (action 6) with flags 1 to 3 cleared.
	 */
	public void resetLeadData(int mid){
		if (_tutorialIndex < 0 || _tutorialInnerIndex < 0) {
			return;
		}
		LeadData leadData = _tutorialDatas[_tutorialIndex];
		if(leadData._mid != mid){
			return;
		}
		_tutorialInnerIndex = 0;
		if(_tutorialCompleteFlags[_tutorialIndex][0]){
			_tutorialInnerIndex = 1;
		}
		for(int i = _tutorialInnerIndex; i < _tutorialCompleteFlags[_tutorialIndex].length; ++i){
			_tutorialCompleteFlags[_tutorialIndex][i] = false;
		}
		setPointerPosition(_tutorialInnerIndex);
	}

	/**
	 * Only acts for plant-wheat. If any farmland has status 2 with plant fid 1, it jumps to step 3
	 * (action 11). Flags before the chosen step are set and later ones cleared, so the flags stay
	 * consistent with the index.
	 */
	private void checkFarmlandStatus(){
		if(_tutorialDatas[_tutorialIndex]._mid == MISSION_ID_PLANT_WHEET){
			MapSprite map = _pointer.getGame().getCurrentMap();
			int size = map.getData().getFacilitiesSize();
			for(int i = 0; i < size; ++i){
				Facility f = map.getData().getFacility(i);
				if(f instanceof Farmland){
					Farmland ff = (Farmland)f;
					if(ff.getFarmlandStatus() == 2
							&& ff.getPlant().getConfig().getFid() == 1){
						_tutorialInnerIndex = 3;
						break;
					}
				}
			}
			for(int i = 0; i < _tutorialInnerIndex; ++i){
				_tutorialCompleteFlags[_tutorialIndex][i] = true;
			}
			for(int i = _tutorialInnerIndex; i < _tutorialCompleteFlags[_tutorialIndex].length; ++i){
				_tutorialCompleteFlags[_tutorialIndex][i] = false;
			}
		}
	}
	
	/**
	 * Returns false and hides the pointer when no step is active or the step's inOpengl is false.
	 * Otherwise it shows the pointer and, for action codes 4, 6, 8 and 11, moves it over a
	 * facility: x is shifted left by half the pointer width and y moved by its height.
	 */
	public boolean checkLeadDatas(){
		if (_tutorialIndex < 0 || _tutorialInnerIndex < 0 || !_tutorialDatas[_tutorialIndex]._cells[_tutorialInnerIndex].inOpengl) {
			_pointer.setVisible(false);
			return false;
		}
		_pointer.setVisible(true);
		
		// Visibility follows menu item tag 1, and the target is whatever facility the map
		// currently holds.
		if(checkLeadDataAction(4)){
			MenuItem mi = _pointer.getGame().getMenuController().getMenuItemByTag(1);
			_pointer.setVisible(mi.isVisible());
			MapSprite map = _pointer.getGame().getCurrentMap();
			map.caclFacilityPos(map.getFacility());
			_pointer.setXY(map.getFacilityX() - _pointer.getWidth() / 2, map.getFacilityY() + _pointer.getHeight());
		}else if(checkLeadDataAction(6)){
			MapSprite map = _pointer.getGame().getCurrentMap();
			int size = map.getData().getFacilitiesSize();
			Farmland ff = null;
			// ff is reset to null on each non-matching farmland, so it is non-null after the loop
			// only on a match.
			for(int i = 0; i < size; ++i){
				Facility f = map.getData().getFacility(i);
				if(f instanceof Farmland){
					ff = (Farmland)f;
					if(ff.getFarmlandStatus() == 1){
						break;
					}else{
						ff = null;
					}
				}
			}
			_pointer.setVisible(false);
			if(ff != null){
				map.caclFacilityPos(ff);
				_pointer.setXY(map.getFacilityX() - _pointer.getWidth() / 2, map.getFacilityY() + _pointer.getHeight());
				_pointer.setVisible(true);
			}else{
				resetLeadData(MISSION_ID_PLANT_WHEET);
			}
		}else if(checkLeadDataAction(8)){
			MapSprite map = _pointer.getGame().getCurrentMap();
			int size = map.getData().getFacilitiesSize();
			Building b = null;
			for(int i = 0; i < size; ++i){
				Facility f = map.getData().getFacility(i);
				if(f instanceof Building){
					b = (Building)f;
					if(checkLeadDataMid(MISSION_ID_SPEEDUP_HOURSE)){
						if(b.getId() == 37 && b.getBuildingStatus() != 3){
							break;
						}
					}else if(checkLeadDataMid(MISSION_ID_UPGRADE_HOURSE)){
						int state = b.getBuildingStatus();
						if(b.getId() == 37 && (state == 4 || state == 2)&& b.getLevel() < b.getConfig().getMaxLevel()){
							break;
						}
					}
					b = null;
				}
			}
			_pointer.setVisible(false);
			if(b != null){
				map.caclFacilityPos(b);
				_pointer.setXY(map.getFacilityX() - _pointer.getWidth() / 2, map.getFacilityY() + _pointer.getHeight());
				_pointer.setVisible(true);
			}
		}
		else if(checkLeadDataAction(11)){
			MapSprite map = _pointer.getGame().getCurrentMap();
			
			int size = map.getData().getFacilitiesSize();
			Farmland ff = null;
			for(int i = 0; i < size; ++i){
				Facility f = map.getData().getFacility(i);
				if(f instanceof Farmland){
					ff = (Farmland)f;
					if(ff.canHarvest() && ff.getPlant().getConfig().getFid() == 1){
						break;
					}else{
						ff = null;
					}
				}
			}
			_pointer.setVisible(false);
			if(ff != null){
				map.caclFacilityPos(ff);
				_pointer.setXY(map.getFacilityX() - _pointer.getWidth() / 2, map.getFacilityY() + _pointer.getHeight());
				_pointer.setVisible(true);
			}
			
		}
		// True for any shown step, even when a branch above left the pointer hidden.
		return true;
	}
	
	public LeadData getLeadData(){
		if(_tutorialIndex >= 0 && _tutorialIndex < _tutorialDatas.length){
			return _tutorialDatas[_tutorialIndex];
		}
		return null;
	}
	
	/**
	 * Raw table value, not scaled as setPointerPosition does.
	 */
	public int getCurrentTutorialArg01(){
		LeadDataCell cell = getCurrentTutorialCell();
		return cell == null ? OUT_OF_SCREEN_ARG : cell.arg01;
	}

	public int getCurrentTutorialArg02(){
		LeadDataCell cell = getCurrentTutorialCell();
		return cell == null ? OUT_OF_SCREEN_ARG : cell.arg02;
	}

	public int[] getCurrentTutorialArgs(){
		LeadDataCell cell = getCurrentTutorialCell();
		return cell == null ? null : cell.args;
	}

	/**
	 * Null when no mission is active or the step index is outside the mission's cells.
	 */
	public LeadDataCell getCurrentTutorialCell(){
		LeadData data = getLeadData();
		return ((data == null || (_tutorialInnerIndex < 0 || _tutorialInnerIndex >= data._cells.length)) ? null : data._cells[_tutorialInnerIndex]);
	}
	
	/**
	 * True only while the current map is in add state and the current step expects action 4.
	 */
	public boolean isBuild(){
	    if(_tutorialIndex < 0 || _tutorialInnerIndex < 0){
	       return false;
	    }
	    MapSprite p = GlobalSession.getGame().getCurrentMap();
		boolean isBuild = p.isInAddState();
		if(isBuild && checkLeadDataAction(4)){
		    return true;
		}
		return false;
	}

	private static class LeadDatasModelHolder {
		public static final LeadDatasModel INSTANCE = new LeadDatasModel();
	}

}
