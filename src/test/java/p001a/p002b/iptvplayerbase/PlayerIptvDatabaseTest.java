/*
 * Exercises PlayerIptv's storage API under Robolectric with a plain Application, so the app's own
 * startup does not run. Each test builds a fresh PlayerIptv. Streams and categories go in through
 * the save methods, wrapped in Single.create so that blockingGet waits for them, and come back
 * through queries read with blocking calls. The preference flags parental and blockAdult, both on
 * by default, shape what the filtered queries return.
 */
package p001a.p002b.iptvplayerbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import p001a.p002b.iptvplayerbase.Model.Favoritos;
import p001a.p002b.iptvplayerbase.Model.xtream.Category;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;

/**
 * PlayerIptv's own API over its Room database: streams by type and category, watched history,
 * favourites and the category filters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerIptvDatabaseTest {

    private PlayerIptv player;

    @Before
    public void setUp() {
        // Built on the Robolectric application context, which its storage works with.
        player = new PlayerIptv(RuntimeEnvironment.getApplication());
    }

    private static Stream stream(String name, int id, String categoryId) {
        return new Stream(name, id, "http://127.0.0.1/icon/" + id + ".png", categoryId, null);
    }

    private void save(String type, Stream... streams) {
        ArrayList<Stream> list = new ArrayList<>(Arrays.asList(streams));
        // The save method gets the emitter, and blockingGet returns only after it signals, so the
        // rows are stored before the test reads them.
        Single.<List<Stream>>create(e -> player.saveLiveOrVodStreams(type, e, list)).blockingGet();
    }

    private static List<String> names(List<Stream> streams) {
        List<String> names = new ArrayList<>();
        for (Stream stream : streams) {
            names.add(stream.getName());
        }
        return names;
    }

    @Test
    public void storesAndReadsStreamsByTypeAndCategory() {
        save("live", stream("Globo", 1, "10"), stream("SBT", 2, "10"), stream("Sexy Hot adulto", 3, "99"));
        save("movie", stream("Filme A", 11, "20"));
        // Saving a type again replaces only that type.
        save("live", stream("Globo", 1, "10"), stream("Record", 4, "11"), stream("Sexy Hot adulto", 3, "99"));

        // A null category and a max of -1 mean no filter and no cap.
        assertEquals(Arrays.asList("Globo", "Record", "Sexy Hot adulto"),
                names(player.getStreams("live", null, -1, false).blockingGet()));
        // Only Globo is left in category "10" after the second save.
        assertEquals(Arrays.asList("Globo"), names(player.getStreams("live", "10", -1, false).blockingGet()));
        assertEquals(Arrays.asList("Filme A"), names(player.getStreams("movie", null, -1, false).blockingGet()));
        // The type each stream is stored with comes from the type given to the save.
        assertEquals("movie", player.getStreamById(11).blockingGet().getStreamType());
        // Adult names are dropped while blockAdult (default on) and limitar are both set.
        assertEquals(Arrays.asList("Globo", "Record"), names(player.getStreamsByType("live", true).blockingGet()));
        // With blockAdult off, the adult-named channel comes back and all three show.
        PlayerIptv.setBlockAdult(RuntimeEnvironment.getApplication(), false);
        assertEquals(3, player.getStreamsByType("live", true).blockingGet().size());
        // max caps the matches.
        assertEquals(1, player.getStreams("live", null, 1, false).blockingGet().size());
    }

    @Test
    public void marksWatchedThenReadsAndClearsHistory() {
        save("movie", stream("Filme A", 11, "20"), stream("Filme B", 12, "20"), stream("Filme C", 13, "20"));

        // The watched marks run on the io scheduler and are awaited, so the history reads below
        // see them.
        player.streamWatched(12).subscribeOn(Schedulers.io()).blockingAwait();
        player.streamWatched(13).subscribeOn(Schedulers.io()).blockingAwait();
        assertEquals(Arrays.asList("Filme B", "Filme C"), names(player.getStreamAlreadyWatched().blockingGet()));
        // History can also be read by stream type, and the live type has none.
        assertEquals(2, player.getStreamAlreadyWatched("movie").blockingGet().size());
        assertTrue(player.getStreamAlreadyWatched("live").blockingGet().isEmpty());

        // clearHistoryBody returns nothing, so it is wrapped in a Single to run on io and be
        // awaited.
        Single.fromCallable(() -> {
            player.clearHistoryBody();
            return true;
        }).subscribeOn(Schedulers.io()).blockingGet();
        assertTrue(player.getStreamAlreadyWatched().blockingGet().isEmpty());
    }

    @Test
    public void addsListsAndRemovesFavourites() {
        Stream live = stream("Globo", 1, "10");
        live.setStreamType("live");
        Stream movie = stream("Filme A", 11, "20");
        movie.setStreamType("movie");

        player.addFavorite(live).blockingAwait();
        player.addFavorite(movie).blockingAwait();
        assertTrue(player.isFavorited(live).blockingGet());

        List<Favoritos> favourites = player.getFavorites().blockingGet();
        assertEquals(2, favourites.size());
        // The first favourite is the one added first, with its title and type copied from the
        // stream.
        assertEquals("Globo", favourites.get(0).getTitulo());
        assertEquals("live", favourites.get(0).getTipo());

        // Only the live stream of a live list is a favourite of that list.
        Stream other = stream("SBT", 2, "10");
        other.setStreamType("live");
        // Of the given streams, only those already stored as favourites come back, so SBT is left
        // out.
        assertEquals(Arrays.asList("Globo"), names(player.getFavoritesOfStreamList(Arrays.asList(other, live)).blockingGet()));

        player.removeFavorite(live).blockingAwait();
        assertFalse(player.isFavorited(live).blockingGet());
        // Removing Globo leaves the movie favourite.
        assertEquals(1, player.getFavorites().blockingGet().size());
    }

    @Test
    public void storesCategoriesAndFiltersThemByModeAndParental() {
        ArrayList<Category> categories = new ArrayList<>();
        // Each category's id is its name, which keeps the filter results easy to read.
        for (String name : new String[]{"Filmes", "Infantil", "Novelas", "Adultos +18"}) {
            Category category = new Category();
            category.setCategoryId(name);
            category.setCategoryName(name);
            categories.add(category);
        }
        Single.<List<Category>>create(e -> player.saveCategories(e, "movie", categories)).blockingGet();

        // "parental" (default on) hides the adult category.
        assertEquals(3, player.getCategories("movie", PlayerIptv.CATEGORIES_ALL).blockingGet().size());
        // Kids mode picks the Infantil category.
        assertEquals("Infantil", player.getCategories("movie", PlayerIptv.CATEGORIES_KIDS).blockingGet().get(0).getCategoryName());
        assertEquals("Novelas", player.getCategories("movie", PlayerIptv.CATEGORIES_SOAP).blockingGet().get(0).getCategoryName());
        // Leaving out kids, novelas and the adult category leaves only Filmes.
        assertEquals(1, player.getCategories("movie", PlayerIptv.CATEGORIES_EXCLUDE_KIDS_SOAP).blockingGet().size());
        assertTrue(player.getCategories("live", PlayerIptv.CATEGORIES_ALL).blockingGet().isEmpty());
        // Turning parental off brings back the adult category, so all four show.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("parental", false).apply();
        assertEquals(4, player.getCategories("movie", PlayerIptv.CATEGORIES_ALL).blockingGet().size());
    }
}
