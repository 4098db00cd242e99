/*
 * Drives the game's friend features end to end through a Player session against the in-process
 * GameServer. Each test seeds accounts and friendships on the server, signs Ann in, then taps
 * menus, list rows and dialogs. It checks both what the screen shows and what the server accounts
 * hold afterwards. Helpers build a neighbour with a producing house and a growing farm, find list
 * rows by the name they show, wait for the friend center or a visited city to settle, and call the
 * ranking web view's script bridge. Tests that visit a city call Host.serve() first.
 */
package com.melverio.game.miraclecity;

import static com.melverio.game.miraclecity.HarvestTest.floater;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.BuildingsModel;
import com.melverio.game.miraclecity.model.Farmland;
import com.melverio.game.miraclecity.model.FriendModel;
import com.melverio.game.miraclecity.model.RequestController;
import com.melverio.game.miraclecity.model.User;
import com.melverio.game.miraclecity.model.UserModel;
import com.melverio.game.sprite.Sprites;

import host.GameAccount;
import host.GameServer;
import host.Host;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Friends and visits: the friend center, visiting, helping, watering, "add me", home, the ranking page. */
@RunWith(NewProcessRunner.class)
public class FriendTest {
    /**
     * Menu item tags, used both for tapMenu and for getMenuController().getMenuItemByTag.
     */
    static final int FRIENDS = 7, ADD_ME = 34, HOME = 35, POST = 36, SEND_GIFT = 41, RANKING = 48, MARKET = 16;
    /**
     * World positions in the form 1000000 + x * 1000 + y, the form HarvestTest.put builds, so
     * HOUSE_AT is (2,2) and FARM_AT is (6,2).
     */
    static final int HOUSE_AT = 1002002, FARM_AT = 1006002;

    /**
     * Runs after every test, passed or failed, so no player session is left open for the next
     * test.
     */
    @After
    public void quit() {
        Player.quitCurrent();
    }

    // ---------------------------------------------------------------- the other players and the player

    /** Another player, with a producing house at (2,2) and golden melons growing at (6,2) on the main map. */
    static GameAccount neighbour(String passport, String name) {
        GameAccount o = GameServer.createAccount(passport, "secret", name);
        // Kind 37 is the building the help dialog later titles "House".
        GameServer.call(o, "createBuilding", 37, HOUSE_AT, 0);
        at(o, HOUSE_AT).end = System.currentTimeMillis(); // its build time is over
        // The second element of createFarmland's result identifies the new farmland, and
        // createFarm plants crop 4 on it.
        GameServer.call(o, "createFarm", 4, GameServer.call(o, "createFarmland", 2, FARM_AT)[1]);
        return o;
    }

    /**
     * Linear search by world position that returns null when nothing stands there, so
     * at(...).field or friendBuilding(at(...)) would throw for a wrong position.
     */
    static GameAccount.Facility at(GameAccount o, int wid) {
        for (GameAccount.Facility f : o.facilities) {
            if (f.wid == wid) return f;
        }
        return null;
    }

    /** Ann, at home with the welcome dialog closed; her account made first when others must know her. */
    static Player ann(GameAccount... friends) throws Exception {
        // Without friends, Ann is registered straight into her city. With friends, her account has
        // to exist before makeFriends can link it, so it is made first and she logs in afterwards,
        // which lets her first load already see the friendships.
        if (friends.length == 0) {
            return Player.registeredInCity("ann@example.com");
        }
        GameAccount a = Player.account("ann@example.com", "Ann");
        for (GameAccount f : friends) GameServer.makeFriends(a, f);
        return Player.login("ann@example.com");
    }

    /** Friends Fa, Fb, ... with the accounts f0@example.com, f1@example.com, ... */
    static GameAccount[] friends(int count) throws Exception {
        GameAccount[] friends = new GameAccount[count];
        for (int i = 0; i < count; i++) {
            friends[i] = Player.account("f" + i + "@example.com", "F" + (char) ('a' + i));
        }
        return friends;
    }

    static GameAccount annOnServer() {
        return GameServer.account("ann@example.com");
    }

    // ---------------------------------------------------------------- what the player sees and does

    static ListView list(Player p) {
        return (ListView) p.host.activity.findViewById(R.id.id_friend_center_list);
    }

