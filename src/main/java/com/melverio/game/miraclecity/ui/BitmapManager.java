package com.melverio.game.miraclecity.ui;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.melverio.game.global.GlobalSession;
import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.Decor;
import com.melverio.game.miraclecity.model.Facility;
import com.melverio.game.miraclecity.model.Farmland;
import com.melverio.game.miraclecity.model.RequestController;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.scale.ScaleType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;

/**
 * GL bitmaps by path. An image comes from the assets, else from the files already downloaded under
 * the app's files dir ("res/" + path), else it is queued for download from the game server
 * (HOST + "/game/res/" + path). The first queued image asks the player (message 122); downloading
 * runs while the download flag is set. Textures are kept in CCTextureCache under their path.
 * Names: building/<bid>_<level>.png, building/site_<size>.png (built or upgraded), farmland/<lid>.png,
 * farm/<fid>_<growth stage 0..3>.png (planted), decor/<did>.png,
 * default/<type>_<size>.png, footprint/invalid_<size>.png and footprint/outline_<size>.png,
 * road/<did>_<piece>.png, river/<did>_a_<piece>.png and river/<did>_b_<piece>.png.
 */
public class BitmapManager {
    private static final float MAP_SCALE = 0.4f;
    private static final long RETRY_TIME = 10 * 1000;
    private static final int PIECES = 9;

    private static BitmapManager _instance = new BitmapManager();

    private final HashMap<String, Bitmap> _bitmaps = new HashMap<String, Bitmap>();
    /** Paths found neither in the assets nor on disk; cleared when a download lands. */
    private final HashSet<String> _missing = new HashSet<String>();
    /** Faces, default faces and animation frames: the textures removeTextureNotInPathList may drop. */
    private final HashSet<String> _mapPaths = new HashSet<String>();

    private final LinkedHashSet<String> _queue = new LinkedHashSet<String>();
    private final HashSet<String> _failed = new HashSet<String>();
    private int _done;
    private boolean _downloading;
    private boolean _downloadFlag;
    private boolean _asked;
    private Thread _thread;

    public static BitmapManager getInstance() {
        return _instance;
    }

    private BitmapManager() {
    }

    private static Context context() {
        return CCDirector.theApp != null ? CCDirector.theApp : GlobalSession.getApplicationContext();
    }

    /** Where a downloaded image is kept. */
    public static File getDownloadedFile(Context context, String path) {
        return new File(new File(context.getFilesDir(), "res"), path);
    }

    public Bitmap getBitmapByPath(String path, ScaleType type, float modelScale) {
        return bitmap(path, type, modelScale, true);
    }

    /** Null when the image is neither in the app nor downloaded yet. */
    public Bitmap getBitmapByPathWithoutDownload(String path, ScaleType type, float modelScale) {
        return bitmap(path, type, modelScale, false);
    }

    public Bitmap getAnimationBitmapByPath(String path, ScaleType type, float modelScale) {
        synchronized (this) {
            _mapPaths.add(path);
        }
        return bitmap(path, type, modelScale, true);
    }

    /**
     * The facility's own face, or null while it is not there. The path is stored on the facility
     * either way.
     */
    public Bitmap getBitmapByFacility(Facility facility) {
        String path;
        if (facility instanceof Building) {
            Building b = (Building) facility;
            // Scaffolding while it is built or upgraded, as long as no animation shows either.
            if (b.getBuildingStatus() == Building.STATUS_IS_UPGRADING
                    || b.getBuildingStatus() == Building.STATUS_IS_BUILDING && b.getSid() != -1) {
                path = "building/site_" + b.getSize() + ".png";
            } else {
                path = "building/" + b.getId() + "_" + b.getLevel() + ".png";
            }
        } else if (facility instanceof Farmland && ((Farmland) facility).getPlant() != null) {
            // Growth stage 0..3: the farmland drops this path whenever the stage changes.
            Farmland f = (Farmland) facility;
            path = "farm/" + f.getPlant().getConfig().getFid() + "_" + f.getDurationPercent() / 26 + ".png";
        } else if (facility instanceof Farmland) {
            path = "farmland/" + facility.getId() + ".png";
        } else {
            path = "decor/" + facility.getId() + ".png";
        }
        facility.setBitmapLocalPath(path);
        synchronized (this) {
            _mapPaths.add(path);
        }
        return bitmap(path, ScaleType.KeepRatio, MAP_SCALE, true);
    }

    /** A plain face by type and size, shown until the real one is there. */
    public Bitmap getDefaultBitmapByFacility(Facility facility) {
        String path = "default/" + facility.getType() + "_" + facility.getSize() + ".png";
        facility.setBitmapDefaultPath(path);
        synchronized (this) {
            _mapPaths.add(path);
        }
        return bitmap(path, ScaleType.KeepRatio, MAP_SCALE, false);
    }

    /** The base under a facility at a spot where it cannot stand. */
    public Bitmap getBitmapBySize(int size) {
        return bitmap("footprint/invalid_" + size + ".png", ScaleType.KeepRatio, MAP_SCALE, false);
    }

    /** The outline under a facility not yet saved or selected. */
    public Bitmap getBitmap02BySize(int size) {
        return bitmap("footprint/outline_" + size + ".png", ScaleType.KeepRatio, MAP_SCALE, false);
    }

    public CCTexture2D[] getTextures1ByRiver(Decor decor) {
        return textures("river/" + decor.getId() + "_a_");
    }

