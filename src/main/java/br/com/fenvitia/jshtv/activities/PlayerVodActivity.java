/*
 * Plays a single movie or a sequence of series episodes full screen, and remembers where each one
 * stopped. onCreate reads the intent extras and picks one of two paths. With a usable playlist it
 * plays by index through playVideoByIndex; otherwise it uses the classic single-URL extras. Both
 * paths end in playContent, which decides the resume position and leaves it in mSeekOnReady for
 * the player listener to apply once the player is ready. Progress is written to SharedPreferences
 * under "time_<id>" and "time_url_<url>" keys, and to VodResumeHelper, on pause and on destroy. A
 * main-thread Handler separately polls PanelNoticeHelper between onResume and onPause to show or
 * hide a text notice over the video.
 */
package br.com.fenvitia.jshtv.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.auth.PreferenceHelper;
import br.com.fenvitia.jshtv.databinding.ActivityPlayerVodBinding;
import br.com.fenvitia.jshtv.interfaces.PlayerVodListener;
import br.com.fenvitia.jshtv.models.activities.PlayerVodModel;
import br.com.fenvitia.jshtv.utils.PanelNoticeHelper;
import br.com.fenvitia.jshtv.utils.VodResumeHelper;

import com.google.android.exoplayer2.Player;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.Utils.StringUtils;
import p001a.p002b.iptvplayerbase.exoplayer.PlayerIptvExoplayer;
import p001a.p002b.iptvplayerbase.exoplayer.TrackSelectionDialog;

/**
 * Player screen that also listens to the model for PlayerVodListener callbacks; all state below is
 * touched only on the main thread.
 */
public class PlayerVodActivity extends BaseActivity implements PlayerVodListener {

    private static final String TAG = "PlayerVodActivity";

    /**
     * Wrapper around the ExoPlayer view, created in onCreate and driven by the lifecycle callbacks
     * through lifeCycle(...).
     */
    private PlayerIptvExoplayer mPlayer;
    private ActivityPlayerVodBinding mBinding;
    private PlayerVodModel mModel;
    /**
     * Set before the track dialog is shown and cleared by its dismiss listener, so repeated
     * subtitle clicks open at most one dialog.
     */
    private boolean isShowingTrackSelectionDialog = false;

    private ImageView mLoadingView;
    private Animation mRotateAnim;

    // prefs para progresso / continue watching
    private SharedPreferences mPrefs;
    /**
     * Id of the item now playing, or -1 when unknown; it is set only by playContent and keys both
     * the "time_<id>" preference and the resume entries.
     */
    private int mStreamId = -1;
    /**
     * URL of the item now playing, used as the second progress key "time_url_<url>";
     * removeSavedProgress reads this field rather than taking a parameter.
     */
    private String mCurrentUrl = null;
    /**
     * Position in ms to jump to when the player next reaches STATE_READY; any value of 0 or less
     * means no seek, and the listener resets it to -1 after one use.
     */
    private long mSeekOnReady = -1;

    private TextView mPlayerNoticeView;

    /**
     * Bound to the main looper so the posted notice runnables can touch views directly.
     */
    private final Handler mNoticeHandler = new Handler(Looper.getMainLooper());

    /**
     * True only between onResume and onPause; it stops the polling loop and late refresh callbacks
     * once the screen is no longer in front.
     */
    private boolean mNoticeActive = false;

