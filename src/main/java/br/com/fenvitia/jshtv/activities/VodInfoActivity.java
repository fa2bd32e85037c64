/*
 * Shows the detail screen for one movie or series, chosen by the id and type passed in the
 * launching intent, and starts its playback. A background thread parses the cached catalog JSON
 * into Stream objects and finds the chosen item. Then, on the main thread, it fills the title,
 * recommendations, favorite button and resume button before asking the Xtream player_api.php for
 * movie or series details through Retrofit and RxJava. Series details fill the season and episode
 * lists; their clicks come back through changeEpisode and end in playEpisodeByLabel and
 * goToPlayerActivity, which builds the stream URL and starts PlayerVodActivity. The images list is
 * shared state that several loaders add to before mostrarImagensDoStream rebuilds the slider, and
 * favorites, watch times and the last season and episode are kept in the default
 * SharedPreferences.
 */
package br.com.fenvitia.jshtv.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenvitia.jshtv.App;
import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.adapters.NumberEpisodeAdapter;
import br.com.fenvitia.jshtv.adapters.RecommendationAdapter;
import br.com.fenvitia.jshtv.adapters.SliderAdapter;
import br.com.fenvitia.jshtv.auth.PreferenceHelper;
import br.com.fenvitia.jshtv.home.HomeShortcutDataHelper;
import br.com.fenvitia.jshtv.interfaces.IChangeEpisodeListener;
import br.com.fenvitia.jshtv.interfaces.IRecommendationListener;
import br.com.fenvitia.jshtv.models.SliderItem;
import br.com.fenvitia.jshtv.utils.PanelBrandingHelper;
import br.com.fenvitia.jshtv.utils.VodResumeHelper;

import com.annimon.stream.Collectors;
import com.annimon.stream.function.Function;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.squareup.picasso.Picasso;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;

import p001a.p002b.iptvplayerbase.Data.ApiManager;
import p001a.p002b.iptvplayerbase.Model.tmdb.BackdropsItem;
import p001a.p002b.iptvplayerbase.Model.tmdb.Images;
import p001a.p002b.iptvplayerbase.Model.tmdb.PostersItem;
import p001a.p002b.iptvplayerbase.Model.xtream.Category;
import p001a.p002b.iptvplayerbase.Model.xtream.Info_;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.Model.xtream.series.Series;
import p001a.p002b.iptvplayerbase.Model.xtream.seriesInfo.Info;
import p001a.p002b.iptvplayerbase.Model.xtream.seriesInfo.JsonMember1Item;
import p001a.p002b.iptvplayerbase.Model.xtream.seriesInfo.Season;
import p001a.p002b.iptvplayerbase.Model.xtream.seriesInfo.SeasonsItem;
import p001a.p002b.iptvplayerbase.PlayerIptv;
import p001a.p002b.iptvplayerbase.Utils.CLog;
import p001a.p002b.iptvplayerbase.Utils.ParentalUtils;
import p001a.p002b.iptvplayerbase.Utils.StringUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Serves as its own listener twice: the season list's NumberEpisodeAdapter calls changeEpisode on
 * this activity directly, and RecommendationAdapter calls recommendationClicked when another title
 * is picked. The episode list reaches changeEpisode through a wrapper made in loadEpisodes.
 */
public class VodInfoActivity extends BaseActivity implements IChangeEpisodeListener, IRecommendationListener {

    public static final String TAG = "VodInfoActivity";

    private PlayerIptv mPlayerIptv;

    private SharedPreferences mSharedPreferences;

    private RecyclerView mList;
    private Stream mStream;
    /**
     * Holds the series details from get_series_info and stays null until they arrive. It is also
     * null for movies. playEpisodeByLabel, getSelectedSeasonItem and the fallback getters return
     * early or return null while it is null.
     */
    private Season mSeason;
    private ImageView mInfoPoster;
    private TextView mInfoTitle;
    private TextView mTitle;
    private TextView mInfo;
    private TextView mSinopsys;
    private TextView mDirectors;
    private TextView mActors;
    private Button mBtnFavorite;
    private Button mBtnFullscreen;
    private RecyclerView mListSeasons;
    private RecyclerView mListEpisodes;
    private ConstraintLayout mPlayerMenu;
    private ImageView mMenuPlayerEpisodeList;

    private NumberEpisodeAdapter mNumberEpisodeAdapter;
    private NumberEpisodeAdapter mNumberSeasonAdapter;
    /**
     * The season number as the server labels it, not a list position. It defaults to 1, is
     * restored from the "seasonSeries<id>" preference in handleSeriesInfo, and is changed by the
     * season list or a resume entry. playEpisodeByLabel passes it, minus one, to
     * obterEpisodePelaTemporada.
     */
    private int mSelectedSeason = 1;

    /**
     * The whole catalog of the current type (movies or series) as parsed by carregarDadosAsync. It
     * is replaced on every load and is the pool that recomendacoes and filterRecommendations draw
     * from.
     */
    private ArrayList<Stream> mTodosStream = new ArrayList<>();
    private boolean mStreamJaFavoritado = false;

    /**
     * Image URLs for the top slider. handleSeriesInfo rebuilds it, handleTmdbImages and
     * applyStreamDetails add to it, and recommendationClicked swaps in a new empty list so the
     * next title starts fresh.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Stays 0 when the intent has no extras. recommendationClicked replaces it before reloading.
     */
    private int mStreamId;
    private String mStreamType;

    @Override
    public void setupFullscreen() {
        // Esta tela não usa modo fullscreen
    }

