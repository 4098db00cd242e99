/*
 * Static pool of FarmSprite objects: get reuses a freed sprite or builds a new one.
 */
package com.melverio.game.sprite;

import java.util.Stack;

public class FarmSpriteFactory {

	public static Stack<FarmSprite> _farmSprites = new Stack<FarmSprite>();

	public static FarmSprite get() {
		return !_farmSprites.empty() ? _farmSprites.pop() : new FarmSprite();
	}

	public static void free(FarmSprite farmSprite) {
		// Ends animations and clears selection so a reused sprite starts fresh.
		farmSprite.destroyAnimation();
		farmSprite.setSelected(false);
		_farmSprites.push(farmSprite);
	}

}
