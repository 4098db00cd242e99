/*
 * Robolectric tests that drive the game client the way a player would and then check both sides.
 * Each test creates or edits a GameAccount on the GameServer, logs in through Player, taps menu
 * items and views, and waits for dialogs by their id name. It then asserts on the client's
 * singleton models (reached through getInstance) and on the account the server holds. The helpers
 * at the end find an adapter row by a predicate on its item, tap it, measure where the tutorial
 * pointer sits, and rebuild the daily countdown text. Every test runs under NewProcessRunner, and
 * the current player is quit after each one.
 */
package com.melverio.game.miraclecity;

import static com.melverio.game.miraclecity.Player.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.DecorConfig;
import com.melverio.game.miraclecity.model.Facility;
import com.melverio.game.miraclecity.model.FarmlandConfig;
import com.melverio.game.miraclecity.model.FarmlandsModel;
import com.melverio.game.miraclecity.model.Mission;
import com.melverio.game.miraclecity.model.MaterialsModel;
import com.melverio.game.miraclecity.model.MissionsModel;
import com.melverio.game.miraclecity.model.RequestController;
import com.melverio.game.miraclecity.model.UserModel;
import com.melverio.game.miraclecity.model.WarehouseModel;
import com.melverio.game.miraclecity.ui.MarketDialog;
import com.melverio.game.sprite.AbstractSprite;
import com.melverio.game.sprite.MenuItem;

import host.GameAccount;
import host.GameServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

/** Missions and progression: what the player sees, and what the server then holds. */
@RunWith(NewProcessRunner.class)
public class MissionTest {
    /**
     * Menu item tags passed to tapMenu and getMenuItemByTag; CAMERA opens the snapshot dialog that
     * shareSnapshot goes through.
     */
    static final int MARKET = 3, TASK = 5, OK = 1, CANCEL = 2, CAMERA = 24;

    @After
    public void quit() {
        // Ends the session that Player.login opened, so the next test logs in from scratch.
        Player.quitCurrent();
    }

    // ---------------------------------------------------------------- the jobs

    /** The task list with targets, progress, rewards and, for a daily mission, the time to UTC midnight. */
    @Test
    public void taskButtonShowsMissionsTargetsRewardsAndDailyCountdown() throws Exception {
        // The account is created on the server before login; play then waits until the task button
        // is visible before anything is tapped.
        Player.account("ann@example.com", "May");
        Player p = play("ann@example.com");
        // The new-task marker is shown until the list has been opened and closed; the last lines
        // check it is hidden one frame after closing.
        assertTrue(sprite(p, "_tasknewSprite").isVisible());
        p.tapMenu(TASK);
        assertTrue(p.waitFor("id_task"));
        AdapterView<?> list = (AdapterView<?>) p.host.activity.findViewById(R.id.id_task_secondlist);
        // The order here is the order the list adapter holds, read from its items rather than from
        // the views.
        assertEquals(Arrays.asList(31001, 35001, 34001, 34002), mids(list));
        assertEquals("Chapter 1\nA Place to Grow", text(row(p, R.id.id_task_secondlist, mission(31001)), R.id.id_task_secondlist_title));
        assertEquals("Every city needs food. Open the market and place a farmland.", p.text(R.id.id_task_desc));
        assertEquals("+50", p.text(R.id.id_task_coin_text));
        assertEquals("+10", p.text(R.id.id_task_exp_text));
        // A predicate that always matches takes the first target row; each mission checked here
        // has a single target.
        View target = row(p, R.id.id_task_thirdlist, o -> true);
        assertEquals("Build 1 farmland", text(target, R.id.id_task_thirdlist_title));
        assertEquals("0/1", text(target, R.id.id_task_thirdlist_text));
        // This target has no crystal button, and the daily countdown panel stays hidden for a
        // mission that is not daily.
        assertEquals(View.GONE, target.findViewById(R.id.id_task_thirdlist_mojo).getVisibility());
        assertEquals(View.GONE, p.host.activity.findViewById(R.id.id_task_daily).getVisibility());
        // the next mission gives coins and a material, no exp: nothing is left of the one before
        pick(p, R.id.id_task_secondlist, mission(35001));
        assertEquals("+300", p.text(R.id.id_task_coin_text));
        assertEquals("+0", p.text(R.id.id_task_exp_text));

        // The countdown is read both before and after the pick, because a minute may tick between
        // them; the shown text must equal one of the two readings.
        String before = countdown(p);
        pick(p, R.id.id_task_secondlist, mission(34002));
        assertEquals(View.VISIBLE, p.host.activity.findViewById(R.id.id_task_daily).getVisibility());
        assertTrue(Arrays.asList(before, countdown(p)).contains(p.text(R.id.id_task_daily_time)));
        target = row(p, R.id.id_task_thirdlist, o -> true);
        assertEquals("Harvest Wheat x5", text(target, R.id.id_task_thirdlist_title));
        assertEquals("0/5", text(target, R.id.id_task_thirdlist_text));
        // The crystal cost shown beside the target's crystal button.
        assertEquals("2", text(target, R.id.id_task_thirdlist_cost));
        p.click(R.id.id_task_close);
        assertFalse(p.shows("id_task"));
        // One frame lets the game loop update the marker sprite after the dialog has closed.
        p.host.frame();
        assertFalse(sprite(p, "_tasknewSprite").isVisible());
    }

