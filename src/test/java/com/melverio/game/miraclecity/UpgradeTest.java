/*
 * Drives the city through the panels a tap on a facility opens, and checks speed-ups, upgrades and
 * the castle against both the screen and the server-side account. Each test builds an account with
 * the HarvestTest helpers, places facilities with put, opens the city, then taps, clicks and waits
 * for panels by name before asserting on text, floating numbers and account fields. Crystal prices
 * come out of the account's gold and coin prices out of its coin. The balances below are worked
 * from the defaults: a speed-up of 2 leaves 18 of 20 gold, and an upgrade of 300 leaves 1700 of
 * 2000 coins. Refusals are armed with GameServer.failNext before the click they should meet.
 */
package com.melverio.game.miraclecity;

import static com.melverio.game.miraclecity.HarvestTest.account;
import static com.melverio.game.miraclecity.HarvestTest.city;
import static com.melverio.game.miraclecity.HarvestTest.floater;
import static com.melverio.game.miraclecity.HarvestTest.model;
import static com.melverio.game.miraclecity.HarvestTest.put;
import static com.melverio.game.miraclecity.HarvestTest.tap;
import static com.melverio.game.miraclecity.HarvestTest.view;
import static com.melverio.game.miraclecity.HarvestTest.waitFloater;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.SoundPool;
import android.widget.TextView;

import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.Farmland;
import com.melverio.game.miraclecity.model.MapsModel;
import com.melverio.game.sound.SoundManagerImpl;

import host.GameAccount;
import host.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Inspect, speed up and upgrade, the crystal shortfall, and the refusals they rest on. */
@RunWith(NewProcessRunner.class)
public class UpgradeTest {

    @After
    public void quit() {
        // Runs after every test, even after a failed assertion, so no player is left running into
        // the next test.
        Player.quitCurrent();
    }

    @Test
    public void producingBuildingsShowTheirHelperOrOutputAndSpeedUpWithCrystals() throws Exception {
        GameAccount a = account();
        GameAccount.Facility house = put(a, 1, 37, 8, 14, 2, 50);
        // Gives the house a helper, and the panel must show the helper's name.
        house.helpUid = 10099;
        house.helpName = "Ivy";
        GameAccount.Facility mill = put(a, 1, 4, 8, 17, 2, 10800);
        // With durationId 3 the mill's panel shows its output as +12 Wood and a speed-up price of
        // 2.
        mill.durationId = 3;
        Player p = city();
        tap(p, house);
        assertTrue(p.waitFor("id_building_help_info"));
        assertEquals("House", p.text(R.id.id_building_name));
        assertEquals("Ivy", p.text(R.id.id_building_userid));
        // Closes the house's panel so that the mill's tap opens its own.
        p.host.back();
        tap(p, mill);
        assertTrue(p.waitFor("id_building_help_info"));
        assertEquals(p.string(R.string.producing), p.text(R.id.id_building_producing));
        assertEquals("+12 " + p.string(R.string.Wood), p.text(R.id.id_profit_now));
        assertEquals("2", p.text(R.id.id_speedup_point));
        // Paying 2 crystals shows -2, takes gold from 20 to 18 and closes the panel. It also moves
        // the mill's end time up to now, so the model reports it ready to harvest.
        p.click(R.id.id_speedup);
        assertTrue(waitFloater(p, "_mojo"));
        assertEquals(-2, floater(p, "_mojo"));
        assertFalse(p.shows("id_building_help_info"));
        assertEquals(18, a.gold);
        assertTrue(mill.end <= System.currentTimeMillis());
        assertTrue(model(mill).canHarvest());
    }

    @Test
    public void aConstructionSiteFinishesWithCrystals() throws Exception {
        GameAccount a = account();
        // Placed so that the construction panel reads it as building. One crystal (20 to 19) moves
        // it to status 2 on both the account and the client model.
        GameAccount.Facility house = put(a, 1, 37, 8, 14, 0, 25);
        Player p = city();
        tap(p, house);
        assertTrue(p.waitFor("id_construction_info"));
        assertEquals("House", p.text(R.id.id_construction_name));
        assertEquals(p.string(R.string.builiding), p.text(R.id.id_construction_building));
        p.click(R.id.id_construction_speedup);
        assertTrue(waitFloater(p, "_mojo"));
        assertEquals(-1, floater(p, "_mojo"));
        assertEquals(19, a.gold);
        assertEquals(2, house.status);
        assertEquals(2, ((Building) model(house)).getBuildingStatus());
    }

