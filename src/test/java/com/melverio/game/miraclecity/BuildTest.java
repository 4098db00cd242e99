/*
 * Drives the build flow end to end: a player logs in, opens the market, taps an item, moves the
 * placed ghost on the map, confirms, and the test then checks the server's GameAccount, the client
 * models, the menu and the floating reward animations. A ghost is any building, farmland or decor
 * whose sid is still negative. The ok helper waits until the ghost's status becomes 0 or a confirm
 * box opens. Helpers find views through the current Player's activity and facilities through the
 * model singletons, so they work on whichever player the test logged in.
 */
package com.melverio.game.miraclecity;

import static com.melverio.game.miraclecity.Player.field;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.melverio.game.miraclecity.model.*;
import com.melverio.game.miraclecity.ui.MiracleConfigs;
import com.melverio.game.scale.ViewController;
import com.melverio.game.sprite.MapSprite;
import com.melverio.game.sprite.RiverSprite;
import com.melverio.game.sprite.RoadSprite;
import com.melverio.game.sprite.Sprites;

import host.GameAccount;
import host.GameServer;
import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Building from the market (buildings, farmland, decorations, roads, rivers). */
@RunWith(NewProcessRunner.class)
public class BuildTest {
    /**
     * Matches only the farmland config with id 1, while id(n) excludes FarmlandConfig, so a
     * building or decor that also has id 1 never matches this predicate.
     */
    static final Predicate<Object> FARMLAND = o -> o instanceof FarmlandConfig && ((FacilityConfig) o).getId() == 1;

    @After
    public void quit() {
        // Runs after each test, whether it passed or failed.
        Player.quitCurrent();
    }

    /** An account of this level and coins, made unless it exists, logged in. */
    static Player login(String passport, int level, int coin) throws Exception {
        GameAccount a = Player.account(passport, "Pat");
        // Level and coin are set on the account before Player.login, so the client that logs in
        // reads these values.
        a.level = level;
        a.coin = coin;
        return Player.login(passport);
    }

    static Predicate<Object> id(int id) {
        // Casts every grid item to FacilityConfig, so it only fits grids whose items are facility
        // configs.
        return o -> ((FacilityConfig) o).getId() == id && !(o instanceof FarmlandConfig);
    }

    /** The grid cell of the first item that matches, laid out. */
    static View cell(Player p, int gridId, Predicate<Object> which) {
        AbsListView grid = (AbsListView) p.host.activity.findViewById(gridId);
        // Scans the adapter for the first matching index; the assertion below fails when nothing
        // matches.
        int at = 0;
        while (at < grid.getAdapter().getCount() && !which.test(grid.getAdapter().getItem(at))) at++;
        assertTrue("no such item", at < grid.getAdapter().getCount());
        int pos = at;
        // setSelection scrolls the grid, and until waits for the layout that brings pos into the
        // visible range. Children are indexed from the first visible row, so pos 12 with first
        // visible 9 gives child 3.
        grid.setSelection(pos);
        p.until(() -> pos >= grid.getFirstVisiblePosition() && pos <= grid.getLastVisiblePosition());
        return grid.getChildAt(pos - grid.getFirstVisiblePosition());
    }

    static String text(View cell, int viewId) {
        return ((TextView) cell.findViewById(viewId)).getText().toString();
    }

    static void tapItem(Player p, int gridId, Predicate<Object> which) {
        View v = cell(p, gridId, which);
        AbsListView grid = (AbsListView) p.host.activity.findViewById(gridId);
        // Takes the adapter position back from the laid-out view so performItemClick gets the same
        // position and item id that a real tap would.
        int pos = grid.getPositionForView(v);
        grid.performItemClick(v, pos, grid.getItemIdAtPosition(pos));
        // One frame lets the game react to the click before the caller checks the screen.
        p.host.frame();
    }

    /** Build button, a market tab, then an item. */
    static void market(Player p, int tab, Predicate<Object> item) {
        // Menu tag 3 is the Build button; the market must be showing before a tab can be clicked.
        p.tapMenu(3);
        assertTrue(p.waitFor("id_market"));
        p.click(tab);
        tapItem(p, R.id.id_grid, item);
    }

