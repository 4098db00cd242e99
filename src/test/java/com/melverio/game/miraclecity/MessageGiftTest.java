/*
 * Tests for messages, friend gifts, the lucky wheel, holiday gifts from system friends and help
 * rewards, each run in a new process by NewProcessRunner. Each test builds its accounts,
 * friendships and pending items on the game server with GameServer.call before logging in. Only
 * then does it start the client, so the login reads that state. It drives the screens with taps,
 * menu tags and typed text. Every wait goes through runUntil with a 20 s limit. Outcomes are
 * checked on the screen, in the client models and on the server accounts. Some tests make the
 * server's next call fail or change its data mid-test. They then check that the screen shows the
 * matching text and keeps the state it had.
 */
package com.melverio.game.miraclecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.melverio.game.miraclecity.model.ConfigsModel;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.GiftsModel;
import com.melverio.game.miraclecity.model.RequestController;
import com.melverio.game.sprite.AbstractSprite;

import host.GameAccount;
import host.GameServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Messages, gifts, the lucky wheel, Christmas gifts and help rewards. */
@RunWith(NewProcessRunner.class)
public class MessageGiftTest {

    /**
     * Ends the player after every test, so the next one starts with nothing running.
     */
    @After
    public void quit() {
        Player.quitCurrent();
    }

    // ---------------------------------------------------------------- helpers

    /** An account on the game server, password "secret". */
    static GameAccount account(String name) throws Exception {
        return Player.account(name.toLowerCase() + "@example.com", name);
    }

    /** The game started and logged in to the account, with the login's own loads (the wheel's) back. */
    static Player login(GameAccount a) throws Exception {
        Player p = Player.login(a.passport);
        // Waits until the wheel has a grid and no progress overlay shows, so later taps do not
        // race the login's own loads.
        await(p, () -> GiftsModel.getInstance().getLuckyWheelGrid() > 0 && !p.shows("id_progressbar_bg"));
        return p;
    }

    static void await(Player p, BooleanSupplier condition) {
        // Runs the game until the condition holds and fails the test if 20 s pass first.
        assertTrue(p.host.runUntil(condition, 20000));
    }

    static boolean visible(Player p, int id) {
        View v = p.host.activity.findViewById(id);
        // isShown also needs every parent to be visible, so a view inside a closed dialog counts
        // as hidden.
        return v != null && v.isShown();
    }

    /** A tap on a view the player sees. */
    static void tap(Player p, int id) {
        // Fails with the view's resource name when it is not shown, so a tap never lands on a
        // hidden view.
        assertTrue(p.host.activity.getResources().getResourceEntryName(id) + " not shown", visible(p, id));
        p.click(id);
    }

    static void type(Player p, int id, String text) {
        ((EditText) p.host.activity.findViewById(id)).setText(text);
        // One frame so the screen reacts to the new text, for example by swapping the post button.
        p.host.frame();
    }

    static boolean menuShown(Player p, int tag) {
        return p.game().getMenuController().getMenuItemByTag(tag).isVisible();
    }

    /** A badge of the HUD (Game's sprite field). */
    static boolean badge(Player p, String field) {
        // A frame first, so the badge reflects the latest state before it is read.
        p.host.frame();
        return ((AbstractSprite) Player.field(p.game(), field)).isVisible();
    }

    /** The error box and its text, closed with OK. */
    static void errorBox(Player p, String text) {
        await(p, () -> p.shows("id_confirm"));
        assertEquals(text, p.text(R.id.id_confirm_text));
        tap(p, R.id.id_confirm_ok);
    }

    /** Opens the friend center on its messages tab, with the messages listed. */
    static void messages(Player p) {
        p.tapMenu(7);
        await(p, () -> p.shows("id_friend_center") && !p.shows("id_progressbar_bg"));
        // The messages tab is tapped only if it shows, since the friend center may open on another
        // tab.
        if (visible(p, R.id.id_friend_center_ma)) {
            tap(p, R.id.id_friend_center_ma);
        }
        // Waits for a message row, so callers find the list filled.
        await(p, () -> visible(p, R.id.id_message_center_item_content));
    }