    @Test
    public void aGrowingCropShowsItsYieldAndRipensWithCrystals() throws Exception {
        GameAccount a = account();
        GameAccount.Facility farm = put(a, 2, 1, 8, 14, 2, 3000);
        // With fid 3 the panel names the crop Pumpkin, shows a yield ending in +250 coins and a
        // speed-up price of 1.
        farm.fid = 3;
        Player p = city();
        tap(p, farm);
        assertTrue(p.waitFor("id_facility_info"));
        assertEquals("Pumpkin", p.text(R.id.id_facility_name));
        assertTrue(p.text(R.id.id_facility_profit).endsWith("+250" + p.string(R.string.buildinginfo_coins)));
        assertEquals("1", p.text(R.id.id_facility_speedup_point));
        p.click(R.id.id_facility_speedup);
        assertTrue(waitFloater(p, "_mojo"));
        assertEquals(19, a.gold);
        assertTrue(farm.end <= System.currentTimeMillis());
        assertTrue(((Farmland) model(farm)).canHarvest());
    }

    @Test
    public void speedingUpWithTooFewCrystalsOpensTheCrystalShop() throws Exception {
        GameAccount a = account();
        // With no crystals the speed-up opens the crystal shop instead. Gold, the end time and the
        // crop's harvest state all stay as they were.
        a.gold = 0;
        GameAccount.Facility farm = put(a, 2, 1, 8, 14, 2, 3000);
        farm.fid = 3;
        Player p = city();
        tap(p, farm);
        assertTrue(p.waitFor("id_facility_info"));
        p.click(R.id.id_facility_speedup);
        assertTrue(p.waitFor("id_mojo_market"));
        assertEquals(0, a.gold);
        assertTrue(farm.end > System.currentTimeMillis());
        assertFalse(((Farmland) model(farm)).canHarvest());
    }

    @Test
    public void upgradingABuildingOrFactoryShowsTheNextLevelAndStartsTheWork() throws Exception {
        GameAccount a = account();
        // Five of material 2 is exactly what the mill's upgrade asks for, so that upgrade goes
        // through and leaves 0.
        a.materials.put(2, 5);
        GameAccount.Facility house = put(a, 1, 37, 8, 14, 2, 50);
        GameAccount.Facility mill = put(a, 1, 4, 8, 17, 4, 0);
        Player p = city();
        tap(p, house);
        assertTrue(p.waitFor("id_building_info"));
        // The house upgrade costs 300 coins and grants 10 experience. Coin falls from 2000 to
        // 1700, and the house goes to status 1 on both sides.
        p.click(R.id.id_upgrade);
        assertTrue(p.waitFor("id_upgrade_info"));
        assertEquals("300", p.text(R.id.id_upgrade_cost));
        p.click(R.id.id_upgrade_button);
        assertTrue(waitFloater(p, "_coin"));
        assertEquals(-300, floater(p, "_coin"));
        assertEquals(10, floater(p, "_xp"));
        assertEquals(1700, a.coin);
        assertEquals(1, house.status);
        assertEquals(1, ((Building) model(house)).getBuildingStatus());
        tap(p, mill);
        // The mill, placed with status 4, opens the manufacturer panel rather than the building
        // panel.
        assertTrue(p.waitFor("id_manufacturer_info"));
        p.click(R.id.id_upgrade);
        assertTrue(p.waitFor("id_upgrade_info"));
        assertEquals("5", p.text(R.id.id_upgrade_stone_nums));
        // The mill's upgrade takes all 5 stone and 1500 coins (1700 down to 200) and sets its
        // status to 1.
        p.click(R.id.id_upgrade_button);
        assertTrue(waitFloater(p, "_stone"));
        assertEquals(-5, floater(p, "_stone"));
        assertEquals(Integer.valueOf(0), a.materials.get(2));
        assertEquals(200, a.coin);
        assertEquals(1, mill.status);
    }

