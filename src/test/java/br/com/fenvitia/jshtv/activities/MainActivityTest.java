/*
 * Robolectric tests for MainActivity, the home, entered before each test through
 * Host.enterBehindChecks(). They check which fragment R.id.main_fragment holds as the menu tiles
 * take focus, and which activity each button and the search field start, read from the intents
 * recorded by the shadow application. Key presses through Host drive the live fragment's category
 * list, channel list and preview, including the preview playing again after the home is left and
 * the adult category appearing once the parental preference is off.
 */
package br.com.fenvitia.jshtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import br.com.fenvitia.jshtv.App;
import br.com.fenvitia.jshtv.Host;
import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.fragments.LiveFragment;
import br.com.fenvitia.jshtv.fragments.VodFragment;
import p001a.p002b.iptvplayerbase.exoplayer.PlayerIptvExoplayer;

/**
 * The home behind the checks, reached through the splash's own content step: its menu, and the
 * live fragment's categories, channels and preview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MainActivityTest {

    @ClassRule
    public static final ExternalResource SERVER = Host.standInServer();

    private Host host;

    @Before
    public void enterHome() throws Exception {
        host = new Host();
        assertTrue(host.enterBehindChecks());
    }

    private Fragment shownFragment() {
        // Returns the fragment currently in the home's main container.
        return ((MainActivity) host.activity()).getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private String nextStarted() {
        // getNextStartedActivity removes each intent as it returns it, so consecutive calls see
        // the started screens in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuTilesSwitchFragmentsAndButtonsOpenTheirScreens() throws Exception {
        // The home opens on the live fragment.
        assertTrue(shownFragment() instanceof LiveFragment);
        // The live list takes the focus once its categories arrive.
        assertTrue(host.activity().findViewById(R.id.list_channels).hasFocus());

        // Focus alone on the movies tile swaps the fragment; no click is needed.
        host.activity().findViewById(R.id.menu_movies_box).requestFocus();
        host.run(200);
        assertTrue(shownFragment() instanceof VodFragment);

        host.activity().findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted());
        host.activity().findViewById(R.id.btn_favorites).performClick();
        assertEquals(FavoritesActivity.class.getName(), nextStarted());
        host.activity().findViewById(R.id.btn_history).performClick();
        assertEquals(HistoryActivity.class.getName(), nextStarted());
        ((android.widget.EditText) host.activity().findViewById(R.id.search_stream)).setText("a");
        // One typed letter is enough to start the search screen; with the movies fragment shown,
        // it is started with streamType "movie".
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchStreamActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("movie", search.getStringExtra("streamType"));

        host.press("MENU");
        // MENU opens the clock menu from the home.
        assertTrue(host.activity() instanceof ClockMenuActivity);
    }

    @Test
    public void liveCategoryThenChannelThenPreview() throws Exception {
        // parental is on by default: the adult category is not listed.
        assertTrue(host.texts().contains("Canais Abertos"));
        // The open category's row shows its channel count, three channels.
        assertTrue(host.texts().contains("3 canais"));
        assertFalse(host.texts().contains("Adultos +18"));

        // The list starts on its first category; DOWN moves to the next one.
        host.press("DPAD_DOWN");
        // UP returns to the first category, so the OK below opens Canais Abertos.
        host.press("DPAD_UP");
        host.press("DPAD_CENTER");
        assertTrue(host.runUntil("Canal Aurora HD", 3000));
        host.press("DPAD_CENTER");
        // "Agora: " appearing means the preview's guide text has loaded.
        assertTrue(host.runUntil("Agora: ", 5000));
        // textView5 holds the name of the channel in the preview.
        assertEquals("Canal Aurora HD", ((android.widget.TextView) host.activity().findViewById(R.id.textView5)).getText().toString());

        // Leaving the home releases the preview; coming back plays the channel again.
        host.press("MENU");
        assertTrue(host.activity() instanceof ClockMenuActivity);
        host.press("BACK");
        assertTrue(host.activity() instanceof MainActivity);
        // The half-second run lets the preview start again after returning.
        host.run(500);
        Field player = LiveFragment.class.getDeclaredField("mPlayer");
        player.setAccessible(true);
        PlayerIptvExoplayer preview = (PlayerIptvExoplayer) player.get(shownFragment());
        // The preview plays the ts format of channel 101.
        assertEquals("http://127.0.0.1:8585/live/demo/demo/101.ts", preview.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());

        // BACK from the channel list returns to the category list.
        host.press("BACK");
        assertTrue(host.texts().contains("Categorias de Canais"));
    }

    @Test
    public void adultCategoryIsListedWhenParentalIsOff() throws Exception {
        // apply() updates the preferences in memory at once, so the relaunched home already sees
        // parental off.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("parental", false).apply();
        host.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(host.runUntil("Adultos +18", 5000));
        // The app's cached live JSON now includes the adult channel as well.
        assertTrue(App.getInstance().getLiveJson().contains("Privê Noite +18"));
    }
}
