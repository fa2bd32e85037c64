/*
 * Runs PlayerIptv and ApiManager against a local StandInServer on port 8585 and checks their
 * answers against the same server's data file, xtream.json. The server starts and xtream.json is
 * parsed once per class, and each test gets a new PlayerIptv on the Robolectric application
 * context. The first two tests show the panel activation and the Xtream login being refused. The
 * rest store the credentials directly through storeLogin() and then read streams, categories, VOD
 * and series info, the short EPG, the XMLTV guide and the MiTV guide.
 */
package p001a.p002b.iptvplayerbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import br.com.fenvitia.jshtv.utils.PanelConfig;
import p001a.p002b.iptvplayerbase.Data.ApiManager;
import p001a.p002b.iptvplayerbase.Model.EpgDb;
import p001a.p002b.iptvplayerbase.Model.mitv.Broadcast;
import p001a.p002b.iptvplayerbase.Model.p003f7.AuthenticationMiddleware;
import p001a.p002b.iptvplayerbase.Model.xtream.Category;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.Model.xtream.seriesInfo.Season;
import standin.StandInServer;

/**
 * PlayerIptv and ApiManager against the stand-in servers on the port the app's settings name:
 * the checks that refuse the panel login and the expired account, then, behind them, the Xtream
 * content, the guides and TMDB, compared with the stand-in's data file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerIptvServerTest {

    /**
     * The port must match the one StandInServer.start() binds in startServer(), or every request
     * in the content tests fails to connect.
     */
    private static final String XTREAM_URL = "http://127.0.0.1:8585/";
    private static StandInServer server;
    private static JsonObject data;

    private Context context;
    private PlayerIptv player;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StandInServer.start(8585, Paths.get("stubs/data"));
        // The parsed file is the expected-value source for all content tests, so the assertions
        // hold whatever that file contains.
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/xtream.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        player = new PlayerIptv(context);
    }

    /**
     * What the splash stores after a successful login, which the stand-in's expired account never
     * gives.
     */
    private void storeLogin() {
        // storeLogin() must run before any content call, because PlayerIptv reads the username,
        // password and Xtream URL back from what is stored here.
        PlayerIptv.setUsername(context, "demo");
        PlayerIptv.setPassword(context, "demo");
        player.setXtreamUrl(XTREAM_URL);
    }

    /**
     * A null categoryId keeps every item; otherwise it keeps only items whose "category" string
     * equals it. For example, ("live", "4") keeps the live entries filed under "4". File order is
     * kept, because assertEquals on lists also compares order.
     */
    private static List<String> dataNames(String list, String categoryId) {
        List<String> names = new ArrayList<>();
        for (JsonElement item : data.getAsJsonArray(list)) {
            JsonObject object = item.getAsJsonObject();
            if (categoryId == null || categoryId.equals(object.get("category").getAsString())) {
                names.add(object.get("name").getAsString());
            }
        }
        return names;
    }

    /**
     * Keeps the order of the returned streams so the result can be compared element by element
     * with dataNames().
     */
    private static List<String> names(List<Stream> streams) {
        List<String> names = new ArrayList<>();
        for (Stream stream : streams) {
            names.add(stream.getName());
        }
        return names;
    }

    @Test
    public void panelRefusesActivationAndTheHandshakeCheckRejectsAnyAnswer() {
        AuthenticationMiddleware answer = ApiManager.getInstanceSeven(context)
                .loginMac("?UUID=x", context.getPackageName(), PanelConfig.getAppKey()).blockingGet();
        assertFalse(answer.isSuccess());
        assertEquals("Aguardando ativação...", answer.getMessage());
        try {
            // blockingGet() rethrows the Single's error, so a refused handshake arrives here as a
            // RuntimeException carrying PanelConfig's handshake message.
            player.authenticateMiddleware().blockingGet();
            fail("the panel login must not pass");
        } catch (RuntimeException expected) {
            assertEquals(PanelConfig.getHandshakeErrorMessage(), expected.getMessage());
        }
        // Even an answer that reports success and carries a signature fails
        // isServerHandshakeValid(), so no panel answer the server could send gets through.
        AuthenticationMiddleware activated = new Gson().fromJson("{\"success\": true, \"username\": \"demo\", \"password\": \"demo\", "
                + "\"server\": \"" + XTREAM_URL + "\", \"signature\": \"0123456789abcdef\"}", AuthenticationMiddleware.class);
        assertFalse(PanelConfig.isServerHandshakeValid(context, activated));
    }

    @Test
    public void expiredAccountIsRefusedByTheStatusCheck() {
        // The API URL is set before ApiManager.getInstance(), so the authentication request goes
        // to the local server.
        PlayerIptv.setApiUrl(context, XTREAM_URL);
        assertEquals("Expired", ApiManager.getInstance(context).authentication("demo", "demo").blockingGet().getUserInfo().getStatus());
        // authXtream() returns false both for the right password on the expired account and for a
        // wrong one. The null username below shows that neither attempt stored a login.
        assertFalse(player.authXtream("demo", "demo").blockingGet());
        assertFalse(player.authXtream("demo", "wrong").blockingGet());
        assertEquals(null, PlayerIptv.getUsername(context));
    }

    @Test
    public void streamsAndCategoriesBehindTheChecks() {
        storeLogin();
        assertEquals(dataNames("live", null), names(player.loadStreams("live").blockingGet()));
        // Compared with the data entries filed under category "4".
        assertEquals(dataNames("live", "4"), names(player.getStreams("live", "4", -1, false).blockingGet()));
        assertEquals(dataNames("movies", null), names(player.loadStreams("movie").blockingGet()));
        assertEquals(dataNames("series", null), names(player.loadStreams("series").blockingGet()));
        // getSeries() is checked only by count, not by names.
        assertEquals(dataNames("series", null).size(), player.getSeries().blockingGet().size());
        assertEquals(dataNames("series", "21").size(), player.getSeries("21").blockingGet().size());

        List<Category> categories = ApiManager.getInstance(context).getVodCategories("demo", "demo").blockingGet();
        JsonArray expected = data.getAsJsonArray("vod_categories");
        assertEquals(expected.size(), categories.size());
        // Only the first category's name is compared, besides the total count.
        assertEquals(expected.get(0).getAsJsonObject().get("name").getAsString(), categories.get(0).getCategoryName());
    }

    @Test
    public void vodInfoAndSeriesInfoById() {
        storeLogin();
        JsonObject movie = data.getAsJsonArray("movies").get(0).getAsJsonObject();
        assertEquals(movie.get("plot").getAsString(), player.getInfoVod(movie.get("id").getAsInt()).blockingGet().getInfo().getPlot());

        JsonObject series = data.getAsJsonArray("series").get(0).getAsJsonObject();
        Season info = player.getSeriesInfo(series.get("id").getAsInt()).blockingGet();
        JsonArray seasons = series.getAsJsonArray("seasons");
        assertEquals(seasons.size(), info.getSeasons().size());
        // The data's season at index 1 is compared with the episodes that
        // obterEpisodePelaTemporada returns for 1.
        JsonObject secondSeason = seasons.get(1).getAsJsonObject();
        assertEquals(secondSeason.getAsJsonArray("episodes").size(), info.getEpisodes().obterEpisodePelaTemporada(1).size());
    }

    @Test
    public void shortEpgAndTheDaysXmltvGuide() {
        storeLogin();
        List<EpgDb> shortEpg = player.getAllEpgWithPreviousDays(101).blockingGet();
        assertFalse(shortEpg.isEmpty());
        // The first entry must belong to aurora.br, must have started before now, and must have a
        // title from the first live channel's programmes.
        assertEquals("aurora.br", shortEpg.get(0).getChannelId());
        assertTrue(shortEpg.get(0).getStart().before(new Date()));
        assertTrue(dataProgrammeTitles(0).contains(shortEpg.get(0).getTitle()));

        // A refused download ends in an error rather than a wait that never ends.
        PlayerIptv.setPassword(context, "wrong");
        // ignoreElement() drops the list, so blockingGet() returns the error instead of throwing
        // it. The 10-second timeout turns a hang into a TimeoutException, which the next assertion
        // rules out.
        Throwable refused = player.getAllEpg(true).ignoreElement().timeout(10, TimeUnit.SECONDS).blockingGet();
        assertNotNull(refused);
        assertFalse(refused instanceof TimeoutException);
        // Restores the right password so the downloads below are accepted.
        PlayerIptv.setPassword(context, "demo");

        // Downloads xmltv.php, saves it, then reads the channel's day back from the database.
        assertFalse(player.getAllEpg(true).blockingGet().isEmpty());
        // Saved today, a second refresh reads the database instead of waiting forever.
        assertFalse(player.getAllEpg(true).timeout(10, TimeUnit.SECONDS).blockingGet().isEmpty());
        // Every programme of today's aurora.br day must also be a title in the data's first live
        // channel.
        List<EpgDb> day = player.getEpgOfDay("aurora.br", new Date()).blockingGet();
        assertFalse(day.isEmpty());
        for (EpgDb programme : day) {
            assertTrue(dataProgrammeTitles(0).contains(programme.getTitle()));
        }
        // The programme carries the airing's epoch milliseconds too.
        Broadcast airing = player.getMiTvGuide("aurora.br").blockingGet().get(0).getBroadcasts().get(0);
        // The program's begin time must equal the begin time of the broadcast that holds it.
        assertEquals(airing.getBeginTimeMillis(), airing.getProgram().getBeginTimeMillis());
    }

    /**
     * The channel argument indexes the "live" array, and the titles come from the "t" field of
     * each of its programmes.
     */
    private static List<String> dataProgrammeTitles(int channel) {
        List<String> titles = new ArrayList<>();
        for (JsonElement programme : data.getAsJsonArray("live").get(channel).getAsJsonObject().getAsJsonArray("programmes")) {
            titles.add(programme.getAsJsonObject().get("t").getAsString());
        }
        return titles;
    }
}
