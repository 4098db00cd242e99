// Stand-in for the device's part of a run, under Robolectric: it starts the game server stand-in and points
// RequestController.HOST at it, installs the billing host, creates the activity as Android would, and does the
// GL thread's work (GL2DView's renderer callbacks with NullGL, frame after frame, 16 ms of clock each) while
// it runs the main looper. Touches go through the activity's dispatchTouchEvent, as the window would send them.
package host;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.ui.MiracleCityActivity;
import com.melverio.game.opengl.GL2DView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    public static final int WIDTH = 800;
    public static final int HEIGHT = 480;
    private static final long FRAME_MS = 16;

    public final ActivityController<MiracleCityActivity> controller;
    public final MiracleCityActivity activity;
    public final GL2DView view;
    private final NullGL _gl = new NullGL();

    /** Starts the game server stand-in (once per sandbox) and points RequestController.HOST at it. */
    public static String serve() throws IOException {
        String url = GameServer.start();
        System.setProperty("miraclecity.host", url);
        return url;
    }

    /** Starts the program: the application is already created by Robolectric; the activity and its GL surface. */
    public static Host launch() throws IOException {
        serve();
        Application app = RuntimeEnvironment.getApplication();
        BillingHost.install(app);
        return new Host(Robolectric.buildActivity(MiracleCityActivity.class).setup());
    }

    private Host(ActivityController<MiracleCityActivity> controller) {
        this.controller = controller;
        activity = controller.get();
        view = (GL2DView) activity.findViewById(R.id.id_game);
        view.onSurfaceCreated(_gl, null);
        view.onSurfaceChanged(_gl, WIDTH, HEIGHT);
    }

    /** One frame of the GL thread, then the main looper for the frame's time. */
    public void frame() {
        view.onDrawFrame(_gl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
    }

    /** Runs frames until the condition holds; the request thread gets real time between them. False on timeout. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            frame();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Runs frames for the given time of the game's clock. */
    public void run(long ms) {
        for (long t = 0; t < ms; t += FRAME_MS) {
            frame();
        }
    }

    /**
     * A tap at screen coordinates (origin top-left), down and up, as the window delivers it. No
     * frame runs between them: the map takes a tap only when the up comes within 200 ms of real
     * time, which a slow frame on a busy machine would overrun.
     */
    public void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        touch(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frame();
    }

    /** A drag from one point to another in steps. */
    public void drag(float x0, float y0, float x1, float y1, int steps) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        frame();
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.obtain(t, t + i * FRAME_MS, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
            frame();
        }
        touch(MotionEvent.obtain(t, t + (steps + 1) * FRAME_MS, MotionEvent.ACTION_UP, x1, y1, 0));
        frame();
    }

    /** The device's Back key, down and up. */
    public void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
    }

    private void touch(MotionEvent event) {
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The ids (resource names) of the views shown over the game, topmost last. */
    public List<String> shownViews() {
        List<String> names = new ArrayList<String>();
        ViewGroup root = activity.getRootView();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child != view && child.getId() != View.NO_ID) {
                names.add(activity.getResources().getResourceEntryName(child.getId()));
            }
        }
        return names;
    }

    /** Writes a PNG of the window's views (the GL layer draws nothing here); needs Robolectric's NATIVE graphics. */
    public File screenshot(File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
