/*
 * Robolectric tests for LiveFullscreenActivity, reached in @Before by pressing OK on the home's
 * first category, its first channel and then the preview. Key presses go through host.press,
 * private methods are called through host.call, and private fields such as mModel, mPlayer and the
 * channel adapter are read by reflection. playing() reports the URI of the player's current media
 * item, and until() polls a condition in 50 ms steps of Host time, so zapping, catch-up,
 * favourites, the category menu with its adult PIN, format fallback and resume are judged by the
 * stream the player ends up on.
 */
package br.com.fenvitia.jshtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Instrumentation;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.fenvitia.jshtv.Host;
import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.adapters.ChannelListPlayerAdapter;
import br.com.fenvitia.jshtv.cache.AppCache;
import br.com.fenvitia.jshtv.models.activities.LiveFullscreenModel;
import br.com.fenvitia.jshtv.models.adapters.ItemChannelListPlayerModel;
import br.com.fenvitia.jshtv.models.adapters.ItemMainLiveListModel;
import br.com.fenvitia.jshtv.utils.EpgFallbackHelper;
import br.com.fenvitia.jshtv.utils.PanelNoticeHelper;
import p001a.p002b.iptvplayerbase.PlayerIptv;
import p001a.p002b.iptvplayerbase.exoplayer.PlayerIptvExoplayer;

