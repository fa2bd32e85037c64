/*
 * Hands streams to external player apps and, when the app is missing, downloads its APK with
 * DownloadManager and starts the system installer. The open methods check the target package with
 * isPackageInstalled. If it is installed they fire an intent at it. If not, they show a dialog
 * whose install button checks WRITE_EXTERNAL_STORAGE, then either calls baixarEInstalarVLC or
 * baixarEInstalarFacil or asks for the permission first. Each download method writes into the
 * public Downloads folder and registers a receiver keyed to its download id; that receiver
 * unregisters itself and opens the APK with ACTION_VIEW on success. All state lives in locals
 * captured by listeners, so the Activity passed in must outlive the dialogs, receivers and result
 * callbacks.
 */
package p001a.p002b.iptvplayerbase.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import br.com.fenvitia.jshtv.R;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import p001a.p002b.iptvplayerbase.Interfaces.IPlayerListener;
import p001a.p002b.iptvplayerbase.PlayerIptv;

/**
 * Static-only helper. Nothing is kept between calls except what the anonymous listeners, receivers
 * and threads capture.
 */
public class AplicativosExternos {

    /**
     * The %s is filled with one device ABI taken from VLC_AVAIABLE_ABIS, so each architecture gets
     * its own APK.
     */
    private static final String VLC_URL = "https://downloads.example/apk/vlc-%s.apk";
    private static final String MX_URL = "https://mirror.example/QAPPStore/MxPlayer.apk";
    /**
     * Passed to ActivityCompat.requestPermissions in abrirFacilPlayer. The grant arrives in the
     * calling Activity's onRequestPermissionsResult under this code, so any follow-up download
     * must be started there.
     */
    public static final int CODE_REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 836;
    private static final String FACIL_URL = "https://downloads.example/launcher/facil.apk";
    /**
     * These package names serve both as install checks and, in permissionDownload, as the key that
     * picks which download to run.
     */
    private static final String vlcPackage = "org.videolan.vlc";
    private static final String mxPlayerFreePackage = "com.mxtech.videoplayer.ad";
    private static final String mxPlayerProPackage = "com.mxtech.videoplayer.pro";
    private static final String facilPackage = "com.faciliptv.app";

    /**
     * The ABIs for which VLC_URL has a build. Which one is used depends on the device's preference
     * order in Build.SUPPORTED_ABIS, not on the order of this list.
     */
    private static final ArrayList<String> VLC_AVAIABLE_ABIS = new ArrayList<String>() {{
        add("armeabi-v7a");
        add("x86");
        add("x86_64");
        add("arm64-v8a");
    }};

    public static boolean temVlcInstalado(Activity activity) {
        return isPackageInstalled(vlcPackage, activity.getPackageManager());
    }

    /**
     * True if either the free or the pro package is present.
     */
    public static boolean temMxPlayerIntalado(Activity activity) {
        return isPackageInstalled(mxPlayerFreePackage, activity.getPackageManager())
                || isPackageInstalled(mxPlayerProPackage, activity.getPackageManager());
    }

