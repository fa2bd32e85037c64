/*
 * Robolectric tests for the favourites screen, the history screen and the clock menu, each
 * starting from a home reached through Host.enterBehindChecks(). The @Before method seeds the
 * stores those screens read: it favourites and watches streams 101, 201 and 301 through both
 * PlayerIptv and HomeShortcutDataHelper, watches a series episode built from JSON, and saves a
 * current channel under "channelActual". Each test then opens a screen by a click or a key, reads
 * tile titles from the laid-out RecyclerView children, drives the remote through host.press, and
 * checks counts, order and the screen and intent that OK leads to. A new Host is made before every
 * test, while the class rule keeps one server up for the whole class.
 */
package br.com.fenvitia.jshtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import br.com.fenvitia.jshtv.App;
import br.com.fenvitia.jshtv.Host;
import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.home.HomeShortcutDataHelper;
import br.com.fenvitia.jshtv.models.adapters.ItemChannelListPlayerModel;
import br.com.fenvitia.jshtv.models.adapters.ItemMainLiveListModel;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.PlayerIptv;

/**
 * Favourites, history and the clock menu, from the home behind the checks. A channel, a movie and
 * a series are favourited and watched, then an episode watched, through the calls the live player
 * and title screen make (PlayerIptv.addFavorite/streamWatched, HomeShortcutDataHelper's too).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesHistoryClockTest {

    /**
     * MOVIE is stream 201 and SERIES stream 301, as the OK checks in the first test show, and
     * CHANNEL is stream 101; the assertions compare these exact strings with the tile titles.
     */
    private static final String MOVIE = "O Último Trem para Itapecerica";
    private static final String SERIES = "Amor em Vila Serena";
    private static final String CHANNEL = "Canal Aurora HD";
    /**
     * The URL that assertPlaysTheChannel expects in the fullscreen player's private field, with
     * the m3u8 extension included.
     */
    private static final String CHANNEL_URL = "http://127.0.0.1:8585/live/demo/demo/101.m3u8";
    /**
     * Name given to the episode built from JSON in setup with stream id 4001; the history lists
     * show it under this exact title.
     */
    private static final String EPISODE = "Amor em Vila Serena - S01E01 - A Chegada";

    @ClassRule
    public static final ExternalResource SERVER = Host.standInServer();

    private Host host;
    private Context context;
    /**
     * Taken from App.getPlayerIptvInstance, so favourites and watched marks written in setup go to
     * the same instance the second test later queries with getFavorites.
     */
    private PlayerIptv player;

    @Before
    public void enterHomeFavouriteAndWatch() throws Exception {
        host = new Host();
        // If enterBehindChecks returns false, the test stops here before any seeding, so nothing
        // below runs on a half-built home.
        assertTrue(host.enterBehindChecks());

        context = host.activity();
        player = ((App) host.activity().getApplication()).getPlayerIptvInstance(context);
        // Goes through every stream the helper returns but keeps only ids 101, 201 and 301, so one
        // channel, one movie and one series are seeded, each favourited and watched in the order
        // getAllStreams yields them.
        for (Stream stream : HomeShortcutDataHelper.getAllStreams(context)) {
            if (List.of(101, 201, 301).contains(stream.getStreamId())) {
                // subscribeOn(Schedulers.computation()) with blockingAwait runs the write off the
                // test thread and waits for it to complete, so the favourite is stored before any
                // screen loads.
                player.addFavorite(stream).subscribeOn(Schedulers.computation()).blockingAwait();
                // The helper keeps a favourite flag of its own next to the player's store; the
                // delete test checks that both are emptied.
                HomeShortcutDataHelper.setFavorite(context, stream, true);
                watch(stream);
            }
        }
        // An episode as the title screen converts it for the player.
        watch(new Gson().fromJson("{\"stream_id\":4001,\"name\":\"" + EPISODE + "\",\"stream_type\":\"series\",\"container_extension\":\"mp4\"}", Stream.class));
        // The channel the home's preview last left as the current one.
        PlayerIptv.saveObjectSharedPreferences(context, "channelActual", new ItemMainLiveListModel(102, 2, null, "Rede Horizonte", "",
                "http://127.0.0.1:8585/live/demo/demo/102.m3u8", null, ""), new TypeToken<ItemMainLiveListModel>() {}.getType());
    }

    /**
     * Marks the stream recent in the helper and watched in the player, then sleeps 5 ms so
     * consecutive watches are apart in time; the history tests expect the last one watched, the
     * episode, to come first.
     */
    private void watch(Stream stream) throws Exception {
        HomeShortcutDataHelper.markRecent(context, stream);
        player.streamWatched(stream.getStreamId()).subscribeOn(Schedulers.computation()).blockingAwait();
        Thread.sleep(5);
    }

    /**
     * Looks the id up in whichever activity Host shows now, so after a screen change the same id
     * resolves in the new screen; the cast to T is unchecked.
     */
    private <T extends View> T view(int id) {
        return host.activity().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Reads only the children the RecyclerView has laid out, not the adapter's items, and each
     * child must hold an R.id.title TextView; the order returned is the on-screen order.
     */
    private List<String> titles(int listId) {
        RecyclerView list = view(listId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    // Focuses the tile with that title, as the remote would, and presses OK.
    private void ok(int listId, String title) throws Exception {
        ((RecyclerView) view(listId)).getChildAt(titles(listId).indexOf(title)).findViewById(R.id.tile).requestFocus();
        // The center key acts on the tile that took focus just above; a title that is missing
        // gives indexOf -1, getChildAt then returns null and the test fails with an exception.
        host.press("DPAD_CENTER");
    }

    // The fullscreen live player plays the favourite channel: its URL, and it is the one selected.
    private void assertPlaysTheChannel() throws Exception {
        assertTrue(host.activity() instanceof LiveFullscreenActivity);
        // Both fields are private, so they are read by reflection; renaming either one in
        // LiveFullscreenActivity breaks these tests with NoSuchFieldException.
        Field url = LiveFullscreenActivity.class.getDeclaredField("mActualChannelUrl");
        Field item = LiveFullscreenActivity.class.getDeclaredField("mActualSelectedItemChannelListPlayerModel");
        url.setAccessible(true);
        item.setAccessible(true);
        assertEquals(CHANNEL_URL, url.get(host.activity()));
        assertEquals(101, ((ItemChannelListPlayerModel) item.get(host.activity())).getStreamId());
    }

    /**
     * Launches a fresh instance of the screen with a plain intent and fails unless the given text
     * appears within 3 s.
     */
    private void open(Class<? extends android.app.Activity> screen, String shown) throws Exception {
        host.launch(screen, new Intent(context, screen));
        assertTrue(host.runUntil(shown, 3000));
    }

    @Test
    public void favouritesListTheThreeByNameAndOkOpensEachInItsScreen() throws Exception {
        // The click moves Host to FavoritesActivity; waiting for MOVIE means the list has loaded
        // all three entries.
        view(R.id.btn_favorites).performClick();
        assertTrue(host.runUntil(MOVIE, 3000));
        assertEquals("3", text(R.id.count));
        // The order is fixed as series, channel, movie, so a change in how the screen sorts
        // favourites breaks this check.
        assertEquals(List.of(SERIES, CHANNEL, MOVIE), titles(R.id.rv_lista));
        // Lets 1.5 s pass before the first tile is focused; the later OKs each follow an open()
        // that has already waited for its title.
        host.run(1500);
        ok(R.id.rv_lista, MOVIE);
        // Only the intent extras of the screen reached are checked for the movie: streamType
        // "movie" and streamId 201.
        assertEquals("movie", host.activity().getIntent().getStringExtra("streamType"));
        assertEquals(201, host.activity().getIntent().getIntExtra("streamId", 0));
        // FavoritesActivity is opened again before each OK because the previous OK left it for
        // another screen.
        open(FavoritesActivity.class, SERIES);
        ok(R.id.rv_lista, SERIES);
        assertTrue(host.activity() instanceof VodInfoActivity);
        assertEquals(301, host.activity().getIntent().getIntExtra("streamId", 0));
        // A channel opens the home with its URL, which opens the fullscreen player on it.
        open(FavoritesActivity.class, CHANNEL);
        ok(R.id.rv_lista, CHANNEL);
        // The half-second run lets the home hand the channel on to the fullscreen player.
        host.run(500);
        // The current activity is by now the fullscreen player, and its intent carries the channel
        // URL under url_preview.
        assertEquals(CHANNEL_URL, host.activity().getIntent().getStringExtra("url_preview"));
        assertPlaysTheChannel();
    }

    @Test
    public void favouritesEditModeDeletesOneAndDeleteAllEmptiesAfterConfirming() throws Exception {
        view(R.id.btn_favorites).performClick();
        assertTrue(host.runUntil(MOVIE, 3000));
        // In edit mode OK deletes the focused tile instead of opening it.
        view(R.id.btnEdit).performClick();
        host.run(100);
        ok(R.id.rv_lista, MOVIE);
        assertEquals(List.of(SERIES, CHANNEL), titles(R.id.rv_lista));
        // The count label follows the list, dropping from 3 to 2.
        assertEquals("2", text(R.id.count));
        // Gone from the player's store and the app's own copy, which the title screen reads.
        assertTrue(player.getFavorites().subscribeOn(Schedulers.computation()).blockingGet().stream().noneMatch(f -> f.getStreamId() == 201));
        // The app's copy of movie favourite ids is a JSON array string; with the only movie
        // removed it reads "[]".
        assertEquals("[]", PreferenceManager.getDefaultSharedPreferences(context).getString("fav_vod_ids", null));
        // Delete all asks first; Cancel has the focus and keeps the list.
        view(R.id.btnDel).performClick();
        host.run(100);
        // Cancel must hold the focus, so the DPAD_CENTER below presses Cancel and the list is
        // kept.
        assertTrue(view(R.id.dialog_cancel).isFocused());
        host.press("DPAD_CENTER");
        // The confirmation is a view in the layout hidden with GONE, not a separate Dialog window.
        assertEquals(View.GONE, view(R.id.delete_all_dialog).getVisibility());
        assertEquals(2, titles(R.id.rv_lista).size());
        view(R.id.btnDel).performClick();
        // The second time confirm is clicked straight away, and 300 ms later the count is 0 and no
        // tile remains.
        view(R.id.dialog_confirm).performClick();
        host.run(300);
        assertEquals("0", text(R.id.count));
        assertTrue(titles(R.id.rv_lista).isEmpty());
        // Nothing comes back from either store.
        open(FavoritesActivity.class, "Meus Favoritos");
        // Reopening the screen and waiting 1 s shows that the empty state is read back from
        // storage, not only from the list in memory.
        host.run(1000);
        assertEquals("0", text(R.id.count));
    }

    @Test
    public void historyListsMostRecentFirstRemovesOneAndClearsAll() throws Exception {
        view(R.id.btn_history).performClick();
        assertTrue(host.runUntil(EPISODE, 3000));
        // Four entries, most recent first: the episode watched last in setup, then the three
        // catalog streams.
        assertEquals(List.of(EPISODE, SERIES, MOVIE, CHANNEL), titles(R.id.rv_lista));
        // Edit mode rebinds the grid; the focused tile shows the overlay and OK removes it.
        view(R.id.btnEdit).performClick();
        host.run(100);
        // Child 2 is MOVIE in the order asserted above; the overlay is checked on this tile before
        // ok() focuses it again and presses.
        View movie = ((RecyclerView) view(R.id.rv_lista)).getChildAt(2).findViewById(R.id.tile);
        movie.requestFocus();
        // Focus is what shows the delete overlay; 300 ms lets it appear.
        host.run(300);
        assertEquals(View.VISIBLE, movie.findViewById(R.id.overlay_delete).getVisibility());
        ok(R.id.rv_lista, MOVIE);
        assertEquals(List.of(EPISODE, SERIES, CHANNEL), titles(R.id.rv_lista));
        assertEquals("3", text(R.id.count));
        open(HistoryActivity.class, EPISODE);
        // After reopening, the removed movie's title is not among any texts on screen, so the
        // removal was stored.
        assertFalse(host.texts().contains(MOVIE));
        view(R.id.btnDel).performClick();
        view(R.id.dialog_confirm).performClick();
        // The count is 0 as soon as confirm is clicked, with no run in between.
        assertEquals("0", text(R.id.count));
        open(HistoryActivity.class, "Histórico");
        // The 1.5 s run gives any reload time to bring entries back; the count staying at 0 shows
        // the clear was stored.
        host.run(1500);
        assertEquals("0", text(R.id.count));
    }

    @Test
    public void historyOkPlaysAnEpisodeDirectlyAndAChannelInTheFullscreenPlayer() throws Exception {
        view(R.id.btn_history).performClick();
        assertTrue(host.runUntil(EPISODE, 3000));
        // An episode is not in the catalog: it plays directly, as a one-item playlist.
        ok(R.id.rv_lista, EPISODE);
        assertTrue(host.activity() instanceof PlayerVodActivity);
        // The URL is built from the series path, stream id 4001 and the mp4 container_extension
        // given in setup's JSON.
        assertEquals("http://127.0.0.1:8585/series/demo/demo/4001.mp4", host.activity().getIntent().getStringExtra("streamUrl"));
        open(HistoryActivity.class, CHANNEL);
        // OK on a history channel leads to the same fullscreen player state as OK on a favourite
        // channel.
        ok(R.id.rv_lista, CHANNEL);
        assertPlaysTheChannel();
    }

    @Test
    public void clockMenuShowsHistoryFavouritesAndTheGuideWhichSearchFiltersAndClearsHistory() throws Exception {
        // MENU on the home opens the clock menu, whose history tab shows first.
        host.press("MENU");
        assertTrue(host.runUntil(EPISODE, 3000));
        assertEquals("4", text(R.id.count));
        // The menu's history has the same four entries in the same order as HistoryActivity.
        assertEquals(List.of(EPISODE, SERIES, MOVIE, CHANNEL), titles(R.id.rv_history));
        view(R.id.tab_favorites).performClick();
        host.run(200);
        // The favourites tab repeats FavoritesActivity's order.
        assertEquals(List.of(SERIES, CHANNEL, MOVIE), titles(R.id.rv_favorites));
        // The guide comes from the stand-in's XMLTV: programmes not yet ended, six at most.
        view(R.id.tab_epg).performClick();
        assertTrue(host.runUntil(CHANNEL, 5000));
        // The guide's channel count is read rather than fixed; it must be at least nine and is
        // kept to check that a blank search restores it.
        int channels = Integer.parseInt(text(R.id.count));
        assertTrue(channels >= 9);
        RecyclerView guide = view(R.id.rv_epg);
        // One line of program_content per programme, so the first channel shows six lines at most.
        assertTrue(((TextView) guide.getChildAt(0).findViewById(R.id.program_content)).getText().toString().split("\n").length <= 6);
        // The search matches channel names and programme titles, ignoring case and spaces.
        EditText search = view(R.id.search_programs);
        // The count is checked straight after setText, with no run, so the filter applies on each
        // change of text.
        search.setText("  AURORA ");
        assertEquals("1", text(R.id.count));
        search.setText("futebol");
        // A match on a programme title shows the channel row carrying it; 300 ms lets it draw.
        host.run(300);
        assertTrue(host.texts().contains("Arena Futebol Sabiá"));
        search.setText("nada disso");
        // A query with no match shows the empty text instead of rows.
        assertEquals("Nenhuma programação encontrada", text(R.id.empty_text));
        search.setText(" ");
        // A query of a single space counts as empty and brings back the full channel count read
        // above.
        assertEquals(String.valueOf(channels), text(R.id.count));
        // Clearing the history asks first; No keeps it.
        view(R.id.tab_history).performClick();
        view(R.id.btn_clear_history).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button is the No answer; the history still counts 4.
        host.run(200);
        assertEquals("4", text(R.id.count));
        view(R.id.btn_clear_history).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(200);
        // After the positive button the history shows its empty text and the clear button is
        // disabled, so it cannot be pressed on an empty history.
        assertEquals("Nenhum histórico encontrado", text(R.id.empty_text));
        assertFalse(view(R.id.btn_clear_history).isEnabled());
        // OK on a channel's guide plays that channel.
        view(R.id.tab_epg).performClick();
        // Filtering to one channel makes child 0 of the guide that channel's row.
        search.setText("aurora");
        host.run(100);
        // Focus goes to the row's program_root so the center key below acts on it.
        guide.getChildAt(0).findViewById(R.id.program_root).requestFocus();
        host.press("DPAD_CENTER");
        assertPlaysTheChannel();
    }
}