    /** A target finished with crystals; the list refreshes, the reward shows and its material is added. */
    @Test
    public void crystalButtonFinishesTargetAndShowsReward() throws Exception {
        // The account is kept so the server copy can be checked against the client models at the
        // end.
        GameAccount a = Player.account("ben@example.com", "May");
        Player p = play("ben@example.com");
        p.tapMenu(TASK);
        p.waitFor("id_task");
        pick(p, R.id.id_task_secondlist, mission(35001));
        View target = row(p, R.id.id_task_thirdlist, o -> true);
        assertEquals("5", text(target, R.id.id_task_thirdlist_cost));
        target.findViewById(R.id.id_task_thirdlist_mojo).performClick();
        // The progress bar appears as soon as the tap is made, stays while the request runs, and
        // is gone once the reward popup is up.
        assertTrue(p.shows("id_progressbar_bg"));
        assertTrue(p.waitFor("id_taskreward"));
        assertTrue(p.until(() -> !p.shows("id_progressbar_bg")));
        assertEquals("Winter Fair", p.text(R.id.id_taskreward_desc1));
        assertEquals("Happy holidays!", p.text(R.id.id_taskreward_desc2));
        assertEquals("300", p.text(R.id.id_taskreward_count3));
        // The cost shown was 5, so gold is now 15; the refusal test shows 20 for an account with
        // nothing spent.
        assertEquals(15, CurrencyModel.getInstance().getCurrency().getGold());
        assertEquals(2300, CurrencyModel.getInstance().getCurrency().getCoin());
        assertEquals(5, MaterialsModel.getInstance().getMaterial(3).getCount());
        p.click(R.id.id_taskreward_ok);
        assertFalse(p.shows("id_taskreward"));
        // Finished mission 35001 drops out of the list once the reward popup is dismissed.
        assertEquals(Arrays.asList(31001, 34001, 34002),
                mids((AdapterView<?>) p.host.activity.findViewById(R.id.id_task_secondlist)));
        // The server account holds the same gold, coins, material count and finished mission as
        // the client models.
        assertEquals(15, a.gold);
        assertEquals(2300, a.coin);
        assertEquals(Integer.valueOf(5), a.materials.get(3));
        assertTrue(a.finishedMissions.contains(35001));
    }

    /** One harvest completes two missions; their reward popups come one after the other. */
    @Test
    public void rewardsOfMissionsCompletedTogetherQueue() throws Exception {
        GameAccount a = Player.account("cat@example.com", "May");
        // earlier play: a farmland (mission 31001 done), wheat planted and sped up; four wheat harvested today
        Object[] land = GameServer.call(a, "createFarmland", 1, 1002002);
        GameServer.call(a, "createFarm", 1, land[1]);
        GameServer.call(a, "speedUpFarm", land[1]);
        // a.missions maps a mission id to its targets' progress, keyed by target id; this sets
        // target 19 of mission 34002.
        a.missions.get(34002).put(19, 1);
        Player p = play("cat@example.com");
        // Tapping the ripe farmland harvests it, which finishes both missions in one go.
        p.tapFacility(FarmlandsModel.getInstance().getFarmlandList().get(0));
        assertTrue(p.waitFor("id_taskreward"));
        assertEquals("Daily Bread", p.text(R.id.id_taskreward_desc1));
        p.click(R.id.id_taskreward_ok);
        // After the first OK the popup is still shown, now with the second mission's text.
        assertTrue(p.shows("id_taskreward"));
        assertEquals("First Harvest", p.text(R.id.id_taskreward_desc1));
        p.click(R.id.id_taskreward_ok);
        assertFalse(p.shows("id_taskreward"));
        assertTrue(a.finishedMissions.containsAll(Arrays.asList(31002, 34002)));
        // Once 31002 is finished, 31003 appears in the client's mission model.
        assertTrue(mids(MissionsModel.getInstance()).contains(31003));
    }

