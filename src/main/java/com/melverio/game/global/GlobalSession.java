/*
 * Keeps process-wide state in static fields: the application context, the asset manager and the
 * current Game. init takes an Activity and ends it when the display is not wider than tall or its
 * size fails Screen.isSupported. On the first accepted call it stores the context and assets and
 * gives the 800 by 480 design size to the coordinate mapper and bitmap scaler. scaleConstants then
 * converts each public field of MiracleConfigs with that mapper.
 */
package com.melverio.game.global;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.Display;
import android.widget.Toast;

import com.melverio.game.layout.Screen;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.miraclecity.ui.MiracleConfigs;
import com.melverio.game.opengl.scale.BmpScaler;
import com.melverio.game.opengl.scale.CoordinateMapper;

import java.lang.reflect.Field;

public class GlobalSession {

    private static boolean _initedflag = false;
    private static AssetManager _assetMgr;
    private static Context _context;

    private static Game _game;


    /**
     * Returns true only when the display is landscape. A failed size check returns false without
     * setting the flag, so a later call tries setup again. Synchronized on the class so two
     * callers cannot both run first-time setup.
     */
    synchronized public static boolean init(Activity act) {

        boolean ret = false;
        Display dis = act.getWindowManager().getDefaultDisplay();

        if (!checkOrientation(dis)) {
            act.finish();
        } else {
            if (!_initedflag) {

                _context = act.getApplicationContext();
                if (!Screen.isSupported(dis.getWidth(), dis.getHeight(), true)) {
                    Toast.makeText(_context, "DONOT SUPPORT YOUR DEVICE!", Toast.LENGTH_LONG).show();
                    act.finish();
                    return ret;
                }
                _assetMgr = act.getAssets();

                CoordinateMapper.INSTANCE.setDesigned(Constants.DESIGNED_SCREEN_WIDTH, Constants.DESIGNED_SCREEN_HEIGHT);
                BmpScaler.INSTANCE.setBitmapOriginal(Constants.DESIGNED_SCREEN_WIDTH, Constants.DESIGNED_SCREEN_HEIGHT, true);

                _initedflag = true;
            }
            ret = true;
        }

        return ret;
    }

    private static boolean checkOrientation(Display dis) {
        int cw = dis.getWidth();
        int ch = dis.getHeight();
        // Strict test: a square display counts as portrait and finishes the activity.
        if (ch < cw) {
            return true;
        }
        return false;
    }

    public static AssetManager getAssetMgr() {
        return _assetMgr;
    }

    public static Context getApplicationContext() {
        return _context;
    }

    public static void setGame(Game game) {
        _game = game;
    }

    public static Game getGame() {
        return _game;
    }

    public static void scaleConstants() {
        try {
            MiracleConfigs.init();
            Field[] fields = MiracleConfigs.class.getFields();
            for (Field f : fields) {
                // Every public field must be a static Float; an instance field or another type
                // throws here, and the catch rethrows it as an unchecked exception.
                float value = (Float) f.get(null);

                f.set(null, CoordinateMapper.INSTANCE.genGameLength(value));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