    /**
     * Polling step: asks the panel for fresh notice data, applies it on the UI thread, then
     * re-posts itself after the interval the helper gives for scope "vod".
     */
    private final Runnable mNoticeRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mNoticeActive) return;
            try {
                PanelNoticeHelper.refreshFromPanelAsync(PlayerVodActivity.this, new PanelNoticeHelper.RefreshCallback() {
                    @Override
                    public void onRefreshed() {
                        runOnUiThread(() -> {
                            Log.d(TAG, "notice refresh: onRefreshed(scope=vod)");
                            Log.d(TAG, "onCreate: applyPlayerNotice inicial");
                            applyPlayerNotice();
                        });

                        long next = PanelNoticeHelper.getRefreshIntervalMs(PlayerVodActivity.this, "vod");
                        Log.d(TAG, "notice refresh: próximo em " + next + "ms");

                        // Removing before posting keeps a single pending copy of this runnable in
                        // the queue, even if another path already scheduled one.
                        mNoticeHandler.removeCallbacks(mNoticeRefreshRunnable);
                        mNoticeHandler.postDelayed(mNoticeRefreshRunnable, next);
                    }
                });
            } catch (Exception e) {
                // A failed refresh request still reschedules, so one exception does not end the
                // polling loop.
                long next = PanelNoticeHelper.getRefreshIntervalMs(PlayerVodActivity.this, "vod");
                Log.w(TAG, "notice refresh: erro, reagendando em " + next + "ms", e);

                mNoticeHandler.removeCallbacks(mNoticeRefreshRunnable);
                mNoticeHandler.postDelayed(mNoticeRefreshRunnable, next);
            }
        }
    };

    /**
     * Posted by applyPlayerNotice with the notice's remaining time, so the text disappears when
     * its display window ends even between refreshes.
     */
    private final Runnable mHideNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "notice hide: fim do ciclo visual do aviso no VOD");
            hidePlayerNotice();
        }
    };
    // playlist / navegação
    private ArrayList<Stream> mPlaylist;
    /**
     * Position in mPlaylist of the item now playing; playNextEpisode moves to mCurrentIndex + 1,
     * and the value is also passed to VodResumeHelper for series.
     */
    private int mCurrentIndex = 0;
    /**
     * Parent series id from the extras; saveResumeEntry and clearResumeEntry write series entries
     * only when it is above 0 and mStreamType is "series".
     */
    private int mParentStreamId = -1;
    private String mParentStreamName = null;
    private String mParentStreamPoster = null;
    private String mStreamType = null;
    /**
     * Season passed to the series resume entry; it defaults to 1 when the extra is absent.
     */
    private int mSeasonNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras there is nothing to play, so the activity closes before any field is set;
        // the later lifecycle methods guard against those null fields.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_player_vod);

        mParentStreamId = extras.getInt("parent_stream_id", -1);
        mParentStreamName = extras.getString("parent_stream_name");
        mParentStreamPoster = extras.getString("parent_stream_poster");
        mStreamType = extras.getString("stream_type");
        mSeasonNumber = extras.getInt("season_number", 1);

        // Must run before playback starts, because getSafeUrl reads the panel DNS and the saved
        // credentials through PreferenceHelper.
        PreferenceHelper.init(getApplicationContext());
        mPlayerNoticeView = findViewById(R.id.tvPlayerNotice);
        mModel = new PlayerVodModel(this);
        mBinding.setModel(mModel);

        setupFullscreen();

        // imageView18 serves as the spinner that the player listener shows during buffering.
        mLoadingView = mBinding.imageView18;
        mRotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_loading);

        if (mRotateAnim != null) {
            // A linear interpolator keeps the spinner turning at a constant speed instead of
            // easing in and out on every cycle.
            mRotateAnim.setInterpolator(new LinearInterpolator());
        }

        // Created before either playback path, because playContent calls mPlayer.play.
        mPlayer = new PlayerIptvExoplayer(this, mBinding.player, "JSHTV");

        // -------------------------------------------------
        // 1) Playlist (série / sequência)
        // -------------------------------------------------
        if (extras.containsKey("vod_playlist")) {
            try {
                // A payload of the wrong type throws here; the catch nulls the playlist, so the
                // classic single-item path runs instead.
                mPlaylist = (ArrayList<Stream>) extras.getSerializable("vod_playlist");
                mCurrentIndex = extras.getInt("current_window_index", 0);
                Log.d(TAG, "onCreate: playlist recebida, size=" + (mPlaylist != null ? mPlaylist.size() : 0)
                        + " currentIndex=" + mCurrentIndex);
            } catch (Exception e) {
                Log.e(TAG, "onCreate: erro ao ler vod_playlist", e);
                mPlaylist = null;
            }
        }

        // Playlist mode needs a non-empty list and an index below its size; for example, a list of
        // 3 with current_window_index 3 falls through to the classic extras.
        if (mPlaylist != null && !mPlaylist.isEmpty() && mCurrentIndex < mPlaylist.size()) {
            // modo série: toca pelo índice efetivo e ignora stream_id/seek_to antigos
            playVideoByIndex(mCurrentIndex);
        } else {
            // -------------------------------------------------
            // 2) Modo clássico (filme único ou link antigo)
            // -------------------------------------------------
            String url = extras.getString("streamUrl");
            String title = extras.getString("title");
            String poster = extras.getString("poster");
            int streamId = extras.getInt("stream_id", -1);
            // Extra seek hint; playContent replaces it with a positive saved "time_<id>" value
            // when one exists.
            long seekTo = extras.getLong("seek_to", -1);

            Log.d(TAG, "onCreate: modo único -> id=" + streamId + " seekTo(extra)=" + seekTo);
            playContent(url, title, poster, streamId, seekTo);
        }

        // -------------------------------------------------
        // Eventos do player (estado, fim, etc.)
        // -------------------------------------------------
        Log.d(TAG, "onCreate: applyPlayerNotice inicial");
        // Shows whatever notice data the helper already holds, before the first refresh from
        // onStart or onResume completes.
        applyPlayerNotice();
        // One listener serves the whole session, so it keeps working when playNextEpisode loads
        // the next item into the same player.
        mPlayer.setEventListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Buffering shows the spinner and READY or ENDED hide it; other states such as
                // IDLE leave it as it was.
                boolean isBuffering = (state == Player.STATE_BUFFERING);

                if (mModel != null) {
                    mModel.setBuffering(isBuffering);
                }

                if (isBuffering) {
                    startLoadingAnimation();
                } else {
                    if (state == Player.STATE_READY || state == Player.STATE_ENDED) {
                        stopLoadingAnimation();
                    }
                }

                Log.d(TAG, "onPlaybackStateChanged: state=" + state);

                // aplica o seekTo pendente quando o player fica pronto
                if (state == Player.STATE_READY && mSeekOnReady > 0) {
                    if (mBinding.player.getPlayer() != null) {
                        Log.d(TAG, "onPlaybackStateChanged: aplicando seekTo=" + mSeekOnReady);
                        mBinding.player.getPlayer().seekTo(mSeekOnReady);
                        Toast.makeText(PlayerVodActivity.this, "Retomando...", Toast.LENGTH_SHORT).show();
                    }
                    mSeekOnReady = -1;
                }

                // avança para o próximo episódio ao final
                if (state == Player.STATE_ENDED) {
                    Log.d(TAG, "onPlaybackStateChanged: STATE_ENDED -> tentar próximo episódio");
                    playNextEpisode();
                }
            }
        });
    }

    // ----------------- ANIMAÇÃO DE LOADING -----------------

    private void startLoadingAnimation() {
        // The view may be missing from the layout; both helpers then do nothing.
        if (mLoadingView == null) return;

        mLoadingView.setVisibility(View.VISIBLE);
        if (mRotateAnim != null) {
            mLoadingView.startAnimation(mRotateAnim);
        }
    }

    private void stopLoadingAnimation() {
        if (mLoadingView == null) return;

        mLoadingView.clearAnimation();
        mLoadingView.setVisibility(View.GONE);
    }

    // ----------------- HELPERS DE URL/POSTER -----------------

    private String getSafeUrl(Stream stream) {
        // Chooses the play URL in order: the stream's direct source, then a URL built from the
        // panel settings, then stream.getStreamUrl.
        if (stream == null) return null;

        // Prioridade 1: Usar a URL direta se ela existir
        if (!StringUtils.isNullOrEmpty(stream.getDirectSource())) {
            return stream.getDirectSource();
        }

        // Prioridade 2: Montar a URL manualmente
        try {
            // The built URL needs the DNS, user and password all non-empty; if any is missing,
            // control skips to the getStreamUrl fallback below.
            String dns = PreferenceHelper.getString("panel_dns", "");
            String user = PreferenceHelper.getSavedUser();
            String pass = PreferenceHelper.getSavedPass();

            if (!StringUtils.isNullOrEmpty(dns) && !StringUtils.isNullOrEmpty(user) && !StringUtils.isNullOrEmpty(pass)) {

                // Garante que o DNS termine com /
                if (!dns.endsWith("/")) {
                    // Appending "/" lets the format below join the host and the path without a
                    // double or missing slash.
                    dns += "/";
                }

                // Se for série, usa /series/, se for filme usa /movie/
                String type = "movie";
                // Any stream type other than "series", null included, is treated as a movie.
                if ("series".equals(stream.getStreamType())) {
                    type = "series";
                }

                String ext = stream.getContainerExtension();
                if (StringUtils.isNullOrEmpty(ext)) {
                    ext = "mp4"; // Fallback
                }

                // Monta a URL (formato Xtream Codes)
                return String.format("%s%s/%s/%s/%d.%s", dns, type, user, pass, stream.getStreamId(), ext);
            }
        } catch (Exception e) {
            // An exception while building returns null at once, so the getStreamUrl fallback is
            // not tried in that case.
            Log.e(TAG, "Erro ao construir URL segura", e);
            return null;
        }

        // Fallback: forma antiga de obter a URL
        try {
            return stream.getStreamUrl(this);
        } catch (Exception ex) {
            return null;
        }
    }

    private void playVideoByIndex(int index) {
        // Out-of-range indexes leave the current playback and all fields unchanged.
        if (mPlaylist == null || index < 0 || index >= mPlaylist.size()) {
            Log.w(TAG, "playVideoByIndex: índice inválido ou playlist nula. index=" + index);
            return;
        }

        Stream stream = mPlaylist.get(index);
        mCurrentIndex = index;

        String url = getSafeUrl(stream);
        String title = stream.getName();
        String poster = stream.getStreamIcon();
        // A missing stream id becomes -1, which turns off id-keyed progress, so only the URL key
        // can resume this item.
        int id = (stream.getStreamId() != null) ? stream.getStreamId() : -1;

        Log.d(TAG, "playVideoByIndex: index=" + index + " id=" + id);

        long savedTime = -1;
        if (id != -1) {
            // Read as the seek hint; playContent checks the same key again and adds the URL key as
            // a further fallback.
            savedTime = mPrefs.getLong("time_" + id, -1);
        }
        Log.d(TAG, "playVideoByIndex: savedTimePorId=" + savedTime);

        playContent(url, title, poster, id, savedTime);
    }

    private void playNextEpisode() {
        // Only advances while another item follows; the last episode simply ends.
        if (mPlaylist != null && mCurrentIndex + 1 < mPlaylist.size()) {
            Toast.makeText(this, "Reproduzindo próximo episódio...", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "playNextEpisode: indo de index=" + mCurrentIndex + " para " + (mCurrentIndex + 1));

            // o episódio atual terminou: limpa o progresso salvo dele
            removeSavedProgress(mStreamId);

            playVideoByIndex(mCurrentIndex + 1);
        } else {
            Log.d(TAG, "playNextEpisode: não há próximo episódio. playlistSize="
                    + (mPlaylist != null ? mPlaylist.size() : 0) + " currentIndex=" + mCurrentIndex);
        }
    }

    private void playContent(String url, String title, String poster, int streamId, long seekTo) {
        // With an empty URL nothing changes: mStreamId, mCurrentUrl and the current playback all
        // stay as they were.
        if (StringUtils.isNullOrEmpty(url)) {
            Log.e(TAG, "playContent: URL nula, não é possível tocar.");
            Toast.makeText(this, "Erro: URL inválida", Toast.LENGTH_SHORT).show();
            return;
        }

        mStreamId = streamId;
        mCurrentUrl = url;

        Log.d(TAG, "playContent: streamId=" + streamId + " seekTo(param)=" + seekTo);

        // The saved position by id wins whenever it is positive; the given seekTo is next, and the
        // URL key is consulted only if both give 0 or less.
        long finalSeek = seekTo;

        if (mPrefs != null) {
            if (streamId != -1) {
                long savedTimeId = mPrefs.getLong("time_" + streamId, -1);
                Log.d(TAG, "playContent: savedFromId(time_" + streamId + ")=" + savedTimeId);
                // Example: seekTo 30000 with "time_7" = 90000 gives finalSeek 90000.
                if (savedTimeId > 0) finalSeek = savedTimeId;
            }

            // Example: seekTo -1, no "time_7", and "time_url_<url>" = 120000 give finalSeek
            // 120000.
            if (finalSeek <= 0 && !StringUtils.isNullOrEmpty(url)) {
                long savedTimeUrl = mPrefs.getLong("time_url_" + url, -1);
                Log.d(TAG, "playContent: savedFromUrl=" + savedTimeUrl);
                if (savedTimeUrl > 0) finalSeek = savedTimeUrl;
            }
        }

        // Stored rather than applied, because the player is not ready yet; the listener performs
        // the seek on STATE_READY.
        mSeekOnReady = finalSeek;
        Log.d(TAG, "playContent: finalSeek=" + finalSeek);

        updateUiInfo(title, poster);

        if (mPlayer != null) {
            mPlayer.play(url);
        }
    }

    /**
     * Returns the first argument that is not null, blank or the literal text "null" (any case),
     * trimmed; for example, (null, "  ", "null", " a.jpg ") gives "a.jpg".
     */
    private String firstNonEmpty(String... values) {
        if (values == null) return null;

        for (String v : values) {
            if (v != null) {
                String trimmed = v.trim();
                if (!trimmed.isEmpty() && !"null".equalsIgnoreCase(trimmed)) {
                    return trimmed;
                }
            }
        }
        return null;
    }

    /**
     * Intent artwork takes priority over the per-item poster: episode still, season poster, series
     * backdrop, series poster, and only then the fallback. In playlist mode every episode
     * therefore shows the same intent image when one was supplied.
     */
    private String getBestPoster(String fallback) {
        try {
            return firstNonEmpty(
                    getIntent().getStringExtra("episode_still"),
                    getIntent().getStringExtra("season_poster"),
                    getIntent().getStringExtra("series_backdrop"),
                    getIntent().getStringExtra("series_poster"),
                    fallback
            );
        } catch (Exception e) {
            Log.e(TAG, "getBestPoster: erro", e);
            return fallback;
        }
    }

    /**
     * Shows the notice only when helper data exists, is active for scope "vod" and has non-blank
     * text; in every other case the view is hidden.
     */
    private void applyPlayerNotice() {
        try {
            if (mPlayerNoticeView == null) {
                Log.w(TAG, "applyPlayerNotice: tvPlayerNotice é null");
                return;
            }

            PanelNoticeHelper.NoticeData notice = PanelNoticeHelper.getNotice(this);

            if (notice == null) {
                Log.d(TAG, "applyPlayerNotice: notice null");
                hidePlayerNotice();
                return;
            }

            // A null text is treated as empty, so it falls into the hide branch below.
            String text = notice.text != null ? notice.text.trim() : "";
            Log.d(TAG, "applyPlayerNotice: enabled=" + notice.enabled
                    + " scope=" + notice.scope
                    + " durationSec=" + notice.durationSec
                    + " startedAt=" + notice.startedAtSec
                    + " textEmpty=" + text.isEmpty());

            if (!notice.isActiveNow("vod") || text.isEmpty()) {
                Log.d(TAG, "applyPlayerNotice: aviso inativo para VOD, ocultando");
                hidePlayerNotice();
                return;
            }

            mPlayerNoticeView.setText(text);
            // Marks the view selected, so a marquee-ellipsized TextView can scroll, assuming the
            // layout uses marquee.
            mPlayerNoticeView.setSelected(true);
            mPlayerNoticeView.setVisibility(View.VISIBLE);
            // Raising the z-order and elevation keeps the notice drawn above the player view and
            // its controls.
            mPlayerNoticeView.bringToFront();
            mPlayerNoticeView.setTranslationZ(999f);
            mPlayerNoticeView.setElevation(999f);
            mPlayerNoticeView.invalidate();
            mPlayerNoticeView.requestLayout();

            long remainingMs = PanelNoticeHelper.getRemainingMs(this, "vod");

            // Cancels any earlier hide timer so that only the timer for the current notice can
            // hide it.
            mNoticeHandler.removeCallbacks(mHideNoticeRunnable);
            if (remainingMs > 0) {
                Log.d(TAG, "applyPlayerNotice: exibindo no VOD por " + remainingMs + "ms");
                mNoticeHandler.postDelayed(mHideNoticeRunnable, remainingMs);
            } else {
                Log.d(TAG, "applyPlayerNotice: remainingMs=0, ocultando");
                hidePlayerNotice();
            }

        } catch (Exception e) {
            Log.w(TAG, "applyPlayerNotice", e);
        }
    }

    /**
     * Only changes visibility; it does not cancel the pending hide or refresh runnables.
     */
    private void hidePlayerNotice() {
        try {
            if (mPlayerNoticeView != null) {
                mPlayerNoticeView.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The title and logo views live inside the player view's controller, so they are found by a
     * recursive id search rather than through the binding.
     */
    private void updateUiInfo(String title, String poster) {
        final TextView tvTitle = (TextView) findViewOnExoplayer(mBinding.player, R.id.title);
        if (tvTitle != null) {
            tvTitle.setText(title != null ? title : "");
        }

        ImageView ivLogo = (ImageView) findViewOnExoplayer(mBinding.player, R.id.logo);
        if (ivLogo != null) {
            // The poster goes through getBestPoster, so intent artwork can replace the item's own
            // icon.
            String finalPoster = getBestPoster(poster);
            if (!StringUtils.isNullOrEmpty(finalPoster)) {
                Picasso.get()
                        .load(finalPoster)
                        .placeholder(R.drawable.bg_placehoder)
                        .error(R.drawable.bg_placehoder)
                        .into(ivLogo);
            } else {
                // With no usable poster the placeholder is set directly, so the previous item's
                // image does not stay.
                ivLogo.setImageResource(R.drawable.bg_placehoder);
            }
        }

        // Runs on every item change, so the buttons get their listeners again each time; each set
        // call replaces the previous listener.
        setupClickListeners();
    }

    private void setupClickListeners() {
        View btnAspect = findViewOnExoplayer(mBinding.player, R.id.aspectBtn);
        // The instanceof checks skip a button that is missing or of another view type, with no
        // error.
        if (btnAspect instanceof ImageButton) {
            ((ImageButton) btnAspect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPlayer != null) mPlayer.aspectRatioChange();
                }
            });
        }

        View btnSubs = findViewOnExoplayer(mBinding.player, R.id.subtitlesBtn);
        if (btnSubs instanceof ImageButton) {
            ((ImageButton) btnSubs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTrackSelection();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        // Clears pending notice work, starts a refresh and, once it completes, posts the polling
        // runnable; it also sends ON_RESUME to the player, and onResume sends it again.
        super.onStart();

        mNoticeHandler.removeCallbacks(mNoticeRefreshRunnable);
        mNoticeHandler.removeCallbacks(mHideNoticeRunnable);

        PanelNoticeHelper.refreshFromPanelAsync(this, new PanelNoticeHelper.RefreshCallback() {
            @Override
            public void onRefreshed() {
                runOnUiThread(() -> {
                    Log.d(TAG, "onStart: notice refresh inicial concluído");
                    applyPlayerNotice();
                });

                long next = PanelNoticeHelper.getRefreshIntervalMs(PlayerVodActivity.this, "vod");
                Log.d(TAG, "onStart: próximo refresh do VOD em " + next + "ms");

                mNoticeHandler.postDelayed(mNoticeRefreshRunnable, next);
            }
        });

        if (mPlayer != null) mPlayer.lifeCycle(PlayerIptvExoplayer.ON_RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared first, so a refresh answer that arrives after this point is ignored by the
        // onResume callback and by the polling runnable.
        mNoticeActive = false;
        // Saved before the player gets ON_PAUSE, while the player still reports the current
        // position.
        salvarProgresso();
        stopLoadingAnimation();

        mNoticeHandler.removeCallbacks(mNoticeRefreshRunnable);
        mNoticeHandler.removeCallbacks(mHideNoticeRunnable);

        if (mPlayer != null) mPlayer.lifeCycle(PlayerIptvExoplayer.ON_PAUSE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        salvarProgresso();
        stopLoadingAnimation();
        // Passing null clears every pending runnable and message on this handler, both notice
        // runnables included.
        mNoticeHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) mPlayer.lifeCycle(PlayerIptvExoplayer.ON_DESTROY);
    }

    /**
     * Deletes the id key for the given id but the URL key for mCurrentUrl, so it must be called
     * before playContent changes that field.
     */
    private void removeSavedProgress(int streamId) {
        if (mPrefs == null) return;

        if (streamId != -1) {
            Log.d(TAG, "removeSavedProgress: removendo time_" + streamId);
            mPrefs.edit().remove("time_" + streamId).apply();
        }

        if (!StringUtils.isNullOrEmpty(mCurrentUrl)) {
            Log.d(TAG, "removeSavedProgress: removendo progresso por URL");
            mPrefs.edit().remove("time_url_" + mCurrentUrl).apply();
        }
    }

    /**
     * Saves or clears progress depending on how far playback got.
     */
    private void salvarProgresso() {
        if (mPrefs == null || mBinding == null || mBinding.player == null || mBinding.player.getPlayer() == null) return;

        long position = mBinding.player.getPlayer().getCurrentPosition();
        long duration = mBinding.player.getPlayer().getDuration();

        Log.d(TAG, "salvarProgresso: currentPos=" + position + " duration=" + duration
                + " streamId=" + mStreamId);

        // The first 5 s are not saved, so opening an item briefly does not overwrite an earlier
        // resume point.
        if (position <= 5000) {
            return;
        }

        // An unknown duration (ExoPlayer reports C.TIME_UNSET, a negative value) always saves.
        // Otherwise the last 10 s count as finished: with a duration of 3,600,000, a position of
        // 3,595,000 is at least 3,590,000, so progress is removed instead.
        if (duration <= 0 || position < duration - 10000) {
            if (mStreamId != -1) {
                Log.d(TAG, "salvarProgresso: salvando time_" + mStreamId + "=" + position);
                mPrefs.edit().putLong("time_" + mStreamId, position).apply();
            }

            if (!StringUtils.isNullOrEmpty(mCurrentUrl)) {
                Log.d(TAG, "salvarProgresso: salvando progresso por URL=" + position);
                mPrefs.edit().putLong("time_url_" + mCurrentUrl, position).apply();
            }

            saveResumeEntry(position, duration);
        } else {
            Log.d(TAG, "salvarProgresso: no fim, removendo progresso.");
            removeSavedProgress(mStreamId);
            clearResumeEntry();
        }
    }

    /**
     * Builds Stream objects only to carry ids, names and artwork into VodResumeHelper. A series
     * entry pairs the parent series with the current episode, season and index; all other content
     * becomes a movie entry.
     */
    private void saveResumeEntry(long positionMs, long durationMs) {
        try {
            // Series entries need a positive parent id and episode id; a series episode with no
            // parent id falls to the movie branch below.
            if ("series".equals(mStreamType) && mParentStreamId > 0 && mStreamId > 0) {
                Stream seriesStream = new Stream();
                seriesStream.setStreamId(mParentStreamId);
                seriesStream.setId(mParentStreamId);
                seriesStream.setName(mParentStreamName);
                seriesStream.setStreamIcon(mParentStreamPoster);
                seriesStream.setStreamType("series");

                Stream episodeStream = new Stream();
                episodeStream.setStreamId(mStreamId);
                episodeStream.setId(mStreamId);
                episodeStream.setName(mModel != null ? mModel.getTitle() : null);
                episodeStream.setStreamIcon(getBestPoster(null));
                episodeStream.setStreamType("series");

                VodResumeHelper.saveSeriesProgress(
                        this,
                        seriesStream,
                        episodeStream,
                        mSeasonNumber,
                        mCurrentIndex,
                        positionMs,
                        durationMs
                );
            } else if (mStreamId > 0) {
                Stream vodStream = new Stream();
                vodStream.setStreamId(mStreamId);
                vodStream.setId(mStreamId);
                vodStream.setName(mModel != null ? mModel.getTitle() : null);
                vodStream.setStreamIcon(getBestPoster(null));
                vodStream.setStreamType("movie");

                VodResumeHelper.saveVodProgress(this, vodStream, positionMs, durationMs);
            }
        } catch (Throwable e) {
            Log.w(TAG, "saveResumeEntry", e);
        }
    }

    private void clearResumeEntry() {
        try {
            // Uses the same series and movie tests as saveResumeEntry, except that the series
            // branch does not require a positive mStreamId.
            if ("series".equals(mStreamType) && mParentStreamId > 0) {
                VodResumeHelper.clearSeriesProgress(this, mParentStreamId, mStreamId);
            } else if (mStreamId > 0) {
                VodResumeHelper.clearVodProgress(this, mStreamId);
            }
        } catch (Throwable e) {
            Log.w(TAG, "clearResumeEntry", e);
        }
    }

    /**
     * Opens the dialog only when the track selector has tracks to show; the dismiss listener lets
     * the next click open it again.
     */
    public void showTrackSelection() {
        if (!isShowingTrackSelectionDialog && mPlayer != null
                && TrackSelectionDialog.willHaveContent(mPlayer.getTrackSelector())) {
            isShowingTrackSelectionDialog = true;
            TrackSelectionDialog.createForTrackSelector(mPlayer.getTrackSelector(),
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isShowingTrackSelectionDialog = false;
                        }
                    }).show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Depth-first search in child order that checks each child before descending into it, so the
     * first match in that order wins; it returns null when nothing matches.
     */
    private static View findViewOnExoplayer(ViewGroup vg, int id) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child.getId() == id) return child;

            if (child instanceof ViewGroup) {
                View result = findViewOnExoplayer((ViewGroup) child, id);
                if (result != null) return result;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The first OK, Enter or Play/Pause press while the controls are hidden only reveals them
        // and is consumed. With the controls visible, the key goes on to normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            // OK / Enter / Play-Pause mostram os controles quando estão ocultos
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
                    && mPlayer != null && !mPlayer.isControlsVisible()) {
                mPlayer.showControls();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the refresh starts, so the callback below can tell whether the screen is
        // still in front when the answer arrives.
        mNoticeActive = true;

        mNoticeHandler.removeCallbacks(mNoticeRefreshRunnable);
        mNoticeHandler.removeCallbacks(mHideNoticeRunnable);

        PanelNoticeHelper.refreshFromPanelAsync(this, new PanelNoticeHelper.RefreshCallback() {
            @Override
            public void onRefreshed() {
                runOnUiThread(() -> {
                    // The refresh is asynchronous; if onPause ran in the meantime, nothing is
                    // shown or scheduled.
                    if (!mNoticeActive) return;
                    Log.d(TAG, "onCreate: applyPlayerNotice inicial");
                    applyPlayerNotice();

                    long next = PanelNoticeHelper.getRefreshIntervalMs(PlayerVodActivity.this, "vod");
                    // Replaces any polling runnable already queued, for example one posted from
                    // the onStart callback, so that one loop runs.
                    mNoticeHandler.removeCallbacks(mNoticeRefreshRunnable);
                    mNoticeHandler.postDelayed(mNoticeRefreshRunnable, next);
                });
            }
        });

        if (mPlayer != null) mPlayer.lifeCycle(PlayerIptvExoplayer.ON_RESUME);
    }

    @Override
    public void setupFullscreen() {
        // Keeps the screen on during playback and lets the player appear over the lock screen.
        if (getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            // From API 27 the activity methods are used as well as the window flags, and the flags
            // still cover older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
                setTurnScreenOn(true);
            }
        }
    }

    @Override
    public void subtitlesClicked() {
    }

    @Override
    public void aspectClicked() {
    }

}
