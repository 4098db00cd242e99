/*
 * Covers design mode, where placed facilities are moved, stored or sold, and the warehouse, from
 * which stored decorations are placed again or sold as whole stacks. Shared helpers buy and place
 * oak trees through the market, open the design container on a facility and read the first
 * warehouse stack. Tests chain these helpers, then compare the client's models and map sprites
 * with the server-side account. Refusals are armed with GameServer.failNext before the action that
 * should meet them. Positions are compared as wid values: one cell in x changes wid by 1000, and
 * one in y changes it by 1.
 */
package com.melverio.game.miraclecity;

import static com.melverio.game.miraclecity.BuildTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.AbsListView;

import com.melverio.game.miraclecity.model.BuildingsModel;
import com.melverio.game.miraclecity.model.DecorsModel;
import com.melverio.game.miraclecity.model.Facility;
import com.melverio.game.miraclecity.model.WarehouseModel;
import com.melverio.game.sprite.MapSprite;
import com.melverio.game.sprite.Sprites;

import host.GameAccount;
import host.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** Design mode, the warehouse, selling. */
@RunWith(NewProcessRunner.class)
public class WarehouseTest {
    /**
     * The oak tree's number as passed to id() and placed(), and the one kind every warehouse stack
     * here holds.
     */
    static final int OAK = 51;

    @After
    public void quit() {
        Player.quitCurrent();
    }

    /** A new player with this many oak trees from the market. */
    static Player withTrees(String account, int count) throws Exception {
        Player p = Player.registeredInCity(account);
        market(p, R.id.id_decorate_click, id(OAK));
        // Runs count + 1 times because the market offers another tree after each placement. Each
        // pass but the last places a tree; the last only waits for the extra offer. For count 2,
        // passes 0 and 1 place and pass 2 waits.
        for (int i = 0; i <= count; i++) {
            assertTrue(p.until(() -> ghost() != null));
            if (i < count) ok(p, ghost());
        }
        // Menu 2 cancels the extra tree the market offered.
        p.tapMenu(2);
        return p;
    }

    /** Design mode: a tap on the facility, then on the container's icon (19 warehouse, 20 sell). */
    static void design(Player p, Facility f, int icon) {
        // Enters design mode only when not already in it, so several calls can follow each other
        // in one session, as storeAll makes them.
        if (MapSprite.getState() != MapSprite.STATE_EDIT_FACILITY) p.tapMenu(8);
        p.tapFacility(f);
        // The container's three icons 18, 19 and 20 must appear before one of them is tapped.
        assertTrue(shown(p, 18) && shown(p, 19) && shown(p, 20));
        p.tapMenu(icon);
    }

    /** Every tree into the warehouse, the player's way; then design mode's OK. */
    static void storeAll(Player p) {
        for (Facility f : placed(OAK)) {
            design(p, f, 19);
            // Waits until the tree leaves the decoration list before storing the next one.
            assertTrue(p.until(() -> !DecorsModel.getInstance().getDecorList().contains(f)));
        }
        p.tapMenu(17);
    }

    /** The Storage button, then the decoration tab; its first cell. */
    static View storedTrees(Player p) {
        p.tapMenu(4);
        assertTrue(p.waitFor("id_warehouse"));
        p.click(R.id.id_warehouse_decor_click);
        // Any cell matches; with only oaks stored, the first cell is their stack.
        return cell(p, R.id.id_ware_grid, o -> true);
    }

    static int storedTrees() {
        List<?> stacks = WarehouseModel.getInstance().getWarehouse().getDecors();
        // The warehouse keeps decorations as a list of stacks. This counts only the first stack,
        // the only one in these tests, and gives 0 when there is none.
        return stacks.isEmpty() ? 0 : ((List<?>) stacks.get(0)).size();
    }

    static boolean sellable(Player p) {
        return p.host.activity.findViewById(R.id.id_ware_sell).isEnabled();
    }

    @Test
    public void rearrangesTheCityInDesignMode() throws Exception {
        Player p = withTrees("j14@example.com", 1);
        GameAccount a = GameServer.account("j14@example.com");
        Facility tree = placed(OAK).get(0);
        int saved = wid(tree);
        p.tapMenu(8);
        assertEquals(MapSprite.STATE_EDIT_FACILITY, MapSprite.getState());
        // Design mode shows menus 17 (OK), 39 (Cancel) and 40 and hides menu 3, which returns
        // after leaving.
        assertTrue(shown(p, 17) && shown(p, 39) && shown(p, 40) && !shown(p, 3));
        // Dragging 2 cells in y lowers wid by 2. After OK the server stores the same wid and the
        // tree's status returns to 0.
        dragBy(p, tree, 0, -2);
        assertEquals(saved - 2, wid(tree));
        p.tapMenu(17);
        assertTrue(p.until(() -> tree.getStatus() == 0 && a.facilities(3).get(0).wid == saved - 2));
        assertTrue(MapSprite.getState() == MapSprite.STATE_ && shown(p, 3) && !shown(p, 17));

        // Cancel puts back what was moved and tells the server nothing
        p.tapMenu(8);
        dragBy(p, tree, 2, 0);
        // Dragging 2 cells in x raises wid by 2000.
        assertEquals(saved - 2 + 2000, wid(tree));
        p.tapMenu(39);
        assertEquals(saved - 2, wid(tree));
        assertTrue(shown(p, 3));
        // After the host runs, the server still holds the position from before the cancelled drag.
        p.host.run(300);
        assertEquals(saved - 2, a.facilities(3).get(0).wid);

        // A move the server does not take is put back by the next edit's Cancel
        GameServer.failNext("updateElements", 0x4E21);
        p.tapMenu(8);
        dragBy(p, tree, 2, 0);
        p.tapMenu(17);
        assertEquals(p.string(R.string.error_system_error), box(p));
        p.tapMenu(8);
        p.tapMenu(39);
        assertEquals(saved - 2, wid(tree));
        assertEquals(0, tree.getStatus());
    }

