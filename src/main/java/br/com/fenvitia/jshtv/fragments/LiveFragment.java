/*
 * Shows the live TV tab: a two-level list of categories and then one category's channels, beside a
 * small preview player that can be handed off to a fullscreen activity. populateLiveList parses
 * the cached live and category JSON on a worker thread. mapStreamsToModels turns the streams into
 * list items with built URLs, and setModels groups them and restarts the saved channel through
 * playChannel. The preview player comes from the App singleton and is released and re-created
 * around menu tab switches, the fullscreen handoff, pause and destroy. Delayed recovery runnables
 * share one main-thread handler and carry a start version, so old ones stop once a newer channel
 * starts. The saved channelActual object and a START_STREAM preference flag link this tab to the
 * fullscreen screen.
 */
package br.com.fenvitia.jshtv.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.activities.LiveFullscreenActivity;
import br.com.fenvitia.jshtv.adapters.MainLiveListAdapter;
import br.com.fenvitia.jshtv.auth.App;
import br.com.fenvitia.jshtv.auth.PreferenceHelper;
import br.com.fenvitia.jshtv.databinding.FragmentLiveBinding;
import br.com.fenvitia.jshtv.interfaces.KeyPressedListener;
import br.com.fenvitia.jshtv.interfaces.LiveFragmentListener;
import br.com.fenvitia.jshtv.interfaces.MainActivityListener;
import br.com.fenvitia.jshtv.interfaces.MainListChannelsListener;
import br.com.fenvitia.jshtv.models.adapters.ItemMainLiveListModel;
import br.com.fenvitia.jshtv.models.fragments.LiveFragmentModel;
import br.com.fenvitia.jshtv.utils.EpgFallbackHelper;
import br.com.fenvitia.jshtv.utils.PreviewFullscreenFocusController;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import p001a.p002b.iptvplayerbase.Model.xtream.Category;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.PlayerIptv;
import p001a.p002b.iptvplayerbase.Utils.ParentalUtils;
import p001a.p002b.iptvplayerbase.exoplayer.PlayerIptvExoplayer;

/**
 * Receives list clicks, key events and focus callbacks from PreviewFullscreenFocusController.
 * Fields change only on the main thread; the JSON and EPG worker threads read preferences and post
 * their results back.
 */
public class LiveFragment extends Fragment implements MainListChannelsListener, LiveFragmentListener, KeyPressedListener, PreviewFullscreenFocusController.Callback {

    /**
     * Extra keys holding the same text as the literals that changePlayerFullscreen puts on the
     * LiveFullscreenActivity intent.
     */
    public static final String EXTRA_FROM_PREVIEW = "from_preview";
    public static final String EXTRA_PREVIEW_URL = "url_preview";
    /**
     * Argument passed to mPlayer.lifeCycle by ensurePreviewPlayerStarted when the wrapper has no
     * underlying ExoPlayer yet.
     */
    private static final int PLAYER_LIFECYCLE_START = 256;
    private static final String TAG = "LiveFragment";

    private FragmentLiveBinding mBinding;
    private LiveFragmentModel mModel;

    /**
     * Preview player wrapper. ensureLocalExoplayer replaces it and resetSharedPlayerInstance sets
     * it to null, so code checks it again after either call.
     */
    private PlayerIptvExoplayer mPlayer;
    /**
     * Attach context, used by bindList and the populate callback when getContext() returns null.
     */
    private Context mSafeContext;
    /**
     * The list currently bound to the adapter: either mCategoryItems or one bucket of
     * mChannelsByCategory. channelClicked positions index into it.
     */
    private List<ItemMainLiveListModel> mChannels;
    private final List<ItemMainLiveListModel> mAllChannels = new ArrayList<>();
    private final List<ItemMainLiveListModel> mCategoryItems = new ArrayList<>();
    /**
     * Maps a category name to its channels in insertion order: server category order first, then
     * names seen only on channels. It is keyed by name, so two server ids with the same name share
     * one bucket.
     */
    private final Map<String, List<ItemMainLiveListModel>> mChannelsByCategory = new LinkedHashMap<>();
    /**
     * True while the category level is bound. It drives click handling, the header text, BACK
     * handling and whether focus may move to the preview.
     */
    private boolean mShowingCategories = true;
    private String mCurrentCategoryName = null;
    private TextView mListTitle;
    private TextView mListHint;

    private App authApp;
    /**
     * Used for changeChannel, the streamWatched report and the list adapter. It is built in
     * onCreateView when the factory did not supply one.
     */
    private PlayerIptv mPlayerIptv;
    private ImageView mMiniLogo;
    private TextView mMiniName;
    private TextView mMiniEpg;
    private View mMiniLabel;

    private ImageView mPreviewLoading;
    private TextView mPreviewLoadingText;
    /**
     * Ordered URL variants for the channel in the preview, plus the index of the one now playing.
     * tryNextPreviewFormat advances the index on each player error.
     */
    private final List<String> mCurrentFormatCandidates = new ArrayList<>();
    private int mCurrentFormatIndex = 0;

    /**
     * URL that the pending recovery and watchdog runnables were armed for. A runnable whose URL no
     * longer matches returns without acting.
     */
    private String mPendingPreviewUrl;
    /**
     * Item the preview is playing. preparePreviewFormatCandidates sets it, and format fallback
     * rewrites its URL.
     */
    private ItemMainLiveListModel mCurrentPreviewItem;

    /**
     * Start-recovery and video-watchdog runnables, kept so they can be removed from
     * mPreviewRecoveryHandler.
     */
    private Runnable mPreviewRecoveryRunnable;
    private Runnable mPreviewVideoRecoveryRunnable;
    /**
     * Channel remembered when the menu hides the tab. While the hidden flag is set, repeated hides
     * do nothing and onResume defers to onPreviewShownByMainMenu.
     */
    private ItemMainLiveListModel mPreviewItemBeforeMenu;
    private boolean mPreviewHiddenByMainMenu = false;
    /**
     * Incremented by every playChannel call. Runnables and the EPG thread capture it and do
     * nothing once it has moved on. Example: channel A starts at version 3 and B at version 4; A's
     * delayed recovery sees 3 != 4 and returns.
     */
    private int mPreviewStartVersion = 0;

    /**
     * Set once a first frame or a video size above 1x1 arrives. The watchdog combines it with the
     * last-recovery time to limit audio-only recoveries.
     */
    private boolean mPreviewVideoFrameRendered = false;
    private long mLastPreviewVideoRecoveryAt = 0L;

    /**
     * True from changePlayerFullscreen until the next onResume or the fullscreen-return reload.
     * While it is set, the player listener ignores events and onPause and onDestroy leave the
     * player alone.
     */
    private boolean isFullscreenRequested = false;

    /**
     * populateLiveList removes any pending post of this runnable before it starts loading.
     */
    private Handler retriesPopulateHandler = new Handler(Looper.getMainLooper());
    private Runnable retriesPopulateRunnable;
    /**
     * URL last passed to play for the preview. It is compared with clicked items to detect the
     * same channel, and with the saved channel on resume.
     */
    private String mUrlActualStream = null;
    private MainActivityListener mMainActivityListener;

    /**
     * No-argument constructor, which Android uses when it re-creates the fragment. In that case
     * mModel and mPlayerIptv are created in onCreateView, and mMainActivityListener stays null.
     */
    public LiveFragment() {
        retriesPopulateRunnable = () -> {
            populateLiveList(getContext());
        };
    }

    /**
     * Chained to this() so the retry runnable exists before the model is built from this fragment.
     */
    public LiveFragment(PlayerIptv playerIptv, MainActivityListener mainActivityListener) {
        this();
        mModel = new LiveFragmentModel(this);
        mPlayerIptv = playerIptv;
        mMainActivityListener = mainActivityListener;
    }

