/*
 * Builds a home screen of series with a three-item auto-cycling slider, five poster tiles and a
 * tile that either resumes the last watched series or opens the full list. The items are a
 * shuffled, deduplicated sample of series with adult titles filtered out. The sample comes from
 * the in-memory cache when it has items; otherwise a series JSON string is read from the App
 * instance or from saved preferences, parsed on a background thread through three fallback
 * formats, and written back to the cache. The result is posted to the UI thread, where populateUi
 * fills the slots and stores each tile's Stream in tileStreams, so the click handlers can open the
 * detail screen later. Focus is remembered before the screen is left and restored on resume, and
 * all image requests share one tag that is paused, resumed and cancelled with the lifecycle.
 */
package br.com.fenvitia.jshtv.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.activities.StreamBrowserActivity;
import br.com.fenvitia.jshtv.activities.VodInfoActivity;
import br.com.fenvitia.jshtv.adapters.SliderAdapter;
import br.com.fenvitia.jshtv.auth.App;
import br.com.fenvitia.jshtv.auth.PreferenceHelper;
import br.com.fenvitia.jshtv.cache.AppCache;
import br.com.fenvitia.jshtv.databinding.FragmentSeriesBinding;
import br.com.fenvitia.jshtv.interfaces.KeyPressedListener;
import br.com.fenvitia.jshtv.interfaces.MainActivityListener;
import br.com.fenvitia.jshtv.models.SliderItem;
import br.com.fenvitia.jshtv.models.fragments.SeriesFragmentModel;
import br.com.fenvitia.jshtv.utils.PicassoImageHelper;
import br.com.fenvitia.jshtv.utils.VodResumeHelper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import p001a.p002b.iptvplayerbase.Model.xtream.Category;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.Model.xtream.series.Series;
import p001a.p002b.iptvplayerbase.Utils.ParentalUtils;

/**
 * Also receives key events from the host through KeyPressedListener, which lets DPAD_UP on the top
 * row hand focus back to the menu.
 */
public class SeriesFragment extends Fragment implements KeyPressedListener {

    private static final String TAG = "SeriesFragment_FAST";
    /**
     * One tag shared by every poster request of this fragment, so onStop, onResume and
     * onDestroyView can pause, resume or cancel them as a group.
     */
    private final Object picassoTag = TAG;

    /**
     * Null until onCreateView and set back to null in onDestroyView; background work and
     * populateUi check it before touching views.
     */
    private FragmentSeriesBinding mBinding;
    private SeriesFragmentModel mModel;
    private SliderAdapter mSliderAdapter;
    private MainActivityListener mMainActivityListener;
    private Context mContext;

    /**
     * Stream por tile para abrir detalhes corretamente.
     * Ordem:
     * 0 -> tile1, 1 -> tile2, 2 -> tile4, 3 -> tile5, 4 -> tile6
     */
    private final Stream[] tileStreams = new Stream[5];

    /**
     * Último view com foco dentro do SeriesFragment.
     * Usado para retornar o foco ao mesmo tile ao sair e voltar da tela de detalhes.
     */
    private int lastFocusedViewId = View.NO_ID;

    /**
     * Série para "Continuar assistindo" no tile7.
     */
    private Stream mResumeSeries;

    /**
     * Stores the context and listener directly on the new instance rather than in arguments;
     * onCreateView falls back to getContext() when mContext is missing, and keyPressed tolerates a
     * null listener.
     */
    public static SeriesFragment getInstance(Context mContext, MainActivityListener mainActivityListener) {
        SeriesFragment mFragment = new SeriesFragment();
        mFragment.mContext = mContext;
        mFragment.mMainActivityListener = mainActivityListener;
        return mFragment;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // The binding must exist before the model, because SeriesFragmentModel is built from it on
        // the next lines.
        mBinding = DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_series,
                container,
                false
        );

        if (mContext == null) {
            mContext = getContext();
        }

        mModel = new SeriesFragmentModel(mContext, mBinding);
        mBinding.setModel(mModel);

        // The slider adapter is created before loading starts, because populateUi calls
        // mSliderAdapter.renewItems once the data arrives; click listeners read tileStreams only
        // at click time, so their order relative to loading does not matter.
        setupSlider();
        loadSeriesInstant();
        setupClickListeners();