    @Test
    public void upgradingTheCastleGrowsTheCity() throws Exception {
        GameAccount a = account();
        // Level, experience and finished mission 33001 are set here, so the castle panel shows its
        // active button. The inert-button test below leaves that mission unfinished and gets the
        // inert one.
        a.level = 2;
        a.exp = 60;
        a.finishedMissions.add(33001);
        Player p = city();
        // The castle is the account's first facility.
        GameAccount.Facility castle = a.facilities.get(0);
        tap(p, castle);
        assertTrue(p.waitFor("id_castle_info"));
        assertEquals(p.string(R.string.castle, p.string(R.string.roman_ii)), p.text(R.id.id_castle_name));
        assertEquals("1000", p.text(R.id.id_castle_cost));
        assertTrue(view(p, R.id.id_castle_button).isShown());
        p.click(R.id.id_castle_button);
        assertTrue(waitFloater(p, "_coin"));
        assertEquals(-1000, floater(p, "_coin"));
        // The castle reaches level 2 and coin drops from 2000 to 1000. The stored size of map 1
        // grows past 30, and the loaded map takes that same size.
        assertEquals(2, castle.level);
        assertEquals(1000, a.coin);
        assertTrue(a.maps.get(1) > 30);
        assertEquals((int) a.maps.get(1), MapsModel.getInstance().getMap(1).getSize());
        assertEquals(2, ((Building) model(castle)).getLevel());
        // The remainder of wid divided by 1000 is the facility's y cell, and the rebuilt castle
        // model must keep it.
        assertEquals(castle.wid % 1000, model(castle).getLogicY());
    }

    @Test
    public void aMiracleShowsItsLevelAndBonusAndADecorationPlaysItsSound() throws Exception {
        GameAccount a = account();
        GameAccount.Facility statue = put(a, 1, 7, 8, 14, 4, 0);
        GameAccount.Facility plant = put(a, 1, 9, 8, 18, 2, 3600);
        GameAccount.Facility fountain = put(a, 3, 48, 20, 14, 0, 0);
        Player p = city();
        tap(p, plant);
        assertTrue(p.waitFor("id_miracle"));
        assertEquals("Power Plant", p.text(R.id.id_miracle_name));
        assertEquals(p.string(R.string.miracle_level, 1), p.text(R.id.id_miracle_level));
        // The power plant's bonus is shown as +1 crystal per run.
        assertTrue(p.text(R.id.id_miracle_profit).endsWith("+1" + p.string(R.string.buildinginfo_mojo)));
        p.host.back();
        tap(p, statue);
        // Waits for the statue's name as well as the panel, so the assertions below read the
        // statue's panel and not the power plant's.
        assertTrue(p.until(() -> p.shows("id_miracle") && p.text(R.id.id_miracle_name).equals("Golden Statue")));
        // The statue earns a coin profit of 5.0 now; the upgrade panel shows 10.0 for the next
        // level.
        assertEquals(p.string(R.string.miracle_coin_profit, 5.0f), p.text(R.id.id_miracle_intro));
        p.click(R.id.id_miracle_upgrade);
        assertTrue(p.waitFor("id_upgrade_info"));
        assertEquals(p.string(R.string.miracle_coin_profit, 10.0f), p.text(R.id.id_upgrade_increase));
        p.host.back();
        assertFalse(played(R.raw.decor_48));
        // The shown views are captured before the fountain tap, to prove that a decoration opens
        // no panel and only plays its sound.
        List<String> shown = p.host.shownViews();
        tap(p, fountain);
        assertTrue(played(R.raw.decor_48));
        assertEquals(shown, p.host.shownViews());
    }

