/*
 * Drives several helpers through their public calls under Robolectric: two Realm controllers, the
 * external-player launcher, EasyDns, the game-channel list adapter and MediaPreferenceHelper. Each
 * test builds its own streams with stream() and checks results by querying storage, dialogs,
 * intents or laid-out views. For threading, onWorker runs work on a separate thread and joins it,
 * and await pumps the main looper until a condition holds or about two seconds pass.
 */
package br.com.fenvitia.jshtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Resolver;

import br.com.fenvitia.jshtv.adapters.GameChannelDialogAdapter;
import br.com.fenvitia.jshtv.controller.RealmController;
import br.com.fenvitia.jshtv.helper.MediaPreferenceHelper;
import br.com.fenvitia.jshtv.models.LogicalChannel;
import br.com.fenvitia.jshtv.models.realm.ChannelModel;
import br.com.fenvitia.jshtv.realm.JshtvRealmController;
import br.com.fenvitia.jshtv.realm.RealmLiveStream;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.Utils.AplicativosExternos;
import p001a.p002b.iptvplayerbase.Utils.EasyDns;

/**
 * The first commit's parts that nothing in the program calls, each through its public calls.
 */
@RunWith(RobolectricTestRunner.class)
public class UnusedPartsTest {

    /**
     * Argument order follows Stream's constructor, with name before id and the category fourth;
     * every test stream passes null third and "live" last.
     */
    private static Stream stream(int id, String name, String category) {
        return new Stream(name, id, null, category, "live");
    }

    /**
     * Polls at most 200 times, sleeping 10 ms and draining the main looper each round so work
     * posted to the main thread can run; after roughly 2 seconds the final assertTrue fails the
     * test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Blocks until the work ends, so the caller sees its effects right after; an exception thrown
     * inside the work stays on that thread and does not by itself fail the test.
     */
    private static void onWorker(Runnable work) throws InterruptedException {
        Thread worker = new Thread(work);
        worker.start();
        worker.join();
    }

    @Test
    public void realmControllersSaveListsAndReadThemBackByCategoryAndFavourite() throws Exception {
        // JshtvRealmController opens Realm; its config refuses writes on the UI thread, so it saves from a worker.
        JshtvRealmController jshtv = JshtvRealmController.with(RuntimeEnvironment.getApplication());
        // Opens a Realm with the same file name and schema version 1, so queries here read the
        // rows the controller writes.
        Realm stored = Realm.getInstance(new RealmConfiguration.Builder().name("jshtv.realm").schemaVersion(1).build());
        onWorker(() -> jshtv.saveLiveStreams(Arrays.asList(stream(101, "Aurora", "1"), stream(102, "Brisa", "2"))));
        // Only Brisa is in category 2 after the first save, so exactly one row matches.
        assertEquals(1, stored.where(RealmLiveStream.class).equalTo("categoryId", "2").equalTo("name", "Brisa").findAll().size());
        // Each save replaces the whole list.
        onWorker(() -> jshtv.saveLiveStreams(Collections.singletonList(stream(103, "Cometa", "2"))));
        // After the second save Brisa is gone and Cometa is the only category-2 row, giving 0 and
        // then 1.
        assertEquals(0, stored.where(RealmLiveStream.class).equalTo("name", "Brisa").findAll().size());
        assertEquals(1, stored.where(RealmLiveStream.class).equalTo("categoryId", "2").findAll().size());

        RealmController realm = RealmController.with();
        // Three channels: Aurora and Brisa in category 1, Cometa in category 2.
        realm.saveLiveChannels(Arrays.asList(stream(1, "Aurora", "1"), stream(2, "Brisa", "1"), stream(3, "Cometa", "2")));
        // Waits through await until category 1 reports both channels before reading category 2.
        await(() -> realm.getChannelsByCategory("1").size() == 2);
        assertEquals(1, realm.getChannelsByCategory("2").size());

        // A main-thread instance of the default Realm; stream 2 is marked favourite inside a
        // transaction, with stream_id compared as a string.
        Realm main = Realm.getDefaultInstance();
        main.executeTransaction(r ->
                r.where(ChannelModel.class).equalTo("stream_id", "2").findFirst().setIs_favorite(true));
        // An update of the list keeps the favourite flag while the rest follows the new data.
        realm.saveLiveChannels(Collections.singletonList(stream(2, "Brisa HD", "1")));
        // The renamed row appearing shows the update has been applied before the counts are read.
        await(() -> main.where(ChannelModel.class).equalTo("name", "Brisa HD").findFirst() != null);
        // Brisa HD now holds id 2 and keeps the flag, so "fav" lists one channel, and category 1
        // still counts Aurora plus Brisa HD, giving 2.
        assertEquals(1, realm.getChannelsByCategory("fav").size());
        // RealmController only upserts: the channel left out of the update stays.
        assertEquals(2, realm.getChannelsByCategory("1").size());
        assertTrue(main.where(ChannelModel.class).equalTo("name", "Brisa HD").findFirst().isIs_favorite());
    }

    @Test
    public void externalPlayerOpensTheStreamOrIsOfferedForDownload() {
        // setup() creates, starts and resumes a bare AppCompatActivity, which is enough context
        // for the dialog and the intents.
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String url = "http://127.0.0.1:8585/live/demo/demo/101.ts";

        // With no player package installed, this call shows an offer dialog; its message and
        // positive button text come from the app's string resources.
        AplicativosExternos.abrirStreamNoVLC(activity, "Aurora", url);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(activity.getString(R.string.player_audio_video_not_installed_install_now),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.install), ((Button) offer.findViewById(android.R.id.button1)).getText().toString());
        offer.dismiss();

