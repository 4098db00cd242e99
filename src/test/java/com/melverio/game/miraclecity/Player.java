package com.melverio.game.miraclecity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melverio.game.miraclecity.model.Facility;
import com.melverio.game.miraclecity.ui.Game;
import com.melverio.game.scale.ViewController;
import com.melverio.game.sprite.MenuItem;
import com.melverio.game.sprite.Sprites;

import com.melverio.game.miraclecity.model.UserModel;

import host.GameAccount;
import host.GameServer;
import host.Host;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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

    /** Runs the game until the condition holds; false if it does not within WAIT_MS. */
    boolean until(BooleanSupplier condition) {
        return host.runUntil(condition, WAIT_MS);
    }

    boolean waitFor(String viewId) {
        return until(() -> shows(viewId));
    }

    boolean waitLoggedIn() {
        return until(() -> UserModel.getInstance().getStatus() == LOGGED_IN);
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

    /** A new player in his city: registered, the welcome screen closed. */
    static Player registeredInCity(String account) throws Exception {
        Player p = registered(account);
        assertTrue(p.waitFor("id_welcome"));
        p.click(R.id.id_welcome_start);
        return p;
    }

    /** The server's account of this passport, password "secret": made with this name unless the server holds it. */
    static GameAccount account(String passport, String name) throws IOException {
        Host.serve();
        GameAccount a = GameServer.account(passport);
        return a != null ? a : GameServer.createAccount(passport, "secret", name);
    }

    /** An account the server holds signs in (password "secret"); waits until the city is loaded and shown, then a few frames. */
    static Player login(String passport) throws Exception {
        Player p = launch();
        p.signIn(passport, "secret", R.id.id_register_login);
        assertTrue(p.waitLoggedIn());
        assertTrue(p.until(() -> !p.game().isLoading() && p.game().getCurrentMap() != null));
        p.host.run(200);
        return p;
    }

    Game game() {
        return host.activity.getGame();
    }

    /** A tap on the GL menu item with this tag (Game.initSprites), at its centre. */
    void tapMenu(int tag) {
        MenuItem item = game().getMenuController().getMenuItemByTag(tag);
        tapGL(item.getX() + item.getWidth() / 2, item.getY() + item.getHeight() / 2);
    }

    /** A tap at GL coordinates (origin bottom-left, as the sprites keep them). */
    void tapGL(float x, float y) {
        host.tap(x, Host.HEIGHT - y);
    }

    /** Where the facility's sprite is on the screen (GL coordinates): the centre of its footprint. */
    float[] onScreen(Facility facility) {
        float[] at = Sprites.footprintCentre(game().getCurrentMap(), facility);
        ViewController vc = game().getCurrentMap().getViewController();
        vc.getTransformGL();
        return new float[] { vc.getGLX(at[0], at[1]), vc.getGLY(at[0], at[1]) };
    }

    /** A tap on the facility, where the player sees it on the map. */
    void tapFacility(Facility facility) {
        float[] at = onScreen(facility);
        tapGL(at[0], at[1]);
    }

    /** A tap on a view of a dialog. */
    void click(int viewId) {
        View v = host.activity.findViewById(viewId);
        if (v == null) {
            throw new AssertionError("no view " + host.activity.getResources().getResourceEntryName(viewId));
        }
        v.performClick();
        host.frame();
    }

    String text(int viewId) {
        return ((TextView) host.activity.findViewById(viewId)).getText().toString();
    }

    /** A string of the game's resources, formatted with the arguments when there are any. */
    String string(int id, Object... args) {
        return args.length == 0 ? host.activity.getString(id) : host.activity.getString(id, args);
    }

    /** A string of the game's resources, by its name. */
    String string(String name) {
        return string(host.activity.getResources().getIdentifier(name, "string", host.activity.getPackageName()));
    }

    /** A field the code keeps to itself, field after field (of a Class: its static field), declared in the class or above. */
    static Object field(Object o, String... names) {
        for (String name : names) {
            Object owner = o instanceof Class ? null : o;
            for (Class<?> c = owner == null ? (Class<?>) o : o.getClass(); ; c = c.getSuperclass()) {
                if (c == null) {
                    throw new AssertionError("no field " + name);
                }
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    o = f.get(owner);
                    break;
                } catch (NoSuchFieldException e) {
                    // declared in a superclass
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return o;
    }

    /** Ends the activity as Android would when the player leaves. */
    void quit() {
        host.controller.pause().stop().destroy();
    }
}
