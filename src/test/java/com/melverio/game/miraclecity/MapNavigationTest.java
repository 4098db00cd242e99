/*
 * Tests for panning and zooming the city map and for moving between the main city and a branch
 * city, each run by NewProcessRunner. Each test first sets up the account on the game server, then
 * logs a player in, so the client loads what the server holds. It then drives the game with touch
 * events and menu taps. Results are checked both in the client's models and on the server's
 * account. Helpers convert between map coordinates, GL coordinates whose y grows upward, and
 * screen coordinates whose y grows downward. Touch events take screen y, so they flip GL y with
 * Host.HEIGHT minus y.
 */
package com.melverio.game.miraclecity;

import static com.melverio.game.miraclecity.Player.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.MapsModel;
import com.melverio.game.miraclecity.ui.MenuController;
import com.melverio.game.scale.ViewController;
import com.melverio.game.sprite.AbstractSprite;

import host.GameAccount;
import host.GameServer;
import host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The map view and moving between the main city and the branch cities. */
@RunWith(NewProcessRunner.class)
public class MapNavigationTest {
    /**
     * The one passport used by every test here; SOUTH is the map type the south road sign leads
     * to, as currentMapType shows after a move.
     */
    static final String ANN = "ann@example.com";
    static final int SOUTH = 2;

    /**
     * Ends the player after every test, whether it passed or failed.
     */
    @After
    public void quit() {
        Player.quitCurrent();
    }

    // ---------------------------------------------------------------- helpers

    /** The account the server holds before the player logs in. */
    static GameAccount account(int level, int coin, int... branchMaps) throws Exception {
        // Each branch map is given size 20, which roadSignsMoveBetweenTheMainCityAndABranchCity
        // reads back as the branch city's size; the main city reports 30.
        GameAccount a = Player.account(ANN, "Ann");
        a.level = level;
        a.coin = coin;
        for (int m : branchMaps) a.maps.put(m, 20);
        return a;
    }

    /** A player of that account, logged in on a fresh install. */
    static Player player(int level, int coin, int... branchMaps) throws Exception {
        // The returned account is not needed here: login reads the account the server now holds
        // for ANN.
        account(level, coin, branchMaps);
        return login();
    }

    static Player login() throws Exception {
        Player p = Player.login(ANN);
        p.host.run(100); // with the login's 200 ms, the 300 ms these tests have always given the game after logging in
        return p;
    }

    /**
     * Indices 2 and 5 of an android.graphics.Matrix's values are its x and y translation, so this
     * is where the map's origin sits.
     */
    static float[] translation(Player p) {
        float[] v = new float[9];
        p.game().getCurrentMap().getViewController().getMatrix().getValues(v);
        return new float[] { v[2], v[5] };
    }

    static AbstractSprite sign(Player p, String name) throws Exception {
        return (AbstractSprite) field(p.game().getCurrentMap(), name);
    }

    /** Drags the map through its middle so that the sprite comes towards the screen centre; its centre (GL). */
    static float[] bringOnScreen(Player p, AbstractSprite s) {
        ViewController vc = p.game().getCurrentMap().getViewController();
        // The sprite's centre in map coordinates, turned into GL coordinates below.
        float cx = s.getX() + s.getWidth() / 2, cy = s.getY() + s.getHeight() / 2;
        vc.getTransformGL();
        // dx is how far the map must move right to bring the sprite's centre to the screen centre.
        // dy uses GL y minus half the height because GL y grows upward while the drag runs in
        // screen y. For example, with the centre at x 400 and the sprite at GL x 600, dx is -200.
        float dx = Host.WIDTH / 2 - vc.getGLX(cx, cy), dy = vc.getGLY(cx, cy) - Host.HEIGHT / 2;
        // The drag runs symmetrically through the screen middle, half of dx on either side: from x
        // 500 to 300 in the example. Both ends stay on screen whenever the distance is under a
        // screen's width. Where the map's edge stops the pan, the sprite only comes towards the
        // centre, hence the re-read below.
        p.host.drag(Host.WIDTH / 2 - dx / 2, Host.HEIGHT / 2 - dy / 2, Host.WIDTH / 2 + dx / 2, Host.HEIGHT / 2 + dy / 2, 8);
        vc.getTransformGL();
        // Read after the drag so the tap lands on where the sprite really ended up, not where it
        // was aimed.
        return new float[] { vc.getGLX(cx, cy), vc.getGLY(cx, cy) };
    }

