package p001a.p002b.iptvplayerbase.exoplayer;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.util.HashMap;

import p001a.p002b.iptvplayerbase.Utils.CLog;

/**
 * Keeps the latest state of every download of the shared DownloadManager, keyed by media URI.
 * It starts from the stored index and then follows the manager's events. It never starts or
 * removes a download itself.
 */
public class DownloadTracker {

    private static final String TAG = "DownloadTracker";

    private final HashMap<Uri, Download> downloads = new HashMap<>();

    /**
     * Context and the HTTP factory are accepted as Utils passes them; tracking needs only the
     * manager.
     */
    public DownloadTracker(Context context, HttpDataSource.Factory httpDataSourceFactory, DownloadManager downloadManager) {
        downloadManager.addListener(new DownloadManagerListener());
        loadDownloads(downloadManager);
    }

    private void loadDownloads(DownloadManager downloadManager) {
        try (DownloadCursor cursor = downloadManager.getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) {
                Download download = cursor.getDownload();
                downloads.put(download.request.uri, download);
            }
        } catch (IOException e) {
            CLog.e(TAG, "loadDownloads", "Failed to query downloads", e);
        }
    }

    private class DownloadManagerListener implements DownloadManager.Listener {

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, @Nullable Exception finalException) {
            downloads.put(download.request.uri, download);
        }

        @Override
        public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
            downloads.remove(download.request.uri);
        }
    }
}
