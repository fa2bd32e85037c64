package br.com.fenvitia.jshtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import br.com.fenvitia.jshtv.App;
import br.com.fenvitia.jshtv.Host;
import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.home.HomeShortcutDataHelper;
import br.com.fenvitia.jshtv.models.adapters.ItemChannelListPlayerModel;
import br.com.fenvitia.jshtv.models.adapters.ItemMainLiveListModel;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.PlayerIptv;
import standin.StandInServer;

/**
 * Favourites, history and the clock menu, from the home behind the checks. A movie, a series and
 * a channel are favourited and watched, and one episode watched, through the calls the title
 * screen and the live player make (PlayerIptv.addFavorite/streamWatched and
 * HomeShortcutDataHelper.setFavorite/markRecent), in that order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class FavoritesHistoryClockTest {

    private static final String MOVIE = "O Último Trem para Itapecerica";
    private static final String SERIES = "Amor em Vila Serena";
    private static final String CHANNEL = "Canal Aurora HD";
    private static final String CHANNEL_URL = "http://127.0.0.1:8585/live/demo/demo/101.m3u8";
    private static final String EPISODE = "Amor em Vila Serena - S01E01 - A Chegada";

    private static StandInServer server;
    private Host host;
    private Context context;
    private PlayerIptv player;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StandInServer.start(8585, Paths.get("stubs/data"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void enterHomeFavouriteAndWatch() throws Exception {
        host = new Host();
        host.launch(SplashScreenActivity.class, null);
        String url = "http://127.0.0.1:8585/";
        // What the splash's login step stores (SplashScreenActivity, after the account check).
        host.call("saveConnectedServerState", url, "demo", "demo");
        PlayerIptv.setApiUrl(host.activity(), url);
        PlayerIptv.setUsername(host.activity(), "demo");
        PlayerIptv.setPassword(host.activity(), "demo");
        host.call("downloadAllAndEnter", host.call("createApi", url), "demo", "demo");
        assertTrue(host.runUntil("Categorias de Canais", 10000));

        context = host.activity();
        player = ((App) host.activity().getApplication()).getPlayerIptvInstance(context);
        for (Stream stream : HomeShortcutDataHelper.getAllStreams(context)) {
            int id = stream.getStreamId();
            if (id == 101 || id == 201 || id == 301) {
                player.addFavorite(stream).subscribeOn(Schedulers.computation()).blockingAwait();
                HomeShortcutDataHelper.setFavorite(context, stream, true);
                watch(stream);
            }
        }
        // An episode as the title screen converts it for the player.
        watch(new Gson().fromJson("{\"stream_id\":4001,\"name\":\"" + EPISODE + "\",\"stream_type\":\"series\",\"container_extension\":\"mp4\"}", Stream.class));
    }

    private void watch(Stream stream) throws Exception {
        HomeShortcutDataHelper.markRecent(context, stream);
        player.streamWatched(stream.getStreamId()).subscribeOn(Schedulers.computation()).blockingAwait();
        Thread.sleep(5);
    }

    private void home() {
        host.launch(MainActivity.class, new Intent(context, MainActivity.class));
    }

    private <T extends View> T view(int id) {
        return host.activity().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The titles of the visible list's tiles, in order.
     */
    private List<String> titles(int listId) {
        RecyclerView list = view(listId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * Focuses the tile with that title, as the remote would, and presses OK.
     */
    private void ok(int listId, String title) throws Exception {
        RecyclerView list = view(listId);
        list.getChildAt(titles(listId).indexOf(title)).findViewById(R.id.tile).requestFocus();
        host.press("DPAD_CENTER");
    }

    /**
     * The URL the fullscreen live player was asked to play.
     */
    private Object playing() throws Exception {
        Field url = LiveFullscreenActivity.class.getDeclaredField("mActualChannelUrl");
        url.setAccessible(true);
        return url.get(host.activity());
    }

    /**
     * The stream id of the channel the fullscreen live player has selected.
     */
    private int playingId() throws Exception {
        Field item = LiveFullscreenActivity.class.getDeclaredField("mActualSelectedItemChannelListPlayerModel");
        item.setAccessible(true);
        return ((ItemChannelListPlayerModel) item.get(host.activity())).getStreamId();
    }

    /**
     * Saves a channel as the current one, as the home's preview and the live player do.
     */
    private void saveCurrentChannel(int id, String name) {
        PlayerIptv.saveObjectSharedPreferences(context, "channelActual",
                new ItemMainLiveListModel(id, id - 100, null, name, "", "http://127.0.0.1:8585/live/demo/demo/" + id + ".m3u8", null, ""),
                new TypeToken<ItemMainLiveListModel>() {}.getType());
    }

    private List<Integer> storedFavouriteIds() {
        List<Integer> ids = new ArrayList<>();
        player.getFavorites().subscribeOn(Schedulers.computation()).blockingGet().forEach(f -> ids.add(f.getStreamId()));
        return ids;
    }

    @Test
    public void favouritesButtonListsTheThreeAndOkOpensEachInItsScreen() throws Exception {
        view(R.id.btn_favorites).performClick();
        assertTrue(host.runUntil(MOVIE, 3000));
        assertEquals("3", text(R.id.count));
        // By name, as the clock menu lists them.
        assertEquals(List.of(SERIES, CHANNEL, MOVIE), titles(R.id.rv_lista));
        host.run(1500); host.screenshot("favourites");

        ok(R.id.rv_lista, MOVIE);
        assertTrue(host.activity() instanceof VodInfoActivity);
        assertEquals("movie", host.activity().getIntent().getStringExtra("streamType"));
        assertEquals(201, host.activity().getIntent().getIntExtra("streamId", 0));

        host.launch(FavoritesActivity.class, new Intent(context, FavoritesActivity.class));
        assertTrue(host.runUntil(SERIES, 3000));
        ok(R.id.rv_lista, SERIES);
        assertEquals(301, host.activity().getIntent().getIntExtra("streamId", 0));
        assertEquals("series", host.activity().getIntent().getStringExtra("streamType"));

        // A channel opens the home with its URL, which opens the fullscreen player on it, and
        // not on the channel the home's preview last saved.
        saveCurrentChannel(102, "Rede Horizonte");
        host.launch(FavoritesActivity.class, new Intent(context, FavoritesActivity.class));
        assertTrue(host.runUntil(CHANNEL, 3000));
        ok(R.id.rv_lista, CHANNEL);
        host.run(500);
        assertTrue(host.activity() instanceof LiveFullscreenActivity);
        assertEquals(CHANNEL_URL, host.activity().getIntent().getStringExtra("url_preview"));
        assertEquals(CHANNEL_URL, playing());
        assertEquals(101, playingId());
    }

    @Test
    public void favouritesEditModeDeletesOneAndDeleteAllEmptiesAfterConfirming() throws Exception {
        view(R.id.btn_favorites).performClick();
        assertTrue(host.runUntil(MOVIE, 3000));

        // Edit mode: OK deletes the tile, from the player's store and the app's own copy.
        view(R.id.btnEdit).performClick();
        host.run(100);
        ok(R.id.rv_lista, MOVIE);
        assertTrue(host.activity() instanceof FavoritesActivity);
        assertEquals(List.of(SERIES, CHANNEL), titles(R.id.rv_lista));
        assertEquals("2", text(R.id.count));
        assertFalse(storedFavouriteIds().contains(201));
        assertEquals("[]", PreferenceManager.getDefaultSharedPreferences(context).getString("fav_vod_ids", null));

        // Delete all asks first; Cancel has the focus and keeps the list.
        view(R.id.btnDel).performClick();
        host.run(100); host.screenshot("fav-delete-all");
        assertEquals(View.VISIBLE, view(R.id.delete_all_dialog).getVisibility());
        assertTrue(view(R.id.dialog_cancel).isFocused());
        host.press("DPAD_CENTER");
        assertEquals(View.GONE, view(R.id.delete_all_dialog).getVisibility());
        assertEquals(2, titles(R.id.rv_lista).size());

        view(R.id.btnDel).performClick();
        view(R.id.dialog_confirm).performClick();
        host.run(300);
        assertEquals("0", text(R.id.count));
        assertTrue(titles(R.id.rv_lista).isEmpty());

        // Nothing comes back: the clock menu's favourites are empty too.
        home();
        host.press("MENU");
        view(R.id.tab_favorites).performClick();
        assertTrue(host.runUntil("Nenhum favorito encontrado", 3000));
        assertTrue(storedFavouriteIds().isEmpty());
    }

    @Test
    public void historyListsMostRecentFirstRemovesOneAndClearsAll() throws Exception {
        view(R.id.btn_history).performClick();
        assertTrue(host.runUntil(EPISODE, 3000));
        assertEquals("Histórico", text(R.id.activity_title));
        assertEquals(List.of(EPISODE, SERIES, MOVIE, CHANNEL), titles(R.id.rv_lista));

        host.run(1500); host.screenshot("history");
        // Edit mode rebinds the grid; then the remote moves to a tile, which shows the overlay.
        view(R.id.btnEdit).performClick();
        host.run(100);
        View movie = ((RecyclerView) view(R.id.rv_lista)).getChildAt(2).findViewById(R.id.tile);
        movie.requestFocus();
        host.run(300); host.screenshot("history-edit");
        assertEquals(View.VISIBLE, movie.findViewById(R.id.overlay_delete).getVisibility());
        ok(R.id.rv_lista, MOVIE);
        assertEquals(List.of(EPISODE, SERIES, CHANNEL), titles(R.id.rv_lista));
        assertEquals("3", text(R.id.count));
        host.launch(HistoryActivity.class, new Intent(context, HistoryActivity.class));
        assertTrue(host.runUntil(EPISODE, 3000));
        assertFalse(host.texts().contains(MOVIE));

        view(R.id.btnDel).performClick();
        view(R.id.dialog_confirm).performClick();
        assertEquals("0", text(R.id.count));
        host.launch(HistoryActivity.class, new Intent(context, HistoryActivity.class));
        host.run(1500);
        assertEquals("0", text(R.id.count));
    }

    @Test
    public void historyOkPlaysAnEpisodeAndAChannelAndOpensTheSeries() throws Exception {
        view(R.id.btn_history).performClick();
        assertTrue(host.runUntil(EPISODE, 3000));

        // An episode is not in the catalog: it plays directly, as a one-item playlist.
        ok(R.id.rv_lista, EPISODE);
        assertTrue(host.activity() instanceof PlayerVodActivity);
        assertEquals("http://127.0.0.1:8585/series/demo/demo/4001.mp4", host.activity().getIntent().getStringExtra("streamUrl"));

        host.launch(HistoryActivity.class, new Intent(context, HistoryActivity.class));
        assertTrue(host.runUntil(SERIES, 3000));
        ok(R.id.rv_lista, SERIES);
        assertTrue(host.activity() instanceof VodInfoActivity);

        // A channel is stored as the current one and the fullscreen player starts on it.
        saveCurrentChannel(102, "Rede Horizonte");
        host.launch(HistoryActivity.class, new Intent(context, HistoryActivity.class));
        assertTrue(host.runUntil(CHANNEL, 3000));
        ok(R.id.rv_lista, CHANNEL);
        assertTrue(host.activity() instanceof LiveFullscreenActivity);
        assertEquals(CHANNEL_URL, playing());
        assertEquals(101, playingId());
    }

    @Test
    public void clockMenuShowsHistoryFavouritesAndTheGuideWhichSearchFilters() throws Exception {
        host.press("MENU");
        Activity clock = host.activity();
        assertTrue(clock instanceof ClockMenuActivity);
        assertTrue(host.runUntil(EPISODE, 3000));
        assertEquals("4", text(R.id.count));
        assertEquals(List.of(EPISODE, SERIES, MOVIE, CHANNEL), titles(R.id.rv_history));

        view(R.id.tab_favorites).performClick();
        host.run(200);
        assertEquals("Meus Favoritos", text(R.id.activity_title));
        assertEquals(List.of(SERIES, CHANNEL, MOVIE), titles(R.id.rv_favorites));

        // The guide comes from the stand-in's XMLTV: programmes not yet ended, six at most.
        view(R.id.tab_epg).performClick();
        assertTrue(host.runUntil("Programação Canais", 1000));
        assertTrue(host.runUntil(CHANNEL, 5000));
        int channels = Integer.parseInt(text(R.id.count));
        assertTrue(channels >= 9);
        RecyclerView guide = view(R.id.rv_epg);
        String first = ((TextView) guide.getChildAt(0).findViewById(R.id.program_content)).getText().toString();
        assertTrue(first.split("\n").length <= 6);

        // The search matches channel names and programme titles, ignoring case and spaces.
        EditText search = view(R.id.search_programs);
        search.setText("  AURORA ");
        assertEquals("1", text(R.id.count));
        host.screenshot("guide");
        search.setText("futebol");
        host.run(300); host.screenshot("guide-search");
        assertTrue(host.texts().contains("Arena Futebol Sabiá"));
        search.setText("nada disso");
        assertEquals("Nenhuma programação encontrada", text(R.id.empty_text));
        search.setText(" ");
        assertEquals(String.valueOf(channels), text(R.id.count));

        // OK on a channel's guide plays that channel.
        saveCurrentChannel(102, "Rede Horizonte");
        search.setText("aurora");
        host.run(100);
        guide.getChildAt(0).findViewById(R.id.program_root).requestFocus();
        host.press("DPAD_CENTER");
        assertTrue(host.activity() instanceof LiveFullscreenActivity);
        assertEquals(CHANNEL_URL, playing());
        assertEquals(101, playingId());
    }

    @Test
    public void clockMenuClearsTheHistoryAfterItsConfirmation() throws Exception {
        host.press("MENU");
        assertTrue(host.runUntil(EPISODE, 3000));
        view(R.id.btn_clear_history).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(200);
        assertEquals("4", text(R.id.count));

        view(R.id.btn_clear_history).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(200);
        assertEquals("0", text(R.id.count));
        assertEquals("Nenhum histórico encontrado", text(R.id.empty_text));
        assertFalse(view(R.id.btn_clear_history).isEnabled());

        // Cleared where it is kept: the history screen finds nothing either.
        host.launch(HistoryActivity.class, new Intent(context, HistoryActivity.class));
        host.run(1500);
        assertEquals("0", text(R.id.count));
    }
}
