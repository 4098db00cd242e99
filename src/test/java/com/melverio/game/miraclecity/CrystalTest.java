/*
 * Tests the crystal shop and free crystal offers against the test game server and a store
 * simulated by PayingStore. PayingStore answers each billing request at once and broadcasts the
 * notices a store sends for a paid purchase; its forged offset makes the signed nonce one the
 * server never issued. run() pumps game frames and delivers every service intent the app starts to
 * one BillingService, built from the first such intent and kept in a static field. The free
 * crystal tests register offers on the server, claim them by rating or installing, and check gold
 * on the account and in the HUD.
 */
package com.melverio.game.miraclecity;

import static com.melverio.game.miraclecity.Player.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galreza.billingtest.billing.impl.BillProcessTracer;
import com.galreza.billingtest.billing.impl.BillingService;
import com.melverio.game.sprite.AbstractSprite;

import host.BillingHost;
import host.GameAccount;
import host.GameServer;
import host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Buying crystals and free crystals. */
@RunWith(NewProcessRunner.class)
public class CrystalTest {
    /**
     * The game's package: target of every broadcast notice, package name in each order, and the
     * page that the rating offer opens.
     */
    static final String GAME = "com.melverio.game.miraclecity";

    @After
    public void quit() {
        Player.quitCurrent();
    }

    /** A player the server knows, logged in from the start (no welcome screen). */
    static Player login(String passport) throws Exception {
        Player.account(passport, "Pat");
        Player p = Player.login(passport);
        p.host.run(300); // with the login's 200 ms, the half second these tests have always given the game after logging in
        return p;
    }

    /** A tap on the crystal counter of the HUD. */
    static void tapCrystals(Player p) {
        // Reads the private HUD crystal sprite by reflection and taps the centre of its bounds.
        AbstractSprite s = (AbstractSprite) field(p.game(), "_mojoSprite");
        p.tapGL(s.getX() + s.getWidth() / 2, s.getY() + s.getHeight() / 2);
    }