    /** OK on the setup panel; waits for the server's answer on the map, or a box. */
    static void ok(Player p, Facility ghost) {
        p.tapMenu(1);
        // The wait ends on either outcome. A refusal leaves the confirm box for box() to read, and
        // the assertion fails if neither outcome arrives.
        assertTrue(p.until(() -> ghost.getStatus() == 0 || p.shows("id_confirm")));
        p.host.frame();
    }

    /** The facility placed from the market, without a server id yet. */
    static Facility ghost() {
        // Joins all three model lists. The result is null when no ghost exists, which the tests
        // use to prove that a ghost was refused or removed.
        List<Facility> all = new ArrayList<Facility>(BuildingsModel.getInstance().getBuildingList());
        all.addAll(FarmlandsModel.getInstance().getFarmlandList());
        all.addAll(DecorsModel.getInstance().getDecorList());
        return all.stream().filter(f -> f.getSid() < 0).findFirst().orElse(null);
    }

    /** Screen points of the facility and of (dx, dy) cells away. */
    static float[][] path(Player p, Facility f, int dx, int dy) {
        // Starts from the centre of the facility's footprint in map coordinates. In this isometric
        // step each dx moves half a cell right and half a cell up, and each dy moves half a cell
        // left and half a cell up: dx 3, dy 0 gives x + 1.5 GRID_WIDTH, y - 1.5 GRID_HEIGHT.
        float[] at = Sprites.footprintCentre(p.game().getCurrentMap(), f);
        float tx = at[0] + (dx - dy) * MiracleConfigs.GRID_WIDTH / 2f, ty = at[1] - (dx + dy) * MiracleConfigs.GRID_HEIGHT / 2f;
        ViewController vc = p.game().getCurrentMap().getViewController();
        vc.getTransformGL();
        // Converts both map points to GL coordinates and flips y against Host.HEIGHT, giving the
        // screen points used for drags and touches.
        return new float[][] { { vc.getGLX(at[0], at[1]), Host.HEIGHT - vc.getGLY(at[0], at[1]) },
                { vc.getGLX(tx, ty), Host.HEIGHT - vc.getGLY(tx, ty) } };
    }

    static void dragBy(Player p, Facility f, int dx, int dy) {
        float[][] to = path(p, f, dx, dy);
        p.host.drag(to[0][0], to[0][1], to[1][0], to[1][1], 8);
    }

