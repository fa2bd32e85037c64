/*
 * Robolectric tests of the splash screen, driven through Host and watched through the status text
 * of its SplashScreenModel. setUp launches the splash, reads the private mModel by reflection and
 * records each status change in statuses, so a test can count the steps the splash went through.
 * Other private methods are invoked by name through host.call, which lets a test run the content
 * download directly past the activation check, or feed JSON to the slider and support-box parsers.
 */
package br.com.fenvitia.jshtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.databinding.Observable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.fenvitia.jshtv.App;
import br.com.fenvitia.jshtv.Host;
import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.cache.AppCache;
import br.com.fenvitia.jshtv.models.activities.SplashScreenModel;

/**
 * The start: the panel refuses the device and the splash keeps asking; behind that check, the
 * splash's own content step fills the caches and opens the home; and the slider and note rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * The resource from Host.standInServer is set up once for the class and shared by its tests.
     */
    @ClassRule
    public static final ExternalResource SERVER = Host.standInServer();

    private Host host;
    private SplashScreenActivity splash;
    /**
     * Filled by the callback from setUp in the order the model changes, repeats included, so
     * counts show retries.
     */
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        splash = host.launch(SplashScreenActivity.class, null);
        // mModel is private, so reflection reads the model the launched activity holds; only
        // statuses set after the callback is added are recorded.
        Field model = SplashScreenActivity.class.getDeclaredField("mModel");
        model.setAccessible(true);
        SplashScreenModel status = (SplashScreenModel) model.get(splash);
        status.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // The property id is ignored: every change records the current status string,
                // whichever property fired.
                statuses.add(status.getStatus());
            }
        });
    }

    /**
     * Matches by prefix because some statuses add a detail line after the step text.
     */
    private long count(String prefix) {
        return statuses.stream().filter(s -> s.startsWith(prefix)).count();
    }

    @Test
    public void panelRefusesTheDeviceAndTheSplashAsksAgainEveryThreeSeconds() throws Exception {
        // The panel refuses this device, so the splash settles on waiting for activation and shows
        // the device ID.
        assertTrue(host.runUntil("Aguardando ativação...", 5000));
        assertTrue(String.join("\n", host.texts()).contains("ID: "));
        // 3.5 s covers at least one more check, so both the checking and the waiting statuses
        // appear, while the home never opens.
        host.run(3500);
        assertTrue(count("Verificando conta...") >= 1);
        assertTrue(count("Aguardando ativação...") >= 1);
        assertFalse(host.activity() instanceof MainActivity);
    }

    @Test
    public void contentStepBehindTheChecksFillsTheCachesAndOpensTheHome() throws Exception {
        String url = "http://127.0.0.1:8585/";
        // Stores the server as connected, then runs the content step with an Api built for the
        // same URL, skipping the panel refusal.
        host.call("saveConnectedServerState", url, "demo", "demo");
        host.call("downloadAllAndEnter", host.call("createApi", url), "demo", "demo");
        // Polls up to 100 times, 100 ms each, for the home to start.
        for (int i = 0; i < 100 && !(host.activity() instanceof MainActivity); i++) {
            host.run(100);
        }
        assertTrue(host.activity() instanceof MainActivity);
        assertEquals("demo", host.activity().getIntent().getStringExtra("username"));
        // Step 7/7 is reported exactly once, and step 1 reports ten channels, matching the live
        // cache size checked below.
        assertTrue(count("Etapa 7/7 concluída") == 1);
        assertTrue(statuses.contains("Etapa 1/7 concluída\nCanais: 10"));
        assertEquals(10, AppCache.getInstance().getLiveStreams().size());
        // Movies and series land in App as well, so later screens read them without another
        // request.
        assertEquals(26, App.getParsedPlaylist().getVodStreams().size());
        assertTrue(App.getInstance().getCatSeriesJson().contains("NOVELAS"));
    }

    @Test
    public void sliderKeepsActiveImagesAndTheNoteFillsTheSupportBox() throws Exception {
        // Objects may give the image as url or src; the one with status off is dropped and the one
        // with is_active 1 is kept.
        assertEquals(Arrays.asList("http://x/a.png", "http://x/c.png"), host.call("extractSplashSliderUrls",
                "{\"images\": [{\"url\": \"http://x/a.png\"}, {\"image\": \"http://x/b.png\", \"status\": \"off\"},"
                        + " {\"src\": \"http://x/c.png\", \"is_active\": \"1\"}]}"));
        // A bare array of strings works too: the escaped slashes are unescaped and the empty
        // string is skipped.
        assertEquals(Arrays.asList("http://x/a.png"), host.call("extractSplashSliderUrls", "[\"http:\\\\/\\\\/x\\\\/a.png\", \"\"]"));

        // The stand-in's note: its title and message, and a QR code.
        assertTrue(host.runUntil("Fale com seu Representante", 5000));
        // The note loaded at start brings a QR image along with its title and message.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.imageViewSupportQr).getVisibility());
        // A note without texts falls back to the default title; an empty one hides the box.
        host.call("applySupportQrConfig", "{\"support_url\": \"http://127.0.0.1/s\"}");
        // This call reuses the same views the loaded note filled above.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.textSupportQrTitle).getVisibility());
        host.call("applySupportQrConfig", "");
        // Both the title and the QR image are hidden, not just emptied.
        assertEquals(View.GONE, splash.findViewById(R.id.textSupportQrTitle).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.imageViewSupportQr).getVisibility());
    }
}
