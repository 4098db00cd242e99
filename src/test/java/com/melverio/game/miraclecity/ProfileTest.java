/*
 * Drives the profile, options and snapshot screens end to end through Player, with each test in a
 * fresh sandbox from NewProcessRunner so the game's singletons start empty. A test sets up
 * accounts on GameServer, then registers or logs in, taps HUD sprites and dialog views, and checks
 * the results in several places: the server's account, the UserModel singleton, the stored
 * preferences and what the HUD draws. Private game state is read by reflection through
 * Player.field. The HUD's text is recovered from the cocos2d texture cache, and camera and crop
 * results come back by cycling the activity's lifecycle as Android would. Failing paths arm
 * GameServer.failNext before the request they mean to break.
 */
package com.melverio.game.miraclecity;

import static com.melverio.game.miraclecity.Player.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.melverio.game.global.Sounds;
import com.melverio.game.miraclecity.model.FacilityConfig;
import com.melverio.game.miraclecity.model.PreferencesStore;
import com.melverio.game.miraclecity.model.UserModel;
import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.opengl.BitmapString;
import com.melverio.game.opengl.scale.ScaleType;
import com.melverio.game.sound.SoundManagerImpl;
import com.melverio.game.sprite.RiverSprite;
import com.melverio.game.sprite.UserSprite;

import host.GameAccount;
import host.GameServer;
import host.Host;

import org.cocos2d.nodes.CCTextureCache;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Profile and happiness, nickname, avatars, sound and animation options, snapshots. */
@RunWith(NewProcessRunner.class)
public class ProfileTest {