    @Test
    public void upgradeButtonsStayInertWithoutTheirConditions() throws Exception {
        GameAccount a = account();
        a.level = 2;
        a.missions.clear();
        // Mission 33001 is given progress entries but is not finished, so the castle shows the
        // inert button.
        a.missions.put(33001, new HashMap<Integer, Integer>(Map.of(11, 1, 12, 1)));
        GameAccount.Facility mill = put(a, 1, 4, 8, 14, 4, 0);
        Player p = city();
        tap(p, a.facilities.get(0));
        assertTrue(p.waitFor("id_castle_info"));
        assertTrue(view(p, R.id.id_castle_button_not).isShown());
        assertFalse(view(p, R.id.id_castle_button).isShown());
        // The minimum level reads as chapter 2, drawn in the colour checked on the next line.
        assertEquals(p.string(R.string.chapter, " ") + 2, p.text(R.id.id_castle_minlevel));
        assertEquals(-5438974, ((TextView) view(p, R.id.id_castle_minlevel)).getCurrentTextColor());
        p.host.back();
        tap(p, mill);
        assertTrue(p.waitFor("id_manufacturer_info"));
        p.click(R.id.id_upgrade);
        assertTrue(p.waitFor("id_upgrade_info"));
        // Without the stone the upgrade test above had to add, the stone count takes this colour.
        // The button then neither closes the panel nor changes the mill's status or the coin.
        assertEquals(0xffad0202, ((TextView) view(p, R.id.id_upgrade_stone_nums)).getCurrentTextColor());
        p.click(R.id.id_upgrade_button);
        p.host.run(300);
        assertTrue(p.shows("id_upgrade_info"));
        assertEquals(4, mill.status);
        assertEquals(2000, a.coin);
    }

    @Test
    public void serverRefusalsOfSpeedUpsAndUpgradesShowTheirTipOrTheServerState() throws Exception {
        GameAccount a = account();
        a.level = 2;
        a.finishedMissions.add(33001);
        GameAccount.Facility house = put(a, 1, 37, 8, 14, 2, 50);
        GameAccount.Facility shop = put(a, 1, 2, 8, 17, 2, 200);
        Player p = city();
        // Each failNext arms one refusal, with the given code, for the named server call. The
        // client shows its own tip in a confirm dialog, and gold, harvest state and castle level
        // stay unchanged.
        GameServer.failNext("accelerateBuildingUsingMojo", 2009);
        tap(p, house);
        assertTrue(p.waitFor("id_building_info"));
        p.click(R.id.id_speedup);
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(p.string(R.string.error_building_cant_acc), p.text(R.id.id_confirm_text));
        p.click(R.id.id_confirm_ok);
        assertEquals(20, a.gold);
        assertFalse(model(house).canHarvest());
        GameServer.failNext("upgradeBuilding", 2003);
        tap(p, a.facilities.get(0));
        assertTrue(p.waitFor("id_castle_info"));
        p.click(R.id.id_castle_button);
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(p.string(R.string.error_castle_mission_not_complete), p.text(R.id.id_confirm_text));
        p.click(R.id.id_confirm_ok);
        assertEquals(1, a.facilities.get(0).level);
        // These changes are made on the account after the city loaded, so the server holds the
        // shop at status 1 ending five minutes later while the client still shows status 2. After
        // the upgrade click the client takes the server's status 1, the panel reads upgrading, and
        // no coin is spent.
        shop.status = 1;
        shop.end = System.currentTimeMillis() + 300000;
        tap(p, shop);
        assertTrue(p.waitFor("id_building_info"));
        p.click(R.id.id_upgrade);
        assertTrue(p.waitFor("id_upgrade_info"));
        p.click(R.id.id_upgrade_button);
        assertTrue(p.until(() -> ((Building) model(shop)).getBuildingStatus() == 1));
        tap(p, shop);
        assertTrue(p.waitFor("id_construction_info"));
        assertEquals(p.string(R.string.upgrading), p.text(R.id.id_construction_building));
        assertEquals(2000, a.coin);
    }

    /** Whether the game's sound effects have played this sound. */
    static boolean played(int rawId) {
        // Reads the private _soundPool of the game's sound manager through Player.field. It then
        // asks Robolectric's shadow of that SoundPool whether the resource was played, so it sees
        // only sounds played through that pool.
        SoundManagerImpl sounds = SoundManagerImpl.getInstance(RuntimeEnvironment.getApplication(), null, false);
        return Shadows.shadowOf((SoundPool) Player.field(sounds, "_soundPool")).wasResourcePlayed(rawId);
    }
}
