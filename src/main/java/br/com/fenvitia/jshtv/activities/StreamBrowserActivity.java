/*
 * Shows a category panel and a paged list of VOD or series entries, driven by a remote control.
 * onCreate reads the intent extras and binds the views, then loadDataFromSavedJson parses the
 * stream and category JSON on a background thread. Back on the UI thread it builds the category
 * adapter and calls loadStreams, which filters on another worker thread; filterStreams posts its
 * result back, and only the latest request is shown, through showFragmentStreams. mBaseStreams and
 * mCategories are written by the loader thread and later read by the filter threads; mStreams,
 * mActualPage and mTotalPages are changed only on the UI thread. Key handling pages through
 * results counted as ten items per page, shows or hides the panel, and jumps to a typed page
 * number.
 */
package br.com.fenvitia.jshtv.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.adapters.CategoriesBrowserAdapter;
import br.com.fenvitia.jshtv.auth.App;
import br.com.fenvitia.jshtv.auth.PreferenceHelper;
import br.com.fenvitia.jshtv.fragments.StreamBrowserListFragment;
import br.com.fenvitia.jshtv.interfaces.ICategoryStreamBrowserClickListener;
import br.com.fenvitia.jshtv.interfaces.ITileFocusedListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import p001a.p002b.iptvplayerbase.Model.xtream.Category;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.Model.xtream.series.Series;
import p001a.p002b.iptvplayerbase.Utils.ParentalUtils;
import p001a.p002b.iptvplayerbase.Utils.StringUtils;

public class StreamBrowserActivity extends BaseActivity {
    private static final String TAG = "StreamBrowserActivity";
    /**
     * Label of the synthetic category that lists streams with saved playback progress.
     * filterStreams matches it case-insensitively, so changing it here changes both the panel
     * entry and the filter that reacts to it.
     */
    private static final String CATEGORY_CONTINUE_WATCHING = "Continuar assistindo";
    /**
     * SharedPreferences key holding a Gson JSON array of integer stream ids, read when "Favoritos"
     * is chosen; series keep a separate list under the next key.
     */
    private static final String PREF_FAV_VOD = "fav_vod_ids";
    private static final String PREF_FAV_SERIES = "fav_series_ids";
    /**
     * Value of the "order" extra that keeps only streams whose name or category passes
     * ParentalUtils.hasNewContentTerm.
     */
    public static final int ORDER_THIS_YEAR = 200;
    /**
     * Value of the "order" extra that sorts the filtered list by getAddAsInt in descending order,
     * largest value first.
     */
    public static final int ORDER_ADDED = 201;

    private ListView mListCategorias;
    private LinearLayout mPanelCategories;
    private LinearLayout mDigitedLayout;
    private TextView mDigited;
    private ImageView mLoading;
    private LinearLayout mMainLayout;
    private ImageView mIndicatorPanelCategoryVisibility;
    private TextView mCategoryName;
    private TextView mPageIndicator;
    private ImageButton mFilterBtn;
    private ImageButton mSearchBtn;

    private CategoriesBrowserAdapter mCategoriesAdapter;
    private StreamBrowserListFragment mFragment;
    private FragmentManager mFragmentManager;

    private String mStreamType;
    private String mCategorySelected;
    private ArrayList<Category> mCategories = new ArrayList<>();
    private ArrayList<Stream> mBaseStreams = new ArrayList<>();
    private ArrayList<Stream> mStreams = new ArrayList<>();
    private boolean mIsKids = false;
    private boolean mIsSoap = false;
    private SharedPreferences mSharedPreferences;

    /**
     * Panel width in pixels, used as the X offset of the main layout while the panel shows; 500
     * applies only until the global layout listener measures the real width.
     */
    private int mPanelCategoriasWidth = 500;
    /**
     * Tile index reported by the fragment's focus listener; onKeyDown reads it to decide when to
     * change pages and when LEFT reopens the panel.
     */
    private int mActualPosition = 0;
    /**
     * Zero-based index of the page shown; showFragmentStreams clamps it to the range 0 to
     * mTotalPages - 1.
     */
    private int mActualPage = 0;
    private int mTotalPages = 1;
    private int mOrderStreams = 0;
    /**
     * Category of the most recent loadStreams call, where null means all. The UI callback in
     * filterStreams compares against it, so a slower result for an earlier request does not
     * replace a newer one.
     */
    private String mRequestedCategory;

