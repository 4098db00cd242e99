// Stand-in for the cocos2d-android engine's CCTextureCache (not on Maven Central): textures by key.
// addImage(String) decodes the image from the assets of CCDirector.theApp; addImage(Bitmap, String)
// registers an image made elsewhere (downloaded file, rendered text) under a key.
package org.cocos2d.nodes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.cocos2d.opengl.CCTexture2D;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CCTextureCache {
    private static final CCTextureCache _shared = new CCTextureCache();

    private final HashMap<String, CCTexture2D> _textures = new HashMap<String, CCTexture2D>();

    public static CCTextureCache sharedTextureCache() {
        return _shared;
    }

    /**
     * Returns the cached texture or decodes the asset; null when the asset is missing or unreadable.
     */
    public synchronized CCTexture2D addImage(String path) {
        CCTexture2D tex = _textures.get(path);
        if (tex != null || CCDirector.theApp == null) {
            return tex;
        }
        Bitmap image = null;
        try {
            InputStream in = CCDirector.theApp.getAssets().open(path);
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                image = BitmapFactory.decodeStream(in, null, opts);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        return image == null ? null : addImage(image, path);
    }

    public synchronized CCTexture2D addImage(Bitmap image, String key) {
        CCTexture2D tex = _textures.get(key);
        if (tex == null) {
            tex = new CCTexture2D(image);
            _textures.put(key, tex);
        }
        return tex;
    }

    public synchronized CCTexture2D getImage(String path) {
        return _textures.get(path);
    }

    /**
     * Drops the texture from the cache and frees its GL texture through CCDirector.gl.
     */
    public synchronized void removeTexture(CCTexture2D tex) {
        if (tex == null) {
            return;
        }
        Iterator<Map.Entry<String, CCTexture2D>> it = _textures.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == tex) {
                it.remove();
            }
        }
        tex.releaseTexture(CCDirector.gl);
    }

    /**
     * After a new GL context every texture name is gone: all textures are queued to load again.
     */
    public synchronized void resetAllTextures() {
        for (CCTexture2D tex : new ArrayList<CCTexture2D>(_textures.values())) {
            tex.reload();
        }
    }
}
