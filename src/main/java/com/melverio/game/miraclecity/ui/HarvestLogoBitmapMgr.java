/*
 * Loads and caches the small harvest-bubble logos, keeping one cache per kind keyed by id. Both
 * public getters build a path and share one lookup that, on a miss, asks BitmapManager for the
 * image scaled by 0.3 with its ratio kept.
 */
package com.melverio.game.miraclecity.ui;

import android.util.SparseArray;

import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.scale.ScaleType;

/**
 * The small logos in harvest bubbles: material_<mid>.png for a material, logo/farm_<fid>.png for a
 * crop. Null while a logo is not there.
 */
public class HarvestLogoBitmapMgr {
    private static final float LOGO_SCALE = 0.3f;

    private static HarvestLogoBitmapMgr _instance = new HarvestLogoBitmapMgr();

    private final SparseArray<Bitmap> _materials = new SparseArray<Bitmap>();
    private final SparseArray<Bitmap> _farms = new SparseArray<Bitmap>();

    public static HarvestLogoBitmapMgr getInstance() {
        return _instance;
    }

    private HarvestLogoBitmapMgr() {
    }

    public Bitmap getMaterialHarvestLogo(int mid) {
        return logo(_materials, mid, "material_" + mid + ".png");
    }

    public Bitmap getFarmHarvestLogo(int fid) {
        return logo(_farms, fid, "logo/farm_" + fid + ".png");
    }

    /**
     * Synchronized on the singleton, so both caches share one lock and two threads cannot load the
     * same logo at once.
     */
    private synchronized Bitmap logo(SparseArray<Bitmap> cache, int id, String path) {
        Bitmap b = cache.get(id);
        if (b == null) {
            b = BitmapManager.getInstance().getBitmapByPath(path, ScaleType.KeepRatio, LOGO_SCALE);
            // A failed load is not cached, so a later call tries the path again.
            if (b != null) {
                cache.put(id, b);
            }
        }
        return b;
    }
}
