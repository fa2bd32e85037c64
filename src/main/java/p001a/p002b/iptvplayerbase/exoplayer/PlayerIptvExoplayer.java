/*
 * Wraps a single ExoPlayer instance bound to a PlayerView for playing stream URLs. The
 * constructors only store the context and view, fetch the shared data source factory from Utils,
 * install a process-wide cookie manager and build default track-selector parameters. The player
 * itself is built by initializePlayer, normally driven through lifeCycle. Calls made while no
 * player exists are held instead of lost: play keeps the URL, seekTo keeps a position and
 * setEventListener keeps the listener, and initializePlayer applies them when it builds the
 * player. Releasing sets the player to null, so most controls do nothing until the next build.
 */
package p001a.p002b.iptvplayerbase.exoplayer;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import br.com.fenvitia.jshtv.R;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

import p001a.p002b.iptvplayerbase.exoplayer.interfaces.IExoPlayerListener;

public class PlayerIptvExoplayer {
    /**
     * Shared by every instance; with ACCEPT_ORIGINAL_SERVER, cookies are kept only when their
     * domain matches the server that sent them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    private Context mContext;
    private SimpleExoPlayer mPlayer;

    private DataSource.Factory dataSourceFactory;

    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private TrackGroupArray lastSeenTrackGroupArray;

    private PlayerView mPlayerView;
    private List<MediaItem> mediaItems;
    private MediaItem mMediaItem;
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";
    private static final String KEY_AUTO_PLAY = "auto_play";
    /**
     * URL requested before a player existed; initializePlayer plays it and clears it.
     */
    private String mUrl;
    /**
     * Last URL handed to the player; onPlayerError replays it.
     */
    private String mActualUrl;
    private IExoPlayerListener mExoPlayerListener;
    /**
     * Listener the caller wants attached, kept across player rebuilds.
     */
    private Player.Listener mExternalListener;
    /**
     * Listener actually attached to the current player, so setEventListener knows which one to
     * remove.
     */
    private Player.Listener mBoundExternalListener;
    /**
     * -1 means no pending seek; play applies only values above 0, so a pending 0 also starts at
     * the beginning.
     */
    private long mPendingSeek = -1;

    /**
     * Event codes accepted by lifeCycle; they only need to be distinct.
     */
    public final static int ON_START = 256;
    public final static int ON_RESUME = 257;
    public final static int ON_PAUSE = 258;
    public final static int ON_STOP = 259;
    public final static int ON_DESTROY = 260;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public PlayerIptvExoplayer(Context context, PlayerView playerView) {
        setup(context, playerView, null);
    }

    public PlayerIptvExoplayer(Context context, PlayerView playerView, String userAgent) {
        setup(context, playerView, userAgent);
    }

    private void setup(Context context, PlayerView playerView, String userAgent) {
        this.mContext = context;
        this.mPlayerView = playerView;

        // The factory is a process-wide singleton in Utils, so this userAgent takes effect only if
        // this is the first call in the process.
        dataSourceFactory = Utils.getDataSourceFactory(context, userAgent);

        // Reference comparison; the cookie manager is installed as the JVM-wide default only when
        // it is not already set.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        mPlayerView.setErrorMessageProvider(new PlayerErrorMessageProvider(mContext));

        // Default parameters kept so that each track selector built by initializePlayer starts
        // from them.
        DefaultTrackSelector.ParametersBuilder builder = new DefaultTrackSelector.ParametersBuilder(this.mContext);
        trackSelectorParameters = builder.build();
    }

    /**
     * Each call builds a new track selector and player and overwrites mPlayer. Listeners are
     * attached before the view gets the player and before any deferred URL is played, so they see
     * the first buffering state. It always returns true.
     */
    protected boolean initializePlayer() {
        RenderersFactory renderersFactory = Utils.buildRenderersFactory(mContext, false);
        DefaultMediaSourceFactory ms = new DefaultMediaSourceFactory(dataSourceFactory).setAdViewProvider(mPlayerView);
        trackSelector = new DefaultTrackSelector(mContext);
        // Reapplies parameters saved by updateTrackSelectorParameters, so track choices carry over
        // into a rebuilt player.
        trackSelector.setParameters(trackSelectorParameters);
        lastSeenTrackGroupArray = null;


        mPlayer = new SimpleExoPlayer.Builder(mContext, renderersFactory).setMediaSourceFactory(ms).setTrackSelector(trackSelector).build();
        mPlayer.addListener(new PlayerEventListener());
        mPlayer.addAnalyticsListener(new EventLogger(trackSelector));
        // The true flag lets the player manage audio focus with these attributes.
        mPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true);

        // Reattaches a listener set while no player existed or before the last release.
        if (mExternalListener != null) {
            mPlayer.addListener(mExternalListener);
            mBoundExternalListener = mExternalListener;
        } else {
            mBoundExternalListener = null;
        }

        // immersive fullscreen system UI flags
        mPlayerView.setSystemUiVisibility(4871);
        mPlayerView.setPlayer(mPlayer);