    @Test
    public void putsAPlacedFacilityIntoTheWarehouse() throws Exception {
        Player p = withTrees("j15@example.com", 1);
        GameAccount a = GameServer.account("j15@example.com");
        Facility tree = placed(OAK).get(0);
        design(p, tree, 19);
        // Storing floats happy-3 and removes the sprite, the model entry and the container. The
        // server marks the tree stored, and the warehouse counts one.
        assertTrue(floats(p, "happy-3"));
        assertTrue(p.until(() -> Sprites.of(p.game().getCurrentMap(), tree) == null));
        assertFalse(DecorsModel.getInstance().getDecorList().contains(tree) || shown(p, 18));
        assertTrue(a.facilities(3).get(0).stored);
        assertEquals(1, storedTrees());
    }

    @Test
    public void placesAStoredItemFromTheWarehouse() throws Exception {
        Player p = withTrees("j13@example.com", 2);
        GameAccount a = GameServer.account("j13@example.com");
        storeAll(p);
        p.tapMenu(4);
        assertTrue(p.waitFor("id_warehouse"));
        // Until the decoration tab is chosen the grid is empty and selling is off. The tab then
        // shows the stack of 2 and enables selling.
        assertEquals(0, ((AbsListView) p.host.activity.findViewById(R.id.id_ware_grid)).getAdapter().getCount());
        assertFalse(sellable(p));
        View trees = storedTrees(p);
        assertEquals("Oak Tree 2", text(trees, R.id.id_ware_unit_name) + " " + text(trees, R.id.id_ware_unit_num));
        assertTrue(sellable(p));

        // Tapping the stack closes the warehouse and enters put-decoration mode with menus 1 and
        // 2.
        tapItem(p, R.id.id_ware_grid, o -> true);
        assertFalse(p.shows("id_warehouse"));
        assertEquals(MapSprite.STATE_PUT_DECOR, MapSprite.getState());
        assertTrue(shown(p, 1) && shown(p, 2));
        Facility tree = DecorsModel.getInstance().getDecorList().get(0);
        // Confirming floats happy3, clears the stored flag on the server and writes the client's
        // wid there.
        ok(p, tree);
        assertTrue(floats(p, "happy3"));
        assertFalse(a.facility(tree.getSid()).stored);
        assertEquals(wid(tree), a.facility(tree.getSid()).wid);

        // the next tree of the stack is offered; Cancel leaves it in the warehouse
        assertTrue(p.until(() -> DecorsModel.getInstance().getDecorList().size() == 2));
        assertEquals(MapSprite.STATE_PUT_DECOR, MapSprite.getState());
        // Cancel drops the offered tree, so one stays stored on the client and, once the host
        // runs, on the server.
        p.tapMenu(2);
        assertEquals(1, DecorsModel.getInstance().getDecorList().size());
        assertEquals(1, storedTrees());
        p.host.run(300);
        assertEquals(1, a.facilities(3).stream().filter(f -> f.stored).count());
    }

    @Test
    public void sellsAPlacedFacility() throws Exception {
        Player p = withTrees("j16@example.com", 1);
        GameAccount a = GameServer.account("j16@example.com");
        int coin = a.coin;
        Facility tree = placed(OAK).get(0);
        design(p, tree, 20);
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(p.string(R.string.title_sell), p.text(R.id.id_confirm_title));
        // One oak sells for 5 coins and 3 happiness. The server drops the facility and adds the 5
        // coins.
        assertEquals("Sell 1 Oak Tree for 5 coins?", p.text(R.id.id_confirm_text));
        p.click(R.id.id_confirm_sell);
        assertTrue(floats(p, "coin5 happy-3"));
        assertFalse(p.shows("id_confirm") || DecorsModel.getInstance().getDecorList().contains(tree));
        assertTrue(a.facilities(3).isEmpty());
        assertEquals(coin + 5, a.coin);
    }

