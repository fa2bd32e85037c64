package br.com.fenvitia.jshtv.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.adapters.ChannelListPlayerAdapter;
import br.com.fenvitia.jshtv.adapters.EpgListPlayerAdapter;
import br.com.fenvitia.jshtv.adapters.MenuPlayerAdapter;
import br.com.fenvitia.jshtv.auth.App;
import br.com.fenvitia.jshtv.auth.PreferenceHelper;
import br.com.fenvitia.jshtv.cache.AppCache;
import br.com.fenvitia.jshtv.data.HTVDatabase;
import br.com.fenvitia.jshtv.databinding.ActivityLiveFullscreenBinding;
import br.com.fenvitia.jshtv.databinding.DialogPasswordAdultBinding;
import br.com.fenvitia.jshtv.home.HomeShortcutDataHelper;
import br.com.fenvitia.jshtv.interfaces.LiveFullscreenListener;
import br.com.fenvitia.jshtv.models.activities.LiveFullscreenModel;
import br.com.fenvitia.jshtv.models.adapters.ItemChannelListPlayerModel;
import br.com.fenvitia.jshtv.models.adapters.ItemEpgListPlayerModel;
import br.com.fenvitia.jshtv.models.adapters.ItemMainLiveListModel;
import br.com.fenvitia.jshtv.utils.EpgFallbackHelper;
import br.com.fenvitia.jshtv.utils.PanelNoticeHelper;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import p001a.p002b.iptvplayerbase.Model.EpgDb;
import p001a.p002b.iptvplayerbase.Model.xtream.Category;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.PlayerIptv;
import p001a.p002b.iptvplayerbase.Utils.CLog;
import p001a.p002b.iptvplayerbase.Utils.DateUtils;
import p001a.p002b.iptvplayerbase.Utils.ParentalUtils;
import p001a.p002b.iptvplayerbase.Utils.StringUtils;
import p001a.p002b.iptvplayerbase.exoplayer.PlayerIptvExoplayer;

public class LiveFullscreenActivity extends BaseActivity implements LiveFullscreenListener {
    /**
     * Intent extras read by readGameModeIntent: a boolean flag, a JSON array of
     * ItemChannelListPlayerModel, and the start index into that array.
     */
    public static final String EXTRA_GAME_MODE = "extra_game_mode";
    public static final String EXTRA_GAME_CHANNELS_JSON = "extra_game_channels_json";
    public static final String EXTRA_GAME_SELECTED_INDEX = "extra_game_selected_index";
    private static final String TAG = "LiveFullscreenActivity";

    /**
     * Passed to mPlayer.lifeCycle to start or resume the local player in onCreate, onStart and
     * rebindFreshPlayerAndReplay; PlayerIptvExoplayer gives the value its meaning.
     */
    private static final int PLAYER_LIFECYCLE_START = 0x100;

    /**
     * Preference key holding the epoch-millisecond deadline of the parental unlock.
     * checkAdultPassword writes it and onCreate reads it back, so an unlock outlives this activity
     * until the deadline passes.
     */
    private static final String KEY_ADULT_UNLOCK_UNTIL = "adult_unlock_until";
    /**
     * Unlock length: 1,800,000 ms, which is 30 minutes.
     */
    private static final long ADULT_UNLOCK_MS = 1800000L;

    /**
     * Holds the RxJava subscriptions for favorites, the EPG and watched-stream calls; onDestroy
     * clears it, which disposes them.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private ActivityLiveFullscreenBinding mBinding;
    private LiveFullscreenModel mModel;
    private MenuPlayerAdapter mMenuPlayerAdapter;
    private ChannelListPlayerAdapter mChannelListPlayerAdapter;
    private EpgListPlayerAdapter mEpgListPlayerAdapter;

    /**
     * populateChannelBar replaces this runnable and removes the handler's pending messages first,
     * so quick moves of the highlight start a single EPG fetch 500 ms after the last move.
     */
    private Runnable fetchEpgChannelBarRunnable;
    private final Handler fetchEpgChannelBarHandle = new Handler(Looper.getMainLooper());

    /**
     * Side menu names: the three fixed entries followed by the category names.
     * loadCategoriesFromJson rebuilds it and buildFullscreenCategoryItems reads it.
     */
    private List<String> mCategoriesNames = new ArrayList<>();
    /**
     * True while the channel list shows category rows instead of channels. BACK uses it to tell
     * the first press, which opens categories, from the second, which hides the OSD.
     */
    private boolean mFullscreenShowingCategories = false;
    /**
     * Every live stream loaded by getCategoriesAndStreams. The list is replaced from a background
     * thread and read by filtering, counting and the alternative-stream search.
     */
    private List<Stream> mAllStreams = new ArrayList<>();
    /**
     * Maps a category's display name to the category. It is a concurrent map because
     * loadCategoriesFromJson can fill it on the loader thread while UI-thread code reads it.
     */
    private final Map<String, Category> mCategoryByName = new ConcurrentHashMap<>();

    /**
     * Player bound to bigPlayer. ensureLocalExoplayer creates it and resetSharedPlayerInstance
     * sets it to null, so code that runs after a hard release must create it again before playing.
     */
    private PlayerIptvExoplayer mPlayer;
    /**
     * Data helper used for favorites, the EPG, timeshift URLs and channel-change notices; audio
     * and video playback go through mPlayer.
     */
    private PlayerIptv mPlayerIptv;
    private AlertDialog mAlertDialogMenuChannelList;
    /**
     * True when this activity started the stream on its own player. setupOSD then skips its own
     * start, and onPause and onDestroy send lifecycle events only when it is set.
     */
    private boolean streamStartInThisActivity;
    /**
     * URL being played. Retries, format switches and onPause replay it, and maskUrl hides its
     * credentials in logs.
     */
    private String mActualChannelUrl;
    private ItemChannelListPlayerModel mActualSelectedItemChannelListPlayerModel;
    /**
     * Title of what is playing. channelClicked compares it with the clicked item's title to avoid
     * restarting the same channel, and epgClicked sets it to a programme title.
     */
    private String mActualChannelName;

    /**
     * Number entry: channelEntered waits 1500 ms after the last digit before it searches the list.
     */
    private Runnable mChannelEnteredRunnable;
    private final Handler mChannelEnteredHandler = new Handler(Looper.getMainLooper());

    /**
     * Zapping: zapingFlow plays the target channel 1000 ms after the last UP or DOWN press.
     */
    private Runnable zappingDoneRunnable;
    private final Handler zappingDoneHandler = new Handler(Looper.getMainLooper());

    /**
     * A click with onlySeek set plays 2000 ms after the last such click.
     */
    private Runnable delayChangeChannelRunnable;
    private final Handler delayChangeChannelHandler = new Handler(Looper.getMainLooper());

    private List<ItemEpgListPlayerModel> actualListEpg = new ArrayList<>();
    /**
     * Index of the programme airing now in the EPG panel. fillEpgList sets it and selectedChannel
     * resets it to -1.
     */
    private int positionEpgActual = -1;
    /**
     * Set while a timeshift programme plays. populateChannelBar does nothing until channelClicked
     * clears it.
     */
    private boolean epgPlaying = false;

    private SharedPreferences mSharedPreferences;
    private boolean showingDialogChannelLongPressed = false;
    /**
     * Set once the full channel list has loaded. getCategoriesAndStreams calls channelListLoaded
     * only before it is set, and OK on the list reloads streams only before it is set.
     */
    private boolean mFirstEnter = false;

    /**
     * Last stream written to the recent list, and the time it was written. markCurrentLiveAsRecent
     * skips the same stream within 15 s.
     */
    private int mLastHistoryStreamId = -1;
    private long mLastHistorySaveAt = 0L;

    /**
     * Runs the stall fallback, a queued smart recovery, the game-mode next-channel move, the
     * preview-handoff timer and the delayed fresh start. cancelStreamFallback removes every
     * pending task on it, not just the fallback.
     */
    private Runnable stallRunnable;
    private final Handler stallHandler = new Handler(Looper.getMainLooper());

    // Fallback local: quando um canal falha, tenta versões alternativas do mesmo canal
    // (mesmo nome, outra resolução) antes de desistir.
    private final List<ItemChannelListPlayerModel> mAlternativeStreams = new ArrayList<>();
    /**
     * Stream ids from mAlternativeStreams already played for the current channel.
     * findNextAlternativeStream skips them, and the set keeps each id once.
     */
    private final Set<Integer> mTriedAlternativeStreamIds = new LinkedHashSet<>();
    /**
     * Position in mAlternativeStreams of the stream now playing; the next search starts after it
     * and wraps round.
     */
    private int mAlternativeIndex = 0;
    /**
     * Set while a switch to an alternative waits for READY. It blocks a second switch and changes
     * the overlay text.
     */
    private boolean mAlternativeSwitchInProgress = false;
    /**
     * Timing marks in epoch ms: the last play request, the last READY, the start of buffering and
     * the last alternative switch. The grace periods and cooldowns below are measured from these
     * marks.
     */
    private long mLastPlayRequestAt = 0L;
    private long mLastReadyAt = 0L;
    private long mBufferingStartedAt = 0L;
    private long mLastFallbackAt = 0L;
    /**
     * Counts player errors since the last play request or READY. The count is logged and reset by
     * the play paths and READY.
     */
    private int mConsecutivePlayerErrors = 0;
    /**
     * The same stream in other container formats, with the URL being played first. tryNextFormat
     * walks this list forward from mCurrentFormatIndex.
     */
    private final List<String> mCurrentFormatCandidates = new ArrayList<>();
    private int mCurrentFormatIndex = 0;
    /**
     * Preview handoff state: the window lasts PREVIEW_HANDOFF_GRACE_MS from
     * mPreviewHandoffStartedAt, and mPreviewHandoffRunnable ends it.
     */
    private boolean mAwaitingPreviewHandoff = false;
    private long mPreviewHandoffStartedAt = 0L;
    private Runnable mPreviewHandoffRunnable;
    /**
     * Delayed play posted by startFreshFullscreenPlayback, kept so that a new fresh start or a
     * hard release can remove it.
     */
    private Runnable mFreshFullscreenStartRunnable;
    /**
     * When set, the player belongs to the preview, and onStop, onPause and onDestroy leave it
     * running and unreleased.
     */
    private boolean mUsingSharedPreviewPlayer = false;
    /**
     * beginPlaybackSession increments it for each new playback attempt. Delayed recovery and
     * watchdog tasks capture it and stop when it has changed.
     */
    private int mPlaybackSessionId = 0;
    /**
     * Set while a smart recovery task is queued; the watchdog and onPlayerError stay quiet while
     * it is set.
     */
    private boolean mRecoveryInProgress = false;
    /**
     * Recovery budget: requestSmartRecovery allows MAX_RECOVERY_ATTEMPTS attempts at least
     * RECOVERY_COOLDOWN_MS apart. mSameUrlRetryCount counts reconnects to the same URL before
     * other streams are tried.
     */
    private long mLastRecoveryAt = 0L;
    private int mRecoveryAttempts = 0;
    private int mSameUrlRetryCount = 0;

    /**
     * Wait after a stall before the fallback runs; it is also the delay before game mode moves to
     * the next channel.
     */
    private static final long STALL_TIMEOUT_MS = 3000L;
    /**
     * Minimum gap between two alternative-stream switches.
     */
    private static final long FALLBACK_SWITCH_COOLDOWN_MS = 1200L;
    /**
     * Right after a play request, stall handling waits out this grace plus STALL_TIMEOUT_MS; see
     * scheduleStreamFallback.
     */
    private static final long INITIAL_BUFFER_GRACE_MS = 3000L;
    /**
     * A READY this recent also delays the fallback, and getFullscreenBufferingMessage treats a
     * READY within it as a reconnect.
     */
    private static final long RECENT_READY_GRACE_MS = 1500L;
    /**
     * Length of the preview handoff window, during which buffering and errors do not start a
     * recovery.
     */
    private static final long PREVIEW_HANDOFF_GRACE_MS = 2500L;

    // Recuperação automática / preferência de qualidade automática.
    // Todos os passos ficam nos logs com a tag QUALITY_AUTO.
    private static final String QUALITY_LOG = "QUALITY_AUTO";
    /**
     * One same-URL reconnect per channel start. Only resetRecoveryWindow and
     * recoverFromAudioOnlyState set the count back to zero; a READY does not.
     */
    private static final int MAX_SAME_URL_RETRIES = 1;
    /**
     * After five queued smart recoveries with no READY in between, requestSmartRecovery shows the
     * unavailable message instead of queuing another.
     */
    private static final int MAX_RECOVERY_ATTEMPTS = 5;
    /**
     * A smart recovery requested closer than this to the last one is dropped.
     */
    private static final long RECOVERY_COOLDOWN_MS = 1000L;
    private static final long ERROR_RETRY_DELAY_MS = 1500L;
    // Após uma tentativa de substituição/recuperação, se ficar em loading por mais de
    // 3 segundos, força nova tentativa de recuperação.
    private static final long SIGNAL_WATCHDOG_INTERVAL_MS = 1000L;
    /**
     * Buffering, IDLE or ENDED, or a frozen frame lasting longer than this makes the watchdog
     * force a recovery.
     */
    private static final long SIGNAL_STUCK_TIMEOUT_MS = 3000L;
    /**
     * After READY, the audio-only check runs this long later.
     */
    private static final long AUDIO_ONLY_RECOVERY_DELAY_MS = 2200L;
    /**
     * Minimum gap between two audio-only recoveries.
     */
    private static final long VIDEO_RECOVERY_COOLDOWN_MS = 3500L;
    /**
     * Badge showing the quality label. updateQualityIndicator checks it for null and only logs
     * when it is missing.
     */
    private TextView mQualityIndicatorView;
    private Runnable mSignalWatchdogRunnable;
    private final Handler mSignalWatchdogHandler = new Handler(Looper.getMainLooper());
    /**
     * Watchdog memory: the last position seen, when it last advanced, when buffering began, the
     * log throttles, and the session this memory belongs to.
     */
    private long mWatchdogLastPosition = -1L;
    private long mWatchdogLastProgressAt = 0L;
    private long mWatchdogBufferingSince = 0L;
    private long mWatchdogLastLogAt = 0L;
    private long mWatchdogBlockedLogAt = 0L;
    private int mWatchdogLastSession = -1;

    // Watchdog de áudio sem vídeo.
    private Runnable mVideoWatchdogRunnable;
    private final Handler mVideoWatchdogHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first rendered frame or by a real video size. The audio-only check treats it as
     * proof of video, and getFullscreenBufferingMessage treats it as a channel that has started.
     */
    private boolean mVideoFrameRendered = false;
    /**
     * When the last audio-only recovery started; see VIDEO_RECOVERY_COOLDOWN_MS.
     */
    private long mLastVideoRecoveryAt = 0L;