    /** Visits the first friend of the friend list from the friend center. */
    static void visit(Player p, GameAccount friend) {
        p.tapMenu(7);
        await(p, () -> p.shows("id_friend_center") && !p.shows("id_progressbar_bg"));
        // The friend list tab is tapped only when it shows.
        if (visible(p, R.id.id_friend_center_fa)) {
            tap(p, R.id.id_friend_center_fa);
        }
        await(p, () -> !p.shows("id_progressbar_bg") && visible(p, R.id.id_friend_center_item_visit));
        // The list must begin with this friend, since the visit button tapped is that of the first
        // row.
        assertEquals(friend.name, p.text(R.id.id_friend_center_item_name));
        tap(p, R.id.id_friend_center_item_visit);
        // Done once the player is in another city and the friend center has closed.
        await(p, () -> !p.game().isInSelfCity() && !p.shows("id_friend_center"));
    }

    /** Opens the gift dialog (on the lottery tab while a free spin is left). */
    static void gifts(Player p) {
        p.tapMenu(37);
        await(p, () -> p.shows("id_gift") && !p.shows("id_progressbar_bg"));
    }

    static String name(int type, int id) {
        ConfigsModel c = ConfigsModel.getInstance();
        // Type 1 is a building, 2 a material, 3 a decor and any other value an avatar.
        return type == 1 ? c.getBuildingConfig(id).getName() : type == 2 ? c.getMaterialConfig(id).getName()
                : type == 3 ? c.getDecorConfig(id).getName() : c.getAvatarConfig(id).getName();
    }

