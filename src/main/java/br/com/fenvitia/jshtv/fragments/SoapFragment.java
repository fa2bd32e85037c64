/*
 * Shows a soap-opera section made of a three-item auto-cycling slider and a grid of tiles that
 * open series details. onCreateView binds the layout to a SoapFragmentModel, sets up the slider
 * and the two fixed shortcut tiles, then fills the content from the AppCache soap list. When that
 * list is empty, a background thread parses the series JSON, stores the result back into AppCache
 * and posts it to the UI. Parsing tries a typed Series list, then a typed Stream list, then a
 * manual walk of the JSON tree. updateInterface puts the first three streams in the slider and up
 * to nine more in tiles, and the lifecycle callbacks pause, resume and cancel Picasso work under
 * one shared tag.
 */
package br.com.fenvitia.jshtv.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.activities.StreamBrowserActivity;
import br.com.fenvitia.jshtv.activities.VodInfoActivity;
import br.com.fenvitia.jshtv.adapters.SliderAdapter;
import br.com.fenvitia.jshtv.auth.App;
import br.com.fenvitia.jshtv.auth.PreferenceHelper;
import br.com.fenvitia.jshtv.cache.AppCache;
import br.com.fenvitia.jshtv.databinding.FragmentSoapBinding;
import br.com.fenvitia.jshtv.interfaces.KeyPressedListener;
import br.com.fenvitia.jshtv.interfaces.MainActivityListener;
import br.com.fenvitia.jshtv.models.SliderItem;
import br.com.fenvitia.jshtv.models.fragments.SoapFragmentModel;
import br.com.fenvitia.jshtv.utils.PicassoImageHelper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import p001a.p002b.iptvplayerbase.Model.xtream.Category;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.Model.xtream.series.Series;
import p001a.p002b.iptvplayerbase.Utils.StringUtils;

/**
 * keyPressed returns true when it has consumed the key, so the caller can stop its own handling of
 * that event.
 */
public class SoapFragment extends Fragment implements KeyPressedListener {

    private static final String TAG = "SoapFragment_FAST";

    /**
     * Set in onCreateView and read without a null check by fillTile, setupClickListeners and
     * keyPressed, so these all rely on the view having been created.
     */
    private FragmentSoapBinding mBinding;
    private SoapFragmentModel mModel;
    private SliderAdapter mSliderAdapter;

    /**
     * May come from getInstance or, when that gave null, from getContext() in onCreateView. It is
     * used to build the SliderAdapter and to read the soap_term string on the worker thread.
     */
    private Context mContext;
    /**
     * Used only by keyPressed, to hand focus back to the menu when the up key is pressed on a
     * top-row tile.
     */
    private MainActivityListener mMainActivityListener;

    /**
     * Shared by the category and series parsing, which both run on the fallback worker thread.
     */
    private final Gson gson = new Gson();

    // Tag global para cancelar requests do Picasso desta tela
    private final Object picassoTag = "SoapFragment_FAST";

    /**
     * The context and listener go straight into fields rather than into fragment arguments.
     */
    public static SoapFragment getInstance(Context context, MainActivityListener mainActivityListener) {
        SoapFragment fragment = new SoapFragment();
        fragment.mContext = context;
        fragment.mMainActivityListener = mainActivityListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because onCreateView returns the root and the fragment manager
        // attaches it.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_soap, container, false);

        // The model gets the binding, and setModel lets the layout expressions read the tile
        // titles, icons and ids that fillTile writes.
        mModel = new SoapFragmentModel(mBinding);
        mBinding.setModel(mModel);

        if (this.mContext == null) {
            this.mContext = getContext();
        }

        // setupContent may fill tiles synchronously from the cache. The listeners set next touch
        // only tile6 and tile10, which the tile fill never reaches, so neither step overrides the
        // other.
        setupContent();
        setupClickListeners();

        return mBinding.getRoot();
    }

