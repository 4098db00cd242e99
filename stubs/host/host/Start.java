// The start, as the device would do it, under Robolectric (run: mvn -q test -Dtest=Start): the game server
// stand-in, then MiracleCityApplication and MiracleCityActivity on a landscape 800x480 screen with
// RequestController.HOST pointing at the stand-in; the GL thread's part and the main looper run until the first
// screen settles. It writes target/start.png and prints what the game shows.
package host;

import com.melverio.game.miraclecity.model.BuildingsModel;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.MapsModel;
import com.melverio.game.miraclecity.model.MissionsModel;
import com.melverio.game.miraclecity.model.User;
import com.melverio.game.miraclecity.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** Login status once the city has loaded (UserModel). */
    static final int LOGGED_IN = 3;

    @Test
    public void start() throws Exception {
        Host host = Host.launch();
        host.runUntil(() -> host.shownViews().contains("id_register")
                || UserModel.getInstance().getStatus() == LOGGED_IN, 30000);
        host.run(2000);
        File png = host.screenshot(new File("target/start.png"));
        System.out.println("Screen: " + png.getPath());
        System.out.println("Shown: " + (host.shownViews().isEmpty() ? "the city" : host.shownViews()));
        User user = UserModel.getInstance().getUser();
        if (UserModel.getInstance().getStatus() != LOGGED_IN || user == null) {
            System.out.println("Player: none logged in");
            return;
        }
        System.out.println("Player: " + user.getPassport() + " \"" + user.getUserName() + "\", level "
                + user.getLevel() + ", " + CurrencyModel.getInstance().getCurrency().getCoin() + " coins, "
                + CurrencyModel.getInstance().getCurrency().getGold() + " crystals");
        System.out.println("Loaded: " + MapsModel.getInstance().getMapList().size() + " maps, "
                + BuildingsModel.getInstance().getBuildingList().size() + " buildings, "
                + MissionsModel.getInstance().getMissionList().size() + " missions");
    }
}
