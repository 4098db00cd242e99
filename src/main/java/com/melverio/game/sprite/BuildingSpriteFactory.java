/*
 * Object pool for building sprites held on a static stack. free clears the animation and the
 * selection before pushing the sprite back for get to reuse.
 */
package com.melverio.game.sprite;

import java.util.Stack;

public class BuildingSpriteFactory {
	public static Stack<BuildingSprite> _buildingSprites = new Stack<BuildingSprite>();

	public static BuildingSprite get() {
		if (!_buildingSprites.empty()) {
			return _buildingSprites.pop();
		}
		return new BuildingSprite();
	}

	public static void free(BuildingSprite buildingSprite) {
		buildingSprite.destroyAnimation();
		buildingSprite.setSelected(false);
		_buildingSprites.push(buildingSprite);
	}
}
