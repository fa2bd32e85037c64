/*
 * Acts as the app-facing layer of an IPTV player. It keeps credentials and panel settings in
 * SharedPreferences, calls the Xtream-style api, the Seven panel and the guide services, and
 * stores channels, categories, series, favourites, watch history and EPG in a Room database. Many
 * public methods return a Single or Completable built with Single.create around a matching ...Body
 * method, which subscribes to a DAO or Retrofit call on a scheduler and relays the outcome to the
 * outer emitter. The api field stays null until setXtreamUrl, authXtream, getInfoVod or
 * getSeriesInfo assigns it, so the calls that use it directly depend on one of those running
 * first. EPG rows flow from an XMLTV download or the database into the mEpg field, which later EPG
 * reads serve without touching storage.
 */
package p001a.p002b.iptvplayerbase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.room.EmptyResultSetException;

import br.com.fenvitia.jshtv.utils.PanelConfig;

import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import p001a.p002b.iptvplayerbase.Data.ApiManager;
import p001a.p002b.iptvplayerbase.Data.BaseDatabase;
import p001a.p002b.iptvplayerbase.Data.CategoryDaoAccess;
import p001a.p002b.iptvplayerbase.Data.EpgDbDaoAccess;
import p001a.p002b.iptvplayerbase.Data.FavoritosDaoAccess;
import p001a.p002b.iptvplayerbase.Data.IApi;
import p001a.p002b.iptvplayerbase.Data.IMiTvApi;
import p001a.p002b.iptvplayerbase.Data.ISevenApi;
import p001a.p002b.iptvplayerbase.Data.SeriesDaoAccess;
import p001a.p002b.iptvplayerbase.Data.StreamDaoAccess;
import p001a.p002b.iptvplayerbase.Model.EpgDb;
import p001a.p002b.iptvplayerbase.Model.Favoritos;
import p001a.p002b.iptvplayerbase.Model.mitv.Guide;
import p001a.p002b.iptvplayerbase.Model.p003f7.AuthenticationMiddleware;
import p001a.p002b.iptvplayerbase.Model.xmltv.Programme;
import p001a.p002b.iptvplayerbase.Model.xmltv.XmlTv;
import p001a.p002b.iptvplayerbase.Model.xtream.Authentication;
import p001a.p002b.iptvplayerbase.Model.xtream.Category;
import p001a.p002b.iptvplayerbase.Model.xtream.Epg;
import p001a.p002b.iptvplayerbase.Model.xtream.Info;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.Model.xtream.StreamLight;
import p001a.p002b.iptvplayerbase.Model.xtream.UserInfo;
import p001a.p002b.iptvplayerbase.Model.xtream.series.Series;
import p001a.p002b.iptvplayerbase.Model.xtream.seriesInfo.Season;
import p001a.p002b.iptvplayerbase.Utils.CLog;
import p001a.p002b.iptvplayerbase.Utils.Convertors;
import p001a.p002b.iptvplayerbase.Utils.DatabaseUtils;
import p001a.p002b.iptvplayerbase.Utils.NetworkUtils;
import p001a.p002b.iptvplayerbase.Utils.ParentalUtils;

/**
 * Settings live in two preference stores. The default one, held in sharedPreferences, keeps the
 * parental flag, the last XMLTV save time and similar flags. The file named "PlayerIptv", used by
 * the static helpers, keeps the credentials, expDate, apiUrl, sevenPanel, blockAdult and
 * activation. The two are read and cleared independently, so code that changes a setting must
 * write it to the store its reader uses.
 */
public class PlayerIptv {
    private static final String KEY_SEVEN_PANEL = "seven_panel_url";
    /**
     * These are mode codes, not counts. getCategories passes them as its max argument, and
     * filterCategories picks the kids-only, soap-only or combined exclusion rule from them.
     * CATEGORIES_ALL, or any other value, applies no mode rule at all.
     */
    public static final int CATEGORIES_ALL = 100;
    public static final int CATEGORIES_KIDS = 101;
    public static final int CATEGORIES_SOAP = 102;
    public static final int CATEGORIES_EXCLUDE_KIDS_SOAP = 103;
    public static final String CURRENT_LANGUAGE = "pt-BR";
    public static final String TMDB_API_KEY = "YOUR_TMDB_API_KEY";
    public static final String TMDB_API_URL = "https://api.themoviedb.org/3/";
    private static final String PREFS_NAME = "iptv_prefs";
    public static final String EXTENCAO_STREAM = "m3u8";
    public static final String TAG = "PlayerIptv";
    /**
     * All DAO handles come from the one database that DatabaseUtils returns in the constructor, so
     * they share that database's connection and locking.
     */
    private StreamDaoAccess mStreamDaoAccess;
    private EpgDbDaoAccess mEpgDbDaoAccess;
    private FavoritosDaoAccess mFavoritosDaoAccess;
    private CategoryDaoAccess mCategoriasDaoAccess;
    /**
     * This is the app's default preference store, separate from the "PlayerIptv" file that
     * getUsername, setApiUrl and the other static helpers use.
     */
    private SharedPreferences sharedPreferences;
    private IMiTvApi miTvApi;
    /**
     * This field is null until setXtreamUrl, authXtream, getInfoVod or getSeriesInfo assigns it.
     * loadStreams, getAllEpgWithPreviousDays and verifyDisponibleConnections read it without a
     * check, so on a null api their body throws and the wrapper turns that into onError.
     * loadSeries and getSeries(String) throw straight to their caller instead.
     */
    private IApi api;
    private SeriesDaoAccess mSeriesDaoAccess;
    /**
     * This is the Seven panel client. authenticateMiddlewareBody takes it again from ApiManager on
     * each login, after checking the stored panel URL.
     */
    private ISevenApi mSevenApi;
    private Context context;
    /**
     * This is the in-memory EPG shared by getEpgBody, getAllEpgBody, saveXmlTvEpg,
     * onLoadEpgXmlSuccess and onDbEpgSuccess. A non-empty value is served directly; a null or
     * empty value sends the next read to storage.
     */
    private List<EpgDb> mEpg;
    int tentativasDePopulacaodeEpg = 0;
    /**
     * This is the last list written by saveDownloadedEpg, which is also the list it emits.
     */
    List<EpgDb> todoEpg = null;
    public int tentativasMarcarStreamAssistido = 0;

    /**
     * Keeps the application context rather than the caller's, so the instance does not hold on to
     * an Activity. A stored Seven URL is checked before the guide and Seven clients are built.
     * Every DAO is then taken from one database. The Xtream api is not created here, and stays
     * null until a later call sets it.
     */
    public PlayerIptv(Context context) {
        this.context = context.getApplicationContext();
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Inicializa a URL do Seven antes de criar qualquer Retrofit.
        String savedSevenUrl = getSevenPanel(this.context);
        // A null value, or one not beginning with "http", falls back to PanelConfig's base URL.
        // Values beginning with "https" pass unchanged because they also begin with "http".
        if (savedSevenUrl == null || !savedSevenUrl.startsWith("http")) {
            setSevenPanel(this.context, PanelConfig.getPanelBaseUrl(this.context));
        }
        miTvApi = ApiManager.getMiTvInstance(this.context);
        mSevenApi = ApiManager.getInstanceSeven(this.context);
        BaseDatabase openDatabase = DatabaseUtils.obterBancoDeDados(this.context);
        mStreamDaoAccess = openDatabase.streamDaoAccess();
        mSeriesDaoAccess = openDatabase.seriesDaoAccess();
        mEpgDbDaoAccess = openDatabase.epgDaoAccess();
        mFavoritosDaoAccess = openDatabase.favoritosDaoAccess();
        mCategoriasDaoAccess = openDatabase.categoryDaoAccess();
        configureHook();
    }