    /** A house of the account that has finished building and produces. */
    static long producingHouse(GameAccount a, int x) {
        // The second value of the server's answer is the new building's id. x sets the second
        // argument: 2 gives 1002002 and 5 gives 1005002, so each house gets its own value.
        long sid = ((Number) GameServer.call(a, "createBuilding", 37, 1000000 + x * 1000 + 2, 0)[1]).longValue();
        // Every facility of the account, not only the new one, has its end time pulled to now at
        // the latest, so all count as finished.
        for (GameAccount.Facility f : a.facilities) {
            f.end = Math.min(f.end, System.currentTimeMillis());
        }
        return sid;
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void readAndDeleteMessages() throws Exception {
        GameAccount ann = account("Ann"), bob = account("Bob");
        GameServer.makeFriends(ann, bob);
        GameServer.call(bob, "sendMsg", ann.uid, "hello");
        GameServer.call(bob, "sendMsg", ann.uid, "again");
        Player p = login(ann);
        assertTrue(badge(p, "_messageSprite"));
        messages(p);
        // Two messages sent, and the first, hello, is listed first.
        assertEquals("You have 2 messages", p.text(R.id.id_friend_center_count));
        assertEquals("Bob", p.text(R.id.id_message_center_item_name2));
        assertEquals("hello", p.text(R.id.id_message_center_item_content));
        assertTrue(visible(p, R.id.id_friend_center_message_new));

        tap(p, R.id.id_message_center_item_delete);
        // Deleting the first leaves one message, and the list then shows the second.
        await(p, () -> p.text(R.id.id_friend_center_count).equals("You have 1 messages")
                && p.text(R.id.id_message_center_item_content).equals("again"));
        assertEquals(1, ann.messages.size());
        assertEquals("again", ann.messages.get(0).text);
        tap(p, R.id.id_friend_center_close);
        // Closing the center after reading clears the message badge.
        assertFalse(badge(p, "_messageSprite"));

        messages(p);
        // Once read, the list no longer marks the message as new.
        assertFalse(visible(p, R.id.id_friend_center_message_new));
        tap(p, R.id.id_friend_center_deleteall);
        await(p, () -> p.text(R.id.id_friend_center_count).equals("You have 0 messages")
                && !visible(p, R.id.id_message_center_item_content));
        assertTrue(ann.messages.isEmpty());
    }

    @Test
    public void replyToMessage() throws Exception {
        GameAccount ann = account("Ann"), bob = account("Bob");
        GameServer.makeFriends(ann, bob);
        GameServer.call(bob, "sendMsg", ann.uid, "hello");
        Player p = login(ann);
        messages(p);
        tap(p, R.id.id_message_center_item_reply);
        await(p, () -> p.shows("id_message"));
        assertEquals("Bob", p.text(R.id.id_message_name));
        type(p, R.id.id_message_content, "hi Bob");
        tap(p, R.id.id_message_post);
        await(p, () -> !p.shows("id_message") && !p.shows("id_progressbar_bg"));
        assertEquals(1, bob.messages.size());
        assertEquals("hi Bob", bob.messages.get(0).text);
        // The reply reaches Bob on the server under Ann's name, and the friend center stays open
        // behind it.
        assertEquals("Ann", bob.messages.get(0).fromName);
        assertTrue(p.shows("id_friend_center"));
    }

    @Test
    public void sendGifts() throws Exception {
        GameAccount ann = account("Ann"), bob = account("Bob"), cat = account("Cat");
        GameServer.makeFriends(ann, bob);
        GameServer.makeFriends(ann, cat);
        // Cat's gift waits for Ann before she logs in, so the gift dialog has one to open.
        GameServer.call(cat, "sendFriendGift", ann.uid);
        Player p = login(ann);
        visit(p, bob);
        assertTrue(menuShown(p, 41));
        p.tapMenu(41);
        // Sending from Bob's city puts one gift on Bob's account and hides the send item.
        await(p, () -> bob.gifts.size() == 1 && !menuShown(p, 41));
        assertEquals("Ann", bob.gifts.get(0).fromName);
        p.tapMenu(35);
        // Back in Ann's own city before opening her gifts.
        await(p, () -> p.game().isInSelfCity());

        gifts(p);
        tap(p, R.id.id_gift_open_click);
        assertEquals("Cat", p.text(R.id.id_gift_from_name));
        tap(p, R.id.id_gift_return);
        // Returning the gift swaps the return button for the reply one and gives Cat one gift.
        await(p, () -> visible(p, R.id.id_gift_reply));
        assertFalse(visible(p, R.id.id_gift_return));
        assertEquals(1, cat.gifts.size());

        tap(p, R.id.id_gift_send_click);
        await(p, () -> !p.shows("id_progressbar_bg") && visible(p, R.id.id_gift_friend_name));
        assertEquals("Bob", p.text(R.id.id_gift_friend_name));
        // Bob, gifted earlier in this test, is listed as already sent to, with no send button.
        assertTrue(visible(p, R.id.id_gift_friend_issent));
        assertFalse(visible(p, R.id.id_gift_friend_send));
    }

    @Test
    public void openReceivedGifts() throws Exception {
        GameAccount ann = account("Ann");
        for (int i = 0; i < 4; i++) {
            GameAccount friend = account("Pal" + i);
            GameServer.makeFriends(ann, friend);
            GameServer.call(friend, "sendFriendGift", ann.uid);
        }
        for (int i = 0; i < 2; i++) {
            // Two of the four gifts are opened on the server first, so the client counts two left
            // and shows Pal2's first.
            GameServer.call(ann, "openFriendGift", ann.gifts.get(i).gid, 0);
        }
        Player p = login(ann);
        assertTrue(badge(p, "_giftSprite"));
        gifts(p);
        tap(p, R.id.id_gift_open_click);
        assertEquals("2", p.text(R.id.id_gift_num));
        assertEquals("Pal2", p.text(R.id.id_gift_from_name));
        assertFalse(visible(p, R.id.id_gift_lock));

        tap(p, R.id.id_gift_pic);
        await(p, () -> p.shows("id_open_gift_bg"));
        GameAccount.Gift g = ann.gifts.get(2);
        assertTrue(g.opened);
        // Friend gifts here are materials, type 2, and the count comes first with an s added to
        // the name.
        assertEquals("You received " + g.count + " " + name(2, g.itemId) + "s", p.text(R.id.id_open_gift_type));
        assertEquals("from Pal2", p.text(R.id.id_open_gift_name));
        tap(p, R.id.id_open_gift_ok);
        assertEquals("1", p.text(R.id.id_gift_num));

        tap(p, R.id.id_gift_right_click);
        assertEquals("Pal3", p.text(R.id.id_gift_from_name));
        tap(p, R.id.id_gift_lock);
        await(p, () -> p.shows("id_confirm"));
        // The next gift is locked: the free openings are spent and opening it costs Mojo.
        assertEquals("You have opened all your free gifts today. Spend Mojo to open another?", p.text(R.id.id_confirm_text));
        assertEquals("1", p.text(R.id.id_confirm_spend));
        tap(p, R.id.id_confirm_sure);
        await(p, () -> p.shows("id_open_gift_bg"));
        g = ann.gifts.get(3);
        assertTrue(g.opened);
        assertEquals("You received " + g.count + " " + name(2, g.itemId) + "s", p.text(R.id.id_open_gift_type));
        // The single Mojo paid leaves 19 on both the server and the client.
        assertEquals(19, ann.gold);
        assertEquals(19, CurrencyModel.getInstance().getCurrency().getGold());
    }

    @Test
    public void spinTheLuckyWheel() throws Exception {
        GameAccount ann = account("Ann");
        Player p = login(ann);
        gifts(p);
        assertTrue(visible(p, R.id.id_gift_lottery_round));
        GiftsModel wheel = GiftsModel.getInstance();
        // The wheel's outcome is read from the model before spinning, so the prize text and reward
        // can be predicted.
        int grid = wheel.getLuckyWheelGrid(), gift = wheel.getLuckyWheelGift(), count = wheel.getLuckyWheelGiftCount();
        int coin = ann.coin, gold = ann.gold;
        // Robolectric draws no views; the wheel turns as the screen draws it, so the test draws it.
        View round = p.host.activity.findViewById(R.id.id_gift_lottery_round);
        Canvas canvas = new Canvas();
        tap(p, R.id.id_gift_lottery_normal_spin);
        await(p, () -> {
            round.draw(canvas);
            return p.host.activity.findViewById(R.id.id_gift_lottery_normal_stop).isEnabled();
        });
        tap(p, R.id.id_gift_lottery_normal_stop);
        await(p, () -> {
            round.draw(canvas);
            return p.shows("id_open_gift_bg");
        });
        // Grids 1 and 2 give coins and 6 gives Mojo. Grid 3 names a material, 4 a decor and 5 a
        // building.
        String prize = grid <= 2 ? "coin" : grid == 6 ? "Mojo" : name(grid == 3 ? 2 : grid == 4 ? 3 : 1, gift);
        // Grids 4 and 5 read as one item with "a". The others read as the count and a plural: grid
        // 1 with count 50 reads "You received 50 coins".
        assertEquals("You received " + (grid == 4 || grid == 5 ? "a " + prize : count + " " + prize + "s"),
                p.text(R.id.id_open_gift_type));

        tap(p, R.id.id_open_gift_accept);
        await(p, () -> !p.shows("id_open_gift_bg") && !p.shows("id_progressbar_bg"));
        // Grids up to 2 add the count to the coins and grid 6 to Mojo. Grid 3 leaves the fresh
        // account with exactly that many of the material. A decor or building lands as a stored
        // facility of that id.
        assertTrue(grid <= 2 ? ann.coin == coin + count : grid == 6 ? ann.gold == gold + count
                : grid == 3 ? ann.materials.get(gift) == count
                : ann.facilities.stream().anyMatch(f -> f.stored && f.id == gift));
        // The server's second value counts free spins left; after one spin it is 0, so the paid
        // spin shows instead.
        assertEquals(0, GameServer.call(ann, "showLuckyChance")[1]);
        assertTrue(visible(p, R.id.id_gift_lottery_mojo_spin));
        assertFalse(visible(p, R.id.id_gift_lottery_normal_spin));
        // The client's coins and Mojo match the server's after the reward.
        assertEquals(ann.coin, CurrencyModel.getInstance().getCurrency().getCoin());
        assertEquals(ann.gold, CurrencyModel.getInstance().getCurrency().getGold());
    }

    @Test
    public void christmasGiftFromSystemFriend() throws Exception {
        GameAccount ann = account("Ann"), santa = account("Santa");
        GameServer.makeFriends(ann, santa);
        GameServer.systemAccount(santa, 3);
        Player p = login(ann);
        // reached through the ranking page, the friend center never opened
        FriendTest.openRanking(p);
        FriendTest.pageVisits(p, santa.uid, santa.name);
        FriendTest.waitInFriendCity(p);
        assertTrue(menuShown(p, 49));
        p.tapMenu(49);
        await(p, () -> p.shows("id_christmas_gift_bg"));
        // The gift is stored by giver as type, item id and count.
        int[] g = ann.christmasGifts.get(santa.uid);
        assertNotNull(g);
        // One gift taken from the system friend leaves 2.
        assertEquals(2, santa.christmasGiftsLeft);
        // A material shows its count, anything else shows "a" before the name.
        assertEquals((g[0] == 2 ? g[2] : "a") + " " + name(g[0], g[1]), p.text(R.id.id_christmas_gift_name));
        tap(p, R.id.id_christmas_gift_accept);
        assertFalse(p.shows("id_christmas_gift_bg"));
        assertFalse(menuShown(p, 49));
    }

    @Test
    public void helpRewardsAtLoginAndFromNews() throws Exception {
        GameAccount ann = account("Ann"), bob = account("Bob"), cat = account("Cat"), dan = account("Dan");
        long[] houses = { producingHouse(ann, 2), producingHouse(ann, 5), producingHouse(ann, 8) };
        // Two helps give Ann two pending rewards, shown one after another at login.
        GameServer.call(bob, "helpBuilding", ann.uid, houses[0]);
        GameServer.call(cat, "helpBuilding", ann.uid, houses[1]);
        int reward = ann.helpRewards.get(0).coin;
        Player p = login(ann);
        await(p, () -> p.shows("id_helpreward"));
        // Showing the rewards empties the server's list.
        assertTrue(ann.helpRewards.isEmpty());
        assertEquals("Bob's city", p.text(R.id.id_helpreward_desc1));
        assertEquals("You helped harvest House.", p.text(R.id.id_helpreward_desc2));
        assertEquals(String.valueOf(reward), p.text(R.id.id_helpreward_count3));
        // OK shows only on the last reward; before it there is a next button.
        assertFalse(visible(p, R.id.id_helpreward_ok));
        tap(p, R.id.id_helpreward_next);
        assertEquals("Cat's city", p.text(R.id.id_helpreward_desc1));
        assertFalse(visible(p, R.id.id_helpreward_next));
        tap(p, R.id.id_helpreward_ok);
        assertFalse(p.shows("id_helpreward"));

        // Dan helps while Ann plays; the next request a minute after the last news asks for news.
        GameServer.call(dan, "helpBuilding", ann.uid, houses[2]);
        Field last = RequestController.class.getDeclaredField("_lastFetchNewFlagTime");
        last.setAccessible(true);
        // Sets the last news fetch to 61 s ago, so the next request, made by the menu tap below,
        // also asks for news.
        last.setLong(RequestController.getInstance(), System.currentTimeMillis() - 61000);
        p.tapMenu(7);
        await(p, () -> p.shows("id_helpreward"));
        assertEquals("Dan's city", p.text(R.id.id_helpreward_desc1));
        // A single reward shows OK at once.
        assertTrue(visible(p, R.id.id_helpreward_ok));
    }

    // ---------------------------------------------------------------- the harmless mistake

    @Test
    public void blankOrTooLongMessageCannotBePosted() throws Exception {
        GameAccount ann = account("Ann"), bob = account("Bob");
        GameServer.makeFriends(ann, bob);
        Player p = login(ann);
        visit(p, bob);
        p.tapMenu(36);
        await(p, () -> p.shows("id_message"));
        assertEquals("Bob", p.text(R.id.id_message_name));
        // A blank text and one of 141 characters: either way the post button hides and its
        // disabled twin does nothing.
        for (String text : new String[] { "   ", new String(new char[141]).replace('\0', 'x') }) {
            type(p, R.id.id_message_content, text);
            assertFalse(visible(p, R.id.id_message_post));
            tap(p, R.id.id_message_post_disable);
        }
        // Time for any wrongly sent request to arrive, before checking that none did.
        p.host.run(200);
        assertTrue(p.shows("id_message"));
        assertTrue(bob.messages.isEmpty());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void messageRefusalsKeepListAndText() throws Exception {
        GameAccount ann = account("Ann"), bob = account("Bob");
        GameServer.makeFriends(ann, bob);
        GameServer.call(bob, "sendMsg", ann.uid, "hello");
        Player p = login(ann);
        messages(p);
        // deleted meanwhile on another device: the server no longer knows it
        GameServer.call(ann, "deleteReceivedMsg", ann.messages.get(0).mid);
        tap(p, R.id.id_message_center_item_delete);
        errorBox(p, "Something went wrong. Please try again.");
        // The refused delete leaves the list and its count as they were.
        assertEquals("You have 1 messages", p.text(R.id.id_friend_center_count));
        assertEquals("hello", p.text(R.id.id_message_center_item_content));

        tap(p, R.id.id_message_center_item_reply);
        await(p, () -> p.shows("id_message"));
        type(p, R.id.id_message_content, "hi Bob");
        GameServer.failNext("sendMsg", 0x1771);
        tap(p, R.id.id_message_post);
        errorBox(p, "No player found.");
        assertTrue(p.shows("id_message"));
        assertFalse(p.shows("id_progressbar_bg"));
        // The refused post keeps the dialog and the typed text, with no overlay left.
        assertEquals("hi Bob", p.text(R.id.id_message_content));
        assertTrue(bob.messages.isEmpty());
    }

    @Test
    public void giftAndWheelRefusals() throws Exception {
        GameAccount ann = account("Ann");
        for (int i = 0; i < 4; i++) {
            GameAccount friend = account("Pal" + i);
            GameServer.makeFriends(ann, friend);
            GameServer.call(friend, "sendFriendGift", ann.uid);
        }
        for (int i = 0; i < 3; i++) {
            // Three of four gifts opened first, and the wheel is spun on the server below, so no
            // free opening or spin is left; with Mojo at 0 every paid action must fail.
            GameServer.call(ann, "openFriendGift", ann.gifts.get(i).gid, 0);
        }
        Object[] wheel = GameServer.call(ann, "showLuckyChance");
        GameServer.call(ann, "receiveLuckyWheelGift", wheel[2], wheel[3], wheel[4]);
        ann.gold = 0;
        Player p = login(ann);
        gifts(p);
        assertEquals("Pal3", p.text(R.id.id_gift_from_name));
        tap(p, R.id.id_gift_lock);
        await(p, () -> p.shows("id_confirm"));
        tap(p, R.id.id_confirm_sure);
        errorBox(p, "Not enough Mojo.");
        // The refusal leaves the gift closed and still offered.
        assertFalse(ann.gifts.get(3).opened);
        assertTrue(visible(p, R.id.id_gift_pic));

        GameServer.failNext("sendFriendGift", 0x1b5a);
        tap(p, R.id.id_gift_return);
        errorBox(p, "You have already sent this friend a gift today.");
        // The return button stays, so the gift can be returned again.
        assertTrue(visible(p, R.id.id_gift_return));

        // no free spin and no crystal: the paid spin opens the crystal shop instead of turning the wheel
        tap(p, R.id.id_gift_lottery_click);
        await(p, () -> !p.shows("id_progressbar_bg"));
        tap(p, R.id.id_gift_lottery_mojo_spin);
        await(p, () -> p.shows("id_mojo_market"));
        assertFalse(visible(p, R.id.id_gift_lottery_mojo_stop));
    }

    @Test
    public void christmasGiftRefusals() throws Exception {
        GameAccount ann = account("Ann"), santa = account("Santa");
        GameServer.makeFriends(ann, santa);
        GameServer.systemAccount(santa, 3);
        Player p = login(ann);
        visit(p, santa);
        // taken meanwhile on another device
        GameServer.call(ann, "loadFriendDatas", santa.uid);
        GameServer.call(ann, "christmasSendGift");
        p.tapMenu(49);
        errorBox(p, "You have already received this holiday gift.");
        assertFalse(p.shows("id_christmas_gift_bg"));
        // The refusal takes nothing more from the system friend.
        assertEquals(2, santa.christmasGiftsLeft);

        GameServer.failNext("christmasSendGift", 0x1b5f);
        p.tapMenu(49);
        errorBox(p, "This message cannot be answered.");
        // The gift dialog does not open after this refusal either.
        assertFalse(p.shows("id_christmas_gift_bg"));
    }
}
