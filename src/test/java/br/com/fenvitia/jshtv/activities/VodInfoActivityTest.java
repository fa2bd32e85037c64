/*
 * Drives the app under Robolectric from the home into VodInfoActivity and on to PlayerVodActivity,
 * checking what the info screen shows and what the player loads. Each test first reaches the home
 * through Host in enterHome, while the class rule keeps one server up for all tests to serve the
 * catalog, images and media URLs asserted below. Helpers open a title by focusing its tile and
 * pressing OK, read private fields by reflection and read the URI ExoPlayer has loaded.
 * backFromPlayer and resumedAt work as a pair: the position that BACK saves is later compared with
 * where the next playback starts.
 */
package br.com.fenvitia.jshtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import br.com.fenvitia.jshtv.Host;
import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.utils.VodResumeHelper;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;

/**
 * The title screen and the VOD player, reached from the home behind the checks: movie info and
 * play, resume, seasons and episodes, the next episode, favourite and recommendations.
 * The stand-in's titles are 30 s streams with no picture, which the player plays through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class VodInfoActivityTest {

    /**
     * A class rule runs once around all tests of the class, which is why JUnit requires the field
     * to be static and public.
     */
    @ClassRule
    public static final ExternalResource SERVER = Host.standInServer();

    private Host host;

    @Before
    public void enterHome() throws Exception {
        // A fresh Host for every test, and every helper below works on host.activity(), whichever
        // screen is in front at that moment.
        host = new Host();
        // Fails here when the home is not reached, so no test runs on a half-started app.
        assertTrue(host.enterBehindChecks());
    }

    /**
     * Opens a home menu, moves the focus to the tile that shows the text (the movies' first tile
     * when null: their order is random) and presses OK.
     */
    private VodInfoActivity openTitle(int menu, String text) throws Exception {
        host.activity().findViewById(menu).requestFocus();
        // With a null text the first movie tile's label can still be empty while the catalog
        // loads. This polls in 50 ms steps, up to 100 times (about 5 s), until tile3_label has
        // text. When a text is given, the loop never runs.
        for (int wait = 0; text == null && wait < 100 && ((TextView) host.activity().findViewById(R.id.tile3_label)).length() == 0; wait++) {
            host.run(50);
        }
        assertTrue(host.runUntil(text == null ? "" : text, 5000));
        // find returns the TextView showing the text, which is usually a label inside the tile
        // rather than the tile itself.
        View tile = text == null ? host.activity().findViewById(R.id.tile3) : find(host.activity().getWindow().getDecorView(), text);
        // Climbs parents until it reaches a focusable view, the one that takes the OK key.
        while (!tile.isFocusable()) {
            tile = (View) tile.getParent();
        }
        tile.requestFocus();
        host.press("DPAD_CENTER");
        assertTrue(host.activity() instanceof VodInfoActivity);
        // The favourite button's label shows once the info screen has loaded, so it serves as the
        // ready signal.
        assertTrue(host.runUntil("Favoritos", 5000));
        return (VodInfoActivity) host.activity();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given one, in child
     * order. It returns null when no view matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof check sits in the loop condition, so leaf views skip the loop and fall
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Label of the play button; the tests compare it with the play-now text and the resume text.
     */
    private String button(Activity activity) {
        return ((TextView) activity.findViewById(R.id.btn_fullscreen)).getText().toString();
    }

    private Player exo() {
        return ((PlayerView) host.activity().findViewById(R.id.player)).getPlayer();
    }

    private String playing() {
        // The URI of the loaded media item, compared with the expected stream URLs.
        return exo().getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, so the field
     * must be declared there.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Presses OK on the n-th row of a list of the current screen. */
    private void pressRow(int list, int n) throws Exception {
        RecyclerView rows = host.activity().findViewById(list);
        // findViewByPosition only finds rows that are laid out, so row n must be on screen.
        rows.getLayoutManager().findViewByPosition(n).requestFocus();
        host.press("DPAD_CENTER");
    }

    /**
     * Plays for about seven seconds, then BACK: the player finishes, saving the position of the
     * title it plays, and the screen below returns. Answers that position.
     */
    private long backFromPlayer(VodInfoActivity below, int streamId) throws Exception {
        // Kept so its finishing can be checked once BACK has brought the screen below to the
        // front.
        Activity player = host.activity();
        // About 7 s of play puts the saved position between 5000 and 9000, which leaves room for
        // start-up delay and lies above the 5000 ms that resuming requires.
        host.run(7000);
        host.press("BACK");
        assertTrue(player.isFinishing());
        // The same instance returns, not a new one, so the caller's reference stays valid.
        assertSame(below, host.activity());
        long saved = VodResumeHelper.getSavedPositionForStream(below, streamId);
        assertTrue(saved > 5000 && saved < 9000);
        return saved;
    }

    /** Lets the player start; true if it then stands at or after that position. */
    private boolean resumedAt(long position) throws Exception {
        // From position zero, 1500 ms could never reach a saved value above 5000, so a position at
        // or past it means the player seeked there.
        host.run(1500);
        return exo().getCurrentPosition() >= position;
    }

    @Test
    public void movieTileShowsItsInfoPlaysAndResumesWhereBackLeftIt() throws Exception {
        // With null the movie comes from tile3 and changes from run to run, so the expected data
        // is looked up by the id the info screen received.
        VodInfoActivity info = openTitle(R.id.menu_movies_box, null);
        int id = info.getIntent().getIntExtra("streamId", 0);
        JsonObject movie = null;
        // The loop keeps the last movie whose id matches, and movie stays null when none does.
        try (FileReader data = new FileReader("stubs/data/xtream.json")) {
            for (com.google.gson.JsonElement m : JsonParser.parseReader(data).getAsJsonObject().getAsJsonArray("movies")) {
                movie = m.getAsJsonObject().get("id").getAsInt() == id ? m.getAsJsonObject() : movie;
            }
        }
        // Takes the first four characters of releasedate as the year and joins them to the genre
        // with " - ". For example, releasedate 2019-05-01 and genre Drama give "2019 - Drama".
        String year = movie.get("releasedate").getAsString().substring(0, 4);
        assertTrue(host.runUntil(year + " - " + movie.get("genre").getAsString(), 5000));
        List<String> texts = host.texts();
        for (String key : new String[] {"name", "plot", "director", "cast"}) {
            assertTrue(key, texts.contains(movie.get(key).getAsString()));
        }
        assertEquals("Assistir agora", button(info));
        // The slideshow holds the title's icon and then TMDB's backdrops and poster.
        host.run(1000);
        // Backdrop and poster names are built from tmdb_id, and the list must start with the
        // title's own icon.
        String tmdb = "http://127.0.0.1:8585/icons/tmdb-m" + movie.get("tmdb_id").getAsString();
        assertEquals(List.of("http://127.0.0.1:8585/icons/movie-" + id + ".png", tmdb + "-b1.png", tmdb + "-b2.png", tmdb + "-p1.png"),
                field(info, "images"));

        // OK on the info screen starts the player for this movie.
        host.press("DPAD_CENTER");
        assertTrue(host.activity() instanceof PlayerVodActivity);
        assertEquals("http://127.0.0.1:8585/movie/demo/demo/" + id + ".mp4", playing());
        assertEquals(movie.get("name").getAsString(), ((TextView) host.activity().findViewById(R.id.title)).getText().toString());

        // BACK saves the position; the button then offers it, and playing again seeks there.
        long saved = backFromPlayer(info, id);
        assertEquals("Continuar assistindo", button(info));
        // performClick needs no focus; the 300 ms let the player start so its intent can be read.
        info.findViewById(R.id.btn_fullscreen).performClick();
        host.run(300);
        // The saved position reaches the player as the seek_to extra.
        assertEquals(saved, host.activity().getIntent().getLongExtra("seek_to", 0));
        assertTrue(resumedAt(saved));
    }

    @Test
    public void seriesSeasonsAndEpisodesPlayAndResumeAtTheChosenSeason() throws Exception {
        // This series has stream id 301, as the launches and the favourite test below show.
        VodInfoActivity info = openTitle(R.id.menu_soap_box, "Amor em Vila Serena");
        assertTrue(host.runUntil("Temporada 2", 5000));
        assertTrue(host.texts().containsAll(List.of("Temporada 1", "EP 1", "EP 2", "EP 3")));

        // Season 2's episodes replace season 1's: its second one plays.
        pressRow(R.id.seasons, 1);
        // Gives the episode list time to reload for the chosen season before a row is pressed.
        host.run(300);
        pressRow(R.id.episodes, 1);
        // Episode 4005 is the second episode of season 2.
        assertEquals("http://127.0.0.1:8585/series/demo/demo/4005.mp4", playing());
        assertEquals("Amor em Vila Serena - S02E02 - A Tempestade", ((TextView) host.activity().findViewById(R.id.title)).getText().toString());
        // Progress is saved under the episode's id, not the series id.
        long saved = backFromPlayer(info, 4005);
        assertEquals("Continuar assistindo", button(info));

        // Opened again, the title shows season 2 chosen, and PLAY goes on with that episode.
        Intent again = new Intent(RuntimeEnvironment.getApplication(), VodInfoActivity.class).putExtra("streamType", "series");
        info = host.launch(VodInfoActivity.class, new Intent(again).putExtra("streamId", 301));
        assertTrue(host.runUntil("Continuar assistindo", 5000));
        // Row 1, the second season, is selected again because of the saved progress.
        assertEquals(1, field(((RecyclerView) info.findViewById(R.id.seasons)).getAdapter(), "mSelectedPosition"));
        // PLAY continues the saved episode instead of starting season 1 from the beginning.
        host.press("DPAD_CENTER");
        assertEquals("http://127.0.0.1:8585/series/demo/demo/4005.mp4", playing());
        assertTrue(resumedAt(saved));

        // Another series keeps its own (first) season.
        host.launch(VodInfoActivity.class, new Intent(again).putExtra("streamId", 302));
        // EP 3 shows that the episodes have loaded. Progress saved for series 301 gives series 302
        // no resume label.
        assertTrue(host.runUntil("EP 3", 5000));
        assertFalse(host.texts().contains("Continuar assistindo"));

        // A series that skips season 2: its second label is season 3, whose episodes play, and
        // opened again it marks that label.
        info = host.launch(VodInfoActivity.class, new Intent(again).putExtra("streamId", 304));
        assertTrue(host.runUntil("Temporada 3", 5000));
        // Row index 1 here is season 3, so rows count positions in the list, not season numbers.
        pressRow(R.id.seasons, 1);
        host.run(300);
        pressRow(R.id.episodes, 0);
        assertEquals("http://127.0.0.1:8585/series/demo/demo/4015.mp4", playing());
        // BACK comes right after the start, with no long play.
        host.press("BACK");
        info = host.launch(VodInfoActivity.class, new Intent(again).putExtra("streamId", 304));
        assertTrue(host.runUntil("Temporada 3", 5000));
        // Opened again, the mark goes back to row 1, the row that holds season 3.
        assertEquals(1, field(((RecyclerView) info.findViewById(R.id.seasons)).getAdapter(), "mSelectedPosition"));
    }

    @Test
    public void atTheEndOfAnEpisodeTheNextStarts() throws Exception {
        openTitle(R.id.menu_soap_box, "Amor em Vila Serena");
        assertTrue(host.runUntil("EP 3", 5000));
        // The first episode of the first season, id 4001.
        pressRow(R.id.episodes, 0);
        assertEquals("http://127.0.0.1:8585/series/demo/demo/4001.mp4", playing());

        // Near its end the episode runs out, and the next one starts.
        exo().seekTo(27000);
        // The titles last 30 s, so a seek to 27000 leaves about 3 s. The loop polls for up to 120
        // × 50 ms = 6 s until the URI changes.
        for (int wait = 0; wait < 120 && playing().endsWith("/4001.mp4"); wait++) {
            host.run(50);
        }
        assertEquals("http://127.0.0.1:8585/series/demo/demo/4002.mp4", playing());
        // Switching to the next episode also shows this toast.
        assertEquals("Reproduzindo próximo episódio...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void favouriteTogglesAndARecommendationOpensItsOwnInfo() throws Exception {
        VodInfoActivity info = openTitle(R.id.menu_soap_box, "Amor em Vila Serena");
        info.findViewById(R.id.btn_favorite).requestFocus();
        host.press("DPAD_CENTER");
        assertTrue(host.texts().contains("Remover dos favoritos"));
        // Favourite series ids are stored as one string under fav_series_ids, here a list holding
        // 301.
        assertEquals("[301]", PreferenceManager.getDefaultSharedPreferences(info).getString("fav_series_ids", ""));
        host.press("DPAD_CENTER");
        assertTrue(host.texts().contains("Favoritos"));
        // A second OK removes it and leaves an empty list.
        assertEquals("[]", PreferenceManager.getDefaultSharedPreferences(info).getString("fav_series_ids", ""));

        // The row lists the other series too; OK on one loads its own info here.
        List<Stream> row = (List<Stream>) field(((RecyclerView) info.findViewById(R.id.list)).getAdapter(), "mData");
        // Takes whichever of the first two rows is not the current title 301, so the row needs at
        // least two entries.
        Stream other = row.get(0).getStreamId() == 301 ? row.get(1) : row.get(0);
        pressRow(R.id.list, row.indexOf(other));
        assertTrue(host.runUntil(other.getName(), 5000));
        // The same activity instance now holds the other title, so the info loaded in place and no
        // new screen was started.
        assertEquals(other.getStreamId(), ((Stream) field(info, "mStream")).getStreamId());
        assertTrue(host.runUntil("EP 1", 5000));
    }

    @Test
    public void resumeNeedsMoreThanFiveSecondsAndTheLastTenSecondsClearIt() throws Exception {
        // Launches the info screen directly for movie 201, without going through the home.
        VodInfoActivity info = host.launch(VodInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), VodInfoActivity.class)
                .putExtra("streamType", "movie").putExtra("streamId", 201));
        assertTrue(host.runUntil("Assistir agora", 5000));
        Stream movie = (Stream) field(info, "mStream");
        // position, duration -> position kept
        long[][] saves = {{5001, 600000, 5001}, {5000, 600000, 0}, {589999, 600000, 589999}, {590000, 600000, 0}, {7000, -1, 7000}};
        for (long[] save : saves) {
            VodResumeHelper.saveVodProgress(info, movie, save[0], save[1]);
            // Refreshes the button so its label follows the progress just saved.
            host.call("updateResumeUi");
            assertEquals(save[2], VodResumeHelper.getSavedPositionForStream(info, 201));
            assertEquals(save[2] > 0 ? "Continuar assistindo" : "Assistir agora", button(info));
        }
    }

    @Test
    public void unknownTitleClosesAndPlayerWithoutExtrasCloses() throws Exception {
        // Id 999 is not in the catalog.
        Activity info = host.launch(VodInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), VodInfoActivity.class)
                .putExtra("streamType", "movie").putExtra("streamId", 999));
        host.run(1000);
        assertTrue(info.isFinishing());
        assertEquals("Conteúdo não encontrado", ShadowToast.getTextOfLatestToast());
        // A player started with no extras finishes at once.
        assertTrue(host.launch(PlayerVodActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayerVodActivity.class)).isFinishing());
    }
}