    /** The snapshot shared from the camera completes the share target through the share's result. */
    @Test
    public void sharedSnapshotCompletesShareTarget() throws Exception {
        GameAccount a = Player.account("dan@example.com", "May");
        Player p = play("dan@example.com");
        // shareSnapshot ends by returning RESULT_OK for the share; that result is what completes
        // the share target.
        shareSnapshot(p);
        assertTrue(p.waitFor("id_taskreward"));
        assertEquals("Say Cheese", p.text(R.id.id_taskreward_desc1));
        assertTrue(a.finishedMissions.contains(34001));
        // 2300 after a +300 reward in the crystal test, and 2100 here, both fit the same starting
        // coin count.
        assertEquals(2100, a.coin);
        assertFalse(mids(MissionsModel.getInstance()).contains(34001));
    }

    /** The level reached brings the level-up popup; a building the server delivers goes to the warehouse. */
    @Test
    public void levelUpPopupAndDeliveredBuilding() throws Exception {
        GameAccount a = Player.account("eve@example.com", "May");
        // Experience is set so that placing the decor below takes the player to level 2.
        a.exp = 49;
        // A building with id 37 is queued for delivery; the gift popup shows it at login, and Go
        // opens the warehouse.
        GameServer.deliver(a, 37);
        Player p = play("eve@example.com");
        assertTrue(p.waitFor("id_open_gift_bg"));
        assertEquals("House", p.text(R.id.id_open_gift_type));
        p.click(R.id.id_open_gift_go);
        assertTrue(p.waitFor("id_warehouse"));
        // The first building of the warehouse's first group is the delivered one.
        assertEquals(37, WarehouseModel.getInstance().getWarehouse().getBuildings().get(0).get(0).getId());
        p.click(R.id.id_close_click);

        p.tapMenu(MARKET);
        assertTrue(p.waitFor("id_market"));
        p.click(R.id.id_decorate_click);
        // Decor tab, the item with id 61 picked and then placed with OK; that placement triggers
        // the level-up popup.
        pick(p, R.id.id_grid, o -> o instanceof DecorConfig && ((DecorConfig) o).getId() == 61);
        p.tapMenu(OK);
        assertTrue(p.waitFor("id_levelup_info"));
        assertEquals(2, UserModel.getInstance().getUser().getLevel());
        assertEquals("+100", p.text(R.id.id_levelup_coins));
        assertEquals("+1", p.text(R.id.id_levelup_mojos));
        assertEquals("+1", p.text(R.id.id_levelup_farmnum));
        assertEquals(Arrays.asList("Farmland", "Bakery", "Sawmill", "River"), Arrays.asList(p.text(R.id.id_levelup_item1_name),
                p.text(R.id.id_levelup_item2_name), p.text(R.id.id_levelup_item3_name), p.text(R.id.id_levelup_item4_name)));
        p.click(R.id.id_levelup_share);
        assertFalse(p.shows("id_levelup_info"));
        // Sharing from the level-up popup closes it and starts a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(p.host.activity).getNextStartedActivity().getAction());
        assertEquals(2, a.level);
        // On the server the delivered building is marked as stored.
        assertTrue(a.facilities(1).get(1).stored);
    }

