/*
 * Runs the splash screen of an IPTV client. It first decides whether the device is low on memory
 * and shows branding, a background slider and a support QR code, each restored from cache and then
 * refreshed from the panel. It then logs the device in to the panel by its identifier, picks a
 * streaming server from the panel's playlist list, authenticates on that server, and downloads
 * live, movie, series, category and EPG data into AppCache and App before opening MainActivity.
 * Control runs startLoginFlow → resolveBestServerAndAuthenticate → chooseBestServer →
 * authenticateAndDownloadFull → downloadAllAndEnter → goToMain. Most failures before the download
 * call scheduleRetry, which reruns the chain from the panel login after three seconds. State is
 * shared through failedServerIds, through PreferenceHelper keys for the selected and current
 * server, and through the handler and disposables that onDestroy clears.
 */
package br.com.fenvitia.jshtv.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.CursorWindow;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.adapters.SplashBackgroundSliderAdapter;
import br.com.fenvitia.jshtv.auth.App;
import br.com.fenvitia.jshtv.auth.PreferenceHelper;
import br.com.fenvitia.jshtv.cache.AppCache;
import br.com.fenvitia.jshtv.databinding.ActivitySplashScreenBinding;
import br.com.fenvitia.jshtv.models.activities.SplashScreenModel;
import br.com.fenvitia.jshtv.utils.JogosPreloadManager;
import br.com.fenvitia.jshtv.utils.PanelBrandingHelper;
import br.com.fenvitia.jshtv.utils.PanelConfig;
import br.com.fenvitia.jshtv.utils.PanelNoticeHelper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import p001a.p002b.iptvplayerbase.Data.IApi;
import p001a.p002b.iptvplayerbase.Data.ISevenApi;
import p001a.p002b.iptvplayerbase.Model.EpgDb;
import p001a.p002b.iptvplayerbase.Model.xtream.Category;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.Model.xtream.series.Series;
import p001a.p002b.iptvplayerbase.PlayerIptv;
import p001a.p002b.iptvplayerbase.Utils.NetworkUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every method below uses the activity itself as the Context for preferences, resources, system
 * services and the PlayerIptv setters.
 */
public class SplashScreenActivity extends BaseActivity {

    private static final String TAG = "SplashScreenActivity";

    /**
     * These three values are sent unchanged in every panel login string that buildE assembles;
     * PANEL_APP_MOBILE is sent as the appMobile field.
     */
    private static final String PANEL_UUID = "YOUR_PANEL_UUID";
    private static final String PANEL_TOKEN = "YOUR_PANEL_TOKEN";
    private static final String PANEL_APP_MOBILE = "0";

    /**
     * configureCursorWindowSize uses this size in megabytes when lowMemoryDevice is set, and 8 MB
     * otherwise.
     */
    private static final int CURSOR_WINDOW_LOW_MEMORY_MB = 4;

    /**
     * Keys in the default SharedPreferences that hold the last slider JSON and the last note.json
     * body, so the splash can draw both before the network answers.
     */
    private static final String PREF_SPLASH_SLIDER_JSON = "panel_splash_slider_json";
    private static final String PREF_SUPPORT_NOTE_JSON = "panel_support_note_json";

    private ActivitySplashScreenBinding mBinding;
    private SplashScreenModel mModel;

    /**
     * Bound to the main looper so its callbacks can touch views. It carries the retry runnable,
     * the delayed game preload and status updates posted from background threads. onDestroy drops
     * all of them at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the one pending retry, so scheduleRetry can cancel it before posting a new one. Two
     * failures in a row therefore never queue two login chains.
     */
    private Runnable retryRunnable;
    /**
     * Guards goToMain, so MainActivity is started at most once, even when both the success and the
     * error path of the download reach it.
     */
    private boolean alreadyGoToMain = false;
    /**
     * Set once at the start of onCreate. It turns off the slider, the delayed game preload and the
     * EPG download, and it picks the smaller cursor window.
     */
    private boolean lowMemoryDevice = false;

    private final Gson gson = new Gson();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the keys of servers that failed authentication during this splash. chooseBestServer
     * skips them on the next retry so the flow moves to another candidate. The set is cleared in
     * onCreate and after a successful login.
     */
    private final HashSet<String> failedServerIds = new HashSet<>();
    /**
     * One client is shared by both Retrofit builders and the raw note.json request. Its connect,
     * read and write timeouts apply to every panel and server call, in addition to the per-call Rx
     * timeouts set further down.
     */
    private final OkHttpClient okHttp = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build();
    /**
     * Stays null when the slider view is missing or the device is low on memory;
     * applySplashSliderImages then does nothing.
     */
    private SplashBackgroundSliderAdapter splashSliderAdapter;

    /**
     * Order matters here: isLowMemoryDevice must run before configureCursorWindowSize, which reads
     * the flag. setupSplashSlider must create the adapter before the cached images are applied,
     * and the package check must pass before any network call starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lowMemoryDevice = isLowMemoryDevice();
        configureCursorWindowSize();

        Log.d(TAG, "onCreate() - Splash Mode: BIN (Full Download + Fast Connect + AppCache)");

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_splash_screen);
        mModel = new SplashScreenModel();
        mBinding.setModel(mModel);
        PanelBrandingHelper.applyBackground(this, R.id.splash_root, R.drawable.bg_home);
        PanelBrandingHelper.applyLogo(this, (ImageView) findViewById(R.id.splash_logo), R.drawable.icon_home_app);

        // When the package is not allowed, finishAffinity closes this activity and those below it
        // in the task, and nothing else in onCreate runs.
        if (!PanelConfig.isPackageAllowed(this)) {
            Log.e(TAG, "PACKAGE_NAME_INVALID current=" + getPackageName() + " expected=" + PanelConfig.getAllowedPackageName());
            finishAffinity();
            return;
        }

        setupSplashSlider();
        if (!lowMemoryDevice) {
            restoreCachedSplashSlider();
            fetchSplashSliderFromPanel();
        }
        // The support QR is shown on every device, unlike the slider. The cached copy is drawn
        // first, and the fetch replaces it if the panel answers.
        restoreSupportQrFromCache();
        fetchSupportQrFromPanel();

        if (!lowMemoryDevice) {
            // The preload runs five seconds after start. If onDestroy runs first,
            // removeCallbacksAndMessages(null) cancels it.
            handler.postDelayed(() -> JogosPreloadManager.preloadOnAppStart(SplashScreenActivity.this), 5000);
        }
        animateSplashLogo();

        // Cleared on each new splash so that servers which failed in an earlier instance are tried
        // again.
        failedServerIds.clear();
        startLoaderAnimationIfAny();
        setupFullscreen();
        showFormattedID();
        startLoginFlow();
    }

    /**
     * Disposing the subscriptions stops late network results from touching a destroyed activity.
     * Clearing the handler cancels any pending retry or preload. Stopping the slider's auto cycle
     * ends its own timer.
     */
    @Override
    protected void onDestroy() {
        disposables.clear();
        handler.removeCallbacksAndMessages(null);
        try {
            SliderView splashSlider = findViewById(R.id.splash_slider);
            if (splashSlider != null) splashSlider.stopAutoCycle();
        } catch (Throwable ignored) {}
        super.onDestroy();
    }

