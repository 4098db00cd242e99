/*
 * Checks producing and harvesting in the player's own city. Each test writes facilities straight
 * into Hal's server account with put, signs in, taps them, and reads the outcome from the floating
 * reward amounts, the client models and the server account. put builds a GameAccount.Facility
 * through its non-public constructor, so a test can set status, crop, option and timer directly.
 * floater reads the running floating-text entries by reflection, and FriendTest imports it too.
 */
package com.melverio.game.miraclecity;

import static com.melverio.game.miraclecity.Player.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.BuildingsModel;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.DecorsModel;
import com.melverio.game.miraclecity.model.Facility;
import com.melverio.game.miraclecity.model.Farmland;
import com.melverio.game.miraclecity.model.FarmlandsModel;
import com.melverio.game.miraclecity.model.MaterialsModel;
import com.melverio.game.miraclecity.model.PlantConfig;

import host.GameAccount;
import host.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Constructor;
import java.util.List;

/** Produce and harvest in the own city and the refusals they rest on; helpers for UpgradeTest. */
@RunWith(NewProcessRunner.class)
public class HarvestTest {
    static final String PP = "hal@example.com";
    /**
     * Server ids handed out by put start at 900 and rise by one on each call. The field is static,
     * so the count carries on across calls within the process.
     */
    static long nextSid = 900;

    @After
    public void quit() {
        Player.quitCurrent();
    }

    /** A player account on the server, before the game starts. */
    static GameAccount account() throws Exception {
        return Player.account(PP, "Hal");
    }

    /** A facility (kind 1 building, 2 farmland, 3 decor) the player has at (x, y), its phase ending in `left` s. */
    static GameAccount.Facility put(GameAccount a, int kind, int id, int x, int y, int status, int left) throws Exception {
        Constructor<GameAccount.Facility> c = GameAccount.Facility.class.getDeclaredConstructor(int.class, long.class, int.class, int.class);
        c.setAccessible(true);
        // Position 1000000 + x * 1000 + y: (8,14) gives 1008014.
        GameAccount.Facility f = c.newInstance(kind, nextSid++, id, 1000000 + x * 1000 + y);
        f.status = status;
        // The duration is never below 60 s, so left = 0 still gives 60000 ms.
        f.duration = Math.max(left, 60) * 1000L;
        // The end is left seconds from now. For left = 0, one more second is taken off, so the end
        // is already past and the phase counts as over, which makes the facility ready.
        f.end = System.currentTimeMillis() + left * 1000L - (left == 0 ? 1000 : 0);
        a.facilities.add(f);
        return f;
    }

    /** The player signs in and waits for the city to show. */
    static Player city() throws Exception {
        return Player.login(PP);
    }

    static Facility model(GameAccount.Facility f) {
        // Kind 2 is looked up in the farmland model, kind 3 in the decor model, and any other kind
        // in the building model, each by server id once the city has loaded.
        return f.kind == 2 ? FarmlandsModel.getInstance().getFarmland(f.sid)
                : f.kind == 3 ? DecorsModel.getInstance().getDecor(f.sid) : BuildingsModel.getInstance().getBuilding(f.sid);
    }

    static void tap(Player p, GameAccount.Facility f) {
        p.tapFacility(model(f));
    }

    /** The amount of a running floater row (_coin, _xp, _mojo, _wood, ...), 0 when none shows it. */
    static int floater(Player p, String row) {
        // Walks the private _list of the HA manager and returns the named int field of the first
        // started entry where it is non-zero. Costs show as negative amounts, and entries not
        // started yet are ignored.
        for (Object ha : (List<?>) field(p.game().getHAMgr(), "_list")) {
            if ((Boolean) field(ha, "_started") && (Integer) field(ha, row) != 0) return (Integer) field(ha, row);
        }
        return 0;
    }

    static boolean waitFloater(Player p, String row) {
        return p.until(() -> floater(p, row) != 0);
    }

    static View view(Player p, int id) {
        return p.host.activity.findViewById(id);
    }