    static int rows(Player p) {
        // Gives -1 while the list has no adapter yet, so waitRows(p, 0) cannot pass before the
        // list is filled.
        return list(p).getAdapter() == null ? -1 : list(p).getAdapter().getCount();
    }

    /** The names of the list's rows (those scrolled out of sight included). */
    static String names(Player p) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows(p); i++) {
            // Joins the rows' User names with commas and no trailing comma, for example "Dan,Eve".
            sb.append(sb.length() == 0 ? "" : ",").append(((User) list(p).getAdapter().getItem(i)).getUserName());
        }
        return sb.toString();
    }

    /** A tap on a button of the list row that shows this name. */
    static void clickRow(Player p, String name, int button) {
        // Looks only at the child views, which are the rows laid out on screen, so a name scrolled
        // out of view fails with the full name list in the message.
        for (int i = 0; i < list(p).getChildCount(); i++) {
            View r = list(p).getChildAt(i);
            if (((TextView) r.findViewById(R.id.id_friend_center_item_name)).getText().toString().equals(name)) {
                r.findViewById(button).performClick();
                // Lets the click's effects run for one frame before the caller looks at the
                // screen.
                p.host.frame();
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + names(p));
    }

    /** Waits until the progress dialog is gone and the list has this many rows, laid out. */
    static void waitRows(Player p, int n) {
        // For n > 0 the list also needs laid-out children, because clickRow reads children and not
        // the adapter. An empty list has no children, so n == 0 skips that check.
        assertTrue(p.until(() -> !p.shows("id_progressbar_bg") && rows(p) == n
                && (n == 0 || list(p).getChildCount() > 0)));
    }

    /** Opens the friend center and waits for its first tab (the tabs take no tap while it loads). */
    static void openFriendCenter(Player p) {
        // Waits for the center to show and for its progress overlay to be gone, since the tabs
        // ignore taps while it loads.
        p.tapMenu(FRIENDS);
        assertTrue(p.until(() -> p.shows("id_friend_center") && !p.shows("id_progressbar_bg")));
    }

    static boolean shown(Player p, int tag) {
        return p.game().getMenuController().getMenuItemByTag(tag).isVisible();
    }

    /** From the open friend center: Visit on the row, then the friend's city. */
    static void visit(Player p, String name) {
        clickRow(p, name, R.id.id_friend_center_item_visit);
        waitInFriendCity(p);
    }

    static void waitInFriendCity(Player p) {
        // A visit counts as finished only when all three conditions hold together: the game is out
        // of the own city, no overlay view is left, and the Home menu item is visible.
        assertTrue(p.until(() -> !p.game().isInSelfCity() && p.host.shownViews().isEmpty()
                && shown(p, HOME)));
    }

    /** Visits a player from the world tab (no friends) or the friend tab. */
    static void visitFrom(Player p, int tab, String name) {
        openFriendCenter(p);
        // Tab 0 stays on the tab the center opens with, which is the world list when Ann has no
        // friends. Any other value is a view id that gets clicked. Both paths expect exactly one
        // row.
        if (tab != 0) p.click(tab);
        waitRows(p, 1);
        visit(p, name);
    }

    static Building friendBuilding(GameAccount.Facility f) {
        // Looks up by the facility's server id in FriendModel, so it only finds the visited
        // player's objects after a visit has loaded them.
        return FriendModel.getInstance().getBuilding(f.sid);
    }

    static Farmland friendFarm(GameAccount.Facility f) {
        return FriendModel.getInstance().getFarmland(f.sid);
    }

    static void confirmShows(Player p, String text) {
        // Waits for the box, checks its text exactly, dismisses it with OK and makes sure it
        // closed.
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(text, p.text(R.id.id_confirm_text));
        p.click(R.id.id_confirm_ok);
        assertFalse(p.shows("id_confirm"));
    }

    /** The server stand-in's monitor: while a test holds it, no call is answered. */
    static Object server() {
        // Read by reflection from GameServer's private field _running. Tests lock it with
        // synchronized to keep a request unanswered while they act on the screen.
        return Player.field(GameServer.class, "_running");
    }

    static WebView rankingPage(Player p) {
        return (WebView) p.host.activity.findViewById(R.id.id_ranking_content);
    }

    /** The ranking page, opened from its menu item and loaded (the web view reports it done). */
    static WebView openRanking(Player p) {
        p.tapMenu(RANKING);
        assertTrue(p.waitFor("id_ranking"));
        WebView web = rankingPage(p);
        // The expected address carries the user id and session id that RequestController holds.
        String url = "https://rank.game.example/rank/Rank.php?u=" + RequestController.getInstance().getUserId()
                + "&s=" + RequestController.getInstance().getSessionId();
        // Passes only once the web view has loaded exactly that address while the progress overlay
        // still shows.
        assertTrue(p.until(() -> url.equals(shadowOf(web).getLastLoadedUrl()) && p.shows("id_progressbar_bg")));
        // Reports 100 percent progress through the page's chrome client. After one frame, only the
        // ranking view is expected to remain.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        p.host.frame();
        assertEquals("[id_ranking]", p.host.shownViews().toString());
        return web;
    }

    /** The ranking page's script calls firendVisitor.visit(uid, name), on the page's own thread. */
    static void pageVisits(Player p, int uid, String name) throws Exception {
        // Fetches the object the page registered under this name, then looks up visit(int, String)
        // on it by reflection.
        Object visitor = shadowOf(rankingPage(p)).getJavascriptInterface("firendVisitor");
        Method visit = visitor.getClass().getMethod("visit", int.class, String.class);
        // A WebView lets page scripts call only methods annotated with @JavascriptInterface, so
        // without the annotation the page could not reach visit.
        assertTrue("visit is not offered to the page", visit.isAnnotationPresent(JavascriptInterface.class));
        visit.setAccessible(true);
        // One-slot array that carries a throwable out of the lambda.
        Throwable[] thrown = new Throwable[1];
        // Calls visit on its own thread because a page's script calls arrive off the UI thread, so
        // the code under test has to hand the work over itself.
        Thread page = new Thread(() -> {
            try {
                visit.invoke(visitor, uid, name);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        page.start();
        // Joins the thread before the assert so that thrown[0] is final, then runs a frame for
        // whatever visit posted.
        page.join();
        assertNull(thrown[0]);
        p.host.frame();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void friendCenterOpensOnWorldPlayers() throws Exception {
        // Dan exists before Ann and Ann has no friends, so the center opens on the world tab with
        // Dan as its only row.
        Player.account("dan@example.com", "Dan");
        Player p = ann();
        openFriendCenter(p);
        waitRows(p, 1);
        assertEquals(View.VISIBLE, p.host.activity.findViewById(R.id.id_friend_center_nb).getVisibility());
        assertEquals(View.VISIBLE, p.host.activity.findViewById(R.id.id_friend_center_refresh).getVisibility());
        assertEquals("Dan", names(p));
        assertEquals("Lv. 1", ((TextView) list(p).getChildAt(0).findViewById(R.id.id_friend_center_item_level)).getText().toString());
        // Eve is made after the list has loaded, so she only shows after Refresh fetches the list
        // again.
        Player.account("eve@example.com", "Eve");
        p.click(R.id.id_friend_center_refresh);
        waitRows(p, 2);
        assertEquals("Dan,Eve", names(p));
    }

    @Test
    public void friendListPages() throws Exception {
        // With 12 friends and 10 rows per page, page one holds Fa to Fj and page two holds Fk and
        // Fl. Prev is disabled on the first page and Next on the last.
        Player p = ann(friends(12));
        openFriendCenter(p);
        p.click(R.id.id_friend_center_fa);
        waitRows(p, 10);
        assertEquals("You have 12 friends", p.text(R.id.id_friend_center_count));
        assertTrue(names(p).startsWith("Fa,Fb,"));
        assertFalse(p.host.activity.findViewById(R.id.id_friend_center_footer_prev).isEnabled());
        p.click(R.id.id_friend_center_footer_next);
        waitRows(p, 2);
        assertEquals("Fk,Fl", names(p));
        assertFalse(p.host.activity.findViewById(R.id.id_friend_center_footer_next).isEnabled());
        // both pages are complete in the cache now: no more calls (a pending failure stays unused)
        GameServer.failNext("listFriends", 1);
        p.click(R.id.id_friend_center_footer_prev);
        waitRows(p, 10);
        assertTrue(names(p).startsWith("Fa,"));
        p.click(R.id.id_friend_center_footer_next);
        waitRows(p, 2);
        // Top goes back to page one, where Next is enabled again.
        p.click(R.id.id_friend_center_footer_top);
        waitRows(p, 10);
        assertTrue(names(p).startsWith("Fa,"));
        assertTrue(p.host.activity.findViewById(R.id.id_friend_center_footer_next).isEnabled());
    }

    @Test
    public void aFriendshipMadeMeanwhileShowsOnTheNextPage() throws Exception {
        // At opening, Ann has 11 friends, so page two would hold only Fk.
        Player p = ann(friends(11));
        openFriendCenter(p);
        p.click(R.id.id_friend_center_fa);
        waitRows(p, 10);
        // Fl is added on the server after page one is loaded. Turning to page two then shows both
        // Fk and Fl and the count updates to 12.
        GameServer.makeFriends(annOnServer(), Player.account("f11@example.com", "Fl"));
        p.click(R.id.id_friend_center_footer_next);
        waitRows(p, 2);
        assertEquals("Fk,Fl", names(p));
        assertEquals("You have 12 friends", p.text(R.id.id_friend_center_count));
    }

    @Test
    public void inviteAddsAFriendByAccount() throws Exception {
        GameAccount dan = Player.account("dan@example.com", "Dan");
        Player p = ann();
        openFriendCenter(p);
        p.click(R.id.id_friend_center_ia);
        ((EditText) p.host.activity.findViewById(R.id.id_friend_center_input)).setText(" dan@example.com ");
        p.click(R.id.id_friend_center_invent);
        confirmShows(p, "dan@example.com is now your friend.");
        // The friendship is recorded on both accounts.
        assertTrue(annOnServer().friends.contains(dan.uid));
        assertTrue(dan.friends.contains(annOnServer().uid));
        // with a friend now, the friend center opens on the friend list
        p.click(R.id.id_friend_center_close);
        openFriendCenter(p);
        waitRows(p, 1);
        // With a friend, the friend tab's header is the one visible.
        assertEquals(View.VISIBLE, p.host.activity.findViewById(R.id.id_friend_center_fb).getVisibility());
        assertEquals("Dan", names(p));
    }

    @Test
    public void blankInviteSendsNothing() throws Exception { // harmless mistake
        Player.account("dan@example.com", "Dan");
        Player p = ann();
        openFriendCenter(p);
        waitRows(p, 1);
        p.click(R.id.id_friend_center_ia);
        ((EditText) p.host.activity.findViewById(R.id.id_friend_center_input)).setText("   ");
        p.click(R.id.id_friend_center_invent);
        // Half a second is enough time for any answer to arrive, so an empty screen and an
        // unchanged friend set prove nothing was sent.
        p.host.run(500);
        assertEquals("[id_friend_center]", p.host.shownViews().toString());
        assertTrue(annOnServer().friends.isEmpty());
    }

    @Test
    public void removeAFriend() throws Exception {
        GameAccount dan = Player.account("dan@example.com", "Dan");
        GameAccount eve = Player.account("eve@example.com", "Eve");
        Player p = ann(dan, eve);
        openFriendCenter(p);
        p.click(R.id.id_friend_center_fa);
        waitRows(p, 2);
        // Edit mode shows the delete buttons on the rows, and 50 ms lets the change apply before
        // the check.
        p.click(R.id.id_friend_center_edit);
        p.host.run(50);
        assertEquals(View.VISIBLE, list(p).getChildAt(0).findViewById(R.id.id_friend_center_item_delete).getVisibility());
        clickRow(p, "Dan", R.id.id_friend_center_item_delete);
        waitRows(p, 1);
        assertEquals("Eve", names(p));
        assertEquals("You have 1 friends", p.text(R.id.id_friend_center_count));
        // Deleting removes the friendship from both accounts.
        assertFalse(annOnServer().friends.contains(dan.uid));
        assertFalse(dan.friends.contains(annOnServer().uid));
    }

    @Test
    public void visitAFriendsCity() throws Exception {
        Host.serve();
        GameAccount dan = neighbour("dan@example.com", "Dan");
        Player p = ann(dan);
        visitFrom(p, R.id.id_friend_center_fa, "Dan");
        assertEquals("Dan", FriendModel.getInstance().getUser().getUserName());
        assertTrue(Sprites.of(p.game().getCurrentMap(), friendBuilding(at(dan, HOUSE_AT))) != null);
        assertTrue(Sprites.of(p.game().getCurrentMap(), friendFarm(at(dan, FARM_AT))) != null);
        // A friend's city shows Home, Post and Send gift. Add me is hidden because Dan is already
        // a friend, and Market is hidden as well.
        assertTrue(shown(p, HOME) && shown(p, POST) && shown(p, SEND_GIFT));
        assertFalse(shown(p, ADD_ME) || shown(p, MARKET));
        assertTrue(p.game().getHelpSprite().isVisible());
        // A visit starts with one help and five waterings left.
        assertEquals(1, FriendModel.getInstance().getLeftHelpCount());
        assertEquals(5, FriendModel.getInstance().getLeftWaterCount());
    }

    @Test
    public void backOnTheVisitProgressCancelsTheVisit() throws Exception {
        Host.serve();
        neighbour("dan@example.com", "Dan");
        Player p = ann();
        openFriendCenter(p);
        waitRows(p, 1);
        // With the server held, the visit request stays unanswered. Back on the progress box has
        // to close it at once.
        synchronized (server()) {
            clickRow(p, "Dan", R.id.id_friend_center_item_visit);
            assertTrue(p.shows("id_progressbar_bg"));
            p.host.back();
            assertFalse(p.shows("id_progressbar_bg"));
        }
        // the next call is answered after the dropped one
        p.click(R.id.id_friend_center_refresh);
        waitRows(p, 1);
        // After the server is released, the dropped visit's late answer must not move Ann into
        // Dan's city, and a new visit still has to work.
        p.host.run(200);
        assertTrue(p.game().isInSelfCity());
        assertTrue(shown(p, MARKET) && !shown(p, HOME));
        visit(p, "Dan");
    }

    @Test
    public void helpAFriendsBuilding() throws Exception {
        Host.serve();
        GameAccount dan = neighbour("dan@example.com", "Dan");
        Player p = ann(dan);
        visitFrom(p, R.id.id_friend_center_fa, "Dan");
        Building house = friendBuilding(at(dan, HOUSE_AT));
        // Tapping the friend's house opens the help dialog titled with the building's name, and
        // Help closes it straight away.
        p.tapFacility(house);
        assertTrue(p.waitFor("id_helpfriend"));
        assertEquals("House", p.text(R.id.id_helpfriend_title));
        p.click(R.id.id_helpfriend_dohelp);
        assertFalse(p.shows("id_helpfriend"));
        assertTrue(p.until(() -> house.getHelp() == 1));
        assertEquals(0, FriendModel.getInstance().getLeftHelpCount());
        // The server stores Ann as the helper and gives Dan a reward entry carrying her name.
        assertEquals(annOnServer().uid, at(dan, HOUSE_AT).helpUid);
        assertEquals("Ann", dan.helpRewards.get(0).helperName);
    }

    @Test
    public void waterAFriendsFarm() throws Exception {
        Host.serve();
        GameAccount dan = neighbour("dan@example.com", "Dan");
        Player p = ann(dan);
        // Coins are read before the visit so the reward can be checked as a difference.
        int coin = annOnServer().coin;
        visitFrom(p, R.id.id_friend_center_fa, "Dan");
        Farmland farm = friendFarm(at(dan, FARM_AT));
        p.tapFacility(farm);
        // One watering floats one coin and one xp. It sets the farm's water to 1, lowers the left
        // waterings from 5 to 4, and raises Ann's coins on the server by one.
        assertTrue(p.until(() -> floater(p, "_coin") == 1));
        assertEquals(1, floater(p, "_xp"));
        assertEquals(1, farm.getWater());
        assertEquals(4, FriendModel.getInstance().getLeftWaterCount());
        assertEquals(1, at(dan, FARM_AT).watered);
        assertEquals(coin + 1, annOnServer().coin);
    }

    @Test
    public void addTheVisitedPlayer() throws Exception {
        Host.serve();
        GameAccount dan = neighbour("dan@example.com", "Dan");
        Player p = ann();
        // Ann has no friends, so tab 0 is the world list.
        visitFrom(p, 0, "Dan");
        // Dan is not a friend yet, so Add me shows and Send gift does not. Adding him swaps the
        // two.
        assertTrue(shown(p, ADD_ME));
        assertFalse(shown(p, SEND_GIFT));
        p.tapMenu(ADD_ME);
        confirmShows(p, "Dan is now your friend.");
        assertFalse(shown(p, ADD_ME));
        assertTrue(shown(p, SEND_GIFT));
        assertTrue(annOnServer().friends.contains(dan.uid) && dan.friends.contains(annOnServer().uid));
    }

    @Test
    public void homeButtonAndBackReturnHome() throws Exception {
        Host.serve();
        GameAccount dan = neighbour("dan@example.com", "Dan");
        Player p = ann(dan);
        // Pass 0 leaves by the Home menu item and pass 1 by the back key, and both must restore
        // the own city.
        for (int way = 0; way < 2; way++) {
            visitFrom(p, R.id.id_friend_center_fa, "Dan");
            if (way == 0) p.tapMenu(HOME);
            else p.host.back();
            assertTrue(p.until(() -> p.game().isInSelfCity() && shown(p, MARKET)));
            p.host.run(100);
            // After the return, the friend-only menu items and the help sprite are gone and Ann's
            // own castle is back on the map.
            assertFalse(shown(p, HOME) || shown(p, POST) || p.game().getHelpSprite().isVisible());
            assertTrue(p.host.shownViews().isEmpty());
            assertTrue(Sprites.of(p.game().getCurrentMap(), BuildingsModel.getInstance().getCastle()) != null);
        }
    }

    @Test
    public void rankingPageVisitsAPlayer() throws Exception {
        Host.serve();
        GameAccount dan = neighbour("dan@example.com", "Dan");
        Player p = ann();
        openRanking(p);
        pageVisits(p, dan.uid, "Dan");
        waitInFriendCity(p);
        assertEquals("Dan", FriendModel.getInstance().getUser().getUserName());
        // Dan is not Ann's friend, so the visited city offers Add me.
        assertTrue(shown(p, ADD_ME));
        assertTrue(Sprites.of(p.game().getCurrentMap(), friendBuilding(at(dan, HOUSE_AT))) != null);
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void aFailedVisitFromTheRankingPageLeavesNoProgressBox() throws Exception {
        Host.serve();
        GameAccount dan = neighbour("dan@example.com", "Dan");
        Player p = ann();
        openRanking(p);
        // Dan's uid plus 1000 names no account on the server, which answers "No player found.".
        pageVisits(p, dan.uid + 1000, "Nobody");
        confirmShows(p, "No player found.");
        assertFalse(p.shows("id_progressbar_bg"));
        // no cancel is left over to drop the next visit
        openRanking(p);
        pageVisits(p, dan.uid, "Dan");
        waitInFriendCity(p);
        assertEquals("Dan", FriendModel.getInstance().getUser().getUserName());
    }

    @Test
    public void inviteRefusalsShowTheirBoxes() throws Exception {
        GameAccount dan = Player.account("dan@example.com", "Dan");
        Player p = ann(dan);
        openFriendCenter(p);
        p.click(R.id.id_friend_center_ia);
        // Each case is a passport and the box text expected for it: an unknown player, Ann
        // herself, and an existing friend.
        String[][] cases = { { "nobody@example.com", "No player found." },
                { "ann@example.com", "You cannot add yourself as a friend." },
                { "dan@example.com", "You are already friends." } };
        for (String[] c : cases) {
            ((EditText) p.host.activity.findViewById(R.id.id_friend_center_input)).setText(c[0]);
            p.click(R.id.id_friend_center_invent);
            confirmShows(p, c[1]);
            // Each refusal must also take the progress overlay down.
            assertFalse(p.shows("id_progressbar_bg"));
        }
        assertEquals(1, annOnServer().friends.size());
    }

    @Test
    public void helpAndWaterRefusals() throws Exception {
        Host.serve();
        GameAccount dan = neighbour("dan@example.com", "Dan");
        GameAccount eve = Player.account("eve@example.com", "Eve");
        Player p = ann(dan);
        visitFrom(p, R.id.id_friend_center_fa, "Dan");
        // Eve helps and waters while Ann looks at the city she loaded before
        GameServer.call(eve, "helpBuilding", dan.uid, at(dan, HOUSE_AT).sid);
        GameServer.call(eve, "waterFarm", dan.uid, at(dan, FARM_AT).sid);
        Building house = friendBuilding(at(dan, HOUSE_AT));
        p.tapFacility(house);
        assertTrue(p.waitFor("id_helpfriend"));
        p.click(R.id.id_helpfriend_dohelp);
        // The server refuses the help and the local help count stays 0.
        confirmShows(p, "This building has already been helped.");
        assertEquals(0, house.getHelp());
        Farmland farm = friendFarm(at(dan, FARM_AT));
        p.tapFacility(farm);
        confirmShows(p, "This crop has already been watered.");
        assertEquals(0, farm.getWater());
        // The server keeps Eve as the helper, and the refused watering does not use up one of
        // Ann's five.
        assertEquals(eve.uid, at(dan, HOUSE_AT).helpUid);
        assertEquals(5, FriendModel.getInstance().getLeftWaterCount());
    }

    @Test
    public void helpAndWaterAreNotRepeated() throws Exception {
        Host.serve();
        GameAccount dan = neighbour("dan@example.com", "Dan");
        Player p = ann(dan);
        visitFrom(p, R.id.id_friend_center_fa, "Dan");
        Building house = friendBuilding(at(dan, HOUSE_AT));
        Farmland farm = friendFarm(at(dan, FARM_AT));
        synchronized (server()) { // while the help is pending the building takes no second one
            p.tapFacility(house);
            assertTrue(p.waitFor("id_helpfriend"));
            p.click(R.id.id_helpfriend_dohelp);
            // A second tap while the help is pending opens no dialog.
            p.tapFacility(house);
            p.host.run(100);
            assertFalse(p.shows("id_helpfriend"));
        }
        // Once the server is released, the pending help lands.
        assertTrue(p.until(() -> house.getHelp() == 1));
        p.tapFacility(farm);
        assertTrue(p.until(() -> farm.getWater() == 1));
        // no helps left, the farm is watered: taps send nothing
        p.tapFacility(house);
        p.tapFacility(farm);
        p.host.run(500);
        assertTrue(p.host.shownViews().isEmpty());
        // Taps made with no helps left and on a watered farm record no second watering or help.
        assertEquals(4, FriendModel.getInstance().getLeftWaterCount());
        assertEquals(1, dan.helpRewards.size());
    }

    @Test
    public void refusedVisitStaysHome() throws Exception {
        Host.serve();
        neighbour("dan@example.com", "Dan");
        Player p = ann();
        openFriendCenter(p);
        waitRows(p, 1);
        // Arms one failure of loadFriendDatas with this code, which the client is expected to show
        // as "No player found.".
        GameServer.failNext("loadFriendDatas", 0x1771);
        clickRow(p, "Dan", R.id.id_friend_center_item_visit);
        confirmShows(p, "No player found.");
        // After the refusal, Ann stays in her own city with the friend center open and no progress
        // overlay.
        p.host.run(200);
        assertTrue(p.game().isInSelfCity());
        assertTrue(p.shows("id_friend_center") && !p.shows("id_progressbar_bg"));
    }

    @Test
    public void rankingPageKeepsToItsOwnPages() throws Exception {
        Host.serve();
        Player p = ann();
        WebView web = openRanking(p);
        // Asking to visit her own uid changes nothing: only the ranking page shows and Ann stays
        // in her own city.
        pageVisits(p, UserModel.getInstance().getUser().getUserId(), "Ann");
        p.host.run(200);
        assertEquals("[id_ranking]", p.host.shownViews().toString());
        assertTrue(p.game().isInSelfCity());
        // True for a foreign host means the client keeps the web view from loading it. False for
        // another ranking page lets it load in place.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/"));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://rank.game.example/rank/Rank.php?page=2"));
    }
}
