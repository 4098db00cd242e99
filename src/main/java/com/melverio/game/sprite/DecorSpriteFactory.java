/*
 * Pools DecorSprite instances: get returns the most recently freed one or builds a new one.
 */
package com.melverio.game.sprite;

import java.util.Stack;

public class DecorSpriteFactory {
    
    public static Stack<DecorSprite> _decorSprites = new Stack<DecorSprite>();
    
    public static DecorSprite get() {
        if (!_decorSprites.empty()) {
            return _decorSprites.pop();
        }
        return new DecorSprite();
    }
    
    public static void free(DecorSprite decorSprite) {
        // Stops animations and deselects before pooling, so a reused sprite starts unselected.
        decorSprite.destroyAnimation();
        decorSprite.setSelected(false);
        _decorSprites.push(decorSprite);
    }
}
