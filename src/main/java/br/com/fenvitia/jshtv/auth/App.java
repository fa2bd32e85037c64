/*
 * Holds state for the whole process: a static reference to the running Application, player objects
 * created on first request and shared by every screen, and the downloaded JSON strings. Each JSON
 * setter keeps its string in a field, and most also write it through PreferenceHelper, which
 * onCreate initialises. The ExoPlayer wrapper is created once, with the first PlayerView it is
 * given. switchExoplayer then moves its picture between views, and
 * clearPlayerIptvExoplayerInstance releases it so that the next get builds a new one.
 */
package br.com.fenvitia.jshtv.auth;

import android.app.Application;
import android.content.Context;

import com.google.android.exoplayer2.ui.PlayerView;

import p001a.p002b.iptvplayerbase.PlayerIptv;
import p001a.p002b.iptvplayerbase.exoplayer.PlayerIptvExoplayer;

/**
 * The application: the content JSON the splash downloads (kept in memory and through
 * PreferenceHelper, whose copy the readers fall back to), the shared PlayerIptv and the shared
 * ExoPlayer wrapper that moves between the preview and the fullscreen views.
 */
public class App extends Application {

    /**
     * Set in onCreate; getInstance returns null before then.
     */
    private static App instance;

    private PlayerIptv playerIptv;
    private PlayerIptvExoplayer playerIptvExoplayer;
    /**
     * The view the wrapper currently draws into. switchExoplayer compares the target with it to
     * skip switching to the same view.
     */
    private PlayerView exoplayerView;

    private String liveJson;
    private String vodJson;
    private String seriesJson;
    private String epgJson;
    private String catLiveJson;
    private String catVodJson;
    private String catSeriesJson;
    private String categoriasJson;
    private String loginInfoJson;
    private String vodInfoJson;

    @Override
    public void onCreate() {
        super.onCreate();
        // PreferenceHelper.init has to come before any JSON setter, since every setter that
        // persists calls PreferenceHelper.putString.
        instance = this;
        PreferenceHelper.init(this);
    }

    public static App getInstance() {
        return instance;
    }

    public PlayerIptv getPlayerIptvInstance(Context context) {
        // The context of the first call is the one the PlayerIptv is built with. Later calls
        // return the same object and ignore their context.
        if (playerIptv == null) {
            playerIptv = new PlayerIptv(context);
        }
        return playerIptv;
    }

    public PlayerIptvExoplayer getPlayerIptvExoplayerInstance(Context context, PlayerView playerView, String userAgent) {
        // Only the first call's playerView and userAgent are used. Later calls return the existing
        // wrapper unchanged even if they pass another view, so showing it elsewhere goes through
        // switchExoplayer.
        if (playerIptvExoplayer == null) {
            playerIptvExoplayer = new PlayerIptvExoplayer(context, playerView, userAgent);
            exoplayerView = playerView;
        }
        return playerIptvExoplayer;
    }

    /**
     * Moves the shared player's picture to targetView; showControls sets whether its controller
     * is used there.
     */
    public void switchExoplayer(PlayerView targetView, boolean showControls) {
        // Does nothing when no wrapper exists yet or the target is null.
        if (playerIptvExoplayer == null || targetView == null) {
            return;
        }
        // switchView runs only when the target differs, so calling again with the current view
        // just updates the controller setting.
        if (exoplayerView != targetView) {
            playerIptvExoplayer.switchView(exoplayerView, targetView);
            exoplayerView = targetView;
        }
        targetView.setUseController(showControls);
    }

    public void clearPlayerIptvExoplayerInstance() {
        if (playerIptvExoplayer != null) {
            playerIptvExoplayer.releasePlayer();
        }
        // Both references are cleared so that the next getPlayerIptvExoplayerInstance call creates
        // a new wrapper bound to the view it is given.
        playerIptvExoplayer = null;
        exoplayerView = null;
    }

    /**
     * Each getter returns only the in-memory field, which is null in a new process until its
     * setter is called.
     */
    public String getLiveJson() {
        return liveJson;
    }

    public void setLiveJson(String liveJson) {
        // Each persisting setter stores the value in memory and under its PreferenceHelper key in
        // the same call.
        this.liveJson = liveJson;
        PreferenceHelper.putString(PreferenceHelper.KEY_LIVE, liveJson);
    }

    public String getVodJson() {
        return vodJson;
    }

    public void setVodJson(String vodJson) {
        this.vodJson = vodJson;
        PreferenceHelper.putString(PreferenceHelper.KEY_VOD, vodJson);
    }

    public String getSeriesJson() {
        return seriesJson;
    }

    public void setSeriesJson(String seriesJson) {
        this.seriesJson = seriesJson;
        PreferenceHelper.putString(PreferenceHelper.KEY_SERIES, seriesJson);
    }

    public String getEpgJson() {
        return epgJson;
    }

    public void setEpgJson(String epgJson) {
        this.epgJson = epgJson;
        PreferenceHelper.putString(PreferenceHelper.KEY_EPG, epgJson);
    }

    public String getCatLiveJson() {
        return catLiveJson;
    }

    public void setCatLiveJson(String catLiveJson) {
        this.catLiveJson = catLiveJson;
        PreferenceHelper.putString(PreferenceHelper.KEY_CAT_LIVE, catLiveJson);
    }

    public String getCatVodJson() {
        return catVodJson;
    }

    public void setCatVodJson(String catVodJson) {
        this.catVodJson = catVodJson;
        PreferenceHelper.putString(PreferenceHelper.KEY_CAT_VOD, catVodJson);
    }

    public String getCatSeriesJson() {
        return catSeriesJson;
    }

    public void setCatSeriesJson(String catSeriesJson) {
        this.catSeriesJson = catSeriesJson;
        PreferenceHelper.putString(PreferenceHelper.KEY_CAT_SERIES, catSeriesJson);
    }

    public void setCategoriasJson(String categoriasJson) {
        // Kept in memory only: unlike most setters it writes nothing to PreferenceHelper, and this
        // class has no getter for it.
        this.categoriasJson = categoriasJson;
    }

    public void setLoginInfoJson(String loginInfoJson) {
        this.loginInfoJson = loginInfoJson;
        PreferenceHelper.putString(PreferenceHelper.KEY_LOGIN_INFO, loginInfoJson);
    }

    /**
     * Also kept in memory only, with no PreferenceHelper write and no getter here.
     */
    public void setVodInfoJson(String vodInfoJson) {
        this.vodInfoJson = vodInfoJson;
    }
}