        // Installing downloads the player's installer, over HTTPS.
        // As on a device, the public folders lie inside external storage, which the FileProvider shares.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        AplicativosExternos.baixarEInstalarVLC(activity);
        // The download goes through the system DownloadManager, whose shadow records each enqueued
        // request, so the count is exactly 1.
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // Ended here, so the screen's progress loop stops.
        request.setStatus(DownloadManager.STATUS_FAILED);
        // Draining the looper lets the screen's pending work observe the failed status.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the scheme is checked, so the installer's host and path can change without breaking
        // this test.
        assertEquals("https", request.getUri().getScheme());

        // Registering a package under the player's package name makes the same call take the other
        // branch and start the player.
        PackageInfo vlc = new PackageInfo();
        vlc.packageName = "org.videolan.vlc";
        shadowOf(activity.getPackageManager()).installPackage(vlc);
        AplicativosExternos.abrirStreamNoVLC(activity, "Aurora", url);
        // The player is started for a result, with its package set explicitly, the stream URL as
        // data and the name in the "title" extra.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("org.videolan.vlc", started.getPackage());
        assertEquals(url, started.getDataString());
        assertEquals("Aurora", started.getStringExtra("title"));
    }

    @Test
    public void easyDnsResolvesAnIpLiteralWithoutAnyResolver() throws Exception {
        EasyDns dns = new EasyDns();
        // This first lookup runs before the resolver is replaced, so the later check concerns a
        // call made after EasyDns is already set up.
        assertEquals(InetAddress.getByName("127.0.0.1"), dns.lookup("127.0.0.1").get(0));
        // After its first call EasyDns keeps Lookup's default resolver: one that notes every use.
        List<String> asked = new ArrayList<>();
        // A dynamic proxy implements Resolver: each method called on it records its name and
        // throws, so any query would both fail and show up in asked.
        Lookup.setDefaultResolver((Resolver) Proxy.newProxyInstance(Resolver.class.getClassLoader(), new Class<?>[]{Resolver.class},
                (proxy, method, args) -> {
                    asked.add(method.getName());
                    throw new UnsupportedOperationException();
                }));
        try {
            assertEquals(InetAddress.getByName("10.0.0.7"), dns.lookup("10.0.0.7").get(0));
            // An empty list shows the address literal became an InetAddress without a query; the
            // list's text is the failure message.
            assertTrue(asked.toString(), asked.isEmpty());
        } finally {
            // Restores Lookup's normal default resolver so later tests in the same JVM do not
            // inherit the proxy.
            Lookup.refreshDefault();
        }
    }

    @Test
    public void gameChannelAdapterBindsChannelsAndReportsTheClickedOne() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Sport has two variants and game one, which give the plural and singular labels checked
        // below.
        LogicalChannel sport = new LogicalChannel("Esporte", Arrays.asList(stream(1, "Esporte SD", "3"), stream(2, "Esporte HD", "3")));
        LogicalChannel game = new LogicalChannel("Jogo", Collections.singletonList(stream(3, "Jogo HD", "3")));
        List<LogicalChannel> clicked = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new GameChannelDialogAdapter(Arrays.asList(sport, game), clicked::add));
        activity.setContentView(list);
        // Measuring and laying out at 960x540 by hand makes the RecyclerView bind its rows without
        // a frame; both fit, so child 0 is sport and child 1 is game.
        list.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 960, 540);

        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("Esporte", ((TextView) first.findViewById(R.id.txtChannelName)).getText().toString());
        assertEquals("2 opções disponíveis", ((TextView) first.findViewById(R.id.txtChannelVariants)).getText().toString());
        assertEquals("1 opção disponível", ((TextView) second.findViewById(R.id.txtChannelVariants)).getText().toString());
        // The watch-now view of the second row and the whole first row each report their channel,
        // so the list records game, then sport.
        second.findViewById(R.id.txtWatchNow).performClick();
        first.performClick();
        assertEquals(Arrays.asList(game, sport), clicked);
    }

    @Test
    public void mediaPreferenceHelperKeepsAndClearsItsLists() {
        MediaPreferenceHelper helper = new MediaPreferenceHelper(RuntimeEnvironment.getApplication());
        helper.setLiveStreams(Arrays.asList(stream(1, "Aurora", "1"), stream(2, "Brisa", "1")));
        helper.setVodStreams(Collections.singletonList(stream(201, "Trem", "11")));
        // An empty list keeps what was saved.
        helper.setLiveStreams(Collections.emptyList());

        // A second instance reads back what the first saved: the empty live list left the two
        // streams in place, so index 1 is Brisa.
        MediaPreferenceHelper reopened = new MediaPreferenceHelper(RuntimeEnvironment.getApplication());
        assertEquals("Brisa", reopened.getLiveStreams().get(1).getName());
        assertEquals(Integer.valueOf(201), reopened.getVodStreams().get(0).getStreamId());
        // Series were never set, so that list comes back empty.
        assertTrue(reopened.getSeriesStreams().isEmpty());
        // Clearing through one instance empties what the other reads as well, since both use the
        // same saved data.
        reopened.clearAll();
        assertTrue(helper.getLiveStreams().isEmpty());
        assertTrue(helper.getVodStreams().isEmpty());
    }
}