    @Test
    public void harvestingAReadyHouseFloatsCoinsAndXp() throws Exception {
        GameAccount a = account();
        // A house (type 37) in status 2 with no time left is ready to harvest.
        GameAccount.Facility house = put(a, 1, 37, 8, 14, 2, 0);
        Player p = city();
        tap(p, house);
        assertTrue(waitFloater(p, "_coin"));
        // The harvest floats 20 coins and 2 xp and takes the account from 2000 to 2020 coins.
        assertEquals(20, floater(p, "_coin"));
        assertEquals(2, floater(p, "_xp"));
        assertEquals(2020, a.coin);
        assertEquals(2, a.exp);
        assertTrue(p.until(() -> CurrencyModel.getInstance().getCurrency().getCoin() == 2020));
        // The house stays in status 2 with a new end in the future, so production starts again.
        assertEquals(2, house.status);
        assertTrue(house.end > System.currentTimeMillis());
    }

    @Test
    public void collectingAReadySawmillFloatsWood() throws Exception {
        GameAccount a = account();
        GameAccount.Facility mill = put(a, 1, 4, 8, 14, 2, 0);
        // durationId 2 selects the production option the harvest pays for.
        mill.durationId = 2;
        Player p = city();
        tap(p, mill);
        assertTrue(waitFloater(p, "_wood"));
        // It pays 4 wood into material 1. The mill then moves to status 4, the state in which
        // startingProductionRunsTheChosenOption finds it offering production.
        assertEquals(4, floater(p, "_wood"));
        assertEquals(4, MaterialsModel.getInstance().getMaterial(1).getCount());
        assertEquals(Integer.valueOf(4), a.materials.get(1));
        assertEquals(4, mill.status);
        assertEquals(4, ((Building) model(mill)).getBuildingStatus());
    }

    @Test
    public void collectingThePowerPlantFloatsCrystals() throws Exception {
        GameAccount a = account();
        GameAccount.Facility plant = put(a, 1, 9, 8, 14, 2, 0);
        Player p = city();
        tap(p, plant);
        assertTrue(waitFloater(p, "_mojo"));
        assertEquals(1, floater(p, "_mojo"));
        // The one crystal floated raises gold to 21, and the next cycle ends more than 40000 s
        // from now.
        assertEquals(21, a.gold);
        assertTrue(p.until(() -> CurrencyModel.getInstance().getCurrency().getGold() == 21));
        assertTrue(plant.end > System.currentTimeMillis() + 40000 * 1000L);
    }

    @Test
    public void harvestingARipeFarmFloatsCoinsAndEmptiesIt() throws Exception {
        GameAccount a = account();
        GameAccount.Facility farm = put(a, 2, 1, 8, 14, 2, 0);
        // fid is the crop growing on the farm.
        farm.fid = 3;
        Player p = city();
        tap(p, farm);
        assertTrue(waitFloater(p, "_coin"));
        // The ripe crop floats 250 coins and 8 xp, and the farm drops back to status 1, empty.
        assertEquals(250, floater(p, "_coin"));
        assertEquals(8, floater(p, "_xp"));
        assertEquals(2250, a.coin);
        assertEquals(1, farm.status);
        assertEquals(1, ((Farmland) model(farm)).getFarmlandStatus());
    }

    @Test
    public void plantingOffersTheCropsOfTheFarmlandKind() throws Exception {
        GameAccount a = account();
        // Two idle farmlands of different types, each expected to offer its own list of crops.
        GameAccount.Facility magic = put(a, 2, 2, 8, 14, 1, 0);
        GameAccount.Facility farm = put(a, 2, 1, 8, 17, 1, 0);
        Player p = city();
        tap(p, magic);
        assertTrue(p.waitFor("id_idle_farm"));
        assertEquals("Golden Melon,Star Berry", crops(p));
        p.host.back();
        assertTrue(p.until(() -> !p.shows("id_idle_farm")));
        tap(p, farm);
        assertTrue(p.waitFor("id_idle_farm"));
        assertEquals("Wheat,Corn,Pumpkin", crops(p));
        // Picking the first crop costs 10 coins, shown as -10, and leaves the farm in status 2
        // with fid 1.
        pickCrop(p, 0);
        assertTrue(waitFloater(p, "_coin"));
        assertEquals(-10, floater(p, "_coin"));
        assertEquals(2, farm.status);
        assertEquals(1, farm.fid);
        assertEquals(1990, a.coin);
        assertTrue(((Farmland) model(farm)).getPlant() != null);
    }

