package br.com.fenvitia.jshtv.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import io.reactivex.schedulers.Schedulers;

import br.com.fenvitia.jshtv.App;

/**
 * Loads the day's games guide (the MiTV "jogos" guide) in the background at start, so the guide
 * is at hand, cached in the default preferences, when it is opened.
 */
public class JogosPreloadManager {

    private static final String TAG = "JogosPreloadManager";
    private static final String GUIDE_ID = "jogos";
    private static final String PREF_JOGOS_JSON = "jogos_guide_json";

    public static void preloadOnAppStart(Context context) {
        final Context appContext = context.getApplicationContext();
        App.getInstance().getPlayerIptvInstance(appContext).getMiTvGuide(GUIDE_ID)
                .subscribeOn(Schedulers.io())
                .subscribe(guides -> PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                                .putString(PREF_JOGOS_JSON, new Gson().toJson(guides))
                                .apply(),
                        throwable -> Log.w(TAG, "Guia de jogos indisponível", throwable));
    }
}