    /**
     * Plays streamUrl in the vlcPackage app, with channelName sent as the "title" extra, or offers
     * to install that app.
     */
    public static void abrirStreamNoVLC(final Activity activity, String channelName, String streamUrl) {
        if (isPackageInstalled(vlcPackage, activity.getPackageManager())) {
            Uri uri = Uri.parse(streamUrl);
            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
            vlcIntent.setPackage("org.videolan.vlc");
            // Normalizing lowercases the URI scheme, so an upper-case scheme in streamUrl still
            // matches the target app's intent filters.
            vlcIntent.setDataAndTypeAndNormalize(uri, "video/*");
            vlcIntent.putExtra("title", channelName);
            // Any result from the player comes back to the Activity's onActivityResult under
            // request code 42.
            activity.startActivityForResult(vlcIntent, 42);
        } else {
            // A dialog cannot be attached to a finishing Activity, so the call just returns
            // without offering the install.
            if (activity.isFinishing()){
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.vlc_player))
                    .setMessage(activity.getString(R.string.player_audio_video_not_installed_install_now))
                    .setPositiveButton(activity.getString(R.string.install), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If the permission is already granted, the download starts at once.
                            // Otherwise permissionDownload asks for it and starts the same
                            // download only if the user grants it.
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                baixarEInstalarVLC(activity);
                            } else {
                                permissionDownload(activity, vlcPackage);
                            }
                        }
                    }).setCancelable(false).show();
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE through Dexter, then dispatches on pacoteInstalar:
     * facilPackage runs baixarEInstalarFacil and vlcPackage runs baixarEInstalarVLC. A denial, or
     * any other package name, does nothing.
     */
    private static void permissionDownload(final Activity activity, final String pacoteInstalar) {
        Dexter.withContext(activity).withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    if (pacoteInstalar.equals(facilPackage)) {
                        baixarEInstalarFacil(activity);
                    } else if (pacoteInstalar.equals(vlcPackage)) {
                        baixarEInstalarVLC(activity);
                    }
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Goes straight on to the system prompt without showing a rationale of its own.
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * The Ok button calls abrirStreamNoVLC again, which re-checks the install and then either
     * plays the stream or offers the install once more.
     */
    private static AlertDialog alertaContinuarInstalacao(final Activity activity, final String channelName, final String streamUrl) {
        return new AlertDialog.Builder(activity)
                .setTitle("Continuar")
                .setMessage("Para continuar a instalação, click em ok")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        abrirStreamNoVLC(activity, channelName, streamUrl);

                    }
                }).show();
    }


    /**
     * Overload without EPG data. It passes null, so no "epg" extra is added.
     */
    public static void abrirFacilPlayer(Activity activity, String streamType, int streamId, String streamUrl, String callbackBundleJson) {
        abrirFacilPlayer(activity, streamType, streamId, streamUrl, callbackBundleJson, null);
    }

    /**
     * Overload with neither a channel list nor EPG data, so both optional extras are left off.
     */
    public static void abrirFacilPlayer(Activity activity, String streamType, int streamId, String streamUrl) {
        abrirFacilPlayer(activity, streamType, streamId, streamUrl, null, null);
    }

    /**
     * Starts the facilPackage app through its launch intent, passing the credentials from
     * PlayerIptv plus the stream type, id and URL as extras. If the app is missing, it offers to
     * install it.
     */
    public static void abrirFacilPlayer(final Activity activity, String streamType, int streamId, String streamUrl, String callbackBundleJson, String epgsJson) {
        if (isPackageInstalled(facilPackage, activity.getPackageManager())) {

            // getLaunchIntentForPackage returns null when the package has no launcher activity. In
            // that case nothing is started, even though the package is installed.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.faciliptv.app");

            if (intent != null) {
                intent.putExtra("username", PlayerIptv.getUsername(activity));
                intent.putExtra("password", PlayerIptv.getPassword(activity));
                intent.putExtra("streamType", streamType);
                intent.putExtra("streamId", streamId);
                intent.putExtra("streamUrl", streamUrl);
                intent.putExtra("onlyTv", true);

                // The optional JSON strings are added only when non-null, so the receiving app
                // sees the extras as absent rather than holding null.
                if (callbackBundleJson != null) {
                    intent.putExtra("channels", callbackBundleJson);
                }

                if (epgsJson != null) {
                    intent.putExtra("epg", epgsJson);
                }

                // The result comes back to the Activity under request code 256.
                activity.startActivityForResult(intent, 256);
            }

        } else {
            if (activity.isFinishing()){
                return;
            }

            // Not installed
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.facil_player))
                    .setMessage("O Fácil Player, nescessário para tocar os canais não está instalado. Por favor instale agora!")
                    .setPositiveButton(activity.getString(R.string.install), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Unlike abrirStreamNoVLC, this branch uses ActivityCompat directly.
                            // It shows an explanation first when the platform says a rationale is
                            // due. After the request, nothing here starts the download; that is
                            // left to the Activity handling
                            // CODE_REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION.
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                baixarEInstalarFacil(activity);

                            } else {

                                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    new AlertDialog.Builder(activity)
                                            .setTitle(activity.getString(R.string.permission_required))
                                            .setMessage("Precisamos de permissão para escrever o app em seu dispositivo antes de instalar")
                                            .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
                                                }
                                            }).show();
                                } else {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
                                }
                            }

                        }
                    }).setCancelable(false).show();

        }
    }

    /**
     * Sends streamUrl as an application/x-mpegURL playlist, preferring the pro package over the
     * free one when both are installed. With neither present, only a toast is shown and no intent
     * is fired.
     */
    public static void abrirStreamNoMxPlayer(Activity activity, IPlayerListener player, String streamUrl) {
        boolean isProVersionInstalled = isPackageInstalled(mxPlayerProPackage, activity.getPackageManager());
        boolean isFreeVersionInstalled = isPackageInstalled(mxPlayerFreePackage, activity.getPackageManager());
        if (!isProVersionInstalled && !isFreeVersionInstalled) {
            Toast.makeText(activity, R.string.mx_player_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(streamUrl), "application/x-mpegURL");
        intent.setPackage(isProVersionInstalled ? mxPlayerProPackage : mxPlayerFreePackage);
        activity.startActivity(intent);
    }

    /**
     * Downloads the vlcPackage APK built for this device's ABI into Downloads/vlc.apk. A dialog
     * shows progress fed by a polling thread, and the installer starts when DownloadManager
     * reports the download complete.
     */
    public static void baixarEInstalarVLC(final Activity activity) {
        AlertDialog downloadingDialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.downloading))
                .setMessage(R.string.peparing_download)
                .setCancelable(false)
                .show();

        // The file name is fixed, and the install intents are built from this same path. Any
        // earlier copy is therefore deleted before the new download is queued.
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/vlc.apk";
        final Uri uri = Uri.parse("file://" + destination);

        //Delete update file if exists
        File file = new File(destination);
        if (file.exists())
            //If file exists, then delete
            file.delete();

        String url        = null;
        String[] ABIS     = Build.SUPPORTED_ABIS;

        // Walks SUPPORTED_ABIS in the device's preference order and keeps the first entry that is
        // also in VLC_AVAIABLE_ABIS. For example, [arm64-v8a, armeabi-v7a, armeabi] picks
        // arm64-v8a; later entries are skipped because url is no longer null.
        for (String ABI: ABIS) {
            if (url == null) {
                if (VLC_AVAIABLE_ABIS.contains(ABI)) {
                    url = String.format(VLC_URL, ABI);
                }
            }
        }

        // If no ABI matched, the progress dialog is closed and the comma-joined ABI list is shown
        // instead of starting a download.
        if (url == null) {
            downloadingDialog.dismiss();
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.vlc_incompatible)
                    .setMessage(String.format(activity.getString(R.string.we_not_found_a_compatible_version), TextUtils.join(",", ABIS)))
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return;
        }


        //Create request for android download manager
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription(activity.getString(R.string.downloading_player));
        request.setTitle(activity.getString(R.string.vlc_player));

        request.setDestinationUri(uri);

        //get download service and enqueue file
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // This id is how the receiver and the progress thread find this particular download among
        // DownloadManager broadcasts and query rows.
        final long downloadId = manager.enqueue(request);
        final DownloadManager downloadManagerCopy = manager;

        final AlertDialog dialogCopy = downloadingDialog;
        Uri urrapkFinal = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //if SDK version is >= 24 need to provide URI by FileProvider
            urrapkFinal = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
        } else {
            //else we can proceed normally
            urrapkFinal = Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/vlc.apk");

        }

        //Set BroadcastReceiver to install app when .apk is downloaded
        final Uri urrapkCopy = urrapkFinal;
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The broadcast can carry other downloads' ids. Those are ignored, and the
                // receiver stays registered until its own id arrives.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }

                // The receiver unregisters on the first matching broadcast, so the install step
                // runs at most once per download.
                activity.unregisterReceiver(this);

                if (!activity.isFinishing() && dialogCopy != null) {
                    dialogCopy.dismiss();
                }

                // The completion broadcast also arrives for failed downloads, so the installer
                // starts only when the row's status is STATUS_SUCCESSFUL.
                if (!downloadSucceeded(downloadManagerCopy, downloadId)) {
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // On this path the MIME type is read from DownloadManager; the older path
                    // below hard-codes the APK type.
                    install.setDataAndType(urrapkCopy, downloadManagerCopy.getMimeTypeForDownloadedFile(downloadId));
                    // Grants the installer read access to the FileProvider URI, which it could not
                    // open otherwise.
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(install);
                } else {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                    activity.startActivity(install);
                }
            }
        };

        //register receiver for when .apk download is compete
        activity.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        final Activity activityCopy = activity;
        final long downloadIdFinal = downloadId;
        final DownloadManager downloadManagerFinal = manager;
        final AlertDialog dialogFinal = downloadingDialog;
        // Update dialog message with download progress
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloading = true;
                while (downloading) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadIdFinal);
                    Cursor cursor = downloadManagerFinal.query(query);
                    // A null cursor, or a cursor with no row (for example, after the download was
                    // removed), ends polling.
                    if (cursor == null) {
                        break;
                    }

                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        break;
                    }

                    int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    int dl_progress = 0;

                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Pending, running and paused states keep the loop going. On a final state,
                    // the update from this pass is still posted before the loop exits.
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        downloading = false;
                    }

                    // The total size reads -1 until it is known, so the percentage stays 0 until
                    // then. The multiply is done in long so that 100 times a large byte count
                    // cannot overflow int. For example, 30,000,000 of 60,000,000 bytes gives 50.
                    if (bytes_total > 0) {

                        dl_progress = (int) ((bytes_downloaded * 100l) / bytes_total);
                    }

                    cursor.close();

                    final int percentFinal = dl_progress;
                    activityCopy.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The receiver may already have dismissed the dialog, so late updates
                            // are dropped.
                            if (dialogFinal.isShowing()) {
                                dialogFinal.setMessage(String.format(activityCopy.getString(R.string.downloading_in_progress), percentFinal));
                            }
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Same download-then-install flow as baixarEInstalarVLC, but for the fixed FACIL_URL into
     * Downloads/facil.apk. There is no ABI selection and no progress polling, and the dialog shows
     * only a title.
     */
    public static void baixarEInstalarFacil(final Activity activity) {
        AlertDialog downloadingDialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.downloading))
                .show();

        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        String fileName = "facil.apk";
        destination += fileName;
        final Uri uri = Uri.parse("file://" + destination);

        //Delete update file if exists
        final File file = new File(destination);
        if (file.exists())
            //If file exists, then delete
            file.delete();

        //Create request for android download manager
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(FACIL_URL));
        request.setDescription(activity.getString(R.string.downloading_player));
        request.setTitle(activity.getString(R.string.facil_player));

        request.setDestinationUri(uri);

        //get download service and enqueue file
        final DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId = manager.enqueue(request);

        //Set BroadcastReceiver to install app when .apk is downloaded
        final Activity activityCopy = activity;
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }

                activityCopy.unregisterReceiver(this);

                // The dialog is dismissed only while the Activity is not finishing, so a window
                // that is being torn down is left alone.
                if (!activityCopy.isFinishing() && downloadingDialog != null) {
                    downloadingDialog.dismiss();
                }

                if (!downloadSucceeded(manager, downloadId)) {
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The content URI points at the same File the download was written to, built
                    // at install time.
                    Uri apkURI = FileProvider.getUriForFile(activityCopy, activityCopy.getPackageName() + ".fileProvider", file);
                    String mime_type = manager.getMimeTypeForDownloadedFile(downloadId);
                    intent2.setDataAndType(apkURI, mime_type);
                    intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activityCopy.startActivity(intent2);
                } else {
                    Uri apkURI = Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/facil.apk");
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    install.setDataAndType(apkURI, "application/vnd.android.package-archive");
                    activityCopy.startActivity(install);
                }
            }
        };

        //register receiver for when .apk download is compete
        activityCopy.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    /**
     * Reads the final status of one download. A null cursor or a missing row counts as failure,
     * and the cursor is closed on every path.
     */
    private static boolean downloadSucceeded(DownloadManager manager, long downloadId) {
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            cursor.close();
        }
    }

    /**
     * Any package that getPackageInfo can find counts as installed; only NameNotFoundException
     * maps to false.
     */
    private static boolean isPackageInstalled(String packagename, PackageManager pm) {
        try {
            pm.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

}
