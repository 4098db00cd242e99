/*
 * Keeps a growing pool of FacilityAnimation objects and hands them out to facilities, locking on
 * the pool list for every access. createFA parses a facility's animation configs. For each config
 * it takes a stopped animation from the pool, or a new one, then sets it up, loads its frames and
 * starts it. Animations go back to the pool simply by being ended, and nothing is ever removed
 * from it.
 */
package com.melverio.game.sprite;

import com.melverio.game.miraclecity.model.Facility;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.util.AnimationParser;

import java.util.ArrayList;

public class FacilityAnimationMgr {
	
	private Game _game;
	private ArrayList<FacilityAnimation> _list = new ArrayList<FacilityAnimation>(16);
	
	public FacilityAnimationMgr(Game game){
		_game = game;
	}
	
	/**
	 * Ending every pooled animation makes all of them available again to getAnEmptyFA.
	 */
	public void init(){
		synchronized (_list) {
			for(int i = 0;i<_list.size();i++){
				FacilityAnimation fa = _list.get(i);
				fa.end();
			}
		}
	}

	public ArrayList<FacilityAnimation> createFA(Facility facility){
		synchronized (_list) {
			ArrayList<AnimationParser.AnimationConfig> acs = AnimationParser.parse(facility);
			// A null result tells the sprite that this facility has no animations.
			if(acs == null || acs.size() == 0) return null;
			
			ArrayList<FacilityAnimation> faList = new ArrayList<FacilityAnimation>();
			for(int i = 0; i< acs.size();i++){
				AnimationParser.AnimationConfig ac = acs.get(i);
				// The lookup matches on the facility's type, the facility's id and the config
				// level.
				FacilityAnimation facilityAnimation = getAnEmptyFA(facility.getType(), facility.getId(), ac._level);
				facilityAnimation.setType(facility.getType());
				facilityAnimation.setId(ac._id);
				facilityAnimation.setDelay(ac._timePerFrame);
				facilityAnimation.setXY(ac._x, ac._y);
				facilityAnimation.setIndex(ac._index);
				facilityAnimation.setLevel(ac._level);
				facilityAnimation.addFrames(ac._pics);
				// Once started, the animation is skipped by getAnEmptyFA until something calls end
				// on it.
				facilityAnimation.start();
				faList.add(facilityAnimation);
			}
			return faList;
		}
	}
	
	/**
	 * The first stopped animation is the fallback, and an exact type, id and level match wins.
	 * With pool [started A, stopped B of type 2, stopped C matching (1,5,0)], a request for
	 * (1,5,0) gets C and a request for (3,9,0) gets B.
	 */
	private FacilityAnimation getAnEmptyFA(int type,long id,int level){
		synchronized (_list) {
			FacilityAnimation result = null;
			for(int i = 0;i<_list.size();i++){
				FacilityAnimation fa = _list.get(i);
				if(!fa.started()){
					if(result == null){
						result = fa;
					}
					if(fa.getType() == type 
							&& fa.getId() == id 
							&& fa.getLevel() == level){
						result = fa;
						break;
					}
				}
			}
			
			if(result == null){
				// Zero id and delay are overwritten by createFA right after; the lock is
				// reentrant, so calling this from createFA is fine.
				result = new FacilityAnimation(_game, 0, 0);
				_list.add(result);
			}
			return result;
		}
	}
	

}