    private void setupContent() {
        // The adapter must exist before any content arrives, because updateInterface hands the
        // slider items to it through renewItems.
        mSliderAdapter = new SliderAdapter(this.mContext);
        SliderView sliderView = mBinding.slideshow;
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setIndicatorAnimation(IndicatorAnimationType.WORM);
        sliderView.setSliderAdapter(mSliderAdapter);
        // Auto-cycling starts on an empty adapter; the pages appear once renewItems supplies
        // items.
        sliderView.startAutoCycle();

        // Carrega do cache em memória; se vazio, lê o JSON do disco.
        setupContentInstant();
    }

    /**
     * Preenche a tela com as novelas do cache em memória ou, se vazio, do JSON em disco.
     */
    private void setupContentInstant() {
        // A copy of the cached list is passed on, so the screen does not work on the cache's own
        // list.
        List<Stream> cachedSoap = AppCache.getInstance().getSoapSeries();

        if (cachedSoap != null && !cachedSoap.isEmpty()) {
            Log.d(TAG, "🚀 Novelas carregadas da RAM (Instantâneo): " + cachedSoap.size());
            updateInterface(new ArrayList<>(cachedSoap));
            return;
        }

        // Fallback lento somente se cache RAM não existir
        Log.w(TAG, "⚠️ Cache RAM de novelas vazio. Usando fallback lento (JSON do disco).");
        loadDataFromDiskFallback();
    }