    /**
     * Collects the Retrofit and TMDB subscriptions so onDestroy can dispose them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Gson gson = new Gson();

    private XtreamApi xtreamApi;

    /**
     * Movies and series keep their favorite ids under separate keys, so a movie and a series that
     * share a numeric id have independent favorite states. Each value is a JSON array of ints.
     */
    private static final String PREF_FAV_VOD = "fav_vod_ids";
    private static final String PREF_FAV_SERIES = "fav_series_ids";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_vod_info);
        PanelBrandingHelper.applyActivityBackground(this);


        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPlayerIptv = ((App) getApplication()).getPlayerIptvInstance(this);

        mTitle = findViewById(R.id.title);
        mInfo = findViewById(R.id.infos);
        mSinopsys = findViewById(R.id.sinopsys);
        mDirectors = findViewById(R.id.directors);
        mActors = findViewById(R.id.actors);
        mBtnFavorite = findViewById(R.id.btn_favorite);
        mBtnFullscreen = findViewById(R.id.btn_fullscreen);
        mList = findViewById(R.id.list);
        mListSeasons = findViewById(R.id.seasons);
        mListEpisodes = findViewById(R.id.episodes);
        mInfoTitle = findViewById(R.id.info_title);
        mInfoPoster = findViewById(R.id.info_poster);
        mPlayerMenu = findViewById(R.id.player_menu);
        mMenuPlayerEpisodeList = findViewById(R.id.player_episode_list);

        // Without extras, mStreamId stays 0 and mStreamType stays null. Null does not equal
        // "series", so the load takes the movie path and finishes the screen unless a movie has id
        // 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String streamType = bundle.getString("streamType");
            mStreamType = streamType;
            this.mStreamId = bundle.getInt("streamId");
        }
        Log.d(TAG, "onCreate: Recebido Extras -> type=" + mStreamType + " | id=" + mStreamId);

        setupFullscreen();

        // Built before the data load because fetchVodInfoXtream and fetchSeriesInfoXtream return
        // early when it is null. With no panel_dns saved, the title and recommendations still
        // appear but plot, cast and seasons are never fetched.
        xtreamApi = buildXtreamApi();

        mBtnFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tocarNoVlc();
            }
        });

        configurarMenuPlayer();

        // Enquanto carrega, evita ficar com texto vazio
        mTitle.setText("Carregando...");
        mInfoTitle.setText("Carregando...");

        // Started last, once every view reference and click listener exists, because its
        // main-thread callback writes to those views.
        carregarDadosAsync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the player, the button follows the position it saved.
        updateResumeUi();
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes the pending player_api and TMDB subscriptions, so their main-thread
        // callbacks do not reach the views of a destroyed activity.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * Reads the favorite state of mStream from the local list, labels the button, and binds a
     * click that toggles it. It runs after each load, so the id captured by the listener follows
     * the title on screen.
     */
    private void configurarFavoritos() {
        if (mStream == null || mStream.getStreamId() == null) {
            Log.d(TAG, "configurarFavoritos: mStream nulo, saindo.");
            return;
        }
        final int id = mStream.getStreamId();

        // mStreamType chooses between the movie and series favorite lists, so the same id can be a
        // favorite in one and not the other.
        mStreamJaFavoritado = isFavoritedLocal(id, mStreamType);
        mBtnFavorite.setText(getResources().getString(
                !mStreamJaFavoritado ? R.string.favorite : R.string.unfavorite
        ));

        mBtnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavoriteLocal(id, mStreamType);
            }
        });
    }


    /**
     * The click hides the player menu and moves D-pad focus to the episode list. If the layout has
     * no player_episode_list view, no listener is bound.
     */
    private void configurarMenuPlayer() {
        if (mMenuPlayerEpisodeList == null) return;
        mMenuPlayerEpisodeList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayerMenu.setVisibility(View.GONE);
                mListEpisodes.requestFocus();
            }
        });
    }

    /**
     * Records the watch and then picks what to play: a movie plays as a one-item playlist, and a
     * series resumes an episode. It does nothing until carregarDadosAsync has set mStream.
     */
    private void tocarNoVlc() {
        if (mStream == null) {
            Log.d(TAG, "tocarNoVlc: mStream nulo, não toca.");
            return;
        }

        // Marca como assistido: localmente e no PlayerIptv
        try {
            if (mStream.getStreamId() != null) {
                // "watched_<id>" stores the time of the last play in epoch milliseconds.
                // streamWatched runs on the computation scheduler as fire-and-forget, and its
                // errors are dropped.
                mSharedPreferences.edit().putLong("watched_" + mStream.getStreamId(), System.currentTimeMillis()).apply();
                HomeShortcutDataHelper.markRecent(this, mStream);
                if (mPlayerIptv != null) {
                    mPlayerIptv.streamWatched(mStream.getStreamId())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                            .subscribe(() -> {}, err -> {});
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            // Any type other than "movie" or "series" matches neither branch, so nothing is
            // played.
            if ("movie".equals(mStreamType)) {
                // FILMES (VOD): playlist com um único item
                java.util.ArrayList<Stream> playlist = new java.util.ArrayList<>();
                playlist.add(mStream);
                goToPlayerActivity(mStream, playlist, 0, null);
            } else if ("series".equals(mStreamType)) {
                // SÉRIES: retoma o último episódio salvo pelo VodResumeHelper, se for desta série.
                VodResumeHelper.ResumeEntry last = VodResumeHelper.getLastSeriesResume(this);
                // Example: a resume entry for this series with seasonNumber 2 and episodeIndex 4
                // sets mSelectedSeason to 2 and passes label 5, which playEpisodeByLabel turns
                // back into index 4. A seasonNumber of 0 or less becomes season 1.
                if (last != null && mStream.getStreamId() != null && last.parentStreamId == mStream.getStreamId()) {
                    mSelectedSeason = (last.seasonNumber > 0) ? last.seasonNumber : 1;
                    playEpisodeByLabel(last.episodeIndex + 1);
                } else {
                    // Fallback: último episódio assistido salvo nas preferências
                    int lastEpisodeIndex = mSharedPreferences.getInt(
                            String.format(Locale.US, "episodeSeries%s", mStream.getStreamId()), 0
                    );
                    playEpisodeByLabel(lastEpisodeIndex + 1);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }



    /**
     * Builds the direct stream URL in the form base/category/user/pass/id.ext. It returns null
     * when the stream, panel address, user, password or a positive id is missing, and callers
     * treat null as "no URL".
     */
    private String buildXtreamUrl(Stream stream, String streamTypeLocal) {
        if (stream == null) return null;

        // 1) Base URL do painel (KEY_PANEL_DNS = "panel_dns")
        String base = PreferenceHelper.getString("panel_dns", null);
        if (StringUtils.isNullOrEmpty(base)) {
            Log.e("VodInfoActivity", "buildXtreamUrl: KEY_PANEL_DNS vazia");
            return null;
        }
        // A saved address ending in "player_api.php" loses that suffix. Then a trailing slash is
        // ensured, so the category path is appended at the panel root.
        base = base.replace("player_api.php", "");
        if (!base.endsWith("/")) base = base + "/";

        // 2) Credenciais
        String user = PreferenceHelper.getSavedUser();
        String pass = PreferenceHelper.getSavedPass();

        if (StringUtils.isNullOrEmpty(user) || StringUtils.isNullOrEmpty(pass)) {
            Log.e("VodInfoActivity", "buildXtreamUrl: user/pass vazios");
            return null;
        }

        // 3) Id do stream/episódio
        Integer id = null;
        try {
            id = stream.getStreamId();
        } catch (Throwable ignored) {
        }
        // Ids of 0 or below are rejected as well as null, so an episode converted without an id
        // never yields a URL.
        if (id == null || id <= 0) return null;

        // 4) Extensão
        String ext = null;
        try {
            ext = stream.getContainerExtension();
        } catch (Throwable ignored) {
        }
        // Example: id 123 with a missing or literal "null" extension becomes
        // ".../movie/<user>/<pass>/123.mp4". Any type other than "series", including null, uses
        // the movie path.
        if (StringUtils.isNullOrEmpty(ext) || "null".equalsIgnoreCase(ext)) ext = "mp4";

        // 5) Monta URL padrão Xtream
        // FILME: /movie/user/pass/id.ext
        // SÉRIE: /series/user/pass/id.ext
        String category = "series".equals(streamTypeLocal) ? "series" : "movie";
        return base + category + "/" + user + "/" + pass + "/" + id + "." + ext;
    }

    /**
     * Returns the first argument that is not null, empty after trimming, or the literal text
     * "null", and returns it trimmed. Example: ("  ", "null", " a.jpg ") gives "a.jpg", and no
     * match gives null.
     */
    private String firstNonEmpty(String... values) {
        if (values == null) return null;
        for (String value : values) {
            if (value != null) {
                String trimmed = value.trim();
                if (!trimmed.isEmpty() && !"null".equalsIgnoreCase(trimmed)) return trimmed;
            }
        }
        return null;
    }

    /**
     * Finds the SeasonsItem whose seasonNumber equals mSelectedSeason. If none matches, it falls
     * back to the list position mSelectedSeason - 1. Example: mSelectedSeason 2 and three items
     * numbered 0, 1 and 3 give the item at index 1. Any exception yields null.
     */
    private SeasonsItem getSelectedSeasonItem() {
        try {
            if (mSeason == null || mSeason.getSeasons() == null || mSeason.getSeasons().isEmpty()) {
                return null;
            }
            for (SeasonsItem seasonItem : mSeason.getSeasons()) {
                if (seasonItem != null && seasonItem.getSeasonNumber() == mSelectedSeason) {
                    return seasonItem;
                }
            }
            int index = mSelectedSeason - 1;
            if (index >= 0 && index < mSeason.getSeasons().size()) {
                return mSeason.getSeasons().get(index);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Picks the series poster in order: the info cover, then the info movie image, then the stream
     * icon from the catalog. The catch still returns the stream icon.
     */
    private String getSeriesPosterFallback() {
        try {
            Info info = mSeason != null ? mSeason.getInfo() : null;
            return firstNonEmpty(
                    info != null ? info.getCover() : null,
                    info != null ? info.getMovieImage() : null,
                    mStream != null ? mStream.getStreamIcon() : null
            );
        } catch (Throwable ignored) {
            return mStream != null ? mStream.getStreamIcon() : null;
        }
    }

    /**
     * Only the first backdrop path is used, and it passes through firstNonEmpty, so a blank or
     * "null" entry gives null rather than an empty string.
     */
    private String getSeriesBackdropFallback() {
        try {
            Info info = mSeason != null ? mSeason.getInfo() : null;
            if (info != null && info.getBackdropPath() != null && !info.getBackdropPath().isEmpty()) {
                return firstNonEmpty(info.getBackdropPath().get(0));
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Prefers the large cover of the selected season over the normal one. It gives null when no
     * season matches or neither cover is set.
     */
    private String getSeasonPosterFallback() {
        try {
            SeasonsItem seasonItem = getSelectedSeasonItem();
            return firstNonEmpty(
                    seasonItem != null ? seasonItem.getCoverBig() : null,
                    seasonItem != null ? seasonItem.getCover() : null
            );
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * For an episode still, the episode's own movie image wins over its cover. A null episode or
     * missing info gives null.
     */
    private String getEpisodeStillFallback(JsonMember1Item episode) {
        try {
            if (episode != null && episode.getInfo() != null) {
                return firstNonEmpty(
                        episode.getInfo().getMovieImage(),
                        episode.getInfo().getCover()
                );
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * The URL path is chosen from mStreamType, not from the stream passed in, so episodes go to
     * the series path only because the screen's type is "series". With no URL, a toast is shown
     * and nothing starts.
     */
    private void goToPlayerActivity(Stream streamToPlay, ArrayList<Stream> playlist, int currentIndex, String episodeStill) {
        if (streamToPlay == null) return;

        String url = buildXtreamUrl(streamToPlay, mStreamType);
        if (StringUtils.isNullOrEmpty(url)) {
            Log.e("VodInfoActivity", "goToPlayerActivity: URL nula! id=" + (streamToPlay.getStreamId() != null ? streamToPlay.getStreamId() : -1) + " name=" + streamToPlay.getName() + " type=" + mStreamType);
            Toast.makeText(this, "Erro: conteúdo sem URL", Toast.LENGTH_SHORT).show();
            return;
        }

        android.content.Intent i = new android.content.Intent(this, PlayerVodActivity.class);
        i.putExtra("streamUrl", url);
        i.putExtra("title", streamToPlay.getName());
        i.putExtra("poster", streamToPlay.getStreamIcon());
        i.putExtra("series_poster", getSeriesPosterFallback());
        i.putExtra("series_backdrop", getSeriesBackdropFallback());
        i.putExtra("season_poster", getSeasonPosterFallback());
        i.putExtra("episode_still", firstNonEmpty(episodeStill));

        // Id do stream e posição salva para retomar a reprodução
        if (streamToPlay.getStreamId() != null) {
            int streamId = streamToPlay.getStreamId();
            i.putExtra("stream_id", streamId);

            // seek_to is sent only for a positive saved position, so a stream that was never
            // played, or whose saved position is 0, starts from the beginning.
            long savedPosition = VodResumeHelper.getSavedPositionForStream(this, streamId);
            if (savedPosition > 0) {
                i.putExtra("seek_to", savedPosition);
            }
        }

        // Tipo do conteúdo e contexto da série (título/poster/temporada).
        i.putExtra("stream_type", mStreamType);
        // The parent fields describe the title shown on this screen. For a movie, they repeat the
        // played stream's own id, name and icon.
        if (mStream != null && mStream.getStreamId() != null) {
            i.putExtra("parent_stream_id", mStream.getStreamId().intValue());
            i.putExtra("parent_stream_name", mStream.getName());
            i.putExtra("parent_stream_poster", mStream.getStreamIcon());
        }
        // season_number is sent for movies too, where it holds whatever mSelectedSeason holds, 1
        // unless changed.
        i.putExtra("season_number", mSelectedSeason);

        // current_window_index is the position of streamToPlay inside vod_playlist: 0 for a movie,
        // the episode index for a series.
        if (playlist != null && !playlist.isEmpty()) {
            i.putExtra("vod_playlist", playlist);
            i.putExtra("current_window_index", currentIndex);
        }

        startActivity(i);
    }

    /**
     * Fills the horizontal recommendation row. With a null stream it shows the whole catalog in
     * random order. Otherwise filterRecommendations narrows it to the stream's category, and any
     * failure there falls back to the shuffled catalog.
     */
    private void recomendacoes(final Stream stream) {
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        RecommendationAdapter adapter = new RecommendationAdapter();
        adapter.setRecommendationListener(this);
        adapter.hideTitle();

        ArrayList<Stream> todos = (mTodosStream != null) ? mTodosStream : new ArrayList<>();
        if (!todos.isEmpty()) {
            // shuffle reorders mTodosStream itself, not a copy, so the catalog order changes for
            // later readers too.
            Collections.shuffle(todos);
        }

        // The only call in this class, from carregarDadosAsync, passes null, so that call always
        // shows the shuffled full catalog.
        if (stream == null) {
            adapter.setData(todos);
        } else {
            ArrayList<Category> categorias = loadCategoriesForType(mStreamType);
            try {
                filterRecommendations(stream, adapter, categorias);
            } catch (Throwable t) {
                t.printStackTrace();
                adapter.setData(todos);
            }
        }
        mList.setLayoutManager(manager);
        mList.setHasFixedSize(true);
        mList.setAdapter(adapter);
    }

    /**
     * Reads the category list JSON for the type: first from the auth App's memory, then from the
     * "cat_series_json" or "cat_vod_json" preference. An empty or unparsable source gives an empty
     * list, which leaves getCategoryName without names to look up.
     */
    private ArrayList<Category> loadCategoriesForType(String type) {
        try {
            String json;
            br.com.fenvitia.jshtv.auth.App a = br.com.fenvitia.jshtv.auth.App.getInstance();
            if ("series".equals(type)) {
                json = a != null ? a.getCatSeriesJson() : null;
                if (StringUtils.isNullOrEmpty(json)) {
                    json = PreferenceHelper.getString("cat_series_json", null);
                }
            } else {
                json = a != null ? a.getCatVodJson() : null;
                if (StringUtils.isNullOrEmpty(json)) {
                    json = PreferenceHelper.getString("cat_vod_json", null);
                }
            }
            if (StringUtils.isNullOrEmpty(json)) return new ArrayList<>();
            Type t = new TypeToken<ArrayList<Category>>() {}.getType();
            ArrayList<Category> list = gson.fromJson(json, t);
            return list != null ? list : new ArrayList<>();
        } catch (Throwable t) {
            return new ArrayList<>();
        }
    }

    /**
     * Keeps catalog streams in the same category id as the given stream. When that category's name
     * has kids, adult or soap terms, it first also keeps only streams whose category name is among
     * the categories with those terms. Example: a stream in a kids category keeps only other
     * streams from kids-named categories, then from its exact category id.
     */
    public void filterRecommendations(final Stream stream, RecommendationAdapter adapter, final ArrayList<Category> categorias) throws Exception {

        String streamCategory = stream.getCategoryName(categorias);
        boolean hasKids = ParentalUtils.hasKidsTerms(streamCategory);
        boolean hasAdult = ParentalUtils.hasAdultTerms(streamCategory);
        // The soap check is a plain substring test on the category name with the localized
        // R.string.soap_term, unlike the kids and adult checks, which go through ParentalUtils.
        boolean hasSoap = streamCategory != null && streamCategory.contains(getResources().getString(R.string.soap_term));

        com.annimon.stream.Stream<Stream> streamItems = com.annimon.stream.Stream.of(mTodosStream);

        if (hasKids) {
            final List<String> kidsCategories = com.annimon.stream.Stream.of(categorias)
                    .filter(category -> ParentalUtils.hasKidsTerms(category.getCategoryName()))
                    .map(Category::getCategoryName)
                    .toList();
            streamItems = streamItems.filter(x -> kidsCategories.contains(x.getCategoryName(categorias)));
        }
        if (hasAdult) {
            final List<String> adultCategories = com.annimon.stream.Stream.of(categorias)
                    .filter(category -> ParentalUtils.hasAdultTerms(category.getCategoryName()))
                    .map(Category::getCategoryName)
                    .toList();
            streamItems = streamItems.filter(x -> adultCategories.contains(x.getCategoryName(categorias)));
        }
        if (hasSoap) {
            final List<String> soapCategories = com.annimon.stream.Stream.of(categorias)
                    .filter(category -> category.getCategoryName() != null && category.getCategoryName().contains(getResources().getString(R.string.soap_term)))
                    .map(Category::getCategoryName)
                    .toList();
            streamItems = streamItems.filter(x -> soapCategories.contains(x.getCategoryName(categorias)));
        }
        // Streams with no category id never match, and a stream with no category id itself gives
        // an empty row.
        ArrayList<Stream> filtro = streamItems
                .filter(a -> a.getCategoryId() != null && stream.getCategoryId() != null && a.getCategoryId().equals(stream.getCategoryId()))
                .collect(Collectors.toCollection(ArrayList::new));
        adapter.setData(filtro);
    }

    /**
     * Parses the cached catalog on a plain background thread, because the JSON can be large, and
     * then applies the result on the main thread. Series are mapped to Stream objects so both
     * types share one lookup and one recommendation path. An exception while parsing shows an
     * error toast and leaves the screen as it was.
     */
    private void carregarDadosAsync() {
        Log.d(TAG, "carregarDadosAsync: start id=" + mStreamId + " type=" + mStreamType);
        new Thread(() -> {
            try {
                ArrayList<Stream> listaFinal;
                Stream streamFinal;

                if ("series".equals(mStreamType)) {
                    List<Stream> all = loadSeriesAsStreamListFromApp();
                    listaFinal = new ArrayList<>(all);
                    streamFinal = findStreamById(all, mStreamId);
                } else {
                    List<Stream> all = loadVodListFromApp();
                    listaFinal = new ArrayList<>(all);
                    streamFinal = findStreamById(all, mStreamId);
                }

                // Fields are written only inside runOnUiThread, so the main thread never sees a
                // half-loaded catalog. If the id is not in the catalog, the screen closes after a
                // toast.
                runOnUiThread(() -> {
                    mTodosStream = listaFinal;
                    mStream = streamFinal;

                    if (mStream == null) {
                        Log.e(TAG, "carregarDadosAsync: stream não encontrado id=" + mStreamId);
                        Toast.makeText(this, "Conteúdo não encontrado", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    Log.d(TAG, "carregarDadosAsync: stream ok " + mStream.getName());

                    // The order matters: mTodosStream must be set before recomendacoes reads it,
                    // and mStream before configurarFavoritos, applyStreamDetails and
                    // updateResumeUi, which all return early when it is null.
                    recomendacoes(null);
                    configurarFavoritos();
                    applyStreamDetails();
                    updateResumeUi();

                    // Details are fetched by mStreamId, and their callbacks later fill plot, cast,
                    // images and, for series, the season and episode lists.
                    if (!"series".equals(mStreamType)) {
                        fetchVodInfoXtream(mStreamId);
                    } else {
                        fetchSeriesInfoXtream(mStreamId);
                    }

                    // Focus goes to the play button so a remote's OK starts playback at once.
                    if (mBtnFullscreen != null) mBtnFullscreen.requestFocus();
                });
            } catch (Throwable t) {
                Log.e(TAG, "carregarDadosAsync: erro", t);
                runOnUiThread(() -> Toast.makeText(this, "Erro ao carregar conteúdo", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    /**
     * Used by recommendationClicked to rerun the full load for the new mStreamId with the current
     * mStreamType.
     */
    private void carregarDados() {
        carregarDadosAsync();
    }

    /**
     * Uses the movie catalog JSON held by the auth App instance, falls back to the "vod_json"
     * preference, and returns an empty list when neither exists or parsing fails.
     */
    private List<Stream> loadVodListFromApp() {
        try {
            String json = null;
            br.com.fenvitia.jshtv.auth.App a = br.com.fenvitia.jshtv.auth.App.getInstance();
            if (a != null) json = a.getVodJson();
            if (StringUtils.isNullOrEmpty(json)) json = PreferenceHelper.getString("vod_json", null);
            if (StringUtils.isNullOrEmpty(json)) return new ArrayList<>();
            Type t = new TypeToken<List<Stream>>() {}.getType();
            List<Stream> list = gson.fromJson(json, t);
            return list != null ? list : new ArrayList<>();
        } catch (Throwable t) {
            return new ArrayList<>();
        }
    }

    /**
     * Reads the series catalog like loadVodListFromApp, from the App or "series_json", and
     * converts each Series to a Stream tagged "series". Items that fail conversion are skipped. A
     * parse error is logged and returns whatever was converted before it.
     */
    private List<Stream> loadSeriesAsStreamListFromApp() {
        List<Stream> out = new ArrayList<>();
        try {
            String json = null;
            br.com.fenvitia.jshtv.auth.App a = br.com.fenvitia.jshtv.auth.App.getInstance();
            if (a != null) json = a.getSeriesJson();
            if (StringUtils.isNullOrEmpty(json)) json = PreferenceHelper.getString("series_json", null);
            if (StringUtils.isNullOrEmpty(json)) return out;

            Type t = new TypeToken<List<Series>>() {}.getType();
            List<Series> list = gson.fromJson(json, t);
            if (list == null) return out;

            for (Series s : list) {
                Stream st = seriesToStreamSafe(s);
                if (st != null) {
                    st.setStreamType("series");
                    out.add(st);
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "loadSeriesAsStreamListFromApp: erro parse", t);
        }
        return out;
    }

    /**
     * Converte Series em Stream via reflexão, tentando nomes alternativos de getter.
     */
    private Stream seriesToStreamSafe(Series s) {
        // Example: a Series with no name getter returns "" from tryStr, so the stream gets an
        // empty name. An empty category id is not set, and a missing id leaves the stream id
        // unset, so findStreamById never matches that stream.
        if (s == null) return null;
        try {
            Stream st = new Stream();
            Integer id = tryInt(s, "getSeriesId", "getSeries_id", "getId");
            String name = tryStr(s, "getName", "getTitle");
            String cover = tryStr(s, "getCover", "getStreamIcon", "getPoster", "getMovieImage");
            String catId = tryStr(s, "getCategoryId", "getCategory_id");
            if (id != null) st.setStreamId(id);
            st.setName(name);
            st.setStreamIcon(cover);
            if (!StringUtils.isNullOrEmpty(catId)) st.setCategoryId(catId);
            st.setStreamType("series");
            return st;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Tries each getter name in order and returns the first non-null result. A numeric text result
     * is parsed. Example: "12" gives 12, while "abc" fails parsing and the next name is tried.
     * With no usable getter it returns null.
     */
    private Integer tryInt(Object o, String... methods) {
        for (String m : methods) {
            try {
                java.lang.reflect.Method mm = o.getClass().getMethod(m);
                Object v = mm.invoke(o);
                if (v instanceof Integer) return (Integer) v;
                if (v != null) return Integer.parseInt(String.valueOf(v));
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Unlike tryInt, it returns an empty string rather than null when no getter yields a value, so
     * callers see "" for a missing field.
     */
    private String tryStr(Object o, String... methods) {
        for (String m : methods) {
            try {
                java.lang.reflect.Method mm = o.getClass().getMethod(m);
                Object v = mm.invoke(o);
                if (v != null) return String.valueOf(v);
            } catch (Throwable ignored) {}
        }
        return "";
    }

    /**
     * Returns the first stream whose id equals the given id. Null entries and null ids are
     * skipped, and no match gives null.
     */
    private Stream findStreamById(List<Stream> list, int id) {
        if (list == null) return null;
        for (Stream s : list) {
            if (s == null) continue;
            try {
                if (s.getStreamId() != null && s.getStreamId() == id) return s;
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Calls get_vod_info on the io scheduler and handles the result on the main thread. A failure
     * is only logged, so plot and cast stay empty.
     */
    private void fetchVodInfoXtream(final int vodId) {
        if (xtreamApi == null) return;

        String username = PreferenceHelper.getSavedUser();
        String password = PreferenceHelper.getSavedPass();

        Log.d(TAG, "VodInfo START vodId=" + vodId);

        disposables.add(
                xtreamApi.getVodInfo(username, password, "get_vod_info", vodId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                info -> {
                                    Log.d(TAG, "VodInfo SUCCESS vodId=" + vodId);
                                    handleVodInfo(info);
                                },
                                throwable -> Log.e(TAG, "Erro ao carregar VodInfo (Xtream) vodId=" + vodId, throwable)
                        )
        );
    }

    /**
     * Same flow as fetchVodInfoXtream with get_series_info. A failure is only logged, so no season
     * or episode list appears.
     */
    private void fetchSeriesInfoXtream(final int seriesId) {
        if (xtreamApi == null) return;

        String username = PreferenceHelper.getSavedUser();
        String password = PreferenceHelper.getSavedPass();

        Log.d(TAG, "SeriesInfo START seriesId=" + seriesId);

        disposables.add(
                xtreamApi.getSeriesInfo(username, password, "get_series_info", seriesId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                season -> {
                                    Log.d(TAG, "SeriesInfo SUCCESS seriesId=" + seriesId);
                                    handleSeriesInfo(season);
                                },
                                throwable -> Log.e(TAG, "Erro ao carregar SeriesInfo (Xtream)", throwable)
                        )
        );
    }

    /**
     * Each call creates its own OkHttpClient with default settings. The Gson converter maps the
     * player_api JSON into Info and Season, and the RxJava2 adapter lets the interface return
     * Single. Any exception, such as a base URL that Retrofit cannot parse, gives null.
     */
    private XtreamApi buildXtreamApi() {
        try {
            // Base do painel: KEY_PANEL_DNS
            String baseUrl = PreferenceHelper.getString("panel_dns", null);
            if (StringUtils.isNullOrEmpty(baseUrl)) {
                Log.e(TAG, "buildXtreamApi: base url vazia (KEY_PANEL_DNS).");
                return null;
            }
            // Retrofit rejects a base URL that does not end in "/", so the slash is added. As in
            // buildXtreamUrl, "player_api.php" is stripped first.
            baseUrl = baseUrl.replace("player_api.php", "");
            if (!baseUrl.endsWith("/")) baseUrl += "/";

            OkHttpClient client = new OkHttpClient.Builder().build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            return retrofit.create(XtreamApi.class);
        } catch (Throwable t) {
            Log.e(TAG, "buildXtreamApi: erro", t);
            return null;
        }
    }

    /**
     * Fills the movie text fields from the get_vod_info response and loads its poster. If the
     * response has a TMDB id, it also asks TMDB for extra slider images.
     */
    public void handleVodInfo(p001a.p002b.iptvplayerbase.Model.xtream.Info info) throws Exception {
        Info_ infoMovie = info != null ? info.getInfo() : null;

        if(infoMovie != null && infoMovie.getTmdbId() != null){

            // The real work is in doOnSuccess and doOnError, and the final subscribe has empty
            // consumers only to start the chain. observeOn the main thread lets handleTmdbImages
            // touch the slider.
            disposables.add(ApiManager.getInstanceTmdb(this).buscarImagensFilmesPorTmdb(infoMovie.getTmdbId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.computation())
                    .doOnSuccess(new Consumer<Images>() {
                        @Override
                        public void accept(Images obj) throws Exception {
                            handleTmdbImages(obj);
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable obj) throws Exception {
                            handleTmdbError(obj);
                        }
                    })
                    .subscribe(obj -> {}, obj -> {}));
        }

        // "0000" marks a missing year. Example: "2019-05-03" gives "2019 - Drama", while a missing
        // date gives "0000 - Drama", which the replace turns into "Drama".
        String date = "0000";
        if (infoMovie != null && infoMovie.getReleasedate() != null && !"null".equals(infoMovie.getReleasedate())) {
            String[] sp = infoMovie.getReleasedate().split("-");
            if (sp.length > 0) date = sp[0];
        }

        String text = String.format(Locale.US, "%s - %s", date, infoMovie != null ? infoMovie.getGenre() : "");
        mInfo.setText(text.replace("0000 - ", ""));
        mSinopsys.setText(infoMovie != null ? infoMovie.getPlot() : "");
        mDirectors.setText(infoMovie != null ? infoMovie.getDirector() : "");
        mActors.setText(infoMovie != null ? infoMovie.getCast() : "");

        // With no movie image, the poster view keeps what it had, such as the placeholder set by
        // recommendationClicked.
        if (infoMovie != null && !StringUtils.isNullOrEmpty(infoMovie.getMovieImage())) {
            Picasso.get().load(infoMovie.getMovieImage()).placeholder(R.drawable.bg_placehoder).into(mInfoPoster);
        }
    }

    /**
     * Appends backdrop URLs and then poster URLs after whatever images already holds, without
     * removing duplicates, and rebuilds the slider from the combined list.
     */
    public void handleTmdbImages(Images imagesTmdb) throws Exception {
        if(imagesTmdb == null) return;

        images.addAll(
                com.annimon.stream.Stream.of(imagesTmdb.getBackdrops())
                        .map(new Function<BackdropsItem, String>() {
                            @Override
                            public String apply(BackdropsItem backdropsItem) {
                                return backdropsItem.getImageUrl();
                            }
                        })
                        .collect(Collectors.toCollection(ArrayList::new))
        );
        images.addAll(
                com.annimon.stream.Stream.of(imagesTmdb.getPosters())
                        .map(new Function<PostersItem, String>() {
                            @Override
                            public String apply(PostersItem postersItem) {
                                return postersItem.getImageUrl();
                            }
                        })
                        .collect(Collectors.toCollection(ArrayList::new))
        );
        mostrarImagensDoStream();
    }

    /**
     * Only logs. The slider keeps the images it already had.
     */
    public void handleTmdbError(Throwable throwable) throws Exception {
        CLog.e(getClass().getSimpleName(), "tmdbImages", throwable.getMessage() != null ? throwable.getMessage() : "Error ", throwable);
    }

    /**
     * Fills the series text fields, restores the last chosen season, builds the season and episode
     * lists, and replaces the slider images. Without episodes, it shows a dialog instead.
     */
    public void handleSeriesInfo(Season season) throws Exception {
        // Stored before the null check, so a response without episodes still reaches later calls,
        // which then return early on getEpisodes() == null.
        this.mSeason = season;

        if (season == null || season.getEpisodes() == null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.no_episodes)
                    .setMessage(R.string.no_episodes_added_please_try_again_latter)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }

        Info info = season.getInfo();
        String date = "0000";
        if (info != null && info.getReleaseDate() != null && !"null".equals(info.getReleaseDate())) {
            String[] sp = info.getReleaseDate().split("-");
            if (sp.length > 0) date = sp[0];
        }

        // The year and genre line follows the same "0000" rule as in handleVodInfo.
        String text = String.format(Locale.US, "%s - %s", date, info != null ? info.getGenre() : "");
        mInfo.setText(text.replace("0000 - ", ""));
        mSinopsys.setText(info != null ? info.getPlot() : "");
        mDirectors.setText(info != null ? info.getDirector() : "");
        mActors.setText(info != null ? info.getCast() : "");

        // Restored before loadSeasons and loadEpisodes so both open on the season saved by
        // playEpisodeByLabel. Default is 1.
        mSelectedSeason = mSharedPreferences.getInt(String.format(Locale.US, "seasonSeries%s", mStream.getStreamId()), 1);
        loadSeasons(season);
        loadEpisodes(season, mSelectedSeason);

        // The list is cleared and rebuilt. Example: icon I, series cover C and two season big
        // covers S1 and S2 give [I, C, S1, S2], since the icon is put at index 0 last.
        images.clear();
        if (info != null && !StringUtils.isNullOrEmpty(info.getCover())) images.add(info.getCover());
        if (season.getSeasons() != null && season.getSeasons().size() > 0) {
            images.addAll(com.annimon.stream.Stream.of(season.getSeasons())
                    .filter(s -> s != null && s.getCoverBig() != null)
                    .map(SeasonsItem::getCoverBig)
                    .collect(Collectors.toCollection(ArrayList::new)));
        }
        if (mStream != null && !StringUtils.isNullOrEmpty(mStream.getStreamIcon())) {
            images.add(0, mStream.getStreamIcon());
        }
        mostrarImagensDoStream();
    }

    /**
     * Shows the catalog name as both titles and adds the catalog icon to the slider. The contains
     * check keeps the icon from appearing twice when the same title is applied again.
     */
    public void applyStreamDetails() {
        if (mStream == null) return;
        mTitle.setText(mStream.getName());
        mInfoTitle.setText(mStream.getName());
        updateResumeUi();
        if (!StringUtils.isNullOrEmpty(mStream.getStreamIcon())) {
            if (!images.contains(mStream.getStreamIcon())) images.add(mStream.getStreamIcon());
            mostrarImagensDoStream();
        }
    }

    /**
     * Chooses the play button label. For a series, it shows "Continuar assistindo" only when the
     * last series resume entry belongs to this series; for a movie, it checks the saved position
     * of this stream.
     */
    private void updateResumeUi() {
        if (mBtnFullscreen == null || mStream == null || mStream.getStreamId() == null) return;

        if ("series".equals(mStreamType)) {
            mBtnFullscreen.setVisibility(View.VISIBLE);
            VodResumeHelper.ResumeEntry entry = VodResumeHelper.getLastSeriesResume(this);
            if (entry != null && entry.parentStreamId == mStream.getStreamId()) {
                mBtnFullscreen.setText("Continuar assistindo");
            } else {
                mBtnFullscreen.setText(getString(R.string.play_now));
            }
            return;
        }

        long savedPosition = VodResumeHelper.getSavedPositionForStream(this, mStream.getStreamId());
        // A saved position of 5000 or less counts as not started and keeps the play-now label.
        mBtnFullscreen.setText(savedPosition > 5000 ? "Continuar assistindo" : getString(R.string.play_now));
    }

    /**
     * Builds a new SliderAdapter from the whole images list on every call. Each SliderItem gets an
     * empty first argument and the URL, and auto-cycling restarts. It does nothing if the layout
     * has no slideshow view.
     */
    private void mostrarImagensDoStream() {
        SliderView slideshowContainer = findViewById(R.id.slideshow);
        if (slideshowContainer == null) return;

        SliderAdapter adapter = new SliderAdapter(this);
        slideshowContainer.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        slideshowContainer.setIndicatorAnimation(IndicatorAnimationType.WORM);

        adapter.renewItems(
                com.annimon.stream.Stream.of(images)
                        .map(i -> new SliderItem("", i))
                        .toList()
        );
        slideshowContainer.setSliderAdapter(adapter);
        slideshowContainer.startAutoCycle();
    }

    /**
     * Plays an episode by its one-based place in the episode list of mSelectedSeason. It saves
     * that episode and season, builds the season playlist, opens the player and marks both the
     * series and the episode as watched.
     */
    private void playEpisodeByLabel(int episodeNumberOneBased) {
        int episodeIndex = episodeNumberOneBased - 1;

        if (mSeason == null || mSeason.getEpisodes() == null) return;
        List<JsonMember1Item> list = mSeason.getEpisodes().obterEpisodePelaTemporada(mSelectedSeason - 1);
        // Example: label 3 becomes index 2, and a season with only two episodes makes the call
        // return silently without saving anything.
        if (list == null || list.size() <= episodeIndex || list.get(episodeIndex) == null) return;

        SharedPreferences.Editor edit = mSharedPreferences.edit();
        // These are saved before playback so a later tocarNoVlc fallback and loadEpisodes restore
        // the same episode and season, under the series id as VodResumeHelper writes them.
        edit.putInt(String.format(Locale.US, "episodeSeries%s", mStream.getStreamId()), episodeIndex);
        edit.putInt(String.format(Locale.US, "seasonSeries%s", mStream.getStreamId()), mSelectedSeason);
        edit.apply();

        JsonMember1Item current = list.get(episodeIndex);
        Stream streamToPlay = current.convertToStream();
        streamToPlay.setStreamType("series");

        // Every episode of the season goes into the playlist in list order, so the player can move
        // between them. episodeIndex then points at the chosen one.
        ArrayList<Stream> playlist = new ArrayList<>();
        for (JsonMember1Item it : list) {
            Stream st = it.convertToStream();
            st.setStreamType("series");
            playlist.add(st);
        }

        // The URL is checked here so a failing episode gets its own toast before
        // goToPlayerActivity, which builds the URL again from mStreamType.
        String streamUrl = buildXtreamUrl(streamToPlay, "series");
        if (StringUtils.isNullOrEmpty(streamUrl)) {
            Log.e(TAG, "playEpisodeByLabel: episódio sem URL! ep=" + episodeNumberOneBased + " season=" + mSelectedSeason);
            Toast.makeText(this, "Erro: episódio sem URL", Toast.LENGTH_SHORT).show();
            return;
        }

        goToPlayerActivity(streamToPlay, playlist, episodeIndex, getEpisodeStillFallback(current));
        // Refreshes the label right away, since the player may already have written a resume entry
        // for this series.
        updateResumeUi();

        // Marca série e episódio como assistidos: localmente e no PlayerIptv
        try {
            if (mStream != null && mStream.getStreamId() != null) {
                mSharedPreferences.edit().putLong("watched_" + mStream.getStreamId(), System.currentTimeMillis()).apply();
                HomeShortcutDataHelper.markRecent(this, mStream);
                if (mPlayerIptv != null) {
                    mPlayerIptv.streamWatched(mStream.getStreamId())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                            .subscribe(() -> {}, err -> {});
                }
            }
            // The episode is also marked under its own id, so recent lists and the watched time
            // see both the series and the episode.
            if (streamToPlay != null && streamToPlay.getStreamId() != null) {
                mSharedPreferences.edit().putLong("watched_" + streamToPlay.getStreamId(), System.currentTimeMillis()).apply();
                HomeShortcutDataHelper.markRecent(this, streamToPlay);
                if (mPlayerIptv != null) {
                    mPlayerIptv.streamWatched(streamToPlay.getStreamId())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                            .subscribe(() -> {}, err -> {});
                }
            }
        } catch (Throwable ignored) {

        }
    }

    @Override
    public void changeEpisode(String type, int position) {
        // Adapter positions are zero-based. For the "season" list, the position names the season
        // through loadSeasons' own order, since seasons may start at 0 or skip a number. For
        // episodes, it becomes the one-based label that playEpisodeByLabel expects.
        int pos = position + 1;
        if ("season".equals(type)) {
            // Example: episodes from seasons 0, 1 and 3 give distinct values [0, 1, 3], in the
            // same first-seen order that loadSeasons uses, so clicking position 2 selects season
            // 3.
            pos = com.annimon.stream.Stream.of(mSeason.getEpisodes().obterEpisodesDisponiveis()).map(JsonMember1Item::getSeason).distinct().toList().get(position);
            // The list is hidden until loadEpisodes shows it again with the new season's episodes.
            // mSelectedSeason is set afterward, and loadEpisodes takes the season from its
            // argument, so the order does not change what is shown.
            mListEpisodes.setVisibility(View.GONE);
            loadEpisodes(mSeason, pos);
            mSelectedSeason = pos;
        } else {
            // Episode clicks arrive here through the wrapper listener from loadEpisodes, with type
            // "episodes".
            playEpisodeByLabel(pos);
        }
    }

    /**
     * Reloads the screen for another title of the same type in place: it clears text, poster and
     * lists, then reruns the catalog load for the new id.
     */
    @Override
    public void recommendationClicked(int streamId) {
        // A new list is assigned rather than cleared, so the next slider starts empty.
        images = new ArrayList<>();
        mStreamId = streamId;

        // Emptying the old episode adapter keeps stale episode numbers from showing before the new
        // details arrive.
        if (mNumberEpisodeAdapter != null) mNumberEpisodeAdapter.clear();

        mInfoPoster.setImageResource(R.drawable.bg_placehoder);
        mInfo.setText("");
        mActors.setText("");
        mDirectors.setText("");
        mInfoTitle.setText("");
        mSinopsys.setText("");

        mListSeasons.setVisibility(View.GONE);
        mListEpisodes.setVisibility(View.GONE);

        carregarDados();
    }

    /**
     * Lists "EP n" labels for every available episode whose season equals season_, in the order
     * obterEpisodesDisponiveis returns them. The adapter is replaced each time.
     */
    private void loadEpisodes(Season season, final int season_) {
        if (season == null || season.getEpisodes() == null) return;

        ArrayList<String> episodes = new ArrayList<>();
        final ArrayList<String> finalEpisodes = episodes;

        com.annimon.stream.Stream.of(season.getEpisodes().obterEpisodesDisponiveis())
                .forEach(new com.annimon.stream.function.Consumer<JsonMember1Item>() {
                    @Override
                    public void accept(JsonMember1Item member) {
                        if (member == null) return;
                        if (member.getSeason() == season_) {
                            finalEpisodes.add(String.format(Locale.US, "EP %d", member.getEpisodeNum()));
                        }
                    }
                });

        // The saved episode index is marked whatever season is shown, and 0 is marked when nothing
        // was saved.
        int selectedEpisode = mSharedPreferences.getInt(String.format(Locale.US, "episodeSeries%s", mStream.getStreamId()), 0);

        // runOnUiThread runs the block at once when already on the main thread, which is where
        // handleSeriesInfo and changeEpisode call from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNumberEpisodeAdapter = new NumberEpisodeAdapter();
                mNumberEpisodeAdapter.setData(finalEpisodes);
                // Wraps the activity so episode clicks reach changeEpisode with type "episodes"
                // and go to the playback branch.
                mNumberEpisodeAdapter.setChangeEpisodeListener("episodes", new IChangeEpisodeListener() {
                    @Override
                    public void changeEpisode(String typeListerner, int positionListener) {
                        VodInfoActivity.this.changeEpisode(typeListerner, positionListener);
                    }
                });
                mNumberEpisodeAdapter.setSelectedPosition(selectedEpisode);

                LinearLayoutManager manager = new LinearLayoutManager(VodInfoActivity.this, RecyclerView.HORIZONTAL, false);
                mListEpisodes.setHasFixedSize(true);
                mListEpisodes.setLayoutManager(manager);
                mListEpisodes.setAdapter(mNumberEpisodeAdapter);
                mListEpisodes.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds one "Temporada n" label per distinct season number among the available episodes, in
     * first-seen order. changeEpisode relies on this same order to turn a clicked position back
     * into a season number.
     */
    private void loadSeasons(Season season) {
        if (season == null || season.getEpisodes() == null) return;

        ArrayList<String> temporadas = new ArrayList<>();
        final ArrayList<String> finalEpisodes = temporadas;

        com.annimon.stream.Stream.of(season.getEpisodes().obterEpisodesDisponiveis())
                .distinctBy(new Function<JsonMember1Item, Integer>() {
                    @Override
                    public Integer apply(JsonMember1Item member) {
                        return member.getSeason();
                    }
                })
                .forEach(new com.annimon.stream.function.Consumer<JsonMember1Item>() {
                    @Override
                    public void accept(JsonMember1Item member) {
                        if (member == null) return;
                        finalEpisodes.add(String.format(Locale.US, "Temporada %d", member.getSeason()));
                    }
                });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNumberSeasonAdapter = new NumberEpisodeAdapter();
                mNumberSeasonAdapter.setData(finalEpisodes);
                mNumberSeasonAdapter.setChangeEpisodeListener("season", VodInfoActivity.this);
                // The mark goes on mSelectedSeason's own label, wherever it stands in the list.
                mNumberSeasonAdapter.setSelectedPosition(finalEpisodes.indexOf(String.format(Locale.US, "Temporada %d", mSelectedSeason)));

                LinearLayoutManager manager = new LinearLayoutManager(VodInfoActivity.this, RecyclerView.HORIZONTAL, false);
                mListSeasons.setHasFixedSize(true);
                mListSeasons.setLayoutManager(manager);
                mListSeasons.setAdapter(mNumberSeasonAdapter);
                mListSeasons.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Both calls go to player_api.php under the Retrofit base URL, with the action chosen by a
     * query parameter. Example: getVodInfo(u, p, "get_vod_info", 42) requests
     * player_api.php?username=u&password=p&action=get_vod_info&vod_id=42.
     */
    interface XtreamApi {
        @GET("player_api.php")
        Single<p001a.p002b.iptvplayerbase.Model.xtream.Info> getVodInfo(
                @Query("username") String username,
                @Query("password") String password,
                @Query("action") String action,
                @Query("vod_id") int vodId
        );

        @GET("player_api.php")
        Single<Season> getSeriesInfo(
                @Query("username") String username,
                @Query("password") String password,
                @Query("action") String action,
                @Query("series_id") int seriesId
        );
    }


    /**
     * Checks whether the id is in the JSON array stored under the type's key. A missing key reads
     * as "[]" and any parse failure counts as not a favorite.
     */
    private boolean isFavoritedLocal(int streamId, String type) {
        try {
            String key = "series".equals(type) ? PREF_FAV_SERIES : PREF_FAV_VOD;
            String json = mSharedPreferences.getString(key, "[]");
            Type t = new TypeToken<List<Integer>>() {}.getType();
            List<Integer> list = gson.fromJson(json, t);
            if (list == null) list = new ArrayList<>();
            return list.contains(streamId);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Toggles the id in the local favorite list, updates the button label and mStreamJaFavoritado,
     * asks PlayerIptv to add or remove the favorite remotely, and mirrors the new state to the
     * home shortcuts. Remote errors are dropped, and local failures are only printed.
     */
    private void toggleFavoriteLocal(int streamId, String type) {
        try {
            String key = "series".equals(type) ? PREF_FAV_SERIES : PREF_FAV_VOD;
            String json = mSharedPreferences.getString(key, "[]");
            Type t = new TypeToken<List<Integer>>() {}.getType();
            List<Integer> list = gson.fromJson(json, t);
            if (list == null) list = new ArrayList<>();

            // Local: alterna o favorito e o texto do botão
            if (list.contains((Integer) streamId)) {
                list.remove((Integer) streamId);
                mStreamJaFavoritado = false;
                mBtnFavorite.setText(getResources().getString(R.string.favorite));
                // Serviço: remove favorito remoto
                if (mPlayerIptv != null && mStream != null) {
                    mPlayerIptv.removeFavorite(mStream)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                            .subscribe(() -> {}, err -> {});
                }


            } else {
                list.add((Integer) streamId);
                mStreamJaFavoritado = true;
                mBtnFavorite.setText(getResources().getString(R.string.unfavorite));
                // Serviço: adiciona favorito remoto
                if (mPlayerIptv != null && mStream != null) {
                    mPlayerIptv.addFavorite(mStream)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                            .subscribe(() -> {}, err -> {});
                }


            }
            // The whole list is written back as JSON after the change, and setFavorite receives
            // the new state, not the old one.
            mSharedPreferences.edit().putString(key, gson.toJson(list)).apply();
            if (mStream != null) {
                HomeShortcutDataHelper.setFavorite(this, mStream, mStreamJaFavoritado);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }
}
