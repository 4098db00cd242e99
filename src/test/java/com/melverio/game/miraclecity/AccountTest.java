/*
 * Drives the game through its account flows end to end. Each test gets a Player, either launched
 * or freshly registered against the in-test GameServer, and works the UI by tapping views and
 * reading dialogs by id. Assertions cover both the screen and the stored state: the "user" shared
 * preferences (pp, pw, name), the account file on external storage, and the UserModel and
 * CurrencyModel singletons. Server-side setup such as createAccount, failNext and password changes
 * steers which dialog the client reaches. quit() runs after every test to end the current player.
 */
package com.melverio.game.miraclecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;

import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.UserModel;
import com.melverio.game.util.Utils;

import host.GameAccount;
import host.GameServer;
import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/** Register, log in, log in at start, log out, Back and exit. */
@RunWith(NewProcessRunner.class)
public class AccountTest {

    @After
    public void quit() {
        // Ends whichever Player the test left running, including one that a test replaced without
        // quitting.
        Player.quitCurrent();
    }

    private static SharedPreferences prefs() {
        // The preferences file the game keeps the remembered passport, password and name in; tests
        // read it directly instead of going through the UI.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
    }

    private static File accountFile() {
        // The account copy on external storage, which survives a cleared preferences file and is
        // deleted on logout.
        return new File(Environment.getExternalStorageDirectory(), "melverio/.miraclecity/usys");
    }

