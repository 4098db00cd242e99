/*
 * Pools RiverSprite instances in a shared static stack: get pops a recycled sprite or creates one,
 * and free clears its animation and selection before pushing it back.
 */
package com.melverio.game.sprite;

import java.util.Stack;

public class RiverSpriteFactory {
	
	public static Stack<RiverSprite> _riverSprites = new Stack<RiverSprite>();
	
	public static RiverSprite get(){
		if(!_riverSprites.empty()){
			return _riverSprites.pop();
		}
		return new RiverSprite();
	}

	public static void free(RiverSprite roadSprite){
		roadSprite.destroyAnimation();
		roadSprite.setSelected(false);
		_riverSprites.push(roadSprite);
	}
}