    /**
     * Reinicia a animação de loading (drawable animation), se existir.
     */
    private void startLoaderAnimationIfAny() {
        // The view's background is checked first; when it holds an AnimationDrawable, the
        // foreground drawable is left alone. Calling stop, then selectDrawable(0), then start
        // makes the animation restart from its first frame instead of resuming where it stopped.
        // All errors are ignored, so a layout without this view still starts.
        try {
            ImageView loading = findViewById(R.id.imageView18);
            if (loading == null) return;

            if (loading.getBackground() instanceof android.graphics.drawable.AnimationDrawable) {
                android.graphics.drawable.AnimationDrawable anim =
                        (android.graphics.drawable.AnimationDrawable) loading.getBackground();
                anim.stop();
                anim.selectDrawable(0);
                anim.start();
                return;
            }

            if (loading.getDrawable() instanceof android.graphics.drawable.AnimationDrawable) {
                android.graphics.drawable.AnimationDrawable anim =
                        (android.graphics.drawable.AnimationDrawable) loading.getDrawable();
                anim.stop();
                anim.selectDrawable(0);
                anim.start();
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Attaches the adapter and starts auto-cycling with four seconds per slide. On low-memory
     * devices the slider is hidden and no adapter is created, so later cached or panel images
     * never reach it.
     */
    private void setupSplashSlider() {
        try {
            SliderView splashSlider = findViewById(R.id.splash_slider);
            if (splashSlider == null) return;

            if (lowMemoryDevice) {
                splashSlider.setVisibility(View.GONE);
                return;
            }

            splashSliderAdapter = new SplashBackgroundSliderAdapter(this);
            splashSlider.setSliderAdapter(splashSliderAdapter);
            splashSlider.setIndicatorAnimation(IndicatorAnimationType.WORM);
            splashSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
            splashSlider.setAutoCycleDirection(2);
            splashSlider.setScrollTimeInSec(4);
            splashSlider.setAutoCycle(true);
            splashSlider.startAutoCycle();
        } catch (Throwable t) {
            Log.w(TAG, "Falha ao iniciar slider da splash", t);
        }
    }

    /**
     * The logo starts at 92% scale and opacity and grows to full size and full opacity over 900
     * ms.
     */
    private void animateSplashLogo() {
        try {
            if (mBinding == null || mBinding.splashLogo == null) return;
            mBinding.splashLogo.setScaleX(0.92f);
            mBinding.splashLogo.setScaleY(0.92f);
            mBinding.splashLogo.setAlpha(0.92f);
            mBinding.splashLogo.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration(900)
                    .start();
        } catch (Throwable ignored) {}
    }

    /**
     * Shows the slider cached from the last panel answer. A missing or empty preference gives an
     * empty list, which clears the adapter.
     */
    private void restoreCachedSplashSlider() {
        if (lowMemoryDevice) return;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String raw = prefs.getString(PREF_SPLASH_SLIDER_JSON, "");
            List<String> images = extractSplashSliderUrls(raw);
            applySplashSliderImages(images);
        } catch (Throwable ignored) {}
    }

    /**
     * Fetches the slider list through the panel API on an io thread and applies it on the main
     * thread. Errors are only logged, so the cached slider stays on screen.
     */
    private void fetchSplashSliderFromPanel() {
        if (lowMemoryDevice) return;
        try {
            ISevenApi sevenApi = createSevenApi();
            disposables.add(
                    sevenApi.getSplashSlider()
                            .subscribeOn(Schedulers.io())
                            .map(body -> {
                                // A body that starts with "[" is kept as a bare array.
                                // sanitizeJsonResponse would cut an array of objects down to the
                                // text between its first "{" and last "}". Any other body goes
                                // through that method so that extra text around an object is
                                // removed.
                                String text = body != null ? body.string() : null;
                                return text != null && text.trim().startsWith("[")
                                        ? text.trim()
                                        : sanitizeJsonResponse(text);
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(raw -> {
                                List<String> images = extractSplashSliderUrls(raw);
                                // Only a list with at least one image replaces the cache. An empty
                                // or unreadable answer keeps the previous slider in both the
                                // preferences and the view.
                                if (!images.isEmpty()) {
                                    PreferenceManager.getDefaultSharedPreferences(this)
                                            .edit()
                                            .putString(PREF_SPLASH_SLIDER_JSON, raw)
                                            .apply();
                                    applySplashSliderImages(images);
                                }
                            }, th -> Log.w(TAG, "Splash slider do painel indisponível", th))
            );
        } catch (Throwable t) {
            Log.w(TAG, "Não foi possível consultar o slider da splash", t);
        }
    }

    /**
     * An empty cache hides the title, message and QR views through applySupportQrConfig.
     */
    private void restoreSupportQrFromCache() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String raw = prefs.getString(PREF_SUPPORT_NOTE_JSON, "");
            applySupportQrConfig(raw);
        } catch (Throwable ignored) {}
    }

    /**
     * Downloads note.json from the panel with the shared OkHttp client on an io thread. A non-2xx
     * code becomes an IllegalStateException that is only logged, so whatever the cache drew stays
     * visible.
     */
    private void fetchSupportQrFromPanel() {
        try {
            String noteUrl = buildPanelAssetUrl("note.json");
            disposables.add(
                    Single.fromCallable(() -> {
                                Request request = new Request.Builder().url(noteUrl).get().build();
                                try (Response response = okHttp.newCall(request).execute()) {
                                    if (!response.isSuccessful()) {
                                        throw new IllegalStateException("HTTP " + response.code());
                                    }
                                    ResponseBody body = response.body();
                                    return sanitizeJsonResponse(body != null ? body.string() : null);
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(raw -> {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                                // The body is stored before it is applied, so the next start
                                // restores exactly what this one showed. An empty body is stored
                                // too, which hides the support section on the next start.
                                prefs.edit().putString(PREF_SUPPORT_NOTE_JSON, safeStr(raw)).apply();
                                applySupportQrConfig(raw);
                            }, th -> Log.w(TAG, "QR de suporte indisponível", th))
            );
        } catch (Throwable t) {
            Log.w(TAG, "Não foi possível consultar o note.json", t);
        }
    }

    /**
     * Thin wrapper, so that both note.json and the support redirect URL are built by the same
     * PanelConfig rule.
     */
    private String buildPanelAssetUrl(String assetName) {
        return PanelConfig.buildPanelUrl(this, assetName);
    }

    /**
     * Hands the raw text to PanelNoticeHelper first, even when the support views are missing. It
     * then shows the title and message from the JSON, or the built-in defaults, and draws a QR
     * code. The device-specific redirect URL takes priority; the support_url, supportUrl and url
     * fields are used only when no device identifier is available.
     */
    private void applySupportQrConfig(String raw) {
        try {
            PanelNoticeHelper.saveNoticeFromRaw(this, raw);
            TextView titleView = findViewById(R.id.textSupportQrTitle);
            TextView messageView = findViewById(R.id.textSupportQrMessage);
            ImageView qrView = findViewById(R.id.imageViewSupportQr);
            if (titleView == null || messageView == null || qrView == null) return;

            // Blank input hides all three views. Without this early return, JsonParser would throw
            // on the empty string.
            if (raw == null || raw.trim().isEmpty()) {
                titleView.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);
                qrView.setVisibility(View.GONE);
                return;
            }

            // A body that is not a JSON object throws here, and the catch only logs it. The views
            // then keep their previous state.
            JsonObject root = JsonParser.parseString(raw).getAsJsonObject();
            String title = firstNonEmpty(readString(root, "title"), "Fale com seu Representante");
            String message = firstNonEmpty(readString(root, "content"), "Htv Project e apenas um player, nao temos lista");
            String supportUrl = buildDynamicSupportQrUrl();
            if (supportUrl.isEmpty()) {
                supportUrl = safeStr(firstNonEmpty(
                        readString(root, "support_url"),
                        readString(root, "supportUrl"),
                        readString(root, "url")
                ));
            }

            titleView.setText(title);
            messageView.setText(message);
            titleView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);

            // With no URL at all, the QR image is cleared and hidden while the title and message
            // stay visible.
            if (supportUrl.isEmpty()) {
                qrView.setImageBitmap(null);
                qrView.setVisibility(View.GONE);
                return;
            }

            Bitmap qrBitmap = buildQrBitmap(supportUrl, dpToPx(132));
            if (qrBitmap != null) {
                qrView.setImageBitmap(qrBitmap);
                qrView.setVisibility(View.VISIBLE);
            } else {
                qrView.setVisibility(View.GONE);
            }
        } catch (Throwable t) {
            Log.w(TAG, "Falha ao aplicar QR de suporte", t);
        }
    }

    /**
     * Encodes the text as a QR code with a 2-module margin and UTF-8 content, and paints it black
     * on white into an ARGB_8888 bitmap. Any encoding error returns null, and the caller then
     * hides the view.
     */
    private Bitmap buildQrBitmap(String value, int sizePx) {
        try {
            // The side is never smaller than 132 dp. At density 2.0 that is 264 px, so the pixel
            // array holds at least 264 × 264 = 69,696 entries.
            int finalSize = Math.max(sizePx, dpToPx(132));
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, 2);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

            BitMatrix matrix = new MultiFormatWriter().encode(
                    value,
                    BarcodeFormat.QR_CODE,
                    finalSize,
                    finalSize,
                    hints
            );

            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];

            // The loop uses the matrix's own width and height rather than the requested size, so
            // the bitmap always matches what the writer produced.
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Throwable t) {
            Log.w(TAG, "Falha ao gerar bitmap do QR", t);
            return null;
        }
    }

    /**
     * Rounds dp times the screen density to the nearest pixel, with a minimum of 1. For example,
     * 132 dp at density 1.5 gives 198 px.
     */
    private int dpToPx(int dp) {
        return Math.max(1, Math.round(dp * getResources().getDisplayMetrics().density));
    }

    /**
     * Builds a support_redirect.php URL on the panel that carries the device identifier,
     * URL-encoded so that colons become %3A. It returns an empty string when no identifier is
     * available or encoding fails, and applySupportQrConfig then falls back to the URL given in
     * the JSON.
     */
    private String buildDynamicSupportQrUrl() {
        try {
            String mac = getDeviceIdentifier();
            if (mac == null || mac.trim().isEmpty()) return "";
            return buildPanelAssetUrl("support_redirect.php?mac=" + URLEncoder.encode(mac.trim(), "UTF-8"));
        } catch (Throwable t) {
            Log.w(TAG, "Falha ao montar URL dinâmica do QR", t);
            return "";
        }
    }

    /**
     * The adapter shows at most three images. Low-memory mode or an empty list clears it instead.
     */
    private void applySplashSliderImages(List<String> images) {
        try {
            if (splashSliderAdapter == null) return;
            if (lowMemoryDevice) {
                splashSliderAdapter.renewItems(Collections.emptyList());
                return;
            }
            if (images.isEmpty()) {
                splashSliderAdapter.renewItems(Collections.emptyList());
                return;
            }
            // subList keeps the first three entries, so a panel list of five URLs shows only the
            // first three, in the given order.
            splashSliderAdapter.renewItems(images.subList(0, Math.min(images.size(), 3)));
        } catch (Throwable t) {
            Log.w(TAG, "Falha ao aplicar imagens da splash", t);
        }
    }

    /**
     * Three checks run in order, and the first that matches returns true: a manufacturer string
     * containing a fixed vendor name or a model starting with AFT, the system's low-RAM flag, and
     * finally a heap limit of 192 MiB (201,326,592 bytes) or less. A 128 MiB heap counts as low, a
     * 256 MiB heap does not, and a non-positive maxMemory counts as not low.
     */
    private boolean isLowMemoryDevice() {
        try {
            String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
            String model = Build.MODEL == null ? "" : Build.MODEL.toUpperCase(Locale.ROOT);
            if (manufacturer.contains("amazon") || model.startsWith("AFT")) {
                return true;
            }
        } catch (Throwable ignored) {}

        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null && activityManager.isLowRamDevice()) {
                return true;
            }
        } catch (Throwable ignored) {}

