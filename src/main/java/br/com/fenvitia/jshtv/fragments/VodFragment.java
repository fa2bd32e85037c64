/*
 * Builds a movie home screen: a three-slide slider, six poster tiles and one tile that either
 * resumes the last watched movie or opens the full catalog. onCreateView binds the layout, shows a
 * progress bar and loads movies on a background thread, from the shared in-memory cache or else
 * from stored JSON. processVodListAsync shuffles, filters adult titles, removes duplicates and
 * caps the list, then posts it to updateInterface on the UI thread, which fills the slider, the
 * tiles and the resume tile. Each tile keeps its Stream both in a view tag and in tileStreams, and
 * clicks read them to start VodInfoActivity. Lifecycle callbacks pause, resume or cancel image
 * loads and slider cycling, and save and restore the focused tile around leaving the screen.
 */
package br.com.fenvitia.jshtv.fragments;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.activities.StreamBrowserActivity;
import br.com.fenvitia.jshtv.activities.VodInfoActivity;
import br.com.fenvitia.jshtv.adapters.SliderAdapter;
import br.com.fenvitia.jshtv.auth.App;
import br.com.fenvitia.jshtv.auth.PreferenceHelper;
import br.com.fenvitia.jshtv.cache.AppCache;
import br.com.fenvitia.jshtv.databinding.FragmentVodBinding;
import br.com.fenvitia.jshtv.interfaces.KeyPressedListener;
import br.com.fenvitia.jshtv.interfaces.MainActivityListener;
import br.com.fenvitia.jshtv.models.SliderItem;
import br.com.fenvitia.jshtv.models.fragments.VodFragmentModel;
import br.com.fenvitia.jshtv.utils.PicassoImageHelper;
import br.com.fenvitia.jshtv.utils.VodResumeHelper;

import com.google.gson.Gson;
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
import p001a.p002b.iptvplayerbase.Utils.ParentalUtils;

/**
 * Also receives forwarded key events through KeyPressedListener, so D-pad UP can return focus to
 * the menu and ENTER on tile1 can open the current slide.
 */
public class VodFragment extends Fragment implements KeyPressedListener {

    private static final String TAG = "VodFragment_FAST";

    /**
     * Caps the filtered list. Only the first nine entries are shown (three slides plus six tiles),
     * but the whole capped list is searched for the resume movie, and up to 18 posters are
     * prefetched from it.
     */
    private static final int BIN_MAX_ITEMS = 150;
    /**
     * View-tag key for the Stream bound to a tile. bindVodTileData and bindResumeTile set it,
     * bindEmptyTile clears it, and extractTaggedStream reads it at click time.
     */
    private static final int TAG_KEY_STREAM = R.id.tag_stream_obj;

    private Context mContext;
    private MainActivityListener mMainActivityListener;
    private VodFragmentModel mModel;
    private SliderAdapter mSliderAdapter;
    private Stream mResumeStream;

    /**
     * Every image request from this fragment shares this tag, so the lifecycle methods can pause,
     * resume or cancel them as one group.
     */
    private final Object picassoTag = TAG;
    /**
     * Slot 0..5 holds the stream shown on tile3..tile8. It is the fallback in openVodDetail when a
     * tile has no tag.
     */
    private final Stream[] tileStreams = new Stream[6];

    /**
     * Written by rememberFocusedTile before another screen is opened and in onPause, then read by
     * restoreFocusedTile in onResume.
     */
    private int lastFocusedViewId = View.NO_ID;

    private FragmentVodBinding mBinding;

    /**
     * The context and listener are set as plain fields, not fragment arguments, so an instance
     * made any other way starts with both null. onCreateView then falls back to getContext(), and
     * keyPressed checks the listener for null.
     */
    public static VodFragment getInstance(Context context, MainActivityListener mainActivityListener) {
        VodFragment fragment = new VodFragment();
        fragment.mContext = context;
        fragment.mMainActivityListener = mainActivityListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_vod, container, false);

        if (mContext == null) {
            mContext = getContext();
        }

        mModel = new VodFragmentModel(getContext(), mBinding);
        mBinding.setModel(mModel);

        // The slider adapter must exist before loading starts, because updateInterface calls
        // renewItems on it. Click listeners read tile tags only at click time, so binding them
        // after loading begins is fine. The progress bar stays visible until updateInterface or
        // one of the failure paths hides it.
        setupSlider();
        showProgress();
        loadContentBinFast();
        setupClicks();

