package br.com.fenvitia.jshtv;

import androidx.databinding.Observable;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import br.com.fenvitia.jshtv.activities.SplashScreenActivity;
import br.com.fenvitia.jshtv.models.activities.SplashScreenModel;
import standin.StandInServer;

/**
 * The README's start command: runs the app as a TV would, with the stand-in server, and prints
 * and draws what the screen shows. Not part of the test run; start it with
 * mvn test -Dtest=Launcher [-Dstart.seconds=8] [-Dstart.behind=true] [-Dstart.keys=DPAD_DOWN,DPAD_CENTER]
 * start.behind begins behind the panel and account checks: it stores the stand-in server and
 * account (with its expiry) the way the splash's login step does, then runs the splash's own
 * content step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(8585, Paths.get("stubs/data"));
        try {
            Host host = new Host();
            host.printStatus = true;
            SplashScreenActivity splash = host.launch(SplashScreenActivity.class, null);
            Field model = SplashScreenActivity.class.getDeclaredField("mModel");
            model.setAccessible(true);
            SplashScreenModel status = (SplashScreenModel) model.get(splash);
            status.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    System.out.println("status: " + status.getStatus().replace('\n', ' '));
                }
            });
            if (Boolean.getBoolean("start.behind")) {
                // The login step stores the account's expiry; the stand-in's account answers it.
                String exp = new com.google.gson.JsonParser().parse(new java.io.InputStreamReader(
                        new java.net.URL("http://127.0.0.1:8585/player_api.php?username=demo&password=demo").openStream()))
                        .getAsJsonObject().getAsJsonObject("user_info").get("exp_date").getAsString();
                android.preference.PreferenceManager.getDefaultSharedPreferences(splash).edit().putString("expire_date", exp).apply();
                host.runContentStep();
            }
            host.run(1000L * Integer.getInteger("start.seconds", 8));
            // From here frames wait for the looper's clock: unpaused, every frame asked for moves
            // the clock on, and on the fullscreen player (a running marquee) its timers ran hours
            // ahead of the keys.
            ShadowChoreographer.setPaused(true);
            host.screenshot(host.activity().getClass().getSimpleName());
            for (String key : System.getProperty("start.keys", "").split(",")) {
                if (!key.trim().isEmpty()) {
                    host.press(key.trim());
                    host.run(700);
                    System.out.println("screen: " + String.join(" | ", host.texts()).replace('\n', ' '));
                    host.screenshot(key.trim());
                }
            }
        } finally {
            server.stop();
        }
    }
}
