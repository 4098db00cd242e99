/*
 * Checks start-up: a fresh install, registering, a saved account that logs in again and a wrong
 * password. Each test runs in a fresh NewProcessRunner sandbox, so the model singletons it reads
 * start empty. Tests go through Player, and they check the singletons against the accounts that
 * GameServer holds.
 */
package com.melverio.game.miraclecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melverio.game.miraclecity.model.BuildingsModel;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.MapsModel;
import com.melverio.game.miraclecity.model.MissionsModel;
import com.melverio.game.miraclecity.model.UserModel;

import host.GameServer;
import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(NewProcessRunner.class)
public class StartupTest {

    @After
    public void quit() {
        Player.quitCurrent();
    }

    @Test
    public void newInstallShowsRegisterDialog() throws Exception {
        Player p = Player.launch();
        assertTrue(p.waitFor("id_register"));
        // Status 3 is the logged-in value that Player uses.
        assertFalse(UserModel.getInstance().getStatus() == Player.LOGGED_IN);
    }

    @Test
    public void registeringLoadsTheCity() throws Exception {
        Player p = Player.launch();
        p.signIn("ann@example.com", "secret", R.id.id_register_register);
        assertTrue(p.waitLoggedIn());
        assertEquals("ann@example.com", UserModel.getInstance().getUser().getPassport());
        assertNotNull(GameServer.account("ann@example.com"));
        // A new account is expected to load one map, a castle, the server's coin count and at
        // least one mission.
        assertEquals(1, MapsModel.getInstance().getMapList().size());
        assertNotNull(BuildingsModel.getInstance().getCastle());
        assertEquals(GameServer.account("ann@example.com").coin, CurrencyModel.getInstance().getCurrency().getCoin());
        assertFalse(MissionsModel.getInstance().getMissionList().isEmpty());
        assertFalse(p.shows("id_register"));
    }

    @Test
    public void savedAccountLogsInAtStart() throws Exception {
        // The first activity registers and is then destroyed; the second launch must log in from
        // what was saved, without the register dialog.
        Player.registered("bob@example.com").quit();
        Player p = Player.launch();
        assertTrue(p.waitLoggedIn());
        assertFalse(p.shows("id_register"));
        assertEquals("bob@example.com", UserModel.getInstance().getUser().getPassport());
    }

    @Test
    public void wrongPasswordShowsErrorAndRegisterDialogAgain() throws Exception {
        // The server must be running before the account can be created; its password differs from
        // the one typed below.
        Host.serve();
        GameServer.createAccount("cat@example.com", "right", "Cat");
        Player p = Player.launch();
        p.signIn("cat@example.com", "wrong", R.id.id_register_login);
        assertTrue(p.waitFor("id_confirm"));
        assertEquals(p.string(R.string.error_password_wrong),
                ((TextView) p.host.activity.findViewById(R.id.id_confirm_text)).getText().toString());
        // After OK the confirm box closes, and the register dialog is shown again with the same
        // error in its own error view.
        p.host.activity.findViewById(R.id.id_confirm_ok).performClick();
        p.host.frame();
        assertFalse(p.shows("id_confirm"));
        assertTrue(p.shows("id_register"));
        assertEquals(p.string(R.string.error_password_wrong),
                ((TextView) p.host.activity.findViewById(R.id.id_register_error)).getText().toString());
    }
}