    /** A tap where the player sees the view. */
    private static void tapView(Player p, int id) {
        // Aims at the view's centre in window coordinates. For example, a view at (40, 100) that
        // is 200 wide and 60 high is tapped at (140, 130).
        View v = p.host.activity.findViewById(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        p.host.tap(at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    @Test
    public void registeringEndsOnTheWelcomeScreenAndRemembersTheAccount() throws Exception {
        // After registration the preferences must hold exactly what the server stored: pp the
        // passport, pw the server's password value, and name the account's name.
        Player p = Player.registered("ann@example.com");
        assertTrue(p.waitFor("id_welcome"));
        GameAccount a = GameServer.account("ann@example.com");
        assertEquals("ann@example.com", prefs().getString("pp", null));
        assertEquals(a.password, prefs().getString("pw", null));
        assertEquals(a.name, prefs().getString("name", null));
        assertTrue(accountFile().isFile());
        // Starting from the welcome screen must leave no view shown.
        p.click(R.id.id_welcome_start);
        assertFalse(p.shows("id_welcome"));
        assertTrue(p.host.shownViews().isEmpty());
    }

    @Test
    public void loginWithAnExistingAccountAndTheGetPasswordLink() throws Exception {
        // Host.serve comes first here, as in every test of this class that creates a server
        // account before any Player exists.
        Host.serve();
        GameServer.createAccount("dan@example.com", "pass", "Dan").coin = 777;
        Player p = Player.launch();
        assertTrue(p.waitFor("id_register"));
        // The password link has no click handler to call directly, so it is tapped on screen, and
        // the browser intent is caught as the shadow application's next started activity.
        tapView(p, R.id.id_register_getpwd);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://support.example/password/AccountEmail.php", browser.getDataString());

        p.signIn("dan@example.com", "pass", R.id.id_register_login);
        assertTrue(p.waitLoggedIn());
        // Gives the game time after login before the user and currency models are read.
        p.host.run(500);
        assertEquals("Dan", UserModel.getInstance().getUser().getUserName());
        // The coin value set on the server before launch must reach the currency model, which
        // shows that login loads the account's own data.
        assertEquals(777, CurrencyModel.getInstance().getCurrency().getCoin());
        assertFalse(p.shows("id_register"));
        assertFalse(p.shows("id_welcome"));
        assertEquals("dan@example.com", prefs().getString("pp", null));
    }

    @Test
    public void accountFileRestoresTheLoginAfterAReinstall() throws Exception {
        // Registers, then quits, leaving the remembered login in both the preferences and the
        // account file.
        Player.registered("eve@example.com").quit();
        // A reinstall: the app's data is gone and a new process starts; external storage stays.
        prefs().edit().clear().commit();
        // Clearing the UserModel singleton by reflection removes the in-memory login too, so the
        // account file is the only place the next launch can restore the login from.
        Field instance = UserModel.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertTrue(accountFile().isFile());

        Player p = Player.launch();
        assertTrue(p.waitLoggedIn());
        assertFalse(p.shows("id_register"));
        // The launch logged in from the file and wrote the passport and server password back into
        // the freshly cleared preferences.
        assertEquals("eve@example.com", UserModel.getInstance().getUser().getPassport());
        assertEquals("eve@example.com", prefs().getString("pp", null));
        assertEquals(GameServer.account("eve@example.com").password, prefs().getString("pw", null));
    }

    @Test
    public void logoutFromTheOptionsDialogForgetsTheAccount() throws Exception {
        Host.serve();
        // A second server account with its own coin total, signed into after the logout to show
        // that nothing from the previous account carries over.
        GameServer.createAccount("fay@example.com", "other", "Fay").coin = 1234;
        Player p = Player.registered("gus@example.com");
        assertTrue(p.waitFor("id_welcome"));
        p.click(R.id.id_welcome_start);
        // Menu 23 is the entry that opens the options dialog, as the wait on the next line
        // requires.
        p.tapMenu(23);
        assertTrue(p.waitFor("id_option_background"));
        assertEquals("gus@example.com", p.text(R.id.id_option_account));
        // Logout must close the options dialog, show the register dialog, clear the user, remove
        // pp and pw, and delete the account file.
        p.click(R.id.id_option_logout);
        assertTrue(p.waitFor("id_register"));
        assertFalse(p.shows("id_option_background"));
        assertNull(UserModel.getInstance().getUser());
        assertFalse(prefs().contains("pp"));
        assertFalse(prefs().contains("pw"));
        assertFalse(accountFile().exists());

        p.signIn("fay@example.com", "other", R.id.id_register_login);
        assertTrue(p.waitLoggedIn());
        assertEquals("fay@example.com", UserModel.getInstance().getUser().getPassport());
        // Fay's coin total after signing in shows the currency came from the new login and not
        // from the logged-out session.
        assertEquals(1234, CurrencyModel.getInstance().getCurrency().getCoin());
        assertFalse(p.shows("id_register"));
    }

    @Test
    public void backClosesDialogsGoesHomeThenTogglesTheExitDialog() throws Exception {
        Player p = Player.registered("hal@example.com");
        GameServer.createAccount("ivy@example.com", "x", "Ivy");
        assertTrue(p.waitFor("id_welcome"));
        // On the welcome screen Back closes it and leaves nothing shown.
        p.host.back();
        assertTrue(p.host.shownViews().isEmpty());

        p.tapMenu(7);
        assertTrue(p.waitFor("id_friend_center"));
        // The friend list arrives from the server, so the test waits until a visit button exists
        // before clicking it.
        assertTrue(p.until(() -> p.host.activity.findViewById(R.id.id_friend_center_item_visit) != null));
        p.click(R.id.id_friend_center_item_visit);
        assertTrue(p.until(() -> !p.game().isInSelfCity() && !p.shows("id_friend_center")));

        p.tapMenu(7);
        assertTrue(p.waitFor("id_friend_center"));
        // The test waits for the progress bar to go, so that Back acts on the dialog rather than
        // on the loading state.
        assertTrue(p.until(() -> !p.shows("id_progressbar_bg")));
        // The first Back only closes the dialog and keeps the friend's city; the second returns
        // home.
        p.host.back();
        assertFalse(p.shows("id_friend_center"));
        assertFalse(p.game().isInSelfCity());
        p.host.back();
        assertTrue(p.until(() -> p.game().isInSelfCity() && p.host.shownViews().isEmpty()));

        // At home Back alternates between showing and hiding the exit dialog; only the confirm
        // button finishes the activity.
        p.host.back();
        assertTrue(p.shows("id_exit_background"));
        p.host.back();
        assertFalse(p.shows("id_exit_background"));
        p.host.back();
        assertTrue(p.shows("id_exit_background"));
        assertFalse(p.host.activity.isFinishing());
        p.click(R.id.id_exit_sure);
        assertTrue(p.host.activity.isFinishing());
    }

    @Test
    public void registerDialogRefusesABadAccountOrPassword() throws Exception {
        Player p = Player.launch();
        // Each row gives the account, the password and the warning expected, covering an empty
        // account, a malformed address and an empty password.
        String[][] cases = {
                { "", "secret", p.string(R.string.empty_warning) },
                { "not-an-email", "secret", p.string(R.string.invalid_warning) },
                { "jo@example.com", "", p.string(R.string.input_warning) } };
        // Each case must show its warning both in the confirm box and in the register dialog's
        // error line, and OK must close the box.
        for (String[] c : cases) {
            p.signIn(c[0], c[1], R.id.id_register_register);
            assertTrue(p.waitFor("id_confirm"));
            assertEquals(c[2], p.text(R.id.id_register_error));
            p.click(R.id.id_confirm_ok);
            assertFalse(p.shows("id_confirm"));
        }
        // The local checks stop every case before the server creates anything.
        assertNull(GameServer.account("jo@example.com"));
        // The register button must be usable again after the refused attempts.
        assertTrue(p.host.activity.findViewById(R.id.id_register_register).isEnabled());
        // Back closes the error box first, then the register dialog, and that ends the game.
        p.signIn("", "", R.id.id_register_login);
        assertTrue(p.waitFor("id_confirm"));
        p.host.back();
        assertFalse(p.shows("id_confirm"));
        assertTrue(p.shows("id_register"));
        assertFalse(p.host.activity.isFinishing());
        p.host.back();
        assertTrue(p.host.activity.isFinishing());
    }

    @Test
    public void serverAccountCodesShowTheirTextsInTheRegisterDialog() throws Exception {
        Host.serve();
        GameServer.createAccount("kim@example.com", "pw", "Kim");
        Player p = Player.launch();
        // When column three is non-zero, the server is made to refuse the next login call with
        // that code; a zero row relies on the real state, an existing or unknown account.
        int[][] cases = { // account (0 kim, 1 lee), button, code the server is told to answer (0: none), text
                { 0, R.id.id_register_register, 0, R.string.error_passport_exists },
                { 1, R.id.id_register_login, 0, R.string.error_user_not_exist },
                { 1, R.id.id_register_register, 10006, R.string.error_server_user_passport_short },
                { 1, R.id.id_register_register, 10007, R.string.error_server_user_passport_long },
                { 1, R.id.id_register_register, 10002, R.string.error_passport_empty } };
        for (int[] c : cases) {
            if (c[2] != 0) {
                GameServer.failNext("Login.processLogin", c[2]);
            }
            p.signIn(c[0] == 0 ? "kim@example.com" : "lee@example.com", "pw", c[1]);
            assertTrue(p.waitFor("id_confirm"));
            String text = p.string(c[3]);
            // The same text must appear in the confirm box and, after OK, in the register dialog,
            // with the login button enabled again.
            assertEquals(text, p.text(R.id.id_confirm_text));
            p.click(R.id.id_confirm_ok);
            assertTrue(p.shows("id_register"));
            assertEquals(text, p.text(R.id.id_register_error));
            assertTrue(p.host.activity.findViewById(R.id.id_register_login).isEnabled());
        }
        // None of the refused requests may create the unknown account or leave a logged-in user.
        assertNull(GameServer.account("lee@example.com"));
        assertNull(UserModel.getInstance().getUser());
    }

    @Test
    public void refusedLoginAtStartOpensTheRegisterDialogWithTheError() throws Exception {
        // Quitting keeps the stored login; changing the server-side password hash then makes the
        // automatic login at the next start fail.
        Player.registered("max@example.com").quit();
        GameServer.account("max@example.com").password = Utils.md5("changed");
        Player p = Player.launch();
        assertTrue(p.waitFor("id_confirm"));
        String wrong = p.string(R.string.error_password_wrong);
        assertEquals(wrong, p.text(R.id.id_confirm_text));
        // At start the error box appears without the register dialog, which only opens after OK
        // and then carries the same text.
        assertFalse(p.shows("id_register"));
        assertEquals(UserModel.STATUS_LOGIN_FAILED, UserModel.getInstance().getStatus());
        p.click(R.id.id_confirm_ok);
        assertTrue(p.waitFor("id_register"));
        assertEquals(wrong, p.text(R.id.id_register_error));
        // Signing in with the new password recovers from the failed start.
        p.signIn("max@example.com", "changed", R.id.id_register_login);
        assertTrue(p.waitLoggedIn());
        assertFalse(p.shows("id_register"));
    }

    @Test
    public void loginAtStartWithoutNetworkEndsTheGameOnOk() throws Exception {
        Player.registered("ned@example.com").quit();
        String url = GameServer.url(); // the address the game was started with stays unanswered
        // start may come back on the same address, so the loop repeats until the address differs
        // from the one stored in the game.
        do {
            GameServer.stop();
        } while (GameServer.start().equals(url));
        Player p = Player.launch();
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(p.string(R.string.error_network_failed), p.text(R.id.id_confirm_text));
        p.click(R.id.id_confirm_ok);
        // A network failure at start leaves nothing to return to, so OK finishes the activity.
        assertTrue(p.host.activity.isFinishing());
    }
}