    /** The pointer leads through the first tutorial and, once its mission is done, starts the next. */
    @Test
    public void tutorialPointerLeadsStepByStep() throws Exception {
        GameAccount a = Player.account("fay@example.com", "May");
        Player p = play("fay@example.com");
        // On first login the tutorial pointer stands beside the task button.
        assertTrue(pointsAt(p, TASK));
        p.tapMenu(TASK);
        p.waitFor("id_task");
        p.click(R.id.id_task_close);
        assertTrue(pointsAt(p, MARKET));
        p.tapMenu(MARKET);
        p.waitFor("id_market");
        // While the market is open the game's pointer is hidden, and the market layout shows its
        // own.
        assertFalse(pointer(p).isVisible());
        // MarketDialog's static _this is read by reflection through Player.field, then its
        // _marketLayout and that layout's _pointer.
        assertEquals(View.VISIBLE, ((View) field(field(MarketDialog.class, "_this"), "_marketLayout", "_pointer")).getVisibility());
        p.click(R.id.id_building_click);
        Predicate<Object> farmland = o -> o instanceof FarmlandConfig && ((FarmlandConfig) o).getId() == 1;
        assertEquals(View.VISIBLE, row(p, R.id.id_grid, farmland).findViewById(R.id.id_market_pointer).getVisibility());
        pick(p, R.id.id_grid, farmland);
        // The facility still being placed, before OK, is what the pointer must stand over.
        Facility ghost = p.game().getCurrentMap().getFacility();
        assertTrue(pointsAt(p, ghost));
        p.tapMenu(OK);
        assertTrue(p.waitFor("id_taskreward"));
        assertEquals("A Place to Grow", p.text(R.id.id_taskreward_desc1));
        p.click(R.id.id_taskreward_ok);
        p.tapMenu(CANCEL);
        // After the reward the pointer returns to the task button for the next step; the server
        // has started 31002 and holds one facility in group 2.
        assertTrue(pointsAt(p, TASK));
        assertTrue(a.finishedMissions.contains(31001));
        assertTrue(a.missions.containsKey(31002));
        assertEquals(1, a.facilities(2).size());
    }

    /** The welcome screen after registering; the next market opening goes to the Buildings tab. */
    @Test
    public void welcomeAfterRegisteringThenMarketOnBuildingsTab() throws Exception {
        // A fresh registration, unlike play, passes through the welcome screen.
        Player p = Player.registered("gus@example.com");
        assertTrue(p.waitFor("id_welcome"));
        p.click(R.id.id_welcome_start);
        assertFalse(p.shows("id_welcome"));
        // Running the game loop shows the marker stays hidden after the welcome screen.
        p.host.run(100);
        assertFalse(sprite(p, "_tasknewSprite").isVisible());
        p.tapMenu(MARKET);
        assertTrue(p.waitFor("id_market"));
        assertEquals(View.VISIBLE, p.host.activity.findViewById(R.id.id_building).getVisibility());
        assertEquals(View.INVISIBLE, p.host.activity.findViewById(R.id.id_new).getVisibility());
    }

    // ---------------------------------------------------------------- the harmless mistake

    /** Too few crystals for a target: the crystal shop opens and nothing is sent. */
    @Test
    public void tooFewCrystalsOpensCrystalShop() throws Exception {
        GameAccount a = Player.account("hal@example.com", "May");
        // One crystal is below the cost of 2 shown for this mission's target in the first test.
        a.gold = 1;
        Player p = play("hal@example.com");
        p.tapMenu(TASK);
        p.waitFor("id_task");
        pick(p, R.id.id_task_secondlist, mission(34002));
        row(p, R.id.id_task_thirdlist, o -> true).findViewById(R.id.id_task_thirdlist_mojo).performClick();
        assertTrue(p.waitFor("id_mojo_market"));
        assertFalse(p.shows("id_progressbar_bg"));
        // The target's progress and the gold on the server are unchanged, which shows no request
        // was made.
        assertEquals(Integer.valueOf(5), a.missions.get(34002).get(19));
        assertEquals(1, a.gold);
    }

    // ---------------------------------------------------------------- rules and error paths