        return mBinding.getRoot();
    }

    private void setupSlider() {
        mSliderAdapter = new SliderAdapter(mContext);
        SliderView sliderView = mBinding.slideshow;
        sliderView.setSliderAdapter(mSliderAdapter);
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setIndicatorAnimation(IndicatorAnimationType.WORM);
        sliderView.startAutoCycle();
    }

    /**
     * Never fills the UI on the calling thread. Both paths build the list on a new thread and post
     * populateUi to the UI thread only if the fragment is still added and has an activity and a
     * binding.
     */
    private void loadSeriesInstant() {
        List<Stream> cachedSeries = AppCache.getInstance().getSeries();

        if (cachedSeries != null && !cachedSeries.isEmpty()) {
            Log.d(TAG, "loadSeriesInstant() usando AppCache. size=" + cachedSeries.size());

            // The cache path only shuffles and filters, but adult filtering may still parse
            // category JSON, so it also runs off the UI thread.
            new Thread(() -> {
                try {
                    ArrayList<Stream> finalList = buildRandomSeriesList(cachedSeries);

                    if (!isAdded() || getActivity() == null || mBinding == null) {
                        return;
                    }

                    getActivity().runOnUiThread(() -> populateUi(finalList));
                } catch (Exception e) {
                    Log.e(TAG, "Erro séries cache", e);
                }
            }).start();

            // Returning here skips the JSON path, so the cache, once it has items, is the only
            // source for this screen.
            return;
        }

        new Thread(() -> {
            try {
                String json = null;

                App app = App.getInstance();
                if (app != null) {
                    json = app.getSeriesJson();
                }

                // A blank string from the App instance counts as missing, and the saved
                // "series_json" preference is tried next.
                if (json == null || json.trim().isEmpty()) {
                    json = PreferenceHelper.getString("series_json", null);
                }

                if (json == null || json.trim().isEmpty()) {
                    Log.w(TAG, "series_json vazio");
                    return;
                }

                ArrayList<Stream> parsed = parseSeriesJsonAsStreams(json);

                if (parsed.isEmpty()) {
                    Log.w(TAG, "series_json não gerou itens válidos");
                    return;
                }

                // After the cache is updated it is read back and preferred; the freshly parsed
                // list is used only if the cache still comes back null or empty.
                AppCache.getInstance().updateSeries(parsed);

                List<Stream> refreshed = AppCache.getInstance().getSeries();
                ArrayList<Stream> base = buildRandomSeriesList(
                        refreshed != null && !refreshed.isEmpty() ? refreshed : parsed
                );

                // Checked again because the view may have been destroyed while parsing; populateUi
                // repeats the mBinding check, because the posted runnable can run after
                // onDestroyView.
                if (!isAdded() || getActivity() == null || mBinding == null) {
                    return;
                }

                getActivity().runOnUiThread(() -> populateUi(base));
            } catch (Exception e) {
                Log.e(TAG, "Erro séries", e);
            }
        }).start();
    }

    /**
     * Tries three readings of the same JSON and returns the first one that yields at least one
     * item: a list of Series, then a list of Stream, then a manual walk of a raw array. All
     * attempts append to the same list, so items added before an exception in one attempt are kept
     * and returned as that attempt's result.
     */
    private ArrayList<Stream> parseSeriesJsonAsStreams(String json) {
        ArrayList<Stream> out = new ArrayList<>();

        try {
            Type typeSeries = new TypeToken<List<Series>>() {}.getType();
            List<Series> list = new Gson().fromJson(json, typeSeries);

            if (list != null) {
                for (Series s : list) {
                    Stream st = seriesToStream(s);
                    if (st != null) out.add(st);
                }
            }
        } catch (Exception e) {
            // A failure here is expected for other formats and only falls through to the next
            // attempt.
            Log.w(TAG, "Falha parse como Series, tentando Stream", e);
        }

        if (!out.isEmpty()) {
            Log.d(TAG, "parseSeriesJsonAsStreams() via Series. size=" + out.size());
            return out;
        }

        try {
            Type typeStream = new TypeToken<List<Stream>>() {}.getType();
            List<Stream> list = new Gson().fromJson(json, typeStream);

            if (list != null) {
                for (Stream s : list) {
                    Stream st = normalizeSeriesStream(s);
                    if (st != null) out.add(st);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Falha parse como Stream", e);
        }

        if (!out.isEmpty()) {
            Log.d(TAG, "parseSeriesJsonAsStreams() via Stream. size=" + out.size());
            return out;
        }

        try {
            // The manual pass accepts either a bare array or an object wrapping the array under a
            // known key, and reads fields by several alternative names.
            JsonElement root = JsonParser.parseString(json);
            JsonArray arr = extractJsonArray(root);

            if (arr != null) {
                for (JsonElement item : arr) {
                    Stream st = jsonToSeriesStream(item);
                    if (st != null) out.add(st);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Falha parse manual de series_json", e);
        }

        Log.d(TAG, "parseSeriesJsonAsStreams() manual. size=" + out.size());
        return out;
    }

    /**
     * Returns the root itself when it is an array; for an object, the first key in the listed
     * order that holds an array wins. For example, {"items":[...],"data":{...}} yields the "items"
     * array, because "data" is not an array. Any other shape gives null.
     */
    private JsonArray extractJsonArray(JsonElement root) {
        if (root == null || root.isJsonNull()) return null;

        if (root.isJsonArray()) {
            return root.getAsJsonArray();
        }

        if (!root.isJsonObject()) return null;

        JsonObject obj = root.getAsJsonObject();

        String[] keys = {
                "data",
                "items",
                "results",
                "series",
                "list"
        };

        for (String key : keys) {
            JsonElement child = obj.get(key);
            if (child != null && child.isJsonArray()) {
                return child.getAsJsonArray();
            }
        }

        return null;
    }

    /**
     * Items with no positive id under any of the id keys are dropped. Name, icon and category may
     * stay null, and every result is marked as type "series".
     */
    private Stream jsonToSeriesStream(JsonElement item) {
        if (item == null || !item.isJsonObject()) return null;

        JsonObject obj = item.getAsJsonObject();

        Integer id = readInt(
                obj,
                "series_id",
                "stream_id",
                "vod_id",
                "id"
        );

        if (id == null || id <= 0) return null;

        String name = readString(obj, "name", "title");
        String icon = readString(obj, "cover", "stream_icon", "icon", "poster");
        String categoryId = readString(obj, "category_id", "categoryId");

        icon = cleanIconUrl(icon);

        Stream st = new Stream();
        st.setStreamId(id);
        st.setName(name);
        st.setStreamIcon(icon);
        st.setCategoryId(categoryId);
        st.setStreamType("series");

        return st;
    }

    /**
     * Returns the first key whose value parses as an int, skipping missing, JSON null, blank or
     * literal "null" values. A value that does not parse, such as "abc" or "12.5", or one that
     * getAsString rejects, such as an object, moves on to the next key. For example,
     * {"series_id":"abc","id":7} yields 7, and null means no key matched.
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
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * Uses the same skipping rules as readInt: the first present, non-blank value that is not the
     * text "null" is returned trimmed, and null is returned when none matches.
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
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * Maps a Series onto a new Stream, with the series id as the stream id and the cover as the
     * icon; a missing object or an id of zero or less gives null.
     */
    private Stream seriesToStream(Series s) {
        if (s == null || s.getSeriesId() <= 0) return null;

        Stream st = new Stream();
        st.setStreamId(s.getSeriesId());
        st.setName(s.getName());
        st.setStreamIcon(cleanIconUrl(s.getCover()));
        st.setCategoryId(s.getCategoryId());
        st.setStreamType("series");

        return st;
    }

    /**
     * Changes the given object in place and returns it rather than a copy, so calling it on cached
     * items also rewrites their type and icon in the cache list.
     */
    private Stream normalizeSeriesStream(Stream s) {
        if (s == null) return null;
        if (s.getStreamId() == null || s.getStreamId() <= 0) return null;

        s.setStreamType("series");

        s.setStreamIcon(cleanIconUrl(s.getStreamIcon()));

        return s;
    }

    /**
     * Trims the URL and turns blank or the text "null" into null. It also unescapes JSON-style
     * slashes, so a value written as a\/b.jpg becomes a/b.jpg.
     */
    private String cleanIconUrl(String url) {
        if (url == null) return null;

        String out = url.trim();

        if (out.isEmpty() || "null".equalsIgnoreCase(out)) {
            return null;
        }

        out = out.replace("\\/", "/");
        return out;
    }

    /**
     * Mantém sempre 1 capa por tile:
     * 3 sliders + 5 pequenas.
     *
     * Também ignora automaticamente itens adultos.
     */
    private ArrayList<Stream> buildRandomSeriesList(List<Stream> source) {
        // The limit is taken from the source size before filtering. With 6 source items and 2 of
        // them adult, the limit is 6 but only 4 items can be returned. populateUi uses at most the
        // first 8 of up to 15.
        int limit = Math.min(source.size(), 15);

        // The set of adult category ids is loaded once per build and reused for every item,
        // instead of being parsed per stream.
        boolean blockAdult = isAdultBlockingEnabled();
        Set<String> adultCategoryIds = blockAdult
                ? loadAdultCategoryIds(true)
                : new HashSet<>();

        ArrayList<Stream> pool = new ArrayList<>();
        int blocked = 0;

        for (Stream s : source) {
            Stream normalized = normalizeSeriesStream(s);
            if (normalized == null) continue;

            if (blockAdult && isAdultSeriesStreamFast(normalized, adultCategoryIds)) {
                blocked++;
                continue;
            }

            pool.add(normalized);
        }

        // The shuffle happens before deduplication, so when ids repeat, which copy survives is
        // random; only the first occurrence of each id is kept.
        Collections.shuffle(pool);

        ArrayList<Stream> finalList = new ArrayList<>(limit);
        HashSet<Integer> ids = new HashSet<>();

        for (Stream s : pool) {
            if (s == null || s.getStreamId() == null) continue;

            if (ids.add(s.getStreamId())) {
                finalList.add(s);
            }

            if (finalList.size() >= limit) break;
        }

        Log.d(
                TAG,
                "SERIES READY size=" + finalList.size()
                        + " source=" + source.size()
                        + " blockedAdult=" + blocked
        );

        return finalList;
    }

    /**
     * Any doubt counts as blocking: no context, a missing "parental" preference or an exception
     * all return true.
     */
    private boolean isAdultBlockingEnabled() {
        try {
            Context ctx = mContext != null ? mContext : getContext();
            if (ctx == null) return true;

            return PreferenceManager
                    .getDefaultSharedPreferences(ctx)
                    .getBoolean("parental", true);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * An item counts as adult if its name contains adult terms or its trimmed category id is in
     * the given set; a missing category or a null set only skips the category test.
     */
    private boolean isAdultSeriesStreamFast(Stream s, Set<String> adultCategoryIds) {
        if (s == null) return false;

        if (ParentalUtils.hasAdultTerms(s.getName())) {
            return true;
        }

        try {
            String catId = s.getCategoryId();

            if (catId != null
                    && adultCategoryIds != null
                    && adultCategoryIds.contains(catId.trim())) {
                return true;
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Gives the ids of categories whose names contain adult terms. The category JSON comes from
     * the App instance or, failing that, from the matching preference key. Missing JSON, a parse
     * failure or an empty list all yield an empty set, which leaves only the name test in force.
     */
    private Set<String> loadAdultCategoryIds(boolean series) {
        HashSet<String> ids = new HashSet<>();

        try {
            String jsonCat = null;

            App app = App.getInstance();
            if (app != null) {
                jsonCat = series ? app.getCatSeriesJson() : app.getCatVodJson();
            }

            if (jsonCat == null || jsonCat.trim().isEmpty()) {
                jsonCat = PreferenceHelper.getString(
                        series ? "cat_series_json" : "cat_vod_json",
                        null
                );
            }

            if (jsonCat == null || jsonCat.trim().isEmpty()) {
                return ids;
            }

            Type type = new com.google.gson.reflect.TypeToken<List<Category>>() {}.getType();
            List<Category> cats = new Gson().fromJson(jsonCat, type);

            if (cats == null) return ids;

            for (Category c : cats) {
                if (c == null) continue;
                if (c.getCategoryId() == null) continue;

                if (ParentalUtils.hasAdultTerms(c.getCategoryName())) {
                    ids.add(c.getCategoryId().trim());
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Falha carregando categorias adultas Series", e);
        }

        return ids;
    }

    /**
     * Runs on the UI thread. Slots are filled in list order: items 0 to 2 go to the slider, then
     * items 3 to 7 go to tiles 1, 2, 4, 5 and 6. With 5 items, the slider gets three, tiles 1 and
     * 2 get the last two, and tiles 4 to 6 are left as they were.
     */
    private void populateUi(List<Stream> streams) {
        if (streams == null || streams.isEmpty() || mBinding == null) return;

        // The resume tile is bound first, so its search can compare against the full list that is
        // being shown.
        bindResumeTile(streams);

        PicassoImageHelper.prefetchPosters(streams, 18, picassoTag);

        int idx = 0;

        List<SliderItem> sliderItems = new ArrayList<>();
        int sliderCount = Math.min(streams.size(), 3);

        for (int i = 0; i < sliderCount; i++) {
            Stream s = streams.get(i);
            sliderItems.add(new SliderItem(
                    s.getName(),
                    s.getStreamIcon(),
                    s.getStreamId(),
                    "series"
            ));
        }

        mSliderAdapter.renewItems(sliderItems);
        idx = sliderCount;

        if (idx < streams.size()) {
            fillTile(streams.get(idx++), 1);
        }

        if (idx < streams.size()) {
            fillTile(streams.get(idx++), 2);
        }

        if (idx < streams.size()) {
            fillTile(streams.get(idx++), 4);
        }

        if (idx < streams.size()) {
            fillTile(streams.get(idx++), 5);
        }

        if (idx < streams.size()) {
            fillTile(streams.get(idx), 6);
        }

        mBinding.executePendingBindings();
    }

    /**
     * Records the stream in tileStreams at the index that bindSeriesTile passes for the same tile,
     * then updates the model title and id and loads the poster. A null id is shown as 0, and tile
     * numbers outside the five handled cases are ignored.
     */
    private void fillTile(Stream s, int tile) {
        if (s == null) return;

        String name = s.getName();
        String icon = s.getStreamIcon();
        int id = s.getStreamId() != null ? s.getStreamId() : 0;

        Log.d(
                TAG,
                "fillTile tile=" + tile
                        + " id=" + id
                        + " name=" + name
        );

        switch (tile) {
            case 1:
                tileStreams[0] = s;
                mModel.setTitleTile1(name);
                mModel.setStreamIdTile1(id);
                loadImage(icon, mBinding.tile1Image);
                break;

            case 2:
                tileStreams[1] = s;
                mModel.setTitleTile2(name);
                mModel.setStreamIdTile2(id);
                loadImage(icon, mBinding.tile2Image);
                break;

            case 4:
                tileStreams[2] = s;
                mModel.setTitleTile4(name);
                mModel.setStreamIdTile4(id);
                loadImage(icon, mBinding.tile4Image);
                break;

            case 5:
                tileStreams[3] = s;
                mModel.setTitleTile5(name);
                mModel.setStreamIdTile5(id);
                loadImage(icon, mBinding.tile5Image);
                break;

            case 6:
                tileStreams[4] = s;
                mModel.setTitleTile6(name);
                mModel.setStreamIdTile6(id);
                loadImage(icon, mBinding.tile6Image);
                break;
        }
    }

    /**
     * A missing or blank URL clears the view instead of leaving an old poster in it.
     */
    private void loadImage(String url, ImageView view) {
        if (view == null) return;

        String clean = cleanIconUrl(url);

        if (clean != null) {
            PicassoImageHelper.loadPoster(getContext(), clean, view, picassoTag);
        } else {
            PicassoImageHelper.clear(view);
            Log.w(TAG, "loadImage série sem capa válida");
        }
    }

    /**
     * Each tile index here must match the tileStreams slot that fillTile writes for that tile;
     * tile7 is handled separately because its target is chosen at click time from its tag.
     */
    private void setupClickListeners() {
        bindSeriesTile(mBinding.tile1, 0, "tile1");
        bindSeriesTile(mBinding.tile2, 1, "tile2");
        bindSeriesTile(mBinding.tile4, 2, "tile4");
        bindSeriesTile(mBinding.tile5, 3, "tile5");
        bindSeriesTile(mBinding.tile6, 4, "tile6");
        bindResumeOrBrowserTile(mBinding.tile7, "tile7_resume_browser");
    }

    /**
     * Matches the last resume entry by parentStreamId against the full cached series list (or
     * streams when the cache is empty), skipping adult series outside streams. Tile7 then carries the
     * matched Stream in its tag, or no tag together with the default "all" label and image.
     */
    private void bindResumeTile(List<Stream> streams) {
        if (mBinding == null || mBinding.tile7 == null) {
            return;
        }

        // Cleared first, so a failed lookup always falls back to the default label and image
        // rather than an earlier match.
        mResumeSeries = null;

        VodResumeHelper.ResumeEntry entry = null;
        if (getContext() != null) {
            entry = VodResumeHelper.getLastSeriesResume(getContext());
        }

        if (entry != null && streams != null) {
            List<Stream> all = AppCache.getInstance().getSeries();
            for (Stream stream : all != null && !all.isEmpty() ? all : streams) {
                if (stream == null || stream.getStreamId() == null) {
                    continue;
                }

                if (stream.getStreamId().intValue() == entry.parentStreamId) {
                    // Streams in the shown list have already passed the adult filter; only a match
                    // found elsewhere in the cache is checked again, and a blocked match leaves
                    // the tile in its default state.
                    if (!streams.contains(stream) && isAdultBlockingEnabled()
                            && isAdultSeriesStreamFast(stream, loadAdultCategoryIds(true))) {
                        break;
                    }
                    mResumeSeries = stream;
                    break;
                }
            }
        }

        if (mResumeSeries != null) {
            mBinding.tile7.setTag(mResumeSeries);
            mBinding.tile7Label.setText("Continuar assistindo");
            loadImage(mResumeSeries.getStreamIcon(), mBinding.tile7Image);
        } else {
            mBinding.tile7.setTag(null);
            mBinding.tile7Label.setText(getString(R.string.all_masc));
            mBinding.tile7Image.setImageResource(R.mipmap.img_poster_movies_all);
        }
    }

    /**
     * The click reads the tile's tag each time, so a later bindResumeTile changes the target
     * without rebinding. A Stream with a positive id opens its detail screen, and anything else
     * opens the full series list.
     */
    private void bindResumeOrBrowserTile(View view, String tag) {
        if (view == null) return;

        view.setOnClickListener(v -> {
            Object raw = v.getTag();

            if (raw instanceof Stream && isUsableStream((Stream) raw)) {
                Stream stream = (Stream) raw;

                rememberFocusedTile();

                Intent i = new Intent(getContext(), VodInfoActivity.class);
                i.putExtra("streamType", "series");
                i.putExtra("streamId", stream.getStreamId().intValue());
                startActivity(i);
                return;
            }

            openBrowser();
        });

        // Only ACTION_DOWN of DPAD_CENTER or ENTER is consumed and turned into a click; other keys
        // and the matching key-up fall through to normal handling.
        view.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER)) {
                v.performClick();
                return true;
            }
            return false;
        });
    }

    /**
     * Always opens the full series list, with the same key handling as the other tiles.
     */
    private void bindBrowserTile(View view, String tag) {
        if (view == null) return;

        view.setOnClickListener(v -> {
            Log.d(TAG, "CLICK " + tag);
            openBrowser();
        });

        view.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER)) {

                Log.d(TAG, "KEY " + tag + " keyCode=" + keyCode);
                v.performClick();
                return true;
            }

            return false;
        });
    }

    /**
     * The index is captured in the listeners, and the stream is looked up in tileStreams only when
     * clicked, so tiles bound before the data arrives still open the right item once populateUi
     * has run.
     */
    private void bindSeriesTile(View view, int index, String tag) {
        if (view == null) return;

        view.setOnClickListener(v -> {
            Log.d(TAG, "CLICK " + tag + " index=" + index);
            openSeriesDetail(index, tag);
        });

        view.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER)) {

                Log.d(TAG, "KEY " + tag + " keyCode=" + keyCode + " index=" + index);
                v.performClick();
                return true;
            }

            return false;
        });
    }

    /**
     * Aborts without context or with an index outside tileStreams; an empty or id-less slot shows
     * a short message instead of opening a screen with no item. The focused view is saved just
     * before leaving, so onResume can return to this tile.
     */
    private void openSeriesDetail(int index, String tag) {
        if (getContext() == null) {
            Log.w(TAG, "openSeriesDetail abort: context null tag=" + tag);
            return;
        }

        if (index < 0 || index >= tileStreams.length) {
            Log.w(TAG, "openSeriesDetail abort: invalid index=" + index + " tag=" + tag);
            return;
        }

        Stream stream = tileStreams[index];

        if (!isUsableStream(stream)) {
            Log.w(TAG, "openSeriesDetail abort: stream null index=" + index + " tag=" + tag);
            showUnavailableMessage();
            return;
        }

        rememberFocusedTile();

        Log.d(
                TAG,
                "openSeriesDetail tag=" + tag
                        + " streamId=" + stream.getStreamId()
                        + " name=" + stream.getName()
        );

        Intent i = new Intent(getContext(), VodInfoActivity.class);
        i.putExtra("streamType", "series");
        i.putExtra("streamId", stream.getStreamId().intValue());
        startActivity(i);
    }

    /**
     * Opens the full series list with no category selected and with the kids and soap flags off.
     */
    private void openBrowser() {
        if (getContext() == null) return;

        Log.d(TAG, "openBrowser series");

        Intent i = new Intent(getContext(), StreamBrowserActivity.class);
        i.putExtra("streamType", "series");
        i.putExtra("categorySelected", (String) null);
        i.putExtra("isKid", false);
        i.putExtra("isSoap", false);
        i.putExtra("order", 201);
        startActivity(i);
    }

    /**
     * Keeps the previous id when nothing is focused or the focused view has no id, so a later call
     * cannot erase a good value.
     */
    private void rememberFocusedTile() {
        try {
            View root = mBinding != null ? mBinding.getRoot() : null;
            View focused = root != null ? root.findFocus() : null;

            if (focused != null && focused.getId() != View.NO_ID) {
                lastFocusedViewId = focused.getId();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Posted so that the lookup runs after the view has been laid out again on resume; the view is
     * focused only when it still exists, is shown and can take focus.
     */
    private void restoreFocusedTile() {
        if (mBinding == null) return;

        View root = mBinding.getRoot();
        if (root == null) return;

        root.post(new Runnable() {
            @Override
            public void run() {
                try {
                    View target = lastFocusedViewId != View.NO_ID
                            ? root.findViewById(lastFocusedViewId)
                            : null;

                    if (target != null && target.isShown() && target.isFocusable()) {
                        target.requestFocus();
                        return;
                    }

                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * A stream can open the detail screen only if it exists and has a positive id.
     */
    private boolean isUsableStream(Stream stream) {
        return stream != null
                && stream.getStreamId() != null
                && stream.getStreamId() > 0;
    }

    private void showUnavailableMessage() {
        try {
            if (getContext() != null) {
                Toast.makeText(
                        getContext(),
                        "Conteúdo indisponível",
                        Toast.LENGTH_SHORT
                ).show();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only key-down events are handled, and the method returns false until the binding and the
        // top tiles exist.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

        if (mBinding == null || mBinding.tile1 == null || mBinding.tile2 == null) return false;

        // Tiles 1 and 2 are the top row here, so UP from either of them returns focus to the menu.
        // The event is consumed even when no listener is set.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            if (mBinding.tile1.hasFocus() || mBinding.tile2.hasFocus()) {
                if (mMainActivityListener != null) {
                    mMainActivityListener.focusBackToMenu();
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public void onStop() {
        // Paused before super.onStop so that no posters load while the screen is hidden; onResume
        // resumes the same tag.
        PicassoImageHelper.pauseTag(picassoTag);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        PicassoImageHelper.resumeTag(picassoTag);
        restoreFocusedTile();
    }

    @Override
    public void onPause() {
        // Saved before super.onPause so that onResume can restore the same tile even after the
        // user left by some other route than a tile click.
        rememberFocusedTile();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pending image requests are cancelled before the views go away; mBinding is nulled
        // afterwards, which makes background results and posted populateUi calls return early.
        PicassoImageHelper.cancelTag(picassoTag);
        super.onDestroyView();

        mBinding = null;
    }
}