    @Test
    public void sellsAWholeWarehouseStack() throws Exception {
        Player p = withTrees("j17@example.com", 2);
        GameAccount a = GameServer.account("j17@example.com");
        storeAll(p);
        int coin = a.coin;
        storedTrees(p);
        // In sell mode a tap on the stack offers the whole stack: 2 trees at 5 coins each, 10
        // coins in all.
        p.click(R.id.id_ware_sell);
        tapItem(p, R.id.id_ware_grid, o -> true);
        assertTrue(p.waitFor("id_confirm"));
        assertEquals("Sell 2 Oak Tree for 10 coins?", p.text(R.id.id_confirm_text));
        p.click(R.id.id_confirm_sell);
        assertTrue(p.until(() -> storedTrees() == 0));
        p.host.run(100);
        // the progress is gone and the warehouse shows what is left: nothing
        assertEquals("[id_warehouse]", p.host.shownViews().toString());
        assertEquals(0, ((AbsListView) p.host.activity.findViewById(R.id.id_ware_grid)).getAdapter().getCount());
        assertFalse(sellable(p));
        assertTrue(a.facilities(3).isEmpty());
        assertEquals(coin + 10, a.coin);
    }

    @Test
    public void designModeRefusals() throws Exception {
        Player p = withTrees("design@example.com", 2);
        GameAccount a = GameServer.account("design@example.com");
        Facility one = placed(OAK).get(0), two = placed(OAK).get(1);
        // A house bought and placed stays under construction, and the extra offer after it is
        // cancelled with menu 2.
        market(p, R.id.id_building_click, id(37));
        Facility house = ghost();
        ok(p, house);
        assertTrue(p.until(() -> ghost() != null));
        p.tapMenu(2);
        p.tapMenu(8);
        // neither a house under construction nor the castle gets the container; the castle stays
        p.tapFacility(house);
        assertFalse(shown(p, 18));
        Facility castle = BuildingsModel.getInstance().getCastle();
        int castleAt = wid(castle);
        p.tapFacility(castle);
        assertFalse(shown(p, 18));
        // The castle cannot be moved: a drag of 3 cells leaves its wid as it was.
        dragBy(p, castle, 0, -3);
        assertEquals(castleAt, wid(castle));

        // Each refusal leaves the tree in place: still in the decoration list after a refused
        // store, and at status 0 after a refused sale.
        GameServer.failNext("decorToWarehouse", 0x13884);
        design(p, one, 19);
        assertEquals(p.string(R.string.error_decor_in_warehouse), box(p));
        assertTrue(DecorsModel.getInstance().getDecorList().contains(one));
        GameServer.failNext("sellDecor", 0x13884);
        design(p, one, 20);
        p.click(R.id.id_confirm_sell);
        assertEquals(p.string(R.string.error_decor_in_warehouse), box(p));
        assertEquals(0, one.getStatus());

        // the server holds the other tree where this one is dropped: it refuses, and the city is
        // loaded again from the server
        int oneAt = wid(one);
        // The server now holds the other tree exactly where this one is dropped. The update is
        // refused, and the reloaded city has new facility objects at the server's wids, while this
        // tree's server position is unchanged.
        a.facility(two.getSid()).wid = oneAt - 3;
        dragBy(p, one, 0, -3);
        p.tapMenu(17);
        assertEquals(p.string(R.string.error_system_error), box(p));
        assertTrue(p.until(() -> placed(OAK).size() == 2 && !placed(OAK).contains(one)));
        for (Facility f : placed(OAK)) {
            assertEquals(a.facility(f.getSid()).wid, wid(f));
        }
        assertEquals(oneAt, a.facility(one.getSid()).wid);
    }

    @Test
    public void warehouseRefusals() throws Exception {
        Player p = withTrees("store@example.com", 2);
        storeAll(p);
        storedTrees(p);
        // A refused take-out shows its tip and returns to the normal menu. The offered tree is
        // dropped, and both trees stay stored.
        GameServer.failNext("decorOutWarehouse", 0x13886);
        tapItem(p, R.id.id_ware_grid, o -> true);
        ok(p, DecorsModel.getInstance().getDecorList().get(0));
        assertEquals(p.string(R.string.error_decor_not_in_warehouse), box(p));
        assertTrue(p.until(() -> shown(p, 3) && !shown(p, 1)));
        assertTrue(DecorsModel.getInstance().getDecorList().isEmpty());
        assertEquals(2, storedTrees());

        storedTrees(p);
        p.click(R.id.id_ware_sell);
        tapItem(p, R.id.id_ware_grid, o -> true);
        // Armed after the confirm dialog opens. The refused stack sale returns to the warehouse
        // view with both trees still stored.
        GameServer.failNext("sellDecorInWarehouse", 0x13886);
        p.click(R.id.id_confirm_sell);
        assertEquals(p.string(R.string.error_decor_not_in_warehouse), box(p));
        p.host.run(100);
        assertEquals("[id_warehouse]", p.host.shownViews().toString());
        assertEquals(2, storedTrees());
    }
}