    /**
     * Digits typed on the remote; they collect here until the timer in delayChannelIndicator turns
     * them into a page number.
     */
    String numeroDigitado = "";
    int rightPressed = 0;
    private Runnable runnable = null;
    /**
     * Created when the activity is constructed on the UI thread, so the page-jump runnable also
     * runs on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_browser);

        // Without extras, or without a streamType, there is nothing to browse, so the activity
        // closes before any view is bound.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        // "series" selects the series JSON and the series keys for favourites and progress; any
        // other non-null value is handled as VOD.
        mStreamType = extras.getString("streamType", null);
        mCategorySelected = extras.getString("categorySelected", null);
        mIsKids = extras.getBoolean("isKid", false);
        mIsSoap = extras.getBoolean("isSoap", false);
        // 0 keeps the loaded order; ORDER_THIS_YEAR and ORDER_ADDED change the filtering or
        // sorting in filterStreams.
        mOrderStreams = extras.getInt("order", 0);

        if (mStreamType == null) {
            finish();
            return;
        }

        // Initialised before loadDataFromSavedJson starts, because its thread falls back to
        // PreferenceHelper for the JSON.
        PreferenceHelper.init(getApplicationContext());
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        mMainLayout = findViewById(R.id.main_layout);
        mPanelCategories = findViewById(R.id.panel_categories);
        mListCategorias = findViewById(R.id.list_categories);
        mFilterBtn = findViewById(R.id.btn_filter);
        mSearchBtn = findViewById(R.id.btn_search);
        mIndicatorPanelCategoryVisibility = findViewById(R.id.indicator_visibility_panel);
        mCategoryName = findViewById(R.id.category_name);
        mPageIndicator = findViewById(R.id.page_indicator);
        mLoading = findViewById(R.id.loading);
        mDigitedLayout = findViewById(R.id.digited_layout);
        mDigited = findViewById(R.id.digited);

        mPanelCategories.setVisibility(View.VISIBLE);
        mListCategorias.setItemsCanFocus(true);
        mListCategorias.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Runs on every layout pass, so the offset follows the measured width; the main layout is
        // shifted right only while the panel is visible. Example: a panel measured at 420 px puts
        // the main layout at x = 420.
        mPanelCategories.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mPanelCategoriasWidth = mPanelCategories.getWidth();
                mMainLayout.setX(mPanelCategories.getVisibility() == View.VISIBLE ? mPanelCategoriasWidth : 0);
            }
        });

        setupFullscreen();
        // The categories and the first page appear later through runOnUiThread, so every view used
        // there has to be bound before this call.
        loadDataFromSavedJson();

        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StreamBrowserActivity.this, SearchStreamActivity.class);
                intent.putExtra("streamType", mStreamType);
                intent.putExtra("isKids", mIsKids);
                intent.putExtra("isSoap", mIsSoap);
                startActivity(intent);
            }
        });

        if (mCategorySelected == null) {
            mCategorySelected = null;
        }
        mCategoryName.setText(mCategorySelected != null ? mCategorySelected : getString(R.string.all));
        // The loading dots animate until the UI callback in filterStreams hides the view.
        mLoading.setBackgroundResource(R.drawable.load_dots_anim);
        ((AnimationDrawable) mLoading.getBackground()).start();
        mListCategorias.requestFocus();
    }

    /**
     * Each source is tried first from App's in-memory copy and then from PreferenceHelper when
     * that copy is null or empty. A parse failure is logged and leaves the list empty instead of
     * stopping the load. The UI thread is reached only after both lists have been replaced.
     */
    private void loadDataFromSavedJson() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSeries = "series".equals(mStreamType);
                Gson gson = new Gson();
                String streamsJson = null;