    @Test
    public void startingProductionRunsTheChosenOption() throws Exception {
        GameAccount a = account();
        // A sawmill (type 4) in status 4 opens the production dialog when tapped.
        GameAccount.Facility mill = put(a, 1, 4, 8, 14, 4, 0);
        Player p = city();
        tap(p, mill);
        assertTrue(p.waitFor("id_manufacturer_info"));
        assertEquals("Sawmill", p.text(R.id.id_manufacturer_name));
        // Option 2 costs 60 coins and yields +4.
        assertEquals("60", p.text(R.id.id_manufacturer_cost2));
        assertEquals("+4", p.text(R.id.id_manufacturer_200));
        p.click(R.id.id_manufacturer_produce2);
        assertTrue(waitFloater(p, "_coin"));
        assertEquals(-60, floater(p, "_coin"));
        assertEquals(2, mill.status);
        assertEquals(2, mill.durationId);
        assertEquals(1940, a.coin);
        assertEquals(2, ((Building) model(mill)).getBuildingStatus());
        // the 4 h option runs for 4 h
        tap(p, mill);
        assertTrue(p.waitFor("id_building_help_info"));
        assertEquals("4" + p.string(R.string.unit_hour, " "), p.text(R.id.id_producttime_now));
    }

    @Test
    public void oneKeyHarvestCollectsEverythingReadyForCrystals() throws Exception {
        GameAccount a = account();
        // Tapping the hall (type 11) offers to harvest everything ready at once.
        GameAccount.Facility hall = put(a, 1, 11, 8, 14, 4, 0);
        GameAccount.Facility house = put(a, 1, 37, 8, 17, 2, 0);
        GameAccount.Facility farm = put(a, 2, 1, 8, 20, 2, 0);
        farm.fid = 1;
        Player p = city();
        tap(p, hall);
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(p.string(R.string.one_key_harvest_des), p.text(R.id.id_confirm_text));
        // The offer costs 5 crystals.
        assertEquals("5", p.text(R.id.id_confirm_spend));
        p.click(R.id.id_confirm_sure);
        assertTrue(waitFloater(p, "_coin"));
        // 45 coins is the house's 20 plus 25 from the crop-1 farm. Gold goes from 20 to 15, and
        // the farm is emptied.
        assertEquals(45, floater(p, "_coin"));
        assertEquals(-5, floater(p, "_mojo"));
        assertEquals(2045, a.coin);
        assertEquals(15, a.gold);
        assertEquals(1, farm.status);
        assertTrue(house.end > System.currentTimeMillis());
        assertTrue(p.until(() -> !((Farmland) model(farm)).canHarvest() && !model(house).canHarvest()));
    }