    // Aviso do painel exibido sobre o player.
    private TextView mPlayerNoticeView;
    /**
     * Runs the notice hide timer and the periodic notice refresh.
     */
    private final Handler mNoticeHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onStart and cleared in onStop. It is volatile because the refresh runnable reads it
     * and the refresh callback runs on another thread.
     */
    private volatile boolean mNoticeRefreshActive = false;
    /**
     * Posted by applyPlayerNotice to hide the notice when its remaining time ends.
     */
    private final Runnable mHideNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            hidePlayerNotice();
        }
    };
    /**
     * Refresh loop for the panel notice. Each run asks the helper to fetch, and the callback or
     * the failure path posts the next run after the live screen's interval, until onStop clears
     * mNoticeRefreshActive.
     */
    private final Runnable mNoticeRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mNoticeRefreshActive) return;
            try {
                PanelNoticeHelper.refreshFromPanelAsync(LiveFullscreenActivity.this, new PanelNoticeHelper.RefreshCallback() {
                    @Override
                    public void onRefreshed() {
                        // This runs on the fetch thread: the views change on the main one.
                        runOnUiThread(LiveFullscreenActivity.this::applyPlayerNotice);
                        long refreshMs = PanelNoticeHelper.getRefreshIntervalMs(LiveFullscreenActivity.this, "live");
                        // Removing a queued run first means this post replaces it rather than
                        // adding a second pending run.
                        mNoticeHandler.removeCallbacks(mNoticeRefreshRunnable);
                        mNoticeHandler.postDelayed(mNoticeRefreshRunnable, refreshMs);
                    }
                });
            } catch (Exception e) {
                // A failed call still schedules the next run, so one error does not end the loop.
                long refreshMs = PanelNoticeHelper.getRefreshIntervalMs(LiveFullscreenActivity.this, "live");
                mNoticeHandler.removeCallbacks(mNoticeRefreshRunnable);
                mNoticeHandler.postDelayed(mNoticeRefreshRunnable, refreshMs);
            }
        }
    };

    /**
     * Set from the stored deadline in onCreate or by a correct PIN. While it is set,
     * isAdultBlockingEnabled returns false for every category.
     */
    private boolean mAdultUnlocked = false;
    private String mAdultUnlockedCategoryName = null;

    /**
     * Rótulo de qualidade deduzido do título do canal.
     */
    private String getQualityLabel(String title) {
        // A null title maps to AUTO, the same label as a title with no known quality mark.
        if (title == null) return "AUTO";
        String t = title.toUpperCase(Locale.ROOT);
        // Checks run from the highest quality to the lowest, so the best mark in the title wins:
        // "Canal FHD 1080" gives FHD and "Canal SD" gives SD.
        if (t.contains("4K") || t.contains("UHD")) return "4K";
        if (t.contains("FHD") || t.contains("FULL HD") || t.contains("1080")) return "FHD";
        // The leading space and the endsWith test keep words that merely begin with HD out of this
        // label, so "HDTV" gives AUTO. FHD titles never get here, because the line above has
        // already returned.
        if (t.contains(" HD") || t.endsWith("HD") || t.contains("720")) return "HD";
        if (t.contains(" SD") || t.endsWith("SD") || t.contains("480")) return "SD";
        return "AUTO";
    }

    /**
     * Shows the label uppercased on the badge and logs the change. A null or blank label falls
     * back to the label derived from the current title, so a blank label while "Canal HD" plays
     * shows HD.
     */
    private void updateQualityIndicator(String label, String reason) {
        try {
            String finalLabel = label == null || label.trim().isEmpty() ? getQualityLabel(safeTitle()) : label;
            if (mQualityIndicatorView != null) {
                mQualityIndicatorView.setText(finalLabel.trim().toUpperCase(Locale.ROOT));
                mQualityIndicatorView.setVisibility(View.VISIBLE);
            }
            Log.d(QUALITY_LOG, "INDICADOR qualidade=" + finalLabel + " | reason=" + reason + " | title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl));
        } catch (Exception e) {
            Log.e(QUALITY_LOG, "Falha ao atualizar indicador", e);
        }
    }


    /**
     * Shows recovery text on the loading overlay and logs the retry count and session; a null or
     * blank message becomes the generic recovery text. It only turns the overlay on:
     * onRenderedFirstFrame or a change to a state other than buffering turns it off.
     */
    private void showSignalStatus(String message) {
        try {
            String finalMessage = message == null || message.trim().isEmpty() ? "Recuperando sinal..." : message;
            // Nunca esconde a tarja depois de uma tentativa. Ela só some quando READY/FIRST_FRAME chegar.
            setImmediateLoading(true, finalMessage);
            Log.w(QUALITY_LOG, "APP_MSG " + finalMessage + " | title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl) + " | sameRetry=" + mSameUrlRetryCount + " | session=" + mPlaybackSessionId);
        } catch (Exception e) {
            Log.e(QUALITY_LOG, "Falha ao mostrar status", e);
        }
    }

    /**
     * Log labels for the ExoPlayer Player.STATE_* constants; an unknown value keeps its number.
     */
    private String playerStateToString(int state) {
        switch (state) {
            case Player.STATE_IDLE:
                return "IDLE";
            case Player.STATE_BUFFERING:
                return "BUFFERING";
            case Player.STATE_READY:
                return "READY";
            case Player.STATE_ENDED:
                return "ENDED";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    /**
     * Starts a fresh measurement for the current session: position unknown, progress counted from
     * now and no buffering. This way the 3 s limits in checkSignalWatchdog start over after every
     * recovery step.
     */
    private void resetSignalWatchdog(String reason) {
        try {
            mWatchdogLastPosition = -1L;
            mWatchdogLastProgressAt = System.currentTimeMillis();
            mWatchdogBufferingSince = 0L;
            mWatchdogLastSession = mPlaybackSessionId;
            Log.d(QUALITY_LOG, "WATCHDOG_RESET reason=" + reason + " | session=" + mPlaybackSessionId + " | title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl));
        } catch (Exception e) {
            Log.e(QUALITY_LOG, "resetSignalWatchdog", e);
        }
    }

    /**
     * Replaces any running loop with a new one that runs checkSignalWatchdog at once and then
     * every SIGNAL_WATCHDOG_INTERVAL_MS. playChannel, each retry or switch, and the BUFFERING and
     * READY events call it.
     */
    private void startSignalWatchdog(String reason) {
        stopSignalWatchdog();
        resetSignalWatchdog(reason);
        mSignalWatchdogRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    checkSignalWatchdog();
                } catch (Exception e) {
                    Log.e(QUALITY_LOG, "WATCHDOG erro", e);
                }
                // Reschedules itself even when the check threw, so an exception does not end the
                // loop.
                mSignalWatchdogHandler.postDelayed(this, SIGNAL_WATCHDOG_INTERVAL_MS);
            }
        };
        mSignalWatchdogHandler.post(mSignalWatchdogRunnable);
        Log.w(QUALITY_LOG, "WATCHDOG_START reason=" + reason + " | session=" + mPlaybackSessionId + " | title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl));
    }

    /**
     * Removes the pending run and forgets the runnable. onPause, onStop and onDestroy call it, and
     * startSignalWatchdog calls it before it creates a new loop.
     */
    private void stopSignalWatchdog() {
        if (mSignalWatchdogRunnable != null) {
            mSignalWatchdogHandler.removeCallbacks(mSignalWatchdogRunnable);
            mSignalWatchdogRunnable = null;
            Log.w(QUALITY_LOG, "WATCHDOG_STOP session=" + mPlaybackSessionId + " | title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl));
        }
    }

    /**
     * One watchdog tick. It reads the state, playing flag, position and buffered position, tracks
     * whether playback advanced and logs a summary. Unless a recovery is pending, it forces one
     * after 3 s of buffering, 3 s in IDLE or ENDED after a play request, or 3 s of READY without
     * progress.
     */
    private void checkSignalWatchdog() {
        long now = System.currentTimeMillis();
        // Without a player or a URL there is nothing to watch; the blocked message is logged at
        // most once per second.
        if (mPlayer == null || mPlayer.getPlayer() == null || mActualChannelUrl == null || mActualChannelUrl.trim().isEmpty()) {
            if (now - mWatchdogBlockedLogAt >= 1000L) {
                mWatchdogBlockedLogAt = now;
                Log.e(QUALITY_LOG, "WATCHDOG_BLOCKED playerNull=" + (mPlayer == null) + " | exoNull=" + (mPlayer == null || mPlayer.getPlayer() == null) + " | url=" + maskUrl(mActualChannelUrl) + " | session=" + mPlaybackSessionId + " | title=" + safeTitle());
            }
            return;
        }

        int state = mPlayer.getPlayer().getPlaybackState();
        boolean playing = false;
        try { playing = mPlayer.isPlaying(); } catch (Exception ignored) {}
        long pos = 0L;
        long buffered = 0L;
        try { pos = mPlayer.getPlayer().getCurrentPosition(); } catch (Exception ignored) {}
        try { buffered = mPlayer.getPlayer().getBufferedPosition(); } catch (Exception ignored) {}

        // A playback session began since the last reset (a new channel, alternative or format).
        // The timers start over and this tick only records the position, so the previous stream's
        // stall time is not charged to the new one.
        if (mWatchdogLastSession != mPlaybackSessionId) {
            resetSignalWatchdog("session_changed");
            mWatchdogLastPosition = pos;
            return;
        }

        // Progressão real do frame. Se avançou, o canal voltou de verdade.
        if (state == Player.STATE_READY && playing && pos > mWatchdogLastPosition) {
            // Progress: a new position while READY and playing refreshes the progress time and
            // clears buffering.
            mWatchdogLastPosition = pos;
            mWatchdogLastProgressAt = now;
            mWatchdogBufferingSince = 0L;
        } else if (mWatchdogLastPosition < 0L) {
            // First tick after a reset: the current position becomes the baseline and progress is
            // counted from now.
            mWatchdogLastPosition = pos;
            mWatchdogLastProgressAt = now;
        }

        // The start of buffering is stamped once; later ticks keep that first time until a
        // READY-and-playing tick clears it.
        if (state == Player.STATE_BUFFERING) {
            if (mWatchdogBufferingSince == 0L) mWatchdogBufferingSince = now;
        } else if (state == Player.STATE_READY && playing) {
            mWatchdogBufferingSince = 0L;
        }

        // Example: progress last seen at 10 000 ms and now at 13 200 ms gives stuckFor 3200 ms,
        // which is over SIGNAL_STUCK_TIMEOUT_MS if the player is READY and playing.
        long stuckFor = now - mWatchdogLastProgressAt;
        long bufferingFor = mWatchdogBufferingSince > 0L ? now - mWatchdogBufferingSince : 0L;

        // Builds the alternative list when it holds one entry or fewer and streams are loaded, so
        // the log and a later switch have candidates.
        ensureAlternativeStreamsReadyForLog("watchdog_tick");

        // Diagnóstico compacto por segundo.
        if (now - mWatchdogLastLogAt >= 1000L) {
            // The log is throttled to one line per second.
            mWatchdogLastLogAt = now;
            Log.d(QUALITY_LOG, "WATCHDOG_TICK state=" + playerStateToString(state)
                    + " | playing=" + playing
                    + " | pos=" + pos
                    + " | lastPos=" + mWatchdogLastPosition
                    + " | buffered=" + buffered
                    + " | stuckFor=" + stuckFor + "ms"
                    + " | bufferingFor=" + bufferingFor + "ms"
                    + " | alternatives=" + getAlternativeCountForLog()
                    + " | currentQuality=" + getQualityLabel(safeTitle())
                    + " | altList=" + summarizeAlternativeStreamsForLog()
                    + " | title=" + safeTitle()
                    + " | url=" + maskUrl(mActualChannelUrl)
                    + " | session=" + mPlaybackSessionId);
        }

        // Nothing is triggered while a smart recovery or the next game channel is scheduled, or
        // during the preview handoff window. The diagnostic log above still runs.
        if (mRecoveryInProgress) return;
        // mGameFallbackPending is set by scheduleNextGameChannelFallback and cleared when that
        // task runs or by cancelStreamFallback.
        if (mGameFallbackPending) return;
        if (isInPreviewHandoffWindow()) return;

        // Example: buffering stamped at 20 000 ms. The ticks at 21 000 and 22 000 pass, and the
        // tick at 23 000 ms reaches 3000 ms and forces recovery.
        if (state == Player.STATE_BUFFERING && bufferingFor >= SIGNAL_STUCK_TIMEOUT_MS) {
            forceSignalRecovery("BUFFERING_3S");
            return;
        }

        // IDLE or ENDED counts only 3000 ms after the last play request, so a play that was just
        // issued and has not left IDLE yet is not taken as a failure.
        if ((state == Player.STATE_IDLE || state == Player.STATE_ENDED) && now - mLastPlayRequestAt >= 3000L) {
            forceSignalRecovery("STATE_" + playerStateToString(state));
            return;
        }

        // READY/playing, mas video preto/congelado há mais de 3s.
        if (state == Player.STATE_READY && playing && stuckFor >= SIGNAL_STUCK_TIMEOUT_MS) {
            // A READY player whose position has not moved for 3 s is treated as frozen.
            forceSignalRecovery("FRAME_CONGELADO_3S");
        }
    }

    /**
     * Escalation for a stalled or failed stream. While the same-URL count is below one it
     * reconnects the URL; after that it tries another resolution, then another format, and in game
     * mode it schedules the next channel when neither is available. Example: the first stall
     * retries the URL and sets the count to 1; the second finds 1 is not below
     * MAX_SAME_URL_RETRIES and switches stream.
     */
    private void forceSignalRecovery(String reason) {
        try {
            Log.e(QUALITY_LOG, "WATCHDOG_TRIGGER reason=" + reason
                    + " | title=" + safeTitle()
                    + " | url=" + maskUrl(mActualChannelUrl)
                    + " | sameRetry=" + mSameUrlRetryCount
                    + " | alternatives=" + mAlternativeStreams.size()
                    + " | session=" + mPlaybackSessionId);

            // Primeiro tenta reconectar exatamente a mesma URL. Se ela cair de novo,
            // vai para a próxima resolução/alternativa sem fechar o fullscreen.
            if (mSameUrlRetryCount < MAX_SAME_URL_RETRIES) {
                showSignalStatus("Canal travou. Tentando reconectar...");
                retrySameStream(reason);
            } else {
                // This status is shown before the switch, and each switch method may replace the
                // text with its own message.
                showSignalStatus("Canal travou. Tentando outra resolucao...");
                boolean switched = tryAlternativeStream(reason);
                if (!switched) switched = tryNextFormat(reason);
                // Game mode only, and only when neither an alternative nor a format was left; the
                // next channel starts after STALL_TIMEOUT_MS.
                if (!switched && hasGameChannels()) scheduleNextGameChannelFallback(reason);
            }

            // Garante que o watchdog continue vigiando a NOVA tentativa. Se a nova URL também
            // ficar em loading/congelada, o problema continua aparecendo e o fluxo tenta a próxima.
            resetSignalWatchdog("after_force_recovery_" + reason);
        } catch (Exception e) {
            Log.e(QUALITY_LOG, "forceSignalRecovery", e);
        }
    }

    // ===== Modo jogos: lista de canais recebida via Intent como JSON =====
    // O CH+/CH- navega por esta lista, mantendo a mesma sequência de origem.
    private boolean mGameMode = false;
    /**
     * Game-mode channels in the order they arrived. dispatchKeyEvent zaps through them, and
     * tryNextGameChannel moves forward through them on failure.
     */
    private final List<ItemChannelListPlayerModel> mGameChannels = new ArrayList<>();
    /**
     * Index into mGameChannels of the channel playing, or -1 when there is none;
     * syncGameIndexFromItem keeps it matched to playChannel's item.
     */
    private int mGameCurrentIndex = -1;
    /**
     * True while a next-channel task is queued on stallHandler; the watchdog does not force
     * recoveries until it runs or is cancelled.
     */
    private boolean mGameFallbackPending = false;

    /**
     * Reads game mode from the launching Intent and fills mGameChannels from its JSON. A missing
     * flag, blank JSON or a null parse leaves the list empty, so hasGameChannels is false.
     */
    private void readGameModeIntent() {
        try {
            Intent intent = getIntent();
            if (intent == null) return;
            mGameMode = intent.getBooleanExtra(EXTRA_GAME_MODE, false);
            if (!mGameMode) return;

            String json = intent.getStringExtra(EXTRA_GAME_CHANNELS_JSON);
            int selectedIndex = intent.getIntExtra(EXTRA_GAME_SELECTED_INDEX, 0);

            if (json == null || json.trim().isEmpty()) return;

            // Gson needs the TypeToken to keep the element type of the generic list when it
            // parses.
            Type type = new TypeToken<List<ItemChannelListPlayerModel>>() {}.getType();
            List<ItemChannelListPlayerModel> input = new Gson().fromJson(json, type);
            if (input == null) return;

            mGameChannels.clear();
            mGameChannels.addAll(input);

            if (!mGameChannels.isEmpty()) {
                if (selectedIndex < 0) selectedIndex = 0;
                // An index outside the list starts at the first channel: index 5 with three
                // channels gives 0, and so does -1.
                if (selectedIndex >= mGameChannels.size()) selectedIndex = 0;
                mGameCurrentIndex = selectedIndex;
            }
        } catch (Exception e) {
            // Any parse failure turns game mode off entirely, so the activity falls back to the
            // saved channel.
            Log.e(TAG, "readGameModeIntent", e);
            mGameMode = false;
            mGameChannels.clear();
            mGameCurrentIndex = -1;
        }
    }

    /**
     * Turns the model's buffering flag and the loading animation on or off together. The overlay
     * text changes only for a non-blank message, so passing null keeps the last text; errors are
     * swallowed, so a missing view does not break the caller.
     */
    private void setImmediateLoading(boolean visible, String message) {
        try {
            if (mModel != null) {
                mModel.setBuffering(visible);
            }
            if (mBinding != null && mBinding.loadingChannelText != null && message != null && !message.trim().isEmpty()) {
                mBinding.loadingChannelText.setText(message);
                Log.d(QUALITY_LOG, "LOADING_TEXT " + message + " | title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl));
            }
            setLoadingAnim(visible);
        } catch (Exception ignored) {}
    }

    // Mensagem do overlay de carregamento.
    // Recuperando = canal teve erro/travou e ainda está sendo recuperado.
    // Carregando = abertura normal da tela cheia.
    private String getFullscreenBufferingMessage() {
        // Chooses the overlay text for a BUFFERING state from the recovery flags and timing marks;
        // callers show it through showFullscreenBufferingMessage.
        try {
            if (mRecoveryInProgress) return "Recuperando sinal do canal...";

            long now = System.currentTimeMillis();
            // A missing timestamp counts as infinitely long ago, so a channel that was never READY
            // falls into the opening branch below.
            long sincePlayRequest = mLastPlayRequestAt > 0L ? (now - mLastPlayRequestAt) : Long.MAX_VALUE;
            long sinceReady = mLastReadyAt > 0L ? (now - mLastReadyAt) : Long.MAX_VALUE;

            // This is checked after the recovery flag, so a queued smart recovery wins over an
            // alternative switch.
            if (mAlternativeSwitchInProgress) return "Tentando outro formato...";

            // Ainda sem vídeo e sem READY recente: abertura inicial do canal.
            if (!mVideoFrameRendered && sinceReady >= RECENT_READY_GRACE_MS) {
                // Example with no frame and no READY: 1000 ms after the play request this gives
                // the opening text; after 3200 ms (the grace plus 200) it gives the waiting text.
                if (sincePlayRequest > INITIAL_BUFFER_GRACE_MS + 200L) return "Carregando Aguarde";
                return "Abrindo canal em tela cheia...";
            }

            // Se o player falhou/travou e voltou para BUFFERING, é recuperação.
            return "Reconectando Ao Canal";
        } catch (Exception ignored) {
            return "Reconectando Ao Canal";
        }
    }

    private void showFullscreenBufferingMessage() {
        setImmediateLoading(true, getFullscreenBufferingMessage());
    }

    /**
     * Game mode counts only when the flag is set and at least one channel parsed.
     */
    private boolean hasGameChannels() {
        return mGameMode && mGameChannels != null && !mGameChannels.isEmpty();
    }

    /**
     * Matches by stream id and stops at the first match, so a channel listed twice maps to its
     * first index. An item not in the list leaves the index unchanged.
     */
    private void syncGameIndexFromItem(ItemChannelListPlayerModel item) {
        if (!hasGameChannels() || item == null) return;
        for (int i = 0; i < mGameChannels.size(); i++) {
            ItemChannelListPlayerModel candidate = mGameChannels.get(i);
            if (candidate != null && candidate.getStreamId() == item.getStreamId()) {
                mGameCurrentIndex = i;
                break;
            }
        }
    }

    /**
     * Replaces any pending stall task with a move to the next game channel after STALL_TIMEOUT_MS;
     * outside game mode it does nothing.
     */
    private void scheduleNextGameChannelFallback(final String reason) {
        if (!hasGameChannels()) return;
        cancelStreamFallback();
        // Aguarda STALL_TIMEOUT_MS antes de avançar para o próximo canal da lista.
        stallRunnable = () -> tryNextGameChannel(reason);
        stallHandler.postDelayed(stallRunnable, STALL_TIMEOUT_MS);
        // Set once the task is posted, so the watchdog stops forcing recoveries while the move is
        // pending; cancelStreamFallback clears both.
        mGameFallbackPending = true;
    }


    /**
     * Advances one place in mGameChannels, wrapping round, and plays that channel in this
     * activity. A list of one channel has nowhere to go, so it returns.
     */
    private void tryNextGameChannel(String reason) {
        mGameFallbackPending = false;
        if (!hasGameChannels() || mGameChannels.size() <= 1) return;

        int base = mGameCurrentIndex;
        if (base < 0 || base >= mGameChannels.size()) base = 0;

        // Wrap example: with three channels and current index 2, the next index is (2 + 1) % 3 =
        // 0.
        int nextIndex = (base + 1) % mGameChannels.size();
        if (nextIndex == base) return;

        ItemChannelListPlayerModel next = mGameChannels.get(nextIndex);
        if (next == null) return;

        mGameCurrentIndex = nextIndex;
        Log.w(QUALITY_LOG, "GAME_NEXT_CHANNEL reason=" + reason
                + " | fromIndex=" + base
                + " | nextIndex=" + nextIndex
                + " | nextTitle=" + next.getTitle()
                + " | nextUrl=" + maskUrl(next.getStreamUrl())
                + " | session=" + mPlaybackSessionId);

        setImmediateLoading(true, "Canal sem sinal. Tentando próximo disponível...");
        Toast.makeText(this, reason + ". Tentando próximo canal disponível...", Toast.LENGTH_SHORT).show();

        // Carrega diretamente o próximo canal da lista sem fechar essa activity.
        playChannel(next, false);

        // Mantém a barra sincronizada para o usuário continuar no mesmo modo em CH+/CH-.
        try {
            // Keeps the visible list selection on the new channel; in game mode, UP and DOWN read
            // mGameCurrentIndex instead.
            if (mBinding != null && mBinding.channelList != null) {
                mBinding.channelList.setSelectedPosition(nextIndex);
                mBinding.channelList.scrollToPosition(nextIndex);
            }
        } catch (Exception ignored) {}
    }




    /**
     * Shows the panel notice when it is active for the live screen and has text, and hides it
     * otherwise. It then re-arms the hide timer to the notice's remaining time.
     */
    private void applyPlayerNotice() {
        try {
            if (mPlayerNoticeView == null) return;

            PanelNoticeHelper.NoticeData notice = PanelNoticeHelper.getNotice(LiveFullscreenActivity.this);
            if (notice == null || !notice.isActiveNow("live")) {
                hidePlayerNotice();
                return;
            }

            String text = notice.text == null ? "" : notice.text.trim();
            if (text.isEmpty()) {
                hidePlayerNotice();
                return;
            }

            mPlayerNoticeView.setText(text);
            mPlayerNoticeView.setSelected(true);

            if (mPlayerNoticeView.getVisibility() != View.VISIBLE) {
                mPlayerNoticeView.setVisibility(View.VISIBLE);
            }

            // Each call replaces the earlier hide timer, so a refreshed notice gets its new
            // remaining time instead of the old one.
            mNoticeHandler.removeCallbacks(mHideNoticeRunnable);

            long remaining = PanelNoticeHelper.getRemainingMs(LiveFullscreenActivity.this, "live");
            // With no remaining time, the notice stays up until a later call finds it inactive.
            if (remaining > 0L) {
                mNoticeHandler.postDelayed(mHideNoticeRunnable, remaining);
            }

        } catch (Exception e) {
            Log.w(TAG, "applyPlayerNotice", e);
        }
    }

    private void hidePlayerNotice() {
        try {
            if (mPlayerNoticeView != null) {
                mPlayerNoticeView.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps the display on, lets the activity show over the lock screen and wakes the screen. It
     * uses the window flags and, from API 27 (Android 8.1), the matching Activity methods; onStart
     * calls it again.
     */
    private void keepScreenAlwaysOn() {
        try {
            if (getWindow() != null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
                setTurnScreenOn(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "keepScreenAlwaysOn: erro", e);
        }
    }


    private void clearKeepScreenOn() {
        try {
            if (getWindow() != null) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(false);
                setTurnScreenOn(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "clearKeepScreenOn: erro", e);
        }
    }


    /**
     * Starts or stops the frame animation of the loading image. A drawable that is not an
     * AnimationDrawable is left alone, and start or stop is skipped when the animation is already
     * in that state.
     */
    private void setLoadingAnim(boolean visible) {
        try {
            if (mBinding == null) return;
            ImageView loading = mBinding.imageView18;
            if (loading == null) return;
            Drawable d = loading.getDrawable();
            if (!(d instanceof AnimationDrawable)) return;
            AnimationDrawable anim = (AnimationDrawable) d;
            if (visible) {
                if (!anim.isRunning()) anim.start();
            } else {
                if (anim.isRunning()) anim.stop();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Walks up the parent chain from child and stops at the first parent that is not a View, which
     * is where the view tree ends.
     */
    private boolean isChildOf(View child, View parent) {
        if (child == null || parent == null) return false;
        View current = child;
        while (current != null) {
            if (current == parent) return true;
            if (!(current.getParent() instanceof View)) return false;
            current = (View) current.getParent();
        }
        return false;
    }

    /**
     * True when the focused view is the channel list or inside it; dispatchKeyEvent uses this so
     * that OK picks a list row.
     */
    private boolean isFocusOnChannelList() {
        try {
            View focused = getCurrentFocus();
            return focused != null
                    && mBinding != null
                    && mBinding.channelList != null
                    && (focused == mBinding.channelList || isChildOf(focused, mBinding.channelList));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same test for the side menu; OK there keeps the default key handling.
     */
    private boolean isFocusOnSideMenu() {
        try {
            View focused = getCurrentFocus();
            return focused != null
                    && mBinding != null
                    && mBinding.sideMenu != null
                    && (focused == mBinding.sideMenu || isChildOf(focused, mBinding.sideMenu));
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Turns the channel list into a category picker. It hides the bar, EPG, search and side menu,
     * shows the list under the categories title, fills it with category rows and focuses the first
     * row. Category rows have negative stream ids, and selectedChannel and channelClicked handle
     * them apart from channels.
     */
    private void openCategoryPanelPro() {
        try {
            if (mModel == null || mBinding == null || mChannelListPlayerAdapter == null) return;

            // Read by BACK: while this is set, the next BACK hides everything instead of reopening
            // the categories.
            mFullscreenShowingCategories = true;

            mModel.setChannelBarVisible(false, false);
            mModel.setEpgDaysVisible(false);
            mModel.setEpgVisible(false);
            mModel.setSearchVisible(false);
            mModel.setSideMenuExpanded(false);
            mModel.setChannelListVisible(true);
            mModel.setListChannelTitle("Categorias de Canais");

            List<ItemChannelListPlayerModel> categories = buildFullscreenCategoryItems();
            mChannelListPlayerAdapter.setCategoryMode(true);
            mChannelListPlayerAdapter.setData(categories);

            // Selection and focus are applied 80 ms later on the main thread, after setData has
            // been called.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    if (mBinding.channelList != null) {
                        mBinding.channelList.setSelectedPosition(0);
                        mBinding.channelList.scrollToPosition(0);
                        mBinding.channelList.requestFocus();
                    }
                } catch (Exception ignored) {}
            }, 80);

            Log.d(TAG, "NAV_PRO: categorias dentro do channel_list | total=" + categories.size());
        } catch (Exception e) {
            Log.e(TAG, "NAV_PRO: erro ao abrir categorias no channel_list", e);
        }
    }

    /**
     * Returns the list to channel mode and shows it; getStreams fills it separately. Focus goes
     * 120 ms later to the search bar in search mode, or to the list otherwise.
     */
    private void openChannelListFromCategoryPro(boolean searchMode) {
        try {
            if (mModel == null || mBinding == null) return;
            mFullscreenShowingCategories = false;
            if (mChannelListPlayerAdapter != null) mChannelListPlayerAdapter.setCategoryMode(false);

            mModel.setChannelBarVisible(false, false);
            mModel.setEpgDaysVisible(false);
            mModel.setEpgVisible(false);
            mModel.setSideMenuExpanded(false);
            mModel.setChannelListVisible(true);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    if (searchMode && mBinding.searchBar != null) {
                        mBinding.searchBar.requestFocus();
                    } else if (mBinding.channelList != null) {
                        mBinding.channelList.requestFocus();
                    }
                } catch (Exception ignored) {}
            }, 120);

            Log.d(TAG, "NAV_PRO: abriu lista de canais | search=" + searchMode);
        } catch (Exception e) {
            Log.e(TAG, "NAV_PRO: erro ao abrir lista", e);
        }
    }

    /**
     * Builds one row per category, skipping blank names and the three fixed menu entries, with the
     * channel count as each row's second line. Row ids are -100000 minus the position, so the
     * first category gets -100001, the second -100002, and so on.
     */
    private List<ItemChannelListPlayerModel> buildFullscreenCategoryItems() {
        List<ItemChannelListPlayerModel> out = new ArrayList<>();
        try {
            // Loads the names on demand when the background load has not finished yet.
            if (mCategoriesNames == null || mCategoriesNames.isEmpty()) {
                loadCategoriesFromJson();
            }

            String busca = getString(R.string.search);
            String lista = getString(R.string.list_of_channels);
            String favorito = getString(R.string.favorite);

            int position = 1;

            if (mCategoriesNames != null) {
                for (String name : mCategoriesNames) {
                    if (name == null) continue;
                    if (name.trim().isEmpty()) continue;
                    // The fixed entries are menu actions rather than categories, so they do not
                    // become rows.
                    if (name.equals(busca) || name.equals(lista) || name.equals(favorito)) continue;
                    int count = countChannelsForCategory(name);
                    // Example: 1 gives "1 canal", while 0 and 12 give "0 canais" and "12 canais".
                    String countText = count + (count == 1 ? " canal" : " canais");
                    out.add(new ItemChannelListPlayerModel(
                            -100000 - position,
                            0,
                            false,
                            position,
                            "",
                            "",
                            name,
                            countText,
                            "",
                            name,
                            position,
                            false
                    ));
                    position++;
                }
            }

            // With no categories the panel still offers one row for the full channel list,
            // counting every loaded stream. Its id, -100001, is the one the first category would
            // get, and channelClicked routes it by its name.
            if (out.isEmpty()) {
                int count = mAllStreams != null ? mAllStreams.size() : 0;
                out.add(new ItemChannelListPlayerModel(-100001, 0, false, 1, "", "", lista, count + (count == 1 ? " canal" : " canais"), "", lista, 1, false));
            }
        } catch (Exception e) {
            Log.e(TAG, "buildFullscreenCategoryItems", e);
        }
        return out;
    }

    /**
     * Counts the streams in a category, leaving out adult streams while blocking is on. It returns
     * 0 on null input, on an empty stream list or on any error.
     */
    private int countChannelsForCategory(String categoryName) {
        try {
            if (categoryName == null || mAllStreams == null || mAllStreams.isEmpty()) return 0;
            int count = 0;
            Category category = mCategoryByName.get(categoryName);
            String categoryId = category != null ? category.getCategoryId() : null;
            boolean adultBlock = isAdultBlockingEnabled();
            for (Stream stream : mAllStreams) {
                if (stream == null) continue;
                boolean matches = false;
                // A known category matches by id; a name missing from the map falls back to
                // comparing the category name found for each stream.
                if (categoryId != null) {
                    matches = stream.getCategoryId() != null && categoryId.equals(stream.getCategoryId());
                } else {
                    String gotName = getCategoryNameForStream(stream);
                    matches = categoryName.equals(gotName);
                }
                if (!matches) continue;
                if (adultBlock && isAdultLiveStream(stream, categoryName)) continue;
                count++;
            }
            return count;
        } catch (Exception ignored) {
            return 0;
        }
    }

    private String getDnsBase() {
        String dns = PreferenceHelper.getString("panel_dns", "");
        if (dns == null) dns = "";
        dns = dns.trim();
        if (dns.isEmpty()) dns = PlayerIptv.getApiUrl(this);
        if (dns == null) return "";
        if (dns.endsWith("/")) dns = dns.substring(0, dns.length() - 1);
        if (!dns.startsWith("http://") && !dns.startsWith("https://")) dns = "http://" + dns;
        return dns;
    }

    /**
     * First URL candidate for a stream, which is the .ts form. Saved credentials win and
     * PlayerIptv's are the fallback. It returns null when the server or a credential is missing,
     * which playChannel reports as invalid credentials.
     */
    private String buildStreamUrl(int streamId) {
        String dns = getDnsBase();
        String user = PreferenceHelper.getSavedUser();
        String pass = PreferenceHelper.getSavedPass();
        if (user == null || user.isEmpty()) user = PlayerIptv.getUsername(this);
        if (pass == null || pass.isEmpty()) pass = PlayerIptv.getPassword(this);
        if (dns.isEmpty() || user == null || user.isEmpty() || pass == null || pass.isEmpty()) return null;
        List<String> candidates = buildLiveStreamCandidates(dns, user, pass, streamId);
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    /**
     * Gera candidatos para o mesmo stream em formatos diferentes (.ts, .m3u8, .mpd),
     * usados na recuperação automática.
     */
    private List<String> buildLiveStreamCandidates(String dns, String user, String pass, int streamId) {
        // With no preferred format, .ts comes first.
        return buildLiveStreamCandidates(dns, user, pass, streamId, null);
    }

    /**
     * Lists the same live stream as .ts, .m3u8 and .mpd URLs, with the preferred format first. It
     * returns an empty list for a missing user or password, or for a stream id of zero or less.
     */
    private List<String> buildLiveStreamCandidates(String dns, String user, String pass, int streamId, String preferredFormat) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        if (dns == null) dns = "";
        if (user == null) user = "";
        if (pass == null) pass = "";
        dns = dns.trim();
        if (dns.endsWith("/")) dns = dns.substring(0, dns.length() - 1);
        if (!dns.startsWith("http://") && !dns.startsWith("https://")) dns = "http://" + dns;
        if (dns.isEmpty() || user.isEmpty() || pass.isEmpty() || streamId <= 0) return new ArrayList<>(out);

        String base = dns + "/live/" + user + "/" + pass + "/" + streamId;
        // Format names are normalized first, so "HLS" gives m3u8 and the list is ordered .m3u8,
        // .ts, .mpd.
        String pref = normalizeStreamFormat(preferredFormat);

        // .ts é o padrão quando não houver preferência.
        // Quando a URL atual é .m3u8/.mpd, esse formato vem primeiro e os outros ficam como fallback.
        if ("m3u8".equals(pref)) {
            out.add(base + ".m3u8");
            out.add(base + ".ts");
            out.add(base + ".mpd");
        } else if ("mpd".equals(pref)) {
            out.add(base + ".mpd");
            out.add(base + ".ts");
            out.add(base + ".m3u8");
        } else {
            out.add(base + ".ts");
            out.add(base + ".m3u8");
            out.add(base + ".mpd");
        }
        return new ArrayList<>(out);
    }

    /**
     * Like buildStreamUrl but with the given format first. Missing credentials make the candidate
     * list empty and the result null.
     */
    private String buildStreamUrlForFormat(int streamId, String format) {
        String dns = getDnsBase();
        String user = PreferenceHelper.getSavedUser();
        String pass = PreferenceHelper.getSavedPass();
        if (user == null || user.isEmpty()) user = PlayerIptv.getUsername(this);
        if (pass == null || pass.isEmpty()) pass = PlayerIptv.getPassword(this);
        List<String> candidates = buildLiveStreamCandidates(dns, user, pass, streamId, format);
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    /**
     * Format of an existing URL, read from its extension after any query string is removed: a URL
     * ending in .m3u8?token=x gives m3u8. A null or unknown URL counts as ts.
     */
    private String getStreamFormat(String url) {
        if (url == null) return "ts";
        String clean = url.toLowerCase(Locale.ROOT).trim();
        int q = clean.indexOf('?');
        if (q >= 0) clean = clean.substring(0, q);
        // The ".m3u8/" form also catches paths that go on after the extension.
        if (clean.endsWith(".m3u8") || clean.contains(".m3u8/")) return "m3u8";
        if (clean.endsWith(".mpd") || clean.contains(".mpd/")) return "mpd";
        if (clean.endsWith(".ts") || clean.contains(".ts/")) return "ts";
        return "ts";
    }

    /**
     * Maps free-form names to the three formats: anything mentioning m3u8 or hls is m3u8, mpd or
     * dash is mpd, and everything else, null included, is ts.
     */
    private String normalizeStreamFormat(String format) {
        if (format == null) return "ts";
        String f = format.toLowerCase(Locale.ROOT).trim();
        if (f.contains("m3u8") || f.contains("hls")) return "m3u8";
        if (f.contains("mpd") || f.contains("dash")) return "mpd";
        return "ts";
    }

    /**
     * mapStreamsToUi calls this for each listed stream, with the credentials resolved once for the
     * whole list.
     */
    private String buildPreferredLiveUrl(String dns, String user, String pass, int streamId) {
        List<String> candidates = buildLiveStreamCandidates(dns, user, pass, streamId);
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    /**
     * Fills mCurrentFormatCandidates for a channel: the URL being played first, then the stream's
     * URLs in that URL's format order, with duplicates dropped by the LinkedHashSet. Example:
     * playing a .ts URL gives [.ts, .m3u8, .mpd] with index 0, while a preview URL of another
     * shape gives four entries.
     */
    private void prepareFormatCandidates(ItemChannelListPlayerModel item, String currentUrl) {
        mCurrentFormatCandidates.clear();
        mCurrentFormatIndex = 0;
        LinkedHashSet<String> candidates = new LinkedHashSet<>();

        if (currentUrl != null && !currentUrl.trim().isEmpty()) {
            candidates.add(currentUrl.trim());
        }
        if (item != null) {
            // These use the saved credentials only; when those are missing, the block below adds
            // URLs built with PlayerIptv's credentials.
            candidates.addAll(buildLiveStreamCandidates(
                    getDnsBase(),
                    PreferenceHelper.getSavedUser(),
                    PreferenceHelper.getSavedPass(),
                    item.getStreamId(),
                    getStreamFormat(currentUrl)
            ));
            if (((PreferenceHelper.getSavedUser() == null || PreferenceHelper.getSavedUser().isEmpty())
                    || (PreferenceHelper.getSavedPass() == null || PreferenceHelper.getSavedPass().isEmpty()))
                    && item.getStreamId() > 0) {
                String user = PlayerIptv.getUsername(this);
                String pass = PlayerIptv.getPassword(this);
                candidates.addAll(buildLiveStreamCandidates(getDnsBase(), user, pass, item.getStreamId(), getStreamFormat(currentUrl)));
            }
        }

        // The index points at the URL being played, so tryNextFormat starts with the entry after
        // it.
        mCurrentFormatCandidates.addAll(candidates);
        if (currentUrl != null && !currentUrl.trim().isEmpty()) {
            int idx = mCurrentFormatCandidates.indexOf(currentUrl.trim());
            if (idx >= 0) mCurrentFormatIndex = idx;
        }
        Log.d(TAG, "Formatos do canal " + safeTitle() + ": " + maskUrl(String.valueOf(mCurrentFormatCandidates)));
        Log.d(QUALITY_LOG, "FORMAT_CANDIDATES title=" + safeTitle() + " | preferredFormat=" + getStreamFormat(currentUrl) + " | urls=" + maskUrl(String.valueOf(mCurrentFormatCandidates)));
    }

    /**
     * Plays the next URL in mCurrentFormatCandidates after the current index, skipping blank
     * entries. It returns false once the list is used up, so callers can move on to their next
     * step.
     */
    private boolean tryNextFormat(String reason) {
        if (mPlayer == null || mActualSelectedItemChannelListPlayerModel == null) return false;
        if (mCurrentFormatCandidates.isEmpty()) return false;

        String nextUrl = null;
        // Example: with three candidates and index 0, it tries index 1, then index 2, and a third
        // call finds nothing and returns false.
        for (int i = mCurrentFormatIndex + 1; i < mCurrentFormatCandidates.size(); i++) {
            String candidate = mCurrentFormatCandidates.get(i);
            if (candidate != null && !candidate.trim().isEmpty()) {
                mCurrentFormatIndex = i;
                nextUrl = candidate;
                break;
            }
        }
        if (nextUrl == null) return false;

        // The alternative flag is cleared so that a later alternative switch is not blocked by
        // this format change.
        mAlternativeSwitchInProgress = false;
        // A new session makes delayed tasks queued for the old URL stop when they run.
        beginPlaybackSession("format:" + reason);
        mLastPlayRequestAt = System.currentTimeMillis();
        mLastReadyAt = 0L;
        mBufferingStartedAt = 0L;
        mConsecutivePlayerErrors = 0;
        mActualChannelUrl = nextUrl;
        mActualSelectedItemChannelListPlayerModel.setStreamUrl(nextUrl);
        if (mChannelListPlayerAdapter != null) mChannelListPlayerAdapter.setActualPlayingStreamUrl(nextUrl);

        // Saves the channel with its new URL as channelActual, the entry that onCreate and
        // setupOSD read back on the next launch.
        PlayerIptv.saveObjectSharedPreferences(this, "channelActual",
                mActualSelectedItemChannelListPlayerModel.toItemMainLiveListModel(),
                new TypeToken<ItemMainLiveListModel>(){}.getType());

        showSignalStatus("Tentando outro formato do canal...");
        updateQualityIndicator(getQualityLabel(safeTitle()), "tryNextFormat");
        Log.w(QUALITY_LOG, "NEXT_FORMAT reason=" + reason + " | format=" + getStreamFormat(nextUrl) + " | nextUrl=" + maskUrl(nextUrl) + " | title=" + safeTitle() + " | session=" + mPlaybackSessionId);
        Log.d(TAG, "Fallback formato: " + reason + " -> " + maskUrl(nextUrl) + " | title=" + safeTitle());
        // Playback, the watchdog and the audio-only check start together, so the new URL is
        // watched from its first second.
        mPlayer.play(nextUrl);
        startSignalWatchdog("next_format:" + reason);
        scheduleAudioOnlyWatchdog("next_format", 3400L);
        return true;
    }


    /**
     * Starts a new playback attempt: the session id goes up and the recovery flag is cleared, so
     * session-bound tasks posted earlier see a different id and quit.
     */
    private void beginPlaybackSession(String reason) {
        mPlaybackSessionId++;
        mRecoveryInProgress = false;
        Log.d(TAG, "PlaybackSession=" + mPlaybackSessionId
                + " started | reason=" + reason
                + " | title=" + safeTitle()
                + " | url=" + maskUrl(mActualChannelUrl));
    }

    /**
     * Full reset at a channel start: the same-URL reconnect is allowed again and the smart
     * recovery budget is back to zero.
     */
    private void resetRecoveryWindow() {
        mRecoveryInProgress = false;
        mRecoveryAttempts = 0;
        mSameUrlRetryCount = 0;
        mLastRecoveryAt = 0L;
    }

    /**
     * Called on READY. It clears the smart recovery count and cooldown but keeps the same-URL
     * count, so after one reconnect the next stall moves to another stream until the channel is
     * started again.
     */
    private void markPlaybackStable() {
        mRecoveryInProgress = false;
        mRecoveryAttempts = 0;
        mLastRecoveryAt = 0L;
    }

    /**
     * Reconnects the current URL without starting a new session. It returns false once the one
     * allowed retry is spent, or when there is no player or URL.
     */
    private boolean retrySameStream(String reason) {
        if (mPlayer == null || mActualChannelUrl == null || mActualChannelUrl.trim().isEmpty()) return false;
        if (mSameUrlRetryCount >= MAX_SAME_URL_RETRIES) return false;

        // Counted before playing, so a failure during this attempt already finds the budget spent.
        mSameUrlRetryCount++;
        mLastPlayRequestAt = System.currentTimeMillis();
        mLastReadyAt = 0L;
        mBufferingStartedAt = 0L;
        mConsecutivePlayerErrors = 0;
        showSignalStatus("Canal travou. Reconectando tentativa " + mSameUrlRetryCount + "/" + MAX_SAME_URL_RETRIES + "...");
        Log.w(QUALITY_LOG, "SAME_URL_RETRY tentativa=" + mSameUrlRetryCount + " | reason=" + reason + " | title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl) + " | session=" + mPlaybackSessionId);
        Log.d(TAG, "SmartRetry same-url #" + mSameUrlRetryCount + " | reason=" + reason + " | session=" + mPlaybackSessionId + " | url=" + maskUrl(mActualChannelUrl));
        // Tells PlayerIptv a channel change is happening before the same URL is played again.
        if (mPlayerIptv != null) mPlayerIptv.changeChannel();
        mPlayer.play(mActualChannelUrl);
        startSignalWatchdog("same_url_retry:" + reason);
        scheduleAudioOnlyWatchdog("same_url_retry", 3400L);
        return true;
    }


    private void requestSmartRecovery(final String reason) {
        requestSmartRecovery(reason, 700L);
    }

    /**
     * Queues a recovery after delayMs: retry the same URL, else switch to an alternative, else try
     * the next format. Requests are dropped during the handoff window, while one is queued, or
     * within RECOVERY_COOLDOWN_MS of the last one. After MAX_RECOVERY_ATTEMPTS the channel is
     * shown as unavailable.
     */
    private void requestSmartRecovery(final String reason, long delayMs) {
        if (mPlayer == null || mActualSelectedItemChannelListPlayerModel == null) return;
        if (isInPreviewHandoffWindow()) {
            Log.d(TAG, "SmartRecovery ignorado: handoff em andamento | reason=" + reason);
            return;
        }

        // Captured so the queued task can tell whether a new channel or stream started while it
        // waited.
        final int sessionAtRequest = mPlaybackSessionId;
        long now = System.currentTimeMillis();
        if (mRecoveryInProgress) {
            Log.d(TAG, "SmartRecovery ignorado: ja em andamento | reason=" + reason + " | session=" + sessionAtRequest);
            return;
        }
        if (now - mLastRecoveryAt < RECOVERY_COOLDOWN_MS) {
            Log.d(TAG, "SmartRecovery ignorado por cooldown | reason=" + reason + " | delta=" + (now - mLastRecoveryAt) + "ms | session=" + sessionAtRequest);
            return;
        }
        // Example: five recoveries were queued with no READY in between, so the sixth request
        // shows the unavailable message and stops here.
        if (mRecoveryAttempts >= MAX_RECOVERY_ATTEMPTS) {
            Log.e(TAG, "SmartRecovery abortado: limite atingido | title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl));
            setImmediateLoading(true, "Canal indisponivel no momento.");
            Toast.makeText(this, "Canal indisponivel no momento.", Toast.LENGTH_SHORT).show();
            return;
        }

        mRecoveryInProgress = true;
        mLastRecoveryAt = now;
        mRecoveryAttempts++;
        showSignalStatus("Recuperando sinal...");
        // Clears the other pending stallHandler tasks, so only this recovery is queued.
        cancelStreamFallback();

        stallRunnable = new Runnable() {
            @Override
            public void run() {
                // The session moved on while this task waited; the new stream has its own watch,
                // so the flag is released for it.
                if (sessionAtRequest != mPlaybackSessionId) {
                    Log.d(TAG, "SmartRecovery cancelado: sessao mudou | from=" + sessionAtRequest + " | now=" + mPlaybackSessionId);
                    mRecoveryInProgress = false;
                    return;
                }
                boolean switched = retrySameStream(reason);
                if (!switched) switched = tryAlternativeStream(reason);
                if (!switched) tryNextFormat(reason);
                // The flag is released after the synchronous switch attempt, whether or not
                // anything switched.
                mRecoveryInProgress = false;
            }
        };

        stallHandler.postDelayed(stallRunnable, delayMs);
        Log.w(QUALITY_LOG, "SMART_RECOVERY_AGENDADO reason=" + reason + " | delay=" + delayMs + "ms | sameRetry=" + mSameUrlRetryCount + " | title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl) + " | session=" + sessionAtRequest);
        Log.d(TAG, "SmartRecovery agendado | reason=" + reason + " | delay=" + delayMs + "ms | attempt=" + mRecoveryAttempts + " | session=" + sessionAtRequest + " | title=" + safeTitle());
    }

    /**
     * Builds the screen and starts playback. The shared player is cleared and a local one is bound
     * before the adapters and model exist. Playback starts before categories and streams load in
     * the background, so the first play uses the saved, preview or game URL rather than a row of
     * the loaded list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_live_fullscreen);
        mPlayerNoticeView = findViewById(R.id.tvPlayerNotice);
        mQualityIndicatorView = findViewById(R.id.tvQualityIndicator);
        updateQualityIndicator("INICIANDO", "onCreate");
        keepScreenAlwaysOn();

        PreferenceHelper.init(getApplicationContext());
        // Must run before the hasGameChannels checks below.
        readGameModeIntent();
        // START_STREAM in PlayerIptv's preferences, or the from_preview extra, makes this activity
        // start the stream itself.
        boolean streamStart = PlayerIptv.getSharedPreferences(this).getBoolean("START_STREAM", false);
        boolean fromPreview = getIntent() != null && getIntent().getBooleanExtra("from_preview", false);
        String previewUrl = getIntent() != null ? getIntent().getStringExtra("url_preview") : null;

        // O fullscreen sempre recria um player local limpo.
        resetSharedPlayerInstance(hasGameChannels() ? "game_mode_fresh_start" : (fromPreview ? "fullscreen_fresh_start_from_preview" : "fullscreen_fresh_start_without_preview"));

        HTVDatabase database = HTVDatabase.getInstance(this);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // A stored unlock deadline that is still in the future means the PIN was entered
            // within the last 30 minutes.
            long until = mSharedPreferences.getLong(KEY_ADULT_UNLOCK_UNTIL, 0L);
            mAdultUnlocked = until > System.currentTimeMillis();
        } catch (Exception e) {
            mAdultUnlocked = false;
        }

        if (mPlayerIptv == null) {
            mPlayerIptv = new PlayerIptv(getApplicationContext());
        }

        // The local player is bound to bigPlayer, with zoom resize mode, before any channel is
        // played.
        ensureLocalExoplayer(mBinding.bigPlayer);
        try { mBinding.bigPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM); } catch (Exception ignored) {}
        installPlayerListener();

        mMenuPlayerAdapter = new MenuPlayerAdapter(this, this);
        mBinding.sideMenu.setAdapter(mMenuPlayerAdapter);

        mChannelListPlayerAdapter = new ChannelListPlayerAdapter(mPlayerIptv, database, this, R.id.list_channels);
        mBinding.channelList.setAdapter(mChannelListPlayerAdapter);

        mEpgListPlayerAdapter = new EpgListPlayerAdapter(this);
        mBinding.epgList.setAdapter(mEpgListPlayerAdapter);

        mModel = new LiveFullscreenModel(this, mMenuPlayerAdapter, mBinding, this);
        mBinding.setModel(mModel);

        applyPlayerNotice();

        // Decides who starts the stream: this activity when it is set, otherwise setupOSD at the
        // end of onCreate.
        boolean startStreamFinal = streamStart || fromPreview;
        mUsingSharedPreviewPlayer = false;
        streamStartInThisActivity = startStreamFinal;

        if (startStreamFinal) {
            if (mPlayer == null) ensureLocalExoplayer(mBinding.bigPlayer);
            try { mBinding.bigPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM); } catch (Exception ignored) {}
            // A player that is not yet playing gets the start lifecycle event before it is given a
            // channel.
            if (mPlayer != null && !mPlayer.isPlaying()) mPlayer.lifeCycle(PLAYER_LIFECYCLE_START);

            // Game mode plays the selected list entry and does not use the saved channel.
            if (hasGameChannels()) {
                int startIndex = mGameCurrentIndex >= 0 ? mGameCurrentIndex : 0;
                if (startIndex >= mGameChannels.size()) startIndex = 0;
                ItemChannelListPlayerModel gameItem = mGameChannels.get(startIndex);
                syncGameIndexFromItem(gameItem);
                playChannel(gameItem, false);
            } else {
                // Builds the selection from the channelActual entry saved by the previous
                // playback.
                ItemChannelListPlayerModel selectedItem = ensureSelectedItemFromSaved();
                if (selectedItem != null) {
                    // Se a activity veio do preview, abre no player local a mesma URL do preview.
                    if (fromPreview && previewUrl != null && !previewUrl.trim().isEmpty()) {
                        selectedItem.setStreamUrl(previewUrl.trim());
                        mActualChannelUrl = previewUrl.trim();
                        Log.d(TAG, "onCreate: usando mesma URL do preview no fullscreen | url=" + maskUrl(previewUrl));
                    }
                    // Any handoff state is cleared; the preview's player is not reused.
                    clearPreviewHandoff();
                    mUsingSharedPreviewPlayer = false;
                    streamStartInThisActivity = true;
                    // Coming from the preview, the local player is released and recreated and the
                    // channel plays 520 ms later; otherwise the channel plays at once.
                    if (fromPreview) {
                        startFreshFullscreenPlayback(selectedItem, previewUrl, "from_preview");
                    } else {
                        playChannel(selectedItem, false);
                    }
                }
            }
        } else {
            // Nothing starts playing here: the list only marks the saved channel's URL as playing,
            // and setupOSD below plays it.
            ItemMainLiveListModel savedItem = getSavedItemMainLiveListModel();
            if (savedItem != null) {
                String url = savedItem.getStreamUrl();
                if (url == null || url.trim().isEmpty()) url = buildStreamUrl(savedItem.getStreamId());
                mChannelListPlayerAdapter.setActualPlayingStreamUrl(url);
            }
        }

        // Categories and streams load on a background thread, after the player is set up.
        setupFullscreen();
        getCategoriesAndStreams();
        setupOSD();
    }

    /**
     * Arms the fallback for a BUFFERING state: after a quiet period the task asks for a smart
     * recovery, unless the session has changed. Examples: buffering 1000 ms after the play request
     * waits 3000 - 1000 + 3000 = 5000 ms, buffering 500 ms after a READY waits 1500 - 500 + 3000 =
     * 4000 ms, and otherwise it waits 3000 ms.
     */
    private void scheduleStreamFallback() {
        cancelStreamFallback();
        // Clears a leftover recovery flag, so the request this task makes is not dropped.
        mRecoveryInProgress = false;
        long now = System.currentTimeMillis();
        long sincePlay = now - mLastPlayRequestAt;
        long sinceReady = mLastReadyAt > 0L ? now - mLastReadyAt : Long.MAX_VALUE;
        final int sessionId = mPlaybackSessionId;
        stallRunnable = () -> {
            if (sessionId != mPlaybackSessionId) return;
            requestSmartRecovery("Sinal instavel", 250L);
        };

        // Canal ainda no período inicial de carregamento: adia o fallback.
        if (sincePlay < INITIAL_BUFFER_GRACE_MS) {
            long delay = INITIAL_BUFFER_GRACE_MS - sincePlay + STALL_TIMEOUT_MS;
            stallHandler.postDelayed(stallRunnable, delay);
            Log.d(TAG, "Fallback adiado: canal ainda no periodo inicial de carregamento | sincePlay=" + sincePlay + "ms | delay=" + delay + "ms | title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl));
            return;
        }

        // Houve READY recente: dá mais tempo antes de recuperar.
        if (sinceReady < RECENT_READY_GRACE_MS) {
            long delay = RECENT_READY_GRACE_MS - sinceReady + STALL_TIMEOUT_MS;
            stallHandler.postDelayed(stallRunnable, delay);
            Log.d(TAG, "Fallback adiado: houve READY recente | sinceReady=" + sinceReady + "ms | delay=" + delay + "ms | title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl));
            return;
        }

        stallHandler.postDelayed(stallRunnable, STALL_TIMEOUT_MS);
        Log.d(TAG, "Fallback agendado em 3000ms | title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl));
    }

    /**
     * Removes every pending task on stallHandler, including a queued smart recovery, the preview
     * handoff timer, a game-mode move and the delayed fresh start, and clears the game-mode
     * pending flag.
     */
    private void cancelStreamFallback() {
        stallHandler.removeCallbacksAndMessages(null);
        mGameFallbackPending = false;
    }

    /**
     * Title for logs: the selected item's title, else the last channel name, else a fixed
     * placeholder.
     */
    private String safeTitle() {
        if (mActualSelectedItemChannelListPlayerModel != null && mActualSelectedItemChannelListPlayerModel.getTitle() != null) {
            return mActualSelectedItemChannelListPlayerModel.getTitle();
        }
        return mActualChannelName != null ? mActualChannelName : "sem_titulo";
    }

    // Oculta usuário e senha do caminho /live/<user>/<pass>/ antes de registrar a URL no log.
    private String maskUrl(String url) {
        if (url == null) return null;
        return url.replaceAll("/live/[^/]+/[^/]+/", "/live/***/***/");
    }

    /**
     * Logs each state change with the title, the stream id (-1 with no selection) and the masked
     * URL.
     */
    private void logPlaybackState(int state) {
        String stateLabel = playerStateToString(state);
        Log.d(TAG, "PlayerState=" + stateLabel
                + " | title=" + safeTitle()
                + " | streamId=" + (mActualSelectedItemChannelListPlayerModel != null ? mActualSelectedItemChannelListPlayerModel.getStreamId() : -1)
                + " | url=" + maskUrl(mActualChannelUrl));
    }

    /**
     * Rebuilds mAlternativeStreams for a channel: the channel itself plus every loaded stream
     * whose name matches once quality marks are removed. The list is sorted with the current
     * stream first, then equal or better resolutions, then worse ones, and the tried set is reset
     * to the current id.
     */
    private void rebuildAlternativeStreams(final ItemChannelListPlayerModel currentItem) {
        mAlternativeStreams.clear();
        mTriedAlternativeStreamIds.clear();
        mAlternativeIndex = 0;
        mAlternativeSwitchInProgress = false;
        if (currentItem == null) return;

        // A channel without a URL gets one built now, so it can be replayed from this list.
        String currentUrl = currentItem.getStreamUrl();
        if (currentUrl == null || currentUrl.trim().isEmpty()) {
            currentUrl = buildStreamUrl(currentItem.getStreamId());
            currentItem.setStreamUrl(currentUrl);
        }

        LinkedHashSet<Integer> addedIds = new LinkedHashSet<>();
        mAlternativeStreams.add(currentItem);
        addedIds.add(currentItem.getStreamId());
        mTriedAlternativeStreamIds.add(currentItem.getStreamId());

        // An empty base name, as from a title made only of quality marks, matches nothing, so the
        // list keeps only the current channel.
        String baseName = normalizeChannelName(currentItem.getTitle());
        if (baseName.isEmpty()) return;

        // Mesmo canal em outras resoluções: nome igual depois de remover as marcas de qualidade.
        for (Stream stream : mAllStreams) {
            if (stream == null) continue;
            try {
                // Streams without an id and ids already added are skipped, so each stream id
                // appears once.
                if (stream.getStreamId() == null) continue;
                int streamId = stream.getStreamId();
                if (addedIds.contains(streamId)) continue;
                String candidateName = stream.getName();
                // Example: "Canal Esporte FHD" and "Canal Esporte HD" both normalize to "canal
                // esporte" and become alternatives of each other.
                if (!baseName.equals(normalizeChannelName(candidateName))) continue;
                String url = buildStreamUrl(streamId);
                if (url == null || url.trim().isEmpty()) continue;
                // Alternatives take the current channel's number, programme text and category, so
                // the channel bar looks the same after a switch.
                ItemChannelListPlayerModel alt = new ItemChannelListPlayerModel(
                        streamId,
                        0,
                        false,
                        currentItem.getChannelNum(),
                        stream.getStreamIcon(),
                        url,
                        candidateName,
                        currentItem.getActualProgramme(),
                        stream.getEpgChannelId(),
                        currentItem.getCategoryName(),
                        currentItem.getCategoryPosition(),
                        false
                );
                mAlternativeStreams.add(alt);
                addedIds.add(streamId);
            } catch (Exception ignored) {}
        }

        // O canal atual fica primeiro; depois resoluções iguais ou melhores, por fim as inferiores.
        final int currentPriority = getResolutionPriority(currentItem.getTitle());
        // Nulls sort last and the current stream first; the rest are compared by
        // getFallbackSortScore. Example with an HD current stream (priority 1): FHD scores 0 and
        // another HD scores 1, both ahead of an ALT title at 102 and SD at 103.
        Collections.sort(mAlternativeStreams, (first, second) -> {
            if (first == null && second == null) return 0;
            if (first == null) return 1;
            if (second == null) return -1;
            if (first.getStreamId() == currentItem.getStreamId()) return -1;
            if (second.getStreamId() == currentItem.getStreamId()) return 1;
            return Integer.compare(getFallbackSortScore(first.getTitle(), currentPriority),
                    getFallbackSortScore(second.getTitle(), currentPriority));
        });

        // After the sort the current stream sits at index 0, and findNextAlternativeStream starts
        // searching after it.
        for (int i = 0; i < mAlternativeStreams.size(); i++) {
            ItemChannelListPlayerModel model = mAlternativeStreams.get(i);
            if (model != null && model.getStreamId() == currentItem.getStreamId()) {
                mAlternativeIndex = i;
                break;
            }
        }

        Log.w(QUALITY_LOG, "ALT_READY source=rebuildAlternativeStreams"
                + " | alternatives=" + getAlternativeCountForLog()
                + " | currentQuality=" + getQualityLabel(currentItem.getTitle())
                + " | base=" + baseName
                + " | altList=" + summarizeAlternativeStreamsForLog()
                + " | title=" + currentItem.getTitle()
                + " | url=" + maskUrl(currentItem.getStreamUrl())
                + " | session=" + mPlaybackSessionId);
    }

    /**
     * Builds the alternatives lazily when at most the current entry is known, for instance when
     * streams finished loading after playChannel ran. It returns early once more than one entry
     * exists, so a list that has alternatives is not rebuilt on every watchdog tick.
     */
    private void ensureAlternativeStreamsReadyForLog(String source) {
        try {
            if (mActualSelectedItemChannelListPlayerModel == null) return;
            int currentCount = getAlternativeCountForLog();
            if (currentCount > 1) return;
            if (mAllStreams == null || mAllStreams.isEmpty()) {
                Log.w(QUALITY_LOG, "ALT_EMPTY source=" + source + " | reason=mAllStreams_empty | alternatives=" + currentCount + " | title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl) + " | session=" + mPlaybackSessionId);
                return;
            }
            rebuildAlternativeStreams(mActualSelectedItemChannelListPlayerModel);
        } catch (Exception e) {
            Log.e(QUALITY_LOG, "ensureAlternativeStreamsReadyForLog source=" + source, e);
        }
    }

    private int getAlternativeCountForLog() {
        try {
            return mAlternativeStreams != null ? mAlternativeStreams.size() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Compact log form of at most five alternatives, such as [*HD:42:Canal HD, FHD:43:Canal FHD].
     * The current stream is starred, titles are cut to 36 characters, and the rest are counted as
     * +N.
     */
    private String summarizeAlternativeStreamsForLog() {
        try {
            if (mAlternativeStreams == null || mAlternativeStreams.isEmpty()) return "[]";
            StringBuilder sb = new StringBuilder("[");
            int count = 0;
            for (ItemChannelListPlayerModel alt : mAlternativeStreams) {
                if (alt == null) continue;
                if (count > 0) sb.append(", ");
                boolean current = mActualSelectedItemChannelListPlayerModel != null
                        && alt.getStreamId() == mActualSelectedItemChannelListPlayerModel.getStreamId();
                sb.append(current ? "*" : "");
                sb.append(getResolutionLabel(alt.getTitle()));
                sb.append(":");
                sb.append(alt.getStreamId());
                String title = alt.getTitle();
                if (title != null && !title.trim().isEmpty()) {
                    String cleaned = title.replace("|", " ").replace(",", " ").trim();
                    if (cleaned.length() > 36) cleaned = cleaned.substring(0, 36) + "...";
                    sb.append(":").append(cleaned);
                }
                count++;
                if (count >= 5 && mAlternativeStreams.size() > count) {
                    sb.append(", +").append(mAlternativeStreams.size() - count);
                    break;
                }
            }
            sb.append("]");
            return sb.toString();
        } catch (Exception e) {
            return "[erro_alt_log]";
        }
    }

    /**
     * Key used to match one channel across resolutions. Accents are stripped via NFD, the text is
     * lowercased, each run of non-alphanumerics becomes one space, and the whole words fhd, uhd,
     * 4k, hevc, h265, sd and hd are removed. Example: "Canal Ação HD" and "CANAL ACAO FHD" both
     * become "canal acao"; null gives an empty string.
     */
    private String normalizeChannelName(String value) {
        if (value == null) return "";
        return Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", " ")
                .replaceAll("\\s+", " ")
                .trim()
                .replaceAll("\\b(fhd|uhd|4k|hevc|h265|sd|hd)\\b", " ")
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Switches to the next untried alternative resolution in the format of the current URL, and
     * returns true on a switch. It returns false within FALLBACK_SWITCH_COOLDOWN_MS of the last
     * switch, while a switch awaits READY, or when no candidate is left. In the last case it also
     * shows the unavailable or all-failed message.
     */
    private boolean tryAlternativeStream(String reason) {
        // Clears pending stallHandler tasks first, so a queued fallback cannot fire on top of this
        // switch.
        cancelStreamFallback();
        long now = System.currentTimeMillis();
        if (now - mLastFallbackAt < FALLBACK_SWITCH_COOLDOWN_MS) {
            Log.d(TAG, "Fallback ignorado por cooldown | reason=" + reason + " | delta=" + (now - mLastFallbackAt) + "ms | title=" + safeTitle());
            return false;
        }
        if (mAlternativeSwitchInProgress) {
            Log.d(TAG, "Fallback ignorado: troca ja em andamento");
            return false;
        }
        // Gives the lazy build one more chance before giving up.
        if (mAlternativeStreams.size() <= 1) {
            ensureAlternativeStreamsReadyForLog("tryAlternativeStream_before_giveup");
        }
        if (mAlternativeStreams.size() <= 1) {
            Log.w(QUALITY_LOG, "ALT_GIVEUP reason=" + reason
                    + " | alternatives=" + getAlternativeCountForLog()
                    + " | currentQuality=" + getQualityLabel(safeTitle())
                    + " | allStreams=" + (mAllStreams != null ? mAllStreams.size() : 0)
                    + " | altList=" + summarizeAlternativeStreamsForLog()
                    + " | title=" + safeTitle()
                    + " | url=" + maskUrl(mActualChannelUrl)
                    + " | session=" + mPlaybackSessionId);
            Log.d(TAG, "Sem alternativas suficientes para fallback | title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl));
            setImmediateLoading(true, "Canal indisponivel no momento.");
            Toast.makeText(this, "Canal indisponivel no momento.", Toast.LENGTH_SHORT).show();
            return false;
        }

        ItemChannelListPlayerModel alternative = findNextAlternativeStream();
        if (alternative == null) {
            setImmediateLoading(true, "Todas as resolucoes falharam.");
            Toast.makeText(this, "Todas as resolucoes falharam.", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Keeps the container format in use, so an .m3u8 channel switches to the alternative's
        // .m3u8 URL first.
        String preferredFormat = getStreamFormat(mActualChannelUrl);
        String nextUrl = buildStreamUrlForFormat(alternative.getStreamId(), preferredFormat);
        // Falls back to the URL stored on the alternative, then to the default .ts URL.
        if (nextUrl == null || nextUrl.trim().isEmpty()) nextUrl = alternative.getStreamUrl();
        if (nextUrl == null || nextUrl.trim().isEmpty()) nextUrl = buildStreamUrl(alternative.getStreamId());
        alternative.setStreamUrl(nextUrl);

        if (nextUrl == null || nextUrl.trim().isEmpty()) {
            // Sem URL válida: marca como tentada e segue para a próxima alternativa.
            mTriedAlternativeStreamIds.add(alternative.getStreamId());
            // The recursion ends: each call adds one more id to the tried set, and
            // findNextAlternativeStream returns null once all are tried. The cooldown does not
            // stop it, because the switch time has not been updated yet.
            return tryAlternativeStream(reason);
        }

        // From here the switch is committed: the cooldown time, the new session and the tried id
        // are recorded before playing.
        mAlternativeSwitchInProgress = true;
        mLastFallbackAt = now;
        beginPlaybackSession("alternative:" + reason);
        mAlternativeIndex = mAlternativeStreams.indexOf(alternative);
        mTriedAlternativeStreamIds.add(alternative.getStreamId());

        String label = getResolutionLabel(alternative.getTitle());
        updateQualityIndicator(label, "tryAlternativeStream");
        String loadingMessage = "Sinal instavel. Tentando resolucao " + label + "...";
        showSignalStatus(loadingMessage);
        Toast.makeText(this, loadingMessage, Toast.LENGTH_SHORT).show();
        Log.w(QUALITY_LOG, "ALTERNATIVE_SWITCH reason=" + reason
                + " | preferredFormat=" + preferredFormat
                + " | nextTitle=" + alternative.getTitle()
                + " | quality=" + label
                + " | fromUrl=" + maskUrl(mActualChannelUrl)
                + " | nextUrl=" + maskUrl(nextUrl)
                + " | session=" + mPlaybackSessionId);
        Log.d(TAG, "Fallback: " + reason + " -> " + alternative.getTitle() + " [" + label + "] | fromUrl=" + maskUrl(mActualChannelUrl) + " | nextUrl=" + maskUrl(nextUrl));

        // The alternative becomes the selected channel, so titles, the bar and channelActual now
        // describe it.
        mActualSelectedItemChannelListPlayerModel = alternative;
        mActualChannelName = alternative.getTitle();
        mActualChannelUrl = nextUrl;
        // Format candidates are rebuilt for the alternative, so a later tryNextFormat walks its
        // formats and not the old stream's.
        prepareFormatCandidates(alternative, nextUrl);
        if (mChannelListPlayerAdapter != null) mChannelListPlayerAdapter.setActualPlayingStreamUrl(nextUrl);

        PlayerIptv.saveObjectSharedPreferences(this, "channelActual", alternative.toItemMainLiveListModel(), new TypeToken<ItemMainLiveListModel>(){}.getType());

        mLastPlayRequestAt = System.currentTimeMillis();
        mLastReadyAt = 0L;
        mBufferingStartedAt = 0L;
        mConsecutivePlayerErrors = 0;
        if (mPlayerIptv != null) mPlayerIptv.changeChannel();
        if (mPlayer != null) {
            mVideoFrameRendered = false;
            mPlayer.play(nextUrl);
            startSignalWatchdog("alternative_stream");
            scheduleAudioOnlyWatchdog("alternative_stream", 3700L);
        }
        // Refreshes the bar and fetches the EPG for the alternative.
        populateChannelBar(alternative, true);
        return true;
    }

    /**
     * Scans from the entry after the current one, wrapping round, and returns the first entry with
     * a non-zero id that was not tried. Example: [current 10, 11, 12] with tried {10} gives 11;
     * then, with index 1 and tried {10, 11}, it gives 12; after that it returns null.
     */
    private ItemChannelListPlayerModel findNextAlternativeStream() {
        if (mAlternativeStreams == null || mAlternativeStreams.size() <= 1) return null;
        int size = mAlternativeStreams.size();
        for (int offset = 1; offset < size; offset++) {
            int index = (mAlternativeIndex + offset) % size;
            ItemChannelListPlayerModel candidate = mAlternativeStreams.get(index);
            if (candidate != null && candidate.getStreamId() != 0 && !mTriedAlternativeStreamIds.contains(candidate.getStreamId())) {
                return candidate;
            }
        }
        return null;
    }

    // Resoluções iguais ou melhores que a atual vêm antes das inferiores.
    private int getFallbackSortScore(String title, int currentPriority) {
        int priority = getResolutionPriority(title);
        // A lower priority means better quality. A priority at or below the current one keeps its
        // value. A higher one gets +100, which sorts it after every other entry. Example with a
        // current priority of 1: priorities 0 and 1 score 0 and 1, while 2, 3 and 4 score 102,
        // 103 and 104.
        if (priority <= currentPriority) return priority;
        return priority + 100;
    }

    /**
     * Lower is better: FHD 0, HD 1, anything containing alt 2, SD 3, unknown 4. The alt test is a
     * plain substring test and runs before the HD test, so "Canal HD ALT" gets 2.
     */
    private int getResolutionPriority(String title) {
        String value = title == null ? "" : title.toLowerCase(Locale.ROOT);
        if (value.contains("fhd") || value.contains("full hd")) return 0;
        if (value.contains("hd[alt]") || value.contains("hd alt") || value.contains("alt")) return 2;
        if (value.contains("hd")) return 1;
        if (value.contains("sd")) return 3;
        return 4;
    }

    /**
     * Label for messages and logs, using the same order of tests as getResolutionPriority: "Canal
     * FHD" gives FHD, and a title with no mark gives ALTERNATIVA.
     */
    private String getResolutionLabel(String title) {
        String value = title == null ? "" : title.toLowerCase(Locale.ROOT);
        if (value.contains("fhd") || value.contains("full hd")) return "FHD";
        if (value.contains("hd[alt]") || value.contains("hd alt") || value.contains("alt")) return "HD[ALT]";
        if (value.contains("hd")) return "HD";
        if (value.contains("sd")) return "SD";
        return "ALTERNATIVA";
    }

    /**
     * True only while the preview's player is in use, a handoff is awaited, and less than 2500 ms
     * have passed since it began. Buffering handling, error handling and smart recovery hold off
     * during that time.
     */
    private boolean isInPreviewHandoffWindow() {
        return mUsingSharedPreviewPlayer && mAwaitingPreviewHandoff
                && System.currentTimeMillis() - mPreviewHandoffStartedAt < PREVIEW_HANDOFF_GRACE_MS;
    }

    private void beginPreviewHandoff(ItemChannelListPlayerModel restored, String previewUrl) {
        beginPlaybackSession("preview_handoff");
        resetRecoveryWindow();
        mUsingSharedPreviewPlayer = true;
        cancelAudioOnlyWatchdog();
        mVideoFrameRendered = false;
        streamStartInThisActivity = false;
        mAwaitingPreviewHandoff = true;
        mPreviewHandoffStartedAt = System.currentTimeMillis();
        mActualSelectedItemChannelListPlayerModel = restored;
        if (previewUrl != null && !previewUrl.trim().isEmpty()) {
            restored.setStreamUrl(previewUrl.trim());
            mActualChannelUrl = previewUrl.trim();
        } else {
            mActualChannelUrl = restored.getStreamUrl();
        }
        mLastReadyAt = System.currentTimeMillis();
        mLastPlayRequestAt = System.currentTimeMillis();
        mBufferingStartedAt = 0L;
        mConsecutivePlayerErrors = 0;
        prepareFormatCandidates(restored, mActualChannelUrl);
        rebuildAlternativeStreams(restored);
        if (mChannelListPlayerAdapter != null) mChannelListPlayerAdapter.setActualPlayingStreamUrl(mActualChannelUrl);

        if (mPreviewHandoffRunnable != null) stallHandler.removeCallbacks(mPreviewHandoffRunnable);
        mPreviewHandoffRunnable = new Runnable() {
            @Override
            public void run() {
                mAwaitingPreviewHandoff = false;
                if (mPlayer != null && !mPlayer.isPlaying()) {
                    Log.d(TAG, "Preview handoff expirou sem READY; iniciando recovery inteligente.");
                    requestSmartRecovery("Handoff preview/fullscreen", 250L);
                }
            }
        };
        stallHandler.postDelayed(mPreviewHandoffRunnable, PREVIEW_HANDOFF_GRACE_MS);
        setImmediateLoading(false, null);
        scheduleAudioOnlyWatchdog("preview_handoff", 3000L);
        Log.d(TAG, "beginPreviewHandoff: fullscreen assumiu player compartilhado sem nova abertura.");
    }

    /**
     * Ends the handoff wait and removes its timer; playChannel, READY and the fresh-start paths
     * call it.
     */
    private void clearPreviewHandoff() {
        mAwaitingPreviewHandoff = false;
        if (mPreviewHandoffRunnable != null) stallHandler.removeCallbacks(mPreviewHandoffRunnable);
    }

    /**
     * Plays a channel on a brand-new local player. It cancels the checks, releases the current
     * player, creates and binds a new one, and plays the channel through playChannel 520 ms later.
     * A null item does nothing, and a blank url keeps the item's own URL.
     */
    private void startFreshFullscreenPlayback(final ItemChannelListPlayerModel item, String url, final String reason) {
        if (item == null) return;
        String finalUrl = url != null && !url.trim().isEmpty() ? url.trim() : item.getStreamUrl();
        if (finalUrl != null && !finalUrl.trim().isEmpty()) {
            item.setStreamUrl(finalUrl);
            mActualChannelUrl = finalUrl;
        }
        try {
            cancelAudioOnlyWatchdog();
            clearPreviewHandoff();
            mUsingSharedPreviewPlayer = false;
            streamStartInThisActivity = true;
            setImmediateLoading(true, "Abrindo canal em tela cheia...");
            // The release also clears the shared App instance and sets mPlayer to null, so the
            // next line has to create a player again.
            hardReleaseFullscreenPlayer("fresh_fullscreen_" + reason);
            ensureLocalExoplayer(mBinding.bigPlayer);
            try { mBinding.bigPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM); } catch (Exception ignored) {}
            installPlayerListener();

            if (mFreshFullscreenStartRunnable != null) stallHandler.removeCallbacks(mFreshFullscreenStartRunnable);
            // Pequeno atraso para o player anterior ser liberado antes de abrir o canal.
            mFreshFullscreenStartRunnable = new Runnable() {
                @Override
                public void run() {
                    // The activity may have closed during the 520 ms wait.
                    if (isFinishing() || isDestroyed()) return;
                    if (mBinding == null || mBinding.bigPlayer == null) return;
                    // Creates the player again if the earlier creation failed.
                    if (mPlayer == null) {
                        ensureLocalExoplayer(mBinding.bigPlayer);
                        installPlayerListener();
                    }
                    try { mBinding.bigPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM); } catch (Exception ignored) {}
                    playChannel(item, false);
                    Log.d(TAG, "startFreshFullscreenPlayback: player independente iniciado | reason=" + reason + " | url=" + maskUrl(mActualChannelUrl));
                }
            };
            stallHandler.postDelayed(mFreshFullscreenStartRunnable, 520L);
        } catch (Exception e) {
            Log.e(TAG, "startFreshFullscreenPlayback", e);
            // If setup threw, the channel goes to whatever player is left; playChannel does
            // nothing when mPlayer is null.
            playChannel(item, false);
        }
    }

    /**
     * Removes the pending audio-only check.
     */
    private void cancelAudioOnlyWatchdog() {
        if (mVideoWatchdogRunnable != null) {
            mVideoWatchdogHandler.removeCallbacks(mVideoWatchdogRunnable);
            mVideoWatchdogRunnable = null;
        }
    }

    /**
     * Video counts as present once a frame was rendered, or once the player reports a size larger
     * than 1x1; any error counts as no video.
     */
    private boolean hasUsableVideoFrame() {
        try {
            if (mVideoFrameRendered) return true;
            if (mPlayer == null || mPlayer.getPlayer() == null) return false;
            VideoSize videoSize = mPlayer.getPlayer().getVideoSize();
            return videoSize != null && videoSize.width > 1 && videoSize.height > 1;
        } catch (Exception e) {
            Log.w(TAG, "hasUsableVideoFrame", e);
            return false;
        }
    }

    /**
     * Watchdog para detectar READY tocando sem vídeo (áudio com tela preta).
     */
    private void scheduleAudioOnlyWatchdog(final String reason, long delayMs) {
        // Only one check is pending at a time; a new schedule replaces the old one.
        cancelAudioOnlyWatchdog();
        final int sessionId = mPlaybackSessionId;
        mVideoWatchdogRunnable = new Runnable() {
            @Override
            public void run() {
                // A newer playback session makes this check obsolete.
                if (sessionId != mPlaybackSessionId) return;
                if (isFinishing() || isDestroyed() || mPlayer == null || mPlayer.getPlayer() == null) return;
                // During a preview handoff, the shared player's video state is not judged.
                if (mAwaitingPreviewHandoff) return;
                try {
                    boolean playing = mPlayer.isPlaying();
                    int state = mPlayer.getPlayer().getPlaybackState();
                    // Recovery is triggered only by a player that is READY and playing yet has no
                    // usable video; buffering and paused states are left to the signal watchdog.
                    if (playing && state == Player.STATE_READY && !hasUsableVideoFrame()) {
                        Log.w(TAG, "AudioOnlyWatchdog detectou audio sem video | reason=" + reason + " | title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl));
                        setImmediateLoading(true, "Restaurando imagem...");
                        recoverFromAudioOnlyState(reason);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "scheduleAudioOnlyWatchdog", e);
                }
            }
        };
        mVideoWatchdogHandler.postDelayed(mVideoWatchdogRunnable, delayMs);
    }

    /**
     * Audio-only repair: releases the player, builds a new one on bigPlayer, plays the same URL
     * again and re-arms the audio-only check. Without a current URL it does nothing.
     */
    private void rebindFreshPlayerAndReplay(String reason) {
        final String url = mActualChannelUrl;
        if (url == null || url.trim().isEmpty()) return;
        try {
            Log.w(TAG, "rebindFreshPlayerAndReplay: " + reason + " | url=" + maskUrl(url));
            cancelAudioOnlyWatchdog();
            clearPreviewHandoff();
            mUsingSharedPreviewPlayer = false;
            streamStartInThisActivity = true;
            // This repair needs a new player and surface, so the old player is released first.
            hardReleaseFullscreenPlayer("audio_only_rebind_" + reason);
            ensureLocalExoplayer(mBinding.bigPlayer);
            try { mBinding.bigPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM); } catch (Exception ignored) {}
            installPlayerListener();
            if (mPlayer != null && !mPlayer.isPlaying()) mPlayer.lifeCycle(PLAYER_LIFECYCLE_START);
            mVideoFrameRendered = false;
            mLastPlayRequestAt = System.currentTimeMillis();
            mBufferingStartedAt = 0L;
            setImmediateLoading(true, "Recuperando imagem...");
            if (mPlayer != null) {
                mPlayer.play(url);
                scheduleAudioOnlyWatchdog("replay_same_url", 3400L);
            }
        } catch (Exception e) {
            Log.e(TAG, "rebindFreshPlayerAndReplay", e);
        }
    }

    /**
     * Repairs audio without video in two steps. First it plays the same URL on a fresh player; on
     * the next detection it tries another resolution, another format or, in game mode, the next
     * channel. Example: a detection at 0 ms rebinds, one at 2000 ms falls inside the 3500 ms
     * cooldown and is ignored, and one at 5000 ms switches.
     */
    private void recoverFromAudioOnlyState(final String reason) {
        long now = System.currentTimeMillis();
        if (now - mLastVideoRecoveryAt < VIDEO_RECOVERY_COOLDOWN_MS) {
            Log.d(TAG, "recoverFromAudioOnlyState ignorado por cooldown | reason=" + reason);
            return;
        }
        // The cooldown restarts even when the check below drops the request.
        mLastVideoRecoveryAt = now;
        if (mRecoveryInProgress) {
            Log.d(TAG, "recoverFromAudioOnlyState ignorado: recovery em andamento | reason=" + reason);
            return;
        }

        // Primeiro tenta o mesmo canal em um player limpo.
        if (mSameUrlRetryCount < MAX_SAME_URL_RETRIES) {
            // Shares its budget with forceSignalRecovery: if a stall already used the same-URL
            // retry, the first detection goes straight to switching.
            mSameUrlRetryCount++;
            rebindFreshPlayerAndReplay(reason);
            return;
        }

        // Se a mesma URL já foi recriada e continuou sem vídeo, tenta alternativa/formato sem fechar.
        mSameUrlRetryCount = 0;
        // With the count back at zero, the stream switched to here gets its own same-URL repair.
        boolean switched = tryAlternativeStream("Imagem nao carregou");
        if (!switched) switched = tryNextFormat("Imagem nao carregou");
        // No modo jogos, avança para o próximo canal da lista.
        if (!switched && hasGameChannels()) {
            scheduleNextGameChannelFallback("Imagem nao carregou");
        }
    }

    /**
     * Routes ExoPlayer events into the loading overlay, the watchdogs and recovery; it is
     * installed on each newly created player.
     */
    private void installPlayerListener() {
        if (mPlayer == null) return;
        mPlayer.setEventListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // BUFFERING shows the overlay text; any other state turns the buffering flag and
                // the animation off.
                boolean showBuffering = state == Player.STATE_BUFFERING;
                if (showBuffering) {
                    showFullscreenBufferingMessage();
                } else {
                    if (mModel != null) {
                        mModel.setBuffering(false);
                    }
                    setLoadingAnim(false);
                }
                logPlaybackState(state);

                // Buffering restarts the signal watchdog and arms the timed fallback, except
                // inside the preview handoff window.
                if (showBuffering) {
                    if (mBufferingStartedAt == 0L) mBufferingStartedAt = System.currentTimeMillis();
                    startSignalWatchdog("STATE_BUFFERING");
                    Log.w(QUALITY_LOG, "BUFFERING_START title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl) + " | session=" + mPlaybackSessionId);
                    // Durante o handoff do preview o buffering é transitório; nessa janela curta o fallback fica suspenso.
                    if (isInPreviewHandoffWindow()) {
                        Log.d(TAG, "onPlaybackStateChanged: buffering durante handoff do preview; fallback suspenso temporariamente.");
                        return;
                    }
                    scheduleStreamFallback();
                } else if (state == Player.STATE_READY) {
                    // READY ends any pending fallback and handoff, marks the stream stable,
                    // records it as recent, and checks for video again after
                    // AUDIO_ONLY_RECOVERY_DELAY_MS.
                    clearPreviewHandoff();
                    cancelStreamFallback();
                    mAlternativeSwitchInProgress = false;
                    mLastReadyAt = System.currentTimeMillis();
                    // The same-URL count is kept; see markPlaybackStable.
                    markPlaybackStable();
                    mBufferingStartedAt = 0L;
                    mConsecutivePlayerErrors = 0;
                    markCurrentLiveAsRecent();
                    updateQualityIndicator(getQualityLabel(safeTitle()), "STATE_READY");
                    startSignalWatchdog("STATE_READY");
                    scheduleAudioOnlyWatchdog("state_ready", AUDIO_ONLY_RECOVERY_DELAY_MS);
                } else if (state == Player.STATE_IDLE || state == Player.STATE_ENDED) {
                    // Inside the handoff window, the pending stallHandler tasks, the handoff timer
                    // among them, are kept.
                    if (!isInPreviewHandoffWindow()) cancelStreamFallback();
                    cancelAudioOnlyWatchdog();
                    mBufferingStartedAt = 0L;
                }
            }

            // The first rendered frame hides the overlay and cancels the audio-only check.
            @Override
            public void onRenderedFirstFrame() {
                mVideoFrameRendered = true;
                cancelAudioOnlyWatchdog();
                setImmediateLoading(false, null);
                Log.d(TAG, "onRenderedFirstFrame: video confirmado para " + safeTitle());
                Log.d(QUALITY_LOG, "FIRST_FRAME title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl) + " | session=" + mPlaybackSessionId);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                // A size above 1x1 proves there is video even before a frame is reported.
                if (videoSize.width > 1 && videoSize.height > 1) {
                    mVideoFrameRendered = true;
                    cancelAudioOnlyWatchdog();
                }
            }

            // Errors go to forceSignalRecovery with the error message as the reason, unless a
            // preview handoff is settling or a smart recovery is already queued.
            @Override
            public void onPlayerError(PlaybackException error) {
                String detail = error.getMessage();

                if (isInPreviewHandoffWindow()) {
                    Log.d(TAG, "onPlayerError: erro durante handoff do preview, aguardando janela de estabilizacao. detail=" + detail);
                    setImmediateLoading(true, "Sincronizando player...");
                    return;
                }

                // A queued recovery will replace the stream, so this error is only logged.
                if (mRecoveryInProgress) {
                    Log.e(QUALITY_LOG, "PLAYER_ERROR_DURING_RECOVERY detail=" + detail + " | title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl) + " | session=" + mPlaybackSessionId);
                    Log.d(TAG, "onPlayerError ignorado: recovery ja em andamento | detail=" + detail + " | session=" + mPlaybackSessionId);
                    return;
                }
                clearPreviewHandoff();
                mConsecutivePlayerErrors++;
                CLog.e(TAG, "onPlayerError", detail, error);
                Log.e(TAG, "onPlayerError"
                        + " | count=" + mConsecutivePlayerErrors
                        + " | title=" + safeTitle()
                        + " | url=" + maskUrl(mActualChannelUrl)
                        + " | detail=" + detail
                        + " | session=" + mPlaybackSessionId, error);

                // Pending fallbacks and the audio-only check are cleared so they do not race the
                // recovery started below.
                cancelStreamFallback();
                cancelAudioOnlyWatchdog();
                mVideoFrameRendered = false;
                showSignalStatus("Canal sem sinal. Tentando recuperar...");
                Log.e(QUALITY_LOG, "PLAYER_ERROR title=" + safeTitle() + " | url=" + maskUrl(mActualChannelUrl) + " | detail=" + detail + " | session=" + mPlaybackSessionId, error);

                long stableFor = mLastReadyAt > 0L ? System.currentTimeMillis() - mLastReadyAt : Long.MAX_VALUE;
                long playToErrorMs = mLastPlayRequestAt > 0L
                        ? System.currentTimeMillis() - mLastPlayRequestAt
                        : Long.MAX_VALUE;


                // A blank message gets a generic reason; the reason also appears in the logs.
                String reason = detail != null && !detail.trim().isEmpty() ? detail : "Erro de reproducao";
                forceSignalRecovery("PLAYER_ERROR_" + reason);
            }
        });
    }

    /**
     * Detaches bigPlayer, then stops the player, sends ON_DESTROY and releases it, with each step
     * guarded so one failure does not skip the next. Finally it clears the shared instance and
     * sets mPlayer to null, so callers must create a new player.
     */
    private void hardReleaseFullscreenPlayer(String reason) {
        try {
            cancelAudioOnlyWatchdog();
            clearPreviewHandoff();

            if (mFreshFullscreenStartRunnable != null) {
                stallHandler.removeCallbacks(mFreshFullscreenStartRunnable);
                mFreshFullscreenStartRunnable = null;
            }

            // Primeiro solta a superficie da PlayerView, depois para e destrói o player exclusivo deste fullscreen.
            if (mBinding != null && mBinding.bigPlayer != null) {
                try { mBinding.bigPlayer.setPlayer(null); } catch (Exception ignored) {}
            }
            if (mPlayer != null) {
                try { mPlayer.stop(); } catch (Exception ignored) {}
                try { mPlayer.lifeCycle(PlayerIptvExoplayer.ON_DESTROY); } catch (Exception ignored) {}
                try { mPlayer.releasePlayer(); } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            Log.w(TAG, "hardReleaseFullscreenPlayer: " + reason, e);
        } finally {
            resetSharedPlayerInstance(reason);
        }
    }

    /**
     * Clears the player held by App and drops this activity's reference. onCreate calls it first,
     * so the fullscreen does not start on a player App still holds.
     */
    private void resetSharedPlayerInstance(String reason) {
        try {
            App app = App.getInstance();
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
     * Creates this screen's own player on playerView, with controls off, and installs the event
     * listener. If creation fails it tries once more, and only when mPlayer is still null.
     */
    private void ensureLocalExoplayer(PlayerView playerView) {
        if (playerView == null) return;

        try {
            // Garante que nenhuma instância antiga esteja grudada na mesma surface.
            playerView.setPlayer(null);
        } catch (Exception ignored) {}

        try {
            mPlayer = new PlayerIptvExoplayer(getApplicationContext(), playerView, null);
            if (mPlayer != null) {
                mPlayer.useControls(false);
                installPlayerListener();
                Log.w(QUALITY_LOG, "PLAYER_BIND listener_instalado | reason=ensureLocalExoplayer | session=" + mPlaybackSessionId + " | title=" + safeTitle());
            }
        } catch (Exception e) {
            Log.e(TAG, "ensureLocalExoplayer: erro ao criar player independente", e);
            // Nova tentativa de criar o player local, sem reaproveitar o player do preview.
            try {
                if (mPlayer == null && playerView != null) {
                    mPlayer = new PlayerIptvExoplayer(getApplicationContext(), playerView, null);
                    mPlayer.useControls(false);
                    installPlayerListener();
                    Log.w(QUALITY_LOG, "PLAYER_BIND listener_instalado | reason=ensureLocalExoplayer_retry | session=" + mPlaybackSessionId + " | title=" + safeTitle());
                }
            } catch (Exception inner) {
                Log.e(TAG, "ensureLocalExoplayer: falha final", inner);
            }
        }
    }

    /**
     * Fills the channel bar from the saved channel and, when this activity did not start a stream
     * itself, plays the saved URL; in game mode it does nothing.
     */
    private void setupOSD() {
        if (hasGameChannels()) return;
        ItemMainLiveListModel saved = getSavedItemMainLiveListModel();
        if (saved != null) {
            ensureSelectedItemFromSaved();
            mModel.setChannelActualName(saved.getName());
            mModel.setChannelPosition(saved.getChannelNumber());
            mModel.setActualEpg(saved.getActualProgramme(), null, null);
            if (!StringUtils.isNullOrEmpty(saved.getIconUrl())) {
                try {
                    Picasso.get().load(saved.getIconUrl())
                            .placeholder(R.drawable.live_channel_default_icon)
                            .error(R.drawable.live_channel_default_icon)
                            .into(mBinding.imageView11);
                } catch (Exception e) {
                    mBinding.imageView11.setImageResource(R.drawable.live_channel_default_icon);
                }
            }
        }

        // A stream this activity starts itself (from the preview, 520 ms later) is not raced here.
        if (mPlayer != null && !mPlayer.isPlaying() && saved != null && !streamStartInThisActivity) {
            String url = saved.getStreamUrl();
            if (url == null || url.trim().isEmpty()) url = buildStreamUrl(saved.getStreamId());
            if (url != null) mPlayer.play(url);
        }
    }

    /**
     * Reads the channelActual entry written by playChannel and the stream switches; returns null
     * when the entry is missing or cannot be read.
     */
    private ItemMainLiveListModel getSavedItemMainLiveListModel() {
        try {
            Type type = new TypeToken<ItemMainLiveListModel>(){}.getType();
            return (ItemMainLiveListModel) PlayerIptv.getObjectSharedPreferences(this, type, "channelActual");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the current selection or, when there is none, builds one from channelActual, filling
     * in a missing URL and the channel name; later calls reuse it.
     */
    private ItemChannelListPlayerModel ensureSelectedItemFromSaved() {
        if (mActualSelectedItemChannelListPlayerModel != null) return mActualSelectedItemChannelListPlayerModel;
        ItemMainLiveListModel saved = getSavedItemMainLiveListModel();
        if (saved == null) return null;
        try {
            ItemChannelListPlayerModel item = saved.toItemChannelListPlayerModel();
            if (item != null) {
                if (item.getStreamUrl() == null || item.getStreamUrl().trim().isEmpty()) {
                    item.setStreamUrl(buildStreamUrl(item.getStreamId()));
                }
                mActualSelectedItemChannelListPlayerModel = item;
                if (mActualChannelName == null || mActualChannelName.trim().isEmpty()) mActualChannelName = item.getTitle();
            }
            return item;
        } catch (Exception e) {
            Log.e(TAG, "ensureSelectedItemFromSaved", e);
            return null;
        }
    }

    /**
     * Loads categories and live streams off the UI thread and hands them to the list adapter. The
     * game list is shown as soon as categories are ready. Streams come from AppCache first, then
     * App's JSON, then the live_json preference.
     */
    private void getCategoriesAndStreams() {
        new Thread(() -> {
            if (mCategoriesNames == null || mCategoriesNames.isEmpty()) {
                loadCategoriesFromJson();
            }

            // Game mode shows its own list early; the stream load below still runs, because
            // alternatives and counts need mAllStreams.
            if (hasGameChannels()) {
                runOnUiThread(() -> {
                    if (mChannelListPlayerAdapter != null) {
                        mChannelListPlayerAdapter.setData(new ArrayList<>(mGameChannels));
                        int pos = mGameCurrentIndex >= 0 ? mGameCurrentIndex : 0;
                        if (pos >= mGameChannels.size()) pos = 0;
                        try {
                            mBinding.channelList.setSelectedPosition(pos);
                            mBinding.channelList.scrollToPosition(pos);
                        } catch (Exception ignored) {}
                    }
                });
            }

            // Parsed JSON is stored back in AppCache.
            List<Stream> streams = AppCache.getInstance().getLiveStreams();
            if (streams == null || streams.isEmpty()) {
                String json = null;
                if (App.getInstance() != null) {
                    json = App.getInstance().getLiveJson();
                }
                if (json == null || json.isEmpty()) {
                    json = PreferenceHelper.getString("live_json", null);
                }
                if (json != null && !json.isEmpty()) {
                    try {
                        Type type = new TypeToken<List<Stream>>(){}.getType();
                        streams = new Gson().fromJson(json, type);
                        AppCache.getInstance().updateLive(streams);
                    } catch (Exception e) {
                        Log.e(TAG, "Erro parse live_json", e);
                    }
                }
            }

            if (streams == null || streams.isEmpty()) {
                runOnUiThread(() -> Toast.makeText(this, "Nenhum canal encontrado.", Toast.LENGTH_SHORT).show());
                return;
            }

            // Assigned before the UI update, so clicks and alternative searches run against this
            // list.
            mAllStreams = streams;
            List<ItemChannelListPlayerModel> uiList = mapStreamsToUi(streams);
            runOnUiThread(() -> {
                if (mChannelListPlayerAdapter != null) {
                    // In game mode the adapter keeps showing the game list, while mAllStreams is
                    // still filled for alternatives and counts.
                    if (hasGameChannels()) {
                        mChannelListPlayerAdapter.setData(new ArrayList<>(mGameChannels));
                        int pos = mGameCurrentIndex >= 0 ? mGameCurrentIndex : 0;
                        try {
                            mBinding.channelList.setSelectedPosition(pos);
                            mBinding.channelList.scrollToPosition(pos);
                        } catch (Exception ignored) {}
                    } else {
                        mChannelListPlayerAdapter.setData(uiList);
                        // The first full list load restores the saved channel's selection, once.
                        if (!mFirstEnter) {
                            channelListLoaded();
                            mFirstEnter = true;
                        }
                    }
                }
            });
        }).start();
    }

    /**
     * Blocking is on unless "parental" is explicitly false or the PIN unlocked it, and read errors
     * also count as on.
     */
    private boolean isAdultBlockingEnabled() {
        try {
            return !mAdultUnlocked && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("parental", true);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Name of the stream's category, found by scanning every known category for the matching id;
     * empty when the id is null or unknown.
     */
    private String getCategoryNameForStream(Stream stream) {
        if (stream == null || stream.getCategoryId() == null) return "";
        try {
            for (Category category : mCategoryByName.values()) {
                if (category != null && category.getCategoryId() != null && category.getCategoryId().equals(stream.getCategoryId())) {
                    return category.getCategoryName() != null ? category.getCategoryName() : "";
                }
            }
        } catch (Exception ignored) {}
        return "";
    }

    /**
     * Adult when either the stream name or the category name contains terms that ParentalUtils
     * flags.
     */
    private boolean isAdultLiveStream(Stream stream, String categoryName) {
        if (stream == null) return false;
        // Valida o item que será exibido ou aberto pelo nome do canal e pela categoria.
        if (ParentalUtils.hasAdultTerms(stream.getName())) return true;
        if (ParentalUtils.hasAdultTerms(categoryName)) return true;
        return false;
    }

    /**
     * The menu always starts with search, list of channels and favorites, in that order. Adult
     * categories stay listed: with blocking on, menuClicked asks for the PIN. The map is keyed by
     * name, so a duplicated name keeps the last category. JSON comes from App memory first, then
     * the "cat_live_json" preference.
     */
    private void loadCategoriesFromJson() {
        try {
            String json = null;
            if (App.getInstance() != null) {
                json = App.getInstance().getCatLiveJson();
            }
            if (json == null || json.isEmpty()) {
                json = PreferenceHelper.getString("cat_live_json", null);
            }

            List<String> names = new ArrayList<>();
            names.add(getString(R.string.search));
            names.add(getString(R.string.list_of_channels));
            names.add(getString(R.string.favorite));

            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<Category>>(){}.getType();
                List<Category> cats = new Gson().fromJson(json, type);
                // The map is cleared only when JSON is present, so missing JSON keeps the previous
                // map.
                mCategoryByName.clear();
                if (cats != null) {
                    for (Category c : cats) {
                        if (c.getCategoryName() == null) continue;
                        mCategoryByName.put(c.getCategoryName(), c);
                        names.add(c.getCategoryName());
                    }
                }
            }

            mCategoriesNames = names;
            // Posted to the UI thread, since this method also runs on the loader thread.
            runOnUiThread(() -> mMenuPlayerAdapter.setCategories(mCategoriesNames));
        } catch (Exception e) {
            Log.e(TAG, "Erro loadCategoriesFromJson", e);
        }
    }

    private void getStreams(final String category, final String text) {
        getStreams(category, text, false);
    }

    /**
     * Fills the channel list for a menu choice on a background thread: favorites through
     * PlayerIptv, everything else through filterStreamsInMemory. The result is then mapped to rows
     * and applied on the UI thread.
     */
    private void getStreams(final String category, final String text, final boolean isFavorite) {
        new Thread(() -> {
            List<Stream> filtered;
            if (isFavorite) {
                filtered = new ArrayList<>();
                try {
                    if (mPlayerIptv != null) {
                        // blockingGet waits on this worker thread; an error or a missing
                        // PlayerIptv gives an empty list.
                        filtered = mPlayerIptv.getFavoritesOfStreamList(mAllStreams).blockingGet();
                    }
                } catch (Exception e) {
                    filtered = new ArrayList<>();
                }
            } else {
                filtered = filterStreamsInMemory(category, text);
            }
            List<ItemChannelListPlayerModel> uiList = mapStreamsToUi(filtered);
            runOnUiThread(() -> applyChannelListDataSafely(uiList));
        }).start();
    }

    /**
     * Evita IllegalStateException: Cannot call this method while RecyclerView is computing a layout.
     */
    private void applyChannelListDataSafely(final List<ItemChannelListPlayerModel> uiList) {
        if (mChannelListPlayerAdapter == null || mBinding == null || mBinding.channelList == null) return;
        try {
            // While a layout pass is running, the update is posted again and retried after the
            // pass.
            if (mBinding.channelList.isComputingLayout()) {
                mBinding.channelList.post(() -> applyChannelListDataSafely(uiList));
                return;
            }
            mChannelListPlayerAdapter.setData(uiList != null ? uiList : new ArrayList<>());
            // A non-empty result selects and scrolls to the first row.
            if (uiList != null && !uiList.isEmpty()) {
                mBinding.channelList.setSelectedPosition(0);
                mBinding.channelList.scrollToPosition(0);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Filters mAllStreams by category and by a name query, leaving out adult streams while
     * blocking is on.
     */
    private List<Stream> filterStreamsInMemory(String category, String text) {
        List<Stream> filtered = new ArrayList<>();

        String listChannels = getString(R.string.list_of_channels);
        String favorite = getString(R.string.favorite);
        String search = getString(R.string.search);

        String categoryId = null;

        // The fixed menu entries, or a category missing from the map, mean no category filter, so
        // every stream passes this step.
        if (category != null
                && !category.equals(listChannels)
                && !category.equals(favorite)
                && !category.equals(search)) {
            Category c = mCategoryByName.get(category);
            if (c != null) {
                categoryId = c.getCategoryId();
            }
        }

        // Case-insensitive substring match in the default locale: the query "esporte" keeps "Canal
        // Esporte HD".
        String query = text != null ? text.toLowerCase(Locale.getDefault()) : null;

        for (Stream stream : mAllStreams) {
            if (stream == null) continue;
            if (categoryId != null) {
                if (stream.getCategoryId() == null || !stream.getCategoryId().equals(categoryId)) continue;
            }
            if (query != null) {
                if (stream.getName() == null || !stream.getName().toLowerCase(Locale.getDefault()).contains(query)) continue;
            }
            // The adult test uses the chosen category name when one is given, else the stream's
            // own category name.
            String gotCategory = category != null && !category.trim().isEmpty() ? category : getCategoryNameForStream(stream);
            if (isAdultBlockingEnabled() && isAdultLiveStream(stream, gotCategory)) continue;
            filtered.add(stream);
        }
        return filtered;
    }

    /**
     * Turns streams into list rows with URLs and numbers; returns an empty list when the server or
     * credentials are missing.
     */
    private List<ItemChannelListPlayerModel> mapStreamsToUi(List<Stream> streams) {
        List<ItemChannelListPlayerModel> ui = new ArrayList<>();
        if (streams == null) return ui;

        String dns = getDnsBase();
        String user = PreferenceHelper.getSavedUser();
        String pass = PreferenceHelper.getSavedPass();
        if (user == null || user.isEmpty()) user = PlayerIptv.getUsername(this);
        if (pass == null || pass.isEmpty()) pass = PlayerIptv.getPassword(this);
        if (dns.isEmpty() || user == null || user.isEmpty() || pass == null || pass.isEmpty()) return ui;

        // Numbers are given in list order to kept streams only. Filtered-out adult streams use no
        // number, and a channel can have a different number in a filtered list; channelEntered
        // searches the list on screen.
        int position = 1;
        boolean adultBlock = isAdultBlockingEnabled();

        for (Stream stream : streams) {
            if (stream == null || stream.getStreamId() == null) continue;
            try {
                String categoryName = getCategoryNameForStream(stream);
                if (adultBlock && isAdultLiveStream(stream, categoryName)) continue;
                int streamId = stream.getStreamId();
                String streamUrl = buildPreferredLiveUrl(dns, user, pass, streamId);
                ItemChannelListPlayerModel item = new ItemChannelListPlayerModel(
                        streamId,
                        0,
                        false,
                        position++,
                        stream.getStreamIcon(),
                        streamUrl,
                        stream.getName(),
                        "",
                        stream.getEpgChannelId(),
                        categoryName,
                        0,
                        false
                );
                ui.add(item);
            } catch (Exception ignored) {}
        }
        return ui;
    }

    /**
     * Starts a channel on the local player: a new session and recovery budget, the URL, format and
     * alternative lists and a saved channelActual, then playback with the signal watchdog and a
     * 3700 ms audio-only check. With onlySeek set, the channel bar is not refreshed. Nothing
     * happens without a player or an item.
     */
    private void playChannel(ItemChannelListPlayerModel item, boolean onlySeek) {
        if (mPlayer == null || item == null) return;
        // Any handoff wait ends here, and the local player is in charge from now on.
        clearPreviewHandoff();
        mUsingSharedPreviewPlayer = false;
        mActualSelectedItemChannelListPlayerModel = item;
        // The new session id makes queued tasks of the previous stream stop when they run.
        beginPlaybackSession("play_channel");
        resetRecoveryWindow();
        cancelAudioOnlyWatchdog();
        mVideoFrameRendered = false;
        syncGameIndexFromItem(item);

        String url = item.getStreamUrl();
        if (url == null || url.trim().isEmpty()) url = buildStreamUrl(item.getStreamId());
        // No URL means no credentials, which is reported with a toast.
        if (url == null) {
            Toast.makeText(this, "Credenciais inválidas", Toast.LENGTH_SHORT).show();
            return;
        }

        item.setStreamUrl(url);
        prepareFormatCandidates(item, url);
        rebuildAlternativeStreams(item);
        updateQualityIndicator(getQualityLabel(item.getTitle()), "playChannel");
        mChannelListPlayerAdapter.setActualPlayingStreamUrl(url);
        Log.d(TAG, "playChannel: title=" + item.getTitle() + " | streamId=" + item.getStreamId() + " | url=" + maskUrl(url) + " | fromUserAction=" + onlySeek);

        mLastPlayRequestAt = System.currentTimeMillis();
        mBufferingStartedAt = 0L;
        mConsecutivePlayerErrors = 0;
        mAlternativeSwitchInProgress = false;

        if (mPlayerIptv != null) mPlayerIptv.changeChannel();
        PlayerIptv.saveObjectSharedPreferences(this, "channelActual", item.toItemMainLiveListModel(), new TypeToken<ItemMainLiveListModel>(){}.getType());

        // Computed before mActualChannelUrl is overwritten; it tells the model whether the URL
        // changed.
        boolean newUrl = mActualChannelUrl == null || !mActualChannelUrl.equals(url);
        mActualChannelName = item.getTitle();
        mActualChannelUrl = url;

        setImmediateLoading(true, "Carregando canal...");
        mModel.restartChannelDataMiniPlayer(newUrl);
        Log.w(QUALITY_LOG, "PLAY_CHANNEL title=" + item.getTitle() + " | quality=" + getQualityLabel(item.getTitle()) + " | streamId=" + item.getStreamId() + " | alternatives=" + getAlternativeCountForLog() + " | altList=" + summarizeAlternativeStreamsForLog() + " | url=" + maskUrl(url) + " | session=" + mPlaybackSessionId);
        mPlayer.play(url);
        startSignalWatchdog("play_channel");
        scheduleAudioOnlyWatchdog("play_channel", 3700L);
        markCurrentLiveAsRecent();

        // Reports the stream as watched in the background and ignores errors.
        if (mPlayerIptv != null && item.getStreamId() > 0) {
            Disposable d = mPlayerIptv.streamWatched(item.getStreamId())
                    .subscribeOn(Schedulers.computation())
                    .subscribe(() -> {}, err -> {});
            mCompositeDisposable.add(d);
        }

        if (!onlySeek) {
            mModel.restartChannelDataMiniPlayer(newUrl);
            populateChannelBar(item, true);
        }
    }

    private void populateChannelBar(final ItemChannelListPlayerModel item) {
        populateChannelBar(item, true);
    }

    /**
     * Adds the playing channel to the recent list kept by HomeShortcutDataHelper. It is called on
     * play and on each READY, so the same stream is written at most once per 15 s. Example: READY
     * at 0 s and 10 s for stream 42 writes once; a READY at 16 s writes again.
     */
    private void markCurrentLiveAsRecent() {
        try {
            ItemChannelListPlayerModel item = mActualSelectedItemChannelListPlayerModel;
            if (item == null || item.getStreamId() <= 0) return;
            long now = System.currentTimeMillis();
            if (mLastHistoryStreamId == item.getStreamId() && (now - mLastHistorySaveAt) < 15000L) return;
            Stream stream = new Stream();
            stream.setStreamId(item.getStreamId());
            stream.setId(item.getStreamId());
            stream.setName(item.getTitle());
            stream.setStreamIcon(item.getIconUrl());
            stream.setStreamType("live");
            stream = HomeShortcutDataHelper.hydrateStream(this, stream);
            HomeShortcutDataHelper.markRecent(this, stream);
            mLastHistoryStreamId = item.getStreamId();
            mLastHistorySaveAt = now;
        } catch (Throwable ignored) {}
    }

    /**
     * Shows the channel's name, number and icon on the bar and, when fetchEpg is set, loads its
     * current and next programme on a new thread 500 ms later. It is skipped entirely while a
     * timeshift programme plays.
     */
    private void populateChannelBar(final ItemChannelListPlayerModel item, boolean fetchEpg) {
        if (epgPlaying) return;

        mModel.setSelectedChannel(item);
        mModel.setChannelActualName(item.getTitle());
        mModel.setChannelPosition(item.getChannelNum());

        if (!StringUtils.isNullOrEmpty(item.getIconUrl())) {
            Picasso.get().load(item.getIconUrl())
                    .placeholder(R.drawable.live_channel_default_icon)
                    .error(R.drawable.live_channel_default_icon)
                    .into(mBinding.imageView11);
        } else {
            mBinding.imageView11.setImageResource(R.drawable.live_channel_default_icon);
        }

        mModel.setActualEpg("Carregando...", null, null);
        mModel.setNextEpg("", null, null);

        // Without an EPG fetch, the bar is shown with the placeholder programme text.
        if (!fetchEpg) {
            mModel.setChannelBarVisible(true, false);
            return;
        }

        mModel.setChannelBarVisible(true, true);

        // Debounce: a newer call removes the queued fetch, so only the last channel within 500 ms
        // is fetched.
        fetchEpgChannelBarHandle.removeCallbacksAndMessages(null);
        fetchEpgChannelBarRunnable = () -> new Thread(() -> fetchEpgLikeBox(item.getStreamId())).start();
        fetchEpgChannelBarHandle.postDelayed(fetchEpgChannelBarRunnable, 500);
    }

    /**
     * Fetches the current and next programme through EpgFallbackHelper on the calling worker
     * thread and writes them to the model on the UI thread; a failure shows the no-guide text.
     */
    private void fetchEpgLikeBox(int streamId) {
        try {
            String dns = getDnsBase();
            String user = PreferenceHelper.getSavedUser();
            String pass = PreferenceHelper.getSavedPass();
            if (user == null || user.isEmpty()) user = PlayerIptv.getUsername(this);
            if (pass == null || pass.isEmpty()) pass = PlayerIptv.getPassword(this);

            // A missing server or a null credential shows the not-logged-in text instead of
            // fetching.
            if (dns.isEmpty() || user == null || pass == null) {
                runOnUiThread(() -> mModel.setActualEpg("Sem Login", null, null));
                return;
            }

            // The name and EPG id come from the model's selection at fetch time, which can differ
            // from streamId if the highlight has moved.
            String channelName = mModel.getSelectedChannel() != null ? mModel.getSelectedChannel().getTitle() : "";
            String epgChannelId = mModel.getSelectedChannel() != null ? mModel.getSelectedChannel().getEpgId() : null;
            EpgFallbackHelper.EpgResult epg = EpgFallbackHelper.fetch(dns, user, pass, streamId, channelName, epgChannelId);

            EpgFallbackHelper.ProgramInfo actual = epg.current;
            EpgFallbackHelper.ProgramInfo next = epg.next;
            String actualTitle = actual != null && actual.title != null && !actual.title.trim().isEmpty() ? actual.title : "Sem guia de programação";

            runOnUiThread(() -> {
                mModel.setActualEpg(actualTitle, actual != null ? actual.start : null, actual != null ? actual.end : null);
                if (next != null && next.title != null && !next.title.trim().isEmpty()) {
                    mModel.setNextEpg(next.title, next.start, next.end);
                } else {
                    mModel.setNextEpg("", null, null);
                }
                // The programme is saved on the item only if the selection is still the stream
                // that was fetched.
                if (mModel.getSelectedChannel() != null && mModel.getSelectedChannel().getStreamId() == streamId) {
                    mModel.getSelectedChannel().setActualProgramme(actualTitle);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Erro fetchEpgLikeBox", e);
            runOnUiThread(() -> mModel.setActualEpg("Sem guia de programação", null, null));
        }
    }

    /**
     * Category rows are ignored here. The model's selection changes to the highlighted row without
     * playing it; favorites and the EPG panel read it, while recovery keeps the playing channel.
     */
    @Override
    public void selectedChannel(final ItemChannelListPlayerModel item) {
        if (item != null && item.getStreamId() < 0) return; // categoria: não mexe na lista.
        // Closes the previous channel's EPG panel and refreshes the bar for the highlighted
        // channel.
        positionEpgActual = -1;
        mModel.setEpgVisible(false);
        mModel.setSelectedChannel(item);
        populateChannelBar(item, true);
    }

    @Override
    public void channelClicked(final ItemChannelListPlayerModel item) {
        channelClicked(item, false);
    }

    /**
     * Category rows open that category through menuClicked. Channel rows hide the OSD, show the
     * bar and play the channel unless its title matches what is playing. With onlySeek the play
     * waits 2000 ms, and only the last click in that time plays.
     */
    @Override
    public void channelClicked(final ItemChannelListPlayerModel item, boolean onlySeek) {
        if (item != null && item.getStreamId() < 0) {
            String name = item.getCategoryName();
            if (name == null || name.trim().isEmpty()) name = item.getTitle();
            menuClicked(name);
            return;
        }
        epgPlaying = false;
        mModel.hideAllOsd();
        mModel.setChannelBarVisible(true, false);

        populateChannelBar(item, true);

        delayChangeChannelHandler.removeCallbacksAndMessages(null);

        if (onlySeek) {
            delayChangeChannelRunnable = () -> {
                // Checked when the delay ends, so a channel reached some other way in the meantime
                // is not restarted.
                if (mActualChannelName == null || !mActualChannelName.equals(item.getTitle())) {
                    playChannel(item, true);
                }
            };
            delayChangeChannelHandler.postDelayed(delayChangeChannelRunnable, 2000);
        } else {
            if (mActualChannelName == null || !mActualChannelName.equals(item.getTitle())) {
                playChannel(item, false);
            }
        }
    }

    /**
     * Routes a menu entry: search, the full list and favorites first, then adult categories to the
     * PIN dialog while blocking is on, and any other name as a category filter.
     */
    @Override
    public void menuClicked(final String menu) {
        if (menu == null) return;

        String busca = getResources().getString(R.string.search);
        String lista = getResources().getString(R.string.list_of_channels);
        String favorito = getResources().getString(R.string.favorite);

        if (menu.equals(busca)) {
            mModel.setListChannelTitle(busca);
            mModel.setSearchVisible(true);
            getStreams(null, null);
            mModel.setEpgTitle(busca);
            openChannelListFromCategoryPro(true);
            return;
        }

        if (menu.equals(lista)) {
            mModel.setSearchVisible(false);
            mModel.setListChannelTitle(menu);
            getStreams(null, null);
            resetListPosition();
            openChannelListFromCategoryPro(false);
            return;
        }

        if (menu.equals(favorito)) {
            mModel.setSearchVisible(false);
            mModel.setListChannelTitle(menu);
            getStreams(null, null, true);
            resetListPosition();
            openChannelListFromCategoryPro(false);
            return;
        }

        // Only names with adult terms are gated; the fixed entries were handled above.
        if (ParentalUtils.hasAdultTerms(menu) && isAdultBlockingEnabled()) {
            checkAdultPassword(menu);
            return;
        }

        mModel.setSearchVisible(false);
        mModel.setListChannelTitle(menu);
        getStreams(menu, null);
        resetListPosition();
        openChannelListFromCategoryPro(false);
    }

    private void resetListPosition() {
        if (mBinding != null && mBinding.channelList != null) {
            mBinding.channelList.setSelectedPosition(0);
            mBinding.channelList.scrollToPosition(0);
        }
    }

    /**
     * Four-field PIN dialog for an adult category. A correct PIN unlocks adult content for 30
     * minutes and opens the category; a wrong one clears the fields and focuses the first.
     */
    private void checkAdultPassword(final String category) {
        Dialog dialog = new Dialog(this);
        DialogPasswordAdultBinding passwordBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.dialog_password_adult, null, false);
        dialog.setContentView(passwordBinding.getRoot());
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        passwordBinding.textView22.setVisibility(View.INVISIBLE);

        passwordBinding.mButtonCancel.setOnClickListener(v -> dialog.dismiss());
        passwordBinding.mButtonConfirm.setOnClickListener(v -> {
            String s1 = passwordBinding.mEditFirst.getText().toString();
            String s2 = passwordBinding.mEditSecond.getText().toString();
            String s3 = passwordBinding.mEditThird.getText().toString();
            String s4 = passwordBinding.mEditFourth.getText().toString();
            // The four field texts are joined and compared with the parentalControlPassword
            // preference.
            String fullPass = s1 + s2 + s3 + s4;

            // Fewer than four characters in total asks for the full PIN and keeps the dialog open.
            if (fullPass.length() < 4) {
                passwordBinding.textView22.setText("Digite a senha completa");
                passwordBinding.textView22.setVisibility(View.VISIBLE);
                return;
            }

            String senhaSalva = mSharedPreferences.getString("parentalControlPassword", "0000");
            if (senhaSalva != null && senhaSalva.equals(fullPass)) {
                passwordBinding.textView22.setVisibility(View.INVISIBLE);
                // Unlocks this activity and stores the deadline for later launches. The unlock
                // covers all adult content, not only this category.
                mAdultUnlocked = true;
                mAdultUnlockedCategoryName = category;
                try { mSharedPreferences.edit().putLong(KEY_ADULT_UNLOCK_UNTIL, System.currentTimeMillis() + ADULT_UNLOCK_MS).apply(); } catch (Exception ignored) {}
                mModel.setSearchVisible(false);
                mModel.setListChannelTitle(category);
                getStreams(category, null);
                resetListPosition();
                    openChannelListFromCategoryPro(false);
                dialog.dismiss();
            } else {
                passwordBinding.textView22.setText(R.string.authentication_failed);
                passwordBinding.textView22.setVisibility(View.VISIBLE);
                passwordBinding.mEditFirst.setText("");
                passwordBinding.mEditSecond.setText("");
                passwordBinding.mEditThird.setText("");
                passwordBinding.mEditFourth.setText("");
                passwordBinding.mEditFirst.requestFocus();
            }
        });

        setupPasswordFocus(passwordBinding);
        dialog.show();
    }

    /**
     * Moves focus to the next field after one character is typed, and from the last field to the
     * confirm button.
     */
    private void setupPasswordFocus(final DialogPasswordAdultBinding b) {
        TextWatcher watcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    if (b.mEditFirst.hasFocus()) b.mEditSecond.requestFocus();
                    else if (b.mEditSecond.hasFocus()) b.mEditThird.requestFocus();
                    else if (b.mEditThird.hasFocus()) b.mEditFourth.requestFocus();
                    else if (b.mEditFourth.hasFocus()) b.mButtonConfirm.requestFocus();
                }
            }
        };
        b.mEditFirst.addTextChangedListener(watcher);
        b.mEditSecond.addTextChangedListener(watcher);
        b.mEditThird.addTextChangedListener(watcher);
        b.mEditFourth.addTextChangedListener(watcher);
    }

    /**
     * Handles remote keys on release. Key-down events and unhandled keys go to the default
     * dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // The adapter's current rows: channels, categories or game channels, whichever the
            // list shows.
            List<ItemChannelListPlayerModel> currentList = mChannelListPlayerAdapter.getData();
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                    if (mModel.isChannelListVisible()) {
                        showFavoriteDialog();
                        return true;
                    }
                    if (mModel.osdOnBack()) return true;
                    break;

                // LEFT opens the category panel from anywhere once the model exists.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (mModel != null) {
                        openCategoryPanelPro();
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // OK on the side menu keeps its default handling, so the menu item gets the
                    // click.
                    if (isFocusOnSideMenu()) return super.dispatchKeyEvent(event);

                    // OK inside the list plays the selected row or opens the selected category,
                    // and it is consumed even if no row was found.
                    if (!showingDialogChannelLongPressed && isFocusOnChannelList()) {
                        // seta/OK dentro da categoria não pode tocar a TV.
                        try {
                            int pos = mBinding.channelList.getSelectedPosition();
                            if (pos < 0) pos = 0;
                            List<ItemChannelListPlayerModel> list = mChannelListPlayerAdapter != null ? mChannelListPlayerAdapter.getData() : null;
                            if (list != null && !list.isEmpty() && pos < list.size()) {
                                channelClicked(list.get(pos), false);
                                return true;
                            }
                        } catch (Exception ignored) {}
                        return true;
                    }

                    if (!showingDialogChannelLongPressed && mModel != null) {
                        boolean allHidden = mModel.isOSDTottalyHidden();
                        // The model decides first: filling the bar shows it, and the first OK would open the list.
                        boolean entered = mModel.osdOnEnterKey();
                        if (allHidden) {
                            ItemChannelListPlayerModel selected = mActualSelectedItemChannelListPlayerModel != null ? mActualSelectedItemChannelListPlayerModel : ensureSelectedItemFromSaved();
                            if (selected != null) populateChannelBar(selected, true);
                        }
                        if (entered) {
                            if (mModel.isChannelListVisible() && !mFirstEnter) {
                                getStreams(null, null);
                                mFirstEnter = true;
                            }
                            return true;
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (mModel.osdHorizontalControl(566)) return true;
                    break;

                // While the list is hidden, UP moves to the next row and DOWN to the previous one,
                // wrapping at both ends; game mode counts from mGameCurrentIndex. Example: with
                // five rows and current index 4, UP gives 0.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (!mModel.isChannelListVisible() && currentList != null && !currentList.isEmpty()) {
                        int current = hasGameChannels() ? mGameCurrentIndex : mBinding.channelList.getSelectedPosition();
                        if (current < 0) current = 0;
                        int nextPos = current + 1;
                        if (nextPos >= currentList.size()) nextPos = 0;
                        ItemChannelListPlayerModel nextItem = currentList.get(nextPos);
                        zapingFlow(nextItem, nextPos);
                        return true;
                    }
                    break;

                // Example: at current index 0, DOWN gives the last row, index size - 1.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (!mModel.isChannelListVisible() && currentList != null && !currentList.isEmpty()) {
                        int current = hasGameChannels() ? mGameCurrentIndex : mBinding.channelList.getSelectedPosition();
                        if (current < 0) current = 0;
                        int nextPos = current - 1;
                        if (nextPos < 0) nextPos = currentList.size() - 1;
                        ItemChannelListPlayerModel nextItem = currentList.get(nextPos);
                        zapingFlow(nextItem, nextPos);
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    // Digit key codes are consecutive, so subtracting KEYCODE_0 gives the digit 0
                    // to 9.
                    int value = event.getKeyCode() - KeyEvent.KEYCODE_0;
                    mModel.setChannelSelector(value);
                    return true;

                // BACK steps out one level: the channel list goes to categories, categories close
                // the OSD, an open side menu closes, and otherwise the model decides.
                case KeyEvent.KEYCODE_BACK:
                    if (mModel != null && mModel.isChannelListVisible() && !mFullscreenShowingCategories) {
                        openCategoryPanelPro();
                        return true;
                    }
                    if (mModel != null && mModel.isChannelListVisible() && mFullscreenShowingCategories) {
                        // Segundo BACK fecha as categorias e esconde o OSD.
                        mFullscreenShowingCategories = false;
                        if (mChannelListPlayerAdapter != null) mChannelListPlayerAdapter.setCategoryMode(false);
                        mModel.hideAllOsd();
                        return true;
                    }
                    if (mModel != null && mModel.isSideMenuExpanded()) {
                        mModel.hideAllOsd();
                        return true;
                    }
                    if (mModel.osdOnBack()) return true;
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Offers to add or remove the highlighted channel as a favorite. The choice looks up the
     * stream, changes the favorite in PlayerIptv and mirrors it in HomeShortcutDataHelper; a
     * dialog already showing is not opened again.
     */
    private void showFavoriteDialog() {
        final ItemChannelListPlayerModel selected = mModel.getSelectedChannel();
        if (selected == null) return;
        ArrayAdapter<String> arr = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // Read once, so the dialog acts on the favorite state at the time it opened.
        boolean isFav = selected.isFavorite();
        arr.add(getString(isFav ? R.string.remove_favorite : R.string.add_favorite));

        if (mAlertDialogMenuChannelList == null || !mAlertDialogMenuChannelList.isShowing()) {
            mAlertDialogMenuChannelList = new AlertDialog.Builder(this)
                    .setAdapter(arr, (dialog, which) -> {
                        if (mPlayerIptv == null) return;
                        int streamId = selected.getStreamId();
                        Disposable d = mPlayerIptv.getStreamById(streamId)
                                // The splash fills the loaded lists, not the Room streams: the list's own stream answers then.
                                .onErrorResumeNext(err -> Observable.fromIterable(mAllStreams).filter(s -> s.getStreamId() != null && s.getStreamId() == streamId).firstOrError())
                                .subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(stream -> {
                                    if (stream == null) return;
                                    Disposable op = (isFav ? mPlayerIptv.removeFavorite(stream) : mPlayerIptv.addFavorite(stream))
                                            .subscribeOn(Schedulers.computation())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(() -> {
                                                selected.setFavorite(!isFav);
                                                try {
                                                    stream.setStreamType("live");
                                                    HomeShortcutDataHelper.setFavorite(this, stream, !isFav);
                                                } catch (Throwable ignored) {}
                                                Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
                                            }, err -> Log.e(TAG, "Erro favorito", err));
                                    mCompositeDisposable.add(op);
                                }, err -> Log.e(TAG, "Erro buscar stream favorito", err));
                        mCompositeDisposable.add(d);
                    })
                    .show();
        }
    }

    /**
     * Moves the list highlight and the bar to the target at once, and plays it 1000 ms after the
     * last press; three UP presses within a second play only the third channel.
     */
    private void zapingFlow(final ItemChannelListPlayerModel item, int position) {
        mBinding.channelList.setSelectedPosition(position);
        mBinding.channelList.scrollToPosition(position);
        mModel.setChannelBarVisible(true, false);
        setImmediateLoading(true, "Carregando canal...");
        populateChannelBar(item, true);
        zappingDoneHandler.removeCallbacksAndMessages(null);
        zappingDoneRunnable = () -> channelClicked(item, false);
        zappingDoneHandler.postDelayed(zappingDoneRunnable, 1000);
    }

    /**
     * Plays the channel whose number matches the typed digits, 1500 ms after the last digit. An
     * unknown number or non-numeric text shows the invalid-channel toast.
     */
    @Override
    public void channelEntered(final String channelText) {
        mChannelEnteredHandler.removeCallbacksAndMessages(null);
        // Pending stall tasks are dropped at once, so a recovery does not fire while the number is
        // being typed.
        cancelStreamFallback();
        mRecoveryInProgress = false;
        mChannelEnteredRunnable = () -> {
            // Cleared first: a found channel returns early, and the next digit would append.
            mModel.setChannelSelector("");
            try {
                int channelPressed = Integer.parseInt(channelText);
                List<ItemChannelListPlayerModel> list = mChannelListPlayerAdapter.getData();
                if (list != null) {
                    for (ItemChannelListPlayerModel m : list) {
                        if (m.getChannelNum() == channelPressed) {
                            playChannel(m, false);
                            return;
                        }
                    }
                }
                Toast.makeText(this, R.string.invalid_channel, Toast.LENGTH_SHORT).show();
            } catch (NumberFormatException e) {
                Toast.makeText(this, R.string.invalid_channel, Toast.LENGTH_SHORT).show();
            }
        };
        mChannelEnteredHandler.postDelayed(mChannelEnteredRunnable, 1500);
    }

    @Override
    public void streamSearch(String text) {
        getStreams(null, text);
    }

    /**
     * Selects the saved channel in the newly loaded list by exact title, building its URL if
     * missing. If no row matches, the selection falls back to channelActual.
     */
    @Override
    public void channelListLoaded() {
        ItemMainLiveListModel saved = getSavedItemMainLiveListModel();
        List<ItemChannelListPlayerModel> list = mChannelListPlayerAdapter.getData();
        if (list == null || saved == null) return;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTitle().equals(saved.getName())) {
                ItemChannelListPlayerModel selected = list.get(i);
                if (selected.getStreamUrl() == null || selected.getStreamUrl().trim().isEmpty()) {
                    selected.setStreamUrl(buildStreamUrl(selected.getStreamId()));
                }
                mActualSelectedItemChannelListPlayerModel = selected;
                mBinding.channelList.setSelectedPosition(i);
                mBinding.channelList.scrollToPosition(i);
                break;
            }
        }
        if (mActualSelectedItemChannelListPlayerModel == null) ensureSelectedItemFromSaved();
    }

    @Override
    public void restartSideMenuPosition() {
        mBinding.sideMenu.setSelectedPosition(0);
    }

    /**
     * Opens the EPG panel empty and fills it with today's programmes for epgId; an empty result
     * leaves the panel empty.
     */
    @Override
    public void loadEpgPanel(final String epgId, boolean resetList, final boolean requestFocus, final int currentListFocusPosition) {
        mModel.setEpgVisible(true);
        mEpgListPlayerAdapter.setData(new ArrayList<>());
        if (mPlayerIptv == null) return;

        Disposable d = mPlayerIptv.getEpgOfDay(epgId, new Date())
                // An empty day downloads the XMLTV guide once (getAllEpg(true) saves it) and reads the day again.
                .flatMap(list -> !list.isEmpty() ? Single.just(list) : mPlayerIptv.getAllEpg(true).flatMap(all -> mPlayerIptv.getEpgOfDay(epgId, new Date())))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(list -> {
                    if (list == null || list.isEmpty()) return;
                    fillEpgList(list, currentListFocusPosition, requestFocus);
                }, err -> CLog.e(TAG, "loadEpgPanel", "Erro", err));
        mCompositeDisposable.add(d);
    }

    /**
     * epgPlaying is set even when playback cannot start, and it stays set until channelClicked,
     * which blocks populateChannelBar. The timeshift length is the programme's duration, passed in
     * seconds.
     */
    @Override
    public void epgClicked(ItemEpgListPlayerModel epgItem) {
        epgPlaying = true;
        if (mPlayerIptv == null || mModel.getSelectedChannel() == null || mPlayer == null) return;
        // Example: a programme from 19:00 to 20:30 gives 90 minutes, passed on as 5400.
        long minutes = DateUtils.diffInMinutes(epgItem.getStart(), epgItem.getEnd());
        String epgUrl = mPlayerIptv.getTimeshiftUrl(mModel.getSelectedChannel().getStreamId(), epgItem.getStart(), minutes * 60);
        mPlayer.play(epgUrl);
        mActualChannelName = epgItem.getTitle();
        mModel.hideAllOsd();
        mModel.setActualEpg(epgItem.getTitle(), epgItem.getStart(), epgItem.getEnd());
    }

    /**
     * Watchdogs and notice timers stop here, and onStart restarts the notice refresh.
     * ON_PAUSE is sent only when this activity started the stream on its own player.
     */
    @Override
    public void onPause() {
        super.onPause();
        mNoticeHandler.removeCallbacks(mNoticeRefreshRunnable);
        mNoticeHandler.removeCallbacks(mHideNoticeRunnable);
        // The watchdogs stop while paused; the next BUFFERING or READY event starts the signal
        // watchdog again.
        cancelAudioOnlyWatchdog(); stopSignalWatchdog();
        if (streamStartInThisActivity && !mUsingSharedPreviewPlayer) {
            if (mPlayer != null) {
                mPlayer.lifeCycle(PlayerIptvExoplayer.ON_PAUSE);
                // Queued on the released player, so onStart's ON_START plays it again.
                mPlayer.play(mActualChannelUrl);
            }
        }
        setLoadingAnim(false);
    }

    /**
     * When the activity is no longer visible, stops the notice loop, the watchdogs and the local
     * player; a preview player in use keeps running.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mNoticeRefreshActive = false;
        cancelAudioOnlyWatchdog(); stopSignalWatchdog();

        if (!mUsingSharedPreviewPlayer) {
            if (mPlayer != null) {
                mPlayer.stop();
            }
        }

        setLoadingAnim(false);
    }

    /**
     * Restores the screen flags, restarts the notice refresh loop and resumes a stopped local
     * player, with an audio-only check 3400 ms later when a URL is known.
     */
    @Override
    public void onStart() {
        super.onStart();

        keepScreenAlwaysOn();

        // Set before the first refresh, so the loop continues after the callback.
        mNoticeRefreshActive = true;
        mNoticeHandler.removeCallbacks(mNoticeRefreshRunnable);
        mNoticeHandler.removeCallbacks(mHideNoticeRunnable);
        PanelNoticeHelper.refreshFromPanelAsync(LiveFullscreenActivity.this, new PanelNoticeHelper.RefreshCallback() {
            @Override public void onRefreshed() {
                runOnUiThread(LiveFullscreenActivity.this::applyPlayerNotice);
                long refreshMs = PanelNoticeHelper.getRefreshIntervalMs(LiveFullscreenActivity.this, "live");
                mNoticeHandler.postDelayed(mNoticeRefreshRunnable, refreshMs);
            }
        });

        // The signal watchdog is not started here; the next BUFFERING or READY event starts it.
        if (mPlayer != null) {
            if (!mUsingSharedPreviewPlayer && !mPlayer.isPlaying()) {
                mPlayer.lifeCycle(PLAYER_LIFECYCLE_START);
                if (mActualChannelUrl != null && !mActualChannelUrl.trim().isEmpty()) {
                    scheduleAudioOnlyWatchdog("on_start_resume", 3400L);
                }
            }
        }
    }

    /**
     * Cancels every timer and subscription before super.onDestroy. Then, unless the preview's
     * player is in use, it releases this activity's player and clears the shared instance.
     */
    @Override
    public void onDestroy() {
        mCompositeDisposable.clear();
        fetchEpgChannelBarHandle.removeCallbacksAndMessages(null);
        zappingDoneHandler.removeCallbacksAndMessages(null);
        delayChangeChannelHandler.removeCallbacksAndMessages(null);
        mChannelEnteredHandler.removeCallbacksAndMessages(null);
        stallHandler.removeCallbacksAndMessages(null);
        if (mFreshFullscreenStartRunnable != null) {
            stallHandler.removeCallbacks(mFreshFullscreenStartRunnable);
            mFreshFullscreenStartRunnable = null;
        }
        mNoticeHandler.removeCallbacksAndMessages(null);
        cancelAudioOnlyWatchdog(); stopSignalWatchdog();
        clearPreviewHandoff();

        super.onDestroy();

        try {
            cancelAudioOnlyWatchdog();
            if (streamStartInThisActivity && !mUsingSharedPreviewPlayer) {
                if (mPlayer != null) {
                    mPlayer.lifeCycle(PlayerIptvExoplayer.ON_DESTROY);
                }
            }

            if (!mUsingSharedPreviewPlayer) {
                if (mPlayer != null) {
                    mPlayer.releasePlayer();
                    mPlayer = null;
                }
            }
            if (!mUsingSharedPreviewPlayer) {
                resetSharedPlayerInstance("fullscreen_destroy");
            }
        } catch (Exception ignored) {}

        setLoadingAnim(false);
    }

    /**
     * Hides the status bar with FLAG_FULLSCREEN.
     */
    @Override
    public void setupFullscreen() {
        if (getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Turns the day's programmes into rows with HH:mm ranges, marks the one airing now and selects
     * it. Start and end are both inclusive, so at exactly 19:00 both an 18:00-19:00 and a
     * 19:00-20:00 programme are marked, and the later index is kept.
     */
    private void fillEpgList(List<EpgDb> list, int scrollListPosition, boolean requestFocus) {
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
        long now = System.currentTimeMillis();
        List<ItemEpgListPlayerModel> uiList = new ArrayList<>();
        positionEpgActual = -1;

        for (int i = 0; i < list.size(); i++) {
            EpgDb epg = list.get(i);
            boolean isNow = epg.getStart().getTime() <= now && epg.getEnd().getTime() >= now;
            if (isNow) positionEpgActual = i;
            String timeRange = String.format(Locale.getDefault(), "%s - %s", sdfTime.format(epg.getStart()), sdfTime.format(epg.getEnd()));
            ItemEpgListPlayerModel row = new ItemEpgListPlayerModel(epg.getTitle(), timeRange, isNow, scrollListPosition, epg.getStart(), epg.getEnd());
            if (mModel.getSelectedChannel() != null) {
                row.setDaysTimeshift(mModel.getSelectedChannel().getDaysTimeshift());
            }
            uiList.add(row);
        }
        mEpgListPlayerAdapter.setData(uiList);
        // An index of 0 leaves the selection where the list put it.
        if (positionEpgActual > 0) mBinding.epgList.setSelectedPosition(positionEpgActual);
        if (requestFocus) mBinding.epgList.requestFocus();
    }
}