    /** The number the crystal counter shows. */
    static String hudCrystals(Player p) {
        Object s = field(p.game(), "_mojoSprite");
        // Concatenates the first _dataCount digits, so digits 3, 2, 0 with count 3 read "320".
        int[] digits = (int[]) field(s, "_datas");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < (Integer) field(s, "_dataCount"); i++) sb.append(digits[i]);
        return sb.toString();
    }

    static String storePage(Player p) {
        // Takes the next activity the game started, if any, and returns its data URI or null.
        Intent i = shadowOf(p.host.activity).getNextStartedActivity();
        return i == null ? null : i.getDataString();
    }

    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registers the package with Robolectric's package manager, so the game sees it as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    // ------------------------------------------------------------------ the platform's part

    static ServiceController<BillingService> service;
    /**
     * Grows with every delivered intent, so each startCommand gets a new start id.
     */
    static int startId;

    /** Runs frames until the condition holds, doing Android's part: the services the app starts get their intents. */
    static boolean run(Player p, BooleanSupplier until) {
        Application app = RuntimeEnvironment.getApplication();
        return p.until(() -> {
            // Drains all pending service intents on each frame before the condition is tested, so
            // billing replies are processed while the game runs.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (service == null) service = Robolectric.buildService(BillingService.class, i).create();
                service.withIntent(i).startCommand(0, ++startId);
            }
            return until.getAsBoolean();
        });
    }

    /** The store as it answers a player who pays: each purchase paid, its notices broadcast to the app. */
    static class PayingStore extends BillingHost {
        final Application app = RuntimeEnvironment.getApplication();
        final Map<String, String> items = new HashMap<String, String>();
        final List<String> confirmed = new ArrayList<String>();
        /**
         * Each request gets the next REQUEST_ID. A purchase's notification id is "note" plus that
         * id, and the purchased item is stored under it.
         */
        long nextId = 1;
        /** Added to the nonce in the signed data: non-zero gives one the server never handed out. */
        long forged;
        Intent lastNotice;

        PayingStore() {
            BillingHost.install(app, this);
        }

        @Override
        public Bundle sendBillingRequest(Bundle request) {
            Bundle r = new Bundle();
            long id = nextId++;
            r.putInt("RESPONSE_CODE", 0);
            r.putLong("REQUEST_ID", id);
            String method = request.getString("BILLING_REQUEST");
            if (method.equals("REQUEST_PURCHASE")) {
                items.put("note" + id, request.getString("ITEM_ID"));
                r.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(app, 0, new Intent("checkout"), PendingIntent.FLAG_IMMUTABLE));
                notice(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", id).putExtra("response_code", 0));
                notice(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "note" + id));
            } else if (method.equals("GET_PURCHASE_INFORMATION")) {
                // Only the first notification id is read; these tests have one purchase in flight
                // at a time.
                String note = request.getStringArray("NOTIFY_IDS")[0];
                try {
                    // The order has purchaseState 0 and carries the item stored for this note. The
                    // signed data echoes the request's nonce plus forged.
                    JSONObject order = new JSONObject().put("notificationId", note).put("orderId", "o-" + note)
                            .put("packageName", GAME).put("productId", items.get(note)).put("purchaseState", 0);
                    notice(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").putExtra("inapp_signature", "c2ln")
                            .putExtra("inapp_signed_data", new JSONObject().put("nonce", request.getLong("NONCE") + forged)
                                    .put("orders", new JSONArray().put(order)).toString()));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            } else if (method.equals("CONFIRM_NOTIFICATIONS")) {
                // Confirmed notification ids are recorded in order, which is what the tests wait
                // on.
                for (String note : request.getStringArray("NOTIFY_IDS")) confirmed.add(note);
            }
            return r;
        }

        void notice(Intent intent) {
            // Kept so a test can check the latest notice or send the same one again.
            lastNotice = intent;
            app.sendBroadcast(intent.setPackage(GAME));
        }
    }

    // ------------------------------------------------------------------ buying crystals

    @Test
    public void crystalShopWithoutBillingShowsNotSupportedAndBuysNothing() throws Exception {
        Player p = login("j62@example.com");
        tapCrystals(p);
        assertTrue(p.waitFor("id_mojo_market"));
        // Without PayingStore the app finds no billing; the first pack still shows 80, and the
        // free offers are shown disabled.
        assertEquals("80", p.text(R.id.id_mojo_num_1));
        assertEquals(View.VISIBLE, p.host.activity.findViewById(R.id.id_mojo_free_dis).getVisibility());
        assertTrue(run(p, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(p.string(R.string.billing_not_supported_message), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        p.host.frame();
        assertFalse(d.isShowing());
        // Buying brings back the not-supported alert, and gold stays at the starting 20.
        p.click(R.id.id_mojo_buy_1);
        assertTrue(d.isShowing());
        assertEquals(20, GameServer.account("j62@example.com").gold);
        assertEquals("20", hudCrystals(p));
    }

    @Test
    public void paidPurchaseIsVerifiedByTheServerAndTheCrystalsArrive() throws Exception {
        Player p = login("buyer@example.com");
        PayingStore store = new PayingStore();
        tapCrystals(p);
        assertTrue(p.waitFor("id_mojo_market"));
        p.click(R.id.id_mojo_buy_3);
        // The third pack adds 300 to the starting 20, and the purchase is confirmed only once.
        assertTrue(run(p, () -> store.confirmed.size() == 1));
        assertEquals(320, GameServer.account("buyer@example.com").gold);
        assertTrue(run(p, () -> hudCrystals(p).equals("320")));
        assertFalse(BillProcessTracer.isInBillCycle(p.host.activity));
    }

    @Test
    public void refusedVerificationIsSilentAndTheOpenBillIsTakenUpAgain() throws Exception {
        Player p = login("bill@example.com");
        GameAccount a = GameServer.account("bill@example.com");
        PayingStore store = new PayingStore();
        // A nonce one higher than the requested one makes the server refuse the purchase.
        store.forged = 1;
        tapCrystals(p);
        assertTrue(p.waitFor("id_mojo_market"));
        p.click(R.id.id_mojo_buy_1);
        assertTrue(run(p, () -> store.lastNotice != null && store.lastNotice.getAction().endsWith("STATE_CHANGED")));
        // a nonce the server never handed out is refused and the bill stays open: the shop
        // opened again asks the store for it with a new nonce
        store.forged = 0;
        p.click(R.id.id_close_click);
        tapCrystals(p);
        assertTrue(run(p, () -> store.confirmed.size() == 1));
        // Reopening the shop takes up the open bill with a proper nonce: the first pack gives 20 +
        // 80 = 100.
        assertEquals(100, a.gold);
        assertFalse(BillProcessTracer.isInBillCycle(p.host.activity));
        // the same notice again (its nonce used) brings nothing; the next purchase does
        store.notice(store.lastNotice);
        // The second pack adds 140, making 240, and its notification id differs from the first one
        // confirmed.
        p.click(R.id.id_mojo_buy_2);
        assertTrue(run(p, () -> store.confirmed.size() == 2));
        assertEquals(240, a.gold);
        assertFalse(store.confirmed.get(0).equals(store.confirmed.get(1)) || p.shows("id_confirm"));
    }

    // ------------------------------------------------------------------ free crystals

    static View row(Player p, int i, int id) {
        // i is the index among the list's laid-out children, so a row that is not laid out gives
        // null.
        View row = ((ListView) p.host.activity.findViewById(R.id.id_free_crystal_list)).getChildAt(i);
        return row == null ? null : row.findViewById(id);
    }

    static int iconWidth(Player p, int i) {
        View face = row(p, i, R.id.id_free_crystal_face);
        Drawable d = face == null ? null : ((ImageView) face).getDrawable();
        // Width of the row's icon bitmap, or 0 until a bitmap drawable is set.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    @Test
    public void freeCrystalOffersAreClaimedByRatingAndByInstalling() throws Exception {
        Host.serve();
        // The rating offer pays 5 and the install offer pays 10, as the gold checks below show: 20
        // + 5 = 25, then 35.
        int rate = GameServer.addFreeCrystalOffer(2, GAME, "Rate the game", 5, "avatar_01.png");
        int install = GameServer.addFreeCrystalOffer(1, "com.example.partner", "Install Partner", 10, "b_addme_a.png");
        Player p = login("j63@example.com");
        GameAccount a = GameServer.account("j63@example.com");
        assertTrue(p.waitFor("id_update_background"));
        assertEquals(p.string(R.string.new_crystal_des), p.text(R.id.id_update_des));
        p.click(R.id.id_new_crystal_go);
        assertTrue(p.waitFor("id_mojo_market"));
        p.click(R.id.id_mojo_free);
        assertTrue(p.waitFor("id_free_crystal_bg"));
        // the install offer's icon (76 wide) comes from the server's downloads
        assertTrue(run(p, () -> iconWidth(p, 1) == 76));

        row(p, 0, R.id.id_free_crystal_rate).performClick();
        assertEquals("market://details?id=" + GAME, storePage(p));
        assertTrue(p.waitFor("id_crystal_reward_bg"));
        assertEquals(p.string(R.string.get_free_crystal, "5"), p.text(R.id.id_crystal_reward_des));
        assertEquals(25, a.gold);
        p.click(R.id.id_crystal_reward_ok);
        assertFalse(p.shows("id_crystal_reward_bg"));
        assertEquals("25", hudCrystals(p));

        row(p, 1, R.id.id_free_crystal_download).performClick();
        assertTrue(storePage(p).startsWith("market://details?id=com.example.partner&"));
        // The started download is remembered in preferences "fr" as the offer id, "#" and the
        // package, until a later start claims it.
        assertEquals(install + "#com.example.partner", p.host.activity.getSharedPreferences("fr", 0).getString("download", null));
        // installed later: claimed at the next start
        install("com.example.partner");
        p.quit();
        // A fresh launch after the partner is installed claims the reward and clears the
        // preference.
        Player q = Player.launch();
        assertTrue(q.waitFor("id_crystal_reward_bg"));
        assertEquals(q.string(R.string.get_free_crystal, "10"), q.text(R.id.id_crystal_reward_des));
        assertEquals(35, a.gold);
        assertTrue(a.freeCrystalsGot.contains(rate) && a.freeCrystalsGot.contains(install));
        assertNull(q.host.activity.getSharedPreferences("fr", 0).getString("download", null));
    }

    @Test
    public void offerClaimedTwiceIsRefusedAndInstalledPartnersAreNotOffered() throws Exception {
        Host.serve();
        GameServer.addFreeCrystalOffer(2, GAME, "Rate the game", 5, "avatar_01.png");
        GameServer.addFreeCrystalOffer(1, "com.example.installed", "Installed", 10, "avatar_01.png");
        // Installed before login, so only the rating offer is listed.
        install("com.example.installed");
        Player p = login("twice@example.com");
        assertTrue(p.waitFor("id_update_background"));
        p.click(R.id.id_update_later);
        tapCrystals(p);
        assertTrue(p.waitFor("id_mojo_market"));
        p.click(R.id.id_mojo_free);
        assertTrue(run(p, () -> row(p, 0, R.id.id_free_crystal_rate) != null));
        assertEquals(1, ((ListView) p.host.activity.findViewById(R.id.id_free_crystal_list)).getCount());
        row(p, 0, R.id.id_free_crystal_rate).performClick();
        assertTrue(p.waitFor("id_crystal_reward_bg"));
        p.click(R.id.id_crystal_reward_ok);
        // the list still shows the offer; a second claim is refused
        row(p, 0, R.id.id_free_crystal_rate).performClick();
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(p.string(R.string.error_server_free_crystal_has_got), p.text(R.id.id_confirm_text));
        assertEquals(25, GameServer.account("twice@example.com").gold);
    }
}
