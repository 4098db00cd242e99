package com.melverio.game.miraclecity;

import android.widget.EditText;

import com.melverio.game.miraclecity.model.UserModel;

import host.Host;

/** What a player does on the screen, for the tests. */
public class Player {
    static final int LOGGED_IN = 3;
    static final long WAIT_MS = 30000;

    final Host host;

    Player(Host host) {
        this.host = host;
    }

    /** The player of the running test; ended after each test, as Android ends the activity. */
    static Player current;

    static Player launch() throws Exception {
        current = new Player(Host.launch());
        return current;
    }

    static void quitCurrent() {
        if (current != null) {
            current.quit();
            current = null;
        }
    }

    boolean shows(String viewId) {
        return host.shownViews().contains(viewId);
    }

    boolean waitFor(String viewId) {
        return host.runUntil(() -> shows(viewId), WAIT_MS);
    }

    boolean waitLoggedIn() {
        return host.runUntil(() -> UserModel.getInstance().getStatus() == LOGGED_IN, WAIT_MS);
    }

    /** Fills the register dialog and taps one of its buttons (R.id.id_register_register or id_register_login). */
    void signIn(String account, String password, int button) {
        waitFor("id_register");
        ((EditText) host.activity.findViewById(R.id.id_register_account)).setText(account);
        ((EditText) host.activity.findViewById(R.id.id_register_password)).setText(password);
        host.activity.findViewById(button).performClick();
        host.frame();
    }

    /** A new player: registers and waits for the city. */
    static Player registered(String account) throws Exception {
        Player p = launch();
        p.signIn(account, "secret", R.id.id_register_register);
        p.waitLoggedIn();
        return p;
    }

    /** Ends the activity as Android would when the player leaves. */
    void quit() {
        host.controller.pause().stop().destroy();
    }
}