        if (mUrl != null) {
            play(mUrl);
            mUrl = null;
        }
        return true;
    }

    /**
     * Without a player, only the URL is stored, and the last call wins. Otherwise it replaces the
     * media item, starts at the pending seek or at 0, and prepares. Example: seekTo(30000) before
     * any player exists, then play once one exists, starts at 30,000 ms and clears the pending
     * value.
     */
    public void play(String url) {
        if (mPlayer == null) {
            mUrl = url;
        } else {
            mActualUrl = url;
            mPlayer.setPlayWhenReady(true);
            mMediaItem = MediaItem.fromUri(url);
            mPlayer.setMediaItem(mMediaItem);
            if (mPendingSeek > 0) {
                mPlayer.seekTo(0, mPendingSeek);
                Log.d("PlayerIptvExoplayer", "play: aplicando pendingSeek=" + mPendingSeek);
                mPendingSeek = -1;
            } else {
                mPlayer.seekTo(0, 0);
            }
            mPlayer.prepare();
        }
    }

    /**
     * Reports the play-when-ready intent rather than actual rendering, so it is true while
     * buffering.
     */
    public boolean isPlaying() {
        if (mPlayer == null) {
            return false;
        }
        return mPlayer.getPlayWhenReady();
    }

    /**
     * Only pauses; the media item and player stay in place.
     */
    public void stop() {
        if (mPlayer == null) {
            return;
        }

        mPlayer.setPlayWhenReady(false);
    }

    public void togglePlayPause() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(!mPlayer.getPlayWhenReady());
        }
    }

    /**
     * The four stepping methods move 1,000 or 5,000 ms back or forward through
     * changePositionButtons.
     */
    public void rewind() {
        changePositionButtons(false, 1_000);
    }

    public void fastRewind() {
        changePositionButtons(false, 5_000);
    }

    public void forward() {
        changePositionButtons(true, 1_000);
    }

    public void fastForward() {
        changePositionButtons(true, 5_000);
    }

    /**
     * Returns the content position, or 0 when there is no player.
     */
    public long getCurrentPosition() {
        return mPlayer != null ? mPlayer.getContentPosition() : 0;
    }

    /**
     * Pauses around the seek and then always sets playback to play, even if it was paused before.
     * Without a player the window is dropped and only the position is kept for play.
     */
    public void seekTo(int window, long position) {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
            mPlayer.seekTo(window, position);
            mPlayer.setPlayWhenReady(true);
        } else {
            // guarda a posição para aplicar quando o player existir
            mPendingSeek = position;
        }
    }

    public void seekTo(long position) {
        seekTo(0, position);
    }

    public float getVolume() {
        return mPlayer != null ? mPlayer.getVolume() : 0;
    }

    public void setVolume(float level) {
        if (mPlayer != null) {
            mPlayer.setVolume(level);
        }
    }

    public ExoPlaybackException getPlaybackError() {
        return mPlayer != null ? mPlayer.getPlayerError() : null;
    }

    /**
     * Null until initializePlayer has run once.
     */
    public DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }

    public DefaultTrackSelector.Parameters getTrackSelectorParameters() {
        return trackSelectorParameters;
    }

    /**
     * Snapshots the live selector parameters so the next initializePlayer reuses them; call it
     * before releasing.
     */
    public void updateTrackSelectorParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    public SimpleExoPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * Always seeks in window 0. Example: at 3,000 ms, fastRewind gives -2,000, which is clamped to
     * 0; at 10,000 ms with an unknown duration, forward gives 11,000. Showing the controller gives
     * visible feedback for each step.
     */
    private void changePositionButtons(boolean isForward, long millis) {
        if (mPlayer == null) {
            return;
        }

        SimpleExoPlayer player = mPlayer;
        long currentPosition = player.getCurrentPosition();
        long newPosition = isForward ? currentPosition + millis : currentPosition - millis;

        // When the duration is unknown, as on live streams, ExoPlayer reports C.TIME_UNSET, a
        // large negative value. The end-of-stream clamp is then skipped so forward steps still
        // move ahead.
        if (isForward && player.getDuration() != C.TIME_UNSET && newPosition >= player.getDuration()) {
            newPosition = player.getContentPosition() - 5000L;
        }

        if (!isForward && newPosition < 0) {
            newPosition = 0;
        }

        mPlayer.seekTo(0, newPosition);
        mPlayerView.showController();
        Log.d("===>", (isForward ? "forwarded " : "rewinded ") + millis + "ms to " + newPosition);
    }

    public void useControls(boolean visible) {
        mPlayerView.setUseController(visible);
    }

    public void showControls() {
        mPlayerView.showController();
    }

    public boolean isControlsVisible() {
        return mPlayerView.isControllerVisible();
    }

    public void switchView(PlayerView currentView, PlayerView targetView) {
        if (mPlayer != null) {
            PlayerView.switchTargetView(mPlayer, currentView, targetView);
        }
    }

    /**
     * Cycles the resize mode through 0 to 4 and wraps: 2 becomes 3, 4 becomes 0.
     */
    public void aspectRatioChange() {
        int mode = mPlayerView.getResizeMode();

        if (mode == 4) {
            mPlayerView.setResizeMode(0);
        } else {
            mPlayerView.setResizeMode(mode + 1);
        }
    }

    /**
     * Setting the field to null makes the other controls do nothing and lets ON_RESUME detect that
     * a rebuild is needed.
     */
    public void releasePlayer() {
        if (mPlayer == null) {
            return;
        }

        mPlayer.release();
        mPlayer = null;
    }

    /**
     * On API levels above 23, the view is resumed on start and paused on stop. ON_PAUSE and
     * ON_STOP both release the player on every API level.
     */
    public void lifeCycle(int event) {
        switch (event) {
            case ON_START:
                initializePlayer();
                // On API 23 and below the view is resumed in the ON_RESUME branch instead.
                if (Util.SDK_INT > 23 && mPlayerView != null) {
                    mPlayerView.onResume();
                }
                break;
            case ON_RESUME:
                // Rebuilds the player only when none is held: released at ON_PAUSE up to API 23, or
                // without a following ON_START on newer APIs.
                if (mPlayer == null) {
                    initializePlayer();
                    if (mPlayerView != null) {
                        mPlayerView.onResume();
                    }
                }
                break;
            case ON_PAUSE:
                if (Util.SDK_INT <= 23 && mPlayerView != null) {
                    mPlayerView.onPause();
                }
                releasePlayer();
                break;
            case ON_STOP:
                if (Util.SDK_INT > 23 && mPlayerView != null) {
                    mPlayerView.onPause();
                }
                releasePlayer();
                break;
            case ON_DESTROY:
                break;
        }
    }

    /**
     * Internal listener attached to every player built; it forwards buffering state and retries
     * after errors.
     */
    private class PlayerEventListener implements Player.Listener {

        public void onIsLoadingChanged(boolean isLoading) {
        }

        public void onPlaybackStateChanged(int state) {
            if (mExoPlayerListener != null) {
                // True only in STATE_BUFFERING; idle, ready and ended all report false.
                mExoPlayerListener.setBuffering(state == Player.STATE_BUFFERING);
            }
        }

        public void onPlayerError(PlaybackException error) {
            Log.e(getClass().getSimpleName(), error.getMessage() != null ? error.getMessage() : "err");

            // Replaying goes through play, which restarts the item from 0 unless a pending seek
            // remains.
            if (mActualUrl != null) {
                play(mActualUrl);
            }
        }
    }

    /**
     * Supplies the message PlayerView shows for a playback error.
     */
    private class PlayerErrorMessageProvider implements ErrorMessageProvider<PlaybackException> {

        private Context context;

        public PlayerErrorMessageProvider(Context context){
            this.context = context;
        }

        @Override
        public Pair<Integer, String> getErrorMessage(PlaybackException e) {
            // The replay of the last URL is left to onPlayerError.
            String errorString = context.getResources().getString(R.string.error_generic);

            // Only renderer failures caused by decoder initialization get a specific message; all
            // other errors keep the generic one.
            if (e instanceof ExoPlaybackException) {
                ExoPlaybackException exoPlaybackException = (ExoPlaybackException) e;

                if (exoPlaybackException.type == ExoPlaybackException.TYPE_RENDERER) {
                    Exception cause = exoPlaybackException.getRendererException();

                    if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                        MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException)cause;
                        // A null codecInfo means no decoder was chosen. The code then tells apart
                        // a failed decoder query, a missing secure decoder and a missing decoder
                        // for the MIME type. Otherwise a decoder was found but could not be
                        // instantiated.
                        if(decoderInitializationException.codecInfo == null) {
                            if(decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                                errorString = context.getResources().getString(R.string.error_querying_decoders);
                            } else if(decoderInitializationException.secureDecoderRequired) {
                                errorString = context.getResources().getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                            } else {
                                errorString = context.getResources().getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                            }
                        } else {
                            errorString = context.getResources().getString(R.string.error_instantiating_decoder, decoderInitializationException.codecInfo.name);
                        }
                    }   
                }
            }
            // The first element is the error code, always 0 here.
            return Pair.create(0, errorString);
        }
    }

    /**
     * The old listener is removed before the new one is added, so it stops receiving events from
     * the current player.
     */
    public void setEventListener(Player.Listener listener) {
        mExternalListener = listener;

        if (mPlayer != null) {
            // remove antigo listener externo
            if (mBoundExternalListener != null) {
                try {
                    mPlayer.removeListener(mBoundExternalListener);
                } catch (Exception ignored) {
                }
            }
            // adiciona o novo
            if (listener != null) {
                mPlayer.addListener(listener);
                mBoundExternalListener = listener;
            } else {
                mBoundExternalListener = null;
            }
        } else {
            // player será criado depois; initializePlayer() vai anexar quando existir
            mBoundExternalListener = null;
        }
    }

    /**
     * Read on each state change, so it can be set before or after the player exists.
     */
    public void setExoPlayerListener(IExoPlayerListener listener) {
        this.mExoPlayerListener = listener;
    }

}