    private void loadDataFromDiskFallback() {
        Log.d(TAG, "Carregando Novelas (fallback JSON)...");

        // Reading and parsing the JSON runs on a plain thread with no cancellation. The result
        // reaches the UI only through runOnUiThread, and only if the fragment is still added.
        new Thread(() -> {
            String seriesJson = null;
            String catJson = null;

            // Any failure here is swallowed and leaves both strings null, so the preference
            // lookups below still run.
            try {
                App app = App.getInstance();
                if (app != null) {
                    seriesJson = app.getSeriesJson();
                    catJson = app.getCatSeriesJson();
                }
            } catch (Throwable ignored) { }

            try {
                // Each string falls back on its own, so the category JSON may come from a
                // different source than the series JSON.
                if (StringUtils.isNullOrEmpty(seriesJson)) {
                    seriesJson = PreferenceHelper.getString("series_json", null);
                }
                if (StringUtils.isNullOrEmpty(catJson)) {
                    catJson = PreferenceHelper.getString("cat_series_json", null);
                }

                // Without series JSON the method returns early, leaving the screen empty and the
                // cache untouched.
                if (StringUtils.isNullOrEmpty(seriesJson)) {
                    Log.w(TAG, "series_json vazio (Soap).");
                    return;
                }

                Log.d(TAG, "series_json length (Soap)=" + seriesJson.length());

                // The default is "NOVELA". It is replaced by soap_term, trimmed and upper-cased,
                // when that resource is not empty; for example " novela " becomes "NOVELA". The
                // same term is matched against category names and series names.
                final String soapTerm;
                String tmp = "NOVELA";
                try {
                    if (mContext != null) {
                        String fromRes = mContext.getString(R.string.soap_term);
                        if (!StringUtils.isNullOrEmpty(fromRes)) {
                            tmp = fromRes.trim().toUpperCase();
                        }
                    }
                } catch (Throwable ignored) { }
                soapTerm = tmp;

                // Holds the ids of categories whose upper-cased name contains the term; a category
                // named "Novelas Brasileiras" becomes "NOVELAS BRASILEIRAS" and matches. If
                // parsing fails the set stays empty and only name matching applies.
                HashSet<String> soapCategoryIds = new HashSet<>();
                if (!StringUtils.isNullOrEmpty(catJson)) {
                    try {
                        Type catType = new TypeToken<List<Category>>() {}.getType();
                        List<Category> cats = gson.fromJson(catJson, catType);
                        if (cats != null) {
                            for (Category c : cats) {
                                if (c == null) continue;
                                String cn = safeUpper(c.getCategoryName());
                                if (cn.contains(soapTerm)) {
                                    String id = c.getCategoryId();
                                    if (!StringUtils.isNullOrEmpty(id)) {
                                        soapCategoryIds.add(id);
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        Log.w(TAG, "Falha parse cat_series_json, vai filtrar por nome.", t);
                    }
                }

                // parseSeriesJson returns an empty list rather than null when nothing parses, so
                // the isEmpty check is what stops the run.
                List<Series> allSeries = parseSeriesJson(seriesJson);
                if (allSeries == null || allSeries.isEmpty()) {
                    Log.w(TAG, "Lista Series vazia após parse.");
                    return;
                }

                ArrayList<Stream> soapList = new ArrayList<>();
                // The scan stops after 25 matches. The cache keeps up to 25 entries, while
                // updateInterface shows at most 12.
                final int maxNeed = 25;

                for (int i = 0; i < allSeries.size() && soapList.size() < maxNeed; i++) {
                    Series s = allSeries.get(i);
                    if (s == null) continue;

                    boolean isSoap = false;

                    // The category test comes first and runs only when some soap categories were
                    // found; the name test is the fallback. For example, a series in a matched
                    // category "12" counts, and so does "NOVELA | Amor" in any category.
                    String catId = s.getCategoryId();
                    if (catId != null && !soapCategoryIds.isEmpty()) {
                        isSoap = soapCategoryIds.contains(catId);
                    }

                    if (!isSoap) {
                        String nameUp = safeUpper(s.getName());
                        if (nameUp.contains(soapTerm)) {
                            isSoap = true;
                        }
                    }

                    if (isSoap) {
                        // Matches are converted to Stream, with the series id used as the stream
                        // id and type "series", so that the cache and the UI handle a single type.
                        Stream st = new Stream();
                        st.setStreamId(s.getSeriesId());
                        st.setName(s.getName());
                        st.setStreamIcon(cleanIconUrl(s.getCover()));
                        st.setCategoryId(s.getCategoryId());
                        st.setStreamType("series");
                        soapList.add(st);
                    }
                }

                // With no matches, the first 20 parsed series are shown instead. These also go
                // into AppCache below, so the next instant load shows the same sample.
                if (soapList.isEmpty()) {
                    Log.w(TAG, "Nenhuma novela encontrada. Fallback amostra.");
                    List<Stream> fallback = pickFallbackSeriesAsStream(allSeries, 20);
                    soapList.addAll(fallback);
                }

                // The cache gets its own copy, while soapList itself goes to the UI.
                AppCache.getInstance().updateSoapSeries(new ArrayList<>(soapList));

                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(() -> updateInterface(soapList));
                }

            } catch (Exception e) {
                Log.e(TAG, "Erro lendo series_json (Soap)", e);
            }
        }).start();
    }

    /**
     * Takes the first min(size, max) entries and skips null entries while still counting them. For
     * example, with max 20 and a null at position 4 of a 30-item list, the result has 19 streams.
     */
    private List<Stream> pickFallbackSeriesAsStream(List<Series> list, int max) {
        List<Stream> out = new ArrayList<>();
        if (list == null) return out;

        int limit = Math.min(list.size(), max);
        for (int i = 0; i < limit; i++) {
            Series s = list.get(i);
            if (s == null) continue;

            Stream st = new Stream();
            st.setStreamId(s.getSeriesId());
            st.setName(s.getName());
            st.setStreamIcon(cleanIconUrl(s.getCover()));
            st.setCategoryId(s.getCategoryId());
            st.setStreamType("series");
            out.add(st);
        }
        return out;
    }

    /**
     * The stages run in order, and each runs only if the earlier ones produced nothing, because
     * every non-empty result returns at once. Stage 1 drops series whose id is not positive. A
     * JSON object root makes the typed parses throw, so wrapped arrays are handled by stage 3.
     */
    private List<Series> parseSeriesJson(String json) {
        ArrayList<Series> out = new ArrayList<>();

        // 1) Tipo esperado: List<Series>
        try {
            Type type = new TypeToken<List<Series>>() {}.getType();
            List<Series> direct = gson.fromJson(json, type);
            if (direct != null) {
                for (Series s : direct) {
                    if (s != null && s.getSeriesId() > 0) out.add(s);
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, "Falha parse direto de Series em Soap", t);
        }

        if (!out.isEmpty()) {
            Log.d(TAG, "parseSeriesJson() via Series. size=" + out.size());
            return out;
        }

        // 2) Alternativo: List<Stream>
        try {
            Type streamType = new TypeToken<List<Stream>>() {}.getType();
            List<Stream> streams = gson.fromJson(json, streamType);
            if (streams != null) {
                for (Stream st : streams) {
                    Series s = streamToSeries(st);
                    if (s != null) out.add(s);
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, "Falha parse alternativo de Stream em Soap", t);
        }

        if (!out.isEmpty()) {
            Log.d(TAG, "parseSeriesJson() via Stream. size=" + out.size());
            return out;
        }

        // 3) Fallback manual
        try {
            JsonElement root = JsonParser.parseString(json);
            JsonArray arr = extractJsonArray(root);
            if (arr != null) {
                for (JsonElement item : arr) {
                    Series s = jsonToSeries(item);
                    if (s != null) out.add(s);
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, "Falha parse manual em Soap", t);
        }

        Log.d(TAG, "parseSeriesJson() manual. size=" + out.size());
        return out;
    }

    /**
     * Returns null for a missing or non-positive id, so the caller skips that entry; the icon is
     * normalised through cleanIconUrl.
     */
    private Series streamToSeries(Stream st) {
        if (st == null) return null;
        if (st.getStreamId() == null || st.getStreamId() <= 0) return null;

        Series s = new Series();
        s.setSeriesId(st.getStreamId());
        s.setName(st.getName());
        s.setCover(cleanIconUrl(st.getStreamIcon()));
        s.setCategoryId(st.getCategoryId());
        return s;
    }

    /**
     * A top-level array is used as it is. For an object, the first key in the list order that
     * holds an array wins. For example, with {"data":{}, "items":[...]}, "data" is not an array,
     * so "items" is used.
     */
    private JsonArray extractJsonArray(JsonElement root) {
        if (root == null || root.isJsonNull()) return null;
        if (root.isJsonArray()) return root.getAsJsonArray();
        if (!root.isJsonObject()) return null;

        JsonObject obj = root.getAsJsonObject();
        String[] keys = new String[]{"data", "items", "results", "series", "list"};
        for (String key : keys) {
            JsonElement child = obj.get(key);
            if (child != null && child.isJsonArray()) {
                return child.getAsJsonArray();
            }
        }
        return null;
    }

    /**
     * The id comes from the first key that yields a parsable int, and a zero or negative id
     * rejects the whole item. For example, {"stream_id":"42","name":" X "} gives id 42 and name
     * "X". {"series_id":"0","stream_id":"42"} is rejected, because "0" parses and stops the key
     * search.
     */
    private Series jsonToSeries(JsonElement item) {
        if (item == null || !item.isJsonObject()) return null;
        JsonObject obj = item.getAsJsonObject();

        Integer id = readInt(obj, "series_id", "stream_id", "vod_id", "id");
        if (id == null || id <= 0) return null;

        Series s = new Series();
        s.setSeriesId(id);
        s.setName(readString(obj, "name", "title"));
        s.setCover(cleanIconUrl(readString(obj, "cover", "stream_icon", "icon", "poster")));
        s.setCategoryId(readString(obj, "category_id", "categoryId"));
        return s;
    }

    /**
     * getAsString turns both JSON numbers and strings into text. A value that fails to parse, such
     * as "3.5" or "abc", or an object that throws, moves on to the next key. Blank and "null"
     * values are treated as missing.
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
            } catch (Exception ignored) { }
        }
        return null;
    }

    /**
     * Follows the same key order and skip rules as readInt and returns the trimmed text, or null
     * when no key has a usable value.
     */
    private String readString(JsonObject obj, String... keys) {
        for (String key : keys) {
            JsonElement el = obj.get(key);
            if (el == null || el.isJsonNull()) continue;
            try {
                String raw = el.getAsString();
                if (raw == null) continue;
                raw = raw.trim();
                if (raw.isEmpty() || "null".equalsIgnoreCase(raw)) continue;
                return raw;
            } catch (Exception ignored) { }
        }
        return null;
    }

    /**
     * Trims the URL, maps blank or the literal text "null" to null, and unescapes JSON-style
     * slashes, so "a\/b.jpg" becomes "a/b.jpg". Applying it twice gives the same result, so
     * calling it again in loadImage does no harm.
     */
    private String cleanIconUrl(String url) {
        if (url == null) return null;
        String out = url.trim();
        if (out.isEmpty() || "null".equalsIgnoreCase(out)) return null;
        out = out.replace("\\/", "/");
        return out;
    }

    /**
     * Returns "" for null so that the contains checks never hit a null. toUpperCase() here uses
     * the default locale.
     */
    private String safeUpper(String s) {
        return (s == null) ? "" : s.trim().toUpperCase();
    }

    /**
     * Runs on the main thread, called either directly from the cache path or through
     * runOnUiThread. An empty or null list leaves the slider and tiles as they were.
     */
    private void updateInterface(List<Stream> streams) {
        if (streams == null || streams.isEmpty()) return;

        PicassoImageHelper.prefetchPosters(streams, 18, picassoTag);

        // SLIDER 0..2
        List<SliderItem> sliderItems = new ArrayList<>();
        // For example, a 2-item list fills only two slider pages and no tiles.
        int sliderCount = Math.min(streams.size(), 3);
        for (int i = 0; i < sliderCount; i++) {
            Stream s = streams.get(i);
            String cleanName = safeCleanNovelaName(s.getName());
            sliderItems.add(new SliderItem(cleanName, s.getStreamIcon(), getStreamIdSafeInt(s), "series"));
        }
        // renewItems replaces the slider pages. tile10 and keyPressed later look up the stream id
        // of the current page in these same items.
        mSliderAdapter.renewItems(sliderItems);

        // TILES: índices 0,1,2,3,4,6,8,9,10 recebem os itens seguintes ao slider
        int listIndex = sliderCount;
        // The tile indices skip 5 and 7, and index 10 fills the tile11 views, so no index ever
        // reaches tile6, tile7's neighbour slot or tile10. Tile6 is kept for the soap browser
        // shortcut and tile10 for the slider shortcut. With 3 slider items and 9 tile indices, at
        // most 12 streams are shown. For example, an 8-item list
        // fills the slider from items 0..2 and tile indices 0..4 from items 3..7, then stops.
        int[] tileIndices = {0, 1, 2, 3, 4, 6, 8, 9, 10};
        // When the list runs out the loop stops; nothing clears the remaining tiles, which keep
        // their earlier model values and listeners.
        for (int tileIdx : tileIndices) {
            if (listIndex < streams.size()) {
                fillTile(tileIdx, streams.get(listIndex));
                listIndex++;
            } else {
                break;
            }
        }

        // Applies the model changes to the views now instead of on the next frame.
        mBinding.executePendingBindings();
    }

    /**
     * replace removes every occurrence of the two exact prefixes, so "NOVELA | Amor" becomes
     * "Amor", while other casings such as "novela | " stay. Null becomes "".
     */
    private String safeCleanNovelaName(String name) {
        if (name == null) name = "";
        name = name.replace("NOVELA | ", "");
        name = name.replace("Novela | ", "");
        return name;
    }

    /**
     * getStreamId is tried first. If it is null, getSeriesId is called by reflection, and a
     * missing method or an unparsable value ends in 0. openVodDetail then refuses an id of 0.
     */
    private int getStreamIdSafeInt(Stream s) {
        if (s == null) return 0;
        try {
            Integer id = s.getStreamId();
            if (id != null) return id;
        } catch (Throwable ignored) { }
        try {
            Method m = s.getClass().getMethod("getSeriesId");
            Object v = m.invoke(s);
            if (v instanceof Integer) return (Integer) v;
            if (v != null) return Integer.parseInt(String.valueOf(v));
        } catch (Throwable ignored) { }
        return 0;
    }

    /**
     * index is a tile index from updateInterface, not a list position; index 10 writes the tile11
     * fields. Indexes with no case, such as 7, do nothing.
     */
    private void fillTile(int index, Stream s) {
        if (s == null) return;

        String name = safeCleanNovelaName(s.getName());
        String icon = s.getStreamIcon();
        int id = getStreamIdSafeInt(s);

        Log.d(TAG, "fillTile index=" + index + " id=" + id + " name=" + name);

        switch (index) {
            case 0:
                mModel.setTitleTile1(name);
                mModel.setIconTile1(icon);
                mModel.setStreamIdTile1(id);
                // The image is loaded directly as well as stored in the model's icon field.
                loadImage(icon, mBinding.tile1Image);
                // Setting the listeners again replaces those from an earlier fill, so a refilled
                // tile opens its new id.
                setupTileClick(mBinding.tile1, id);
                break;
            case 1:
                mModel.setTitleTile2(name);
                mModel.setIconTile2(icon);
                mModel.setStreamIdTile2(id);
                loadImage(icon, mBinding.tile2Image);
                setupTileClick(mBinding.tile2, id);
                break;
            case 2:
                mModel.setTitleTile3(name);
                mModel.setIconTile3(icon);
                mModel.setStreamIdTile3(id);
                loadImage(icon, mBinding.tile3Image);
                setupTileClick(mBinding.tile3, id);
                break;
            case 3:
                mModel.setTitleTile4(name);
                mModel.setIconTile4(icon);
                mModel.setStreamIdTile4(id);
                loadImage(icon, mBinding.tile4Image);
                setupTileClick(mBinding.tile4, id);
                break;
            case 4:
                mModel.setTitleTile5(name);
                mModel.setIconTile5(icon);
                mModel.setStreamIdTile5(id);
                loadImage(icon, mBinding.tile5Image);
                setupTileClick(mBinding.tile5, id);
                break;

            case 5:
                mModel.setTitleTile6(name);
                mModel.setIconTile6(icon);
                mModel.setStreamIdTile6(id);
                loadImage(icon, mBinding.tile6Image);
                setupTileClick(mBinding.tile6, id);
                break;

            case 6:
                mModel.setTitleTile7(name);
                mModel.setIconTile7(icon);
                mModel.setStreamIdTile7(id);
                loadImage(icon, mBinding.tile7Image);
                setupTileClick(mBinding.tile7, id);
                break;

            case 8:
                mModel.setTitleTile8(name);
                mModel.setIconTile8(icon);
                mModel.setStreamIdTile8(id);
                loadImage(icon, mBinding.tile8Image);
                setupTileClick(mBinding.tile8, id);
                break;

            case 9:
                mModel.setTitleTile9(name);
                mModel.setIconTile9(icon);
                mModel.setStreamIdTile9(id);
                loadImage(icon, mBinding.tile9Image);
                setupTileClick(mBinding.tile9, id);
                break;

            case 10:
                mModel.setTitleTile11(name);
                mModel.setIconTile11(icon);
                mModel.setStreamIdTile11(id);
                loadImage(icon, mBinding.tile11Image);
                setupTileClick(mBinding.tile11, id);
                break;
        }
    }

    /**
     * A blank or missing URL shows the background1 drawable instead. fit() needs the view's
     * measured size, which Picasso waits for before loading.
     */
    private void loadImage(String url, ImageView view) {
        if (view == null) return;

        String clean = cleanIconUrl(url);
        if (!StringUtils.isNullOrEmpty(clean)) {
            Picasso.get()
                    .load(clean)
                    .fit()
                    .centerCrop()
                    .noFade()
                    .into(view);
        } else {
            view.setImageResource(R.drawable.background1);
        }
    }

    /**
     * The id is captured when the tile is filled. ENTER or DPAD_CENTER on key down calls
     * performClick, so remote and touch share one path. Returning true consumes the key; key-up
     * events and all other keys go on to default handling.
     */
    private void setupTileClick(View view, final int streamId) {
        if (view == null) return;

        view.setOnClickListener(v -> {
            Log.d(TAG, "CLICK soap view=" + getResNameSafe(v) + " streamId=" + streamId);
            openVodDetail(streamId);
        });

        view.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                Log.d(TAG, "KEY soap view=" + getResNameSafe(v) + " keyCode=" + keyCode + " streamId=" + streamId);
                v.performClick();
                return true;
            }
            return false;
        });
    }

    /**
     * tile10 gets only a click listener here, and its ENTER handling is done in keyPressed. Both
     * read the slider's current page.
     */
    private void setupClickListeners() {
        // Tile 6 -> abre browser de novelas
        if (mBinding.tile6 != null) {
            // updateInterface never fills index 5, so fillTile does not replace these listeners
            // and tile6 always opens the browser.
            mBinding.tile6.setOnClickListener(v -> openSoapBrowser());
            mBinding.tile6.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    openSoapBrowser();
                    return true;
                }
                return false;
            });
        }

        // Tile 10 -> item atual do slider
        if (mBinding.tile10 != null) {
            mBinding.tile10.setOnClickListener(v -> {
                if (mSliderAdapter != null &&
                        mSliderAdapter.getSliderItems() != null &&
                        mSliderAdapter.getSliderItems().size() > 0) {

                    int pos = mBinding.slideshow.getCurrentPagePosition();
                    // The current page is checked against the item count, since the pager position
                    // and the adapter items are read separately.
                    if (pos < mSliderAdapter.getSliderItems().size()) {
                        int id = mSliderAdapter.getSliderItems().get(pos).getStreamId();
                        Log.d(TAG, "CLICK soap slider tile10 pos=" + pos + " streamId=" + id);
                        openVodDetail(id);
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the fragment has no context. The receiving activity reads these extras;
     * the category is passed as an explicit null string.
     */
    private void openSoapBrowser() {
        if (getContext() == null) return;
        Intent i = new Intent(getContext(), StreamBrowserActivity.class);
        i.putExtra("streamType", "series");
        i.putExtra("categorySelected", (String) null);
        i.putExtra("isKid", false);
        i.putExtra("isSoap", true);
        i.putExtra("order", 201);
        startActivity(i);
    }

    /**
     * Gives the resource entry name for the log lines. A view without a resolvable id throws
     * inside getResourceEntryName and falls back to the numeric id.
     */
    private String getResNameSafe(View v) {
        try {
            return getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return String.valueOf(v.getId());
        }
    }

    /**
     * Abre os detalhes da série na VodInfoActivity.
     */
    private void openVodDetail(int streamId) {
        // Both guards log and return, so clicks on tiles or slider pages without a usable id, such
        // as 0 from getStreamIdSafeInt, do nothing.
        if (getContext() == null) {
            Log.w(TAG, "openVodDetail soap abort: context null");
            return;
        }

        if (streamId <= 0) {
            Log.w(TAG, "openVodDetail soap abort: invalid streamId=" + streamId);
            return;
        }

        Log.d(TAG, "openVodDetail soap streamId=" + streamId);
        Intent intent = new Intent(getContext(), VodInfoActivity.class);
        intent.putExtra("streamType", "series");
        intent.putExtra("streamId", streamId);
        getContext().startActivity(intent);
    }

    @Override
    public void onStop() {
        // Pausing here, resuming in onResume and cancelling in onDestroyView keep the tagged
        // Picasso work in step with the screen's visibility and view lifetime.
        PicassoImageHelper.pauseTag(picassoTag);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        PicassoImageHelper.resumeTag(picassoTag);
    }

    @Override
    public void onDestroyView() {
        PicassoImageHelper.cancelTag(picassoTag);
        super.onDestroyView();
    }

    /**
     * Only key-down events are handled. Up on a top-row tile moves focus to the menu and is
     * consumed even when no listener is set. ENTER or center on tile10 opens the current slider
     * item and is consumed even when the slider has no items. All other keys return false.
     */
    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) return false;

        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP &&
                (mBinding.tile1.hasFocus() || mBinding.tile2.hasFocus() || mBinding.tile3.hasFocus() ||
                        mBinding.tile8.hasFocus() || mBinding.tile9.hasFocus())) {
            if (mMainActivityListener != null) {
                mMainActivityListener.focusBackToMenu();
            }
            return true;
        }

        if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) &&
                mBinding.tile10 != null && mBinding.tile10.hasFocus()) {

            if (mSliderAdapter != null &&
                    mSliderAdapter.getSliderItems() != null &&
                    mSliderAdapter.getSliderItems().size() > 0) {
                int pos = mBinding.slideshow.getCurrentPagePosition();
                if (pos < mSliderAdapter.getSliderItems().size()) {
                    int id = mSliderAdapter.getSliderItems().get(pos).getStreamId();
                    openVodDetail(id);
                }
            }
            return true;
        }

        return false;
    }
}