                if (App.getInstance() != null) {
                    App app = App.getInstance();
                    streamsJson = isSeries ? app.getSeriesJson() : app.getVodJson();
                }
                if (streamsJson == null || streamsJson.isEmpty()) {
                    streamsJson = PreferenceHelper.getString(isSeries ? "series_json" : "vod_json", null);
                }

                mBaseStreams = new ArrayList<>();
                if (streamsJson != null && !streamsJson.isEmpty()) {
                    try {
                        // Series are converted to Stream so the rest of the screen handles one
                        // type; the series id becomes the stream id, which is why the series
                        // favourite and progress lookups also go through getStreamId.
                        if (isSeries) {
                            Type type = new TypeToken<List<Series>>() {}.getType();
                            List<Series> seriesList = gson.fromJson(streamsJson, type);
                            if (seriesList != null) {
                                for (Series series : seriesList) {
                                    Stream s = new Stream();
                                    s.setStreamId(series.getSeriesId());
                                    s.setName(series.getName());
                                    s.setStreamIcon(series.getCover());
                                    s.setCategoryId(series.getCategoryId());
                                    s.setStreamType("series");
                                    mBaseStreams.add(s);
                                }
                            }
                        } else {
                            Type type = new TypeToken<List<Stream>>() {}.getType();
                            List<Stream> streams = gson.fromJson(streamsJson, type);
                            if (streams != null) mBaseStreams.addAll(streams);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Erro parse streams", e);
                    }
                }

                String catJson = null;
                if (App.getInstance() != null) {
                    App app = App.getInstance();
                    catJson = isSeries ? app.getCatSeriesJson() : app.getCatVodJson();
                }
                if (catJson == null || catJson.isEmpty()) {
                    catJson = PreferenceHelper.getString(isSeries ? "cat_series_json" : "cat_vod_json", null);
                }

                // Categories follow the same order of sources as the streams: App first, then the
                // stored "cat_series_json" or "cat_vod_json".
                mCategories = new ArrayList<>();
                if (catJson != null && !catJson.isEmpty()) {
                    try {
                        Type type = new TypeToken<List<Category>>() {}.getType();
                        List<Category> cats = gson.fromJson(catJson, type);
                        if (cats != null) mCategories.addAll(cats);
                    } catch (Exception e) {
                        Log.e(TAG, "Erro parse categorias", e);
                    }
                }

                // The adapter and the first filter touch views, so they run on the UI thread once
                // the lists are set.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupCategoriesAdapter();
                        loadStreams(mCategorySelected);
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the panel labels from mCategories. Null or blank names are dropped, and so are adult,
     * non-kids or non-soap categories when the matching flag is set. The "NOVELA | " prefix is
     * removed for display, and filterStreams removes it the same way when it maps a label back to
     * an id.
     */
    private void setupCategoriesAdapter() {
        if (mCategories == null) mCategories = new ArrayList<>();

        ArrayList<String> nomesCategorias = new ArrayList<>();
        boolean blockAdult = isAdultBlockingEnabled();
        for (Category cat : mCategories) {
            if (cat == null || StringUtils.isNullOrEmpty(cat.getCategoryName())) continue;

            String name = cat.getCategoryName();
            String cleanName = name.replace("NOVELA | ", "");
            // The raw name is tested, not cleanName, so the "NOVELA" text is still there for the
            // soap check below.
            if (blockAdult && ParentalUtils.hasAdultTerms(name)) {
                continue;
            }
            if (mIsKids && !isKidsCategoryName(name)) {
                continue;
            }
            if (mIsSoap && !name.contains("NOVELA")) {
                continue;
            }
            nomesCategorias.add(cleanName);
        }

        if (!nomesCategorias.contains("Todos")) {
            nomesCategorias.add(0, "Todos");
        }
        if (!nomesCategorias.contains(CATEGORY_CONTINUE_WATCHING)) {
            nomesCategorias.add(Math.min(1, nomesCategorias.size()), CATEGORY_CONTINUE_WATCHING);
        }
        if (!nomesCategorias.contains("Favoritos")) {
            nomesCategorias.add(Math.min(2, nomesCategorias.size()), "Favoritos");
        }

        mCategoriesAdapter = new CategoriesBrowserAdapter(nomesCategorias);
        mCategoriesAdapter.setClickListener(new ICategoryStreamBrowserClickListener() {
            @Override
            public void clicked(String categoryName) {
                // Choosing a category always restarts at the first page and tile.
                mActualPosition = 0;
                mActualPage = 0;
                // Ao clicar, enviamos o nome para o filterStreams
                loadStreams("Todos".equalsIgnoreCase(categoryName) ? null : categoryName);
                visibilidadePaineisCategorias(false);
            }
        });
        mListCategorias.setAdapter(mCategoriesAdapter);
        // The request in onCreate found the list still empty.
        mListCategorias.requestFocus();
    }

    /**
     * Records the request, updates the label and spinner on the UI thread, then filters on a new
     * thread. Overlapping calls each start their own thread, and mRequestedCategory decides which
     * result is shown. On an exception only the spinner is hidden, so the previous page stays on
     * screen.
     */
    private void loadStreams(final String categoryName) {
        mRequestedCategory = categoryName;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoading.setVisibility(View.VISIBLE);
                String label = categoryName == null ? getString(R.string.all) : categoryName;
                mCategoryName.setText(label);
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    filterStreams(categoryName);
                } catch (Exception e) {
                    Log.e(TAG, "Erro filtering streams", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoading.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reads the "parental" preference, which defaults to true when unset, and also returns true if
     * reading fails; adult filtering is off only when the stored value is false.
     */
    private boolean isAdultBlockingEnabled() {
        try {
            if (mSharedPreferences == null) {
                mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            }
            return mSharedPreferences.getBoolean("parental", true);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Removes accents by decomposing to NFD and deleting the combining marks, then lower-cases
     * with the root locale and trims. Example: " Animação " becomes "animacao". Null gives "".
     */
    private String normalizeText(String value) {
        if (value == null) return "";

        return Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .toLowerCase(java.util.Locale.ROOT)
                .trim();
    }

    /**
     * Matches substrings of the normalized text, so any word containing one of these fragments
     * counts; for example "Adultos" becomes "adultos", which contains "adult".
     */
    private boolean isAdultText(String value) {
        String text = normalizeText(value);

        return text.contains("adult")
                || text.contains("porno")
                || text.contains("porn")
                || text.contains("xxx")
                || text.contains("sex")
                || text.contains("sexual")
                || text.contains("18+")
                || text.contains("erot")
                || text.contains("onlyfans");
    }

    /**
     * Adult text is rejected first, so a name matching both lists is not treated as kids. Matching
     * is by substring: "Desenhos Animados" becomes "desenhos animados", which matches "desen".
     */
    private boolean isKidsCategoryName(String value) {
        String text = normalizeText(value);

        if (isAdultText(text)) return false;

        return text.contains("kids")
                || text.contains("infantil")
                || text.contains("crianca")
                || text.contains("criancas")
                || text.contains("desen")
                || text.contains("cartoon")
                || text.contains("animacao")
                || text.contains("anime")
                || text.contains("aventura")
                || text.contains("familia")
                || text.contains("family");
    }

    /**
     * Runs on a worker thread. Favourites are chosen by id and continue-watching by saved
     * progress; any other choice is filtered by category id and then by the parental, kids, soap
     * and year rules. The result is then sorted, its pages are counted and it is posted to the UI
     * thread.
     */
    private void filterStreams(String categoryName) {
        ArrayList<Stream> filtered = new ArrayList<>();
        boolean blockAdult = isAdultBlockingEnabled();
        List<Integer> favIds = new ArrayList<>();
        boolean isFilterFavorites = "Favoritos".equalsIgnoreCase(categoryName);
        boolean isContinueWatching = CATEGORY_CONTINUE_WATCHING.equalsIgnoreCase(categoryName);

        if (isFilterFavorites) {
            try {
                String key = "series".equals(mStreamType) ? PREF_FAV_SERIES : PREF_FAV_VOD;
                String json = mSharedPreferences.getString(key, "[]");
                // The stored value is a JSON list of integers and a missing key gives "[]". A
                // value that cannot be parsed leaves favIds empty, so the favourites view shows
                // nothing instead of failing.
                favIds = new Gson().fromJson(json, new TypeToken<List<Integer>>(){}.getType());
                if (favIds == null) {
                    favIds = new ArrayList<>();
                }
            } catch (Exception e) {
                favIds = new ArrayList<>();
            }
        }

        // Estratégia de ID: Se não for favoritos, procuramos o catId correspondente ao nome selecionado
        String targetId = null;
        // Maps the panel label back to a category id by comparing upper-cased names with the
        // "NOVELA | " prefix removed, as setupCategoriesAdapter does. The first match wins; with
        // no match targetId stays null, and no category restriction is applied below.
        if (categoryName != null && !categoryName.equalsIgnoreCase("Todos") && !isFilterFavorites && !isContinueWatching && mCategories != null) {
            String targetName = categoryName.trim().toUpperCase(java.util.Locale.ROOT);
            for (Category c : mCategories) {
                if (c != null && c.getCategoryName() != null) {
                    String clean = c.getCategoryName().replace("NOVELA | ", "").trim().toUpperCase(java.util.Locale.ROOT);
                    if (clean.equals(targetName)) {
                        targetId = c.getCategoryId();
                        break;
                    }
                }
            }
        }

        for (Stream s : mBaseStreams) {
            if (s == null) continue;

            // Filtro 1: Favoritos sempre têm prioridade absoluta
            if (isFilterFavorites) {
                // Favourites and continue-watching entries leave the loop here, before the
                // parental, kids, soap and year checks.
                if (s.getStreamId() != null && favIds.contains(s.getStreamId())) {
                    filtered.add(s);
                }
                continue;
            }

            if (isContinueWatching) {
                if (!hasContinueWatchingProgress(s)) {
                    continue;
                }
                filtered.add(s);
                continue;
            }

            // Filtro 2: Filtragem por ID
            if (targetId != null) {
                // Category ids are compared as strings with equals, so a stream without a category
                // id is dropped whenever a category is selected.
                if (s.getCategoryId() == null || !s.getCategoryId().equals(targetId)) {
                    continue;
                }
            }

            // Filtro 3: Segurança e Ano
            String categoryText = s.getCategoryName(mCategories);
            if (blockAdult && (ParentalUtils.hasAdultTerms(s.getName()) || ParentalUtils.hasAdultTerms(categoryText))) {
                continue;
            }
            // A stream passes the kids filter if either its category text or its own name matches
            // the kids terms.
            if (mIsKids
                    && !isKidsCategoryName(categoryText)
                    && !isKidsCategoryName(s.getName())) {
                continue;
            }
            if (mIsSoap && (categoryText == null || !categoryText.contains("NOVELA"))) {
                continue;
            }
            // The prefix is removed from the Stream object in mBaseStreams itself, so later
            // filters see the shortened name.
            if (mIsSoap && s.getName() != null) {
                s.setName(s.getName().replace("NOVELA | ", ""));
            }
            if (mOrderStreams == ORDER_THIS_YEAR && !ParentalUtils.hasNewContentTerm(s.getName()) && !ParentalUtils.hasNewContentTerm(s.getCategoryName(mCategories))) {
                continue;
            }

            filtered.add(s);
        }

        if (isContinueWatching) {
            // Most recent progress comes first, because comparing o2 with o1 reverses the order;
            // sort times of 500 and 900 put the 900 stream at the top.
            Collections.sort(filtered, new Comparator<Stream>() {
                @Override
                public int compare(Stream o1, Stream o2) {
                    return Long.compare(getContinueWatchingSortTime(o2), getContinueWatchingSortTime(o1));
                }
            });
        } else if (mOrderStreams == ORDER_ADDED) {
            Collections.sort(filtered, new Comparator<Stream>() {
                @Override
                public int compare(Stream o1, Stream o2) {
                    return Integer.compare(o2.getAddAsInt(), o1.getAddAsInt());
                }
            });
        }

        final ArrayList<Stream> result = filtered;
        final String requested = categoryName;
        final int totalPages;

        if (result.isEmpty()) {
            totalPages = 1;
        } else {
            // Ten items per page, rounded up: 23 streams give ceil(2.3) = 3 pages. An empty result
            // still counts as one page, so the indicator reads 1/1.
            int pages = (int) Math.ceil(result.size() / 10.0);
            totalPages = pages <= 0 ? 1 : pages;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A result for a category other than the last one requested is dropped.
                if (requested == null ? mRequestedCategory != null : !requested.equals(mRequestedCategory)) return;
                mStreams = result;
                mTotalPages = totalPages;
                // A page index left over from a longer list goes back to the first page.
                if (mActualPage >= mTotalPages) mActualPage = 0;
                showFragmentStreams(mActualPage);
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A series counts as in progress if an episode index of 0 or more, a season above 0 or a
     * positive watched timestamp is stored under its id. A VOD counts if any "time_" entry exists
     * or "watched_" is positive. Any exception reads as no progress.
     */
    private boolean hasContinueWatchingProgress(Stream stream) {
        if (stream == null || stream.getStreamId() == null || mSharedPreferences == null) return false;
        try {
            int id = stream.getStreamId();

            if ("series".equals(mStreamType)) {
                int lastEpisode = mSharedPreferences.getInt(String.format(java.util.Locale.US, "episodeSeries%s", id), -1);
                int lastSeason = mSharedPreferences.getInt(String.format(java.util.Locale.US, "seasonSeries%s", id), -1);
                long watchedAt = mSharedPreferences.getLong("watched_" + id, 0L);
                return lastEpisode >= 0 || lastSeason > 0 || watchedAt > 0;
            }

            return mSharedPreferences.contains("time_" + id)
                    || mSharedPreferences.getLong("watched_" + id, 0L) > 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Sort key for continue-watching: series use the watched timestamp, and VOD use the larger of
     * the saved position and the watched timestamp. Missing data gives 0, which sorts those
     * streams last.
     */
    private long getContinueWatchingSortTime(Stream stream) {
        if (stream == null || stream.getStreamId() == null || mSharedPreferences == null) return 0L;
        try {
            int id = stream.getStreamId();

            if ("series".equals(mStreamType)) {
                return mSharedPreferences.getLong("watched_" + id, 0L);
            }

            long lastPosition = mSharedPreferences.getLong("time_" + id, 0L);
            long watchedAt = mSharedPreferences.getLong("watched_" + id, 0L);
            return Math.max(lastPosition, watchedAt);
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Clamps the page into range, replaces the list fragment with a new one built from all of
     * mStreams plus the page index, and updates the indicator. commitAllowingStateLoss lets this
     * run from the asynchronous callbacks even after the activity state is saved.
     */
    private void showFragmentStreams(int page) {
        if (mStreams == null) {
            mStreams = new ArrayList<>();
        }
        if (page < 0) {
            page = 0;
        }
        if (mTotalPages <= 0) {
            mTotalPages = 1;
        }
        // Example: page 7 with 3 total pages becomes index 2, the last page.
        mActualPage = page >= mTotalPages ? mTotalPages - 1 : page;

        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        mFragment = new StreamBrowserListFragment(mStreams, mActualPage);
        mFragment.setTileFocusedListener(new ITileFocusedListener() {
            @Override
            public void tileFocused(int position) {
                mActualPosition = position;
            }
        });

        ft.replace(R.id.list_stream, mFragment);
        ft.commitAllowingStateLoss();

        // Example: index 1 of 3 pages with 23 items reads "2/3 páginas (23 itens)"; the singular
        // "página" is used when there is a single page.
        String label = (mTotalPages > 1 ? "páginas" : "página") + " (%d itens)";
        mPageIndicator.setText(String.format(java.util.Locale.getDefault(), "%d/%d " + label, mActualPage + 1, mTotalPages, mStreams.size()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // BACK first reopens a hidden category panel; only a BACK pressed with the panel
            // already open finishes the activity.
            case KeyEvent.KEYCODE_BACK:
                if (mPanelCategories.getVisibility() != View.VISIBLE) {
                    visibilidadePaineisCategorias(true);
                    return true;
                }
                finish();
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // RIGHT on the open panel hides it and moves focus to the first tile; otherwise
                // the key goes on to the default handling.
                if (mPanelCategories.getVisibility() == View.VISIBLE) {
                    visibilidadePaineisCategorias(false);
                    if (mFragment != null) mFragment.requestFocusOnFirstTile();
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                // DOWN with the focused position at 5 or more moves to the next page if there is
                // one; position 7 on page 0 of 3 shows page 1. On the last page the key falls
                // through to the default handling.
                if (mActualPosition >= 5) {
                    int nextPage = mActualPage + 1;
                    if (nextPage < mTotalPages) {
                        showFragmentStreams(nextPage);
                        if (mFragment != null) mFragment.requestFocusOnFirstTile();
                        return true;
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                int prevPage = mActualPage - 1;
                // UP with the focused position at 5 or less, on any page after the first, goes
                // back one page and focuses its first tile.
                if (mActualPosition <= 5 && mActualPage > 0) {
                    showFragmentStreams(prevPage);
                    if (mFragment != null) mFragment.requestFocusOnFirstTile();
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (mPanelCategories.getVisibility() != View.VISIBLE) {
                    // Positions 1 and 6 count as the left column, so LEFT there reopens the panel;
                    // any other position uses the default navigation.
                    boolean isLeftEdge = (mActualPosition == 1 || mActualPosition == 6);
                    if (isLeftEdge) {
                        visibilidadePaineisCategorias(true);
                        return true;
                    }
                    return super.onKeyDown(keyCode, event);
                }
                break;

            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_0:
                // Each digit is appended to numeroDigitado, shown on screen, and restarts the 2 s
                // timer. Pressing 1 and then 2 within that time jumps to page 12, which is index
                // 11.
                if (mDigitedLayout.getVisibility() != View.VISIBLE) {
                    mDigitedLayout.setVisibility(View.VISIBLE);
                }
                numeroDigitado += event.getNumber();
                mDigited.setText(numeroDigitado);
                delayChannelIndicator();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancels any pending jump and schedules a new one. The runnable reads the digits as a 1-based
     * page and lets showFragmentStreams clamp it; typing 0 gives -1, which is clamped to page 0. A
     * number too large for int fails to parse and skips the jump, and the overlay and buffer are
     * cleared in every case.
     */
    private void delayChannelIndicator() {
        if (runnable != null) handler.removeCallbacks(runnable);
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!numeroDigitado.isEmpty()) {
                        int p = Integer.parseInt(numeroDigitado) - 1;
                        showFragmentStreams(p);
                    }
                } catch (Exception ignored) {}
                mDigitedLayout.setVisibility(View.GONE);
                mDigited.setText("");
                numeroDigitado = "";
                runnable = null;
            }
        };
        handler.postDelayed(runnable, 2000); // 2 segundos delay
    }

    /**
     * Returns early when the panel is already in the requested state. The animation on the main
     * layout does not interpolate: applyTransformation sets the final offset, visibility and arrow
     * icon on every frame. When the panel opens, focus returns to the category list with its
     * current selection kept, or row 0 if nothing is selected.
     */
    private void visibilidadePaineisCategorias(final boolean mostrar) {
        if (mostrar && mPanelCategories.getVisibility() == View.VISIBLE) return;
        if (!mostrar && mPanelCategories.getVisibility() == View.GONE) return;

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mMainLayout.setX(mostrar ? mPanelCategoriasWidth : 0);
                mPanelCategories.setVisibility(mostrar ? View.VISIBLE : View.GONE);
                mIndicatorPanelCategoryVisibility.setImageDrawable(getResources().getDrawable(
                        mostrar ? R.drawable.vod_arrow_right : R.drawable.vod_arrow_left));
            }
        };
        a.setDuration(300);
        mMainLayout.startAnimation(a);

        if (mostrar) {
            mListCategorias.requestFocus();
            int pos = mListCategorias.getSelectedItemPosition();
            if (pos < 0) pos = 0;
            mListCategorias.setSelection(pos);
        }
    }
}