    /**
     * Ends the activity of the player this test launched; nothing happens if the test never
     * launched one.
     */
    @After
    public void quit() {
        Player.quitCurrent();
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void profileShowsLevelAndHappinessBreakdown() throws Exception {
        // The level is set on the server's account before login, so the profile and the HUD are
        // expected to read 4 from what the server sends.
        Player.account("ann@example.com", "Ann").level = 4;
        Player p = Player.login("ann@example.com");
        openProfile(p);
        assertEquals("4", p.text(R.id.id_level_text));
        // The view with this id is expected to show the passport.
        assertEquals("ann@example.com", p.text(R.id.id_coins_text));
        assertEquals("Ann", p.text(R.id.id_name_text));
        assertEquals("+0%", p.text(R.id.id_userinfo_production));
        // hudText finds the cache key of the texture behind the user sprite's _level label, so
        // this checks the label as drawn.
        assertEquals("LV 4", hudText(p, "_level"));
        p.click(R.id.id_userinfo_info);
        assertTrue(p.waitFor("id_happiness_background"));
        // A fresh city is expected to show 0 in each of the four happiness parts and +0%
        // production.
        int[] ids = { R.id.id_happiness_castle_happiness, R.id.id_happiness_type_happiness,
                R.id.id_happiness_decorate_happiness, R.id.id_happiness_building_happiness };
        for (int id : ids) {
            assertEquals("0", p.text(id));
        }
        assertEquals("+0%", p.text(R.id.id_happiness_production));
        // Each back press closes the top dialog: the first leaves only the profile, and the second
        // leaves nothing shown.
        p.host.back();
        assertEquals(List.of("id_myinfo"), p.host.shownViews());
        p.host.back();
        assertTrue(p.host.shownViews().isEmpty());
    }

    @Test
    public void nicknameChangeReachesServerAndHud() throws Exception {
        Player p = Player.registeredInCity("ann@example.com");
        openProfile(p);
        EditText name = (EditText) p.host.activity.findViewById(R.id.id_name_text);
        // The name field stays read-only until the change button is tapped; the same button both
        // starts the edit and submits it.
        assertFalse(name.isFocusable());
        p.click(R.id.id_change_2_clickwrap);
        assertTrue(name.isFocusable());
        // The spaces around the name are expected to be trimmed, so " Annie " reaches the server,
        // the HUD and the "user" preferences as "Annie".
        name.setText(" Annie ");
        p.click(R.id.id_change_2_clickwrap);
        // The request is over once the progress view is gone and the field is read-only again; the
        // game then runs a little more before the three copies of the name are read.
        assertTrue(p.until(() -> !p.shows("id_progress") && !name.isFocusable()));
        p.host.run(100);
        assertEquals("Annie", GameServer.account("ann@example.com").name);
        assertEquals("Annie", hudText(p, "_name"));
        assertEquals("Annie", p.host.activity.getSharedPreferences("user", 0).getString("name", null));
    }

    @Test
    public void presetAvatarReachesServerProfileAndHud() throws Exception {
        Player p = Player.registeredInCity("ann@example.com");
        openAvatars(p);
        GridView grid = (GridView) p.host.activity.findViewById(R.id.id_grid);
        // Grid position 2 is expected to give photo id 3 (position plus one), matching the asset
        // head/3.png checked below.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        p.click(R.id.id_touxiang_ok);
        assertTrue(p.until(() -> !p.shows("id_touxiang_dialog") && !p.shows("id_progress")));
        p.host.run(100);
        assertEquals(3, GameServer.account("ann@example.com").photoId);
        assertEquals(3, UserModel.getInstance().getUser().getPhotoId());
        assertEquals(List.of("id_myinfo"), p.host.shownViews());
        // sameAs compares the size and every pixel against the asset decoded afresh.
        assertTrue(shown(p.host.activity.findViewById(R.id.id_touxiang))
                .sameAs(BitmapFactory.decodeStream(p.host.activity.getAssets().open("head/3.png"))));
        // assertSame requires the HUD's _head to be the very bitmap BitmapManager holds for the
        // small head/3_s.png, not just an equal copy.
        assertSame(BitmapManager.getInstance().getBitmapByPath("head/3_s.png", ScaleType.KeepRatio, 1f),
                field(p.game().getUserSprite(), "_head"));
        // the profile stays usable: the name button still starts editing
        p.click(R.id.id_change_2_clickwrap);
        assertTrue(p.host.activity.findViewById(R.id.id_name_text).isFocusable());
    }

    @Test
    public void customAvatarIsTakenCroppedUploadedAndShown() throws Exception {
        // With storage mounted, the chooser takes the camera path rather than the no-sdcard error
        // that avatarRefusalsTellThePlayer checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Player p = Player.registeredInCity("ann@example.com");
        openAvatars(p);
        editCustomSlot(p);
        // Request 3023 is the camera, and it returns an empty Intent; the game is expected to
        // start the crop activity next.
        Intent camera = returnResult(p, 3023, new Intent());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap face = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.RED);
        // The crop result (request 3021) carries a 96x96 red bitmap in its "data" extra.
        assertEquals("com.android.camera.action.CROP",
                returnResult(p, 3021, new Intent().putExtra("data", face)).getAction());
        GridView grid = (GridView) p.host.activity.findViewById(R.id.id_grid);
        // Slot 7 is the custom slot; its centre pixel (48, 48) is expected to show the crop before
        // anything is uploaded.
        assertEquals(Color.RED, shown(grid.getChildAt(7).findViewById(R.id.id_touxiang_unit_touxiang)).getPixel(48, 48));
        p.click(R.id.id_touxiang_ok);
        assertTrue(p.until(() -> !p.shows("id_touxiang_dialog") && !p.shows("id_progress")));
        p.host.run(100);
        GameAccount a = GameServer.account("ann@example.com");
        // An uploaded picture is expected to get a photo id above 8, and the server keeps its
        // bytes; they are decoded here to check that the red survived.
        assertTrue(a.photoId > 8);
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(a.image, 0, a.image.length).getPixel(10, 10));
        assertEquals(a.photoId, UserModel.getInstance().getUser().getPhotoId());
        assertEquals(Color.RED, shown(p.host.activity.findViewById(R.id.id_touxiang)).getPixel(48, 48));
        // A custom head is cached under its photo id; photo id 9, for example, gives
        // head/custom_9.png.
        assertSame(BitmapManager.getInstance().getBitmapByPath("head/custom_" + a.photoId + ".png", ScaleType.KeepRatio, 1f),
                field(p.game().getUserSprite(), "_head"));
    }

    @Test
    public void soundToggleSilencesAndRestoresEffects() throws Exception {
        Player p = Player.registeredInCity("ann@example.com");
        // Menu tag 23 opens the options.
        p.tapMenu(23);
        assertTrue(p.waitFor("id_option_background"));
        // Tapping the "sound on" button turns sound off: it stores sound_enabled as false and
        // shows the "sound off" button instead.
        p.click(R.id.id_option_sound_on);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(p.host.activity).getBoolean("sound_enabled", true));
        assertEquals(View.VISIBLE, p.host.activity.findViewById(R.id.id_option_sound_off).getVisibility());
        // The shadow of the sound manager's pool records what is played; clearing it here means
        // only the plays made after muting are seen.
        ShadowSoundPool pool = shadowOf((SoundPool) field(SoundManagerImpl.getInstance(p.host.activity, Sounds.ALL_SOUNDS, false), "_soundPool"));
        pool.clearPlayed();
        p.click(R.id.id_option_close);
        p.tapMenu(23);
        // Closing and reopening the options while muted must play neither the close effect nor the
        // normal effect.
        assertFalse(pool.wasResourcePlayed(R.raw.close) || pool.wasResourcePlayed(R.raw.normal));
        assertEquals(View.GONE, p.host.activity.findViewById(R.id.id_option_sound_on).getVisibility());
        p.click(R.id.id_option_sound_off);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(p.host.activity).getBoolean("sound_enabled", false));
        p.click(R.id.id_option_close);
        // Once sound is back on, closing the options plays the close effect again.
        assertTrue(pool.wasResourcePlayed(R.raw.close));
    }

    @Test
    public void animationToggleStopsAndStartsWalkersSmokeAndRiver() throws Exception {
        Player.account("ann@example.com", "Ann").level = 2;
        Player p = Player.login("ann@example.com");
        // builds a river from the market, then ends the placing
        p.tapMenu(3);
        assertTrue(p.waitFor("id_market"));
        p.click(R.id.id_decorate_click);
        GridView grid = (GridView) p.host.activity.findViewById(R.id.id_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((FacilityConfig) grid.getItemAtPosition(i)).getId() == 60) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        // Menu tag 1 places the item; the server then holds a facility of type 3. While placing
        // goes on, two river sprites are on the map, and tag 2 ends it, leaving one.
        p.tapMenu(1);
        assertTrue(p.until(() -> !GameServer.account("ann@example.com").facilities(3).isEmpty()));
        assertTrue(p.until(() -> rivers(p) == 2));
        p.tapMenu(2);
        assertTrue(p.until(() -> rivers(p) == 1));
        // With animation on, all three kinds of sprite are expected to move.
        assertEquals("walkers true smoke true river true", motion(p));
        p.tapMenu(23);
        assertTrue(p.waitFor("id_option_background"));
        // The "animation on" button turns animation off and stores anim as false in the "data"
        // preferences; back closes the options.
        p.click(R.id.id_option_animation_on);
        p.host.back();
        assertFalse(p.host.activity.getSharedPreferences("data", 0).getBoolean("anim", true));
        assertEquals("walkers false smoke false river false", motion(p));
        p.tapMenu(23);
        p.click(R.id.id_option_animation_off);
        p.host.back();
        // PreferencesStore.getAnim reads back the setting that "animation off" switched on.
        assertTrue(PreferencesStore.getAnim());
        assertEquals("walkers true smoke true river true", motion(p));
    }

    @Test
    public void snapshotIsSavedAsPngOrShared() throws Exception {
        Player p = Player.registeredInCity("ann@example.com");
        File dir = new File(Environment.getExternalStorageDirectory(), "melverio/miraclecity/screenshot");
        // The hour is taken before saving as well as after, so a save that crosses an hour
        // boundary still matches one of the two.
        SimpleDateFormat hour = new SimpleDateFormat("yyyy_MM_dd_HH");
        String before = hour.format(new Date());
        p.tapMenu(24);
        assertTrue(p.waitFor("id_snapshot_background"));
        p.click(R.id.id_snapshot_save);
        assertTrue(p.until(() -> p.host.shownViews().isEmpty()));
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // The name is MiracleCity_ followed by a four-digit year and five two-digit fields, ending
        // in upper-case .PNG. substring(12, 25) skips the 12 characters of "MiracleCity_" and
        // keeps the 13 of yyyy_MM_dd_HH, which are compared with both hours.
        assertTrue(saved[0].getName().matches("MiracleCity_\\d{4}(_\\d\\d){5}\\.PNG"));
        // named by the 24-hour clock
        assertTrue(Arrays.asList(before, hour.format(new Date())).contains(saved[0].getName().substring(12, 25)));
        // The saved picture is expected to be as wide as the host screen.
        assertEquals(Host.WIDTH, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        // The saved file is removed, so the folder later holds only what the share step writes.
        assertTrue(saved[0].delete());
        p.tapMenu(24);
        assertTrue(p.waitFor("id_snapshot_background"));
        p.click(R.id.id_snapshot_share);
        assertTrue(p.until(() -> p.host.shownViews().isEmpty()));
        // Sharing starts a chooser for result with request code 26; the send intent inside it
        // carries a stream Uri whose file must sit in the same screenshot folder.
        ShadowActivity.IntentForResult share = shadowOf(p.host.activity).getNextStartedActivityForResult();
        assertEquals(26, share.requestCode);
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shared.isFile() && shared.getParentFile().equals(dir));
    }

    // ---------------------------------------------------------------- the harmless mistake

    @Test
    public void emptyNicknameShowsErrorBoxAndSendsNothing() throws Exception {
        Player p = Player.registeredInCity("ann@example.com");
        openProfile(p);
        // "   " trims to empty, so the game is expected to show the confirm box with
        // error_name_empty. No progress view appears, and the field stays in editing.
        p.click(R.id.id_change_2_clickwrap);
        EditText name = (EditText) p.host.activity.findViewById(R.id.id_name_text);
        name.setText("   ");
        p.click(R.id.id_change_2_clickwrap);
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(p.string(R.string.error_name_empty), p.text(R.id.id_confirm_text));
        assertFalse(p.shows("id_progress"));
        assertTrue(name.isFocusable());
        // "ann" is the name that registration gave this account; neither the server nor UserModel
        // changes.
        assertEquals("ann", GameServer.account("ann@example.com").name);
        assertEquals("ann", UserModel.getInstance().getUser().getUserName());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void nicknameRefusalsKeepTheOldName() throws Exception {
        // Bob already exists on the server, so the first case is refused by the server without any
        // armed failure (its code is null).
        Player.account("bob@example.com", "Bob");
        Player p = Player.registeredInCity("ann@example.com");
        openProfile(p);
        EditText name = (EditText) p.host.activity.findViewById(R.id.id_name_text);
        // Each case holds the typed name, the failure code to arm (or null) and the name of the
        // expected error string.
        String[][] cases = { { "Bob", null, "error_username_exists" }, { "A", "10008", "error_server_user_name_short" },
                { "Annabelle", "10009", "error_server_user_name_long" } };
        for (String[] c : cases) {
            if (c[1] != null) {
                // failNext makes only the next modifyUserName request fail with this code; for
                // example, 10008 is expected to show error_server_user_name_short.
                GameServer.failNext("modifyUserName", Integer.parseInt(c[1]));
            }
            p.click(R.id.id_change_2_clickwrap);
            name.setText(c[0]);
            p.click(R.id.id_change_2_clickwrap);
            assertTrue(c[0], p.waitFor("id_confirm"));
            assertEquals(p.string(c[2]), p.text(R.id.id_confirm_text));
            p.click(R.id.id_confirm_ok);
            // After OK the field leaves editing and shows the old name again.
            assertFalse(name.isFocusable());
            assertEquals("ann", name.getText().toString());
            assertEquals("ann", GameServer.account("ann@example.com").name);
            assertEquals("ann", UserModel.getInstance().getUser().getUserName());
        }
        // the unchanged name leaves editing without a request: the failure set up here meets the next one
        GameServer.failNext("modifyUserName", 10009);
        // Typing the current name ends the edit without a request, so the armed 10009 goes unused
        // until the "Anna" request below, which then shows the confirm box.
        p.click(R.id.id_change_2_clickwrap);
        name.setText("ann");
        p.click(R.id.id_change_2_clickwrap);
        assertFalse(name.isFocusable() || p.shows("id_progress"));
        p.click(R.id.id_change_2_clickwrap);
        name.setText("Anna");
        p.click(R.id.id_change_2_clickwrap);
        assertTrue(p.waitFor("id_confirm"));
    }

    @Test
    public void avatarRefusalsTellThePlayer() throws Exception {
        // Storage has not been set to mounted in this test, so taking a photo is expected to give
        // error_no_sdcard.
        Player p = Player.registeredInCity("ann@example.com");
        openAvatars(p);
        editCustomSlot(p);
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(p.string("error_no_sdcard"), p.text(R.id.id_confirm_text));
        p.click(R.id.id_confirm_ok);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file at melverio/miraclecity stands where the folder must go, so the game is
        // expected to report error_mkdir_failed and start no activity.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "melverio/miraclecity").createNewFile());
        editCustomSlot(p);
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(p.string("error_mkdir_failed"), p.text(R.id.id_confirm_text));
        p.click(R.id.id_confirm_ok);
        assertNull(shadowOf(p.host.activity).getNextStartedActivityForResult());
        // the server refuses the preset, then the upload of a picked photo
        GameServer.failNext("modifyUseIcon", 2);
        GridView grid = (GridView) p.host.activity.findViewById(R.id.id_grid);
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        p.click(R.id.id_touxiang_ok);
        assertTrue(p.until(() -> !p.shows("id_touxiang_dialog") && !p.shows("id_progress")));
        assertEquals(p.string("image_upload_failed"), ShadowToast.getTextOfLatestToast());
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(p.string("error_system_error"), p.text(R.id.id_confirm_text));
        p.click(R.id.id_confirm_ok);
        ShadowToast.reset();
        // The upload fails with code 1. Chooser item 1 picks a photo, so its result arrives
        // directly as request 3021 with no camera step before it.
        GameServer.failNext("Upload.php", 1);
        openAvatars(p);
        grid = (GridView) p.host.activity.findViewById(R.id.id_grid);
        grid.getChildAt(7).findViewById(R.id.id_touxiang_unit_touxiang_editwrap).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        returnResult(p, 3021, new Intent().putExtra("data", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));
        p.click(R.id.id_touxiang_ok);
        assertTrue(p.until(() -> !p.shows("id_touxiang_dialog") && !p.shows("id_progress")));
        assertEquals(p.string("image_upload_failed"), ShadowToast.getTextOfLatestToast());
        // Photo id 1 is what registration gave, so the failed upload leaves the photo id and the
        // image unchanged on the server.
        assertEquals(1, GameServer.account("ann@example.com").photoId);
        assertNull(GameServer.account("ann@example.com").image);
    }

    @Test
    public void snapshotWithoutItsFolderClosesWithoutSharing() throws Exception {
        Player p = Player.registeredInCity("ann@example.com");
        // The blocking file makes both save and share close the dialog; after the loop no activity
        // has been started.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "melverio/miraclecity").createNewFile());
        for (int button : new int[] { R.id.id_snapshot_save, R.id.id_snapshot_share }) {
            p.tapMenu(24);
            assertTrue(p.waitFor("id_snapshot_background"));
            p.click(button);
            assertTrue(p.until(() -> p.host.shownViews().isEmpty()));
        }
        assertNull(shadowOf(p.host.activity).getNextStartedActivityForResult());
    }

    // ---------------------------------------------------------------- helpers

    /** A tap on the HUD's user panel. */
    static void openProfile(Player p) {
        // The panel is tapped at the centre of the user sprite, in GL coordinates.
        UserSprite u = p.game().getUserSprite();
        p.tapGL(u.getX() + u.getWidth() / 2, u.getY() + u.getHeight() / 2);
        assertTrue(p.waitFor("id_myinfo"));
    }

    static void openAvatars(Player p) {
        if (!p.shows("id_myinfo")) {
            openProfile(p);
        }
        // This button opens the avatar grid; the short run afterwards comes before any of the
        // grid's children are read.
        p.click(R.id.id_change_1_click);
        assertTrue(p.waitFor("id_touxiang_dialog"));
        p.host.run(50);
    }

    /** The edit mark on the custom slot, then "take a photo" in the chooser. */
    static void editCustomSlot(Player p) {
        GridView grid = (GridView) p.host.activity.findViewById(R.id.id_grid);
        // Child 7 is the custom slot; item 0 of the chooser that follows is "take a photo".
        grid.getChildAt(7).findViewById(R.id.id_touxiang_unit_touxiang_editwrap).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        p.host.frame();
    }

    /**
     * The activity started for this request code comes back as Android brings it back: the game
     * is covered (paused, stopped), restarted, gets the result, then resumes. The started intent.
     */
    static Intent returnResult(Player p, int requestCode, Intent data) {
        // Takes the next activity started for a result; its request code must be the expected one,
        // or the test fails here.
        ShadowActivity.IntentForResult started = shadowOf(p.host.activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The steps follow Android's order when the started activity finishes: pause, stop,
        // restart, then the result, then resume.
        p.host.controller.pause().stop().restart();
        shadowOf(p.host.activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        p.host.controller.resume();
        p.host.frame();
        return started.intent;
    }

    /** Whether the walkers, the castle's smoke and the river change within six seconds. */
    static String motion(Player p) throws Exception {
        // first keeps the state of each kind at sample 0, and changed records whether any later
        // sample differed from it.
        String[] first = new String[3];
        boolean[] changed = new boolean[3];
        for (int sample = 0; sample < 12; sample++) {
            StringBuilder[] now = { new StringBuilder(), new StringBuilder(), new StringBuilder() };
            // The walkers' state is each staff sprite's _x and _y, the smoke's is the _index of
            // each entry in the FA manager's list, and the river's is the _textureNum of each
            // river sprite.
            for (Object s : (List<?>) field(p.game().getCurrentMap(), "_staffSprites")) {
                now[0].append(field(s, "_x")).append(field(s, "_y"));
            }
            for (Object a : (List<?>) field(p.game().getFAMgr(), "_list")) {
                now[1].append(field(a, "_index"));
            }
            for (Object s : (List<?>) field(p.game().getCurrentMap(), "_facilitySprites")) {
                if (s instanceof RiverSprite) {
                    now[2].append(field(s, "_textureNum"));
                }
            }
            for (int i = 0; i < 3; i++) {
                // Each kind must be present, or a missing sprite would read as one that does not
                // move.
                assertFalse(now[i].length() == 0);
                // For example, if sample 0 reads "12" and sample 3 reads "13", changed becomes
                // true and stays true through the remaining samples.
                first[i] = sample == 0 ? now[i].toString() : first[i];
                changed[i] |= !first[i].equals(now[i].toString());
            }
            // Twelve samples, 500 apart, make up the six seconds.
            p.host.run(500);
        }
        return "walkers " + changed[0] + " smoke " + changed[1] + " river " + changed[2];
    }

    static int rivers(Player p) {
        int n = 0;
        for (Object s : (List<?>) field(p.game().getCurrentMap(), "_facilitySprites")) {
            n += s instanceof RiverSprite ? 1 : 0;
        }
        return n;
    }

    /** The text the HUD's user panel draws from this field (_name, _level). */
    static String hudText(Player p, String field) throws Exception {
        Object texture = ((BitmapString) field(p.game().getUserSprite(), field)).getTexture();
        // Text textures are keyed "text:<number>:<text>"; a key such as "text:7:LV 4" yields "LV
        // 4". It returns null if no cached texture is the label's own.
        for (Map.Entry<?, ?> e : ((Map<?, ?>) field(CCTextureCache.sharedTextureCache(), "_textures")).entrySet()) {
            if (e.getValue() == texture) {
                return ((String) e.getKey()).replaceFirst("text:\\d+:", "");
            }
        }
        return null;
    }

    static Bitmap shown(View imageView) {
        // The view must be an ImageView holding a BitmapDrawable, or the casts throw.
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }
}