    public CCTexture2D[] getTextures2ByRiver(Decor decor) {
        return textures("river/" + decor.getId() + "_b_");
    }

    /** The road pieces (see RoadSprite). */
    public CCTexture2D[] getTexturesByRoad(Decor decor) {
        return textures("road/" + decor.getId() + "_");
    }

    /**
     * The nine pieces of a road or river animation frame; null unless all are in the app or
     * downloaded (they are not downloaded on their own).
     */
    private CCTexture2D[] textures(String prefix) {
        CCTexture2D[] result = new CCTexture2D[PIECES];
        for (int i = 0; i < PIECES; i++) {
            result[i] = texture(prefix + i + ".png", false);
            if (result[i] == null) {
                return null;
            }
        }
        return result;
    }

    /**
     * Drops the facility and animation textures whose path is not in the list.
     */
    public void removeTextureNotInPathList(List<String> pathList) {
        ArrayList<String> drop = new ArrayList<String>();
        synchronized (this) {
            for (String path : _mapPaths) {
                if (!pathList.contains(path)) {
                    drop.add(path);
                }
            }
            _mapPaths.removeAll(drop);
            Iterator<String> it = _bitmaps.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (drop.contains(key.substring(0, key.indexOf('|')))) {
                    it.remove();
                }
            }
        }
        CCTextureCache cache = CCTextureCache.sharedTextureCache();
        for (String path : drop) {
            CCTexture2D tex = cache.getImage(path);
            if (tex != null) {
                cache.removeTexture(tex);
            }
        }
    }

    private Bitmap bitmap(String path, ScaleType type, float modelScale, boolean download) {
        String key = path + "|" + type + "|" + modelScale;
        synchronized (this) {
            Bitmap b = _bitmaps.get(key);
            if (b != null) {
                return b;
            }
        }
        CCTexture2D tex = texture(path, download);
        if (tex == null) {
            return null;
        }
        Bitmap b = new Bitmap(tex, type, modelScale);
        synchronized (this) {
            _bitmaps.put(key, b);
        }
        return b;
    }

    private CCTexture2D texture(String path, boolean download) {
        CCTextureCache cache = CCTextureCache.sharedTextureCache();
        CCTexture2D tex = cache.getImage(path);
        if (tex != null) {
            return tex;
        }
        boolean known;
        synchronized (this) {
            known = _missing.contains(path);
        }
        if (!known) {
            tex = cache.addImage(path);
            if (tex == null) {
                File file = getDownloadedFile(context(), path);
                android.graphics.Bitmap image = file.isFile() ? decode(file) : null;
                if (image != null) {
                    tex = cache.addImage(image, path);
                }
            }
        }
        if (tex == null) {
            synchronized (this) {
                _missing.add(path);
                if (download) {
                    enqueue(path);
                }
            }
        }
        return tex;
    }

    private static android.graphics.Bitmap decode(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    // ---- download ----

    private synchronized void enqueue(String path) {
        if (_failed.contains(path) || _queue.contains(path)) {
            return;
        }
        if (_queue.isEmpty()) {
            _done = 0;
        }
        _queue.add(path);
        if (!_asked && GlobalSession.getGame() != null) {
            _asked = true;
            GlobalSession.getGame().getHandler().sendEmptyMessage(
                    MiracleCityActivity.HANDLER_MSG_UPDATE_DIALOG_SHOW);
        }
        if (_thread == null) {
            _thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    download();
                }
            }, "BitmapManager");
            _thread.setDaemon(true);
            _thread.start();
        }
        notifyAll();
    }

    /** 0 nothing to download, 1 paused or waiting, 2 downloading. */
    public synchronized int getDownloadingStatus() {
        if (_queue.isEmpty()) {
            return 0;
        }
        return _downloading ? 2 : 1;
    }

    /** Share of this round's images already handled, 0..100. */
    public synchronized float getDownloadingPercent() {
        int total = _done + _queue.size();
        return total == 0 ? 0 : 100f * _done / total;
    }

    public synchronized boolean getDownloadFlag() {
        return _downloadFlag;
    }

    /** True lets the download run, false pauses it after the current image. */
    public synchronized void setDownloadFlag(boolean flag) {
        _downloadFlag = flag;
        notifyAll();
    }

    /** The HUD icon shows once the player has been asked. */
    public synchronized boolean getShowDownloadingIcon() {
        return _asked;
    }

    private void download() {
        while (true) {
            String path;
            synchronized (this) {
                while (_queue.isEmpty() || !_downloadFlag) {
                    _downloading = false;
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                path = _queue.iterator().next();
                _downloading = true;
            }
            int code;
            try {
                code = fetch(path);
            } catch (IOException e) {
                code = -1;
            }
            synchronized (this) {
                if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NOT_FOUND) {
                    _queue.remove(path);
                    _done++;
                    if (code == HttpURLConnection.HTTP_OK) {
                        _missing.remove(path);
                    } else {
                        _failed.add(path);
                    }
                } else {
                    // Waiting: the flag stays set and the image is tried again later.
                    _downloading = false;
                    try {
                        wait(RETRY_TIME);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Saves HOST/game/res/<path> to its local file; returns the HTTP status.
     */
    private int fetch(String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(RequestController.HOST + "/game/res/"
                + path).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return code;
            }
            File file = getDownloadedFile(context(), path);
            File part = new File(file.getPath() + ".part");
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot save " + file);
            }
            return code;
        } finally {
            conn.disconnect();
        }
    }
}
