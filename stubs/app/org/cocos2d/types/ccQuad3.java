// Stand-in for the cocos2d-android engine's ccQuad3 (not on Maven Central): the x, y, z of one quad's
// corners in the order bottom-left, bottom-right, top-left, top-right.
package org.cocos2d.types;

public class ccQuad3 {
    public final float[] coords;

    public ccQuad3(float blx, float bly, float blz, float brx, float bry, float brz,
            float tlx, float tly, float tlz, float trx, float try_, float trz) {
        coords = new float[] { blx, bly, blz, brx, bry, brz, tlx, tly, tlz, trx, try_, trz };
    }
}
