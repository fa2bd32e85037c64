/*
 * Checks the four home screens MainActivity shows (VodFragment, SeriesFragment, KidsFragment and
 * SoapFragment), then the rules that fill them. Each screen test reaches the home through Host and
 * focuses a menu box so the home swaps the fragment in R.id.main_fragment. It then reads the
 * fragment's data binding and slider adapter and presses OK through MainActivity's own key
 * dispatch. The intent that OK starts is taken from Robolectric's application shadow and checked
 * for its target class, streamType, streamId and browser flags. The last two tests call the kids
 * filter by reflection and AppCache's novela choice directly, without a home screen.
 */
package br.com.fenvitia.jshtv.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import br.com.fenvitia.jshtv.Host;
import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.activities.MainActivity;
import br.com.fenvitia.jshtv.activities.StreamBrowserActivity;
import br.com.fenvitia.jshtv.activities.VodInfoActivity;
import br.com.fenvitia.jshtv.adapters.SliderAdapter;
import br.com.fenvitia.jshtv.cache.AppCache;
import br.com.fenvitia.jshtv.databinding.FragmentKidsBinding;
import br.com.fenvitia.jshtv.databinding.FragmentSeriesBinding;
import br.com.fenvitia.jshtv.databinding.FragmentSoapBinding;
import br.com.fenvitia.jshtv.databinding.FragmentVodBinding;
import br.com.fenvitia.jshtv.models.SliderItem;
import br.com.fenvitia.jshtv.utils.VodResumeHelper;
import p001a.p002b.iptvplayerbase.Model.xtream.Category;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;