    public static LiveFragment newInstance(PlayerIptv playerIptv, MainActivityListener mainActivityListener) {
        return new LiveFragment(playerIptv, mainActivityListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mSafeContext = context;
    }

    /**
     * The order matters here. The views are looked up before ensureLocalExoplayer and
     * configureTvFocus use them. START_STREAM is checked before the list loads, and the list load
     * ends in setModels, which also starts the saved channel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_live, container, false);

        if (this.mModel == null) this.mModel = new LiveFragmentModel(this);
        mBinding.setModel(this.mModel);

        if (getContext() != null) {
            // Initialized here, before populateLiveList and playChannel read panel_dns and the
            // saved credentials through PreferenceHelper.
            PreferenceHelper.init(getContext().getApplicationContext());
        }

        // Uses the hosting activity's application when it is an App, otherwise the static App
        // instance. authApp supplies the cached live and category JSON.
        if (getActivity() != null && getActivity().getApplication() instanceof App) {
            authApp = (App) getActivity().getApplication();
        } else {
            authApp = App.getInstance();
        }

        // When the fragment was re-created without the factory, it builds its own PlayerIptv from
        // the application context.
        if (mPlayerIptv == null && getContext() != null) {
            mPlayerIptv = new PlayerIptv(getContext().getApplicationContext());
        }

        View root = mBinding.getRoot();
        mMiniLogo = root.findViewById(R.id.textView3);
        mMiniName = root.findViewById(R.id.textView5);
        mMiniEpg = root.findViewById(R.id.textView5_epg);
        mMiniLabel = root.findViewById(R.id.player_label);
        mListTitle = root.findViewById(R.id.txtListTitle);
        mListHint = root.findViewById(R.id.txtListHint);
        mPreviewLoading = root.findViewById(R.id.preview_loading_image);
        mPreviewLoadingText = root.findViewById(R.id.preview_loading_text);

        Log.d(TAG, "findViewById: label=" + (mMiniLabel != null)
                + " logo=" + (mMiniLogo != null)
                + " name=" + (mMiniName != null)
                + " epg=" + (mMiniEpg != null));

        ensureLocalExoplayer(mBinding.player);
        configureTvFocus();
        checkPlayerMustBeReseted();
        populateLiveList(getContext());

        return root;
    }

    /**
     * Registers the one listener that drives the loading overlay, the video watchdog and format
     * fallback. ensureLocalExoplayer calls this again each time mPlayer is replaced, so the new
     * instance also reports here.
     */
    private void setupPreviewPlayerEvents() {
        if (mPlayer == null) return;

        mPlayer.setEventListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Durante o handoff para fullscreen os estados do preview são ignorados.
                if (isFullscreenRequested) {
                    Log.d(TAG, "Preview listener ignorando estado durante handoff para fullscreen: " + state);
                    return;
                }

                // BUFFERING shows the overlay. READY hides it and arms the watchdog for sound
                // without picture. IDLE and ENDED drop the watchdog and hide the overlay.
                if (state == Player.STATE_BUFFERING) {
                    setPreviewLoading(true, "Carregando canal...");
                } else if (state == Player.STATE_READY) {
                    setPreviewLoading(false, null);

                    // Pronto para tocar: vigia se o vídeo chega a renderizar o primeiro quadro.
                    if (mCurrentPreviewItem != null && mUrlActualStream != null) {
                        schedulePreviewVideoWatchdog(mCurrentPreviewItem, mUrlActualStream, mPreviewStartVersion);
                    }
                } else if (state == Player.STATE_IDLE || state == Player.STATE_ENDED) {
                    cancelPreviewVideoRecovery();
                    setPreviewLoading(false, null);
                }
            }

            @Override
            public void onRenderedFirstFrame() {
                mPreviewVideoFrameRendered = true;
                cancelPreviewVideoRecovery();
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                // A size above 1x1 counts as video even if onRenderedFirstFrame was not received.
                if (videoSize.width > 1 && videoSize.height > 1) {
                    mPreviewVideoFrameRendered = true;
                    cancelPreviewVideoRecovery();
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isFullscreenRequested) return;
                // Only the start-recovery runnable is cleared here. The video watchdog stays
                // armed, because playing does not prove there is a picture.
                if (isPlaying) {
                    cancelPendingPreviewStartRecovery();
                    setPreviewLoading(false, null);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Both runnables are cancelled first, so a failed start is handled by format
                // fallback rather than retried on the same URL.
                cancelPreviewRecovery();

                if (isFullscreenRequested) {
                    Log.d(TAG, "Preview listener ignorando erro durante handoff para fullscreen: " + error.getMessage());
                    return;
                }

                Log.e(TAG, "Preview player error", error);

                // Tries the next URL variant. When all variants are used up, the overlay stays
                // visible with the no-signal message and nothing is retried.
                if (tryNextPreviewFormat(error)) {
                    return;
                }

                setPreviewLoading(true, "Canal sem sinal...");
            }
        });
    }

    /**
     * Creates the underlying ExoPlayer only when getPlayer() is null, so calling this on a running
     * player does nothing. Failures are logged and left for the caller's null check.
     */
    private void ensurePreviewPlayerStarted() {
        if (mPlayer == null) return;

        try {
            if (mPlayer.getPlayer() == null) {
                Log.d(TAG, "ensurePreviewPlayerStarted: inicializando ExoPlayer do preview");
                mPlayer.lifeCycle(PLAYER_LIFECYCLE_START);
            }
        } catch (Exception e) {
            Log.e(TAG, "ensurePreviewPlayerStarted: erro ao iniciar player do preview", e);
        }
    }

    /**
     * Arms a one-shot check 1800 ms after a play call. If by then there is no ExoPlayer, or it is
     * not playing, the local player is re-attached, started and told to play the same URL again. A
     * blank URL arms nothing.
     */
    private void schedulePreviewRecovery(ItemMainLiveListModel item, String url, int startVersion) {
        cancelPreviewRecovery();

        if (url == null || url.trim().isEmpty()) {
            return;
        }

        // Stored so that a later schedule or cancel for another URL makes this runnable exit.
        mPendingPreviewUrl = url;

        mPreviewRecoveryRunnable = () -> {
            // A versão impede que recuperações antigas mexam num preview já reiniciado.
            if (!isAdded() || isFullscreenRequested || mPlayer == null) return;
            if (startVersion != mPreviewStartVersion) return;
            if (!url.equals(mPendingPreviewUrl)) return;

            try {
                boolean noPlayer = mPlayer.getPlayer() == null;
                boolean notPlaying = !mPlayer.isPlaying();

                // A missing player and a player that has not started both lead to one more play
                // call; no further retry is armed from here.
                if (noPlayer || notPlaying) {
                    Log.w(TAG, "schedulePreviewRecovery: preview ainda nao iniciou, rearmando player"
                            + " | version=" + startVersion
                            + " | url=" + url);

                    ensureLocalExoplayer(mBinding != null ? mBinding.player : null);
                    ensurePreviewPlayerStarted();

                    mPlayer.play(url);
                }
            } catch (Exception e) {
                Log.e(TAG, "schedulePreviewRecovery: erro ao recuperar preview", e);
            }

        };

        mPreviewRecoveryHandler.postDelayed(mPreviewRecoveryRunnable, 1800);
    }


    /**
     * Removes only the start-recovery runnable. It is called when playback begins, so the video
     * watchdog stays armed.
     */
    private void cancelPendingPreviewStartRecovery() {
        if (mPreviewRecoveryRunnable != null) {
            mPreviewRecoveryHandler.removeCallbacks(mPreviewRecoveryRunnable);
            mPreviewRecoveryRunnable = null;
        }
    }

    /**
     * Full reset before a new start or a teardown: both runnables are removed and the pending URL
     * is cleared.
     */
    private void cancelPreviewRecovery() {
        cancelPendingPreviewStartRecovery();
        cancelPreviewVideoRecovery();
        mPendingPreviewUrl = null;
    }

    private void cancelPreviewVideoRecovery() {
        if (mPreviewVideoRecoveryRunnable != null) {
            mPreviewRecoveryHandler.removeCallbacks(mPreviewVideoRecoveryRunnable);
            mPreviewVideoRecoveryRunnable = null;
        }
    }

    /**
     * Returns true once the listener has seen a frame or a real size. Otherwise it asks the
     * ExoPlayer for its current video size, where 1 pixel or less in either direction means no
     * video. Any exception also reads as no video.
     */
    private boolean hasPreviewVideoFrame() {
        try {
            if (mPreviewVideoFrameRendered) return true;
            if (mPlayer == null || mPlayer.getPlayer() == null) return false;

            VideoSize videoSize = mPlayer.getPlayer().getVideoSize();
            return videoSize != null && videoSize.width > 1 && videoSize.height > 1;
        } catch (Exception e) {
            Log.w(TAG, "hasPreviewVideoFrame", e);
            return false;
        }
    }

    /**
     * Arms a check for sound without picture 2200 ms out. It acts only when the player is playing
     * and READY but hasPreviewVideoFrame is false, and at most once per 3500 ms. Recovery discards
     * the App instance, builds and starts a new one, plays the URL again and re-arms itself. A
     * fresh check is also armed whenever the listener later sees READY.
     */
    private void schedulePreviewVideoWatchdog(ItemMainLiveListModel item, String url, int startVersion) {
        cancelPreviewVideoRecovery();

        if (url == null || url.trim().isEmpty()) return;

        mPendingPreviewUrl = url;

        mPreviewVideoRecoveryRunnable = () -> {
            // O watchdog só recupera o preview se realmente estiver com áudio e sem vídeo.
            // Não age enquanto o handoff para fullscreen está em andamento.
            if (!isAdded() || isFullscreenRequested || mPlayer == null || mPlayer.getPlayer() == null) return;
            if (startVersion != mPreviewStartVersion) return;
            if (!url.equals(mPendingPreviewUrl)) return;

            // Example: a recovery at t=10000 stores that time. A check at t=12200 gives 2200 <
            // 3500 and exits; a check at t=13600 may act again.
            long now = System.currentTimeMillis();
            if (now - mLastPreviewVideoRecoveryAt < PREVIEW_VIDEO_RECOVERY_COOLDOWN_MS) return;

            try {
                // A player that is playing and READY while hasPreviewVideoFrame is false is
                // treated as sound without picture.
                boolean audioOnly = mPlayer.isPlaying()
                        && mPlayer.getPlayer().getPlaybackState() == Player.STATE_READY;

                if (audioOnly && !hasPreviewVideoFrame()) {
                    mLastPreviewVideoRecoveryAt = now;

                    Log.w(TAG, "schedulePreviewVideoWatchdog: preview com audio sem video | url=" + url);

                    setPreviewLoading(true, "Recuperando imagem...");

                    // The App instance is discarded rather than replayed, so ensureLocalExoplayer
                    // fetches a new instance bound to the binding's PlayerView.
                    resetSharedPlayerInstance("preview_audio_only_recovery");
                    ensureLocalExoplayer(mBinding != null ? mBinding.player : null);
                    ensurePreviewPlayerStarted();
                    // Reset so hasPreviewVideoFrame judges the new instance, not the old one.
                    mPreviewVideoFrameRendered = false;
                    if (mPlayer != null) {
                        mPlayer.play(url);
                        schedulePreviewVideoWatchdog(item, url, startVersion);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "schedulePreviewVideoWatchdog: erro ao recuperar preview", e);
            }

        };

        mPreviewRecoveryHandler.postDelayed(mPreviewVideoRecoveryRunnable, PREVIEW_VIDEO_RECOVERY_DELAY_MS);
    }

    /**
     * Posts to the UI thread, so player callbacks and worker code can call it; it does nothing
     * once the fragment has no activity. A null or blank message keeps the previous text, and
     * hiding also stops the dots animation.
     */
    private void setPreviewLoading(boolean show, String message) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            try {
                if (mPreviewLoading != null) {
                    if (show) {
                        mPreviewLoading.setVisibility(View.VISIBLE);
                        mPreviewLoading.setImageResource(R.drawable.load_dots_anim);
                        if (mPreviewLoading.getDrawable() instanceof android.graphics.drawable.AnimationDrawable) {
                            ((android.graphics.drawable.AnimationDrawable) mPreviewLoading.getDrawable()).start();
                        }
                    } else {
                        if (mPreviewLoading.getDrawable() instanceof android.graphics.drawable.AnimationDrawable) {
                            ((android.graphics.drawable.AnimationDrawable) mPreviewLoading.getDrawable()).stop();
                        }
                        mPreviewLoading.setVisibility(View.GONE);
                    }
                }

                if (mPreviewLoadingText != null) {
                    if (message != null && !message.trim().isEmpty()) {
                        mPreviewLoadingText.setText(message);
                    }
                    mPreviewLoadingText.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                Log.e(TAG, "setPreviewLoading erro", e);
            }
        });
    }

    /**
     * Libera a instância compartilhada do ExoPlayer e solta a referência local.
     */
    private void resetSharedPlayerInstance(String reason) {
        // Clears the player held by the App singleton, then drops mPlayer even if that fails.
        // Callers must run ensureLocalExoplayer before using the player again.
        try {
            br.com.fenvitia.jshtv.App app = br.com.fenvitia.jshtv.App.getInstance();
            if (app != null) {
                Log.d(TAG, "resetSharedPlayerInstance: " + reason);
                app.clearPlayerIptvExoplayerInstance();
            }
        } catch (Exception e) {
            Log.w(TAG, "resetSharedPlayerInstance falhou: " + reason, e);
        }
        mPlayer = null;
    }

    /**
     * On every call, fetches the player from the App singleton for this PlayerView, switches
     * output to that view and replaces mPlayer. Without an App it keeps an existing mPlayer or
     * constructs one. Controls are hidden and the preview listener is registered again on the
     * resulting instance. Without a context or view nothing happens; after an exception a player
     * is constructed directly only if mPlayer is still null.
     */
    private void ensureLocalExoplayer(PlayerView playerView) {
        if (getContext() == null || playerView == null) return;
        try {
            br.com.fenvitia.jshtv.App app = br.com.fenvitia.jshtv.App.getInstance();
            if (app != null) {
                mPlayer = app.getPlayerIptvExoplayerInstance(getContext().getApplicationContext(), playerView, null);
                app.switchExoplayer(playerView, false);
            } else if (mPlayer == null) {
                mPlayer = new PlayerIptvExoplayer(getContext().getApplicationContext(), playerView, null);
            }

            if (mPlayer != null) {
                mPlayer.useControls(false);
                setupPreviewPlayerEvents();
            }
        } catch (Exception e) {
            Log.e(TAG, "ensureLocalExoplayer: erro ao anexar player compartilhado", e);
            if (mPlayer == null) {
                mPlayer = new PlayerIptvExoplayer(getContext().getApplicationContext(), playerView, null);
                mPlayer.useControls(false);
                setupPreviewPlayerEvents();
            }
        }
    }

    /**
     * Reads and clears START_STREAM, and when it was set starts the saved channel through
     * setupPlayer. onStart runs this only while mPlayer exists, and the fullscreen handoff nulls
     * mPlayer, so on return from fullscreen the flag survives until onResume reads it.
     */
    private void checkPlayerMustBeReseted() {
        if (getContext() == null) return;
        SharedPreferences sharedPreferences = PlayerIptv.getSharedPreferences(getContext());
        boolean resetPlayer = sharedPreferences.getBoolean("START_STREAM", false);
        if (resetPlayer) {
            SharedPreferences.Editor ed = PlayerIptv.getSharedPreferenceEditor(getContext());
            ed.putBoolean("START_STREAM", false);
            ed.apply();
            ensureLocalExoplayer(mBinding.player);
            setupPlayer();
        }
    }

    /**
     * Loads the channel list off the main thread: the live JSON comes from authApp, else from the
     * live_json preference. Empty or unparsable JSON leaves the current list untouched. Results
     * are bound on the main thread through setModels if the fragment is added or an attach context
     * was recorded.
     */
    public void populateLiveList(Context context) {
        Log.d(TAG, "populateLiveList: Iniciando...");
        retriesPopulateHandler.removeCallbacks(retriesPopulateRunnable);

        new Thread(() -> {
            try {
                String liveJson = null;
                if (authApp != null) liveJson = authApp.getLiveJson();

                if (liveJson == null || liveJson.trim().isEmpty()) {
                    liveJson = PreferenceHelper.getString("live_json", null);
                }

                if (liveJson == null || liveJson.trim().isEmpty()) {
                    Log.e(TAG, "populateLiveList: JSON Vazio.");
                    return;
                }

                // A JSON null or any parse error ends the load here, without touching the list.
                List<Stream> streams = parseStreamsFromJson(liveJson);
                if (streams == null || streams.isEmpty()) return;

                Log.d(TAG, "populateLiveList: " + streams.size() + " canais encontrados.");

                List<ItemMainLiveListModel> models = mapStreamsToModels(context, streams);

                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isAdded() || (mSafeContext != null)) {
                        setModels(models);
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, "populateLiveList: erro", e);
            }
        }).start();
    }

    /**
     * Any Gson failure yields an empty list, which populateLiveList treats the same as having no
     * data.
     */
    private List<Stream> parseStreamsFromJson(String json) {
        try {
            Type type = new TypeToken<List<Stream>>(){}.getType();
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Turns streams into list items that carry a ready .ts URL. The panel address comes from
     * panel_dns, else PlayerIptv.getApiUrl; with neither, the result is empty and nothing is
     * shown. Nameless streams are skipped. When parental blocking is on, streams whose category or
     * own name has adult terms are dropped.
     */
    private List<ItemMainLiveListModel> mapStreamsToModels(Context context, List<Stream> streams) {
        List<ItemMainLiveListModel> list = new ArrayList<>();
        if (streams == null) return list;

        String dns = PreferenceHelper.getString("panel_dns", "");
        String user = PreferenceHelper.getSavedUser();
        String pass = PreferenceHelper.getSavedPass();

        if (dns == null || dns.isEmpty()) {
            Log.e(TAG, "ERRO: DNS vazio no PreferenceHelper. Stream falhará.");
            if (context != null) {
                String legacyDns = PlayerIptv.getApiUrl(context);
                if (legacyDns != null && !legacyDns.isEmpty()) {
                    dns = legacyDns;
                } else {
                    return list;
                }
            } else {
                return list;
            }
        }

        if (dns.endsWith("/")) dns = dns.substring(0, dns.length() - 1);
        if (!dns.startsWith("http")) dns = "http://" + dns;

        // Positions are counted from 1 over kept streams only. Example: if the 2nd of 3 streams is
        // blocked, the other two get 1 and 2.
        int index = 1;
        Map<String, String> categoryNameById = loadLiveCategoryNames();
        boolean blockAdult = isAdultBlockingEnabled(context);
        Set<String> adultCategoryIds = new HashSet<>();

        // Identifica as categorias adultas antes de filtrar os canais.
        if (blockAdult && categoryNameById != null && !categoryNameById.isEmpty()) {
            for (Map.Entry<String, String> entry : categoryNameById.entrySet()) {
                if (entry == null) continue;
                if (ParentalUtils.hasAdultTerms(entry.getValue())) {
                    adultCategoryIds.add(entry.getKey());
                }
            }
        }

        for (Stream s : streams) {
            if (s == null || s.getName() == null) continue;

            String categoryId = s.getCategoryId();
            String categoryName = categoryNameById.get(categoryId);
            // A stream with a null or unknown category id falls into Outros.
            if (categoryName == null || categoryName.trim().isEmpty()) categoryName = "Outros";

            if (blockAdult) {
                boolean adultByCategory = categoryId != null && adultCategoryIds.contains(categoryId);
                boolean adultByName = ParentalUtils.hasAdultTerms(s.getName());
                if (adultByCategory || adultByName) {
                    continue;
                }
            }

            int streamId = s.getStreamId();
            // This is null when the user, the password or a positive stream id is missing;
            // playChannel rebuilds a null URL from whatever credentials it can find.
            String url = buildPreferredLiveUrl(dns, user, pass, streamId);

            ItemMainLiveListModel item = new ItemMainLiveListModel(
                    streamId,
                    index++,
                    s.getStreamIcon(),
                    s.getName(),
                    "Sem guia de programação",
                    url,
                    s.getEpgChannelId(),
                    categoryName
            );
            list.add(item);
        }
        return list;
    }

    /**
     * Monta as variações da URL de live do Xtream: .ts, .m3u8 e .mpd, nessa ordem.
     */
    private List<String> buildLiveStreamCandidates(String dns, String user, String pass, int streamId) {
        LinkedHashSet<String> urls = new LinkedHashSet<>();
        if (dns == null) dns = "";
        if (user == null) user = "";
        if (pass == null) pass = "";
        dns = dns.trim();
        if (dns.endsWith("/")) dns = dns.substring(0, dns.length() - 1);
        if (!dns.startsWith("http://") && !dns.startsWith("https://")) dns = "http://" + dns;

        if (!dns.isEmpty() && !user.isEmpty() && !pass.isEmpty() && streamId > 0) {
            String base = dns + "/live/" + user + "/" + pass + "/" + streamId;
            urls.add(base + ".ts");
            urls.add(base + ".m3u8");
            urls.add(base + ".mpd");
        }
        return new ArrayList<>(urls);
    }


    /**
     * Returns the first variant, the .ts URL, or null when no variant could be built.
     */
    private String buildPreferredLiveUrl(String dns, String user, String pass, int streamId) {
        List<String> urls = buildLiveStreamCandidates(dns, user, pass, streamId);
        return urls.isEmpty() ? null : urls.get(0);
    }

    /**
     * Builds the fallback list for the preview: the given URL first, then the three built
     * variants, deduplicated in that order. Credentials fall back from PreferenceHelper to
     * PlayerIptv. Example: if the saved URL is the .m3u8 variant, the list is .m3u8, .ts, .mpd
     * with index 0, so errors try .ts and then .mpd.
     */
    private void preparePreviewFormatCandidates(ItemMainLiveListModel item, String url) {
        mCurrentFormatCandidates.clear();
        mCurrentFormatIndex = 0;
        mCurrentPreviewItem = item;
        LinkedHashSet<String> urls = new LinkedHashSet<>();
        if (url != null && !url.trim().isEmpty()) urls.add(url.trim());
        if (item != null) {
            String dns = PreferenceHelper.getString("panel_dns", "");
            if ((dns == null || dns.trim().isEmpty()) && getContext() != null) dns = PlayerIptv.getApiUrl(getContext());
            String user = PreferenceHelper.getSavedUser();
            String pass = PreferenceHelper.getSavedPass();
            if ((user == null || user.isEmpty()) && getContext() != null) user = PlayerIptv.getUsername(getContext());
            if ((pass == null || pass.isEmpty()) && getContext() != null) pass = PlayerIptv.getPassword(getContext());
            urls.addAll(buildLiveStreamCandidates(dns, user, pass, item.getStreamId()));
        }
        mCurrentFormatCandidates.addAll(urls);
        if (url != null && !url.trim().isEmpty()) {
            // The trimmed URL was added first, so indexOf returns 0 here; Math.max only guards
            // against -1.
            mCurrentFormatIndex = Math.max(0, mCurrentFormatCandidates.indexOf(url.trim()));
        }
        Log.d(TAG, "Preview formatos: " + mCurrentFormatCandidates);
    }

    /**
     * Plays the next non-blank variant after the current index. It also stores that variant as the
     * item's URL and in channelActual, so later restarts begin from the last variant tried. It
     * returns false when there is no player, no preview item or no variant left. Example: after
     * .ts fails at index 0, .m3u8 at index 1 is played.
     */
    private boolean tryNextPreviewFormat(PlaybackException error) {
        if (mPlayer == null || mCurrentPreviewItem == null || mCurrentFormatCandidates.isEmpty()) return false;
        for (int i = mCurrentFormatIndex + 1; i < mCurrentFormatCandidates.size(); i++) {
            String nextUrl = mCurrentFormatCandidates.get(i);
            if (nextUrl == null || nextUrl.trim().isEmpty()) continue;
            mCurrentFormatIndex = i;
            mUrlActualStream = nextUrl;
            mCurrentPreviewItem.setStreamUrl(nextUrl);
            Log.d(TAG, "Preview fallback formato: " + error.getMessage() + " -> " + nextUrl);
            if (getContext() != null) {
                PlayerIptv.saveObjectSharedPreferences(getContext(), "channelActual", mCurrentPreviewItem, new TypeToken<ItemMainLiveListModel>(){}.getType());
            }
            setPreviewLoading(true, "Tentando outro formato...");
            mPlayer.play(nextUrl);
            return true;
        }
        return false;
    }

    /*
     * Lê a configuração parental usada pelo app.
     * Se nunca tiver sido alterada, fica ativa por padrão.
     */
    private boolean isAdultBlockingEnabled(Context context) {
        // Reads the default preference file, not PlayerIptv's. A missing context or any exception
        // also keeps blocking on.
        try {
            Context ctx = context != null ? context : getContext();
            if (ctx == null) return true;
            return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
                    "parental",
                    true
            );
        } catch (Exception e) {
            return true;
        }
    }

    /*
     * Detecta conteúdo adulto pelo nome do canal ou da categoria.
     */
    private boolean isAdultLiveStream(Stream stream, String categoryName) {
        // Applies the same adult-term test used by mapStreamsToModels to a stream name and a
        // category name; a null stream counts as not adult.
        if (stream == null) return false;
        if (ParentalUtils.hasAdultTerms(stream.getName())) return true;
        if (ParentalUtils.hasAdultTerms(categoryName)) return true;
        return false;
    }

    /**
     * Maps category id to name in JSON order, from authApp's category JSON or the cat_live_json
     * preference. Entries with a null id or name are skipped, and a repeated id keeps the later
     * name. A parse error returns whatever was collected before it.
     */
    private Map<String, String> loadLiveCategoryNames() {
        Map<String, String> map = new LinkedHashMap<>();
        try {
            String jsonCat = null;
            if (authApp != null) jsonCat = authApp.getCatLiveJson();
            if (jsonCat == null || jsonCat.trim().isEmpty()) {
                jsonCat = PreferenceHelper.getString("cat_live_json", null);
            }
            if (jsonCat == null || jsonCat.trim().isEmpty()) return map;

            Type type = new TypeToken<List<Category>>(){}.getType();
            List<Category> categories = new Gson().fromJson(jsonCat, type);
            if (categories != null) {
                for (Category c : categories) {
                    if (c != null && c.getCategoryId() != null && c.getCategoryName() != null) {
                        map.put(c.getCategoryId(), c.getCategoryName());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "loadLiveCategoryNames: erro", e);
        }
        return map;
    }

    /**
     * Rebuilds the category level from a channel list and creates one row per non-empty bucket.
     * Category rows get negative ids (-1, -2, …) and a count label. Example: buckets News with 3
     * channels, Sports with none and Outros with 1 give row News "3 canais" at id -1 and row
     * Outros "1 canal" at id -2.
     */
    private void buildCategoryItems(List<ItemMainLiveListModel> channels) {
        mAllChannels.clear();
        mCategoryItems.clear();
        mChannelsByCategory.clear();
        if (channels != null) mAllChannels.addAll(channels);

        // Usa primeiro as categorias do provedor, carregadas do cat_live_json, na ordem original.
        Map<String, String> serverCategories = loadLiveCategoryNames();

        if (serverCategories != null && !serverCategories.isEmpty()) {
            for (String serverName : serverCategories.values()) {
                if (serverName == null || serverName.trim().isEmpty()) continue;
                if (!mChannelsByCategory.containsKey(serverName)) {
                    mChannelsByCategory.put(serverName, new ArrayList<>());
                }
            }
        }

        // Distribui os canais já filtrados pela categoria correspondente.
        for (ItemMainLiveListModel item : mAllChannels) {
            // Names that are not server categories, such as Outros, get new buckets after the
            // server ones, in first-seen order.
            String category = item.getCategoryName();
            if (category == null || category.trim().isEmpty()) category = "Outros";

            List<ItemMainLiveListModel> bucket = mChannelsByCategory.get(category);
            if (bucket == null) {
                bucket = new ArrayList<>();
                mChannelsByCategory.put(category, bucket);
            }
            bucket.add(item);
        }

        int idx = 1;
        for (Map.Entry<String, List<ItemMainLiveListModel>> entry : mChannelsByCategory.entrySet()) {
            String name = entry.getKey();
            List<ItemMainLiveListModel> bucket = entry.getValue();
            int count = bucket != null ? bucket.size() : 0;
            // Empty buckets are skipped, so server categories whose channels were all filtered out
            // do not appear.
            if (count <= 0) continue;

            ItemMainLiveListModel categoryItem = new ItemMainLiveListModel(
                    -idx,
                    idx,
                    "",
                    name,
                    count + (count == 1 ? " canal" : " canais"),
                    "",
                    "",
                    name
            );
            mCategoryItems.add(categoryItem);
            idx++;
        }

        Log.d(TAG, "buildCategoryItems: categorias exibidas=" + mCategoryItems.size()
                + " fonte=" + (serverCategories != null && !serverCategories.isEmpty() ? "cat_live_json" : "fallback_canais"));
    }

    /**
     * Returns to the category level; bindList re-binds the rows with the selection at row 0.
     */
    private void showCategories() {
        mShowingCategories = true;
        mCurrentCategoryName = null;
        bindList(mCategoryItems);
        updateListHeader();
    }

    private void showChannelsFromCategory(String categoryName) {
        // An unknown name binds an empty list instead of failing.
        List<ItemMainLiveListModel> bucket = mChannelsByCategory.get(categoryName);
        if (bucket == null) bucket = new ArrayList<>();
        mShowingCategories = false;
        mCurrentCategoryName = categoryName;
        bindList(bucket);
        updateListHeader();
    }

    /**
     * Creates a new adapter on each switch and gives focus to the first row. mChannels is replaced
     * even when no context is available and nothing gets bound.
     */
    private void bindList(List<ItemMainLiveListModel> list) {
        mChannels = list;
        Log.d(TAG, "bindList: Exibindo " + (list != null ? list.size() : 0));
        Context context = getContext() != null ? getContext() : mSafeContext;
        if (context == null) return;

        MainLiveListAdapter adapter = new MainLiveListAdapter(mChannels, mPlayerIptv);
        adapter.setListener(this);

        if (mBinding != null && mBinding.listChannels != null) {
            mBinding.listChannels.setNumColumns(1);
            mBinding.listChannels.setAdapter(adapter);
            mBinding.listChannels.setSelectedPosition(0);
            mBinding.listChannels.requestFocus();
        }
    }

    /**
     * The title shows the open category's name at the channel level, with the string resource as
     * fallback when the name is null.
     */
    private void updateListHeader() {
        if (mListTitle != null) {
            mListTitle.setText(mShowingCategories ? "Categorias de Canais" : (mCurrentCategoryName != null ? mCurrentCategoryName : getString(R.string.channel_list)));
        }
        if (mListHint != null) {
            mListHint.setText(mShowingCategories ? "Use ↑ ↓ para navegar • OK para entrar" : "OK para abrir canal • Voltar para categorias");
        }
    }

    /**
     * Keeps the mini player itself out of focus. PreviewFullscreenFocusController wires focus
     * between the list, the fullscreen icon and the preview button, and calls back into this
     * fragment.
     */
    private void configureTvFocus() {
        try {
            if (mBinding == null) return;

            if (mBinding.miniPlayer != null) {
                mBinding.miniPlayer.setFocusable(false);
                mBinding.miniPlayer.setFocusableInTouchMode(false);
            }

            View root = mBinding.getRoot();
            View previewButton = root != null ? root.findViewById(R.id.btn_preview_fullscreen) : null;
            Log.d("PreviewFullFocus", "configureTvFocus: binding icon=" + (mBinding.fullscreenBtn != null)
                    + " previewButton=" + (previewButton != null)
                    + " list=" + (mBinding.listChannels != null)
                    + " showingCategories=" + mShowingCategories);
            PreviewFullscreenFocusController.attach(
                    root,
                    mBinding.listChannels,
                    mBinding.fullscreenBtn,
                    previewButton,
                    this
            );
        } catch (Exception e) {
            Log.e(TAG, "configureTvFocus erro", e);
        }
    }

    /**
     * Counts as the same channel when the stream ids match or the item's URL equals the playing
     * URL.
     */
    private boolean isSamePreviewChannel(ItemMainLiveListModel item) {
        if (item == null) return false;
        if (mCurrentPreviewItem != null && mCurrentPreviewItem.getStreamId() == item.getStreamId()) return true;
        return mUrlActualStream != null && item.getStreamUrl() != null && mUrlActualStream.equals(item.getStreamUrl());
    }


    /**
     * Entry point after each load: it regroups the list, shows categories and restarts the saved
     * channel, so every reload also restarts the preview.
     */
    public void setModels(List<ItemMainLiveListModel> list) {
        buildCategoryItems(list);
        showCategories();
        setupPlayer();
    }

    /**
     * Plays the channel stored under channelActual, if there is one. Read errors are ignored and
     * leave the preview idle.
     */
    private void setupPlayer() {
        if (getContext() == null) return;
        try {
            ItemMainLiveListModel saved = (ItemMainLiveListModel) PlayerIptv.getObjectSharedPreferences(
                    getContext(),
                    ItemMainLiveListModel.class,
                    "channelActual"
            );
            if (saved != null) playChannel(saved);
        } catch (Exception ignored) {}
    }

    /**
     * At the category level a click opens the category named by the row. At the channel level, a
     * click on the channel already in the preview opens fullscreen, and any other channel is saved
     * and played. Out-of-range positions are ignored.
     */
    @Override
    public void channelClicked(int i) {
        if (mChannels == null || i < 0 || i >= mChannels.size()) return;
        ItemMainLiveListModel item = mChannels.get(i);
        if (mShowingCategories) {
            showChannelsFromCategory(item.getName());
            return;
        }
        if (isSamePreviewChannel(item)) {
            // Se o mesmo canal já está no preview, o OK leva direto para o fullscreen.
            changePlayerFullscreen();
            return;
        }
        if (getContext() != null) {
            PlayerIptv.saveObjectSharedPreferences(getContext(), "channelActual", item, new TypeToken<ItemMainLiveListModel>(){}.getType());
        }
        playChannel(item);
    }

    /**
     * Starts a channel in the preview. After attaching and starting the player, it fills in a
     * missing URL, prepares format fallbacks, resets recovery state and bumps the start version,
     * all before play. The mini-player labels, saved channel, EPG text, list selection and watched
     * report follow.
     */
    private void playChannel(final ItemMainLiveListModel item) {
        if (mBinding == null || mBinding.player == null) return;

        // Sempre reanexa o player local ao voltar/trocar de canal.
        ensureLocalExoplayer(mBinding.player);
        if (mPlayer == null) return;
        ensurePreviewPlayerStarted();
        // A player that still cannot be started leaves the error overlay up. It stops here, before
        // any saved state changes.
        if (mPlayer.getPlayer() == null) {
            Log.e(TAG, "playChannel: player do preview segue nulo apos tentativa de start");
            setPreviewLoading(true, "Erro ao iniciar player...");
            return;
        }

        if (mPlayerIptv != null) mPlayerIptv.changeChannel();
        mModel.restartChannelDataMiniPlayer();

        // An item without a URL gets the .ts variant built from the same credential fallbacks used
        // elsewhere. The URL is stored on the item so later clicks reuse it.
        String url = item.getStreamUrl();
        if (url == null || url.trim().isEmpty()) {
            String dns = PreferenceHelper.getString("panel_dns", "");
            if ((dns == null || dns.trim().isEmpty()) && getContext() != null) {
                dns = PlayerIptv.getApiUrl(getContext());
            }
            String user = PreferenceHelper.getSavedUser();
            String pass = PreferenceHelper.getSavedPass();
            if ((user == null || user.isEmpty()) && getContext() != null) {
                user = PlayerIptv.getUsername(getContext());
            }
            if ((pass == null || pass.isEmpty()) && getContext() != null) {
                pass = PlayerIptv.getPassword(getContext());
            }
            url = buildPreferredLiveUrl(dns, user, pass, item.getStreamId());
            item.setStreamUrl(url);
        }

        mUrlActualStream = url;
        preparePreviewFormatCandidates(item, url);
        Log.d(TAG, "playChannel: " + item.getName() + " | icon=" + item.getIconUrl() + " | url=" + url);
        setPreviewLoading(true, "Carregando canal...");

        // Clearing recovery and bumping the version before play means the two runnables armed
        // below carry the new version, and the old ones are gone.
        cancelPreviewRecovery();
        mPreviewStartVersion++;
        mPreviewVideoFrameRendered = false;

        new Handler(Looper.getMainLooper()).post(() -> {
            updateMiniPlayerUi(item);
        });

        if (getContext() != null) {
            PlayerIptv.saveObjectSharedPreferences(getContext(), "channelActual", item, new TypeToken<ItemMainLiveListModel>(){}.getType());
        }

        // Two guards follow: a retry at 1800 ms if playback has not begun, and the video watchdog
        // at 2200 ms.
        mPlayer.play(url);
        schedulePreviewRecovery(item, url, mPreviewStartVersion);
        schedulePreviewVideoWatchdog(item, url, mPreviewStartVersion);

        mModel.setChannelActualName(item.getName());
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Captured so that this channel's EPG result is dropped if another channel starts before
        // it arrives.
        final int epgVersion = mPreviewStartVersion;
        mModel.setActualProgramme("Carregando...");

        // The EPG fetch runs off the main thread with its own normalized panel address.
        // OutOfMemoryError and other failures both fall back to the no-guide text.
        new Thread(() -> {
            try {
                String dns = PreferenceHelper.getString("panel_dns", "");
                if (dns == null) dns = "";
                dns = dns.trim();
                if (dns.isEmpty() && getContext() != null) {
                    dns = PlayerIptv.getApiUrl(getContext());
                }
                if (dns != null && dns.endsWith("/")) dns = dns.substring(0, dns.length() - 1);
                if (dns != null && !dns.startsWith("http://") && !dns.startsWith("https://")) {
                    dns = "http://" + dns;
                }
                String user = PreferenceHelper.getSavedUser();
                String pass = PreferenceHelper.getSavedPass();
                if ((user == null || user.isEmpty()) && getContext() != null) {
                    user = PlayerIptv.getUsername(getContext());
                }
                if ((pass == null || pass.isEmpty()) && getContext() != null) {
                    pass = PlayerIptv.getPassword(getContext());
                }
                EpgFallbackHelper.EpgResult epg = EpgFallbackHelper.fetchLightweight(dns, user, pass, item.getStreamId());
                String text;
                if (epg != null && epg.current != null && epg.current.title != null && !epg.current.title.trim().isEmpty()) {
                    if (epg.current.start != null && epg.current.end != null) {
                        // Example: title News with start 20:00 and end 21:00 gives "News
                        // (20:00-21:00)" for the model; the mini label text comes from
                        // buildMiniPlayerEpg.
                        text = String.format(Locale.getDefault(), "%s (%s-%s)", epg.current.title, sdf.format(epg.current.start), sdf.format(epg.current.end));
                    } else {
                        text = epg.current.title;
                    }
                } else {
                    text = "Sem guia de programação";
                }
                final String finalText = text;
                final String finalMiniEpgText = buildMiniPlayerEpg(epg, sdf);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (epgVersion != mPreviewStartVersion) return;
                    mModel.setActualProgramme(finalText);
                    updateMiniPlayerEpg(finalMiniEpgText);
                });
            } catch (OutOfMemoryError oom) {
                Log.e(TAG, "OOM ao carregar EPG do preview", oom);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (epgVersion != mPreviewStartVersion) return;
                    mModel.setActualProgramme("Sem guia de programação");
                    updateMiniPlayerEpg("Sem guia de programação");
                });
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (epgVersion != mPreviewStartVersion) return;
                    mModel.setActualProgramme("Sem guia de programação");
                    updateMiniPlayerEpg("Sem guia de programação");
                });
            }
        }).start();

        // Selects the row with this name in the bound list and stores its position.
        setChannelListPosition(item.getName());
        // Only positive stream ids are reported. The call runs on the computation scheduler and
        // its errors are only logged.
        if (mPlayerIptv != null && item.getStreamId() > 0) {
            mPlayerIptv.streamWatched(item.getStreamId()).subscribeOn(Schedulers.computation()).subscribe(
                    () -> {}, e -> Log.w(TAG, "streamWatched falhou", e));
        }
    }

    /**
     * Makes the mini label, name, EPG line and logo visible at full alpha and fills them from the
     * item. A missing or blank icon URL shows the default icon, which Picasso also shows while
     * loading and on error.
     */
    private void updateMiniPlayerUi(ItemMainLiveListModel item) {
        if (item == null) return;
        try {
            if (mMiniLabel != null) {
                mMiniLabel.setVisibility(View.VISIBLE);
                mMiniLabel.setAlpha(1f);
                mMiniLabel.bringToFront();
            }

            if (mMiniName != null) {
                mMiniName.setVisibility(View.VISIBLE);
                mMiniName.setAlpha(1f);
                mMiniName.setText(item.getName() != null ? item.getName() : "");
                mMiniName.setSelected(false);
            } else {
                Log.e(TAG, "updateMiniPlayerUi: textView5 NÃO existe no layout carregado (variante).");
            }

            updateMiniPlayerEpg(item.getActualProgramme() != null && !item.getActualProgramme().trim().isEmpty()
                    ? item.getActualProgramme()
                    : "Carregando programação...");

            if (mMiniLogo != null) {
                mMiniLogo.setVisibility(View.VISIBLE);
                mMiniLogo.setAlpha(1f);
                String iconUrl = item.getIconUrl();
                if (iconUrl != null && !iconUrl.trim().isEmpty()) {
                    Picasso.get().load(iconUrl)
                            .placeholder(R.drawable.live_channel_default_icon)
                            .error(R.drawable.live_channel_default_icon)
                            .into(mMiniLogo);
                } else {
                    mMiniLogo.setImageResource(R.drawable.live_channel_default_icon);
                }
            } else {
                Log.e(TAG, "updateMiniPlayerUi: textView3 NÃO existe no layout carregado (variante).");
            }
        } catch (Exception e) {
            Log.e(TAG, "updateMiniPlayerUi erro", e);
        }
    }

    /**
     * Blank or null text becomes the no-guide message. setSelected(true) is what a TextView with
     * marquee ellipsizing needs before it scrolls.
     */
    private void updateMiniPlayerEpg(String epgText) {
        try {
            if (mMiniEpg == null) return;
            String safeText;
            if (epgText != null && !epgText.trim().isEmpty()) {
                safeText = epgText.trim();
            } else {
                safeText = "Sem guia de programação";
            }
            mMiniEpg.setVisibility(View.VISIBLE);
            mMiniEpg.setAlpha(1f);
            mMiniEpg.setText(safeText);
            mMiniEpg.setSelected(true);
        } catch (Exception e) {
            Log.e(TAG, "updateMiniPlayerEpg erro", e);
        }
    }

    /**
     * Example: current News 20:00-21:00 and next Movie 21:00-23:00 give "Agora: News (20:00-21:00)
     * •  Depois: Movie (21:00-23:00)". The times are left out when either bound is missing, and
     * the next part appears only with a non-blank next title.
     */
    private String buildMiniPlayerEpg(EpgFallbackHelper.EpgResult epg, SimpleDateFormat sdf) {
        if (epg == null || epg.current == null || epg.current.title == null || epg.current.title.trim().isEmpty()) {
            return "Sem guia de programação";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Agora: ").append(epg.current.title.trim());
        if (epg.current.start != null && epg.current.end != null) {
            sb.append(" (")
                    .append(sdf.format(epg.current.start))
                    .append("-")
                    .append(sdf.format(epg.current.end))
                    .append(")");
        }

        if (epg.next != null && epg.next.title != null && !epg.next.title.trim().isEmpty()) {
            sb.append("  •  Depois: ").append(epg.next.title.trim());
            if (epg.next.start != null && epg.next.end != null) {
                sb.append(" (")
                        .append(sdf.format(epg.next.start))
                        .append("-")
                        .append(sdf.format(epg.next.end))
                        .append(")");
            }
        }

        return sb.toString();
    }

    /**
     * Waits 250 ms, then focuses the list and selects row 0, but only while the category level is
     * showing and the fragment is still added.
     */
    public void focusCategoryListOnStart() {
        if (mBinding == null || mBinding.listChannels == null) return;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                if (!isAdded()) return;
                if (mShowingCategories && mBinding != null && mBinding.listChannels != null) {
                    mBinding.listChannels.requestFocus();
                    mBinding.listChannels.setSelectedPosition(0);
                }
            } catch (Exception ignored) {
            }
        }, 250);
    }

    /**
     * The first item whose name equals the given name wins, and its position is also stored as
     * channelActualPosition. Nothing happens when no item matches.
     */
    private void setChannelListPosition(final String name) {
        if (mChannels == null || mChannels.isEmpty()) return;
        for (int i = 0; i < mChannels.size(); i++) {
            if (mChannels.get(i).getName().equals(name)) {
                if (mBinding != null && mBinding.listChannels != null) mBinding.listChannels.setSelectedPosition(i);
                if (getContext() != null) {
                    SharedPreferences.Editor ed = PlayerIptv.getSharedPreferenceEditor(getContext());
                    ed.putInt("channelActualPosition", i);
                    ed.apply();
                }
                break;
            }
        }
    }

    /**
     * Libera o preview quando a aba Live é escondida, guardando o canal atual para a volta.
     */
    public void onPreviewHiddenByMainMenu() {
        // Guarded so that repeated hide calls do not overwrite the remembered item or release the
        // player twice.
        if (mPreviewHiddenByMainMenu) return;
        mPreviewHiddenByMainMenu = true;

        try {
            // Prefers the item in the preview, else the saved channelActual.
            mPreviewItemBeforeMenu = mCurrentPreviewItem;
            if (mPreviewItemBeforeMenu == null && getContext() != null) {
                try {
                    mPreviewItemBeforeMenu = (ItemMainLiveListModel) PlayerIptv.getObjectSharedPreferences(
                            getContext(), ItemMainLiveListModel.class, "channelActual");
                } catch (Exception ignored) {}
            }

            // All delayed work is cancelled first, so no runnable replays into the released
            // player.
            cancelPreviewRecovery();
            if (mReturnFromMenuPreviewRunnable != null) {
                mPreviewRecoveryHandler.removeCallbacks(mReturnFromMenuPreviewRunnable);
                mReturnFromMenuPreviewRunnable = null;
            }
            if (mReturnFromFullscreenPreviewRunnable != null) {
                mPreviewRecoveryHandler.removeCallbacks(mReturnFromFullscreenPreviewRunnable);
                mReturnFromFullscreenPreviewRunnable = null;
            }

            // Desanexa a surface, para e libera o player e descarta a instância compartilhada.
            setPreviewLoading(false, null);

            // The PlayerView is detached before stop and release. Each step has its own try, so
            // one failure does not skip the rest.
            if (mBinding != null && mBinding.player != null) {
                try {
                    mBinding.player.setPlayer(null);
                } catch (Exception ignored) {}
            }

            if (mPlayer != null) {
                try { mPlayer.stop(); } catch (Exception ignored) {}
                try { mPlayer.lifeCycle(PlayerIptvExoplayer.ON_DESTROY); } catch (Exception ignored) {}
                try { mPlayer.releasePlayer(); } catch (Exception ignored) {}
            }

            resetSharedPlayerInstance("live_fragment_hidden_by_main_menu_release_surface");
            mPreviewVideoFrameRendered = false;

            Log.d(TAG, "onPreviewHiddenByMainMenu: preview liberado antes de abrir outra aba");
        } catch (Exception e) {
            Log.w(TAG, "onPreviewHiddenByMainMenu", e);
        }
    }

    /**
     * Delays in milliseconds. Where the return-from-fullscreen value is used, it is raised to at
     * least 650.
     */
    private static final long PREVIEW_RECOVERY_DELAY_MS = 1800;
    private static final long RETURN_FROM_MENU_RELOAD_DELAY_MS = 520;
    private static final long RETURN_FROM_FULLSCREEN_RELOAD_DELAY_MS = 350;

    /**
     * Watchdog timing: the first check comes 2200 ms after arming, and there is at most one
     * recovery per 3500 ms.
     */
    private static final long PREVIEW_VIDEO_RECOVERY_COOLDOWN_MS = 3500;
    private static final long PREVIEW_VIDEO_RECOVERY_DELAY_MS = 2200;
    private Runnable mReturnFromMenuPreviewRunnable;
    private Runnable mReturnFromFullscreenPreviewRunnable;
    /**
     * One main-thread handler for all preview runnables, so removeCallbacks and
     * removeCallbacksAndMessages can drop them together.
     */
    private final android.os.Handler mPreviewRecoveryHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * Chamado quando a aba Live volta a ser mostrada.
     * Recria o player local e recarrega o canal salvo, sem recriar o fragment.
     */
    public void onPreviewShownByMainMenu() {
        // Clears the hidden flag first so onResume stops deferring. It then tears down any
        // existing player, restores the labels and list selection at once, and replays the
        // remembered channel on a new player 520 ms later.
        mPreviewHiddenByMainMenu = false;
        if (mBinding == null || mBinding.player == null) return;

        ItemMainLiveListModel saved = mPreviewItemBeforeMenu;
        if (saved == null && getContext() != null) {
            try {
                saved = (ItemMainLiveListModel) PlayerIptv.getObjectSharedPreferences(
                        getContext(), ItemMainLiveListModel.class, "channelActual");
            } catch (Exception ignored) {}
        }
        // Without a remembered or saved channel the preview stays empty.
        if (saved == null) return;

        try {
            cancelPreviewRecovery();
            if (mReturnFromMenuPreviewRunnable != null) {
                mPreviewRecoveryHandler.removeCallbacks(mReturnFromMenuPreviewRunnable);
                mReturnFromMenuPreviewRunnable = null;
            }

            setPreviewLoading(true, "Retomando preview...");

            if (mBinding.player != null) {
                try { mBinding.player.setPlayer(null); } catch (Exception ignored) {}
            }

            if (mPlayer != null) {
                try { mPlayer.stop(); } catch (Exception ignored) {}
                try { mPlayer.lifeCycle(PlayerIptvExoplayer.ON_DESTROY); } catch (Exception ignored) {}
                try { mPlayer.releasePlayer(); } catch (Exception ignored) {}
            }

            resetSharedPlayerInstance("live_fragment_shown_by_main_menu_force_new_surface");

            ItemMainLiveListModel finalSaved = saved;
            updateMiniPlayerUi(finalSaved);
            setChannelListPosition(finalSaved.getName());

            mReturnFromMenuPreviewRunnable = () -> {
                // Checks again when it runs, because the view may have been destroyed during the
                // delay.
                if (!isAdded() || mBinding == null || mBinding.player == null) return;
                try {
                    Log.d(TAG, "onPreviewShownByMainMenu: recarregando preview apos voltar da aba | url=" + finalSaved.getStreamUrl());
                    ensureLocalExoplayer(mBinding.player);
                    ensurePreviewPlayerStarted();
                    playChannel(finalSaved);
                } catch (Exception e) {
                    Log.e(TAG, "onPreviewShownByMainMenu: erro ao retomar preview", e);
                    setPreviewLoading(true, "Erro ao retomar preview...");
                }
            };

            mPreviewRecoveryHandler.postDelayed(mReturnFromMenuPreviewRunnable, RETURN_FROM_MENU_RELOAD_DELAY_MS);
        } catch (Exception e) {
            Log.e(TAG, "onPreviewShownByMainMenu", e);
        }
    }

    /** Chamado quando a aba de Live é mostrada/escondida via show/hide. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Show and hide do not call onPause or onResume, so this callback is where the preview is
        // released and resumed.
        super.onHiddenChanged(hidden);
        if (hidden) onPreviewHiddenByMainMenu();
        else onPreviewShownByMainMenu();
    }

    /** Abre o preview em tela cheia a partir do foco. */
    @Override
    public void openPreviewFullscreenFromFocus(String source) {
        Log.d("PreviewFullFocus", "openPreviewFullscreenFromFocus source=" + source
                + " showingCategories=" + mShowingCategories
                + " currentPreview=" + (mCurrentPreviewItem != null ? mCurrentPreviewItem.getName() : "null")
                + " url=" + mUrlActualStream);
        // Focus-triggered opens and a click on the channel already in the preview both end in the
        // same handoff.
        changePlayerFullscreen();
    }

    /** Permite mover o foco da lista de canais para o preview, exceto enquanto estiver em categorias. */
    @Override
    public boolean canMoveFromChannelListToPreview() {
        // Returns false at the category level, where channelClicked opens categories rather than
        // channels.
        boolean allowed = !mShowingCategories;
        Log.d("PreviewFullFocus", "canMoveFromChannelListToPreview allowed=" + allowed + " showingCategories=" + mShowingCategories);
        return allowed;
    }

    /**
     * Hands the preview to LiveFullscreenActivity. isFullscreenRequested is set before the
     * release, so the listener ignores the events that the release causes. START_STREAM lets
     * onResume recognize the return, and the URL is read before release clears state. The activity
     * starts 280 ms later if the fragment is still added; without a context nothing happens.
     */
    private void changePlayerFullscreen() {
        Log.d("PreviewFullFocus", "changePlayerFullscreen chamado | context=" + (getContext() != null)
                + " url=" + mUrlActualStream
                + " previewItem=" + (mCurrentPreviewItem != null ? mCurrentPreviewItem.getName() : "null"));

        if (getContext() != null) {
            isFullscreenRequested = true;

            try {
                SharedPreferences.Editor editor = PlayerIptv.getSharedPreferenceEditor(getContext());
                editor.putBoolean("START_STREAM", true);
                editor.apply();
            } catch (Exception ignored) {}

            final String previewUrl = mUrlActualStream;

            // Libera o decoder do preview antes de abrir a tela cheia.
            releasePreviewBeforeFullscreen();

            // Abre a tela cheia após um curto atraso.
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                if (!isAdded() || getContext() == null) return;
                Intent intent = new Intent(getContext(), LiveFullscreenActivity.class);
                intent.putExtra("from_preview", true);
                intent.putExtra("url_preview", previewUrl);
                startActivity(intent);
            }, 280);
        }
    }

    /**
     * Unlike cancelPreviewRecovery, removeCallbacksAndMessages(null) drops every pending runnable
     * on the shared handler, including the menu and fullscreen return reloads. It then detaches
     * the view, stops, destroys and releases the player, and clears the App instance, which leaves
     * mPlayer null.
     */
    private void releasePreviewBeforeFullscreen() {
        try {
            cancelPreviewRecovery();
            mPreviewRecoveryHandler.removeCallbacksAndMessages(null);

            setPreviewLoading(true, "Abrindo tela cheia...");

            if (mBinding != null && mBinding.player != null) {
                try { mBinding.player.setPlayer(null); } catch (Exception ignored) {}
            }

            if (mPlayer != null) {
                try { mPlayer.stop(); } catch (Exception ignored) {}
                try { mPlayer.lifeCycle(PlayerIptvExoplayer.ON_DESTROY); } catch (Exception ignored) {}
                try { mPlayer.releasePlayer(); } catch (Exception ignored) {}
            }

            resetSharedPlayerInstance("preview_to_fullscreen_release_decoder");
            mPreviewVideoFrameRendered = false;
        } catch (Exception e) {
            Log.w(TAG, "releasePreviewBeforeFullscreen", e);
        }
    }

    @Override
    public void openFullscreenLivePlayer() {
        // Same handoff as a focus-triggered open.
        changePlayerFullscreen();
    }

    @Override
    public void onDestroyView() {
        // The return-reload and recovery runnables use mBinding, so they are removed before the
        // view goes away.
        if (mReturnFromFullscreenPreviewRunnable != null) {
            mPreviewRecoveryHandler.removeCallbacks(mReturnFromFullscreenPreviewRunnable);
            mReturnFromFullscreenPreviewRunnable = null;
        }
        if (mReturnFromMenuPreviewRunnable != null) {
            mPreviewRecoveryHandler.removeCallbacks(mReturnFromMenuPreviewRunnable);
            mReturnFromMenuPreviewRunnable = null;
        }
        cancelPreviewRecovery();
        setPreviewLoading(false, null);
        super.onDestroyView();
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        // Only key-down events are handled, and any key not matched below returns false.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) return false;

        // BACK at the channel level returns to categories and is consumed; at the category level
        // it is left to the caller.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && !mShowingCategories) {
            showCategories();
            return true;
        }

        // DPAD_UP is consumed when the mini player has focus, or when the category list has focus
        // at row 0 or less. It is consumed even when there is no listener to move focus to the
        // menu.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            boolean shouldGoBackToMenu = false;
            // Devolve o foco para o menu superior a partir do miniPlayer ou do topo das categorias.
            if (mBinding != null && mBinding.miniPlayer != null && mBinding.miniPlayer.hasFocus()) {
                shouldGoBackToMenu = true;
            } else if (mBinding != null && mBinding.listChannels != null && mBinding.listChannels.hasFocus() && mShowingCategories && mBinding.listChannels.getSelectedPosition() <= 0) {
                shouldGoBackToMenu = true;
            }

            if (!shouldGoBackToMenu) return false;
            if (mMainActivityListener != null) {
                mMainActivityListener.focusBackToMenu();
            }
            return true;
        }

        return false;
    }

    /**
     * Returns START_STREAM and clears it if it was set, so a second call returns false. Preference
     * errors read as false.
     */
    private boolean consumeStartStreamFlag() {
        if (getContext() == null) return false;
        try {
            boolean value = PlayerIptv.getSharedPreferences(getContext()).getBoolean("START_STREAM", false);
            if (value) {
                SharedPreferences.Editor ed = PlayerIptv.getSharedPreferenceEditor(getContext());
                ed.putBoolean("START_STREAM", false);
                ed.apply();
            }
            return value;
        } catch (Exception e) {
            Log.w(TAG, "consumeStartStreamFlag falhou", e);
            return false;
        }
    }

    /**
     * Runs when onResume sees a return from fullscreen. It cancels old recovery, tears down the
     * player, and attaches and starts a new one at once. Labels and selection are restored right
     * away, and the saved channel plays at least 650 ms later.
     */
    private void forceReloadPreviewAfterFullscreen(final ItemMainLiveListModel saved) {
        if (saved == null || mBinding == null || mBinding.player == null) return;
        try {
            cancelPreviewRecovery();
            if (mReturnFromFullscreenPreviewRunnable != null) {
                mPreviewRecoveryHandler.removeCallbacks(mReturnFromFullscreenPreviewRunnable);
                mReturnFromFullscreenPreviewRunnable = null;
            }

            setPreviewLoading(true, "Retomando preview...");

            // Limpa a surface e o player antigos antes de reanexar ao preview.
            if (mBinding != null && mBinding.player != null) {
                try { mBinding.player.setPlayer(null); } catch (Exception ignored) {}
            }

            if (mPlayer != null) {
                try { mPlayer.stop(); } catch (Exception ignored) {}
                try { mPlayer.lifeCycle(PlayerIptvExoplayer.ON_DESTROY); } catch (Exception ignored) {}
                try { mPlayer.releasePlayer(); } catch (Exception ignored) {}
            }

            resetSharedPlayerInstance("return_from_fullscreen_force_new_surface");
            ensureLocalExoplayer(mBinding.player);
            ensurePreviewPlayerStarted();
            updateMiniPlayerUi(saved);
            setChannelListPosition(saved.getName());

            mReturnFromFullscreenPreviewRunnable = () -> {
                if (!isAdded() || mBinding == null || mBinding.player == null) return;
                try {
                    Log.d(TAG, "forceReloadPreviewAfterFullscreen: recarregando preview apos retorno do fullscreen | url=" + saved.getStreamUrl());
                    // Cleared again inside the runnable so the listener handles this play's
                    // events.
                    isFullscreenRequested = false;
                    ensureLocalExoplayer(mBinding.player);
                    ensurePreviewPlayerStarted();
                    playChannel(saved);
                } catch (Exception e) {
                    Log.e(TAG, "forceReloadPreviewAfterFullscreen: erro ao restaurar preview", e);
                    setPreviewLoading(true, "Erro ao retomar preview...");
                }
            };

            mPreviewRecoveryHandler.postDelayed(
                    mReturnFromFullscreenPreviewRunnable,
                    // Espera pelo menos 650 ms antes de recarregar o preview.
                    Math.max(RETURN_FROM_FULLSCREEN_RELOAD_DELAY_MS, 650)
            );
        } catch (Exception e) {
            Log.e(TAG, "forceReloadPreviewAfterFullscreen", e);
        }
    }

    /**
     * Decides how to bring the preview back. While the menu hides the tab, it waits for
     * onPreviewShownByMainMenu. A return from fullscreen, marked by the handoff flag or
     * START_STREAM, with a saved channel goes through forceReloadPreviewAfterFullscreen.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Enquanto escondido pelo menu, a retomada fica a cargo de onPreviewShownByMainMenu().
        if (mPreviewHiddenByMainMenu) {
            Log.d(TAG, "onResume: fragment live escondido por menu, aguardando onPreviewShownByMainMenu");
            return;
        }

        // Both values are read before isFullscreenRequested is cleared. consumeStartStreamFlag
        // also clears START_STREAM, so only this resume sees it.
        boolean returningFromFullscreen = isFullscreenRequested;
        boolean startStreamFlag = consumeStartStreamFlag();
        isFullscreenRequested = false;

        ItemMainLiveListModel saved = null;
        if (getContext() != null) {
            try {
                saved = (ItemMainLiveListModel) PlayerIptv.getObjectSharedPreferences(
                        getContext(), ItemMainLiveListModel.class, "channelActual");
            } catch (Exception ignored) {}
        }

        if ((!returningFromFullscreen && !startStreamFlag) || saved == null) {
            if (mPlayer != null) {
                checkPlayerMustBeReseted();
                ensurePreviewPlayerStarted();
            }
            if (saved != null) {
                ItemMainLiveListModel finalSaved = saved;
                try {
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> updateMiniPlayerUi(finalSaved));
                    setChannelListPosition(saved.getName());

                    // Example: a saved URL equal to mUrlActualStream that is playing with a frame
                    // seen gives no restart, and only the watchdog is re-armed. A different URL, a
                    // stopped player or a null mPlayer sends it through playChannel.
                    boolean shouldRestartPreview = mPlayer == null || (
                            mUrlActualStream == null
                                    || saved.getStreamUrl() == null
                                    || !saved.getStreamUrl().equals(mUrlActualStream)
                                    || !mPlayer.isPlaying()
                                    || !hasPreviewVideoFrame());

                    if (shouldRestartPreview) {
                        Log.d(TAG, "onResume: restaurando preview do canal atual | url=" + saved.getStreamUrl());
                        playChannel(saved);
                    } else if (saved.getStreamUrl() != null) {
                        // Canal já estava renderizando. Apenas reagenda o watchdog de vídeo.
                        schedulePreviewVideoWatchdog(saved, saved.getStreamUrl(), mPreviewStartVersion);
                    }
                } catch (Exception ignored) {}
            }
            updateListHeader();
            return;
        }

        Log.d(TAG, "onResume: retorno do fullscreen detectado, forçando novo player/surface do preview");
        forceReloadPreviewAfterFullscreen(saved);
        updateListHeader();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Only acts while a player exists. After a fullscreen handoff mPlayer is null, so
        // START_STREAM is left for onResume.
        if (mPlayer != null) {
            checkPlayerMustBeReseted();
            ensurePreviewPlayerStarted();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Recovery is always cancelled. During a fullscreen handoff the player was already
        // released, so the rest is skipped; otherwise the player is paused and the App instance
        // cleared, and onResume rebuilds it through playChannel.
        cancelPreviewRecovery();
        if (isFullscreenRequested) return;

        try {
            if (mPlayer != null) mPlayer.lifeCycle(PlayerIptvExoplayer.ON_PAUSE);
        } catch (Exception ignored) {}

        // Libera o preview ao sair da tela sem handoff para fullscreen.
        resetSharedPlayerInstance("live_fragment_pause_without_handoff");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelPreviewRecovery();
        // Same handoff exception as in onPause. Otherwise the player is destroyed and released,
        // and the App instance is cleared.
        if (isFullscreenRequested) return;

        try {
            if (mPlayer != null) {
                mPlayer.lifeCycle(PlayerIptvExoplayer.ON_DESTROY);
                mPlayer.releasePlayer();
                mPlayer = null;
            }
        } catch (Exception ignored) {}

        // Garante que nenhum player fique ativo em segundo plano.
        resetSharedPlayerInstance("live_fragment_destroy_without_handoff");
    }
}
