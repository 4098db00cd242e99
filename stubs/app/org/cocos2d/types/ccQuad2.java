// Stand-in for the cocos2d-android engine's ccQuad2 (not on Maven Central): the texture coordinates
// of one quad, corners in the order bottom-left, bottom-right, top-left, top-right.
package org.cocos2d.types;

public class ccQuad2 {
    public final float[] coords = new float[8];

    public ccQuad2(float[] st) {
        System.arraycopy(st, 0, coords, 0, 8);
    }
}
