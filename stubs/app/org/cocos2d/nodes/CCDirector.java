// Stand-in for the cocos2d-android engine's CCDirector (not on Maven Central): only the two static
// fields this project reads and writes, the current activity and the renderer's GL10.
package org.cocos2d.nodes;

import android.app.Activity;

import javax.microedition.khronos.opengles.GL10;

public class CCDirector {
    public static Activity theApp;
    public static GL10 gl;
}