    /**
     * Sets the process-wide RxJava error handler and replaces any earlier one, so each new
     * PlayerIptv takes it over with its own context. Errors that reach a bare subscribe() with no
     * error consumer, or that an emitter can no longer deliver, arrive here. They are logged
     * instead of being passed to the thread's uncaught-exception handler.
     */
    private void configureHook() {
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // A throwable without a message is logged with a fixed text, so the log line still
                // has a readable description.
                if (throwable.getMessage() != null){
                    CLog.e(context, PlayerIptv.class.getSimpleName(), "ctor", throwable.getMessage(), throwable);
                } else {
                    CLog.e(context, PlayerIptv.class.getSimpleName(),"ctor", "RxJava Error", throwable);
                }
            }
        });
    }


    /**
     * Runs the highlights query for type "movie" on the io scheduler and turns each StreamLight
     * into a Stream for callers that expect that type. Name, id, icon, category and type go
     * through the constructor, and added is copied afterwards with setAdded. The categories and
     * max arguments go to the DAO unchanged.
     */
    public Single<ArrayList<Stream>> getVodHighlights(final List<String> categories, final int max) {
        return mStreamDaoAccess.obterStreamsLightHighlights("movie", categories, max)
                .subscribeOn(Schedulers.io())
                .map(new Function<List<StreamLight>, ArrayList<Stream>>() {
                    @Override
                    public ArrayList<Stream> apply(List<StreamLight> lights) {
                        ArrayList<Stream> resultado = new ArrayList<>();
                        // A null list from the DAO yields an empty result rather than an error,
                        // and null items inside the list are skipped by the loop below.
                        if (lights == null) {
                            return resultado;
                        }

                        for (StreamLight item : lights) {
                            if (item == null) {
                                continue;
                            }

                            Stream stream = new Stream(
                                    item.name,
                                    item.streamId,
                                    item.streamIcon,
                                    item.categoryId,
                                    item.streamType
                            );
                            stream.setAdded(item.added);
                            resultado.add(stream);
                        }

                        return resultado;
                    }
                });
    }

    /**
     * Writes this boolean to the default preference store, not to the PlayerIptv file. It is
     * applied asynchronously, but reads see the new value at once.
     */
    public void enableFirebase(boolean enable){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("firebaseEnabled", enable);
        editor.apply();
    }

    /**
     * Wraps loadCategoriesFromDb. Only exceptions thrown while starting the query reach onError
     * here, because query failures are turned into an empty list inside that method.
     */
    public Single<List<Category>> loadCategories(final String categoryType) {
        return Single.create(new SingleOnSubscribe<List<Category>>() {
            @Override
            public void subscribe(SingleEmitter<List<Category>> singleEmitter) {
                try {
                    loadCategoriesFromDb(categoryType, singleEmitter);
                } catch (Exception e) {
                    singleEmitter.onError(e);
                }
            }
        });
    }

    /**
     * Reads the categories of one type from Room on the computation scheduler and answers with a
     * list once the query runs. The list is either a copy of the DAO result or an empty list when
     * the DAO yields null or fails. Callers therefore cannot tell an empty table from a failed
     * query.
     */
    public void loadCategoriesFromDb(final String categoryType, final SingleEmitter<List<Category>> singleEmitter) throws Exception {
        mCategoriasDaoAccess.obterCategoriasPorTipo(categoryType)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .doOnSuccess(new Consumer<List<Category>>() { // sucesso -> repassa
                    @Override
                    public void accept(List<Category> categories) {
                        // A null DAO result is replaced before copying, so the emitted value is
                        // never null.
                        if (categories == null) {
                            categories = new ArrayList<>();
                        }
                        ArrayList<Category> out = new ArrayList<>(categories);
                        singleEmitter.onSuccess(out);
                    }
                })
                .doOnError(new Consumer<Throwable>() { // erro -> nunca propaga
                    @Override
                    public void accept(Throwable throwable) {
                        // After the log call an empty list is emitted. doOnError does not consume
                        // the error, so it still reaches the bare subscribe() below and is logged
                        // a second time by the handler from configureHook.
                        CLog.e(
                                context,
                                PlayerIptv.this.getClass().getSimpleName(),
                                "loadCategories(ROOM)",
                                throwable.getMessage() != null ? throwable.getMessage() : "error",
                                throwable
                        );
                        // devolve lista vazia
                        singleEmitter.onSuccess(new ArrayList<Category>());
                    }
                })
                .subscribe();
    }

    /**
     * Stamps each category with categoryType, hands them to the DAO's atualizarDados for that
     * type, and emits the caller's own list once the write completes. Because withCategoryType
     * changes the objects in place, the emitted list holds the same Category instances, now typed.
     * A null or empty input emits an empty list and writes nothing.
     */
    public void saveCategories(final SingleEmitter<List<Category>> singleEmitter, final String categoryType, final ArrayList<Category> arrayList) throws Exception {
        if (arrayList == null || arrayList.isEmpty()) {
            singleEmitter.onSuccess(new ArrayList<>());
            return;
        }

        // The list is sized up front and holds one entry per input category, in input order.
        ArrayList<Category> categoriasTipadas = new ArrayList<>(arrayList.size());
        for (Category category : arrayList) {
            categoriasTipadas.add(withCategoryType(categoryType, category));
        }

        // Both observeOn and subscribeOn use io, so the write and its completion callback both run
        // off the caller's thread.
        Completable saveCompletable = mCategoriasDaoAccess.atualizarDados(categoryType, categoriasTipadas)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        // Emits arrayList rather than categoriasTipadas. Both hold the same
                        // objects, so the subscriber still sees the category type set on each one.
                        singleEmitter.onSuccess(arrayList);
                    }
                });
        // The error hook is attached to a second chain built on saveCompletable, and only that
        // chain is subscribed. The write therefore runs once, and both the completion hook and the
        // error hook see its outcome.
        saveCompletable.doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                singleEmitter.onError(throwable);
            }
        }).subscribe();
    }

    /**
     * Mutates the given Category and returns that same instance, so callers see the new type on
     * the object they passed in.
     */
    static Category withCategoryType(String categoryType, Category category) {
        category.setCategoryType(categoryType);
        return category;
    }

    /**
     * Forwards the error to the emitter first, then logs it under the label carregarCategorias258.
     */
    public void onLoadCategoriesError(SingleEmitter<List<Category>> singleEmitter, Throwable throwable) throws Exception {
        singleEmitter.onError(throwable);
        CLog.e(context, getClass().getSimpleName(), "carregarCategorias258", throwable.getMessage(), throwable);
    }

    /**
     * Fetches the streams of one type from the server and stores them before emitting. The
     * credentials are read inside loadStreamsBody, so the values stored at subscription time are
     * the ones used.
     */
    public Single<List<Stream>> loadStreams(final String type) {
        return Single.create(new SingleOnSubscribe<List<Stream>>() {
            @Override
            public void subscribe(SingleEmitter<List<Stream>> singleEmitter) {
                try {
                    loadStreamsBody(type, singleEmitter);
                } catch (Exception e) {
                    singleEmitter.onError(e);
                }
            }
        });
    }

    /**
     * Routes the request by type. "series" takes its own chain: convertAndSaveSeries, then
     * clearSeriesThenAdd, then addSeries. "live" and "movie" fetch streams and store them through
     * saveLiveOrVodStreams. A server error on either path is forwarded to the emitter and logged.
     */
    public void loadStreamsBody(final String type, final SingleEmitter<List<Stream>> singleEmitter) throws Exception {
        Single<ArrayList<Stream>> single;
        String username = getUsername(context);
        String password = getPassword(context);

        // Series come back as Series objects and must be converted before they fit the stream
        // table. They therefore take their own chain and return early, before the switch.
        if (type.equals("series")) {
            api.getSeries(username, password)
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.computation())
                    .doOnSuccess(new Consumer<ArrayList<Series>>() {
                        @Override
                        public void accept(ArrayList<Series> series) {
                            try {
                                convertAndSaveSeries(singleEmitter, series);
                            } catch (Exception e) {
                                singleEmitter.onError(e);
                            }
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            try {
                                onSeriesLoadError(singleEmitter, throwable);
                            } catch (Exception e) {
                                singleEmitter.onError(e);
                            }
                        }
                    })
                    .subscribe();
            return;
        }

        switch (type) {
            case "live":
                single = api.getLiveStreams(username, password);
                break;
            case "movie":
                single = api.getVodStreams(username, password);
                break;
            default:
                single = null;
                break;
        }

        if (single != null) {
            single
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.computation())
                    .doOnSuccess(new Consumer<ArrayList<Stream>>() {
                        @Override
                        public void accept(ArrayList<Stream> streams) {
                            try {
                                saveLiveOrVodStreams(type, singleEmitter, streams);
                            } catch (Exception e) {
                                singleEmitter.onError(e);
                            }
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            try {
                                onLoadStreamsError(singleEmitter, throwable);
                            } catch (Exception e) {
                                singleEmitter.onError(e);
                            }
                        }
                    })
                    .subscribe();
        }
    }

    /**
     * Builds the Stream from the Series, then sets its adult flag from whether ParentalUtils finds
     * adult terms in the stream name.
     */
    static Stream seriesToStream(Series series){
        Stream stream = series.toStream();
        stream.setAdult(ParentalUtils.hasAdultTerms(stream.getName()));
        return stream;
    }

    /**
     * Hands the whole list to the DAO's atualizarDados for this type, and emits the same list only
     * after the write completes. The subscriber therefore hears of the data only once it is
     * stored. A write error goes to onError.
     */
    public void saveLiveOrVodStreams(String type, final SingleEmitter<List<Stream>> singleEmitter, final ArrayList<Stream> arrayList) throws Exception {
        mStreamDaoAccess.atualizarDados(type, arrayList)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        singleEmitter.onSuccess(arrayList);
                    }
            }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        singleEmitter.onError(throwable);
                    }
            });
    }

    /**
     * Forwards the error first, then logs it under the label loadStreams302.
     */
    public void onLoadStreamsError(SingleEmitter<List<Stream>> singleEmitter, Throwable throwable) throws Exception {
        singleEmitter.onError(throwable);
        CLog.e(context, getClass().getSimpleName(), "loadStreams302", throwable.getMessage(), throwable);
    }

    /**
     * Converts every Series to a Stream (none for a null list) and writes them under type "series"
     * in the stream table. Only after that write completes does it go on to rebuild the series
     * table. The emitter finally receives the converted streams, not the Series list.
     */
    public void convertAndSaveSeries(final SingleEmitter<List<Stream>> singleEmitter, final ArrayList<Series> arrayList) throws Exception {
        // For a null list the capacity is zero and the conversion loop below is skipped.
        ArrayList<Stream> streamArrayList = new ArrayList<>(arrayList != null ? arrayList.size() : 0);
        if (arrayList != null) {
            for (Series series : arrayList) {
                streamArrayList.add(seriesToStream(series));
            }
        }
        mStreamDaoAccess.atualizarDados("series", streamArrayList)
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        try {
                            clearSeriesThenAdd(arrayList, singleEmitter, streamArrayList);
                        } catch (Exception e) {
                            singleEmitter.onError(e);
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        try {
                            onSaveSeriesError(singleEmitter, throwable);
                        } catch (Exception e) {
                            singleEmitter.onError(e);
                        }
                    }
                })
                .subscribe();
    }

    /**
     * A failure to clear is logged and passed to the emitter. addSeries does not run.
     */
    public void clearSeriesThenAdd(final ArrayList<Series> arrayList, final SingleEmitter<List<Stream>> singleEmitter, final ArrayList<Stream> arrayList2) throws Exception {
        mSeriesDaoAccess.clear()
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        try {
                            addSeries(arrayList, singleEmitter, arrayList2);
                        } catch (Exception e) {
                            singleEmitter.onError(e);
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        try {
                            logSeriesClearError(throwable);
                        } catch (Exception e) {
                        }
                        singleEmitter.onError(throwable);
                    }
                })
                .subscribe();
    }

    /**
     * A failure to add is logged and passed to the emitter.
     */
    public void addSeries(ArrayList<Series> arrayList, final SingleEmitter<List<Stream>> singleEmitter, final ArrayList<Stream> arrayList2) throws Exception {
        mSeriesDaoAccess.addAll(arrayList)
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        // On success the emitter receives the converted streams (arrayList2), not
                        // the Series objects that were just added to the series table.
                        singleEmitter.onSuccess(arrayList2);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        try {
                            logAddSeriesError(throwable);
                        } catch (Exception e) {
                        }
                        singleEmitter.onError(throwable);
                    }
                })
                .subscribe();
    }

    /**
     * Logs under the label checkXtreamConnection, with a fixed text when the throwable has no
     * message. Failures to add series appear under that label in the logs.
     */
    public void logAddSeriesError(Throwable throwable) throws Exception {
        if (throwable.getMessage() != null){
            CLog.e(context, getClass().getSimpleName(), "checkXtreamConnection", throwable.getMessage(), throwable);
        } else {
            CLog.e(context, getClass().getSimpleName(),"checkXtreamConnection", "Error ", throwable);
        }
    }

    /**
     * Uses the same label and fallback text as logAddSeriesError. It is called when clearing the
     * series table fails.
     */
    public void logSeriesClearError(Throwable throwable) throws Exception {
        if (throwable.getMessage() != null){
            CLog.e(context, getClass().getSimpleName(), "checkXtreamConnection", throwable.getMessage(), throwable);
        } else {
            CLog.e(context, getClass().getSimpleName(),"checkXtreamConnection", "Error ", throwable);
        }
    }

    /**
     * Forwards the error first, then logs it. It shares the label carregarCategorias258 with the
     * category error and the series-download error, so one log search finds all three.
     */
    public void onSaveSeriesError(SingleEmitter<List<Stream>> singleEmitter, Throwable throwable) throws Exception {
        singleEmitter.onError(throwable);
        CLog.e(context, getClass().getSimpleName(), "carregarCategorias258", throwable.getMessage(), throwable);
    }

    /**
     * Handles a failure of the server call in the series path. It forwards the error, then logs it
     * under the same shared label.
     */
    public void onSeriesLoadError(SingleEmitter<List<Stream>> singleEmitter, Throwable throwable) throws Exception {
        singleEmitter.onError(throwable);
        CLog.e(context, getClass().getSimpleName(), "carregarCategorias258", throwable.getMessage(), throwable);
    }

    /**
     * Serves the EPG from mEpg or from the database. Query errors never reach the subscriber, as
     * getEpgBody shows.
     */
    public Single<List<EpgDb>> getEpg() {
        return Single.create(new SingleOnSubscribe<List<EpgDb>>() {
            @Override
            public void subscribe(SingleEmitter<List<EpgDb>> singleEmitter) {
                try {
                    getEpgBody(singleEmitter);
                } catch (Exception e) {
                    singleEmitter.onError(e);
                }
            }
        });
    }

    /**
     * A non-empty mEpg is returned as is, with no query. Otherwise all rows are read on io, stored
     * in mEpg and emitted; a null DAO result becomes an empty list first. A query error emits an
     * empty list and leaves mEpg unchanged, so the next call queries again.
     */
    public void getEpgBody(final SingleEmitter<List<EpgDb>> singleEmitter) throws Exception {
        if (mEpg != null && !mEpg.isEmpty()){
            singleEmitter.onSuccess(mEpg);
            return;
        }
        mEpgDbDaoAccess.obterTodos()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(mEpgDbs -> {
                    if (mEpgDbs == null){
                        mEpgDbs = new ArrayList<>();
                    }
                    // The list is cached even when empty. Because the check above requires a
                    // non-empty list, the next call still goes back to the database.
                    mEpg = mEpgDbs;
                    singleEmitter.onSuccess(mEpgDbs);
                }, throwable -> {
                    singleEmitter.onSuccess(new ArrayList<>());
                });
    }

    /**
     * Converts an already parsed XMLTV document into EpgDb rows, skipping programmes the converter
     * returns null for, and writes them through the DAO. A null document, or one with no
     * programmes, is an error here. saveDownloadedEpg instead emits an empty list for the same
     * input.
     */
    public void saveXmlTvEpg(final SingleEmitter<List<EpgDb>> singleEmitter, XmlTv xmlTv) throws Exception {
        if (xmlTv == null || xmlTv.getProgrammes() == null || xmlTv.getProgrammes().isEmpty()){
            singleEmitter.onError(new Exception("Withou epg"));
            return;
        }
        ArrayList<EpgDb> listProgramme = new ArrayList<>();
        for(Programme programme : xmlTv.getProgrammes()){
            EpgDb epgItem = Convertors.programmeToEpgDb(programme);
            if (epgItem == null){
                continue;
            }
            listProgramme.add(epgItem);
        }
        // mEpg takes the new list before the write starts. Cache readers therefore see it while
        // the write is running, and also if the write fails.
        mEpg = listProgramme;
        mEpgDbDaoAccess.atualizarDados(context, listProgramme)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .doOnSuccess(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        try {
                            onEpgSaved(singleEmitter, aBoolean);
                        } catch (Exception e) {
                            singleEmitter.onError(e);
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        try {
                            onEpgSaveError(singleEmitter, throwable);
                        } catch (Exception e) {
                            singleEmitter.onError(e);
                        }
                    }
                })
                .subscribe();
    }

    /**
     * The DAO's Boolean is only logged. The subscriber receives mEpg, which saveXmlTvEpg set to
     * the converted list.
     */
    public void onEpgSaved(SingleEmitter<List<EpgDb>> singleEmitter, Boolean aBoolean) throws Exception {
        CLog.d(getClass().getSimpleName(), "loadXtreamData", "EPG saved = "+ aBoolean);
        singleEmitter.onSuccess(mEpg);
    }

    /**
     * Logs a fixed text without the throwable, then forwards the error to the emitter.
     */
    public void onEpgSaveError(SingleEmitter<List<EpgDb>> singleEmitter, Throwable throwable) throws Exception {
        CLog.d(getClass().getSimpleName(), "loadXtreamData", "EPG saved error!");
        singleEmitter.onError(throwable);
    }

    /**
     * Called by loadEpgBody when the XMLTV download fails. The error is forwarded first, then
     * logged together with its stack trace.
     */
    public void onEpgDownloadError(SingleEmitter<List<EpgDb>> singleEmitter, Throwable throwable) throws Exception {
        singleEmitter.onError(throwable);
        CLog.e(context, getClass().getSimpleName(), "loadXtreamData", "Error downoloading epg", throwable);
    }

    /**
     * A URL containing "pastebin" is not stored itself. Instead, text is fetched in the background
     * from PanelConfig's panel base URL and stored as the API URL, and api keeps its old value
     * until that answer arrives. Any other URL is stored as apiUrl, and a new api instance is
     * taken from ApiManager straight away.
     */
    public void setXtreamUrl(String xtreamUrl){
        if (xtreamUrl.contains("pastebin")){
            getUrlFromPasteBin(PanelConfig.getPanelBaseUrl(context));
        } else {
            setApiUrl(context, xtreamUrl);
            api = ApiManager.getInstance(context);
        }
    }

    /**
     * Downloads the text at pasteBinUrl with a new OkHttpClient, and the callbacks run on OkHttp's
     * own thread. onResponse stores the whole body string as apiUrl and refreshes api. onFailure
     * does nothing, so a failed download leaves both unchanged.
     */
    private void getUrlFromPasteBin(String pasteBinUrl) {
        OkHttpClient client = new OkHttpClient();
        Call request = client.newCall(new Request.Builder().url(pasteBinUrl).build());
        request.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and closes it. The text is stored
                // without trimming.
                setApiUrl(context, response.body().string());
                api = ApiManager.getInstance(context);
            }
        });
    }

    /**
     * Stores the URL in the PlayerIptv file only. mSevenApi is not rebuilt here;
     * authenticateMiddlewareBody does that on its next run.
     */
    public void setSevenPanel(String url) {
        setSevenPanel(context, url);
    }

    /**
     * Authenticates with the credentials already stored in the PlayerIptv file.
     */
    public Single<Boolean> authXtream(){
        return authXtream(null, null);
    }

    /**
     * Creates api if needed and resolves the credentials when this method is called, not when the
     * Single is subscribed. A null argument falls back to the value stored at that moment.
     */
    public Single<Boolean> authXtream(final String username, final String password) {
        if (api == null){
            api = ApiManager.getInstance(context);
        }
        final String usernameAuth = username == null ? getUsername(context) : username;
        final String passwordAuth = password == null ? getPassword(context) : password;
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> singleEmitter) {
                try {
                    authXtreamBody(usernameAuth, passwordAuth, singleEmitter);
                } catch (Exception e) {
                    singleEmitter.onError(e);
                }
            }
        });
    }

    /**
     * Without both credentials it answers false and sends no request. Otherwise it calls the
     * authentication endpoint. A failed request also answers false, so subscribers see onError
     * only for exceptions thrown inside the handlers.
     */
    public void authXtreamBody(final String username, String password, final SingleEmitter<Boolean> singleEmitter) throws Exception {
        if (username == null || password == null){
            singleEmitter.onSuccess(false);
            return;
        }
        api.authentication(username, password)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        try {
                            onAuthError(singleEmitter, throwable);
                        } catch (Exception e) {
                            singleEmitter.onError(e);
                        }
                    }
                })
                .doOnSuccess(new Consumer<Authentication>() {
                    @Override
                    public void accept(Authentication authentication) {
                        try {
                            onAuthSuccess(singleEmitter, username, authentication);
                        } catch (Exception e) {
                            singleEmitter.onError(e);
                        }
                    }
                })
                .subscribe();
    }

    /**
     * A failed request is treated as a failed login rather than as an error. The throwable is
     * neither logged nor forwarded.
     */
    public void onAuthError(SingleEmitter<Boolean> singleEmitter, Throwable throwable) throws Exception {
        singleEmitter.onSuccess(false);
    }

    /**
     * Accepts only an account whose auth value is 1 and whose status equals "Active" exactly. It
     * then stores the username and password from the response, stores the expDate string, and
     * answers true; other cases answer false. For an account still in creation, false is emitted
     * first, and later onSuccess calls in this method no longer reach the subscriber.
     */
    public void onAuthSuccess(SingleEmitter<Boolean> singleEmitter, String username, Authentication authentication) throws Exception {
        if (authentication.isAccInCreation()){
            singleEmitter.onSuccess(false);
        }
        if (authentication != null && authentication.getUserInfo() != null && authentication.getUserInfo().getAuth() == 1) {
            if (!authentication.getUserInfo().getStatus().equals("Active")) {
                // O context guardado é o da aplicação, não uma Activity
                if (!(context instanceof Activity) || !((Activity) context).isFinishing()){
                    singleEmitter.onSuccess(false);
                }
                return;
            }
            if (authentication.getUserInfo().getAuth() == 1) {
                // Credentials are stored first, then the expiry, then true is emitted. Because
                // apply makes values visible in memory at once, a subscriber reacting to true
                // already finds both stored.
                saveUserData(authentication);
                setExpirationDate(context, authentication.getUserInfo().getExpDate());
                singleEmitter.onSuccess(true);
            } else {
                singleEmitter.onSuccess(false);
            }
            return;
        }
        singleEmitter.onSuccess(false);
    }

    /**
     * Logs this device into the Seven panel middleware. The steps are in
     * authenticateMiddlewareBody.
     */
    public Single<AuthenticationMiddleware> authenticateMiddleware() {
        return Single.create(new SingleOnSubscribe<AuthenticationMiddleware>() {
            @Override
            public void subscribe(SingleEmitter<AuthenticationMiddleware> singleEmitter) {
                try {
                    authenticateMiddlewareBody(singleEmitter);
                } catch (Exception e) {
                    singleEmitter.onError(e);
                }
            }
        });
    }

    /**
     * Makes sure a usable Seven panel URL is stored, then takes mSevenApi again from ApiManager.
     * It builds a query string from this device's network identifiers and the time, and calls
     * loginMac with that string, the package name and the app key. The response must pass
     * PanelConfig's handshake check before it is emitted.
     */
    public void authenticateMiddlewareBody(final SingleEmitter<AuthenticationMiddleware> singleEmitter) throws Exception {
        String sevenPanel = getSevenPanel(context);
        if (sevenPanel == null || !sevenPanel.startsWith("http")){
            setSevenPanel(context, PanelConfig.getPanelBaseUrl(context));
        }
        mSevenApi = ApiManager.getInstanceSeven(context);
        // A null client is reported as an IllegalStateException through the emitter, instead of
        // failing later with a null pointer inside the chain.
        if (mSevenApi == null) {
            singleEmitter.onError(new IllegalStateException("Seven API não configurada (baseUrl inválida)"));
            return;
        }
        Settings.Secure.getString(context.getContentResolver(), "android_id");
        String macWifi1 = NetworkUtils.getPreferredIdentifierFormatted(context);
        String macLan = NetworkUtils.getMacEthernet(context);
        // Both identifiers are uppercased, and an unavailable one becomes an empty string, so the
        // query always carries both the wifi key and the lan key.
        macWifi1 = macWifi1 != null ? macWifi1.toUpperCase() : "";
        macLan = macLan != null ? macLan.toUpperCase() : "";

        String macWifi = macWifi1;
        String token = "YOUR_PANEL_UUID";
        String u = "YOUR_PANEL_TOKEN";
        String IPv4 = "";

        // The time is the current epoch time in milliseconds, written as a decimal string.
        String time = String.valueOf(Calendar.getInstance().getTime().getTime());
        String appKey = PanelConfig.getAppKey();
        // Values are joined into the string unchanged and without URL encoding. IPv4 is empty, so
        // the text contains "&IP=&time=", and appMobile is always "0".
        String e = "?UUID=" + token + "&token=" + u + "&IP=" + IPv4 + "&time=" + time +
                "&wifi=" + macWifi + "&lan=" + macLan + "&key=" + appKey +
                "&appMobile=" + "0";
        try {
            // The package name is sent alongside the query string; a null context would send an
            // empty string.
            String responseString = context != null ? context.getPackageName() : "";
            mSevenApi.loginMac(e, responseString, PanelConfig.getAppKey())
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.computation())
                    .doOnSuccess(new Consumer<AuthenticationMiddleware>() {
                        @Override
                        public void accept(AuthenticationMiddleware authenticationMiddleware) {
                            // Throwing here turns the success into an error for the operators
                            // below. The doOnError that follows then logs it and forwards it to
                            // the emitter. doOnError must stay after doOnSuccess, or a failed
                            // handshake would reach no emitter.
                            if (!PanelConfig.isServerHandshakeValid(context, authenticationMiddleware)) {
                                throw new IllegalStateException(PanelConfig.getHandshakeErrorMessage());
                            }
                            singleEmitter.onSuccess(authenticationMiddleware);
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            try {
                                onAuthMiddlewareError(singleEmitter, throwable);
                            } catch (Exception e2) {
                                singleEmitter.onError(e2);
                            }
                        }
                    })
                    .subscribe();
        } catch (Exception ex) {
            // This catch covers exceptions thrown while building or subscribing the call. The
            // disposal check below keeps an error meant for a subscriber that has already left
            // from going to the global handler.
            CLog.e(getClass().getSimpleName(),
                    "authenticateMiddleware",
                    ex.getMessage() != null ? ex.getMessage() : "error",
                    ex);
            if (!singleEmitter.isDisposed()) {
                singleEmitter.onError(ex);
            }
        }
    }

    /**
     * Logs under the label authenticateMiddleware, with a fixed text when there is no message,
     * then forwards the error to the emitter.
     */
    public void onAuthMiddlewareError(SingleEmitter<AuthenticationMiddleware> singleEmitter, Throwable throwable) throws Exception {
        if (throwable.getMessage() != null){
            CLog.e(getClass().getSimpleName(), "authenticateMiddleware", throwable.getMessage(), throwable);
        } else {
            CLog.e(getClass().getSimpleName(),"authenticateMiddleware", "Error ", throwable);
        }
        singleEmitter.onError(throwable);
    }

    /**
     * Fire-and-forget: builds the query map, sends it to the Seven panel's changeChannel endpoint,
     * and only logs the outcome. Nothing is returned to the caller, and exceptions thrown by the
     * handlers are swallowed.
     */
    public void changeChannel() {
        generateTokenSeven()
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .doOnSuccess(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> stringStringMap) {
                        try {
                            changeChannelBody(stringStringMap);
                        } catch (Exception e) {
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        try {
                            onChangeChannelFailure(throwable);
                        } catch (Exception e) {
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Takes a client from ApiManager on each call instead of using mSevenApi, and logs success or
     * failure.
     */
    public void changeChannelBody(Map<String, String> stringStringMap) throws Exception {
        ApiManager.getInstanceSeven(context).changeChannel(stringStringMap)
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        CLog.d("PlayerIptv", "changeChannel", "Channel changed successfully");
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        try {
                            onChangeChannelError(throwable);
                        } catch (Exception e) {
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Failures here are logged under the label authenticateMiddleware, not changeChannel, so
     * search the logs under that name for them.
     */
    public void onChangeChannelError(Throwable throwable) throws Exception {
        if (throwable.getMessage() != null){
            CLog.e(getClass().getSimpleName(), "authenticateMiddleware", throwable.getMessage(), throwable);
        } else {
            CLog.e(getClass().getSimpleName(),"authenticateMiddleware", "Error ", throwable);
        }
    }

    /**
     * Logs a failure to build the query map under the label changeChannel.
     */
    public void onChangeChannelFailure(Throwable throwable) throws Exception {
        if (throwable.getMessage() != null){
            CLog.e(getClass().getSimpleName(), "changeChannel", throwable.getMessage(), throwable);
        } else {
            CLog.e(getClass().getSimpleName(),"changeChannel", "Error ", throwable);
        }
    }

    /**
     * Defers building the map until subscription, so the time value in the query is taken at that
     * moment.
     */
    private Single<Map<String, String>> generateTokenSeven() {
        return Single.create(new SingleOnSubscribe<Map<String, String>>() {
            @Override
            public void subscribe(SingleEmitter<Map<String, String>> singleEmitter) {
                try {
                    generateTokenSevenBody(singleEmitter);
                } catch (Exception e) {
                    singleEmitter.onError(e);
                }
            }
        });
    }

    /**
     * Builds the same query string as authenticateMiddlewareBody with two differences. The Wi-Fi
     * value comes from NetworkUtils.getMacWifi, and both identifiers are lowercased rather than
     * uppercased. The string is emitted as the single entry "e" of the map that changeChannelBody
     * sends.
     */
    public void generateTokenSevenBody(SingleEmitter<Map<String, String>> singleEmitter) throws Exception {
        Settings.Secure.getString(context.getContentResolver(), "android_id");
        String macWifi1 = NetworkUtils.getMacWifi(context);
        String macLan = NetworkUtils.getMacEthernet(context);
        macWifi1 = macWifi1 != null ? macWifi1.toLowerCase() : "";
        macLan = macLan != null ? macLan.toLowerCase() : "";

        String macWifi = macWifi1;
        String token = "YOUR_PANEL_UUID";
        String u = "YOUR_PANEL_TOKEN";
        String IPv4 = "";

        String time = String.valueOf(Calendar.getInstance().getTime().getTime());
        String appKey = PanelConfig.getAppKey();
        String e = "?UUID=" + token + "&token=" + u + "&IP=" + IPv4 + "&time=" + time +
                "&wifi=" + macWifi + "&lan=" + macLan + "&key=" + appKey +
                "&appMobile=" + "0";
        Map<String, String> map = new HashMap<>();
        map.put("e", e);
        singleEmitter.onSuccess(map);
    }

    /**
     * Clears every key in the default preference store. The credentials, apiUrl, sevenPanel and
     * other values in the PlayerIptv file stay in place.
     */
    public void clearUserData() {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Reads from the PlayerIptv file and returns null when nothing is stored.
     */
    public String getUsername(){
        return getUsername(context);
    }

    public String getPassword(){
        return getPassword(context);
    }

    /**
     * Uses api directly, so the call throws to the caller if api was never set. The result is
     * returned as is and not saved.
     */
    public Single<ArrayList<Series>> loadSeries(){
        return api.getSeries(getUsername(context), getPassword(context));
    }

    /**
     * Creates api on demand, unlike loadSeries and getSeries(String).
     */
    public Single<Info> getInfoVod(int vodId){
        if (api == null){
            api = ApiManager.getInstance(context);
        }
        return api.getVodInfo(getUsername(context), getPassword(context), vodId);
    }

    public Single<ArrayList<Series>> getSeries(String categoryId){
        return api.getSeries(getUsername(context), getPassword(context), categoryId);
    }

    /**
     * Reads the local series table that addSeries fills, without going to the server.
     */
    public Single<List<Series>> getSeries(){
        return mSeriesDaoAccess.getAll();
    }

    public Single<Season> getSeriesInfo(int seriesId){
        if (api == null){
            api = ApiManager.getInstance(context);
        }
        return api.getSeriesInfo(getUsername(context), getPassword(context), seriesId);
    }

    /**
     * Fetches the EPG of one stream from the server; the steps are in
     * getAllEpgWithPreviousDaysBody.
     */
    public Single<List<EpgDb>> getAllEpgWithPreviousDays(final int streamId) {
        return Single.create(new SingleOnSubscribe<List<EpgDb>>() {
            @Override
            public void subscribe(final SingleEmitter<List<EpgDb>> singleEmitter) {
                try {
                    getAllEpgWithPreviousDaysBody(streamId, singleEmitter);
                } catch (Exception e) {
                    singleEmitter.onError(e);
                }
            }
        });
    }

    /**
     * Returns only what the per-stream endpoint returns. An empty or missing listing gives an
     * empty list. A request error is logged and passed to the emitter.
     */
    public void getAllEpgWithPreviousDaysBody(int streamId, final SingleEmitter<List<EpgDb>> singleEmitter) throws Exception {
        // api must already be set. A null api throws at this call, and the wrapper turns that into
        // onError.
        api.getEpgByStream(getUsername(context), getPassword(context), streamId)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .doOnSuccess(new Consumer<Epg>() {
                    @Override
                    public void accept(Epg epg) {
                        try {
                            if (epg == null || epg.getEpgListings() == null || epg.getEpgListings().isEmpty()) {
                                singleEmitter.onSuccess(new ArrayList<EpgDb>());
                            } else {
                                List<EpgDb> savedEpg = Convertors.epgListingToEpgDb(epg.getEpgListings());
                                singleEmitter.onSuccess(savedEpg);
                            }
                        } catch (Exception e) {
                            singleEmitter.onError(e);
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        try {
                            onPreviousDaysError(throwable);
                        } catch (Exception e) {
                        }
                        singleEmitter.onError(throwable);
                    }
                })
                .subscribe();
    }

    static void epgFromXtream(SingleEmitter<List<EpgDb>> singleEmitter, Epg epg) throws Exception {
        if (epg == null || epg.getEpgListings() == null || epg.getEpgListings().size() <= 0) {
            singleEmitter.onSuccess(new ArrayList<EpgDb>());
        } else {
            singleEmitter.onSuccess(Convertors.epgListingToEpgDb(epg.getEpgListings()));
        }
    }

    public void onPreviousDaysError(Throwable throwable) throws Exception {
        CLog.e(context, getClass().getSimpleName(), "getAllEpgWithPreviousDays", throwable.getMessage(), throwable);
    }

    /**
     * The Date is created when this method runs, not when the returned Single is subscribed, so a
     * Single subscribed later still asks about the earlier moment.
     */
    public Single<EpgDb> getEpgActual(String channelId){
        return mEpgDbDaoAccess.getEpgOfDateHour(channelId, new Date());
    }

    public Single<List<EpgDb>> getEpgOfDay(String channelId, Date date){
        return mEpgDbDaoAccess.getAllInDate(channelId, date);
    }

    /**
     * Returns all programmes of the channel, with no time window and no count limit (-1).
     */
    public Single<List<EpgDb>> getAllEpg(String channelId) {
        return getAllEpg(channelId, false, -1);
    }

    /**
     * When limitarHorario is set, only programmes ending between now and the end of today are
     * kept. aPartirDe is applied after sorting as a maximum count, with -1 meaning no limit; it is
     * not a start offset.
     */
    public Single<List<EpgDb>> getAllEpg(final String channelId, final boolean limitarHorario, final int aPartirDe) {
        return Single.create(new SingleOnSubscribe<List<EpgDb>>() {
            @Override
            public void subscribe(SingleEmitter<List<EpgDb>> singleEmitter) {
                try {
                    getAllEpgForStreamBody(channelId, limitarHorario, aPartirDe, singleEmitter);
                } catch (Exception e) {
                    singleEmitter.onError(e);
                }
            }
        });
    }

    /**
     * Loads the whole EPG through getAllEpg(), which uses the cache first and then the database,
     * and filters it in memory for one channel.
     */
    public void getAllEpgForStreamBody(final String channelId, final boolean limitarHorario, final int aPartirDe, final SingleEmitter<List<EpgDb>> singleEmitter) throws Exception {
        getAllEpg()
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<List<EpgDb>>() {
                    @Override
                    public void accept(List<EpgDb> epgDbs) {
                        try {
                            filterEpgForChannel(channelId, limitarHorario, aPartirDe, singleEmitter, epgDbs);
                        } catch (Exception e) {
                            singleEmitter.onError(e);
                        }
                    }
                });
    }

    /**
     * Keeps programmes whose channel id equals channelId exactly, optionally only those ending in
     * today's remaining window. It sorts them by start, with null starts first, then cuts the list
     * to limit. Example: limit 3 with matches starting at 10:00, 08:00, 12:00, 09:00 and 11:00
     * emits those at 08:00, 09:00 and 10:00.
     */
    static void filterEpgForChannel(final String channelId, boolean hasTodayEpg, int limit, SingleEmitter<List<EpgDb>> singleEmitter, List<EpgDb> epgDbs) throws Exception {
        // A null or empty EPG emits an empty list rather than an error.
        if (epgDbs == null || epgDbs.size() == 0) {
            singleEmitter.onSuccess(new ArrayList<EpgDb>());
            return;
        }
        // Sets the end of today to 23:59:59 local time. The milliseconds keep their current value,
        // which only matters within that last second.
        Calendar myCalendar2 = Calendar.getInstance();
        myCalendar2.set(Calendar.HOUR_OF_DAY, 23);
        myCalendar2.set(Calendar.MINUTE, 59);
        myCalendar2.set(Calendar.SECOND, 59);
        Date lastEpgDate = myCalendar2.getTime();
        Date today = new Date();
        List<EpgDb> list = new ArrayList<>();
        for (EpgDb eS : epgDbs) {
            // Entries with a null channel id never match, and ids are compared as exact strings.
            if (eS != null && eS.getChannelId() != null && eS.getChannelId().equals(channelId)) {
                if (hasTodayEpg) {
                    if (isEpgEndingInWindow(today, lastEpgDate, eS)) {
                        list.add(eS);
                    }
                } else {
                    list.add(eS);
                }
            }
        }
        // Null entries and null starts sort first and count as equal to each other, so sorting
        // does not throw on them.
        Collections.sort(list, new Comparator<EpgDb>() {
            @Override
            public int compare(EpgDb o1, EpgDb o2) {
                if (o1 == null || o1.getStart() == null) {
                    return (o2 == null || o2.getStart() == null) ? 0 : -1;
                }
                if (o2 == null || o2.getStart() == null) {
                    return 1;
                }
                return o1.getStart().compareTo(o2.getStart());
            }
        });
        // -1 means no limit, and a limit at or above the list size leaves the list as it is. A
        // limit of 0 empties it. The sublist is copied, so the emitted list stands on its own.
        if (limit != -1 && list.size() > limit) {
            list = new ArrayList<>(list.subList(0, limit));
        }
        singleEmitter.onSuccess(list);
    }

    /**
     * Both bounds are exclusive. With the current time at 14:00, a programme ending at 15:00 is
     * kept, one that ended at 13:00 is not, and one ending after 23:59:59 falls outside the
     * window. A null end throws, and the caller's catch sends that to onError.
     */
    static boolean isEpgEndingInWindow(Date today, Date lastEpgDate, EpgDb epg) {
        return epg.getEnd().after(today) && epg.getEnd().before(lastEpgDate);
    }

    /**
     * Returns the cached EPG, with no forced refresh.
     */
    public Single<List<EpgDb>> getAllEpg() {
        return getAllEpg(false);
    }

    /**
     * Wraps getAllEpgBody and turns any exception it throws into onError.
     */
    public Single<List<EpgDb>> getAllEpg(final boolean refresh) {
        return Single.create(new SingleOnSubscribe<List<EpgDb>>() {
            @Override
            public void subscribe(SingleEmitter<List<EpgDb>> singleEmitter) {
                try {
                    getAllEpgBody(refresh, singleEmitter);
                } catch (Exception e) {
                    singleEmitter.onError(e);
                }
            }
        });
    }

    /**
     * The cache is served unless refresh is set. refresh always goes through the XMLTV download
     * path, whose errors are logged and passed on.
     */
    public void getAllEpgBody(boolean refresh, final SingleEmitter<List<EpgDb>> singleEmitter) throws Exception {
        if (mEpg != null && mEpg.size() > 0 && !refresh) {
            singleEmitter.onSuccess(mEpg);
            return;
        }
        try {
            // Even with refresh set, loadEpg reads the database instead of downloading when the
            // last XMLTV save is later than today's midnight.
            if (refresh) {
                loadEpg()
                        .subscribeOn(Schedulers.computation())
                        .observeOn(Schedulers.computation())
                        .doOnSuccess(new Consumer<List<EpgDb>>() {
                            @Override
                            public void accept(List<EpgDb> epgDbs) {
                                try {
                                    onLoadEpgXmlSuccess(singleEmitter, epgDbs);
                                } catch (Exception e) {
                                    singleEmitter.onError(e);
                                }
                            }
                        })
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                try {
                                    onLoadEpgXmlError(throwable);
                                } catch (Exception e) {
                                }
                                singleEmitter.onError(throwable);
                            }
                        })
                        .subscribe();
            } else {
                mEpgDbDaoAccess.obterTodos()
                        .observeOn(Schedulers.computation())
                        .subscribeOn(Schedulers.computation())
                        .doOnSuccess(new Consumer<List<EpgDb>>() {
                            @Override
                            public void accept(List<EpgDb> epgDbs) {
                                try {
                                    onDbEpgSuccess(singleEmitter, epgDbs);
                                } catch (Exception e) {
                                    singleEmitter.onError(e);
                                }
                            }
                        })
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                try {
                                    onDbEpgError(throwable);
                                } catch (Exception e) {
                                }
                            }
                        })
                        .subscribe();
            }
        } catch (IllegalStateException e) {
            // Only an IllegalStateException thrown while building or subscribing a chain is caught
            // here. Other exceptions go up to the wrapper's catch.
            singleEmitter.onError(e);
        }
    }

    /**
     * Caches the list in mEpg right after emitting it, so later getAllEpg calls without refresh
     * serve it.
     */
    public void onLoadEpgXmlSuccess(SingleEmitter<List<EpgDb>> singleEmitter, List<EpgDb> epgDbs) throws Exception {
        singleEmitter.onSuccess(epgDbs);
        mEpg = epgDbs;
    }

    public void onLoadEpgXmlError(Throwable throwable) throws Exception {
        CLog.e(context, getClass().getSimpleName(), "getAllEpg", throwable.getMessage(), throwable);
    }

    /**
     * A null result caches and emits empty lists. Otherwise mEpg gets a copy sorted by start, with
     * null entries and null starts first. The subscriber receives the list in the order the DAO
     * returned it.
     */
    public void onDbEpgSuccess(SingleEmitter<List<EpgDb>> singleEmitter, List<EpgDb> epgDbs) throws Exception {
        if (epgDbs == null) {
            mEpg = new ArrayList<>();
            singleEmitter.onSuccess(new ArrayList<EpgDb>());
            return;
        }
        // Sorting works on a copy, so the DAO's list keeps its order.
        List<EpgDb> ordenada = new ArrayList<>(epgDbs);
        Collections.sort(ordenada, new Comparator<EpgDb>() {
            @Override
            public int compare(EpgDb o1, EpgDb o2) {
                if (o1 == null || o1.getStart() == null) {
                    return (o2 == null || o2.getStart() == null) ? 0 : -1;
                }
                if (o2 == null || o2.getStart() == null) {
                    return 1;
                }
                return o1.getStart().compareTo(o2.getStart());
            }
        });
        mEpg = ordenada;
        singleEmitter.onSuccess(epgDbs);
    }

    public void onDbEpgError(Throwable throwable) throws Exception {
        CLog.e(context, getClass().getSimpleName(), "getAllEpg", throwable.getMessage(), throwable);
    }

    /**
     * Defers loadEpgBody until subscription.
     */
    private Single<List<EpgDb>> loadEpg() {
        return Single.create(new SingleOnSubscribe<List<EpgDb>>() {
            @Override
            public void subscribe(SingleEmitter<List<EpgDb>> singleEmitter) {
                try {
                    loadEpgBody(singleEmitter);
                } catch (Exception e) {
                    singleEmitter.onError(e);
                }
            }
        });
    }

    /**
     * Decides between downloading and reading. The last XMLTV save time comes from the default
     * preferences and defaults to today's midnight. A value at or before today's midnight
     * downloads the XMLTV guide for the stored credentials, which saveDownloadedEpg parses and
     * stores; a later value reads every row from the database. Example: a save at 22:00 yesterday,
     * or no saved value, downloads; a save at 08:00 today reads the database.
     */
    public void loadEpgBody(final SingleEmitter<List<EpgDb>> singleEmitter) throws Exception {
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.set(Calendar.HOUR_OF_DAY, 0);
        myCalendar.set(Calendar.MINUTE, 0);
        myCalendar.set(Calendar.SECOND, 0);
        myCalendar.set(Calendar.MILLISECOND, 0);
        Date date1 = new Date(sharedPreferences.getLong(context.getString(br.com.fenvitia.jshtv.R.string.pref_last_save_xmltv), myCalendar.getTime().getTime()));
        Calendar cal = Calendar.getInstance();
        cal.setTime(date1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (date1.compareTo(myCalendar.getTime()) <= 0) {
            ApiManager.getInstanceXml(context).getEpg(getUsername(context), getPassword(context))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation())
                    .doOnSuccess(new Consumer<XmlTv>() {
                        @Override
                        public void accept(XmlTv xmlTv) {
                            try {
                                saveDownloadedEpg(singleEmitter, xmlTv);
                            } catch (Exception e) {
                                singleEmitter.onError(e);
                            }
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            try {
                                onEpgDownloadError(singleEmitter, throwable);
                            } catch (Exception e) {
                                singleEmitter.onError(e);
                            }
                        }
                    })
                    .subscribe();
        } else {
            // On the database path, the rows and any error go straight to the emitter.
            mEpgDbDaoAccess.obterTodos()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation())
                    .subscribe(singleEmitter::onSuccess, singleEmitter::onError);
        }
    }

    public void saveDownloadedEpg(SingleEmitter<List<EpgDb>> singleEmitter, XmlTv xmlTv) throws Exception {
        if (xmlTv == null || xmlTv.getProgrammes() == null || xmlTv.getProgrammes().isEmpty()) {
            singleEmitter.onSuccess(new ArrayList<EpgDb>());
            return;
        }

        try {
            List<Programme> programmes = xmlTv.getProgrammes();
            // The sort reorders the list held by xmlTv itself. Null entries and null starts go
            // first, and a comparison that throws counts as equal.
            Collections.sort(programmes, new Comparator<Programme>() {
                @Override
                public int compare(Programme o1, Programme o2) {
                    try {
                        if (o1 == null || o1.getStart() == null) return (o2 == null || o2.getStart() == null) ? 0 : -1;
                        if (o2 == null || o2.getStart() == null) return 1;
                        return o1.getStart().compareTo(o2.getStart());
                    } catch (Exception e) {
                    }
                    return 0;
                }
            });
            ArrayList<EpgDb> listProgramme = new ArrayList<>();
            for (Programme programme : programmes) {
                EpgDb epgDs = Convertors.programmeToEpgDb(programme);
                if (epgDs == null) {
                    continue;
                }
                listProgramme.add(epgDs);
            }
            // Blocks the current thread, a computation thread when called from loadEpgBody, until
            // the DAO's Single answers. A locked database is reported through onError; other
            // exceptions propagate to the caller's catch, which also ends in onError.
            mEpgDbDaoAccess.atualizarDados(context, listProgramme).blockingGet();
            todoEpg = listProgramme;
        } catch (SQLiteDatabaseLockedException e) {
            singleEmitter.onError(e);
            return;
        }
        singleEmitter.onSuccess(todoEpg != null ? todoEpg : new ArrayList<>());
    }

    /**
     * Five seconds are added to the requested duration: 3600 gives duration=3605. The stored
     * apiUrl ends in "/", which is dropped before the path. The start is
     * formatted as yyyy-MM-dd:HH-mm in the device's default locale and time zone, and the
     * credentials go into the query string.
     */
    public String getTimeshiftUrl(int streamId, Date startDate, long duracaoEmSegundos){
        return String.format(Locale.getDefault(), "%s/streaming/timeshift.php?stream=%d&start=%s&duration=%d&username=%s&password=%s", String.valueOf(getApiUrl(context)).replaceAll("/+$", ""), streamId,
                new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.getDefault()).format(startDate),
                (5 + duracaoEmSegundos), getUsername(context), getPassword(context));
    }

    /**
     * Stores the username and password returned by the server, which replace whatever values the
     * caller passed to authXtream.
     */
    private void saveUserData(Authentication userData) {
        setUsername(context, userData.getUserInfo().getUsername());
        setPassword(context, userData.getUserInfo().getPassword());
    }

    /**
     * Builds the Favoritos record through Favoritos.doStream, which also receives the DAO, and
     * returns the DAO's add Completable.
     */
    public Completable addFavorite(Stream stream){
        return mFavoritosDaoAccess.add(Favoritos.doStream(mFavoritosDaoAccess, stream));
    }

    /**
     * Deletes by stream id, so the favourite with that id is removed whichever Stream object is
     * passed.
     */
    public Completable removeFavorite(Stream stream){
        return mFavoritosDaoAccess.delete(stream.getStreamId());
    }

    public Single<Boolean> isFavorited(final Stream stream){
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> singleEmitter) {
                try {
                    isFavoritedBody(stream, singleEmitter);
                } catch (Exception e) {
                    singleEmitter.onError(e);
                }
            }
        });
    }

    /**
     * A count of one or more means favourited. A query error answers false and is logged, so
     * subscribers never see onError from the query.
     */
    public void isFavoritedBody(Stream stream, final SingleEmitter<Boolean> singleEmitter) throws Exception {
        mFavoritosDaoAccess.hasRecordStreamId(stream.getStreamId())
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .doOnSuccess(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        // Counts above one also mean favourited.
                        singleEmitter.onSuccess(integer >= 1);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        try {
                            onFavoritedError(singleEmitter, throwable);
                        } catch (Exception e) {
                            singleEmitter.onError(e);
                        }
                    }
                })
                .subscribe();
    }

    public void onFavoritedError(SingleEmitter<Boolean> singleEmitter, Throwable throwable) throws Exception {
        singleEmitter.onSuccess(false);
        if (throwable.getMessage() != null){
            CLog.e(context, getClass().getSimpleName(), "isFavorited", throwable.getMessage(), throwable);
        } else {
            CLog.e(context, getClass().getSimpleName(),"isFavorited", "Error ", throwable);
        }
    }

    public Single<List<Favoritos>> getFavorites(){
        return mFavoritosDaoAccess.getAll();
    }

    /**
     * Delegates to Favoritos.getAll with the context, the DAO and the candidate streams.
     */
    public Single<List<Stream>> getFavoritesOfStreamList(List<Stream> streams){
        return Favoritos.getAll(context, mFavoritosDaoAccess, streams);
    }

    /**
     * Runs the DAO call on a new thread named clearFavorites and returns at once. The caller gets
     * no completion signal and no error report.
     */
    public void clearFavorites(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearFavoritesBody();
            }
        }, "clearFavorites").start();
    }

    public void clearFavoritesBody(){
        mFavoritosDaoAccess.removerTudo();
    }

    /**
     * Runs the DAO call on a new thread named clearHistory and returns at once, with no completion
     * signal.
     */
    public void clearHistory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearHistoryBody();
            }
        }, "clearHistory").start();
    }

    public void clearHistoryBody() {
        mStreamDaoAccess.limparHistorico();
    }

    /**
     * Ids of zero or below are ignored. Any Throwable from the DAO is swallowed on the background
     * thread, so the caller cannot tell whether the history was cleared.
     */
    public void clearHistoryForStream(final int streamId) {
        if (streamId <= 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mStreamDaoAccess.limparHistoricoDoStream(String.valueOf(streamId));
                } catch (Throwable ignored) {
                }
            }
        }, "clearHistoryForStream").start();
    }

    /**
     * Returns every stream in every category with no count limit, with the adult filter applied
     * when the blockAdult preference is on.
     */
    public Single<ArrayList<Stream>> getStreams(){
        return getStreams(null);
    }

    public Single<ArrayList<Stream>> getStreams(String categoryId) {
        return getStreams(null, categoryId, -1, true);
    }

    /**
     * limitar false skips the adult filter whatever the blockAdult preference says.
     */
    public Single<ArrayList<Stream>> getStreams(String categoryId, boolean limitar) {
        return getStreams(null, categoryId, -1, limitar);
    }

    public Single<ArrayList<Stream>> getStreams(String categoryId, int max, boolean limitar) {
        return getStreams(null, categoryId, max, limitar);
    }

    /**
     * A null type reads every stream; any other type reads only the streams of that type.
     * Category, adult and count filtering then happen in memory in filterStreams.
     */
    public Single<ArrayList<Stream>> getStreams(final String type, final String categoryId, final int max, final boolean limitar) {
        return Single.create(new SingleOnSubscribe<ArrayList<Stream>>() {
            @Override
            public void subscribe(final SingleEmitter<ArrayList<Stream>> singleEmitter) {
                try {
                    getStreamsBody(type, categoryId, max, limitar, singleEmitter);
                } catch (Exception e) {
                    singleEmitter.onError(e);
                }
            }
        });
    }

    public void getStreamsBody(String type, final String categoryId, final int max, final boolean limitar, final SingleEmitter<ArrayList<Stream>> singleEmitter) throws Exception {
        if (type != null) {
            // Errors from the per-type query go to onError.
            mStreamDaoAccess.obterStreamsPorTipo(type)
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.computation())
                    .subscribe(new Consumer<List<Stream>>() {
                        @Override
                        public void accept(List<Stream> streams) {
                        onStreamsByTypeLoaded(categoryId, max, singleEmitter, limitar, streams);
                        }
                    }, singleEmitter::onError);
        } else {
            mStreamDaoAccess.obterTodos()
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.computation()).subscribe(new Consumer<List<Stream>>() {
                @Override
                public void accept(List<Stream> streams) {
                    filterStreams(streams, categoryId, max, singleEmitter, limitar);
                }
            });
        }
    }

    /**
     * Passes straight to filterStreams; note that the argument order differs between the two
     * methods.
     */
    public void onStreamsByTypeLoaded(String categoryId, int max, SingleEmitter<ArrayList<Stream>> singleEmitter, boolean limitar, List<Stream> streams) {
        filterStreams(streams, categoryId, max, singleEmitter, limitar);
    }

    /**
     * Looks up one stream by its exact name through the DAO.
     */
    public Single<Stream> getStreamByName(final String streamName){
        return Single.create(new SingleOnSubscribe<Stream>() {
            @Override
            public void subscribe(SingleEmitter<Stream> singleEmitter) {
                try {
                    getStreamByNameBody(streamName, singleEmitter);
                } catch (Exception e) {
                    singleEmitter.onError(e);
                }
            }
        });
    }

    /**
     * Forwards the DAO result unchanged. An error is forwarded first and logged afterwards.
     */
    public void getStreamByNameBody(String streamName, final SingleEmitter<Stream> singleEmitter) throws Exception {
        mStreamDaoAccess.obterStreamPorNome(streamName)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnSuccess(new Consumer<Stream>() {
                    @Override
                    public void accept(Stream stream) {
                        singleEmitter.onSuccess(stream);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        try {
                            onStreamByNameError(singleEmitter, throwable);
                        } catch (Exception e) {
                            singleEmitter.onError(e);
                        }
                    }
                })
                .subscribe();
    }

    public void onStreamByNameError(SingleEmitter<Stream> singleEmitter, Throwable throwable) throws Exception {
        singleEmitter.onError(throwable);
        CLog.e(context, getClass().getSimpleName(), "getStreamByName", throwable.getMessage(), throwable);
    }

    /**
     * Returns all categories with no mode filter; the parental flag still applies.
     */
    public Single<ArrayList<Category>> getCategories(){
        return getCategories(null, CATEGORIES_ALL);
    }

    /**
     * The "parental" flag is read from the default preferences when this method is called, with
     * true as the default. It decides whether categories with adult terms are dropped. max carries
     * one of the CATEGORIES_ mode codes.
     */
    public Single<ArrayList<Category>> getCategories(final String type, final int max) {
        final boolean limit = sharedPreferences.getBoolean("parental", true);
        return Single.create(new SingleOnSubscribe<ArrayList<Category>>() {
            @Override
            public void subscribe(final SingleEmitter<ArrayList<Category>> singleEmitter) {
                try {
                    getCategoriesBody(type, limit, max, singleEmitter);
                } catch (Exception e) {
                    singleEmitter.onError(e);
                }
            }
        });
    }

    /**
     * A null type reads every category; any other type reads only that type. Both results go
     * through filterCategories.
     */
    public void getCategoriesBody(String type, final boolean limitar, final int max, final SingleEmitter<ArrayList<Category>> singleEmitter) throws Exception {
        if (type != null) {
            mCategoriasDaoAccess.obterCategoriasPorTipo(type)
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.computation())
                    .doOnSuccess(new Consumer<List<Category>>() {
                        @Override
                        public void accept(List<Category> categories) {
                        filterCategories(singleEmitter, categories, limitar, max);
                        }
                    }).doOnError(singleEmitter::onError).subscribe();
        } else {
            mCategoriasDaoAccess.obterTodos()
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.computation())
                    .doOnSuccess(new Consumer<List<Category>>() {
                        @Override
                        public void accept(List<Category> categories) {
                        filterCategories(singleEmitter, categories, limitar, max);
                        }
                    }).subscribe();
        }
    }

    public Single<Category> getCategoryById(final String categoryId){
        return Single.create(new SingleOnSubscribe<Category>() {
            @Override
            public void subscribe(SingleEmitter<Category> singleEmitter) {
                try {
                    getCategoryByIdBody(categoryId, singleEmitter);
                } catch (Exception e) {
                    singleEmitter.onError(e);
                }
            }
        });
    }

    /**
     * A missing category, which Room reports as EmptyResultSetException, becomes a new empty
     * Category so callers still get a value. Any other error is forwarded.
     */
    public void getCategoryByIdBody(String categoryId, final SingleEmitter<Category> singleEmitter) throws Exception {
        mCategoriasDaoAccess.obterPorId(categoryId)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .onErrorResumeNext(new Function<Throwable, SingleSource<? extends Category>>() {
                    @Override
                    public SingleSource<? extends Category> apply(Throwable throwable) throws Exception {
                        if (throwable instanceof EmptyResultSetException){
                            return Single.just(new Category());
                        }
                        return Single.error(throwable);
                    }
                })
                .doOnSuccess(new Consumer<Category>() {
                    @Override
                    public void accept(Category category) throws Exception {
                        singleEmitter.onSuccess(category);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        singleEmitter.onError(throwable);
                    }
                })
                .subscribe();
    }

    static SingleSource<Category> categoryOnError(Throwable throwable) throws Exception {
        if (throwable instanceof EmptyResultSetException){
            return Single.just(new Category());
        }
        return Single.error(throwable);
    }

    /**
     * Drops null entries, then categories with adult-term names when limitar is set, then applies
     * the mode in max, keeping the input order. Example: with limitar true and CATEGORIES_KIDS, a
     * category is kept only if its name has no adult terms and does have kids terms.
     * CATEGORIES_EXCLUDE_KIDS_SOAP keeps names with neither kids nor soap terms.
     */
    public void filterCategories(SingleEmitter<ArrayList<Category>> singleEmitter, List<Category> newList, boolean limitar, int max) {
        ArrayList<Category> catCerta = new ArrayList<>();
        if (newList == null || newList.isEmpty()) {
            singleEmitter.onSuccess(catCerta);
            return;
        }
        for (Category categoriaX : newList) {
            if (categoriaX == null) {
                continue;
            }
            if (limitar && !isNotAdultCategory(categoriaX)) {
                continue;
            }
            boolean keep = true;
            if (max == CATEGORIES_KIDS){
                keep = ParentalUtils.hasKidsTerms(categoriaX.getCategoryName());
            } else if (max == CATEGORIES_SOAP){
                keep = ParentalUtils.hasSoapTerm(categoriaX.getCategoryName());
            } else if (max == CATEGORIES_EXCLUDE_KIDS_SOAP){
                keep = isNotKidsOrSoapCategory(categoriaX);
            }
            if (keep){
                catCerta.add(categoriaX);
            }
        }

        singleEmitter.onSuccess(catCerta);
    }

    /**
     * True when ParentalUtils finds no adult terms in the category name.
     */
    static boolean isNotAdultCategory(Category categoriaX){
        return !ParentalUtils.hasAdultTerms(categoriaX.getCategoryName());
    }

    /**
     * True only when the name has neither kids terms nor soap terms.
     */
    static boolean isNotKidsOrSoapCategory(Category categoriaX){
        return !ParentalUtils.hasKidsTerms(categoriaX.getCategoryName()) && !ParentalUtils.hasSoapTerm(categoriaX.getCategoryName());
    }

    /**
     * Converts the numeric id to its string form for the DAO.
     */
    public Completable streamWatched(int streamId){
        return streamWatchedCompletable(String.valueOf(streamId));
    }

    public Completable streamWatchedCompletable(final String streamId){
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter completableEmitter) {
                try {
                    streamWatchedBody(streamId, completableEmitter);
                } catch (Exception e) {
                    completableEmitter.onError(e);
                }
            }
        });
    }

    /**
     * The stream is marked synchronously on the subscribing thread. A locked database is caught,
     * logged and reported through onError, and any other exception reaches the wrapper's onError.
     */
    public void streamWatchedBody(final String streamId, CompletableEmitter completableEmitter) throws Exception {
        try {
            // Runs on whatever thread subscribes, because this Completable sets no scheduler of
            // its own.
            mStreamDaoAccess.marcarAssistido(streamId);
            completableEmitter.onComplete();
        } catch (SQLiteDatabaseLockedException e){
            CLog.d("PlayerIptv", "streamWatched", "Save stream watched error");
            completableEmitter.onError(e);
            if (tentativasMarcarStreamAssistido % 5 != 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        streamWatchedCompletable(streamId);
                    }
                }, 2000);
                tentativasMarcarStreamAssistido++;
            }
        }
    }

    /**
     * Returns watched streams of any type.
     */
    public Single<List<Stream>> getStreamAlreadyWatched(){
        return getStreamAlreadyWatched(null);
    }

    /**
     * Combines every stream from getStreams() with the ids of watched streams, optionally limited
     * to one type. It keeps the streams whose id is among those ids.
     */
    public Single<List<Stream>> getStreamAlreadyWatched(final String type){
        return Single.create(new SingleOnSubscribe<List<Stream>>() {
            @Override
            public void subscribe(SingleEmitter<List<Stream>> singleEmitter) {
                try {
                    getStreamAlreadyWatchedBody(type, singleEmitter);
                } catch (Exception e) {
                    singleEmitter.onError(e);
                }
            }
        });
    }

    /**
     * getStreams() applies the adult filter when blockAdult is on, so a watched adult stream is
     * then left out of this result.
     */
    public void getStreamAlreadyWatchedBody(final String type, final SingleEmitter<List<Stream>> singleEmitter) throws Exception {
        final List<Stream> list = new ArrayList<>();
        getStreams()
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .doOnSuccess(new Consumer<ArrayList<Stream>>() {
                    @Override
                    public void accept(ArrayList<Stream> streams) {
                        try {
                        onAllStreamsForWatched(type, list, singleEmitter, streams);
                        } catch (Exception e) {
                            singleEmitter.onError(e);
                        }
                    }
                })
                .subscribe();
    }

    /**
     * If reading the watched ids fails, keepWatchedStreams gets an empty id list, because the id
     * helpers emit an empty list on error. The result is then empty.
     */
    public void onAllStreamsForWatched(String type, final List<Stream> list, final SingleEmitter<List<Stream>> singleEmitter, final ArrayList<Stream> streams) throws Exception {
        getStreamIdAlreadyWatched(type)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .doOnSuccess(new Consumer<List<Integer>>() {
                    @Override
                    public void accept(List<Integer> streamIds) {
                        try {
                            keepWatchedStreams(streams, list, singleEmitter, streamIds);
                        } catch (Exception e) {
                            singleEmitter.onError(e);
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        try {
                            onWatchedError(singleEmitter, throwable);
                        } catch (Exception e) {
                            singleEmitter.onError(e);
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Walks the streams in their own order and keeps those whose id is in streamIds, skipping
     * duplicates. Example: streams with ids 1, 2 and 3 and watched ids [3, 1] give the streams
     * with ids 1 and 3, in that order. If either input is null or empty, list is emitted as passed
     * in. Both checks use linear List.contains.
     */
    static void keepWatchedStreams(
            ArrayList<Stream> streams,
            final List<Stream> list,
            SingleEmitter<List<Stream>> singleEmitter,
            final List<Integer> streamIds) throws Exception {

        if (streams != null && streamIds != null && !streams.isEmpty() && !streamIds.isEmpty()){
            for (Stream streamX : streams) {
                if (streamX == null) {
                    continue;
                }
                // contains compares Integer values with equals, so boxed ids match by value.
                if (streamIds.contains(streamX.getStreamId())) {
                    addIfAbsent(list, streamX);
                }
            }
        }
        singleEmitter.onSuccess(list);
    }

    /**
     * Uses List.contains, so whether two streams are duplicates is decided by Stream.equals.
     */
    static void addIfAbsent(List<Stream> destination, Stream stream) {
        if (!destination.contains(stream)) {
            destination.add(stream);
        }
    }

    public void onWatchedError(SingleEmitter<List<Stream>> singleEmitter, Throwable throwable) throws Exception {
        CLog.e(context, getClass().getSimpleName(), "getStreamAlreadyWatched", throwable.getMessage(), throwable);
        singleEmitter.onError(throwable);
    }

    /**
     * Defers the watched-id query until subscription.
     */
    private Single<List<Integer>> getStreamIdAlreadyWatched(final String type){
        return Single.create(new SingleOnSubscribe<List<Integer>>() {
            @Override
            public void subscribe(SingleEmitter<List<Integer>> singleEmitter) {
                try {
                    getStreamIdAlreadyWatchedBody(type, singleEmitter);
                } catch (Exception e) {
                    singleEmitter.onError(e);
                }
            }
        });
    }

    /**
     * A null type reads all watched streams; any other type reads only that type. Both paths
     * reduce the rows to their ids, and a query error is logged and emits an empty list.
     */
    public void getStreamIdAlreadyWatchedBody(String type, final SingleEmitter<List<Integer>> singleEmitter) throws Exception {
        if (type == null) {
            mStreamDaoAccess.obterTodosAssistidos()
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.computation())
                    .subscribe(new Consumer<List<Stream>>() {
                        @Override
                        public void accept(List<Stream> streams) {
                            onAllWatchedIds(singleEmitter, streams);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            try {
                                onAllWatchedIdsError(singleEmitter, throwable);
                            } catch (Exception e) {
                                singleEmitter.onError(e);
                            }
                        }
                    });
        } else {
            mStreamDaoAccess.obterTodosAssistidos(type)
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.computation())
                    .subscribe(new Consumer<List<Stream>>() {
                        @Override
                        public void accept(List<Stream> streams) {
                            collectStreamIds(singleEmitter, streams);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            try {
                                onWatchedIdsError(singleEmitter, throwable);
                            } catch (Exception e) {
                                singleEmitter.onError(e);
                            }
                        }
                    });
        }
    }

    public void onAllWatchedIds(SingleEmitter<List<Integer>> singleEmitter, List<Stream> streams) {
        collectStreamIds(singleEmitter, streams);
    }

    public void onAllWatchedIdsError(SingleEmitter<List<Integer>> singleEmitter, Throwable throwable) throws Exception {
        singleEmitter.onSuccess(new ArrayList<Integer>());
        CLog.e(context, getClass().getSimpleName(), "getStreamIdAlreadyWatched", throwable.getMessage(), throwable);
    }

    public void onWatchedIdsError(SingleEmitter<List<Integer>> singleEmitter, Throwable throwable) throws Exception {
        singleEmitter.onSuccess(new ArrayList<Integer>());
        CLog.e(context, getClass().getSimpleName(), "getStreamIdAlreadyWatched", throwable.getMessage(), throwable);
    }

    /**
     * Skips null rows and rows without an id. The id list keeps row order and any duplicates.
     */
    private void collectStreamIds(SingleEmitter<List<Integer>> singleEmitter, List<Stream> streams) {
        List<Integer> streamIds = new ArrayList<>();
        if (streams != null) {
            for (Stream watchedStream : streams) {
                if (watchedStream == null || watchedStream.getStreamId() == null) {
                    continue;
                }
                streamIds.add(watchedStream.getStreamId());
            }
        }
        singleEmitter.onSuccess(streamIds);
    }

    /**
     * Tells whether the account has a free connection slot.
     */
    public Single<Boolean> verifyDisponibleConnections(){
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> singleEmitter) {
                try {
                    verifyDisponibleConnectionsBody(singleEmitter);
                } catch (Exception e) {
                    singleEmitter.onError(e);
                }
            }
        });
    }

    /**
     * Authenticates with the stored credentials and compares max_connections with active_cons from
     * the user info. Example: active "2" and max "3" leave 1 free and give true; "3" and "3" give
     * false; a missing or non-numeric value gives false. Request errors also answer false, and
     * only unexpected exceptions in the handler reach onError.
     */
    public void verifyDisponibleConnectionsBody(final SingleEmitter<Boolean> singleEmitter) throws Exception {
        api.authentication(getUsername(context), getPassword(context))
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .doOnSuccess(new Consumer<Authentication>() {
                    @Override
                    public void accept(Authentication authentication) {
                        try {
                            // Valida apenas as conexões disponíveis com base em
                            // active_cons vs max_connections.
                            if (authentication == null || authentication.getUserInfo() == null) {
                                singleEmitter.onSuccess(false);
                                return;
                            }

                            UserInfo userInfo = authentication.getUserInfo();

                            // A missing count on either side is treated as no free slot.
                            if (userInfo.getActiveCons() == null || userInfo.getMaxConnections() == null) {
                                singleEmitter.onSuccess(false);
                                return;
                            }

                            int activeConnections = Integer.parseInt(userInfo.getActiveCons());
                            int maxConnections = Integer.parseInt(userInfo.getMaxConnections());

                            // Only a strictly positive difference counts as free; zero or a
                            // negative difference answers false.
                            int disponiveis = maxConnections - activeConnections;
                            singleEmitter.onSuccess(disponiveis > 0);

                        } catch (NumberFormatException ignored) {
                            // Non-numeric counts answer false instead of an error.
                            singleEmitter.onSuccess(false);
                        } catch (Exception e) {
                            if (!singleEmitter.isDisposed()) {
                                singleEmitter.onError(e);
                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // The disposal check avoids emitting to a subscriber that has already
                        // gone.
                        if (!singleEmitter.isDisposed()) {
                            singleEmitter.onSuccess(false);
                        }
                    }
                })
                .subscribe();
    }



    static void logConnections(SingleEmitter<Boolean> singleEmitter, Authentication auth) throws Exception {
        if (auth == null || auth.getUserInfo() == null){
            return;
        }
        UserInfo userInfo = auth.getUserInfo();
        int disponible = Integer.parseInt(userInfo.getActiveCons()) - Integer.parseInt(userInfo.getMaxConnections());
        CLog.d("PlayerIptv", "verifyDisponibleConnections",
                String.format("Connections: %s / %s = %d", userInfo.getActiveCons(), userInfo.getMaxConnections(), disponible));

        if (disponible < 0){
            disponible *= -1;
        }

        singleEmitter.onSuccess(disponible > 0);
    }

    public void onConnectionsError(SingleEmitter<Boolean> singleEmitter, Throwable throwable) throws Exception {
        singleEmitter.onSuccess(false);
        CLog.e(context, getClass().getSimpleName(), "verifyDisponibleConnections", throwable.getMessage(), throwable);
    }

    /**
     * Drops null entries, then streams of another category when categoryId is set, then adult-term
     * names when both limitar and the blockAdult preference are on. It stops once max streams are
     * kept. Example: max 10 with 40 matching streams keeps the first 10 in DAO order, while max 0
     * or -1 keeps all 40.
     */
    private void filterStreams(List<Stream> newList, final String categoryId, int max, SingleEmitter<ArrayList<Stream>> singleEmitter, boolean limitar) {
        ArrayList<Stream> streamCerta = new ArrayList<>();
        if (newList == null || newList.isEmpty()) {
            singleEmitter.onSuccess(streamCerta);
            return;
        }

        final boolean someCategory = categoryId != null;
        // Stream filtering reads blockAdult from the PlayerIptv file, while category filtering
        // uses the "parental" key in the default preferences. The two settings are separate.
        final boolean blockAdult = limitar && isBlockedAdult(context);
        int addedStreams = 0;

        for (Stream streamNaHora : newList) {
            if (streamNaHora == null) {
                continue;
            }

            // Category ids are compared as exact strings, so a stream with no category never
            // matches a requested one.
            if (someCategory &&
                    (streamNaHora.getCategoryId() == null || !categoryId.equals(streamNaHora.getCategoryId()))) {
                continue;
            }

            if (blockAdult && !isNotAdultStream(streamNaHora)){
                continue;
            }

            streamCerta.add(streamNaHora);
            addedStreams++;
            // A max of 0 or below never equals the count, so no cap applies.
            if (max > 0 && addedStreams == max){
                break;
            }
        }

        singleEmitter.onSuccess(streamCerta);
    }

    /**
     * Applies the same ParentalUtils adult-term test used for categories, here to the stream name.
     */
    static boolean isNotAdultStream(Stream stream){
        return !ParentalUtils.hasAdultTerms(stream.getName());
    }

    /**
     * Returns the guide service's Single as is, with no caching or storage.
     */
    public Single<ArrayList<Guide>> getMiTvGuide(String idTv) {
        return miTvApi.getGuide(idTv);
    }

    /**
     * Reads the key named by a string resource from the PlayerIptv file. A null context or a
     * missing value gives null.
     */
    public static String getUsername(Context context) {
        if (context == null){
            return null;
        }
        return context.getSharedPreferences("PlayerIptv", 0).getString(
                context.getString(br.com.fenvitia.jshtv.R.string.pref_xtream_user), null);
    }

    public static String getPassword(Context context) {
        if (context == null){
            return null;
        }
        return context.getSharedPreferences("PlayerIptv", 0).getString(
                context.getString(br.com.fenvitia.jshtv.R.string.pref_xtream_password), null);
    }

    /**
     * expDate is stored as a string of seconds since the epoch; it is multiplied by 1000 for Date
     * and shown as day/month/year in the default time zone. A null context returns "Error!", and a
     * missing key parses as "0". A non-numeric value is caught, and the fixed fallback text below
     * is returned.
     */
    public static String getExpirationDate(Context context) {
        if (context == null){
            return "Error!";
        }
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            long expTime = Long.parseLong(context.getSharedPreferences("PlayerIptv", 0)
                    .getString("expDate", "0")) * 1000L;
            return df.format(new Date(Long.valueOf(expTime)));
        } catch (Exception e){
            Log.d("PlayerIptv", e.getMessage());
        }
        return "01/01/1960";
    }

    /**
     * Does nothing when no editor is available, that is, for a null context. apply writes to disk
     * later, but reads see the new value at once.
     */
    public static void setUsername(Context context, String username) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context);
        if (editor == null){
            return;
        }
        editor.putString(context.getString(br.com.fenvitia.jshtv.R.string.pref_xtream_user), username);
        editor.apply();
    }

    public static void setPassword(Context context, String password) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context);
        if (editor == null){
            return;
        }
        editor.putString(context.getString(br.com.fenvitia.jshtv.R.string.pref_xtream_password), password);
        editor.apply();
    }

    /**
     * Stores the server's expDate string unchanged; getExpirationDate does the conversion for
     * display.
     */
    public static void setExpirationDate(Context context, String expDate) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context);
        if (editor == null){
            return;
        }
        editor.putString("expDate", expDate);
        editor.apply();
    }

    /**
     * Returns null for a null context, which the setters treat as a signal to do nothing.
     */
    public static SharedPreferences.Editor getSharedPreferenceEditor(Context context) {
        if (context == null){
            return null;
        }
        return  context.getSharedPreferences("PlayerIptv", 0).edit();
    }

    /**
     * There is no null check here, so a null context throws. getApiUrl and isBlockedAdult check
     * for null before calling this; getActivation and getObjectSharedPreferences do not.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("PlayerIptv", 0);
    }

    /**
     * Holds the Xtream server base URL, written by setXtreamUrl or by the fetched text.
     * getTimeshiftUrl strips any trailing slashes from it.
     */
    public static String getApiUrl(Context context){
        if (context == null){
            return null;
        }
        return getSharedPreferences(context).getString("apiUrl", null);
    }

    public static void setApiUrl(Context context, String apiUrl){
        if (context == null){
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context);
        if (editor == null){
            return;
        }
        editor.putString("apiUrl", apiUrl);
        editor.apply();
    }

    /**
     * Holds the Seven panel base URL. The constructor and authenticateMiddlewareBody replace a
     * stored value that does not start with "http".
     */
    public static String getSevenPanel(Context context) {
        if (context == null){
            return null;
        }
        return context.getSharedPreferences("PlayerIptv", 0).getString("sevenPanel", null);
    }

    public static void setSevenPanel(Context context, String sevenPanel) {
        if (context == null){
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context);
        if (editor == null){
            return;
        }
        editor.putString("sevenPanel", sevenPanel);
        editor.apply();
    }

    public static void setBlockAdult(Context context, boolean blockAdult){
        if (context == null){
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context);
        if (editor == null){
            return;
        }
        editor.putBoolean("blockAdult", blockAdult);
        editor.apply();
    }

    /**
     * Adult content stays blocked unless the preference is explicitly turned off: both a null
     * context and a missing key give true.
     */
    public static boolean isBlockedAdult(Context context){
        if (context == null){
            return true;
        }
        return getSharedPreferences(context).getBoolean("blockAdult", true);
    }

    /**
     * Serializes the object with Gson using the given Type, so generic collections keep their
     * element type, and stores the JSON under key. A serialization failure is logged and nothing
     * is written.
     */
    public static void saveObjectSharedPreferences(Context context, String key, Object object, Type type){
        if (context == null){
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context);
        if (editor == null){
            return;
        }
        try {
            Gson gson = new Gson();
            String value = gson.toJson(object, type);
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns null for a missing key or for JSON that Gson cannot parse into the given type. The
     * caller must cast the result.
     */
    public static Object getObjectSharedPreferences(Context context, Type type, String key){
        String jsonCategories = getSharedPreferences(context).getString(key, null);
        if (jsonCategories == null){
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonCategories, type);
        } catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns the streams of one type with no category filter and no count limit. Query errors go
     * to onError.
     */
    public Single<ArrayList<Stream>> getStreamsByType(final String type, final boolean limitar) {
        return Single.create(singleEmitter -> mStreamDaoAccess.obterStreamsPorTipo(type)
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .subscribe(streams -> filterStreams(streams, null, -1, singleEmitter, limitar),
                        singleEmitter::onError));
    }

    /**
     * Reads the activation flag from the PlayerIptv file; it is false until setActivation writes
     * it.
     */
    public static boolean getActivation(Context context) {
        return getSharedPreferences(context).getBoolean("activation", false);
    }
    /**
     * Looks up the stream by the string form of its id.
     */
    public Single<Stream> getStreamById(int id){
        return mStreamDaoAccess.obterStreamPorId(String.valueOf(id));
    }
    public Single<List<Stream>> getStreamsByCategory(String id){
        return mStreamDaoAccess.obterStreamsPorCategoria(id);
    }
    /**
     * Writes the flag that getActivation reads, in the PlayerIptv file.
     */
    public void setActivation(boolean active) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context);
        if (editor == null){
            return;
        }
        editor.putBoolean("activation", active);
        editor.apply();
    }

    private native String m1V();
}