    /** Server refusals of finishing a target: the mapped ones show their box, all end the wait, nothing changes. */
    @Test
    public void finishTargetRefusalsShowTheirTipAndChangeNothing() throws Exception {
        GameAccount a = Player.account("ivy@example.com", "May");
        Player p = play("ivy@example.com");
        p.tapMenu(TASK);
        p.waitFor("id_task");
        pick(p, R.id.id_task_secondlist, mission(34002));
        // failNext makes the next call of that action fail with the given code; the first two
        // codes have a tip box, and the other three show none.
        int[] codes = {0xEA61, 0xbba, 0xEA62, 0xEA63, 0xEA64};
        String[] tips = {p.string(R.string.error_cant_complete_using_mojo), p.string(R.string.error_gold_not_enough), null, null, null};
        for (int i = 0; i < codes.length; i++) {
            GameServer.failNext("finishTargetWithMojo", codes[i]);
            row(p, R.id.id_task_thirdlist, o -> true).findViewById(R.id.id_task_thirdlist_mojo).performClick();
            // Each refusal must still end the progress bar wait, whether or not a box follows.
            assertTrue(p.until(() -> !p.shows("id_progressbar_bg")));
            assertEquals(tips[i] != null, p.shows("id_confirm"));
            if (tips[i] != null) {
                assertEquals(tips[i], p.text(R.id.id_confirm_text));
                p.click(R.id.id_confirm_ok);
            }
            assertTrue(p.shows("id_task"));
            assertFalse(p.shows("id_taskreward"));
        }
        // The mission is still in the model and gold is still 20, so no refusal spent anything.
        assertTrue(mids(MissionsModel.getInstance()).contains(34002));
        assertEquals(20, a.gold);

        // the share's result with a refused check: the box only, the mission stays
        p.click(R.id.id_task_close);
        // Here the refusal comes on the share result's check, and it shows the system error box.
        GameServer.failNext("finishTarget", 1010);
        shareSnapshot(p);
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(p.string(R.string.error_system_error), p.text(R.id.id_confirm_text));
        assertFalse(p.shows("id_taskreward"));
        assertTrue(a.missions.containsKey(34001));
    }

