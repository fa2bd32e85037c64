/*
 * Shows a grid of shuffled children's video-on-demand picks plus one shortcut tile that opens the
 * full kids catalog. When the view is created, kids streams come from the in-memory AppCache. If
 * that cache is empty, a background thread reads a stored VOD JSON list, parses it with Gson,
 * keeps the entries that pass the keyword filter, fills the tiles and hands the full list back to
 * AppCache. Each filled stream is kept in tileStreams by list position so that click and D-pad
 * handlers can open its detail screen. Poster loads share one Picasso tag that follows the
 * fragment lifecycle.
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
import br.com.fenvitia.jshtv.auth.App;
import br.com.fenvitia.jshtv.auth.PreferenceHelper;
import br.com.fenvitia.jshtv.cache.AppCache;
import br.com.fenvitia.jshtv.databinding.FragmentKidsBinding;
import br.com.fenvitia.jshtv.interfaces.KeyPressedListener;
import br.com.fenvitia.jshtv.interfaces.MainActivityListener;
import br.com.fenvitia.jshtv.models.fragments.KidsFragmentModel;
import br.com.fenvitia.jshtv.utils.PicassoImageHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.Utils.StringUtils;

public class KidsFragment extends Fragment implements KeyPressedListener {

    private static final String TAG = "KidsFragment";

    // ✅ Chaves (cache fallback)
    private static final String KEY_VOD_STREAMS_JSON = "vod_stream_json";
    private static final String KEY_VOD_JSON_FALLBACK = "vod_json";

    /**
     * Set by getInstance; onCreateView fills it from getContext when it is still null.
     */
    private Context mContext;
    private KidsFragmentModel mModel;
    private FragmentKidsBinding mBinding;
    /**
     * May be null, so keyPressed checks it before asking the host to move focus.
     */
    private MainActivityListener mMainActivityListener;

    // ✅ Tag Picasso
    private final Object picassoTag = TAG;

    // streams dos 8 tiles
    private final Stream[] tileStreams = new Stream[8];

    /**
     * The context and listener are written straight into fields rather than into an arguments
     * Bundle, so they exist only on instances built through this method.
     */
    public static KidsFragment getInstance(Context context, MainActivityListener mainActivityListener) {
        KidsFragment kidsFragment = new KidsFragment();
        kidsFragment.mContext = context;
        kidsFragment.mMainActivityListener = mainActivityListener;
        return kidsFragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_kids, container, false);
        if (mContext == null) mContext = getContext();

        // The model and binding must exist before setupContentInstant and setupClicks, because
        // both write to tiles through them.
        mModel = new KidsFragmentModel(getContext(), mBinding);
        mBinding.setModel(mModel);

        setupContentInstant();
        setupClicks();

        return mBinding.getRoot();
    }

    // ==========================================================
    // LEITURA INSTANTÂNEA (RAM → fallback disco)
    // ==========================================================
    private void setupContentInstant() {
        List<Stream> kidsCache = AppCache.getInstance().getVodKids();
        if (kidsCache != null && !kidsCache.isEmpty()) {
            Log.d(TAG, "🚀 Conteúdo Kids carregado da RAM (Instantâneo): " + kidsCache.size());
            // updateInterface shuffles the list it receives in place, so a copy is passed here to
            // leave the cached list's order untouched.
            java.util.List<Stream> shuffledKids = new java.util.ArrayList<>(kidsCache);
            updateInterface(shuffledKids);
        } else {
            Log.w(TAG, "⚠️ Cache RAM vazio. Usando fallback lento (JSON do disco).");
            loadFromDiskFallback();
        }
    }

    /**
     * May run on the caller's thread or on the fallback worker thread, so only the tile writes are
     * posted to the UI thread. An empty or null list leaves every tile as it is.
     */
    private void updateInterface(List<Stream> filteredKids) {
        if (filteredKids == null || filteredKids.isEmpty()) return;
        Collections.shuffle(filteredKids);
        // Warms the poster cache for up to 18 shuffled entries, more than the tiles show.
        PicassoImageHelper.prefetchPosters(filteredKids, 18, picassoTag);

        // With no attached activity nothing is shown, and the shuffled list is simply dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // For example, 5 filtered streams fill list indices 0 to 4, and the remaining
                // tiles keep their layout defaults.
                int count = Math.min(filteredKids.size(), 8);
                for (int i = 0; i < count; i++) {
                    fillTiles(i, filteredKids.get(i));
                }
                mBinding.executePendingBindings();
            });
        }
    }

    /**
     * Sources are tried in a fixed order: the JSON held by App in memory, then the
     * "vod_stream_json" preference, then "vod_json". If all three are empty, the thread ends
     * without touching the UI.
     */
    private void loadFromDiskFallback() {
        new Thread(() -> {
            String json = null;

            // 1) RAM do App
            try {
                App app = App.getInstance();
                if (app != null) json = app.getVodJson();
            } catch (Throwable ignored) {}

            // 2) Fallback: Preferências
            try {
                if (StringUtils.isNullOrEmpty(json)) {
                    json = PreferenceHelper.getString(KEY_VOD_STREAMS_JSON, null);
                }
                if (StringUtils.isNullOrEmpty(json)) {
                    json = PreferenceHelper.getString(KEY_VOD_JSON_FALLBACK, null);
                }

                if (StringUtils.isNullOrEmpty(json)) return;

                Type type = new TypeToken<List<Stream>>() {}.getType();
                List<Stream> fullList = new Gson().fromJson(json, type);
                List<Stream> filteredKids = filterKidsSafe(fullList);
                updateInterface(filteredKids);
                // AppCache receives the full parsed list, not the kids subset.
                AppCache.getInstance().updateVod(fullList);
            } catch (Exception e) {
                Log.e(TAG, "Erro no fallback Kids", e);
            }
        }).start();
    }

    // ==========================================================
    // FILTROS
    // ==========================================================
    private List<Stream> filterKidsSafe(List<Stream> all) {
        List<Stream> out = new ArrayList<>();
        if (all == null) return out;
        for (Stream s : all) {
            if (s == null) continue;

            String name = normalizeText(safe(s.getName()));
            String icon = normalizeText(safe(s.getStreamIcon()));
            boolean isAdult = containsAdultTerm(name) || containsAdultTerm(icon);
            if (isAdult) continue;

            boolean isKids = containsKidsTerm(name) || containsKidsTerm(icon);
            if (isKids) out.add(s);
        }
        return out;
    }

    /**
     * NFD splits an accented letter into a base letter and a combining mark, and the regex then
     * removes the marks. For example, "Animação Infantil" becomes "animacao infantil", which
     * matches both "animacao" and "infantil".
     */
    private String normalizeText(String value) {
        if (value == null) return "";
        String normalized = Normalizer.normalize(value, Normalizer.Form.NFD);
        normalized = normalized.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return normalized.toLowerCase().trim();
    }

    /**
     * Plain substring tests on text that is already normalized, so a term matches anywhere inside
     * a longer word.
     */
    private boolean containsAdultTerm(String text) {
        return text.contains("adult") || text.contains("porno") || text.contains("porn")
                || text.contains("xxx") || text.contains("sex") || text.contains("sexual")
                || text.contains("18+") || text.contains("erot") || text.contains("onlyfans");
    }

    /**
     * Same substring matching. The broad terms "aventura", "familia" and "family" let general
     * family titles through as well.
     */
    private boolean containsKidsTerm(String text) {
        return text.contains("kid") || text.contains("infantil") || text.contains("crianca")
                || text.contains("criancas") || text.contains("desen")
                || text.contains("cartoon") || text.contains("animacao")
                || text.contains("anime") || text.contains("aventura")
                || text.contains("familia") || text.contains("family");
    }

    private String getCategoryIdSafe(Stream s) {
        try {
            Method m = s.getClass().getMethod("getCategoryId");
            Object v = m.invoke(s);
            return v != null ? String.valueOf(v).trim() : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    private String safe(String s) {
        return s == null ? "" : s;
    }

    /**
     * Streams with no id are skipped entirely: they get no tile and no tileStreams slot, so their
     * tile stays unclickable.
     */
    private void fillTiles(int i, Stream s) {
        if (s == null || s.getStreamId() == null) return;

        String name = s.getName();
        String icon = s.getStreamIcon();
        // getStreamId is unboxed here, which is why the null check above must come first.
        int id = s.getStreamId();

        Log.d(TAG, "fillTiles index=" + i + " id=" + id + " name=" + name);

        // The slot is written before the switch, so it is indexed by list position rather than by
        // tile number.
        if (i < tileStreams.length) {
            tileStreams[i] = s;
        }

        // List index 3 is shown on tile4, and tile5 is the catalog shortcut. The
        // index-to-tile mapping in setupClicks must stay identical to this switch.
        switch (i) {
            case 0:
                mModel.setTitleTile1(name); mModel.setIconTile1(icon); mModel.setStreamIdTile1(id);
                mBinding.tile1Label.setText(name); loadImage(icon, name, mBinding.tile1Image); break;
            case 1:
                mModel.setTitleTile2(name); mModel.setIconTile2(icon); mModel.setStreamIdTile2(id);
                mBinding.tile2Label.setText(name); loadImage(icon, name, mBinding.tile2Image); break;
            case 2:
                mModel.setTitleTile3(name); mModel.setIconTile3(icon); mModel.setStreamIdTile3(id);
                mBinding.tile3Label.setText(name); loadImage(icon, name, mBinding.tile3Image); break;
            case 3:
                mModel.setTitleTile4(name); mModel.setIconTile4(icon); mModel.setStreamIdTile4(id);
                mBinding.tile4Label.setText(name); loadImage(icon, name, mBinding.tile4Image); break;
            case 4:
                mModel.setTitleTile6(name); mModel.setIconTile6(icon); mModel.setStreamIdTile6(id);
                mBinding.tile6Label.setText(name); loadImage(icon, name, mBinding.tile6Image); break;
            case 5:
                mModel.setTitleTile7(name); mModel.setIconTile7(icon); mModel.setStreamIdTile7(id);
                mBinding.tile7Label.setText(name); loadImage(icon, name, mBinding.tile7Image); break;
            case 6:
                mModel.setTitleTile8(name); mModel.setIconTile8(icon); mModel.setStreamIdTile8(id);
                mBinding.tile8Label.setText(name); loadImage(icon, name, mBinding.tile8Image); break;
        }
    }

    private void loadImage(String url, String name, ImageView iv) {
        PicassoImageHelper.loadPosterWithFallback(getContext(), url, name, iv, picassoTag);
    }

    // ==========================================================
    // CLICKS
    // ==========================================================
    private void setupClicks() {
        // Each tile is mapped back to a list index by comparing identity with the binding's views.
        // Any view not in this chain only produces a warning.
        View.OnClickListener listener = v -> {
            Log.d(TAG, "CLICK kids view=" + getResNameSafe(v));

            int idx = -1;
            if (v == mBinding.tile1) idx = 0;
            else if (v == mBinding.tile2) idx = 1;
            else if (v == mBinding.tile3) idx = 2;
            else if (v == mBinding.tile4) idx = 3;
            else if (v == mBinding.tile6) idx = 4;
            else if (v == mBinding.tile7) idx = 5;
            else if (v == mBinding.tile8) idx = 6;

            if (idx != -1) abreVodInfo(idx);
            else Log.w(TAG, "CLICK kids sem index view=" + getResNameSafe(v));
        };

        mBinding.tile1.setOnClickListener(listener);
        mBinding.tile2.setOnClickListener(listener);
        mBinding.tile3.setOnClickListener(listener);
        mBinding.tile4.setOnClickListener(listener);

        // tile5 = atalho para o catálogo Kids completo (StreamBrowserActivity)
        mBinding.tile5.setOnClickListener(v -> openKidsBrowser());

        mBinding.tile6.setOnClickListener(listener);
        mBinding.tile7.setOnClickListener(listener);
        mBinding.tile8.setOnClickListener(listener);

        // Only the key-down half is handled, so one press opens a single screen. Centre or Enter
        // goes through performClick, which reuses the click listener's index mapping, and
        // returning true consumes the key. Any other key returns false so normal focus movement
        // still works.
        View.OnKeyListener keyListener = (v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                Log.d(TAG, "KEY kids view=" + getResNameSafe(v) + " keyCode=" + keyCode);
                v.performClick();
                return true;
            }
            return false;
        };

        mBinding.tile1.setOnKeyListener(keyListener);
        mBinding.tile2.setOnKeyListener(keyListener);
        mBinding.tile3.setOnKeyListener(keyListener);
        mBinding.tile4.setOnKeyListener(keyListener);

        // tile5 abre catálogo via OK do D-pad
        mBinding.tile5.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                openKidsBrowser();
                return true;
            }
            return false;
        });

        mBinding.tile6.setOnKeyListener(keyListener);
        mBinding.tile7.setOnKeyListener(keyListener);
        mBinding.tile8.setOnKeyListener(keyListener);
    }

    /**
     * Opens the stream browser for movies with the kids flag on and the soap flag off. The order
     * extra is passed through as given.
     */
    private void openKidsBrowser() {
        if (getContext() == null) return;
        Intent intent = new Intent(getContext(), StreamBrowserActivity.class);
        intent.putExtra("streamType", "movie");
        intent.putExtra("isKid", true);
        intent.putExtra("isSoap", false);
        intent.putExtra("order", 201);
        getContext().startActivity(intent);
    }

    /**
     * Used only for log text. When the view has no id or the id has no resource entry, the lookup
     * throws and the numeric id is returned instead.
     */
    private String getResNameSafe(View v) {
        try {
            return getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return String.valueOf(v.getId());
        }
    }

    /**
     * Returns early with a warning when there is no context, the index is outside the slot array,
     * or the slot holds no stream with an id, so a tile that was never filled does nothing.
     */
    private void abreVodInfo(int position) {
        if (getContext() == null) {
            Log.w(TAG, "abreVodInfo abort: context null");
            return;
        }

        if (position < 0 || position >= tileStreams.length) {
            Log.w(TAG, "abreVodInfo abort: invalid index=" + position);
            return;
        }

        Stream s = tileStreams[position];
        if (s == null || s.getStreamId() == null) {
            Log.w(TAG, "abreVodInfo abort: null stream index=" + position);
            return;
        }

        Log.d(TAG, "abreVodInfo index=" + position + " streamId=" + s.getStreamId() + " name=" + s.getName());

        Intent i = new Intent(getContext(), VodInfoActivity.class);
        i.putExtra("streamType", s.getStreamType());
        // The id is sent as a primitive int extra, so the receiver has to read it as an int.
        i.putExtra("streamId", s.getStreamId().intValue());
        getContext().startActivity(i);
    }

    // ==========================================================
    // LIFECYCLE
    // ==========================================================
    @Override
    public void onStop() {
        // Pauses the tagged poster requests while the fragment is not visible. onResume resumes
        // them under the same tag.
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
        // Cancels every request under the shared tag before the views are torn down, so no load
        // finishes into an ImageView that has been discarded.
        PicassoImageHelper.cancelTag(picassoTag);
        super.onDestroyView();
    }

    // ==========================================================
    // D-PAD
    // ==========================================================
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            // Up from tile1, tile4 or tile7 sends focus back to the host menu and consumes the key
            // even when no listener is set. From any other tile, false is returned so default
            // focus search runs.
            if (mBinding.tile1.hasFocus() ||
                    mBinding.tile4.hasFocus() ||
                    mBinding.tile7.hasFocus()) {

                if (mMainActivityListener != null) {
                    mMainActivityListener.focusBackToMenu();
                }
                return true;
            }
        }

        return false;
    }
}
