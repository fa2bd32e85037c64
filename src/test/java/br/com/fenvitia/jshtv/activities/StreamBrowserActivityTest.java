/*
 * Robolectric tests of the movie and series browser and of the search screen, reached from the
 * home through Host or launched directly with intent extras. Most tests enter the home behind the
 * checks first, so App and its caches hold the server's catalogue; pagesOfTenDigitsAndPagingKeys
 * instead writes its own JSON into App before launching. The helpers move the focus and send keys
 * as a remote would, and read tile texts and the page counter. categoryRules calls the browser's
 * private name filters by reflection on a bare instance.
 */
package br.com.fenvitia.jshtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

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
import br.com.fenvitia.jshtv.adapters.SearchStreamAdapter;
import br.com.fenvitia.jshtv.utils.VodResumeHelper;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;

/**
 * The movie / series browser and the search, opened from the home behind the checks: categories,
 * pages of ten, digits and paging keys, the kids / novelas / adult filters, favourites and
 * continue watching, and the on-screen keyboard search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StreamBrowserActivityTest {

    /**
     * The resource from Host.standInServer is set up once for the class and shared by its tests.
     */
    @ClassRule
    public static final ExternalResource SERVER = Host.standInServer();

    /**
     * JUnit makes a new test instance for each test, so each test gets its own Host.
     */
    private final Host host = new Host();

    private void enterHome() throws Exception {
        assertTrue(host.enterBehindChecks());
    }

    /** Focuses a home menu tile, then the fragment's tile, and presses OK on it. */
    private void openFromHome(int menu, int tile) throws Exception {
        // The 1.5 s run lets the menu's fragment load its tiles before one is focused; OK then
        // opens what that tile leads to.
        host.activity().findViewById(menu).requestFocus();
        host.run(1500);
        host.activity().findViewById(tile).requestFocus();
        host.press("DPAD_CENTER");
    }

    /**
     * The view is focused first so that the key reaches it, as a remote key would.
     */
    private void focusAndPress(int id, String key) throws Exception {
        host.activity().findViewById(id).requestFocus();
        host.press(key);
    }

    /**
     * Clicks every category button whose text equals the name, then waits half a second for the
     * page to reload; a name that is not listed clicks nothing.
     */
    private void clickCategory(String name) throws Exception {
        ViewGroup list = host.activity().findViewById(R.id.list_categories);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView button = list.getChildAt(i).findViewById(R.id.btn);
            if (button.getText().toString().equals(name)) {
                button.performClick();
            }
        }
        host.run(500);
    }

    private String text(int id) {
        return ((TextView) host.activity().findViewById(id)).getText().toString();
    }

    /**
     * Returns NO_ID when nothing has focus, so a comparison with a tile id fails instead of
     * throwing.
     */
    private int focusedId() {
        View focus = host.activity().getWindow().getCurrentFocus();
        return focus == null ? View.NO_ID : focus.getId();
    }

    @Test
    public void moviesBrowseTileListsCategoriesAndACategoryShowsItsTitles() throws Exception {
        enterHome();
        openFromHome(R.id.menu_movies_box, R.id.tile2);
        assertTrue(host.activity() instanceof StreamBrowserActivity);
        // With parental on, 24 titles fill three pages of ten.
        assertTrue(host.runUntil("1/3 páginas (24 itens)", 3000));
        List<String> texts = host.texts();
        // parental is on: the adult category and titles are left out; newest "added" first.
        assertTrue(texts.containsAll(Arrays.asList("Todos", "Continuar assistindo", "Favoritos", "Filmes de Ação", "Comédia", "Infantil", "Dramas")));
        assertFalse(texts.contains("Adultos +18"));
        // tile1 holds the newest added title and tile8 the eighth newest.
        assertEquals("Desenho do Fundo do Mar: A Tartaruga Tati", text(R.id.title1));
        assertEquals("Dois Sogros e um Destino", text(R.id.title8));

        // The categories take the focus: DOWN three times and OK choose "Filmes de Ação".
        host.press("DPAD_DOWN");
        host.press("DPAD_DOWN");
        host.press("DPAD_DOWN");
        host.press("DPAD_CENTER");
        // Five titles fill tiles 1 to 5, so tile6 is INVISIBLE rather than GONE and the grid keeps
        // its layout; choosing a category hides the category panel.
        assertTrue(host.runUntil("1/1 página (5 itens)", 3000));
        assertEquals("Filmes de Ação", text(R.id.category_name));
        assertEquals(View.GONE, host.activity().findViewById(R.id.panel_categories).getVisibility());
        assertEquals(View.INVISIBLE, host.activity().findViewById(R.id.tile6).getVisibility());
        // The poster of the first title has loaded into its image view.
        assertNotNull(((ImageView) host.activity().findViewById(R.id.image1)).getDrawable());

        // The search button opens the movie search; OK on a tile opens the title's info.
        host.activity().findViewById(R.id.btn_search).performClick();
        // The search is started by intent, read here from the application shadow, and carries
        // movie as its streamType.
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchStreamActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("movie", search.getStringExtra("streamType"));
        // OK on tile1 opens the info screen with the id of the first action title.
        focusAndPress(R.id.tile1, "DPAD_CENTER");
        assertTrue(host.activity() instanceof VodInfoActivity);
        assertEquals(212, host.activity().getIntent().getIntExtra("streamId", 0));
    }

    @Test
    public void kidsAndNovelasBrowsersShowOnlyTheirTitles() throws Exception {
        enterHome();
        // The kids tile5 opens the browser limited to kids categories: ten titles on one page,
        // without other categories.
        openFromHome(R.id.menu_kids_box, R.id.tile5);
        assertTrue(host.runUntil("1/1 página (10 itens)", 3000));
        assertTrue(host.texts().containsAll(Arrays.asList("Infantil", "A Aventura do Tatu-Bola", "Turma do Quintal Kids")));
        assertFalse(host.texts().contains("Comédia"));

        // Relaunches the home so that the novelas menu can be reached.
        host.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        openFromHome(R.id.menu_soap_box, R.id.tile6);
        // The novelas tile opens the browser for series.
        assertEquals("series", host.activity().getIntent().getStringExtra("streamType"));
        // Only the novelas categories are listed, and "Todos" holds only their series.
        assertTrue(host.runUntil("1/2 páginas (13 itens)", 3000));
        assertTrue(host.texts().containsAll(Arrays.asList("NOVELAS", "Amor em Vila Serena")));
        assertFalse(host.texts().contains("Séries Policiais"));
        assertFalse(host.texts().contains("Detetives do Cerrado"));
    }

    @Test
    public void homeSearchBoxTypesOnScreenKeysAndOpensAResult() throws Exception {
        enterHome();
        // A letter key on the home's search box opens the search screen; the 500 ms run lets it
        // build its keyboard.
        focusAndPress(R.id.search_stream, "A");
        assertTrue(host.activity() instanceof SearchStreamActivity);
        host.run(500);
        // Results follow every key: B and O keep both titles, T drops one, and DEL brings it back.
        focusAndPress(R.id.btn_b, "DPAD_CENTER");
        focusAndPress(R.id.btn_o, "DPAD_CENTER");
        assertEquals("BO", text(R.id.search_input));
        assertTrue(host.texts().containsAll(Arrays.asList("A Aventura do Tatu-Bola", "O Pequeno Boto e o Rio Encantado")));
        focusAndPress(R.id.btn_t, "DPAD_CENTER");
        assertFalse(host.texts().contains("A Aventura do Tatu-Bola"));
        focusAndPress(R.id.btn_del, "DPAD_CENTER");
        assertTrue(host.texts().contains("A Aventura do Tatu-Bola"));

        // The second result opens the info screen of stream 208.
        RecyclerView list = host.activity().findViewById(R.id.list);
        list.getChildAt(1).requestFocus();
        host.press("DPAD_CENTER");
        assertTrue(host.activity() instanceof VodInfoActivity);
        assertEquals(208, host.activity().getIntent().getIntExtra("streamId", 0));
    }

    /**
     * Calls a private String-to-boolean method by name on an instance made with new that is never
     * started as an activity; the reflective result is unboxed.
     */
    private static boolean rule(String name, String value) throws Exception {
        Method rule = StreamBrowserActivity.class.getDeclaredMethod(name, String.class);
        rule.setAccessible(true);
        return (boolean) rule.invoke(new StreamBrowserActivity(), value);
    }

    @Test
    public void categoryRules() throws Exception {
        // Kids categories match without accents or case; an adult word vetoes them.
        for (String kids : new String[] {"Infantil", "Desenhos Infantil", "CRIANÇAS"}) assertTrue(kids, rule("isKidsCategoryName", kids));
        // null returns false rather than throwing.
        for (String other : new String[] {"Anime 18+", "Comédia", null}) assertFalse(other, rule("isKidsCategoryName", other));
        // Both the +18 mark and the word XXX make a name adult, with or without accents.
        assertTrue(rule("isAdultText", "Adultos +18") && rule("isAdultText", "XXX Eróticos"));
        assertFalse(rule("isAdultText", "Filmes de Ação"));
    }

    @Test
    public void pagesOfTenDigitsAndPagingKeys() throws Exception {
        // 23 titles: three pages, newest added first; one named with this year carries the "new"
        // mark.
        StringBuilder json = new StringBuilder("[");
        // i serves as both the stream id and the added value, so Filme 23 is the newest and lands
        // on tile1; title 22 carries the current year and shows the new mark on tile2.
        for (int i = 1; i <= 23; i++) {
            String name = i == 22 ? "Estreia " + Calendar.getInstance().get(Calendar.YEAR) : "Filme " + i;
            json.append(i > 1 ? "," : "").append("{\"stream_id\":").append(i).append(",\"name\":\"").append(name)
                    .append("\",\"stream_type\":\"movie\",\"category_id\":\"1\",\"added\":\"").append(i).append("\"}");
        }
        // The browser reads its titles and categories from App, so it gets exactly these 23 titles
        // in one category.
        App.getInstance().setVodJson(json.append("]").toString());
        App.getInstance().setCatVodJson("[{\"category_id\":\"1\",\"category_name\":\"Geral\"}]");
        // ORDER_ADDED sorts by the added field, newest first.
        host.launch(FilmesActivity.class, new Intent().putExtra("order", StreamBrowserActivity.ORDER_ADDED));
        assertTrue(host.runUntil("1/3 páginas (23 itens)", 3000));
        // Page one runs from Filme 23 down to Filme 14 on tiles 1 to 10.
        assertEquals("Filme 23", text(R.id.title1));
        assertEquals("Filme 14", text(R.id.title10));
        assertEquals(View.VISIBLE, host.activity().findViewById(R.id.new2).getVisibility());
        assertEquals(View.GONE, host.activity().findViewById(R.id.new1).getVisibility());
        // The categories take the focus; RIGHT hides them and focuses the first title.
        assertEquals(R.id.btn, focusedId());
        // Before this key the focus sits on a category button.
        host.press("DPAD_RIGHT");
        assertEquals(View.GONE, host.activity().findViewById(R.id.panel_categories).getVisibility());
        assertEquals(R.id.tile1, focusedId());

        // DOWN turns the page from a focused position of 5 or more, onto the first title; UP
        // turns back from the first row.
        focusAndPress(R.id.tile2, "DPAD_DOWN");
        // From tile2, position 2, DOWN stays on page one.
        assertTrue(host.texts().contains("1/3 páginas (23 itens)"));
        focusAndPress(R.id.tile5, "DPAD_DOWN");
        // From tile5, position 5, DOWN turns to page two.
        assertTrue(host.texts().contains("2/3 páginas (23 itens)"));
        // Page two starts at Filme 13, and the focus moves back to tile1.
        assertEquals("Filme 13", text(R.id.title1));
        assertEquals(R.id.tile1, focusedId());
        host.press("DPAD_UP");
        assertTrue(host.texts().contains("1/3 páginas (23 itens)"));

        // LEFT brings the categories back from positions 1 and 6 only.
        focusAndPress(R.id.tile2, "DPAD_LEFT");
        // LEFT from tile2 leaves the panel hidden.
        assertEquals(View.GONE, host.activity().findViewById(R.id.panel_categories).getVisibility());
        focusAndPress(R.id.tile6, "DPAD_LEFT");
        // tile6 starts the second row, so LEFT there brings the categories back as it does from
        // tile1.
        assertEquals(View.VISIBLE, host.activity().findViewById(R.id.panel_categories).getVisibility());
        assertEquals(R.id.btn, focusedId());

        // Digits name a page after two seconds; past the last page stays on the last.
        host.press("3");
        // A digit shows in R.id.digited at once; the page changes only after about two seconds,
        // which the 2100 ms run covers.
        assertEquals("3", text(R.id.digited));
        host.run(2100);
        assertTrue(host.texts().contains("3/3 páginas (23 itens)"));
        // Page three holds Filme 3 to Filme 1, so tile4 onward is INVISIBLE.
        assertEquals("Filme 1", text(R.id.title3));
        assertEquals(View.INVISIBLE, host.activity().findViewById(R.id.tile4).getVisibility());
        host.press("1");
        host.run(2100);
        assertTrue(host.texts().contains("1/3 páginas (23 itens)"));
        // Two 9s within two seconds name a page past the third, which ends on page three.
        host.press("9");
        host.press("9");
        host.run(2100);
        assertTrue(host.texts().contains("3/3 páginas (23 itens)"));

        // BACK with the categories hidden brings them back; with them shown it closes.
        host.press("DPAD_RIGHT");
        // RIGHT hid the categories first, so this BACK has them to bring back.
        host.press("BACK");
        assertEquals(View.VISIBLE, host.activity().findViewById(R.id.panel_categories).getVisibility());
        host.press("BACK");
        assertTrue(host.activity().isFinishing());
    }

    @Test
    public void adultFavouritesAndContinueWatchingCategories() throws Exception {
        enterHome();
        // Written before launch: parental off, two favourite ids, and a watched_202 and a time_206
        // entry, all read when the browser builds its lists.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("parental", false).putString("fav_vod_ids", "[205,209]")
                .putLong("watched_202", 100L).putLong("time_206", 500L).apply();
        host.launch(FilmesActivity.class, new Intent(RuntimeEnvironment.getApplication(), FilmesActivity.class));
        // With parental off, all 26 titles are counted and the adult category is listed.
        assertTrue(host.runUntil("1/3 páginas (26 itens)", 3000));
        assertTrue(host.texts().contains("Adultos +18"));

        // Favourites and continue watching skip the category filters; the latter newest first.
        clickCategory("Favoritos");
        // The two favourite ids give two titles on one page, one of them an adult title.
        assertTrue(host.runUntil("1/1 página (2 itens)", 3000));
        assertEquals("Segredos da Madrugada +18", text(R.id.title2));
        // BACK shows the hidden categories again so that the next one can be clicked.
        host.press("BACK");
        clickCategory("Continuar assistindo");
        host.run(500);
        // Fuga pelo Sertão is stream 202, so the title behind time_206 comes first and the
        // watched_202 one second.
        assertEquals("Tia Zuleica Contra-Ataca", text(R.id.title1));
        assertEquals("Fuga pelo Sertão", text(R.id.title2));

        // Without a stream type the browser and the search close at once.
        assertTrue(host.launch(StreamBrowserActivity.class, new Intent().putExtra("isKid", true)).isFinishing());
        // isKid alone sets no streamType, and the search gets no intent extras at all.
        assertTrue(host.launch(SearchStreamActivity.class, null).isFinishing());
    }

    @Test
    public void seriesOrderedByLastChangeAndContinueWatchingReadsTheResumeKeys() throws Exception {
        enterHome();
        // Series launched with ORDER_ADDED.
        host.launch(SeriesActivity.class, new Intent().putExtra("order", StreamBrowserActivity.ORDER_ADDED));
        assertTrue(host.runUntil("1/2 páginas (15 itens)", 3000));
        // A series has no "added": they keep the server's order.
        assertEquals("Amor em Vila Serena", text(R.id.title1));

        // The player stores series progress through VodResumeHelper; the title screen remembers
        // the episode alone under the same key.
        Stream series = new Stream();
        // Both ids are set to the same value, for the series and for its episode.
        series.setStreamId(303);
        series.setId(303);
        Stream episode = new Stream();
        episode.setStreamId(30301);
        episode.setId(30301);
        // One series saves progress through the helper and another has only an episodeSeries key;
        // continue watching lists both.
        VodResumeHelper.saveSeriesProgress(RuntimeEnvironment.getApplication(), series, episode, 1, 2, 60000L, 2400000L);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("episodeSeries302", 0).apply();
        clickCategory("Continuar assistindo");
        assertTrue(host.runUntil("1/1 página (2 itens)", 3000));
        assertEquals("Detetives do Cerrado", text(R.id.title1));
        assertEquals("Herança de Família", text(R.id.title2));
    }

    @Test
    public void searchKeepsKidsAndSoapToTheirCategoriesAndALiveResultOpensThePlayer() throws Exception {
        enterHome();
        host.launch(SearchStreamActivity.class, new Intent().putExtra("streamType", "movie").putExtra("isKids", true));
        host.run(500);
        focusAndPress(R.id.btn_a, "DPAD_CENTER");
        // Kids categories only: no adult or other title although they contain "a".
        assertTrue(host.texts().containsAll(Arrays.asList("A Aventura do Tatu-Bola", "O Pequeno Boto e o Rio Encantado")));
        // The kids filter holds although the adult and other titles also contain an a.
        assertFalse(host.texts().contains("Fuga pelo Sertão"));

        host.launch(SearchStreamActivity.class, new Intent().putExtra("streamType", "series").putExtra("isSoap", true));
        host.run(500);
        // With isSoap, E matches only novelas series.
        focusAndPress(R.id.btn_e, "DPAD_CENTER");
        assertTrue(host.texts().containsAll(Arrays.asList("Amor em Vila Serena", "Herança de Família")));
        assertFalse(host.texts().contains("Detetives do Cerrado"));
        focusAndPress(R.id.btn_clear, "DPAD_CENTER");
        // Clear empties both the typed text and the results.
        assertFalse(host.texts().contains("Amor em Vila Serena"));

        // The adapter is fed a live stream by hand; clicking it must start the live fullscreen
        // player, which peek reads without taking the intent off the queue.
        Stream live = App.getParsedPlaylist().getLiveStreams().get(0);
        RecyclerView list = host.activity().findViewById(R.id.list);
        ((SearchStreamAdapter) list.getAdapter()).setData(new ArrayList<>(Arrays.asList(live)));
        host.run(300);
        list.getChildAt(0).performClick();
        assertEquals(LiveFullscreenActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
    }
}
