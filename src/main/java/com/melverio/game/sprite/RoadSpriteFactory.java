/*
 * Recycles RoadSprite instances through a shared static stack, resetting animation and selection
 * on free so get can reuse them.
 */
package com.melverio.game.sprite;

import java.util.Stack;

public class RoadSpriteFactory {
	
	public static Stack<RoadSprite> _roadSprites = new Stack<RoadSprite>();
	
	public static RoadSprite get(){
		if(!_roadSprites.empty()){
			return _roadSprites.pop();
		}
		return new RoadSprite();
	}

	public static void free(RoadSprite roadSprite){
		roadSprite.destroyAnimation();
		roadSprite.setSelected(false);
		_roadSprites.push(roadSprite);
	}
}