/**
 * The fullscreen live player, opened from the home's preview behind the checks: playing and
 * zapping, the guide and catch-up, favourites, the adult PIN, and the rules behind them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LiveFullscreenActivityTest {

    /**
     * Prefix of every live stream URL in these tests; each check appends a stream id and a dot,
     * and some also the format extension.
     */
    private static final String LIVE = "http://127.0.0.1:8585/live/demo/demo/";
    @ClassRule
    public static final ExternalResource SERVER = Host.standInServer();

    private Host host;

    /**
     * The home behind the checks, with the server settings the splash's login step also stores in
     * PlayerIptv (guide and catch-up read them); then OK on the first category, on its first
     * channel (preview) and again on the preview.
     */
    @Before
    public void enterFullscreenFromPreview() throws Exception {
        host = new Host();
        assertTrue(host.enterBehindChecks());
        // The first OK opens the first category, and the wait shows its first channel; the second
        // OK starts the preview and the third opens the fullscreen player.
        host.press("DPAD_CENTER");
        assertTrue(host.runUntil("Canal Aurora HD", 3000));
        host.press("DPAD_CENTER");
        host.press("DPAD_CENTER");
        // until is used here because an activity switch is not text that runUntil can wait for.
        assertTrue(until(() -> host.activity() instanceof LiveFullscreenActivity, 3000));
        // "próximo: " appearing means the bar has drawn its guide text, so every test starts with
        // the bar filled.
        assertTrue(host.runUntil("próximo: ", 5000));
    }

    /**
     * Tests the condition before each 50 ms step and once more at the end, so the result is the
     * final state even when time ran out; 2000 ms allows at most 40 steps.
     */
    private boolean until(Callable<Boolean> condition, long millis) throws Exception {
        for (long t = 0; t < millis && !condition.call(); t += 50) {
            host.run(50);
        }
        return condition.call();
    }

    /**
     * Reads a private field of the current activity; if that activity is not a
     * LiveFullscreenActivity, Field.get throws.
     */
    private Object field(String name) throws Exception {
        Field f = LiveFullscreenActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(host.activity());
    }

    private LiveFullscreenModel model() throws Exception {
        return (LiveFullscreenModel) field("mModel");
    }

    /** What the player was asked to play. */
    private String playing() throws Exception {
        // Throws if nothing was asked to play, because getCurrentMediaItem then returns null.
        return ((PlayerIptvExoplayer) field("mPlayer")).getPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void previewOkPlaysTheChannelAndUpDownDigitsZap() throws Exception {
        LiveFullscreenActivity live = (LiveFullscreenActivity) host.activity();
        // The intent from the home's preview carries from_preview set to true.
        assertTrue(live.getIntent().getBooleanExtra("from_preview", false));
        assertTrue(playing().startsWith(LIVE + "101."));
        assertTrue(host.texts().contains("Canal Aurora HD"));
        assertTrue(host.texts().stream().anyMatch(t -> t.startsWith("Atual: ")));
        // The bar's guide titles come as Base64; a plain title made of Base64 letters stays as sent.
        Method title = EpgFallbackHelper.class.getDeclaredMethod("decodeMaybeBase64", String.class);
        // A static method called by reflection, hence the null receiver.
        title.setAccessible(true);
        assertEquals("Esportes", title.invoke(null, "Esportes"));
        assertEquals("Jornal", title.invoke(null, "Sm9ybmFs"));
        // The stand-in's notice is up only in the first 45 s of each 10 minutes: one stored now.
        PanelNoticeHelper.saveNoticeFromRaw(live, "{\"notice\":{\"text\":\"Aviso\",\"scope\":\"live\",\"duration_sec\":45}}");
        // Saving the notice does not redraw it; applyPlayerNotice is called so the stored notice
        // is shown now.
        host.call("applyPlayerNotice");
        TextView notice = live.findViewById(R.id.tvPlayerNotice);
        assertEquals("Aviso", notice.getText().toString());
        // A marquee only scrolls while its TextView is selected, hence the isSelected check next
        // to the ellipsize mode.
        assertTrue(notice.getVisibility() == View.VISIBLE && notice.isSelected() && notice.getEllipsize() == TextUtils.TruncateAt.MARQUEE);

        // UP plays stream 102 and DOWN goes back to 101, so UP moves to the next channel in the
        // list.
        host.press("DPAD_UP");
        assertTrue(until(() -> playing().startsWith(LIVE + "102."), 2000));
        assertTrue(host.runUntil("Rede Horizonte", 1000));
        host.press("DPAD_DOWN");
        assertTrue(until(() -> playing().startsWith(LIVE + "101."), 2000));
        // A single digit plays stream 103 after a delay, hence the longer 2.5 s wait.
        host.press("3");
        assertTrue(until(() -> playing().startsWith(LIVE + "103."), 2500));
        assertTrue(host.runUntil("TV Maracujá", 1000));
    }

    @Test
    public void okTwiceListsChannelsRightShowsTheGuideAndOkPlaysAPastProgramme() throws Exception {
        host.press("4");
        assertTrue(until(() -> playing().startsWith(LIVE + "104."), 2500));
        // BACK after the zap leaves 104 playing; the next OK shows only the bar and the one after
        // it the channel list.
        host.press("BACK");
        host.press("DPAD_CENTER");
        assertTrue(model().isChannelBarVisible() && !model().isChannelListVisible());
        host.press("DPAD_CENTER");
        assertTrue(model().isChannelListVisible());
        assertTrue(host.runUntil("Notícias Capivara", 2000));
        host.run(600);

        // RIGHT from the channel list fills the guide list for the selected channel, here stream
        // 104.
        host.press("DPAD_RIGHT");
        RecyclerView guide = host.activity().findViewById(R.id.epg_list);
        assertTrue(until(() -> guide.getAdapter().getItemCount() > 0, 5000));
        assertTrue(host.texts().contains("Economia em Foco"));
        // Waits for the bar to hide on its own before moving within the guide.
        assertTrue(until(() -> !model().isChannelBarVisible(), 5000));
        host.press("DPAD_UP");
        // UP selects an earlier programme, and OK on it plays a catch-up URL instead of the live
        // stream.
        host.press("DPAD_CENTER");
        // The pattern needs stream 104, a start made of digits, dashes and colons, and a numeric
        // duration captured in group 1.
        Matcher m = Pattern.compile("http://127\\.0\\.0\\.1:8585/streaming/timeshift\\.php\\?stream=104&start=[-:0-9]+&duration=(\\d+)&username=demo&password=demo").matcher(playing());
        assertTrue(playing(), m.matches());
        // Seconds of the programme plus 5.
        assertEquals(5, Integer.parseInt(m.group(1)) % 60);
    }

    @Test
    public void menuAddsAndRemovesTheFavourite() throws Exception {
        host.press("DPAD_CENTER");
        assertTrue(model().isChannelListVisible());
        host.run(600);
        // A second PlayerIptv on the activity reads the favourites the menu writes.
        PlayerIptv iptv = new PlayerIptv(host.activity());
        // The first round expects the menu to offer adding and the count to become 1; the second
        // expects removing and a count of 0.
        for (String action : Arrays.asList("Adicionar aos favoritos", "Remover dos favoritos")) {
            host.press("MENU");
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(action, menu.getListView().getAdapter().getItem(0));
            // performItemClick with a null view at position 0 triggers the first entry.
            menu.getListView().performItemClick(null, 0, 0);
            assertTrue(until(() -> ShadowToast.showedToast("Sucesso!"), 3000));
            // Resetting keeps this round's toast from satisfying the next round's wait.
            ShadowToast.reset();
            // Counts only those favourites found among the cached live streams.
            List<?> favourites = iptv.getFavoritesOfStreamList(AppCache.getInstance().getLiveStreams()).blockingGet();
            assertEquals(action.startsWith("Adicionar") ? 1 : 0, favourites.size());
        }
    }

    @Test
    public void aStallWhileTheListMovesOnRecoversAndSavesThePlayingChannel() throws Exception {
        host.press("4");
        assertTrue(until(() -> playing().startsWith(LIVE + "104."), 2500));
        host.press("BACK");
        host.press("DPAD_CENTER");
        host.press("DPAD_CENTER");
        assertTrue(model().isChannelListVisible());
        host.run(600);
        host.press("DPAD_DOWN");
        // DOWN moves the selection in the list off 104 while 104 keeps playing.
        assertTrue(model().getSelectedChannel().getStreamId() != 104);
        // Recovery must replay the channel that was playing, 104, not the one selected in the
        // list.
        assertEquals(true, host.call("tryNextFormat", "test"));
        assertTrue(playing().startsWith(LIVE + "104."));
        // The saved model read back through getSavedItemMainLiveListModel also holds 104.
        assertEquals(104, ((ItemMainLiveListModel) host.call("getSavedItemMainLiveListModel")).getStreamId());
    }

    @Test
    public void leftShowsCategoriesAndTheAdultOneOpensWithThePin() throws Exception {
        // Blocked: no list holds the adult channel, and its category is listed with none.
        List<ItemChannelListPlayerModel> channels = ((ChannelListPlayerAdapter) field("mChannelListPlayerAdapter")).getData();
        // While the adult channel is blocked, the adapter holds nine channels.
        assertEquals(9, channels.size());
        assertTrue(channels.stream().noneMatch(c -> c.getTitle().equals("Privê Noite +18")));
        host.press("DPAD_LEFT");
        assertTrue(host.runUntil("Categorias de Canais", 1000));
        assertTrue(host.texts().containsAll(Arrays.asList("Buscar", "Lista de canais", "Favoritos", "Canais Abertos", "3 canais")));
        // The side menu's entries draw their icon images, not a block of colour.
        ImageView icon = ((RecyclerView) host.activity().findViewById(R.id.side_menu)).getChildAt(0).findViewById(R.id.icon);
        assertFalse(icon.getDrawable() instanceof ColorDrawable);
        // Below the heading, each category name is followed by its count, so the text after
        // "Adultos +18" is that category's count.
        List<String> rows = host.texts().subList(host.texts().indexOf("Categorias de Canais"), host.texts().size());
        assertEquals("0 canais", rows.get(rows.indexOf("Adultos +18") + 1));

        // Four DOWNs from the entry that has the focus reach the adult category.
        for (int i = 0; i < 4; i++) {
            host.press("DPAD_DOWN");
        }
        host.press("DPAD_CENTER");
        Dialog pin = ShadowDialog.getLatestDialog();
        // One EditText per PIN digit, each filled with a single character of the try.
        int[] digits = {R.id.mEditFirst, R.id.mEditSecond, R.id.mEditThird, R.id.mEditFourth};
        // The first try must leave the dialog open with its error text; the second must close it.
        for (String tried : Arrays.asList("1234", "0000")) {
            for (int i = 0; i < 4; i++) {
                ((EditText) pin.findViewById(digits[i])).setText(tried.substring(i, i + 1));
            }
            pin.findViewById(R.id.mButtonConfirm).performClick();
            host.run(300);
            if (tried.equals("1234")) {
                assertTrue(pin.isShowing());
                assertEquals("Senha incorreta", ((TextView) pin.findViewById(R.id.textView22)).getText().toString());
            }
        }
        assertFalse(pin.isShowing());
        // Once unlocked, the adult channel is listed.
        assertTrue(host.runUntil("Privê Noite +18", 3000));
    }

    @Test
    public void digitsMakeOneNumberUntilTheyAreTaken() throws Exception {
        // 1 then 2 make the single number 12, which is rejected with a toast.
        host.press("1");
        host.press("2");
        assertTrue(until(() -> ShadowToast.showedToast("Canal inválido"), 2500));
        // The 3 that follows starts a new number, so 103 plays rather than 123.
        host.press("3");
        assertTrue(until(() -> playing().startsWith(LIVE + "103."), 2500));
        // Once a number is taken the selector is empty, so a lone 2 plays 102.
        assertEquals("", model().getChannelSelector());
        host.press("2");
        assertTrue(until(() -> playing().startsWith(LIVE + "102."), 2500));
    }

    @Test
    public void failedFormatsGoTsThenM3u8ThenMpdAndTheChannelReplaysAfterPause() throws Exception {
        // With mpd given as the format, the candidates put mpd first, then ts and m3u8.
        assertEquals(Arrays.asList(LIVE + "101.mpd", LIVE + "101.ts", LIVE + "101.m3u8"),
                host.call("buildLiveStreamCandidates", "http://127.0.0.1:8585/", "demo", "demo", 101, "mpd"));
        // Starting from the ts URL, fallback plays m3u8 and then mpd, and a third call returns
        // false.
        host.call("prepareFormatCandidates", field("mActualSelectedItemChannelListPlayerModel"), LIVE + "101.ts");
        for (String next : Arrays.asList("m3u8", "mpd")) {
            assertEquals(true, host.call("tryNextFormat", "test"));
            assertEquals(LIVE + "101." + next, playing());
        }
        assertEquals(false, host.call("tryNextFormat", "test"));

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // A full pause, stop, restart, start and resume cycle ends playing the last format tried,
        // mpd.
        instrumentation.callActivityOnPause(host.activity());
        instrumentation.callActivityOnStop(host.activity());
        instrumentation.callActivityOnRestart(host.activity());
        instrumentation.callActivityOnStart(host.activity());
        instrumentation.callActivityOnResume(host.activity());
        assertEquals(LIVE + "101.mpd", playing());
    }
}
