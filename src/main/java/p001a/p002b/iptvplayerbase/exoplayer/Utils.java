/*
 * Lazily builds ExoPlayer helpers once per process and keeps them in static fields, with every
 * getter synchronized on the class. For playback, getDataSourceFactory wraps an HTTP factory (user
 * agent, 8-second timeouts, cross-protocol redirects) in a DefaultDataSource and then in a
 * read-only cache over the download cache. That cache lives in a downloads folder under the app's
 * external files directory, or under its internal files directory when external storage is
 * unavailable. The download manager and tracker are created together and share the same database
 * provider, cache and HTTP factory.
 */
package p001a.p002b.iptvplayerbase.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.concurrent.Executors;

public class Utils {
    public static final String DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel";
    private static final String TAG = "DemoUtil";
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";

    /**
     * Each field is built on first use and never reset, so arguments passed to later calls are
     * ignored.
     */
    private static DataSource.Factory dataSourceFactory;
    private static HttpDataSource.Factory httpDataSourceFactory;
    private static DownloadNotificationHelper downloadNotificationHelper;
    private static DownloadTracker downloadTracker;
    private static DownloadManager downloadManager;
    private static DatabaseProvider databaseProvider;
    private static File downloadDirectory;
    private static Cache downloadCache;

    /**
     * Always false, so buildRenderersFactory always picks EXTENSION_RENDERER_MODE_OFF and
     * preferExtensionRenderers has no effect.
     */
    public static boolean useExtensionRenderers() {
        return false;
    }

    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionRenderers) {
        @DefaultRenderersFactory.ExtensionRendererMode
        int extensionRendererMode =
                useExtensionRenderers()
                        ? (preferExtensionRenderers
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
        // Uses the application context so the factory does not hold a reference to the caller's
        // context.
        return new DefaultRenderersFactory(context.getApplicationContext())
                .setExtensionRendererMode(extensionRendererMode);
    }

    /**
     * A null userAgent becomes "ExoPlayer", and only on the first build; the context is not used
     * here.
     */
    public static synchronized HttpDataSource.Factory getHttpDataSourceFactory(
            Context context, String userAgent) {
        if (httpDataSourceFactory == null) {

            if (userAgent == null) {
                userAgent = "ExoPlayer";
            }

            httpDataSourceFactory =
                    new DefaultHttpDataSource.Factory()
                            .setUserAgent(userAgent)
                            .setConnectTimeoutMs(8 * 1000)
                            .setReadTimeoutMs(8 * 1000)
                            .setAllowCrossProtocolRedirects(true);
        }
        return httpDataSourceFactory;
    }

    /**
     * The first call fixes the user agent and the cache for every later caller.
     */
    public static synchronized DataSource.Factory getDataSourceFactory(
            Context context, String userAgent) {
        if (dataSourceFactory == null) {
            context = context.getApplicationContext();
            DefaultDataSource.Factory upstreamFactory =
                    new DefaultDataSource.Factory(context, getHttpDataSourceFactory(context, userAgent));
            dataSourceFactory =
                    buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache(context));
        }
        return dataSourceFactory;
    }

    public static synchronized DownloadNotificationHelper getDownloadNotificationHelper(
            Context context) {
        if (downloadNotificationHelper == null) {
            downloadNotificationHelper = new DownloadNotificationHelper(context, DOWNLOAD_NOTIFICATION_CHANNEL_ID);
        }
        return downloadNotificationHelper;
    }

    /**
     * This getter and getDownloadTracker go through the same one-time initialization.
     */
    public static synchronized DownloadManager getDownloadManager(Context context) {
        ensureDownloadManagerInitialized(context);
        return downloadManager;
    }

    public static synchronized DownloadTracker getDownloadTracker(Context context) {
        ensureDownloadManagerInitialized(context);
        return downloadTracker;
    }

    /**
     * NoOpCacheEvictor never evicts, so cached content stays until it is removed explicitly; the
     * database provider holds the cache index.
     */
    private static synchronized Cache getDownloadCache(Context context) {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(context), DOWNLOAD_CONTENT_DIRECTORY);
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider(context));
        }
        return downloadCache;
    }

    /**
     * Downloads run on a fixed pool of 6 threads and use the shared HTTP factory, so they carry
     * whatever user agent was set first.
     */
    private static synchronized void ensureDownloadManagerInitialized(Context context) {
        if (downloadManager == null) {

            downloadManager = new DownloadManager(context, getDatabaseProvider(context), getDownloadCache(context), Utils.getHttpDataSourceFactory(context, null), Executors.newFixedThreadPool(6));

            downloadTracker = new DownloadTracker(context, Utils.getHttpDataSourceFactory(context, null), downloadManager);
        }
    }

    private static synchronized DatabaseProvider getDatabaseProvider(Context context) {
        if (databaseProvider == null) {
            databaseProvider = new StandaloneDatabaseProvider(context);
        }

        return databaseProvider;
    }

    /**
     * getExternalFilesDir can return null when external storage is unavailable, hence the fallback
     * to internal storage.
     */
    private static synchronized File getDownloadDirectory(Context context) {
        if (downloadDirectory == null) {
            downloadDirectory = context.getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = context.getFilesDir();
            }
        }
        return downloadDirectory;
    }

    /**
     * A null write sink makes the cache read-only: hits are served from the cache, and misses are
     * fetched upstream without being stored. FLAG_IGNORE_CACHE_ON_ERROR bypasses the cache for the
     * rest of a request after a cache read error.
     */
    private static CacheDataSource.Factory buildReadOnlyCacheDataSource(DataSource.Factory upstreamFactory, Cache cache) {
        return new CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(upstreamFactory).setCacheWriteDataSinkFactory(null).setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

}