    static void touch(Player p, int action, float[] at) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0. The event is recycled after
        // dispatch, and a frame lets the map handle it.
        MotionEvent e = MotionEvent.obtain(t, t, action, at[0], at[1], 0);
        p.host.activity.dispatchTouchEvent(e);
        e.recycle();
        p.host.frame();
    }

    static boolean shown(Player p, int tag) {
        // Menu tags as the tests use them: 1 is OK, 2 is Cancel and 3 is Build.
        return p.game().getMenuController().getMenuItemByTag(tag).isVisible();
    }

    static boolean enabled(Player p, int tag) {
        return p.game().getMenuController().getMenuItemByTag(tag).isEnabled();
    }

    /** The message box's text; closed with OK. */
    static String box(Player p) {
        assertTrue(p.until(() -> p.shows("id_confirm")));
        String text = p.text(R.id.id_confirm_text);
        p.click(R.id.id_confirm_ok);
        return text;
    }

    /** What floats up over the map, one entry per animation: "coin-100 xp5 happy2". */
    static List<String> floaters(Player p) {
        List<String> out = new ArrayList<String>();
        // Reads the animation manager's private _list by reflection. Non-zero amounts are joined
        // in the fixed order coin, xp, happy, mojo, wood, stone, metal, so coin -100, xp 5 and
        // happy 2 give "coin-100 xp5 happy2".
        for (Object ha : (List<?>) field(p.game().getHAMgr(), "_list")) {
            String s = "";
            for (String n : new String[] { "coin", "xp", "happy", "mojo", "wood", "stone", "metal" }) {
                int v = (Integer) field(ha, "_" + n);
                s += v != 0 ? (s.isEmpty() ? "" : " ") + n + v : "";
            }
            // Animations that have not started are left out, so the list only holds what is on
            // screen.
            if ((Boolean) field(ha, "_started")) out.add(s);
        }
        return out;
    }

    static boolean floats(Player p, String what) {
        return p.until(() -> floaters(p).contains(what));
    }

    static int wid(Facility f) {
        // The wid the tests expect the server to record: x 12, y 34 gives 1012034.
        return 1000000 + f.getLogicX() * 1000 + f.getLogicY();
    }

    static GameAccount.Facility held(GameAccount a, int kind, int id) {
        // Kinds as used here: 1 for buildings, 2 for farmland, 3 for decor. Returns null when the
        // account holds no such id.
        return a.facilities(kind).stream().filter(f -> f.id == id).findFirst().orElse(null);
    }

    static List<Facility> placed(int id) {
        List<Facility> out = new ArrayList<Facility>();
        for (Decor d : DecorsModel.getInstance().getDecorList()) {
            // A positive sid leaves out ghosts, so only decor the server has accepted is counted.
            if (d.getId() == id && d.getSid() > 0) out.add(d);
        }
        return out;
    }

    @Test
    public void buildsAHouseFromTheMarket() throws Exception {
        Player p = Player.registeredInCity("j10@example.com");
        GameAccount a = GameServer.account("j10@example.com");
        p.tapMenu(3);
        assertTrue(p.waitFor("id_market"));
        // The New tab marks the house with its new icon; the Building tab then gives its name and
        // price.
        p.click(R.id.id_new_click);
        assertEquals(View.VISIBLE, cell(p, R.id.id_grid, id(37)).findViewById(R.id.id_market_new_icon).getVisibility());
        p.click(R.id.id_building_click);
        View house = cell(p, R.id.id_grid, id(37));
        assertEquals("House 100", text(house, R.id.id_unit_name) + " " + text(house, R.id.id_unit_money));

        // Tapping an affordable item closes the market and puts a ghost with a sprite on the map,
        // with OK and Cancel shown and Build hidden.
        tapItem(p, R.id.id_grid, id(37));
        assertFalse(p.shows("id_market"));
        Building ghost = (Building) ghost();
        assertEquals(37, ghost.getId());
        assertNotNull(Sprites.of(p.game().getCurrentMap(), ghost));
        assertTrue(shown(p, 1) && shown(p, 2) && enabled(p, 1) && !shown(p, 3));
        int x = ghost.getLogicX();
        // A drag of three cells along dx moves the logical x by exactly 3.
        dragBy(p, ghost, 3, 0);
        assertEquals(x + 3, ghost.getLogicX());

        ok(p, ghost);
        assertTrue(floats(p, "coin-100 xp5 happy2"));
        GameAccount.Facility built = held(a, 1, 37);
        assertEquals(wid(ghost), built.wid);
        assertEquals(built.sid, ghost.getSid());
        assertEquals(Building.STATUS_IS_BUILDING, ghost.getBuildingStatus());
        assertTrue(ghost.getRemainDuration() > 0);
        // The price of 100 came out of the starting 2000 on the server, and the HUD coin sprite's
        // _data must reach the same 1900.
        assertEquals(1900, a.coin);
        assertTrue(p.until(() -> (Integer) field(field(p.game(), "_coinSprite"), "_data") == 1900));

        // the same house is offered again, right beside the first; Cancel takes it away
        assertTrue(p.until(() -> ghost() != null));
        Facility next = ghost();
        // The next ghost of the same house is offered two cells away, counting x and y steps
        // together.
        assertEquals(2, Math.abs(next.getLogicX() - ghost.getLogicX()) + Math.abs(next.getLogicY() - ghost.getLogicY()));
        assertTrue(shown(p, 1) && shown(p, 2));
        p.tapMenu(2);
        assertNull(ghost());
        assertTrue(p.until(() -> Sprites.of(p.game().getCurrentMap(), next) == null));
        assertTrue(shown(p, 3) && !shown(p, 1));
        // The wait gives any request time to reach the server; the account still holds two
        // buildings, so Cancel sent nothing.
        p.host.run(300);
        assertEquals(2, a.facilities(1).size());
    }

    @Test
    public void placesFarmlandUpToTheLevelsLimit() throws Exception {
        Player p = Player.registeredInCity("j11@example.com");
        GameAccount a = GameServer.account("j11@example.com");
        market(p, R.id.id_building_click, FARMLAND);
        Farmland first = (Farmland) ghost();
        ok(p, first);
        assertTrue(floats(p, "coin-50 xp1"));
        // The first farmland costs 50 and its tutorial reward returns 50, leaving 2000.
        assertEquals(wid(first), held(a, 2, 1).wid);
        // the farmland costs 50 and finishes the first tutorial, whose reward gives 50 back
        assertTrue(p.waitFor("id_taskreward"));
        p.click(R.id.id_taskreward_ok);
        assertEquals(2000, a.coin);
        // level 1 allows four: each OK offers the next up to the fourth
        for (int placed = 2; placed <= 4; placed++) {
            assertTrue(p.until(() -> ghost() != null));
            ok(p, ghost());
        }
        p.host.run(500);
        assertNull(ghost());
        assertTrue(MapSprite.getState() == MapSprite.STATE_ && shown(p, 3));
        assertEquals(4, a.facilities(2).size());

        // one put into the warehouse still counts
        p.tapMenu(8);
        Farmland stored = FarmlandsModel.getInstance().getFarmlandList().get(0);
        p.tapFacility(stored);
        p.tapMenu(19);
        // Stored counts twice over: the server marks it stored and the client model drops it.
        assertTrue(p.until(() -> a.facility(stored.getSid()).stored
                && !FarmlandsModel.getInstance().getFarmlandList().contains(stored)));
        p.tapMenu(17);
        p.tapMenu(3);
        assertTrue(p.waitFor("id_market"));
        View farm = cell(p, R.id.id_grid, FARMLAND);
        // With three on the map and one stored, the market still locks farmland with the limit
        // text, and tapping it leaves the market open with no ghost.
        assertEquals(p.string(R.string.farmland_limit), text(farm, R.id.id_unit_unlock));
        assertEquals(View.VISIBLE, farm.findViewById(R.id.id_unit_lock).getVisibility());
        tapItem(p, R.id.id_grid, FARMLAND);
        assertTrue(p.shows("id_market"));
        assertNull(ghost());
    }

    @Test
    public void placesDecorationsRoadsAndRivers() throws Exception {
        GameAccount a = Player.account("j12@example.com", "Pat");
        // Material 2 starts at 3 and material 3 at 5; the statue's floater takes stone 3 and metal
        // 5, and material 3 ends at 0 on both server and client.
        a.materials.put(2, 3);
        a.materials.put(3, 5);
        Player p = login("j12@example.com", 4, 2000);
        // a bronze statue takes its stone and metal with the coins; none left for another
        market(p, R.id.id_decorate_click, id(56));
        ok(p, ghost());
        assertTrue(floats(p, "coin-300 xp8 happy15 stone-3 metal-5"));
        assertNotNull(held(a, 3, 56));
        assertEquals(0, (int) a.materials.get(3));
        assertEquals(0, MaterialsModel.getInstance().getMaterial(3).getCount());
        assertTrue(p.until(() -> MapSprite.getState() == MapSprite.STATE_));

        // Id 61 places roads and id 60 places rivers. Each is confirmed twice, and then the third
        // offered ghost is cancelled.
        for (int did : new int[] { 61, 60 }) {
            market(p, R.id.id_decorate_click, id(did));
            for (int i = 0; i < 2; i++) {
                assertTrue(p.until(() -> ghost() != null));
                ok(p, ghost());
            }
            assertTrue(p.until(() -> ghost() != null));
            p.tapMenu(2);
            List<Facility> two = placed(did);
            assertEquals(2, two.size());
            for (Facility f : two) {
                Object sprite = Sprites.of(p.game().getCurrentMap(), f);
                // The two confirmed pieces must both be drawn with the sprite class of their kind.
                assertTrue(did == 60 ? sprite instanceof RiverSprite : sprite instanceof RoadSprite);
                // the two join: each has its neighbour's bit
                assertNotEquals(0, p.game().getCurrentMap().getData().getRoadCode((Decor) f));
            }
            assertEquals(2, a.facilities(3).stream().filter(f -> f.id == did).count());
        }
        // Each road or river piece floats coin-30 xp1 happy2.
        assertTrue(floaters(p).contains("coin-30 xp1 happy2"));
    }

    @Test
    public void anItemOverThePriceOrADropOnATakenCellIsRefused() throws Exception {
        // With 60 coins the 100 coin house is refused, and the market stays open.
        Player p = login("harmless@example.com", 1, 60);
        GameAccount a = GameServer.account("harmless@example.com");
        market(p, R.id.id_building_click, id(37));
        assertTrue(p.shows("id_market"));
        assertNull(ghost());

        p.click(R.id.id_decorate_click);
        tapItem(p, R.id.id_grid, id(51));
        Facility tree = ghost(), castle = BuildingsModel.getInstance().getCastle();
        int at = wid(tree);
        // The offsets lead from the tree to the cell one step past the castle's logical x and y.
        float[][] way = path(p, tree, castle.getLogicX() + 1 - tree.getLogicX(), castle.getLogicY() + 1 - tree.getLogicY());
        touch(p, MotionEvent.ACTION_DOWN, way[0]);
        touch(p, MotionEvent.ACTION_MOVE, way[1]);
        // While the ghost is held over the castle its position is invalid and OK is disabled.
        assertFalse(tree.getPositionValid() || enabled(p, 1));
        touch(p, MotionEvent.ACTION_UP, way[1]);
        // Releasing on an invalid cell returns the ghost to its start cell, where it is valid
        // again.
        assertEquals(at, wid(tree));
        assertTrue(tree.getPositionValid() && enabled(p, 1));
        p.host.run(300);
        assertTrue(a.facilities(3).isEmpty());
        // Nothing was confirmed, so the server holds no decor and the coins stay at 60.
        assertEquals(60, a.coin);
    }

    @Test
    public void theMarketRefusesWhatThePlayerCannotBuild() throws Exception {
        // Level 3 with 5000 coins, so the refusals below come from rules other than price.
        Player p = login("rules@example.com", 3, 5000);
        // a level 4 miracle at level 3, a bakery without wood, a snowman without snowballs: nothing
        market(p, R.id.id_miracle_click, id(7));
        p.click(R.id.id_building_click);
        tapItem(p, R.id.id_grid, id(2));
        p.click(R.id.id_decorate_click);
        tapItem(p, R.id.id_grid, id(84));
        assertTrue(p.shows("id_market"));
        assertNull(ghost());
        // the castle holds the main city's miracle place
        p.click(R.id.id_miracle_click);
        tapItem(p, R.id.id_grid, id(9));
        // Miracle 9 is refused with a message box rather than a silent no-op, and no ghost is
        // placed.
        assertEquals(p.string(R.string.miracle_only_oneinstance), box(p));
        assertNull(ghost());
    }

    @Test
    public void serverRefusalsShowABoxAndTakeTheGhostAway() throws Exception {
        Player p = login("refused@example.com", 1, 2000);
        GameAccount a = GameServer.account("refused@example.com");
        // The next createBuilding call fails with the given code. Each forced failure is checked
        // through the box text the client shows for it.
        GameServer.failNext("createBuilding", 0xbb9);
        market(p, R.id.id_building_click, id(37));
        Facility house = ghost();
        ok(p, house);
        assertEquals(p.string(R.string.error_coin_not_enough), box(p));
        assertNull(ghost());
        assertTrue(p.until(() -> Sprites.of(p.game().getCurrentMap(), house) == null));

        GameServer.failNext("createFarmland", 5002);
        market(p, R.id.id_building_click, FARMLAND);
        ok(p, ghost());
        assertEquals(p.string(R.string.error_farm_exceeds_limit), box(p));
        GameServer.failNext("createDecor", 0x4E21);
        market(p, R.id.id_decorate_click, id(51));
        ok(p, ghost());
        assertEquals(p.string(R.string.error_system_error), box(p));
        // After the last refusal the Build button is back and OK is hidden.
        assertTrue(p.until(() -> shown(p, 3) && !shown(p, 1)));
        assertNull(ghost());
        assertTrue(a.facilities(2).isEmpty() && a.facilities(3).isEmpty());
        // None of the refused requests changed the account: no farmland, no decor, and coins still
        // at 2000.
        assertEquals(2000, a.coin);
    }
}