    @Test
    public void serverRefusalsBringTheServerStateOrATip() throws Exception {
        GameAccount a = account();
        // Gold 2 is below the 5 crystals the one-key harvest costs.
        a.gold = 2;
        GameAccount.Facility hall = put(a, 1, 11, 8, 11, 4, 0);
        GameAccount.Facility house = put(a, 1, 37, 8, 14, 2, 0);
        GameAccount.Facility mill = put(a, 1, 4, 8, 17, 2, 0);
        mill.durationId = 1;
        GameAccount.Facility farm = put(a, 2, 1, 8, 21, 1, 0);
        Player p = city();
        // The server's end moves 30 s ahead after login, so the client sees the house as ready and
        // the server does not. The tap has to bring back the server's remaining time, with no
        // error box and no coins paid.
        house.end = System.currentTimeMillis() + 30000;
        tap(p, house);
        assertTrue(p.until(() -> ((Building) model(house)).getRemainDuration() > 20000));
        p.host.run(300);
        assertFalse(p.shows("id_confirm"));
        assertEquals(2000, a.coin);
        // Arms one failure of harvestMaterial with a code the client is expected to show as
        // error_data_not_consist.
        GameServer.failNext("harvestMaterial", 0x7532);
        tap(p, mill);
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(p.string(R.string.error_data_not_consist), p.text(R.id.id_confirm_text));
        p.click(R.id.id_confirm_ok);
        tap(p, hall);
        assertTrue(p.waitFor("id_confirm"));
        p.click(R.id.id_confirm_sure);
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(p.string(R.string.error_gold_not_enough), p.text(R.id.id_confirm_text));
        p.click(R.id.id_confirm_ok);
        // After the refused one-key harvest, the mill can still be harvested and the gold stays at
        // 2.
        assertTrue(model(mill).canHarvest());
        assertEquals(2, mill.status);
        assertEquals(2, a.gold);
        // On the server the farm is now planted with crop 2 and 5 minutes left, while the client
        // still sees it idle. Planting is expected to bring back the server's crop, Corn, with no
        // box and no charge.
        farm.status = 2;
        farm.fid = 2;
        farm.end = System.currentTimeMillis() + 300000;
        tap(p, farm);
        assertTrue(p.waitFor("id_idle_farm"));
        pickCrop(p, 0);
        assertTrue(p.until(() -> ((Farmland) model(farm)).getPlant() != null));
        assertEquals("Corn", ((Farmland) model(farm)).getPlant().getConfig().getName());
        assertFalse(p.shows("id_confirm"));
        assertEquals(2000, a.coin);
    }

    @Test
    public void whatThePlayerCannotAffordIsRefusedOnTheClient() throws Exception {
        GameAccount a = account();
        // With only 100 coins, costly choices have to be refused before any request is sent.
        a.coin = 100;
        GameAccount.Facility hall = put(a, 1, 11, 8, 14, 4, 0);
        GameAccount.Facility mill = put(a, 1, 4, 8, 17, 4, 0);
        GameAccount.Facility farm = put(a, 2, 1, 8, 21, 1, 0);
        Player p = city();
        tap(p, hall);
        assertTrue(p.waitFor("id_confirm"));
        // Nothing is ready, so the hall shows no_building_harvest and no confirm button.
        assertEquals(p.string(R.string.no_building_harvest), p.text(R.id.id_confirm_text));
        assertFalse(view(p, R.id.id_confirm_sure).isShown());
        p.host.back();
        tap(p, mill);
        assertTrue(p.waitFor("id_manufacturer_info"));
        // Option 3 is too dear, so its cost shows in red and its button takes no click. Option 1
        // stays clickable.
        TextView dear = (TextView) view(p, R.id.id_manufacturer_cost3);
        assertEquals(Color.RED, dear.getCurrentTextColor());
        assertFalse(view(p, R.id.id_manufacturer_produce3).isClickable());
        assertTrue(view(p, R.id.id_manufacturer_produce1).isClickable());
        p.host.back();
        tap(p, farm);
        assertTrue(p.waitFor("id_idle_farm"));
        // The third crop is too dear, so the dialog stays open and neither the farm, the mill nor
        // the coins change on the server.
        pickCrop(p, 2);
        p.host.run(300);
        assertTrue(p.shows("id_idle_farm"));
        assertEquals(1, farm.status);
        assertEquals(100, a.coin);
        assertEquals(4, mill.status);
    }

    static String crops(Player p) {
        ListView list = (ListView) view(p, R.id.id_idle_farm_list);
        String names = "";
        // Each item is a PlantConfig, and every name is prefixed with a comma that substring(1)
        // then removes from the first.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names += "," + ((PlantConfig) list.getAdapter().getItem(i)).getName();
        return names.substring(1);
    }

    static void pickCrop(Player p, int position) {
        ListView list = (ListView) view(p, R.id.id_idle_farm_list);
        // Builds the row view through the adapter and passes the position as both position and id,
        // then runs a frame for the click's effects.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        p.host.frame();
    }
}