        // This step always returns, so the final return false is reached only when maxMemory
        // itself throws.
        try {
            long maxMemory = Runtime.getRuntime().maxMemory();
            return maxMemory > 0 && maxMemory <= 192L * 1024L * 1024L;
        } catch (Throwable ignored) {}

        return false;
    }

    /**
     * Writes CursorWindow's static sCursorWindowSize by reflection: 4 × 1024 × 1024 = 4,194,304
     * bytes on low-memory devices, 8,388,608 otherwise. If the field is missing or not accessible,
     * the exception is ignored and the platform size stays.
     */
    private void configureCursorWindowSize() {
        try {
            Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            int targetSizeMb = lowMemoryDevice ? CURSOR_WINDOW_LOW_MEMORY_MB : 8;
            field.set(null, targetSizeMb * 1024 * 1024);
        } catch (Exception ignored) {}
    }

    /**
     * Accepts either a bare array or an object holding a "splash_slider" array (checked first) or
     * an "images" array. String entries are taken as URLs with "\/" turned into "/". Object
     * entries are skipped when an activity field is present and is not "1", "true" or "active".
     * For example, [{"status":"0","url":"a"},{"url":"b"}] yields ["b"]. A parse error returns
     * whatever was collected before it.
     */
    private List<String> extractSplashSliderUrls(String raw) {
        ArrayList<String> out = new ArrayList<>();
        try {
            if (raw == null || raw.trim().isEmpty()) return out;

            JsonElement rootElement = JsonParser.parseString(raw);
            JsonArray array = null;
            if (rootElement.isJsonArray()) {
                array = rootElement.getAsJsonArray();
            } else if (rootElement.isJsonObject()) {
                JsonObject root = rootElement.getAsJsonObject();
                if (root.has("splash_slider") && root.get("splash_slider").isJsonArray()) {
                    array = root.getAsJsonArray("splash_slider");
                } else if (root.has("images") && root.get("images").isJsonArray()) {
                    array = root.getAsJsonArray("images");
                }
            }

            if (array == null) return out;

            for (JsonElement element : array) {
                if (element == null || element.isJsonNull()) continue;
                if (element.isJsonPrimitive()) {
                    String url = safeStr(element.getAsString()).replace("\\/", "/");
                    if (!url.isEmpty()) out.add(url);
                    continue;
                }
                if (!element.isJsonObject()) continue;

                JsonObject item = element.getAsJsonObject();
                // The first non-empty value among is_active, active and status decides. An entry
                // without any of these fields counts as active.
                String active = safeStr(readString(item, "is_active", "active", "status"));
                if (!active.isEmpty() && !"1".equals(active) && !"true".equalsIgnoreCase(active) && !"active".equalsIgnoreCase(active)) {
                    continue;
                }
                String url = safeStr(readString(item, "image_url", "url", "background_url", "image", "src"));
                if (!url.isEmpty()) out.add(url);
            }
        } catch (Throwable t) {
            Log.w(TAG, "Falha ao ler lista do slider da splash", t);
        }
        return out;
    }

    /**
     * Reruns the whole chain from the panel login after three seconds. Any retry still pending is
     * removed first, so at most one retry is ever queued.
     */
    private void scheduleRetry() {
        if (retryRunnable != null) handler.removeCallbacks(retryRunnable);
        retryRunnable = this::startLoginFlow;
        handler.postDelayed(retryRunnable, 3000);
    }

    /**
     * Returns the preferred identifier from NetworkUtils, trimmed and upper-cased. It returns ""
     * on null or on any exception, and startLoginFlow keeps waiting and retrying while it is
     * empty.
     */
    private String getDeviceIdentifier() {
        try {
            String preferred = NetworkUtils.getPreferredIdentifierFormatted(this);
            return preferred == null ? "" : preferred.trim().toUpperCase();
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * Returns the trimmed Settings.Secure ANDROID_ID, or "" when it is unavailable. startLoginFlow
     * uses it as the second choice for the login key.
     */
    private String getAndroidIdRaw() {
        try {
            String androidId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId.trim();
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * The ID line is added only when an identifier is already available, so the first status text
     * may show no ID.
     */
    private void showFormattedID() {
        String fid = getDeviceIdentifier();
        updateStatus("Iniciando aplicativo..." + (!fid.isEmpty() ? "\nID: " + fid : ""));
    }

    /**
     * mModel is only touched on the main thread. Calls from background threads are posted through
     * the handler; the doOnSubscribe callbacks and the computation-thread map in
     * downloadAllAndEnter depend on this.
     */
    private void updateStatus(String status) {
        if (Looper.myLooper() == Looper.getMainLooper()) mModel.setStatus(status);
        else handler.post(() -> mModel.setStatus(status));
    }

    /**
     * A new Retrofit instance is built on each call, with the panel base URL from PanelConfig and
     * the shared OkHttp client. Responses are adapted to RxJava2 types.
     */
    private ISevenApi createSevenApi() {
        return new Retrofit.Builder()
                .baseUrl(PanelConfig.getPanelBaseUrl(this))
                .client(okHttp)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ISevenApi.class);
    }

    private IApi createApi(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(ensureEndsWithSlash(baseUrl))
                .client(okHttp)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(IApi.class);
    }

    /**
     * Trims the URL and adds a trailing slash when it is missing. A null input becomes "/".
     */
    private String ensureEndsWithSlash(String url) {
        String u = url == null ? "" : url.trim();
        return u.endsWith("/") ? u : u + "/";
    }

    /**
     * Joins the panel constants, an empty IP, the current time in milliseconds, both identifiers
     * and the key into a single key=value string separated by "&". The values are inserted as they
     * are, without encoding.
     */
    private String buildE(String wifiMac, String lanMac, String key) {
        return "UUID=" + PANEL_UUID +
                "&token=" + PANEL_TOKEN +
                "&IP=&time=" + System.currentTimeMillis() +
                "&wifi=" + wifiMac +
                "&lan=" + lanMac +
                "&key=" + key +
                "&appMobile=" + PANEL_APP_MOBILE;
    }

    /**
     * The first step of the chain. It gathers the device identifiers and the key, clears any
     * previously connected server, and calls loginMac on the panel. On success it hands the
     * panel's server and credentials to resolveBestServerAndAuthenticate as the fallback.
     */
    private void startLoginFlow() {
        final String wifiMac = getDeviceIdentifier();
        // Without an identifier there is nothing to log in with, so the flow polls every three
        // seconds until NetworkUtils reports one.
        if (wifiMac.isEmpty()) {
            updateStatus("Aguardando identificação do aparelho...");
            scheduleRetry();
            return;
        }

        String lanMac = "";
        // Devices without an Ethernet interface, or with a failing lookup, send an empty lan
        // value.
        try { lanMac = NetworkUtils.getMacEthernet(this); } catch (Throwable ignored) {}

        // The key comes from the first non-empty of three sources: the app key from PanelConfig,
        // then ANDROID_ID, then the identifier with its colons removed ("AA:BB:CC" becomes
        // "AABBCC").
        String key = PanelConfig.getAppKey();
        if (key.isEmpty()) key = getAndroidIdRaw();
        if (key.isEmpty()) key = wifiMac.replace(":", "");

        final String eRaw = buildE(wifiMac, lanMac, key);
        // The current server is cleared before the new attempt, so a failed login never leaves the
        // previous server's URL and credentials in PreferenceHelper or PlayerIptv.
        clearConnectedServerState();
        updateStatus("Verificando conta...\nID: " + wifiMac);

        ISevenApi sevenApi = createSevenApi();

        disposables.add(
                sevenApi.loginMac(eRaw, getPackageName(), PanelConfig.getAppKey())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(auth -> {
                            // A null or unsuccessful answer shows the panel's message, read by
                            // reflection, or a default activation text, and then retries.
                            if (auth == null || !safeBool(auth.isSuccess())) {
                                String msg = safeStr(tryGetMessage(auth));
                                updateStatus((msg.isEmpty() ? "Aguardando ativação..." : msg) + "\nID: " + wifiMac);
                                scheduleRetry();
                                return;
                            }

                            // A rejected handshake shows PanelConfig's error message and schedules
                            // no retry. The flow stops there until the activity is started again.
                            if (!PanelConfig.isServerHandshakeValid(this, auth)) {
                                Log.e(TAG, "SECURE_HANDSHAKE_INVALID auth panel response rejected");
                                updateStatus(PanelConfig.getHandshakeErrorMessage());
                                return;
                            }

                            // The status text and expiry date are stored before the server fields
                            // are checked, so the home screen gets them even when the panel data
                            // turns out to be incomplete.
                            savePanelStatusAndExpire(auth);

                            String rawDns = safeStr(auth.getServer());
                            String user = safeStr(auth.getUsername());
                            String pass = safeStr(auth.getPassword());

                            // Any missing server, user or password field means retrying, with no
                            // server lookup.
                            if (rawDns.isEmpty() || user.isEmpty() || pass.isEmpty()) {
                                updateStatus("Dados do painel incompletos.");
                                scheduleRetry();
                                return;
                            }

                            // dados do painel usados como fallback na escolha do servidor
                            final String fallbackDns = normalizeServerBaseUrl(rawDns);
                            final String fallbackUser = user.trim();
                            final String fallbackPass = pass.trim();

                            // The same ISevenApi instance is reused for the playlist request.
                            resolveBestServerAndAuthenticate(sevenApi, wifiMac, fallbackDns, fallbackUser, fallbackPass);
                        }, th -> {
                            Log.e(TAG, "Painel ERROR", th);
                            updateStatus("Erro de conexão com o painel.\nTentando novamente...");
                            scheduleRetry();
                        })
        );
    }

    /**
     * Requests the playlist list for the upper-cased identifier with a 20-second timeout. On
     * success the choice is left to chooseBestServer. On any error, including the timeout, the
     * panel's own server is used directly, without the expiry or failed-server checks that
     * chooseBestServer applies.
     */
    private void resolveBestServerAndAuthenticate(
            ISevenApi sevenApi,
            String deviceId,
            String fallbackDns,
            String fallbackUser,
            String fallbackPass
    ) {
        updateStatus("Consultando listas do painel...\nProcurando servidor válido.");

        disposables.add(
                sevenApi.getPlaylists(
                                deviceId.trim().toUpperCase(Locale.ROOT),
                                getPackageName(),
                                PanelConfig.getAppKey()
                        )
                        .timeout(20, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(body -> {
                                    ServerCandidate selected = chooseBestServer(body, fallbackDns, fallbackUser, fallbackPass);

                                    // When no candidate is left, both the server state and the
                                    // cached catalog are cleared, so MainActivity cannot later
                                    // open with an earlier account's content.
                                    if (selected == null || !selected.isValid()) {
                                        clearConnectedServerState();
                                        clearOldContentState();
                                        updateStatus("Nenhum servidor válido disponível.\nVerifique o vencimento no painel.");
                                        scheduleRetry();
                                        return;
                                    }

                                    updateStatus("Servidor válido encontrado...\nConectando em " + safeName(selected.name) + ".");
                                    authenticateAndDownloadFull(selected);
                                },
                                th -> {
                                    // The fallback takes its display name and raw expiry from the
                                    // values saved by an earlier selection, or "Servidor padrão"
                                    // when none was saved.
                                    Log.w(TAG, "Falha ao consultar playlists. Usando fallback do painel.", th);

                                    ServerCandidate fallback = new ServerCandidate();
                                    fallback.baseUrl = normalizeServerBaseUrl(fallbackDns);
                                    fallback.username = fallbackUser;
                                    fallback.password = fallbackPass;
                                    fallback.id = fallback.baseUrl + "|" + fallback.username;
                                    fallback.name = firstNonEmpty(
                                            PreferenceHelper.getString("selected_server_name", null),
                                            "Servidor padrão"
                                    );
                                    fallback.rawExpireDate = PreferenceHelper.getString("selected_server_expire_raw", null);

                                    authenticateAndDownloadFull(fallback);
                                }
                        )
        );
    }

    /**
     * Parses the candidates, then picks by priority: the server chosen in settings, then the
     * panel's fallback if it appears in the list, then the first usable candidate, and finally the
     * fallback built directly. A candidate is usable when it has not expired and is not in
     * failedServerIds. Steps 1–3 persist their choice through saveSelectedServerState; step 4 does
     * not. For example, with candidates A (expired) and B (usable) and the fallback equal to A,
     * step 2 skips A and step 3 returns B.
     */
    private ServerCandidate chooseBestServer(
            ResponseBody body,
            String fallbackDns,
            String fallbackUser,
            String fallbackPass
    ) {
        List<ServerCandidate> candidates = parsePlaylistCandidates(body);

        // normalizeServerBaseUrl turns a missing preference into "", so the emptiness check below
        // catches an unset selection.
        String selectedDns = normalizeServerBaseUrl(PreferenceHelper.getString("selected_server_dns", ""));
        String selectedUser = safeStr(PreferenceHelper.getString("selected_server_user", "")).trim();
        String selectedPass = safeStr(PreferenceHelper.getString("selected_server_pass", "")).trim();

        // 1) Servidor/conta escolhida nas Configurações tem prioridade
        if (!selectedDns.isEmpty() && !selectedUser.isEmpty() && !selectedPass.isEmpty()) {
            // Only the first candidate that matches the saved selection is considered. If it is
            // expired or failed, the break leaves step 1 and the later steps choose instead.
            // force_selected_server is set only when the saved selection wins.
            for (ServerCandidate c : candidates) {
                if (!sameServer(c, selectedDns, selectedUser, selectedPass)) continue;

                if (!c.isExpired() && !isServerMarkedFailed(c)) {
                    saveSelectedServerState(c);
                    PreferenceHelper.putString("force_selected_server", "1");
                    return c;
                }

                // The break keeps a second copy of the same server in the list from overriding the
                // rejection.
                break;
            }
        }

        // 2) Tenta o fallback do painel se ele existir dentro das listas válidas
        for (ServerCandidate c : candidates) {
            if (sameServer(c, fallbackDns, fallbackUser, fallbackPass) && !c.isExpired() && !isServerMarkedFailed(c)) {
                saveSelectedServerState(c);
                return c;
            }
        }

        // 3) Depois pega o primeiro servidor válido
        for (ServerCandidate c : candidates) {
            if (!c.isExpired() && !isServerMarkedFailed(c)) {
                saveSelectedServerState(c);
                return c;
            }
        }

        // 4) Por fim usa fallback direto.
        ServerCandidate fallback = new ServerCandidate();
        fallback.baseUrl = normalizeServerBaseUrl(fallbackDns);
        fallback.username = fallbackUser;
        fallback.password = fallbackPass;
        fallback.id = fallback.baseUrl + "|" + fallback.username;
        fallback.name = firstNonEmpty(PreferenceHelper.getString("selected_server_name", null), "Servidor padrão");

        // Returns null when the fallback lacks a field or has already failed during this splash,
        // and the caller then clears state and retries.
        return fallback.isValid() && !isServerMarkedFailed(fallback) ? fallback : null;
    }

    /**
     * Reads the body once and parses its "urls" array into candidates, keeping only those with a
     * base URL, user and password. Branding is saved before the array is checked, so it is stored
     * even when the answer lists no servers. A parse error returns the candidates collected up to
     * that point.
     */
    private List<ServerCandidate> parsePlaylistCandidates(ResponseBody body) {
        ArrayList<ServerCandidate> out = new ArrayList<>();
        try {
            // sanitizeJsonResponse trims any text outside the outermost braces before parsing.
            String raw = sanitizeJsonResponse(body != null ? body.string() : null);
            if (raw == null || raw.trim().isEmpty()) return out;

            JsonObject root = JsonParser.parseString(raw).getAsJsonObject();
            saveBrandingFromPanel(root);
            JsonArray urls = root.has("urls") && root.get("urls").isJsonArray()
                    ? root.getAsJsonArray("urls")
                    : null;

            if (urls == null) return out;

            for (JsonElement el : urls) {
                if (!el.isJsonObject()) continue;
                ServerCandidate c = parseServerCandidate(el.getAsJsonObject());
                if (c != null && c.isValid()) out.add(c);
            }
        } catch (Exception e) {
            Log.w(TAG, "Não foi possível ler lista de servidores do painel", e);
        }
        return out;
    }

    /**
     * Besides the branding saved through PanelBrandingHelper, a "splash_slider" array in the
     * playlist answer replaces the cached slider and is applied straight away. On low-memory
     * devices applying it only clears the adapter.
     */
    private void saveBrandingFromPanel(JsonObject root) {
        try {
            PanelBrandingHelper.saveFromPanelJson(this, root);
            if (root != null && root.has("splash_slider") && root.get("splash_slider").isJsonArray()) {
                String raw = root.getAsJsonArray("splash_slider").toString();
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit()
                        .putString(PREF_SPLASH_SLIDER_JSON, raw)
                        .apply();
                applySplashSliderImages(extractSplashSliderUrls(raw));
            }
        } catch (Throwable ignored) {}
    }

    private ServerCandidate parseServerCandidate(JsonObject item) {
        try {
            String url = readString(item, "url");
            String username = firstNonEmpty(
                    readString(item, "username"),
                    getQueryParam(url, "username")
            );

            String password = firstNonEmpty(
                    readString(item, "password"),
                    getQueryParam(url, "password")
            );

            // A null url gives a null base, and the check below rejects the item.
            String baseUrl = extractBaseUrl(url);

            if (baseUrl == null || username == null || password == null) {
                return null;
            }

            ServerCandidate c = new ServerCandidate();
            c.baseUrl = normalizeServerBaseUrl(baseUrl);
            c.username = username.trim();
            c.password = password.trim();
            // The id is never null, because the base-and-user text is always non-empty here.
            // isServerMarkedFailed therefore keys on it rather than on buildServerKey.
            c.id = firstNonEmpty(
                    readString(item, "id"),
                    c.baseUrl + "|" + c.username
            );
            c.name = firstNonEmpty(
                    readString(item, "playlist_name"),
                    readString(item, "title"),
                    "Servidor"
            );

            c.rawExpireDate = firstNonEmpty(
                    readString(item, "expire_date"),
                    readString(item, "expiration_date"),
                    readString(item, "exp_date"),
                    readString(item, "expires_at"),
                    readString(item, "due_date")
            );
            // The millisecond expiry is parsed before the explicit flag is computed, because
            // isExpiredFromJson falls back to it.
            c.expireAtMillis = parseExpireFromJson(item);
            c.explicitExpired = isExpiredFromJson(item, c.expireAtMillis);

            return c;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The key is the candidate's id, or baseUrl|user|pass when the id is blank. It must be derived
     * the same way as in markServerAsFailed, or failed servers would not be recognised.
     */
    private boolean isServerMarkedFailed(ServerCandidate candidate) {
        if (candidate == null) return false;
        String key = firstNonEmpty(candidate.id, buildServerKey(candidate.baseUrl, candidate.username, candidate.password));
        return key != null && failedServerIds.contains(key);
    }

    /**
     * Adds the server's key to failedServerIds so the next retry skips it.
     */
    private void markServerAsFailed(ServerCandidate candidate) {
        if (candidate == null) return;
        String key = firstNonEmpty(candidate.id, buildServerKey(candidate.baseUrl, candidate.username, candidate.password));
        if (key != null) failedServerIds.add(key);
        // Setting explicitExpired also makes this object report isExpired() as true for as long as
        // it is held.
        candidate.explicitExpired = true;
    }

    private String buildServerKey(String baseUrl, String user, String pass) {
        return normalizeServerBaseUrl(baseUrl) + "|" + safeStr(user).trim() + "|" + safeStr(pass).trim();
    }

    /**
     * Does nothing for an invalid candidate. Otherwise it records the choice under the
     * selected_server_* keys, as panel_dns and as the saved credentials, which the fallback path
     * and saveConnectedServerState read later.
     */
    private void saveSelectedServerState(ServerCandidate selected) {
        if (selected == null || !selected.isValid()) return;

        PreferenceHelper.putString("selected_server_id", selected.id);
        PreferenceHelper.putString("selected_server_name", selected.name);
        PreferenceHelper.putString("selected_server_dns", selected.baseUrl);
        PreferenceHelper.putString("selected_server_user", selected.username);
        PreferenceHelper.putString("selected_server_pass", selected.password);
        PreferenceHelper.putString("selected_server_expire_raw", firstNonEmpty(selected.rawExpireDate));
        PreferenceHelper.putString("panel_dns", selected.baseUrl);
        PreferenceHelper.saveCredentials(selected.username, selected.password);
    }

    private boolean sameServer(ServerCandidate candidate, String dns, String user, String pass) {
        if (candidate == null) return false;

        return normalizeServerBaseUrl(candidate.baseUrl).equals(normalizeServerBaseUrl(dns))
                && safeEqualsSimple(candidate.username, user)
                && safeEqualsSimple(candidate.password, pass);
    }

    /**
     * Keeps the text from the first "{" to the last "}", so 'xx{"a":1}yy' becomes '{"a":1}'. When
     * no such pair exists, the trimmed text is returned unchanged; null stays null.
     */
    private String sanitizeJsonResponse(String raw) {
        if (raw == null) return null;
        try {
            String value = raw.trim();
            int start = value.indexOf('{');
            int end = value.lastIndexOf('}');
            if (start >= 0 && end > start) {
                value = value.substring(start, end + 1);
            }
            return value;
        } catch (Exception ignored) {
            return raw;
        }
    }

    /**
     * Treats everything after the first "?" as the query, or the whole string when there is no
     * "?". Parameter names match ignoring case, and the value is returned undecoded. Only the
     * first "=" splits a pair, so "x?pass=a=b" gives "a=b" for pass.
     */
    private String getQueryParam(String url, String key) {
        if (url == null) return null;
        try {
            String query = url;
            int idx = query.indexOf('?');
            if (idx >= 0) query = query.substring(idx + 1);

            String[] parts = query.split("&");
            for (String part : parts) {
                String[] kv = part.split("=", 2);
                if (kv.length == 2 && key.equalsIgnoreCase(kv[0])) {
                    return kv[1];
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    private String extractBaseUrl(String url) {
        if (url == null) return null;
        try {
            String value = cleanJsonUrl(url);
            if (value == null) return null;
            if (!value.startsWith("http://") && !value.startsWith("https://")) value = "http://" + value;

            int idx = value.indexOf("/get.php");
            if (idx > 0) return value.substring(0, idx + 1);
            idx = value.indexOf("/player_api.php");
            if (idx > 0) return value.substring(0, idx + 1);

            int q = value.indexOf('?');
            if (q > 0) value = value.substring(0, q);
            return ensureEndsWithSlash(value);
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Date fields are tried first. If none parses, a day count is used, counted from now:
     * "validity_days":"30" gives now + 2,592,000,000 ms. Zero or negative days give 0, which
     * isExpiredFromJson treats as expired. Returns null when nothing usable is found, and
     * isExpired() then reports not expired.
     */
    private Long parseExpireFromJson(JsonObject item) {
        String raw = firstNonEmpty(
                readString(item, "expire_date"),
                readString(item, "expiration_date"),
                readString(item, "exp_date"),
                readString(item, "expires_at"),
                readString(item, "due_date")
        );

        Long millis = parseExpirationToMillis(raw);
        if (millis != null) return millis;

        String daysRaw = firstNonEmpty(
                readString(item, "validity_days"),
                readString(item, "remaining_days"),
                readString(item, "days"),
                readString(item, "dias")
        );

        if (daysRaw != null) {
            try {
                long days = Long.parseLong(daysRaw.trim());
                if (days <= 0) return 0L;
                return System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days);
            } catch (Exception ignored) {}
        }
        return null;
    }

    /**
     * Status text decides first. Words meaning expired, inactive or blocked are checked before
     * words meaning active, so "inactive" counts as expired even though it contains "active".
     * Next, an active or enabled value of "0", "false" or "no" marks it expired. Last, an expiry
     * of 0 or one in the past marks it expired.
     */
    private boolean isExpiredFromJson(JsonObject item, Long expireAtMillis) {
        String status = firstNonEmpty(readString(item, "status"), readString(item, "status_text"), readString(item, "message"));
        if (status != null) {
            String s = status.trim().toLowerCase(Locale.ROOT);
            if (s.contains("venc") || s.contains("expir") || s.contains("expired") || s.contains("inactive") || s.contains("inativo") || s.contains("blocked") || s.contains("bloque")) {
                return true;
            }
            if (s.contains("active") || s.contains("ativo") || s.contains("dispon")) {
                return false;
            }
        }

        String active = firstNonEmpty(readString(item, "active"), readString(item, "enabled"));
        if (active != null) {
            String a = active.trim().toLowerCase(Locale.ROOT);
            if ("0".equals(a) || "false".equals(a) || "no".equals(a)) return true;
        }

        return (expireAtMillis != null && expireAtMillis == 0L)
                || (expireAtMillis != null && expireAtMillis > 0L && expireAtMillis < System.currentTimeMillis());
    }

    /**
     * Returns null for empty, "0" or "null" text. A number of 10 to 13 digits counts as
     * milliseconds when it has 13 digits and as seconds (times 1000) otherwise. Any other text
     * tries each pattern strictly, in the order listed, in the device's current time zone.
     */
    private Long parseExpirationToMillis(String raw) {
        if (raw == null) return null;
        try {
            String value = raw.trim();
            if (value.isEmpty() || "0".equals(value) || "null".equalsIgnoreCase(value)) return null;

            if (value.matches("^\\d{10,13}$")) {
                long num = Long.parseLong(value);
                return value.length() == 13 ? num : num * 1000L;
            }

            String[] patterns = new String[]{
                    "yyyy-MM-dd",
                    "dd/MM/yyyy",
                    "yyyy/MM/dd",
                    "yyyy-MM-dd HH:mm:ss",
                    "dd-MM-yyyy"
            };

            // SimpleDateFormat.parse(String) may stop after a matching prefix, so a value with a
            // time part can already be accepted by the date-only first pattern, and its time of
            // day is then dropped.
            for (String pattern : patterns) {
                try {
                    java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(pattern, Locale.US);
                    sdf.setLenient(false);
                    java.util.Date date = sdf.parse(value);
                    if (date != null) return date.getTime();
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Returns the first value that is non-empty after trimming, trimmed, and skips the literal
     * text "null" in any case. Returns null when no value qualifies or no array is given.
     */
    private String firstNonEmpty(String... values) {
        if (values == null) return null;
        for (String value : values) {
            if (value == null) continue;
            String v = value.trim();
            if (!v.isEmpty() && !"null".equalsIgnoreCase(v)) return v;
        }
        return null;
    }

    private String safeName(String value) {
        String v = safeStr(value).trim();
        return v.isEmpty() ? "servidor" : v;
    }

    /**
     * Empties the in-memory AppCache and every catalog JSON held by App, so MainActivity cannot
     * show a previous account's catalog.
     */
    private void clearOldContentState() {
        try {
            AppCache.getInstance().processarDados(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            AppCache.getInstance().updateEpg(new ArrayList<>());
        } catch (Throwable ignored) {}

        // Each setter has its own try, so a failure in one still lets the remaining fields be
        // reset.
        try { App.getInstance().setLiveJson("[]"); } catch (Throwable ignored) {}
        try { App.getInstance().setVodJson("[]"); } catch (Throwable ignored) {}
        try { App.getInstance().setSeriesJson("[]"); } catch (Throwable ignored) {}
        try { App.getInstance().setEpgJson(null); } catch (Throwable ignored) {}
        try { App.getInstance().setCatLiveJson("[]"); } catch (Throwable ignored) {}
        try { App.getInstance().setCatVodJson("[]"); } catch (Throwable ignored) {}
        try { App.getInstance().setCatSeriesJson("[]"); } catch (Throwable ignored) {}
        try { App.getInstance().setLoginInfoJson(null); } catch (Throwable ignored) {}
    }

    /**
     * Logs in to the chosen server with a 20-second timeout. Missing userInfo, a status other than
     * ACTIVE (any case) or a request error marks the server as failed, clears state and retries,
     * so the next chooseBestServer picks another candidate. On success it stores the login and
     * server state, configures PlayerIptv and starts the full download.
     */
    private void authenticateAndDownloadFull(ServerCandidate selected) {
        final String baseUrl = selected != null ? selected.baseUrl : null;
        final String user = selected != null ? selected.username : null;
        final String pass = selected != null ? selected.password : null;

        updateStatus("Autenticando acesso no servidor...");
        IApi api = createApi(baseUrl);

        disposables.add(api.authentication(user, pass)
                .timeout(20, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(auth -> {
                    if (auth == null || auth.getUserInfo() == null) {
                        Log.w(TAG, "Servidor sem userInfo válido: " + safeName(selected != null ? selected.name : null));
                        markServerAsFailed(selected);
                        clearConnectedServerState();
                        clearOldContentState();
                        updateStatus("Login inválido neste servidor.\nTentando próximo...");
                        scheduleRetry();
                        return;
                    }

                    if (!"ACTIVE".equalsIgnoreCase(safeStr(auth.getUserInfo().getStatus()).trim())) {
                        Log.w(TAG, "Servidor inativo/expirado: status=" + safeStr(auth.getUserInfo().getStatus()));
                        markServerAsFailed(selected);
                        clearConnectedServerState();
                        clearOldContentState();
                        updateStatus("Conta expirada ou inativa.\nTentando próximo servidor...");
                        scheduleRetry();
                        return;
                    }

                    // The old catalog is cleared before the new login is stored, so content from
                    // an earlier server never sits next to this server's login info.
                    clearOldContentState();
                    App.getInstance().setLoginInfoJson(gson.toJson(auth));
                    PreferenceHelper.putString("panel_dns", baseUrl);
                    saveConnectedServerState(baseUrl, user, pass);

                    if (selected != null) {
                        PreferenceHelper.putString("current_server_id", selected.id);
                        PreferenceHelper.putString("current_server_name", selected.name);
                        PreferenceHelper.putString("current_server_expire_raw", firstNonEmpty(selected.rawExpireDate));
                        PreferenceHelper.putString("selected_server_expire_raw", firstNonEmpty(selected.rawExpireDate));
                    }

                    try {
                        PlayerIptv.setApiUrl(this, ensureEndsWithSlash(baseUrl));
                        PlayerIptv.setUsername(this, user);
                        PlayerIptv.setPassword(this, pass);
                    } catch (Throwable ignored) {}

                    // Once a login succeeds, the forced-selection flag and the failed set are
                    // reset, so later starts weigh every server again.
                    PreferenceHelper.putString("force_selected_server", null);
                    failedServerIds.clear();

                    try {
                        if (auth.getUserInfo() != null) {
                            // The panel's raw expiry date takes priority over the server's
                            // exp_date, and the chosen value is written both to PreferenceHelper
                            // and to the default preferences.
                            String exp = firstNonEmpty(selected != null ? selected.rawExpireDate : null, safeStr(auth.getUserInfo().getExpDate()));
                            if (!exp.isEmpty()) {
                                PreferenceHelper.putString("panel_expire_date", exp);
                                PreferenceHelper.putString("expire_date", exp);
                                PreferenceManager.getDefaultSharedPreferences(this)
                                        .edit()
                                        .putString("panel_expire_date", exp)
                                        .putString("expire_date", exp)
                                        .apply();
                                PlayerIptv.setExpirationDate(this, exp);
                            }
                        }
                    } catch (Throwable ignored) {}

                    // The same IApi instance and credentials are used for every download.
                    downloadAllAndEnter(api, user, pass);
                }, th -> {
                    Log.e(TAG, "Auth Error", th);
                    markServerAsFailed(selected);
                    clearConnectedServerState();
                    clearOldContentState();
                    updateStatus("Falha ao conectar no servidor.\nTentando próximo...");
                    scheduleRetry();
                }));
    }

    /**
     * Builds seven requests, each with its own timeout and an empty-list fallback, so a slow or
     * failing part shrinks the result instead of failing the zip. The timeouts are 45 s for live
     * streams, live categories and EPG, 90 s for movies and series, and 60 s for the other
     * category lists. Zip subscribes in its argument order (live, vod, series, catLive, catVod,
     * catSeries, epg), so the "Etapa" messages can appear out of numeric order.
     */
    private void downloadAllAndEnter(IApi api, String user, String pass) {
        updateStatus("Preparando cache inicial...\nPreparando canais, filmes e séries...");

        Single<ArrayList<Stream>> live = api.getLiveStreams(user, pass)
                .doOnSubscribe(d -> updateStatus("Etapa 1/7\nPreparando os canais ao vivo..."))
                .doOnSuccess(list -> updateStatus("Etapa 1/7 concluída\nCanais: " + (list != null ? list.size() : 0)))
                .timeout(45, TimeUnit.SECONDS)
                .onErrorReturnItem(new ArrayList<>());

        Single<ArrayList<Category>> catLive = api.getLiveCategories(user, pass)
                .doOnSubscribe(d -> updateStatus("Etapa 2/7\nPreparando categorias de canais..."))
                .doOnSuccess(list -> updateStatus("Etapa 2/7 concluída\nCategorias TV: " + (list != null ? list.size() : 0)))
                .timeout(45, TimeUnit.SECONDS)
                .onErrorReturnItem(new ArrayList<>());

        Single<ArrayList<Stream>> vod = api.getVodStreams(user, pass)
                .doOnSubscribe(d -> updateStatus("Etapa 3/7\nPreparando os Filmes..."))
                .doOnSuccess(list -> updateStatus("Etapa 3/7 concluída\nFilmes: " + (list != null ? list.size() : 0)))
                .timeout(90, TimeUnit.SECONDS)
                .onErrorReturnItem(new ArrayList<>());

        Single<ArrayList<Category>> catVod = api.getVodCategories(user, pass)
                .doOnSubscribe(d -> updateStatus("Etapa 4/7\nPreparando categorias de filmes..."))
                .doOnSuccess(list -> updateStatus("Etapa 4/7 concluída\nCategorias filmes: " + (list != null ? list.size() : 0)))
                .timeout(60, TimeUnit.SECONDS)
                .onErrorReturnItem(new ArrayList<>());

        // Series use fetchSeriesRobust, which reads the raw body before falling back to the typed
        // call, and failures are logged here before the empty fallback.
        Single<ArrayList<Series>> series = fetchSeriesRobust(api, user, pass)
                .doOnSubscribe(d -> updateStatus("Etapa 5/7\nPreparando as séries..."))
                .doOnSuccess(list -> {
                    int size = list != null ? list.size() : 0;
                    android.util.Log.d("SplashScreenActivity", "Etapa séries concluída via fetchSeriesRobust. size=" + size);
                    updateStatus("Etapa 5/7 concluída\nSéries: " + size);
                })
                .timeout(90, TimeUnit.SECONDS)
                .onErrorReturn(th -> {
                    android.util.Log.e("SplashScreenActivity", "Falha final ao baixar séries", th);
                    return new ArrayList<>();
                });

        Single<ArrayList<Category>> catSeries = api.getSeriesCategories(user, pass)
                .doOnSubscribe(d -> updateStatus("Etapa 6/7\nPreparando categorias de séries..."))
                .doOnSuccess(list -> updateStatus("Etapa 6/7 concluída\nCategorias séries: " + (list != null ? list.size() : 0)))
                .timeout(60, TimeUnit.SECONDS)
                .onErrorReturnItem(new ArrayList<>());

        Single<List<EpgDb>> epg;

        // Low-memory devices skip the EPG request entirely and pass an empty list into the zip.
        if (lowMemoryDevice) {
            epg = Single.fromCallable(() -> {
                updateStatus("Etapa 7/7\nEPG sera carregado sob demanda neste aparelho...");
                return new ArrayList<>();
            });
        } else {
            epg = new PlayerIptv(this).getEpg()
                    .doOnSubscribe(d -> updateStatus("Etapa 7/7\nPreparando o EPG..."))
                    .doOnSuccess(list -> updateStatus("Etapa 7/7 concluída\nEPG: " + (list != null ? list.size() : 0)))
                    .timeout(45, TimeUnit.SECONDS)
                    .onErrorReturn(th -> {
                        Log.w(TAG, "Falha ao carregar EPG na splash", th);
                        return new ArrayList<>();
                    });
        }

        disposables.add(
                Single.zip(live, vod, series, catLive, catVod, catSeries, epg,
                                (l, v, s, cl, cv, cs, e) ->
                                        new FullPack(l, v, s, cl, cv, cs, e))
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .map(pack -> {
                            Log.d(TAG, "DOWNLOAD COMPLETO: Live: " + pack.live.size() + ", Vod: " + pack.vod.size() + ", Series: " + pack.series.size() + ", Epg: " + (pack.epg != null ? pack.epg.size() : 0));

                            // Each series is copied into a Stream with type "series" that carries
                            // its id, name, cover and category, because processarDados receives it
                            // as a Stream list.
                            List<Stream> seriesAsStreams = new ArrayList<>();
                            if (pack.series != null) {
                                for (Series s : pack.series) {
                                    Stream st = new Stream();
                                    st.setStreamId(s.getSeriesId());
                                    st.setName(s.getName());
                                    st.setStreamIcon(s.getCover());
                                    st.setCategoryId(s.getCategoryId());
                                    st.setStreamType("series");
                                    seriesAsStreams.add(st);
                                }
                            }

                            updateStatus("Processando dados e montando cache local...");
                            // The catalog goes into the in-memory AppCache first, and then each
                            // list is serialized into App as JSON. On low-memory devices, or when
                            // no EPG arrived, the EPG JSON is set to null.
                            AppCache.getInstance().processarDados(pack.vod, seriesAsStreams, pack.live, pack.catSeries);
                            AppCache.getInstance().updateEpg(pack.epg);
                            Log.d(TAG, "CACHE RAM: Dados processados e prontos para uso.");

                            App.getInstance().setLiveJson(gson.toJson(pack.live));
                            App.getInstance().setVodJson(gson.toJson(pack.vod));
                            App.getInstance().setSeriesJson(gson.toJson(pack.series));

                            App.getInstance().setCatLiveJson(gson.toJson(pack.catLive));
                            App.getInstance().setCatVodJson(gson.toJson(pack.catVod));
                            App.getInstance().setCatSeriesJson(gson.toJson(pack.catSeries));

                            if (!lowMemoryDevice && pack.epg != null && !pack.epg.isEmpty()) {
                                App.getInstance().setEpgJson(gson.toJson(pack.epg));
                            } else {
                                App.getInstance().setEpgJson(null);
                            }

                            return true;
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ok -> {
                            updateStatus("Tudo pronto!\nRedirecionando para  tela inicial...");
                            goToMain(user, pass);
                        }, th -> {
                            // An error in building the cache still opens MainActivity, with
                            // whatever AppCache and App held at that point.
                            Log.e(TAG, "Erro no download completo", th);
                            goToMain(user, pass);
                        })
        );
    }

    /**
     * Tries the raw get_series body first. An error from that request or from parseSeriesBody
     * switches to the typed getSeries call, whose null result becomes an empty list.
     */
    private Single<ArrayList<Series>> fetchSeriesRobust(IApi api, String user, String pass) {
        return api.getSeriesRaw(user, pass, "get_series")
                .subscribeOn(Schedulers.io())
                .map(body -> parseSeriesBody(body))
                .onErrorResumeNext(th -> {
                    // Errors from the typed fallback are not caught here; downloadAllAndEnter
                    // turns them into an empty list.
                    Log.w(TAG, "getSeriesRaw falhou, tentando getSeries tipado", th);
                    return api.getSeries(user, pass)
                            .map(list -> list != null ? list : new ArrayList<>());
                });
    }

    /**
     * Reads the body as text, accepts a bare array or one wrapped under a known key, and builds a
     * Series for each object with a positive id and a non-blank name. For example,
     * {"data":[{"series_id":"12","title":"X"},{"id":"0","name":"Y"}]} yields one Series with id 12
     * and name "X". Invalid JSON throws, which sends fetchSeriesRobust to its fallback.
     */
    private ArrayList<Series> parseSeriesBody(ResponseBody body) throws Exception {
        ArrayList<Series> out = new ArrayList<>();

        if (body == null) return out;

        String raw = body.string();
        if (raw == null) return out;
        raw = raw.trim();

        android.util.Log.d(TAG, "getSeriesRaw body length=" + raw.length());

        // An empty body, "[]" or "null" returns an empty list without parsing.
        if (raw.isEmpty() || "[]".equals(raw) || "null".equalsIgnoreCase(raw)) {
            android.util.Log.w(TAG, "Resposta bruta de séries vazia: " + raw);
            return out;
        }

        JsonElement root = JsonParser.parseString(raw);

        JsonArray arr = extractJsonArray(root);

        if (arr == null) {
            android.util.Log.w(TAG, "Resposta de séries sem array reconhecível.");
            return out;
        }

        for (JsonElement item : arr) {
            if (item == null || !item.isJsonObject()) continue;

            JsonObject obj = item.getAsJsonObject();

            Integer seriesId = readInt(obj,
                    "series_id",
                    "stream_id",
                    "id",
                    "vod_id"
            );

            // Items without a usable numeric id are dropped, because the id becomes the stream id
            // in AppCache.
            if (seriesId == null || seriesId <= 0) continue;

            String name = readString(obj,
                    "name",
                    "title"
            );

            if (name == null || name.trim().isEmpty()) continue;

            Series s = new Series();
            s.setSeriesId(seriesId);
            s.setName(name);

            // For each field, the first non-empty key in the listed order wins; the cover also has
            // "\/" turned into "/".
            s.setCover(cleanJsonUrl(readString(obj,
                    "cover",
                    "cover_big",
                    "poster",
                    "image",
                    "thumbnail",
                    "stream_icon"
            )));

            s.setCategoryId(readString(obj,
                    "category_id",
                    "categoryId",
                    "category"
            ));

            s.setPlot(readString(obj,
                    "plot",
                    "overview",
                    "description",
                    "synopsis"
            ));

            s.setCast(readString(obj,
                    "cast",
                    "actors",
                    "starring"
            ));

            s.setDirector(readString(obj,
                    "director",
                    "directors",
                    "creator"
            ));

            s.setGenre(readString(obj,
                    "genre",
                    "genres",
                    "category_name"
            ));

            s.setReleaseDate(readString(obj,
                    "releaseDate",
                    "release_date",
                    "first_air_date",
                    "air_date"
            ));

            s.setLastModified(readString(obj,
                    "last_modified",
                    "lastModified",
                    "updated_at",
                    "last_update"
            ));

            s.setRating(readString(obj,
                    "rating",
                    "vote_average",
                    "imdb_rating"
            ));

            out.add(s);
        }

        android.util.Log.d(TAG, "parseSeriesBody() size=" + out.size());

        return out;
    }

    /**
     * Returns the root itself when it is an array. For an object, it returns the first array found
     * under data, items, results, series or list, in that order. It returns null for anything
     * else.
     */
    private JsonArray extractJsonArray(JsonElement root) {
        if (root == null || root.isJsonNull()) return null;

        if (root.isJsonArray()) {
            return root.getAsJsonArray();
        }

        if (!root.isJsonObject()) return null;

        JsonObject obj = root.getAsJsonObject();

        String[] keys = new String[]{
                "data",
                "items",
                "results",
                "series",
                "list"
        };

        for (String key : keys) {
            JsonElement child = obj.get(key);
            if (child != null && child.isJsonArray()) {
                return child.getAsJsonArray();
            }
        }

        return null;
    }

    /**
     * Returns the first key whose value parses as an int. Values that are not numbers fall through
     * to the next key, so {"series_id":"abc","id":"7"} gives 7. Returns null when no key
     * qualifies.
     */
    private Integer readInt(JsonObject obj, String... keys) {
        for (String key : keys) {
            JsonElement el = obj.get(key);
            if (el == null || el.isJsonNull()) continue;

            try {
                String raw = el.getAsString();
                if (raw == null) continue;
                raw = raw.trim();
                if (raw.isEmpty() || "null".equalsIgnoreCase(raw)) continue;
                return Integer.parseInt(raw);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Returns the first key whose value reads as a non-blank string other than "null", trimmed.
     * Values that cannot be read as a string, such as nested objects, throw inside the try and
     * fall through to the next key.
     */
    private String readString(JsonObject obj, String... keys) {
        for (String key : keys) {
            JsonElement el = obj.get(key);
            if (el == null || el.isJsonNull()) continue;

            try {
                String raw = el.getAsString();
                if (raw == null) continue;
                raw = raw.trim();
                if (!raw.isEmpty() && !"null".equalsIgnoreCase(raw)) {
                    return raw;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Blank text becomes null and escaped slashes "\/" become "/".
     */
    private String cleanJsonUrl(String url) {
        if (url == null) return null;
        String trimmed = url.trim();
        if (trimmed.isEmpty()) return null;
        return trimmed.replace("\\/", "/");
    }

    private boolean safeBool(Boolean b) {
        return b != null && b;
    }

    private String safeStr(String s) {
        return s == null ? "" : s;
    }

    /**
     * Looks up a public no-argument getMessage on the object's runtime class. A null object, a
     * missing method or any exception gives "".
     */
    private String tryGetMessage(Object auth) {
        try {
            java.lang.reflect.Method m = auth.getClass().getMethod("getMessage");
            Object v = m.invoke(auth);
            return v == null ? "" : String.valueOf(v).trim();
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * Reads the status text and expiry date by reflection. The same status text goes to four keys
     * in both the default preferences and PreferenceHelper, and the expiry to two keys in each, as
     * well as to PlayerIptv. Each part is written only when it is non-empty.
     */
    private void savePanelStatusAndExpire(Object auth) {
        try {
            String statusText = safeStr(tryGetStringMethod(auth, "getStatusText"));
            String expireDate = safeStr(tryGetStringMethod(auth, "getExpireDate"));

            // When the answer has no status text, the panel's message is shown instead.
            if (statusText.isEmpty()) {
                statusText = safeStr(tryGetMessage(auth));
            }

            android.content.SharedPreferences def =
                    android.preference.PreferenceManager.getDefaultSharedPreferences(this);
            android.content.SharedPreferences.Editor defEd = def.edit();

            if (!statusText.isEmpty()) {
                defEd.putString("home_status_text", statusText);
                defEd.putString("status_text", statusText);
                defEd.putString("welcome_text", statusText);
                defEd.putString("status", statusText);

                PreferenceHelper.putString("home_status_text", statusText);
                PreferenceHelper.putString("status_text", statusText);
                PreferenceHelper.putString("welcome_text", statusText);
                PreferenceHelper.putString("status", statusText);
            }

            if (!expireDate.isEmpty()) {
                defEd.putString("panel_expire_date", expireDate);
                PreferenceHelper.putString("panel_expire_date", expireDate);

                defEd.putString("expire_date", expireDate);
                PreferenceHelper.putString("expire_date", expireDate);

                try {
                    PlayerIptv.setExpirationDate(this, expireDate);
                } catch (Throwable ignored) {}
            }

            // The default-preferences edits are committed together here; the PreferenceHelper
            // writes above are separate calls.
            defEd.apply();
        } catch (Throwable ignored) {}
    }

    /**
     * Returns the trimmed result of the named public no-argument method, or "" for a null target,
     * a missing method, a null result or any exception.
     */
    private String tryGetStringMethod(Object target, String methodName) {
        if (target == null) return "";
        try {
            java.lang.reflect.Method m = target.getClass().getMethod(methodName);
            Object v = m.invoke(target);
            return v == null ? "" : String.valueOf(v).trim();
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * Runs at most once. It passes the credentials to MainActivity as extras and finishes the
     * splash so that Back does not return to it.
     */
    private void goToMain(String user, String pass) {
        if (alreadyGoToMain) return;
        alreadyGoToMain = true;

        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
        intent.putExtra("username", user);
        intent.putExtra("password", pass);
        startActivity(intent);
        finish();
    }

    /**
     * Clears the current-server record and both raw expiry keys, and blanks the PlayerIptv URL and
     * credentials, so nothing points at a server that has not been confirmed.
     */
    private void clearConnectedServerState() {
        PreferenceHelper.clearCurrentServer();
        PreferenceHelper.putString("current_server_expire_raw", null);
        PreferenceHelper.putString("selected_server_expire_raw", null);

        try {
            PlayerIptv.setApiUrl(this, "");
            PlayerIptv.setUsername(this, "");
            PlayerIptv.setPassword(this, "");
        } catch (Throwable ignored) {}
    }

    /**
     * Always stores the connected URL and credentials. The selected server's id and name are
     * copied into the current-server record only when URL, user and password all match the saved
     * selection; otherwise they are saved as null.
     */
    private void saveConnectedServerState(String connectedBaseUrl, String connectedUser, String connectedPass) {
        String normalizedUrl = normalizeServerBaseUrl(connectedBaseUrl);
        PreferenceHelper.putString("panel_dns", normalizedUrl);
        PreferenceHelper.saveCredentials(connectedUser, connectedPass);

        String selectedId = PreferenceHelper.getString("selected_server_id", null);
        String selectedName = PreferenceHelper.getString("selected_server_name", null);
        String selectedDns = normalizeServerBaseUrl(PreferenceHelper.getString("selected_server_dns", null));
        String selectedUser = PreferenceHelper.getString("selected_server_user", null);
        String selectedPass = PreferenceHelper.getString("selected_server_pass", null);

        String currentId = null;
        String currentName = null;

        if (normalizeServerBaseUrl(normalizedUrl).equals(selectedDns)
                && safeEqualsSimple(connectedUser, selectedUser)
                && safeEqualsSimple(connectedPass, selectedPass)) {
            currentId = selectedId;
            currentName = selectedName;
        }

        PreferenceHelper.saveCurrentServer(currentId, currentName, normalizedUrl, connectedUser, connectedPass);
    }

    private String normalizeServerBaseUrl(String value) {
        if (value == null) return "";
        String v = value.trim();
        if (v.isEmpty()) return "";

        if (!v.startsWith("http://") && !v.startsWith("https://")) {
            v = "http://" + v;
        }

        return v.endsWith("/") ? v : (v + "/");
    }

    /**
     * Two nulls count as equal, and a single null never matches. Other values are compared trimmed
     * and ignoring case.
     */
    private boolean safeEqualsSimple(String a, String b) {
        if (a == null && b == null) return true;
        if (a == null || b == null) return false;
        return a.trim().equalsIgnoreCase(b.trim());
    }

    /**
     * A server taken from the playlist answer or built from the panel fallback. Its id is the key
     * used in failedServerIds.
     */
    private static class ServerCandidate {
        String id;
        String name;
        String baseUrl;
        String username;
        String password;
        /**
         * rawExpireDate keeps the panel's text for storing in preferences, while expireAtMillis is
         * the parsed value: null means unknown, and 0 comes from a day count of zero or less.
         */
        String rawExpireDate;
        Long expireAtMillis;
        /**
         * Set from the JSON status fields or by markServerAsFailed. It overrides the date check in
         * isExpired.
         */
        boolean explicitExpired;

        /**
         * A candidate is usable only when URL, user and password are all non-blank.
         */
        boolean isValid() {
            return baseUrl != null
                    && !baseUrl.trim().isEmpty()
                    && username != null
                    && !username.trim().isEmpty()
                    && password != null
                    && !password.trim().isEmpty();
        }

        /**
         * An expiry of 0 alone does not count as expired here; such entries are caught earlier
         * through explicitExpired, which isExpiredFromJson sets for 0.
         */
        boolean isExpired() {
            if (explicitExpired) return true;
            return expireAtMillis != null
                    && expireAtMillis > 0L
                    && expireAtMillis < System.currentTimeMillis();
        }
    }

    /**
     * Carries the seven zipped results from downloadAllAndEnter into the cache-building step.
     */
    static class FullPack {
        final ArrayList<Stream> live;
        final ArrayList<Stream> vod;
        final ArrayList<Series> series;

        final ArrayList<Category> catLive;
        final ArrayList<Category> catVod;
        final ArrayList<Category> catSeries;

        final List<EpgDb> epg;

        /**
         * Because null arguments become empty lists, the map step can call size() and serialize
         * each list without checks.
         */
        FullPack(ArrayList<Stream> l,
                 ArrayList<Stream> v,
                 ArrayList<Series> s,
                 ArrayList<Category> cl,
                 ArrayList<Category> cv,
                 ArrayList<Category> cs,
                 List<EpgDb> e) {
            // Nunca deixar listas nulas
            this.live = (l != null ? l : new ArrayList<>());
            this.vod = (v != null ? v : new ArrayList<>());
            this.series = (s != null ? s : new ArrayList<>());
            this.catLive = (cl != null ? cl : new ArrayList<>());
            this.catVod = (cv != null ? cv : new ArrayList<>());
            this.catSeries = (cs != null ? cs : new ArrayList<>());
            this.epg = (e != null ? e : new ArrayList<>());
        }
    }
}
