/*
 * Checks the work that happens around and after login: the announcement page, update notices, the
 * download of extra graphics with its HUD sprite, the server's day change, news carried in
 * replies, building completion, client error reports and the server's error codes. Tests act
 * through the Player's UI and also through otherDevice, a second AMF connection that logs an
 * account in and sends commands, so that server-side state changes without the client taking part.
 * Some tests shift time by setting the server clock or a private RequestController field through
 * reflection. Names such as login, GAME and storePage come from the static imports.
 */
package com.melverio.game.miraclecity;

import static com.melverio.game.miraclecity.CrystalTest.*;
import static com.melverio.game.miraclecity.Player.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.BuildingsModel;
import com.melverio.game.miraclecity.model.FreeCrystalsModel;
import com.melverio.game.miraclecity.model.GiftsModel;
import com.melverio.game.miraclecity.model.RequestController;
import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.sprite.AbstractSprite;
import com.melverio.game.sprite.DownloadingSprite;
import com.melverio.game.util.Utils;

import flex.messaging.io.amf.client.AMFConnection;

import host.GameAccount;
import host.GameServer;
import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** The announcement, update notices, extra graphics, the background work, the server's error codes. */
@RunWith(NewProcessRunner.class)
public class BackgroundTest {
    /**
     * Milliseconds in a day; (now / DAY + 1) * DAY is the next multiple of it, e.g. now =
     * 129600000 gives 172800000.
     */
    static final long DAY = 86400000L;

    @After
    public void quit() {
        Player.quitCurrent();
    }

    static boolean hudShows(Player p, String name) {
        // Reads a private sprite field of the game by name and reports whether it is visible.
        return ((AbstractSprite) field(p.game(), name)).isVisible();
    }

    /** Another device: it logs in to this account and sends one command, as RequestController does. */
    static void otherDevice(String passport, String php, String function, Object... args) throws Exception {
        // Each call opens its own connection to the gateway and closes it in finally, so it never
        // shares the client's session.
        AMFConnection c = new AMFConnection();
        c.connect(GameServer.url() + "/amfphp/gateway.php");
        try {
            // Logs in with the password "secret" hashed as the game hashes it, so it only works
            // for accounts created with that password.
            Object[] login = (Object[]) c.call("Login.processLogin", new Object[] {new Object[] {2, passport, Utils.md5("secret"), 17, 0L}});
            Object[] x = new Object[6 + args.length];
            // Elements 1 and 2 of the login reply head the command array, followed by the fixed
            // values, the php name, the function name and then the caller's arguments.
            System.arraycopy(new Object[] {login[1], login[2], 17, 0, php, function}, 0, x, 0, 6);
            System.arraycopy(args, 0, x, 6, args.length);
            c.call("Command.sendCommand", new Object[] {x});
        } finally {
            c.close();
        }
    }

    /** A request of the player's: the friend center opens and asks for its list. */
    static void request(Player p) {
        // Opening the friend center is used as any request of the player's; its list is fetched
        // from the server.
        p.tapMenu(7);
        assertTrue(p.waitFor("id_friend_center"));
    }

    static void tapDownloads(Player p) {
        DownloadingSprite hud = p.game().getDownloadSprite();
        // Taps a point half the background height in from the sprite's origin on both axes.
        p.tapGL(hud.getX() + hud.getBgHeight() / 2, hud.getY() + hud.getBgHeight() / 2);
    }

    static boolean downloaded(Player p, String path) {
        // Looks only at the local download cache, so it is true once the file for that path has
        // been saved.
        return BitmapManager.getDownloadedFile(p.host.activity, path).isFile();
    }

    // ------------------------------------------------------------------ announcement