    static void tapOnMap(Player p, AbstractSprite s) {
        float[] at = bringOnScreen(p, s);
        p.tapGL(at[0], at[1]);
    }

    /** A tap on the road sign; true if the progress overlay showed before the next frame drew the new city. */
    static boolean tapSignSeeingOverlay(Player p, AbstractSprite s) {
        // The touch is dispatched by hand, not through tapGL, so the overlay can be checked
        // between the press and the frame that draws the new city.
        float[] at = bringOnScreen(p, s);
        long t = SystemClock.uptimeMillis();
        // Screen y is Host.HEIGHT minus GL y, since the two axes point opposite ways.
        p.host.activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], Host.HEIGHT - at[1], 0));
        // One frame between press and release lets the game see the press down before the lift, 50
        // ms later by the events' own clock.
        p.host.frame();
        p.host.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], Host.HEIGHT - at[1], 0));
        // Runs the work posted to the main thread by the tap, so the overlay is either shown by
        // now or was never shown.
        shadowOf(Looper.getMainLooper()).idle();
        boolean overlay = p.shows("id_progressbar_bg");
        // Gives the city change time to finish, so the caller sees the new map and no overlay.
        p.host.run(200);
        return overlay;
    }

    static boolean visible(Player p, int tag) {
        return p.game().getMenuController().getMenuItemByTag(tag).isVisible();
    }

    static int visibility(Player p, int viewId) {
        return p.host.activity.findViewById(viewId).getVisibility();
    }

    static int currentMapType(Player p) {
        return p.game().getCurrentMap().getData().getType();
    }

    /** The error box's text, closed with its OK button. */
    static String errorBox(Player p) {
        // Fails the test if no confirm box appears, rather than reading text from a closed box.
        assertTrue(p.waitFor("id_confirm"));
        String text = p.text(R.id.id_confirm_text);
        p.click(R.id.id_confirm_ok);
        return text;
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void dragPansTheMapAndTheZoomButtonCyclesThreeScales() throws Exception {
        Player p = player(1, 2000);
        float[] before = translation(p);
        // Moving the finger 100 px left and 40 px up shifts the matrix by -100 in x but +40 in y,
        // as the assertions below check: its y translation runs opposite to screen y.
        p.host.drag(400, 240, 300, 200, 5);
        float[] after = translation(p);
        assertEquals(before[0] - 100, after[0], 0.01);
        assertEquals(before[1] + 40, after[1], 0.01);
        // a drag far past the edge stops where the map's corner meets the screen's
        p.host.drag(200, 100, 700, 400, 10);
        // The finger moves 500 px right, far more than the room left, and the x translation stops
        // at 0.
        assertEquals(0, translation(p)[0], 0.01);

        ViewController vc = p.game().getCurrentMap().getViewController();
        // Each row is the zoom icon tapped and the one that must show afterwards, so three taps go
        // 1 to 2 to 3 and back to 1.
        int[][] steps = { { MenuController.SCALE_TAG1, MenuController.SCALE_TAG2 },
                { MenuController.SCALE_TAG2, MenuController.SCALE_TAG3 },
                { MenuController.SCALE_TAG3, MenuController.SCALE_TAG1 } };
        // Target scales as multiples of MIN_SCALE: 1.5x, then 2.5x, then back to 1x.
        float[] targets = { 1.5f, 2.5f, 1f };
        assertTrue(visible(p, MenuController.SCALE_TAG1));
        for (int i = 0; i < steps.length; i++) {
            float target = targets[i] * ViewController.MIN_SCALE;
            // Taken before the tap, while the scale is still the old one. The wait below then
            // accepts any scale reached on the far side of the target, for a scale that moves
            // there over several frames.
            boolean up = target > vc.getScale();
            p.tapMenu(steps[i][0]);
            // Waits up to 5000 ms for the zoom to reach its target.
            assertTrue(p.host.runUntil(() -> up ? vc.getScale() >= target : vc.getScale() <= target, 5000));
            assertEquals(Arrays.asList(steps[i][1]), visibleScaleTags(p));
        }
        assertEquals(ViewController.MIN_SCALE, vc.getScale(), 0.001);
    }

    @Test
    public void pinchZoomsTheMapWithinItsLimitsAndTheZoomIconFollows() throws Exception {
        Player p = player(1, 2000);
        ViewController vc = p.game().getCurrentMap().getViewController();
        float min = ViewController.MIN_SCALE;
        pinch(p, 120, 240);
        // Spreading the fingers from 120 to 240 px apart doubles the scale from the MIN_SCALE the
        // map starts at.
        assertEquals(2 * min, vc.getScale(), 0.01);
        assertEquals(Arrays.asList(MenuController.SCALE_TAG2), visibleScaleTags(p));
        // spread further: stops at the largest scale
        pinch(p, 120, 400);
        // 120 to 400 px would multiply the scale by about 3.3, and the test expects it to be cut
        // at MAX_SCALE.
        assertEquals(ViewController.MAX_SCALE, vc.getScale(), 0.01);
        assertEquals(Arrays.asList(MenuController.SCALE_TAG3), visibleScaleTags(p));
        // pinched back: stops at the smallest
        pinch(p, 400, 100);
        // 400 to 100 px would quarter the scale, and the test expects it to be held at MIN_SCALE.
        assertEquals(min, vc.getScale(), 0.01);
        assertEquals(Arrays.asList(MenuController.SCALE_TAG1), visibleScaleTags(p));
    }

    /** Two fingers on the middle of the screen, moved from that many pixels apart to that many. */
    static void pinch(Player p, float from, float to) {
        long down = SystemClock.uptimeMillis();
        // Pointer index 1 packed into the action, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        fingers(p, down, MotionEvent.ACTION_DOWN, 1, from);
        fingers(p, down, MotionEvent.ACTION_POINTER_DOWN | second, 2, from);
        // Eight moves, each a linear step between the two spreads: from 120 to 240, step 4 has
        // them 180 px apart.
        for (int i = 1; i <= 8; i++) {
            fingers(p, down, MotionEvent.ACTION_MOVE, 2, from + (to - from) * i / 8);
        }
        fingers(p, down, MotionEvent.ACTION_POINTER_UP | second, 2, to);
        fingers(p, down, MotionEvent.ACTION_UP, 1, to);
    }

    /**
     * Both fingers sit on the horizontal centre line, finger 0 half the spread to the left and
     * finger 1 half to the right. With a spread of 120 they sit 60 px either side of the centre.
     */
    static void fingers(Player p, long down, int action, int count, float apart) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = Host.WIDTH / 2 + (i == 0 ? -apart : apart) / 2;
            at[i].y = Host.HEIGHT / 2;
        }
        // The down time is shared by every event of one gesture while the event time is now, as a
        // real gesture reports. The event is recycled once dispatched and a frame runs so the game
        // acts on it.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, ids, at, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        p.host.activity.dispatchTouchEvent(e);
        e.recycle();
        p.host.frame();
    }

    /**
     * Checked in the order TAG1, TAG2, TAG3, so the list shows both which icons are up and that
     * just one of them is.
     */
    static List<Integer> visibleScaleTags(Player p) {
        List<Integer> tags = new ArrayList<Integer>();
        for (int tag : new int[] { MenuController.SCALE_TAG1, MenuController.SCALE_TAG2, MenuController.SCALE_TAG3 }) {
            if (visible(p, tag)) tags.add(tag);
        }
        return tags;
    }

    @Test
    public void sideMenuGoesDownAndUpAndTheCoinPanelUnfoldsMaterials() throws Exception {
        GameAccount a = account(1, 2000);
        // Materials 1, 2 and 3 come back in the unfolded coin panel as its wood, stone and metal
        // counts, 7, 4 and 2.
        a.materials.put(1, 7);
        a.materials.put(2, 4);
        a.materials.put(3, 2);
        Player p = login();
        int[] side = { MenuController.BEGIN_EDIT_TAG, MenuController.WAREGOUSE_TAG, MenuController.GIFT_TAG };
        // Folding the side menu hides edit, warehouse and gift and swaps the down button for up,
        // while the market stays.
        p.tapMenu(MenuController.DOWN_TAG);
        for (int tag : side) assertFalse(visible(p, tag));
        assertFalse(visible(p, MenuController.DOWN_TAG));
        assertTrue(visible(p, MenuController.UP_TAG));
        assertTrue(visible(p, MenuController.MARKET_TAG));
        p.tapMenu(MenuController.UP_TAG);
        for (int tag : side) assertTrue(visible(p, tag));
        assertTrue(visible(p, MenuController.DOWN_TAG));
        assertFalse(visible(p, MenuController.UP_TAG));

        AbstractSprite coins = (AbstractSprite) field(p.game(), "_coinSprite");
        float foldedHeight = coins.getHeight();
        // Taps the coin sprite at its centre, in GL coordinates.
        p.tapGL(coins.getX() + coins.getWidth() / 2, coins.getY() + coins.getHeight() / 2);
        assertTrue((Boolean) field(coins, "_isExpanded"));
        assertTrue(coins.getHeight() > foldedHeight);
        assertEquals(Arrays.asList(7, 4, 2), Arrays.asList(field(coins, "_wood"), field(coins, "_stone"), field(coins, "_metal")));
        // a press anywhere else folds it
        p.tapGL(400, 240);
        assertFalse((Boolean) field(coins, "_isExpanded"));
        assertEquals(foldedHeight, coins.getHeight(), 0.01);
    }

    @Test
    public void roadSignsMoveBetweenTheMainCityAndABranchCity() throws Exception {
        Player p = player(3, 2000, SOUTH);
        // The overlay must show for the move itself and be gone after it.
        assertTrue(tapSignSeeingOverlay(p, sign(p, "_southRoadSign")));
        assertFalse(p.shows("id_progressbar_bg"));
        assertEquals(SOUTH, currentMapType(p));
        // 20 is the size account() gave every branch map.
        assertEquals(20, p.game().getCurrentMap().getData().getSize());
        // on the south city the north sign leads back
        assertTrue(tapSignSeeingOverlay(p, sign(p, "_northRoadSign")));
        assertFalse(p.shows("id_progressbar_bg"));
        assertEquals(1, currentMapType(p));
        assertEquals(30, p.game().getCurrentMap().getData().getSize());
    }

    @Test
    public void afterALogoutInABranchCityItsSignStillLeadsThere() throws Exception {
        Player p = player(3, 2000, SOUTH);
        assertTrue(tapSignSeeingOverlay(p, sign(p, "_southRoadSign")));
        p.tapMenu(23);
        assertTrue(p.waitFor("id_option_background"));
        p.click(R.id.id_option_logout);
        p.signIn(ANN, "secret", R.id.id_register_login);
        assertTrue(p.waitLoggedIn());
        // With the 200 ms of logging in, the same 300 ms that login() gives.
        p.host.run(300);
        // After logging in again, the game starts in the main city, type 1, although the player
        // left from the south city.
        assertEquals(1, currentMapType(p));
        assertTrue(tapSignSeeingOverlay(p, sign(p, "_southRoadSign")));
        assertEquals(SOUTH, currentMapType(p));
    }

    @Test
    public void buyingABranchCityOpensItsEmptyArea() throws Exception {
        Player p = player(3, 2500);
        tapOnMap(p, sign(p, "_southRoadSign"));
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(p.string(R.string.title_extendmap), p.text(R.id.id_confirm_title));
        // 2500 coins less the 2000 asked leaves the 500 checked below on the client and on the
        // server.
        assertEquals("2000", p.text(R.id.id_confirm_extend_cost));
        assertEquals(View.VISIBLE, visibility(p, R.id.id_confirm_sure));
        p.click(R.id.id_confirm_sure);
        assertFalse(p.shows("id_confirm"));
        // the client is on the south city at once; its area shows when the server has answered
        assertEquals(SOUTH, ((Integer) field(p.game().getCurrentMap(), "_type")).intValue());
        // Waits for the server's answer to bring the south city's data, since until then the map
        // has its type but may have no data.
        assertTrue(p.until(() -> p.game().getCurrentMap().getData() != null && !p.shows("id_progressbar_bg")));
        assertEquals(SOUTH, currentMapType(p));
        // The newly bought city holds no facilities.
        assertEquals(0, p.game().getCurrentMap().getData().getFacilitiesSize());
        assertEquals(500, CurrencyModel.getInstance().getCurrency().getCoin());
        GameAccount a = GameServer.account(ANN);
        assertEquals(Integer.valueOf(20), a.maps.get(SOUTH));
        assertEquals(500, a.coin);
    }

    @Test
    public void tooFewCoinsReplaceSureAndTurnThePriceRed() throws Exception {
        // One coin short of the 2000 price.
        Player p = player(3, 1999);
        tapOnMap(p, sign(p, "_southRoadSign"));
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(View.GONE, visibility(p, R.id.id_confirm_sure));
        assertEquals(View.VISIBLE, visibility(p, R.id.id_confirm_not_sure));
        // The price is drawn in red, rgb(255, 1, 1), when the coins fall short.
        assertEquals(Color.rgb(0xff, 0x01, 0x01), ((TextView) p.host.activity.findViewById(R.id.id_confirm_extend_cost)).getCurrentTextColor());
        p.click(R.id.id_confirm_not_sure);
        // The not-sure button keeps the box open; only cancel closes it.
        assertTrue(p.shows("id_confirm"));
        p.click(R.id.id_confirm_cancel);
        assertFalse(p.shows("id_confirm"));
        assertEquals(1, currentMapType(p));
        assertNull(GameServer.account(ANN).maps.get(SOUTH));
        // Neither the map nor the coins changed on the server.
        assertEquals(1999, GameServer.account(ANN).coin);
    }

    // ---------------------------------------------------------------- rules and errors

    @Test
    public void belowTheLevelTheSignOnlyTellsTheLock() throws Exception {
        Player p = player(1, 2000);
        tapOnMap(p, sign(p, "_southRoadSign"));
        assertTrue(p.waitFor("id_confirm"));
        // The lock line names level 3, the level at which the other tests can open the south city.
        assertEquals(p.string(R.string.lock_map_format, 3), p.text(R.id.id_confirm_extend_unlock));
        assertEquals("2000", p.text(R.id.id_confirm_extend_cost));
        assertEquals(View.GONE, visibility(p, R.id.id_confirm_sure));
        assertEquals(View.VISIBLE, visibility(p, R.id.id_confirm_extend_lock));
        // The back key closes the box without buying.
        p.host.back();
        assertFalse(p.shows("id_confirm"));
        assertEquals(1, currentMapType(p));
        assertNull(GameServer.account(ANN).maps.get(SOUTH));
    }

    @Test
    public void serverRefusalsOfAnExpansionShowTheirTips() throws Exception {
        Player p = player(3, 20000);
        GameAccount a = GameServer.account(ANN);
        // the server already holds the south city that this client has not loaded
        a.maps.put(SOUTH, 20);
        tapOnMap(p, sign(p, "_southRoadSign"));
        assertTrue(p.waitFor("id_confirm"));
        p.click(R.id.id_confirm_sure);
        assertEquals(p.string(R.string.error_cant_expand), errorBox(p));
        assertNull(MapsModel.getInstance().getMap(SOUTH));
        // The refusal took no coins.
        assertEquals(20000, a.coin);

        a.coin = 100;
        // Asks the model for map 3 directly, without the confirm box, so each refusal below is
        // driven from the server's state alone.
        MapsModel.getInstance().addMap(3);
        assertEquals(p.string(R.string.error_level_not_match), errorBox(p));
        // Level 5 passes the level check, so the coin check is the one that answers next.
        a.level = 5;
        MapsModel.getInstance().addMap(3);
        assertEquals(p.string(R.string.error_coin_not_enough), errorBox(p));
        GameServer.failNext("expandBranchCity", 0x4E25);
        // The next expansion call is made to fail, and the generic system-error tip must show.
        MapsModel.getInstance().addMap(3);
        assertEquals(p.string(R.string.error_system_error), errorBox(p));
        assertNull(MapsModel.getInstance().getMap(3));
        // The server's maps stay in insertion order: the main city, then the south city from the
        // start of the test.
        assertEquals(Arrays.asList(1, SOUTH), new ArrayList<Integer>(a.maps.keySet()));
        assertEquals(100, a.coin);
    }
}