    /** The tutorial rewinds to the market step when the player cancels the placement or leaves the market. */
    @Test
    public void tutorialRewindsWhenPlayerStrays() throws Exception {
        GameAccount a = Player.account("joe@example.com", "May");
        Player p = play("joe@example.com");
        p.tapMenu(TASK);
        p.waitFor("id_task");
        p.click(R.id.id_task_close);
        p.tapMenu(MARKET);
        p.waitFor("id_market");
        p.click(R.id.id_close_click);
        assertFalse(p.shows("id_market"));
        // Closing the market rewinds the pointer to the market button.
        assertTrue(pointsAt(p, MARKET));
        p.tapMenu(MARKET);
        p.waitFor("id_market");
        p.click(R.id.id_building_click);
        pick(p, R.id.id_grid, o -> o instanceof FarmlandConfig && ((FarmlandConfig) o).getId() == 1);
        assertTrue(pointsAt(p, p.game().getCurrentMap().getFacility()));
        p.tapMenu(CANCEL);
        // Cancelling the placement rewinds as well, and no farmland exists on the client or the
        // server, so 31001 stays open.
        assertTrue(pointsAt(p, MARKET));
        assertTrue(FarmlandsModel.getInstance().getFarmlandList().isEmpty());
        assertTrue(a.facilities(2).isEmpty());
        assertTrue(a.missions.containsKey(31001));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in from the start with an account the server already holds (no welcome screen). */
    static Player play(String passport) throws Exception {
        Player p = Player.login(passport);
        // The task button becomes visible only once the game has loaded after login.
        p.until(() -> p.game().getMenuController().getMenuItemByTag(TASK).isVisible());
        return p;
    }

    /** Camera, Share, and back from the share sheet: the result comes to the activity under the request code. */
    static void shareSnapshot(Player p) {
        p.tapMenu(CAMERA);
        assertTrue(p.waitFor("id_snapshot_background"));
        p.click(R.id.id_snapshot_share);
        assertTrue(p.until(() -> !p.shows("id_snapshot_background")));
        ShadowActivity.IntentForResult share = shadowOf(p.host.activity).getNextStartedActivityForResult();
        // The share sheet must have been started for a result under this request code, or
        // receiveResult would not reach the game.
        assertEquals(26, share.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        // Hands RESULT_OK back to the activity as if the player returned from the share sheet.
        shadowOf(p.host.activity).receiveResult(share.intent, Activity.RESULT_OK, null);
    }

    static AbstractSprite sprite(Player p, String name) throws Exception {
        // Reads a private field of the game object by name.
        return (AbstractSprite) field(p.game(), name);
    }

    static AbstractSprite pointer(Player p) throws Exception {
        return sprite(p, "_pointer");
    }

    /** The pointer is shown beside the menu item, at its height. */
    static boolean pointsAt(Player p, int tag) throws Exception {
        AbstractSprite s = pointer(p);
        MenuItem m = p.game().getMenuController().getMenuItemByTag(tag);
        // Horizontal gap between the two boxes on whichever side the pointer is. Example: item at
        // x 100, width 50, pointer at x 160 gives 10 from the first term; the second term is
        // negative, so the gap is 10. Overlapping boxes give a negative gap.
        float gap = Math.max(s.getX() - (m.getX() + m.getWidth()), m.getX() - (s.getX() + s.getWidth()));
        // The pointer must be within 40 pixels of the item, with its top inside the item's
        // vertical span.
        return s.isVisible() && gap >= 0 && gap < 40 && s.getY() >= m.getY() && s.getY() <= m.getY() + m.getHeight();
    }

    /** The pointer is shown right above the facility, pointing down at it. */
    static boolean pointsAt(Player p, Facility f) throws Exception {
        AbstractSprite s = pointer(p);
        // onScreen gives the facility's screen point as x and y. The pointer's centre must be
        // within 40 of that x, and its top must lie between that y and 200 below it.
        float[] at = p.onScreen(f);
        return s.isVisible() && Math.abs(s.getX() + s.getWidth() / 2 - at[0]) < 40 && s.getY() > at[1] && s.getY() < at[1] + 200;
    }

    static Predicate<Object> mission(int mid) {
        // Casts each item to Mission, so it only fits lists whose items are missions.
        return o -> ((Mission) o).getMid() == mid;
    }

    static List<Integer> mids(AdapterView<?> list) {
        List<Integer> out = new ArrayList<Integer>();
        // Counts adapter items, so rows scrolled off screen are included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((Mission) list.getAdapter().getItem(i)).getMid());
        return out;
    }

    static List<Integer> mids(MissionsModel model) {
        List<Integer> out = new ArrayList<Integer>();
        for (Mission m : model.getMissionList()) out.add(m.getMid());
        return out;
    }

    static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** The row of a list or grid whose item matches, as laid out on the screen. */
    static View row(Player p, int listId, Predicate<Object> item) {
        AdapterView<?> list = (AdapterView<?>) p.host.activity.findViewById(listId);
        // A frame lets the list lay out its children before they are looked up.
        p.host.frame();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.test(list.getAdapter().getItem(i))) {
                // Children are indexed from the first visible position: item 5 with first visible
                // 3 is child 2. A null child means the row is off screen, and the test fails.
                View v = list.getChildAt(i - list.getFirstVisiblePosition());
                if (v == null) throw new AssertionError("row " + i + " not shown");
                return v;
            }
        }
        throw new AssertionError("no such row");
    }

    /** A tap on that row. */
    static void pick(Player p, int listId, Predicate<Object> item) {
        View v = row(p, listId, item);
        AdapterView<?> list = (AdapterView<?>) p.host.activity.findViewById(listId);
        // The position is taken back from the view, and performItemClick fires the list's item
        // listener as a tap would; the frame then shows the result.
        int at = list.getPositionForView(v);
        list.performItemClick(v, at, list.getAdapter().getItemId(at));
        p.host.frame();
    }

    /** What the daily countdown reads now: the time left to the server's UTC midnight. */
    static String countdown(Player p) {
        // Server time modulo one day gives the milliseconds since UTC midnight, split below into
        // hours and minutes.
        long t = RequestController.getInstance().getServerTime() % 86400000L;
        int h = (int) (t / 3600000), m = (int) (t / 60000 % 60);
        // At an exact hour the remaining time is whole hours, otherwise 23 − h and 59 − m.
        // Example: 13:20 gives 10 h 39 m; 13:00 gives 11 h 0 m.
        int rh = m == 0 ? 24 - h : 23 - h, rm = m == 0 ? 0 : 59 - m;
        // Zero parts are left out, so at 23:59 only the expiry prefix and a space remain; each
        // unit string is formatted with a space argument.
        return p.string(R.string.expiry) + " " + (rh >= 1 ? rh + p.string(R.string.unit_hour, " ") : "")
                + (rm >= 1 ? rm + p.string(R.string.unit_minute, " ") : "");
    }
}