    @Test
    public void announcementOpensAfterLoginInTheEventDialog() throws Exception {
        Host.serve();
        String page = GameServer.url() + "/news/today.html";
        GameServer.announce(page);
        Player p = login("j64@example.com");
        assertTrue(p.waitFor("id_huodong"));
        WebView web = (WebView) p.host.activity.findViewById(R.id.id_huodong_content);
        // The page loads asynchronously, so the test waits for the shadow WebView to record that
        // URL.
        assertTrue(p.until(() -> page.equals(shadowOf(web).getLastLoadedUrl())));
        // links on the page are not followed
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "?more"));
        // Back closes the page and opens nothing else
        p.host.back();
        // Back must close the announcement page without opening anything else.
        assertTrue(p.host.shownViews().isEmpty());
    }

    // ------------------------------------------------------------------ update notices

    @Test
    public void newerVersionIsNoticedAtMostOnceADay() throws Exception {
        Host.serve();
        // Makes the server report a newer version than the running client, which brings up the
        // notice after login.
        GameServer.bestVersion(18);
        Player p = login("j65@example.com");
        assertTrue(p.waitFor("id_notify"));
        assertEquals(p.string(R.string.error_client_version_low), p.text(R.id.id_notify_text));
        // "Later" closes the notice and keeps the game running.
        p.click(R.id.id_notify_later);
        assertFalse(p.shows("id_notify"));
        assertFalse(p.host.activity.isFinishing());
        p.quit();
        Player q = Player.launch();
        assertTrue(q.waitLoggedIn());
        q.host.run(500);
        // A second launch logs in again but must not show the notice.
        assertFalse(q.shows("id_notify"));
    }

    // ------------------------------------------------------------------ extra graphics

    @Test
    public void extraGraphicsDownloadShowsOnTheHudAndPausesAndResumes() throws Exception {
        // A real image from the assets serves as the account's uploaded head image, so the
        // download has valid PNG bytes.
        byte[] head = Files.readAllBytes(Paths.get("src/main/assets/head/1_s.png"));
        GameAccount a = Player.account("j66@example.com", "Pat");
        a.photoId = 9;
        a.image = head;
        // While downloads are held the server does not answer, so the test can observe the running
        // status with progress still at 0.
        GameServer.holdDownloads(true);
        Player p = login("j66@example.com");
        BitmapManager bm = BitmapManager.getInstance();
        DownloadingSprite hud = p.game().getDownloadSprite();
        assertTrue(p.waitFor("id_update_background"));
        assertEquals(p.string(R.string.update_des), p.text(R.id.id_update_des));
        p.click(R.id.id_update_ok);
        // downloading (the server holds the answer): the HUD shows the progress, a tap pauses
        assertTrue(p.until(() -> bm.getDownloadingStatus() == 2 && hud.isVisible()));
        assertEquals(0f, bm.getDownloadingPercent(), 0f);
        // A tap during the download clears the download flag.
        tapDownloads(p);
        assertFalse(bm.getDownloadFlag());
        // Once released, the held download still completes; the HUD hides and the file is in the
        // cache.
        GameServer.holdDownloads(false);
        assertTrue(p.until(() -> bm.getDownloadingStatus() == 0 && !hud.isVisible()));
        assertTrue(downloaded(p, "head/custom_9.png"));
        // another player on this device: the next image waits, paused, until a tap resumes
        GameAccount b = Player.account("j66b@example.com", "Bo");
        b.photoId = 10;
        b.image = head;
        // Logging out and signing in as a second account on the same device starts another image
        // download while the flag is still cleared.
        p.tapMenu(23);
        assertTrue(p.waitFor("id_option_background"));
        p.click(R.id.id_option_logout);
        p.signIn("j66b@example.com", "secret", R.id.id_register_login);
        assertTrue(p.until(() -> bm.getDownloadingStatus() == 1 && hud.isVisible()));
        // Running the host gives the paused download time, so the missing file shows that it
        // really waits for the tap.
        p.host.run(500);
        assertFalse(downloaded(p, "head/custom_10.png"));
        tapDownloads(p);
        // The tap sets the flag again and the download completes.
        assertTrue(bm.getDownloadFlag());
        assertTrue(p.until(() -> bm.getDownloadingStatus() == 0 && !hud.isVisible()));
        assertTrue(downloaded(p, "head/custom_10.png"));
    }

    // ------------------------------------------------------------------ the background work

    @Test
    public void dailyRefreshAtTheServersDayChange() throws Exception {
        Player.account("day@example.com", "Pat");
        // The server clock is set 15 s before the next day boundary, so the day changes shortly
        // after login.
        long midnight = (System.currentTimeMillis() / DAY + 1) * DAY;
        Player p = Player.launch();
        assertTrue(p.waitFor("id_register"));
        GameServer.setClock(midnight - 15000);
        p.signIn("day@example.com", "secret", R.id.id_register_login);
        assertTrue(p.waitLoggedIn());
        assertTrue(p.until(() -> FreeCrystalsModel.getInstance().getFreeCrystalsDatas() != null));
        // Added after the login's list was loaded, so only a fetch of the new day can bring it in.
        GameServer.addFreeCrystalOffer(2, GAME, "Rate the game", 5, "avatar_01.png");
        assertTrue(p.until(() -> RequestController.getInstance().getServerTime() > midnight));
        // Once the client's server time passes the boundary, the old day's offers are emptied
        // before any new request.
        assertTrue(FreeCrystalsModel.getInstance().getFreeCrystalsDatas().isEmpty());
        // the first request of the new day brings the day's lists: the new offer, and its tip
        request(p);
        assertTrue(p.waitFor("id_update_background"));
        // The first request after the day change reloads the lists: the new offer arrives and its
        // dialog opens.
        assertEquals(1, FreeCrystalsModel.getInstance().getFreeCrystalsDatas().size());
    }

    @Test
    public void newsInRepliesReloadHelpRewardsGiftsAndMessages() throws Exception {
        GameAccount a = Player.account("news@example.com", "Ann");
        GameServer.makeFriends(a, Player.account("bob@example.com", "Bob"));
        // A building is created for the account from outside the client, and its end is set to
        // now, so the later helpBuilding can refer to it by its sid.
        otherDevice("news@example.com", "Building.php", "createBuilding", 37, 1002002, 0);
        a.facilities(1).get(1).end = System.currentTimeMillis();
        GameServer.announce(GameServer.url() + "/news.html");
        Player p = login("news@example.com");
        // the announcement is the last of the login's calls: the news come after them
        assertTrue(p.waitFor("id_huodong"));
        p.click(R.id.id_huodong_close);
        otherDevice("bob@example.com", "Help.php", "helpBuilding", a.uid, (int) a.facilities(1).get(1).sid);
        otherDevice("bob@example.com", "Message.php", "sendMsg", a.uid, "Hello");
        otherDevice("bob@example.com", "Gift.php", "sendFriendGift", a.uid);
        // The client has not asked yet, so nothing from Bob may show.
        assertFalse(hudShows(p, "_messageSprite") || GiftsModel.getInstance().getUnreadGiftFlag());
        // a minute after the last news the next request asks for them
        Field last = RequestController.class.getDeclaredField("_lastFetchNewFlagTime");
        last.setAccessible(true);
        last.setLong(null, last.getLong(null) - 61000);
        request(p);
        assertTrue(p.waitFor("id_helpreward"));
        assertEquals("Bob" + p.string(R.string.city_of_someone), p.text(R.id.id_helpreward_desc1));
        assertTrue(p.until(() -> hudShows(p, "_messageSprite") && GiftsModel.getInstance().getUnreadGiftFlag()));
        // On the server the help reward was consumed and the message and gift were marked
        // delivered.
        assertTrue(a.helpRewards.isEmpty() && a.messages.get(0).delivered && a.gifts.get(0).delivered);
    }

    @Test
    public void finishedConstructionAsksForTheBuildingsState() throws Exception {
        GameAccount a = Player.account("build@example.com", "Pat");
        otherDevice("build@example.com", "Building.php", "createBuilding", 37, 1002002, 0);
        GameAccount.Facility house = a.facilities(1).get(1);
        // Construction ends 15 s after now; the wait below allows up to 45 s for the client to
        // notice.
        house.end = System.currentTimeMillis() + 15000;
        Player p = login("build@example.com");
        Building b = (Building) BuildingsModel.getInstance().getBuilding(house.sid);
        assertEquals(Building.STATUS_IS_BUILDING, b.getBuildingStatus());
        assertTrue(p.host.runUntil(() -> b.getBuildingStatus() == Building.STATUS_IS_PRODUCING, 45000));
        // Reaching the producing state must also have changed the server's stored status.
        assertEquals(2, house.status);
        // One frame is drawn so the building picks up its new image path.
        p.host.frame();
        assertEquals("building/37_1.png", b.getBitmapLocalPath());
    }

    @Test
    public void clientErrorIsReportedToTheServer() throws Exception {
        Player p = login("log@example.com");
        // The error code 0 used here must still show the system error box and produce a client
        // log.
        GameServer.failNext("listNeighbors", 0);
        request(p);
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(p.string(R.string.error_system_error), p.text(R.id.id_confirm_text));
        GameAccount a = GameServer.account("log@example.com");
        assertTrue(p.until(() -> !a.clientLogs.isEmpty()));
        // The report lists the failed call, -1, and the device model and SDK level from Build.
        assertEquals("[listNeighbors, -1, " + Build.MODEL + ", " + Build.VERSION.SDK_INT + "]", Arrays.toString(a.clientLogs.get(0)));
    }

    // ------------------------------------------------------------------ the harmless mistake and the server's codes

    @Test
    public void serverErrorShowsItsBoxAndMaintenanceOrEndedSessionCloseTheGame() throws Exception {
        Player p = login("oops@example.com");
        // Code 2 shows the system error box, and OK keeps the game running.
        GameServer.failNext("listNeighbors", 2);
        request(p);
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(p.string(R.string.error_system_error), p.text(R.id.id_confirm_text));
        p.click(R.id.id_confirm_ok);
        assertFalse(p.shows("id_confirm") || p.host.activity.isFinishing());
        p.click(R.id.id_friend_center_close);
        // Code 4 with 1001 shows the maintenance text, and OK finishes the activity.
        GameServer.failNext("listNeighbors", 4, 1001);
        request(p);
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(p.string(R.string.error_server_in_maintain), p.text(R.id.id_confirm_text));
        p.click(R.id.id_confirm_ok);
        assertTrue(p.host.activity.isFinishing());
        p.quit();
        // the account signed in on another device: this one's next call finds its session ended
        Player q = Player.launch();
        assertTrue(q.waitLoggedIn());
        // A login from another device ends this client's session, so its next call is refused.
        otherDevice("oops@example.com", "User.php", "getUserInfo");
        q.tapMenu(7);
        assertTrue(q.waitFor("id_confirm"));
        assertEquals(q.string(R.string.error_session_invalid), q.text(R.id.id_confirm_text));
        q.click(R.id.id_confirm_ok);
        assertTrue(q.host.activity.isFinishing());
    }

    @Test
    public void forcedUpdateOffersOnlyTheStoreAndClosesTheGameAtEachStart() throws Exception {
        Player.account("old@example.com", "Pat");
        Player p = Player.login("old@example.com");
        // each later start in the same process logs the stored account in and the server finds the client too old
        for (int button : new int[] { 0, R.id.id_notify_update }) {
            p.quit();
            // Before each launch the server is made to refuse the next login with code 5, so the
            // stored account's automatic login fails at start.
            GameServer.failNext("Login.processLogin", 5);
            p = Player.launch();
            assertTrue(p.waitFor("id_notify"));
            assertEquals(p.string(R.string.error_client_version_low), p.text(R.id.id_notify_text));
            // A forced update hides "later", leaving only the store and closing.
            assertEquals(View.GONE, p.host.activity.findViewById(R.id.id_notify_later).getVisibility());
            if (button == 0) {
                p.host.back();
            } else {
                p.click(button);
                // The update button opens the game's store page before the activity finishes.
                assertEquals("market://details?id=" + GAME, storePage(p));
            }
            assertTrue(p.host.activity.isFinishing());
        }
    }
}