/**
 * The home's movies, series, kids and novelas screens, reached behind the checks through the
 * splash's own content step and the menu tiles; then the rules they choose titles by.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class HomeFragmentsTest {

    /**
     * Runs once around all tests of the class, serving the catalog the home loads.
     */
    @ClassRule
    public static final ExternalResource SERVER = Host.standInServer();

    private Host host;
    /**
     * The home activity, saved once the home is reached; open and ok act on it, and started
     * screens are read from the shadow's record of started intents.
     */
    private Activity main;

    private void enterHome() throws Exception {
        host = new Host();
        assertTrue(host.enterBehindChecks());
        main = host.activity();
    }

    /** Focuses a menu tile, as the remote does, and returns the fragment the home then shows. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(int menuBox) throws InterruptedException {
        // Focus alone makes the home switch fragments; the 1500 ms let the new fragment load and
        // bind its data.
        main.findViewById(menuBox).requestFocus();
        host.run(1500);
        // An unchecked cast, so the caller's declared type must match the fragment shown, or the
        // assignment throws ClassCastException.
        return (T) ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** OK on a view through the home's key handling; returns the screen it started. */
    private Intent ok(View view) {
        // The view must take focus, or the OK key would go to some other view.
        assertTrue(view.requestFocus());
        // A press and a release, as a remote sends them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // Null when nothing was started, and the assert helpers then fail on it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, String streamType, int streamId, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(streamType, intent.getStringExtra("streamType"));
        // The default of -1 never equals a real id, and browser intents, which carry no streamId,
        // are expected to give -1.
        assertEquals(streamId, intent.getIntExtra("streamId", -1));
    }

    private static void assertBrowser(String streamType, boolean kid, boolean soap, Intent intent) {
        assertOpens(StreamBrowserActivity.class, streamType, -1, intent);
        // The opposite value is used as the default, so a missing extra fails the check instead of
        // matching by chance.
        assertEquals(kid, intent.getBooleanExtra("isKid", !kid));
        assertEquals(soap, intent.getBooleanExtra("isSoap", !soap));
        // Every browser intent is expected to carry order 201.
        assertEquals(201, intent.getIntExtra("order", 0));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static List<SliderItem> slides(Fragment fragment) throws Exception {
        return ((SliderAdapter) field(fragment, "mSliderAdapter")).getSliderItems();
    }

    /**
     * The slideshow's first child, taken as the slide view that takes the OK press.
     */
    private static View slide(View slideshow) {
        return ((ViewGroup) slideshow).getChildAt(0);
    }

    /**
     * Merges slide ids with tile ids and drops tile ids of 0. Because it is a set, duplicates
     * collapse and the size counts distinct titles. For example, 3 slides and 6 distinct tiles
     * give 9.
     */
    private static Set<Integer> ids(List<SliderItem> slides, int... tileIds) {
        Set<Integer> ids = new HashSet<>();
        for (SliderItem item : slides) ids.add(item.getStreamId());
        for (int id : tileIds) if (id != 0) ids.add(id);
        return ids;
    }

    @Test
    public void moviesScreenShowsSliderAndTilesAndOpensTitlesAndBrowser() throws Exception {
        enterHome();
        VodFragment vod = open(R.id.menu_movies_box);
        FragmentVodBinding b = DataBindingUtil.getBinding(vod.getView());
        List<SliderItem> slides = slides(vod);
        assertEquals(3, slides.size());
        // Three in the slider, six on tiles, all different, of the movies that are neither adult
        // (parental is on) nor on the kids shelf ("Kids" or "Desenho" in the name).
        Set<Integer> shown = ids(slides, b.getModel().getStreamIdTile3(), b.getModel().getStreamIdTile4(), b.getModel().getStreamIdTile5(),
                b.getModel().getStreamIdTile6(), b.getModel().getStreamIdTile7(), b.getModel().getStreamIdTile8());
        assertEquals(9, shown.size());
        // Every id shown must belong to this allowed set of movie ids.
        assertTrue(new HashSet<>(Arrays.asList(201, 202, 203, 204, 205, 206, 207, 208, 211, 212, 213, 214, 215, 216, 217, 218)).containsAll(shown));
        assertFalse(String.join("|", host.texts()).contains("+18"));
        assertFalse(b.tile3Label.getText().toString().isEmpty());
        // Tile images are loaded through Picasso, which the drawable's class name shows.
        assertEquals("PicassoDrawable", b.tile3Image.getDrawable().getClass().getSimpleName());

        assertOpens(VodInfoActivity.class, "movie", b.getModel().getStreamIdTile3(), ok(b.tile3));
        // The page is read just before the press, so the expected id matches the slide that is
        // showing.
        int page = b.slideshow.getCurrentPagePosition();
        assertOpens(VodInfoActivity.class, "movie", slides.get(page).getStreamId(), ok(slide(b.slideshow)));
        assertEquals("Todos", b.tile2Label.getText().toString());
        // The movies browser carries neither the kids flag nor the novela flag.
        assertBrowser("movie", false, false, ok(b.tile2));
    }

    @Test
    public void seriesScreenShowsSeriesAndOpensTitlesAndBrowser() throws Exception {
        enterHome();
        SeriesFragment series = open(R.id.menu_series_box);
        FragmentSeriesBinding b = DataBindingUtil.getBinding(series.getView());
        List<SliderItem> slides = slides(series);
        // Three in the slider and five on tiles, all different.
        assertEquals(8, ids(slides, b.getModel().getStreamIdTile1(), b.getModel().getStreamIdTile2(), b.getModel().getStreamIdTile4(),
                b.getModel().getStreamIdTile5(), b.getModel().getStreamIdTile6()).size());
        assertEquals(b.getModel().getTitleTile1(), b.tile1Label.getText().toString());

        assertOpens(VodInfoActivity.class, "series", b.getModel().getStreamIdTile1(), ok(b.tile1));
        int page = b.slideshow.getCurrentPagePosition();
        assertOpens(VodInfoActivity.class, "series", slides.get(page).getStreamId(), ok(slide(b.slideshow)));
        assertEquals("Todos", b.tile7Label.getText().toString());
        // The series browser also carries neither flag.
        assertBrowser("series", false, false, ok(b.tile7));
    }

    @Test
    public void kidsScreenShowsOnlyKidsTitlesAndItsBrowser() throws Exception {
        enterHome();
        KidsFragment kids = open(R.id.menu_kids_box);
        FragmentKidsBinding b = DataBindingUtil.getBinding(kids.getView());
        // The kids shelf holds the eight titles with "Kids" or "Desenho" in the name; seven tiles
        // show them (the fourth is never shown), tile5 opens the catalog.
        for (TextView label : new TextView[] {b.tile1Label, b.tile2Label, b.tile3Label, b.tile4Label, b.tile6Label, b.tile7Label, b.tile8Label}) {
            // The pattern matches a label with Kids or Desenho anywhere in it.
            assertTrue(label.getText().toString(), label.getText().toString().matches(".*(Kids|Desenho).*"));
        }

        assertOpens(VodInfoActivity.class, "movie", b.getModel().getStreamIdTile1(), ok(b.tile1));
        // tile5 opens the movie browser with isKid set.
        assertBrowser("movie", true, false, ok(b.tile5));
    }

    @Test
    public void novelasScreenShowsTheNovelaCategoryAndItsBrowser() throws Exception {
        enterHome();
        SoapFragment soap = open(R.id.menu_soap_box);
        FragmentSoapBinding b = DataBindingUtil.getBinding(soap.getView());
        List<SliderItem> slides = slides(soap);
        // The first twelve novelas: three in the slider, nine on tiles; tile6 is the "Todas" shortcut.
        assertEquals(new HashSet<>(Arrays.asList(301, 302, 310, 311, 312, 313, 314, 315, 316, 317, 318, 319)),
                ids(slides, b.getModel().getStreamIdTile1(), b.getModel().getStreamIdTile2(), b.getModel().getStreamIdTile3(),
                        b.getModel().getStreamIdTile4(), b.getModel().getStreamIdTile5(), b.getModel().getStreamIdTile6(),
                        b.getModel().getStreamIdTile7(), b.getModel().getStreamIdTile8(), b.getModel().getStreamIdTile9(),
                        b.getModel().getStreamIdTile11()));

        // As on the other screens, the page is read right before OK.
        int page = b.slideshow.getCurrentPagePosition();
        assertOpens(VodInfoActivity.class, "series", slides.get(page).getStreamId(), ok(slide(b.slideshow)));
        assertEquals("Todas", b.tile6Label.getText().toString());
        // The novelas browser is the series browser with isSoap set.
        assertBrowser("series", false, true, ok(b.tile6));
    }

    @Test
    public void savedPositionsTurnTheBrowseTilesIntoResume() throws Exception {
        enterHome();
        Stream movie = new Stream();
        movie.setStreamId(202);
        // 60000 of 600000 lies above 5000 ms and far from the last 10 s, so the position is kept.
        VodResumeHelper.saveVodProgress(main, movie, 60000, 600000);
        Stream series = new Stream();
        series.setStreamId(303);
        Stream episode = new Stream();
        episode.setStreamId(5001);
        VodResumeHelper.saveSeriesProgress(main, series, episode, 1, 0, 60000, 600000);

        // With a saved movie, the movies screen's browse tile shows the resume text and opens that
        // movie instead of the browser.
        FragmentVodBinding vod = DataBindingUtil.getBinding(open(R.id.menu_movies_box).getView());
        assertEquals("Continuar assistindo", vod.tile2Label.getText().toString());
        assertOpens(VodInfoActivity.class, "movie", 202, ok(vod.tile2));

        FragmentSeriesBinding seriesScreen = DataBindingUtil.getBinding(open(R.id.menu_series_box).getView());
        // The same happens on the series screen through tile7 and the saved series 303.
        assertEquals("Continuar assistindo", seriesScreen.tile7Label.getText().toString());
        assertOpens(VodInfoActivity.class, "series", 303, ok(seriesScreen.tile7));
    }

    private static Stream stream(String name, String icon, String categoryId) {
        Stream s = new Stream();
        // The id is the name's length, so these streams only differ by id when their names differ
        // in length.
        s.setStreamId(name.length());
        s.setName(name);
        s.setStreamIcon(icon);
        s.setCategoryId(categoryId);
        return s;
    }

    private static List<String> names(List<Stream> streams) {
        List<String> names = new ArrayList<>();
        for (Stream s : streams) names.add(s.getName());
        return names;
    }

    @Test
    public void kidsTermsMatchNameOrIconWithoutAccentsAndNeverAdult() throws Exception {
        // filterKidsSafe is private, so the test reaches it through reflection.
        Method filter = KidsFragment.class.getDeclaredMethod("filterKidsSafe", List.class);
        filter.setAccessible(true);
        // Five candidates. "Desenhos da Manhã" matches by name, and "Criança Esperança" is kept
        // too, which the test name puts down to matching without accents. "Sítio" passes through
        // its icon path, "Família XXX" is dropped as adult content, and "Fuga pelo Sertão" matches
        // no term.
        List<Stream> all = Arrays.asList(
                stream("Desenhos da Manhã", null, "1"),
                stream("Criança Esperança", null, "1"),
                stream("Sítio", "http://x/kids/sitio.png", "1"),
                stream("Família XXX", null, "1"),
                stream("Fuga pelo Sertão", null, "1"));
        @SuppressWarnings("unchecked")
        List<Stream> kids = (List<Stream>) filter.invoke(new KidsFragment(), all);
        // The kept titles come back in their input order.
        assertEquals(Arrays.asList("Desenhos da Manhã", "Criança Esperança", "Sítio"), names(kids));
    }

    @Test
    public void novelasComeFromTheNovelaCategoryOrNameElseTheFirstSeries() {
        Category novelas = new Category();
        // The id is padded with spaces, yet the series in category "21" is still picked, so ids
        // compare after trimming.
        novelas.setCategoryId(" 21 ");
        novelas.setCategoryName("Novelas Brasileiras");
        Category police = new Category();
        police.setCategoryId("22");
        police.setCategoryName("Policiais");
        List<Category> categories = Arrays.asList(novelas, police);

        AppCache.getInstance().updateSeries(Arrays.asList(
                stream("Amor em Vila Serena", null, "21"),
                stream("NOVELA | Mar Aberto", null, "22"),
                stream("Detetives do Cerrado", null, "22")), categories);
        // The first comes by its category's name and the second by the NOVELA in its own name; the
        // police series matches neither.
        assertEquals(Arrays.asList("Amor em Vila Serena", "NOVELA | Mar Aberto"), names(AppCache.getInstance().getSoapSeries()));

        // With no novela category and no novela name, the result holds the given series in their
        // input order.
        AppCache.getInstance().updateSeries(Arrays.asList(
                stream("Detetives do Cerrado", null, "22"),
                stream("Pipoca e Paçoca", null, "23")), Arrays.asList(police));
        assertEquals(Arrays.asList("Detetives do Cerrado", "Pipoca e Paçoca"), names(AppCache.getInstance().getSoapSeries()));
    }
}