        return mBinding.getRoot();
    }

    private void setupSlider() {
        Context ctx = mContext != null ? mContext : getContext();
        mSliderAdapter = new SliderAdapter(ctx);

        SliderView sliderView = mBinding.slideshow;
        sliderView.setSliderAdapter(mSliderAdapter);
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setIndicatorAnimation(IndicatorAnimationType.WORM);
        // Cycling starts stopped; updateInterface starts it only once there is more than one
        // slide.
        sliderView.stopAutoCycle();
    }

    /**
     * Uses the cached movie list right away when it is non-empty. Otherwise it reads JSON on a
     * worker thread, first from App and then from the "vod_json" preference, parses it with Gson,
     * feeds the result back into AppCache and processes it.
     */
    private void loadContentBinFast() {
        List<Stream> cache = AppCache.getInstance().getVodFilmes();

        if (cache != null && !cache.isEmpty()) {
            Log.d(TAG, "loadContentBinFast() usando AppCache. size=" + cache.size());
            processVodListAsync(cache, "AppCache");
            return;
        }

        Log.w(TAG, "⚠️ Nenhum filme no AppCache (RAM vazia). Tentando fallback JSON...");

        // The JSON may be large, so parsing runs off the UI thread. Any view change goes back
        // through runOnUiThread.
        new Thread(() -> {
            try {
                String json = null;

                App app = App.getInstance();
                if (app != null) {
                    json = app.getVodJson();
                }

                // trim() makes a string of only whitespace count as missing, so the preference is
                // tried next.
                if (json == null || json.trim().isEmpty()) {
                    json = PreferenceHelper.getString("vod_json", null);
                }

                if (json == null || json.trim().isEmpty()) {
                    Log.w(TAG, "Fallback JSON VOD vazio.");
                    // Each early exit hides the progress bar on the UI thread. It checks
                    // getActivity() and isAdded() first, because the fragment may have been
                    // detached while the thread was running.
                    Activity a = getActivity();
                    if (a != null && isAdded()) {
                        a.runOnUiThread(this::hideProgress);
                    }
                    return;
                }

                // The anonymous TypeToken subclass keeps the generic type List<Stream>, so Gson
                // builds Stream elements rather than generic maps.
                Type type = new TypeToken<List<Stream>>() {}.getType();
                List<Stream> parsed = new Gson().fromJson(json, type);

                if (parsed == null || parsed.isEmpty()) {
                    Log.w(TAG, "Fallback JSON VOD sem itens.");
                    Activity a = getActivity();
                    if (a != null && isAdded()) {
                        a.runOnUiThread(this::hideProgress);
                    }
                    return;
                }

                AppCache.getInstance().updateVod(parsed);

                // The cache is read again after updateVod. If that read comes back null or empty,
                // the freshly parsed list is used instead, so a successful parse still reaches the
                // screen.
                List<Stream> recarregado = AppCache.getInstance().getVodFilmes();
                List<Stream> source = (recarregado != null && !recarregado.isEmpty())
                        ? recarregado
                        : parsed;

                Log.d(TAG, "Fallback JSON carregado. parsed=" + parsed.size()
                        + " filmesCache=" + (recarregado != null ? recarregado.size() : 0));

                // Hands off to a second worker thread; this thread ends here.
                processVodListAsync(source, "FallbackJson");
            } catch (Exception e) {
                Log.e(TAG, "Erro carregando fallback JSON de filmes", e);
                Activity a = getActivity();
                if (a != null && isAdded()) {
                    a.runOnUiThread(this::hideProgress);
                }
            }
        }).start();
    }

    /**
     * Works on a worker thread. Example: from 500 source items with some adult titles and repeated
     * ids, it walks the shuffled copy, skips null ids, adult titles and ids already seen, and
     * stops as soon as 150 unique streams are kept.
     */
    private void processVodListAsync(List<Stream> source, String origin) {
        new Thread(() -> {
            try {
                int totalSource = source != null ? source.size() : 0;

                if (totalSource <= 0) {
                    Log.w(TAG, "processVodListAsync abort: lista vazia origin=" + origin);
                    Activity a = getActivity();
                    if (a != null && isAdded()) {
                        a.runOnUiThread(this::hideProgress);
                    }
                    return;
                }

                // Shuffles a copy, so the caller's list, which may be the cache itself, keeps its
                // order.
                List<Stream> shuffled = new ArrayList<>(source);
                Collections.shuffle(shuffled);

                boolean blockAdult = isAdultBlockingEnabled();
                // Adult category ids are loaded once for the whole pass, not once per stream. When
                // blocking is off, an empty set is used and the filter is never consulted.
                Set<String> adultCategoryIds = blockAdult ? loadAdultCategoryIds(false) : new HashSet<>();

                List<Stream> finalList = new ArrayList<>(BIN_MAX_ITEMS);
                int blocked = 0;
                HashSet<Integer> seenIds = new HashSet<>();

                for (Stream s : shuffled) {
                    // A stream with no id is dropped, because the id is both the dedup key and the
                    // value passed to the detail screen.
                    if (s == null || s.getStreamId() == null) continue;

                    // The adult test runs before the dedup, so blocked counts every adult entry,
                    // repeats included.
                    if (blockAdult && isAdultVodStreamFast(s, adultCategoryIds)) {
                        blocked++;
                        continue;
                    }

                    // HashSet.add returns false for an id already kept, so only the first copy
                    // from the shuffled order is used.
                    if (seenIds.add(s.getStreamId())) {
                        finalList.add(s);
                    }

                    // Checked after each add, so the list ends at exactly BIN_MAX_ITEMS whenever
                    // the source has that many usable items.
                    if (finalList.size() >= BIN_MAX_ITEMS) {
                        break;
                    }
                }

                // An empty result is still posted, so updateInterface hides the progress bar,
                // hides every tile and shows the "all" entry on the resume tile.
                if (finalList.isEmpty()) {
                    Log.w(TAG, "Filtro adulto removeu tudo. Mantendo tela vazia para não exibir catálogo adulto. blocked=" + blocked + " totalSource=" + totalSource);
                }

                Log.d(TAG, "MOVIES READY size=" + finalList.size() + " fromCache=" + totalSource + " origin=" + origin + " blocked=" + blocked);

                Activity a = getActivity();
                // mBinding becomes null in onDestroyView, so a pass that finishes after the view
                // is gone skips the UI update. updateInterface checks again, because the view can
                // go away between posting and running.
                if (a != null && isAdded() && mBinding != null) {
                    a.runOnUiThread(() -> updateInterface(finalList));
                }

            } catch (Exception e) {
                Log.e(TAG, "Erro no processVodListAsync(" + origin + ")", e);
                Activity a = getActivity();
                if (a != null && isAdded()) {
                    a.runOnUiThread(this::hideProgress);
                }
            }
        }).start();
    }

    /**
     * Blocking defaults to on when there is no context, the "parental" preference is not set, or
     * reading it throws.
     */
    private boolean isAdultBlockingEnabled() {
        try {
            Context ctx = mContext != null ? mContext : getContext();
            if (ctx == null) return true;

            return PreferenceManager.getDefaultSharedPreferences(ctx)
                    .getBoolean("parental", true);
        } catch (Exception ignored) {
            return true;
        }
    }

    /**
     * Two tests: adult terms in the title via ParentalUtils, then membership of the trimmed
     * category id in the set built by loadAdultCategoryIds, which also stores trimmed ids so that
     * padded values still match.
     */
    private boolean isAdultVodStreamFast(Stream s, Set<String> adultCategoryIds) {
        if (s == null) return false;

        if (ParentalUtils.hasAdultTerms(s.getName())) {
            return true;
        }

        try {
            String catId = s.getCategoryId();
            return catId != null && adultCategoryIds != null && adultCategoryIds.contains(catId.trim());
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * The flag picks the series or movie category catalog, read first from App and then from
     * preferences; this fragment always passes false. Any missing data or parse failure returns an
     * empty set, and filtering then relies on title terms alone.
     */
    private Set<String> loadAdultCategoryIds(boolean series) {
        Set<String> ids = new HashSet<>();

        try {
            String json = null;
            App app = App.getInstance();

            if (app != null) {
                json = series ? app.getCatSeriesJson() : app.getCatVodJson();
            }

            if (json == null || json.trim().isEmpty()) {
                json = PreferenceHelper.getString(series ? "cat_series_json" : "cat_vod_json", null);
            }

            if (json == null || json.trim().isEmpty()) {
                return ids;
            }

            Type type = new TypeToken<List<Category>>() {}.getType();
            List<Category> cats = new Gson().fromJson(json, type);

            if (cats == null) return ids;

            // Only categories whose name contains adult terms are collected, and entries with a
            // null id are skipped.
            for (Category c : cats) {
                if (c != null
                        && c.getCategoryId() != null
                        && ParentalUtils.hasAdultTerms(c.getCategoryName())) {
                    ids.add(c.getCategoryId().trim());
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Falha carregando categorias adultas VOD", e);
        }

        return ids;
    }

    /**
     * Used by describeStream so that log text never shows "null" for a missing name.
     */
    private String safe(String s) {
        return s == null ? "" : s;
    }

    /**
     * Runs on the UI thread. Example with 7 streams: entries 0..2 become slides, entries 3..6 fill
     * tile indexes 0..3, and tile indexes 4 and 5 stay hidden from clearVodTiles.
     */
    private void updateInterface(List<Stream> streams) {
        if (mBinding == null) return;

        hideProgress();
        // All six tiles are hidden and untagged first, so tiles from an earlier, longer list
        // cannot stay visible.
        clearVodTiles();

        // Bound before the empty check, so the resume tile still falls back to the catalog entry
        // when no streams loaded.
        bindResumeTile(streams);

        if (streams == null || streams.isEmpty()) {
            Log.w(TAG, "updateInterface abort: streams vazia");
            return;
        }

        Log.d(TAG, "updateInterface streams size=" + streams.size());

        PicassoImageHelper.prefetchPosters(streams, 18, picassoTag);
        mBinding.tile3.requestLayout();

        List<SliderItem> sliderItems = new ArrayList<>();
        int sliderCount = Math.min(streams.size(), 3);

        for (int i = 0; i < sliderCount; i++) {
            Stream s = streams.get(i);
            // processVodListAsync already drops null ids. If one got through, it would become 0,
            // and keyPressed rejects ids that are not positive.
            int id = s.getStreamId() != null ? s.getStreamId() : 0;

            SliderItem item = new SliderItem();
            item.setDescription(s.getName());
            item.setImageUrl(s.getStreamIcon());
            item.setStreamId(id);
            item.setStreamType("movie");

            sliderItems.add(item);
        }

        if (!sliderItems.isEmpty()) {
            mSliderAdapter.renewItems(sliderItems);
            try {
                if (mBinding != null && mBinding.slideshow != null) {
                    // Auto-cycling a single slide would only repeat it, so cycling runs only with
                    // two or more; onResume uses the same rule.
                    if (sliderItems.size() > 1) {
                        mBinding.slideshow.startAutoCycle();
                    } else {
                        mBinding.slideshow.stopAutoCycle();
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            try {
                if (mBinding != null && mBinding.slideshow != null) {
                    mBinding.slideshow.stopAutoCycle();
                }
            } catch (Exception ignored) {
            }
        }

        int tileIndex = 0;
        // i starts after the slider entries, and tileIndex moves with it. The loop stops at
        // whichever comes first: the end of the list or six tiles.
        for (int i = sliderCount; i < streams.size() && tileIndex < 6; i++, tileIndex++) {
            Stream s = streams.get(i);
            fillTiles(tileIndex, s);
        }

        // Applies the model values set in fillTiles right away instead of on the next frame.
        mBinding.executePendingBindings();
    }

    private void showProgress() {
        try {
            if (mBinding != null && mBinding.progress != null) {
                mBinding.progress.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    private void hideProgress() {
        try {
            if (mBinding != null && mBinding.progress != null) {
                mBinding.progress.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps index 0..5 to tile3..tile8. It writes the stream into tileStreams, the model and the
     * tile view, so a click can find it through either the tag or the array.
     */
    private void fillTiles(int index, Stream stream) {
        if (index < 0 || index >= tileStreams.length) {
            Log.w(TAG, "fillTiles abort: invalid index=" + index);
            return;
        }

        // A stream with no id cannot be opened, so its tile is hidden instead of shown.
        if (stream == null || stream.getStreamId() == null) {
            Log.w(TAG, "fillTiles abort: stream null index=" + index);
            bindEmptyTile(index, "Sem conteúdo");
            return;
        }

        // Stored before the view is bound, so the click fallback already sees it.
        tileStreams[index] = stream;

        String name = stream.getName();
        String icon = stream.getStreamIcon();
        int id = stream.getStreamId();

        Log.d(TAG, "fillTiles index=" + index + " id=" + id + " name=" + name);

        switch (index) {
            case 0:
                mModel.setStreamIdTile3(id);
                mModel.setIconTile3(icon);
                bindVodTileData(
                        mBinding.tile3,
                        mBinding.tile3Label,
                        mBinding.tile3Image,
                        stream,
                        name,
                        icon,
                        "tile3"
                );
                break;

            case 1:
                mModel.setStreamIdTile4(id);
                mModel.setIconTile4(icon);
                bindVodTileData(
                        mBinding.tile4,
                        mBinding.tile4Label,
                        mBinding.tile4Image,
                        stream,
                        name,
                        icon,
                        "tile4"
                );
                break;

            case 2:
                mModel.setStreamIdTile5(id);
                mModel.setIconTile5(icon);
                bindVodTileData(
                        mBinding.tile5,
                        mBinding.tile5Label,
                        mBinding.tile5Image,
                        stream,
                        name,
                        icon,
                        "tile5"
                );
                break;

            case 3:
                mModel.setStreamIdTile6(id);
                mModel.setIconTile6(icon);
                bindVodTileData(
                        mBinding.tile6,
                        mBinding.tile6Label,
                        mBinding.tile6Image,
                        stream,
                        name,
                        icon,
                        "tile6"
                );
                break;

            case 4:
                mModel.setStreamIdTile7(id);
                mModel.setIconTile7(icon);
                bindVodTileData(
                        mBinding.tile7,
                        mBinding.tile7Label,
                        mBinding.tile7Image,
                        stream,
                        name,
                        icon,
                        "tile7"
                );
                break;

            case 5:
                mModel.setStreamIdTile8(id);
                mModel.setIconTile8(icon);
                bindVodTileData(
                        mBinding.tile8,
                        mBinding.tile8Label,
                        mBinding.tile8Image,
                        stream,
                        name,
                        icon,
                        "tile8"
                );
                break;
        }
    }

    /**
     * Undoes every change bindEmptyTile makes (visibility, enabled, clickable, focusable, alpha,
     * tag), because clearVodTiles has just run on the same view.
     */
    private void bindVodTileData(View tile, TextView label, ImageView image, Stream stream, String name, String icon, String tag) {
        if (tile == null) return;

        tile.setVisibility(View.VISIBLE);
        tile.setEnabled(true);
        tile.setClickable(true);
        tile.setFocusable(true);
        tile.setAlpha(1f);
        tile.setTag(TAG_KEY_STREAM, stream);

        if (label != null) {
            label.setText(name);
        }

        if (image != null) {
            // Clears the old poster first, so the previous movie's image does not show while the
            // new one loads.
            image.setImageDrawable(null);
            loadImage(icon, image);
        }

        Log.d(TAG, "bindVodTileData " + tag + " stream=" + name + " id=" + stream.getStreamId());
    }

    /**
     * Uses the same index-to-tile mapping as fillTiles. For an index outside 0..5, tile stays null
     * and the method returns before tileStreams is indexed.
     */
    private void bindEmptyTile(int index, String reason) {
        View tile = null;
        TextView label = null;
        ImageView image = null;
        String tag = "tile?";

        switch (index) {
            case 0:
                tile = mBinding.tile3;
                label = mBinding.tile3Label;
                image = mBinding.tile3Image;
                tag = "tile3";
                break;
            case 1:
                tile = mBinding.tile4;
                label = mBinding.tile4Label;
                image = mBinding.tile4Image;
                tag = "tile4";
                break;
            case 2:
                tile = mBinding.tile5;
                label = mBinding.tile5Label;
                image = mBinding.tile5Image;
                tag = "tile5";
                break;
            case 3:
                tile = mBinding.tile6;
                label = mBinding.tile6Label;
                image = mBinding.tile6Image;
                tag = "tile6";
                break;
            case 4:
                tile = mBinding.tile7;
                label = mBinding.tile7Label;
                image = mBinding.tile7Image;
                tag = "tile7";
                break;
            case 5:
                tile = mBinding.tile8;
                label = mBinding.tile8Label;
                image = mBinding.tile8Image;
                tag = "tile8";
                break;
        }

        if (tile == null) return;

        // Clears both the array slot and the view tag, so a hidden tile can never resolve to an
        // earlier stream in openVodDetail.
        tileStreams[index] = null;
        tile.setTag(TAG_KEY_STREAM, null);
        tile.setEnabled(false);
        tile.setClickable(false);
        tile.setFocusable(false);
        tile.setAlpha(0.45f);
        tile.setVisibility(View.GONE);

        if (label != null) {
            label.setText(reason);
        }

        if (image != null) {
            image.setImageDrawable(null);
        }

        Log.w(TAG, tag + " sem stream, ocultado reason=" + reason);
    }

    /**
     * Runs at the start of every updateInterface. Each tile stays hidden with the loading label
     * until fillTiles binds it.
     */
    private void clearVodTiles() {
        for (int i = 0; i < tileStreams.length; i++) {
            bindEmptyTile(i, "Carregando...");
        }
    }

    /**
     * Passes the shared picassoTag, so the load follows the fragment's pause, resume and cancel
     * calls.
     */
    private void loadImage(String url, ImageView view) {
        PicassoImageHelper.loadPoster(getContext(), url, view, picassoTag);
    }

    private void setupClicks() {
        // tile2 decides at click time between resuming and browsing, based on the tag
        // bindResumeTile left on it.
        bindResumeOrBrowserTile(mBinding.tile2, "tile2_resume_browser");

        // Each tile opens the stream tagged on it at click time, falling back to tileStreams.
        bindVodTile(mBinding.tile3, 0, "tile3");
        bindVodTile(mBinding.tile4, 1, "tile4");
        bindVodTile(mBinding.tile5, 2, "tile5");
        bindVodTile(mBinding.tile6, 3, "tile6");
        bindVodTile(mBinding.tile7, 4, "tile7");
        bindVodTile(mBinding.tile8, 5, "tile8");
    }

    /**
     * Looks up the last resume entry and matches its parentStreamId against the loaded streams.
     * Only the filtered, shuffled, capped list is searched, so with more than 150 usable movies
     * the resumed one may be missing, and the tile then shows the all-movies entry.
     */
    private void bindResumeTile(List<Stream> streams) {
        if (mBinding == null || mBinding.tile2 == null) return;

        // Reset first, so a resume stream from an earlier load does not carry over.
        mResumeStream = null;

        VodResumeHelper.ResumeEntry resume = getContext() != null ? VodResumeHelper.getLastVodResume(getContext()) : null;
        if (resume != null && streams != null) {
            for (Stream stream : streams) {
                if (stream != null
                        && stream.getStreamId() != null
                        && stream.getStreamId() == resume.parentStreamId) {
                    mResumeStream = stream;
                    break;
                }
            }
        }

        // This tag is what the tile2 click listener reads. A Stream opens the detail screen, and a
        // null tag opens the catalog browser.
        if (mResumeStream != null) {
            mBinding.tile2.setTag(TAG_KEY_STREAM, mResumeStream);
            mBinding.tile2Label.setText("Continuar assistindo");

            if (mBinding.tile2Image != null) {
                mBinding.tile2Image.setImageDrawable(null);
                loadImage(mResumeStream.getStreamIcon(), mBinding.tile2Image);
            }
        } else {
            mBinding.tile2.setTag(TAG_KEY_STREAM, null);
            mBinding.tile2Label.setText(getString(R.string.all_masc));
            if (mBinding.tile2Image != null) {
                mBinding.tile2Image.setImageResource(R.mipmap.img_poster_movies_all);
            }
        }
    }

    /**
     * Reads the tag on every click instead of capturing a stream, so later bindResumeTile calls
     * change what the click does without binding the listener again.
     */
    private void bindResumeOrBrowserTile(View view, String tag) {
        if (view == null) return;

        view.setOnClickListener(v -> {
            Stream resumeStream = extractTaggedStream(v, tag);
            // Needs a positive id. A tagged stream with id 0 or below falls through to the
            // browser.
            if (isUsableStream(resumeStream)) {
                Log.d(TAG, "CLICK " + tag + " resume=" + describeStream(resumeStream));
                rememberFocusedTile();
                Intent intent = new Intent(getContext(), VodInfoActivity.class);
                intent.putExtra("streamType", "movie");
                intent.putExtra("streamId", resumeStream.getStreamId().intValue());
                getContext().startActivity(intent);
            } else {
                Log.d(TAG, "CLICK " + tag + " -> browser");
                openVodBrowser();
            }
        });

        // Turns D-pad center or ENTER on key down into a click and consumes it. Key-up events
        // return false and pass on.
        view.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                v.performClick();
                return true;
            }
            return false;
        });
    }

    /**
     * Unlike bindResumeOrBrowserTile, it ignores any tag and always opens the catalog browser.
     */
    private void bindBrowserTile(View view, String tag) {
        if (view == null) return;

        view.setOnClickListener(v -> {
            Log.d(TAG, "CLICK " + tag);
            openVodBrowser();
        });

        view.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                Log.d(TAG, "KEY " + tag + " keyCode=" + keyCode);
                v.performClick();
                return true;
            }
            return false;
        });
    }

    /**
     * index is captured so openVodDetail can fall back to tileStreams[index] when the tile has no
     * tag.
     */
    private void bindVodTile(View tile, int index, String tag) {
        if (tile == null) return;

        tile.setOnClickListener(v -> {
            Stream taggedStream = extractTaggedStream(v, tag);

            Log.d(TAG, "CLICK " + tag
                    + " index=" + index
                    + " tagged=" + describeStream(taggedStream));

            openVodDetail(index, tag, taggedStream);
        });

        tile.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                Log.d(TAG, "KEY " + tag
                        + " keyCode=" + keyCode
                        + " index=" + index
                        + " tagged=" + describeStream(extractTaggedStream(v, tag)));
                v.performClick();
                return true;
            }
            return false;
        });
    }

    /**
     * Returns null both when no tag is set and when the tag is not a Stream; only the second case
     * is logged.
     */
    private Stream extractTaggedStream(View view, String tag) {
        if (view == null) return null;

        Object tagObj = view.getTag(TAG_KEY_STREAM);

        if (tagObj instanceof Stream) {
            return (Stream) tagObj;
        }

        if (tagObj != null) {
            Log.w(TAG, "extractTaggedStream " + tag
                    + " tag inválida class=" + tagObj.getClass().getName());
        }

        return null;
    }

    private String describeStream(Stream stream) {
        if (stream == null) return "null";

        return safe(stream.getName()) + " id=" + stream.getStreamId();
    }

    /**
     * Prefers the view tag over tileStreams. Both are set together in bindVodTileData and
     * fillTiles and cleared together in bindEmptyTile, so they normally agree. If neither gives a
     * positive id, a toast is shown instead of opening the screen.
     */
    private void openVodDetail(int tileIndex, String tag, Stream taggedStream) {
        if (getContext() == null) {
            Log.w(TAG, "openVodDetail abort: context null tag=" + tag);
            return;
        }

        // Bounds check before the array read; bindVodTile only ever passes 0..5.
        if (tileIndex < 0 || tileIndex >= tileStreams.length) {
            Log.w(TAG, "openVodDetail abort: invalid index=" + tileIndex + " tag=" + tag);
            return;
        }

        Stream indexedStream = tileStreams[tileIndex];
        Stream stream = taggedStream != null ? taggedStream : indexedStream;

        Log.d(TAG, "openVodDetail resolve tag=" + tag
                + " indexed=" + describeStream(indexedStream)
                + " tagged=" + describeStream(taggedStream));

        if (!isUsableStream(stream)) {
            Log.w(TAG, "openVodDetail abort: stream null index=" + tileIndex
                    + " tag=" + tag
                    + " tileLabel=" + getTileLabel(tag));

            showUnavailableMessage();
            return;
        }

        // Saves focus before leaving, so onResume can return focus to this tile.
        rememberFocusedTile();

        Log.d(TAG, "openVodDetail tag=" + tag
                + " streamId=" + stream.getStreamId()
                + " name=" + stream.getName());

        Intent intent = new Intent(getContext(), VodInfoActivity.class);
        intent.putExtra("streamType", "movie");
        intent.putExtra("streamId", stream.getStreamId().intValue());
        getContext().startActivity(intent);
    }

    /**
     * Used only to make the abort log readable. An unknown tag gives an empty string.
     */
    private String getTileLabel(String tag) {
        if ("tile3".equals(tag)) return mBinding.tile3Label.getText().toString();
        if ("tile4".equals(tag)) return mBinding.tile4Label.getText().toString();
        if ("tile5".equals(tag)) return mBinding.tile5Label.getText().toString();
        if ("tile6".equals(tag)) return mBinding.tile6Label.getText().toString();
        if ("tile7".equals(tag)) return mBinding.tile7Label.getText().toString();
        if ("tile8".equals(tag)) return mBinding.tile8Label.getText().toString();
        return "";
    }

    /**
     * Opens the full movie catalog with fixed extras: streamType "movie", both flags false, and
     * order 201.
     */
    private void openVodBrowser() {
        if (getContext() == null) return;

        Log.d(TAG, "openVodBrowser");
        Intent intent = new Intent(getContext(), StreamBrowserActivity.class);
        intent.putExtra("streamType", "movie");
        intent.putExtra("isKid", false);
        intent.putExtra("isSoap", false);
        intent.putExtra("order", 201);
        getContext().startActivity(intent);
    }

    /**
     * Pauses the shared image requests. onResume resumes them, and onDestroyView cancels them for
     * good.
     */
    @Override
    public void onStop() {
        PicassoImageHelper.pauseTag(picassoTag);
        super.onStop();
    }

    /**
     * Keeps the earlier id when nothing is focused or the focused view has no id, so a focus-less
     * moment does not erase the saved target.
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
     * Posted to the root view so it runs after pending layout work. The isShown and isFocusable
     * checks skip tiles that a reload has hidden with bindEmptyTile.
     */
    private void restoreFocusedTile() {
        if (mBinding == null) return;

        View root = mBinding.getRoot();
        if (root == null) return;

        root.post(new Runnable() {
            @Override
            public void run() {
                try {
                    View target = null;

                    if (lastFocusedViewId != View.NO_ID) {
                        target = root.findViewById(lastFocusedViewId);
                    }

                    if (target != null && target.isShown() && target.isFocusable()) {
                        target.requestFocus();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * A stream is usable only with a non-null id greater than zero; 0 and negative ids are
     * rejected.
     */
    private boolean isUsableStream(Stream stream) {
        return stream != null && stream.getStreamId() != null && stream.getStreamId() > 0;
    }

    private void showUnavailableMessage() {
        try {
            if (getContext() != null) {
                Toast.makeText(getContext(), "Conteúdo indisponível", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles only key-down events. UP while tile1, tile6, tile7 or tile8 has focus returns focus
     * to the menu, and the key is consumed even when no listener is set. ENTER, D-pad center or
     * media PLAY while tile1 has focus and slides exist opens the current slide.
     */
    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) return false;
        if (mBinding == null) return false;
        if (mBinding.tile1 == null || mBinding.tile6 == null || mBinding.tile7 == null
                || mBinding.tile8 == null || mBinding.slideshow == null) return false;

        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP &&
                (mBinding.tile1.hasFocus() || mBinding.tile6.hasFocus()
                        || mBinding.tile7.hasFocus() || mBinding.tile8.hasFocus())) {

            if (mMainActivityListener != null) {
                mMainActivityListener.focusBackToMenu();
            }
            return true;

        } else if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER ||
                keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) &&
                mBinding.tile1.hasFocus() &&
                mSliderAdapter != null && !mSliderAdapter.getSliderItems().isEmpty()) {

            int currentPos = mBinding.slideshow.getCurrentPagePosition();
            // The page position is checked against the adapter count before it is used as a list
            // index. The key is consumed even when the position is out of range.
            if (currentPos >= 0 && currentPos < mSliderAdapter.getCount()) {
                int streamId = mSliderAdapter.getSliderItems().get(currentPos).getStreamId();
                // Slides whose id became 0 in updateInterface show the unavailable toast instead
                // of opening.
                if (streamId > 0) {
                    Log.d(TAG, "slider enter currentPos=" + currentPos + " streamId=" + streamId);
                    rememberFocusedTile();
                    Intent intent = new Intent(getContext(), VodInfoActivity.class);
                    intent.putExtra("streamType", "movie");
                    intent.putExtra("streamId", streamId);
                    if (getContext() != null) {
                        getContext().startActivity(intent);
                    }
                } else {
                    showUnavailableMessage();
                }
            }
            return true;

        } else {
            return false;
        }
    }

    /**
     * Resumes images, restores the saved focus and restarts cycling only for two or more slides,
     * the same rule updateInterface uses.
     */
    @Override
    public void onResume() {
        super.onResume();
        PicassoImageHelper.resumeTag(picassoTag);
        restoreFocusedTile();

        try {
            if (mBinding != null && mBinding.slideshow != null && mSliderAdapter != null && mSliderAdapter.getCount() > 1) {
                mBinding.slideshow.startAutoCycle();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Saves focus and stops cycling, so the slider does not keep advancing while another screen is
     * on top.
     */
    @Override
    public void onPause() {
        rememberFocusedTile();

        try {
            if (mBinding != null && mBinding.slideshow != null) {
                mBinding.slideshow.stopAutoCycle();
            }
        } catch (Exception ignored) {
        }

        super.onPause();
    }

    /**
     * Cancels this fragment's image loads and detaches the slider adapter. mBinding is nulled
     * after super, and worker threads check it before posting updateInterface, so a load that
     * finishes late leaves the destroyed view alone.
     */
    @Override
    public void onDestroyView() {
        PicassoImageHelper.cancelTag(picassoTag);

        try {
            if (mBinding != null && mBinding.slideshow != null) {
                mBinding.slideshow.stopAutoCycle();
                mBinding.slideshow.setSliderAdapter(null);
            }
        } catch (Exception ignored) {
        }

        super.onDestroyView();
        mBinding = null;
    }
}
