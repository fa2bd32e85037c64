/*
 * Shows three tabs on one screen: watch history, favorites and current channel programming. Each
 * tab is backed by a list that HomeShortcutDataHelper fills asynchronously and that is then pushed
 * into the tab's RecyclerView adapter. showTab switches which list, header and empty message are
 * visible. The tab views' selected flags record the active tab, and refreshCurrentTabIfNeeded
 * reads them after each load. The programming tab keeps a full list and a filtered copy driven by
 * the search box, and the remaining helpers read cached playlist and EPG JSON and assemble
 * per-channel programme summaries.
 */
package br.com.fenvitia.jshtv.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenvitia.jshtv.App;
import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.adapters.ChannelProgramAdapter;
import br.com.fenvitia.jshtv.adapters.FavoriteAdapter;
import br.com.fenvitia.jshtv.adapters.HistoryAdapter;
import br.com.fenvitia.jshtv.auth.PreferenceHelper;
import br.com.fenvitia.jshtv.home.HomeShortcutDataHelper;
import br.com.fenvitia.jshtv.models.ChannelProgramItem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import p001a.p002b.iptvplayerbase.Model.EpgDb;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.PlayerIptv;
import p001a.p002b.iptvplayerbase.Utils.CLog;
import p001a.p002b.iptvplayerbase.Utils.StringUtils;

public class ClockMenuActivity extends BaseActivity {

    /**
     * The player instance from the App, handed to the history and favorites adapters and to every
     * HomeShortcutDataHelper call.
     */
    private PlayerIptv playerIptv;

    private TextView tabHistory;
    private TextView tabFavorites;
    private TextView tabEpg;
    private TextView title;
    private TextView count;
    private TextView empty;
    private TextView clearHistoryButton;

    private RecyclerView rvHistory;
    private RecyclerView rvFavorites;
    private RecyclerView rvEpg;
    private EditText searchPrograms;

    private HistoryAdapter historyAdapter;
    private FavoriteAdapter favoriteAdapter;
    private ChannelProgramAdapter channelProgramAdapter;

    /**
     * These backing lists are reused across loads: each load clears and refills them in place,
     * then hands the same list to its adapter.
     */
    private final List<Stream> historyItems = new ArrayList<>();
    private final List<Stream> favoriteItems = new ArrayList<>();
    private final List<ChannelProgramItem> epgItems = new ArrayList<>();
    /**
     * Subset of epgItems matching the current search text; the EPG tab's count and empty state
     * read this list, not epgItems.
     */
    private final List<ChannelProgramItem> epgItemsFiltered = new ArrayList<>();
    /**
     * Holds every load subscription so that onDestroy can dispose of them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Date fields in the cached stream and EPG JSON must follow this year-month-day
     * hour-minute-second pattern; other formats make fromJson throw, which the parse methods log
     * and turn into an empty list.
     */
    private final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_menu);
        setupFullscreen();

        // Must be set before the adapters and loads below, all of which receive it.
        playerIptv = ((App) getApplication()).getPlayerIptvInstance(this);
        PreferenceManager.getDefaultSharedPreferences(this);

        tabHistory = findViewById(R.id.tab_history);
        tabFavorites = findViewById(R.id.tab_favorites);
        tabEpg = findViewById(R.id.tab_epg);
        title = findViewById(R.id.activity_title);
        count = findViewById(R.id.count);
        empty = findViewById(R.id.empty_text);
        clearHistoryButton = findViewById(R.id.btn_clear_history);

        rvHistory = findViewById(R.id.rv_history);
        searchPrograms = findViewById(R.id.search_programs);
        rvFavorites = findViewById(R.id.rv_favorites);
        rvEpg = findViewById(R.id.rv_epg);

        historyAdapter = new HistoryAdapter(playerIptv);
        favoriteAdapter = new FavoriteAdapter(playerIptv);
        channelProgramAdapter = new ChannelProgramAdapter(this);

        // History and favorites show as four-column grids, programming as a single vertical list.
        rvHistory.setLayoutManager(new GridLayoutManager(this, 4));
        rvFavorites.setLayoutManager(new GridLayoutManager(this, 4));
        rvEpg.setLayoutManager(new LinearLayoutManager(this));

        rvHistory.setAdapter(historyAdapter);
        rvFavorites.setAdapter(favoriteAdapter);
        rvEpg.setAdapter(channelProgramAdapter);
        searchPrograms.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke and rescans the full epgItems list each time.
                filterPrograms(s != null ? s.toString() : "");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Tab indices 0, 1 and 2 match the branches of showTab and the targets passed to
        // refreshCurrentTabIfNeeded.
        tabHistory.setOnClickListener(v -> showTab(0));
        tabFavorites.setOnClickListener(v -> showTab(1));
        tabEpg.setOnClickListener(v -> showTab(2));
        clearHistoryButton.setOnClickListener(v -> showClearHistoryDialog());

        // Loads start before the first showTab, so the tab first shows a zero count and the empty
        // message until its data arrives and refreshCurrentTabIfNeeded redraws it.
        loadHistory();
        loadFavorites();
        loadChannelProgramming();

        // Selecting the history tab here is what lets the history load's callback redraw it later,
        // since refreshCurrentTabIfNeeded checks the selected flag.
        showTab(0);
        tabHistory.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads all three sources so that changes made in other screens show on return; on first
        // start this runs right after onCreate, so each source is requested twice.
        loadHistory();
        loadFavorites();
        loadChannelProgramming();
    }

    @Override
    protected void onDestroy() {
        // Disposing pending loads stops their callbacks from touching adapters and views after the
        // activity is destroyed.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back finishes the activity on key down and consumes the event; the matching key up
            // and all other keys go to the default dispatch.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Any index other than 0 or 1 falls to the programming branch. The selected flags set here are
     * the only record of which tab is current.
     */
    private void showTab(int index) {
        rvHistory.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        rvFavorites.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        rvEpg.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        searchPrograms.setVisibility(index == 2 ? View.VISIBLE : View.GONE);

        tabHistory.setSelected(index == 0);
        tabFavorites.setSelected(index == 1);
        tabEpg.setSelected(index == 2);
        clearHistoryButton.setVisibility(index == 0 ? View.VISIBLE : View.GONE);

        if (index == 0) {
            title.setText("Histórico");
            count.setText(String.valueOf(historyItems.size()));
            toggleEmpty(historyItems.isEmpty(), "Nenhum histórico encontrado");
            // With no history, the clear button stays visible but is disabled and dimmed to 0.55
            // alpha.
            if (clearHistoryButton != null) {
                clearHistoryButton.setEnabled(!historyItems.isEmpty());
                clearHistoryButton.setAlpha(historyItems.isEmpty() ? 0.55f : 1.0f);
            }
        } else if (index == 1) {
            title.setText("Meus Favoritos");
            count.setText(String.valueOf(favoriteItems.size()));
            toggleEmpty(favoriteItems.isEmpty(), "Nenhum favorito encontrado");
        } else {
            title.setText("Programação Canais");
            // The count reflects the filtered list, so a query matching 3 of 40 channels shows 3.
            count.setText(String.valueOf(epgItemsFiltered.size()));
            toggleEmpty(epgItemsFiltered.isEmpty(), "Nenhuma programação encontrada");
            // Focus moves to the search box only when the programming tab itself holds focus, as
            // after clicking it, not when a background load redraws the tab while focus is
            // elsewhere.
            if (tabEpg.hasFocus()) {
                searchPrograms.requestFocus();
            }
        }
    }

    private void toggleEmpty(boolean isEmpty, String text) {
        empty.setText(text);
        empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    private void loadHistory() {
        // subscribeOn runs the helper's work on the computation scheduler, while observeOn
        // delivers results on the main thread, so the lambdas may touch the list and the adapter.
        disposables.add(HomeShortcutDataHelper.loadHistory(this, playerIptv)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(items -> {
                    historyItems.clear();
                    // A null result counts as empty; on error the list is also emptied, so stale
                    // history never stays on screen.
                    if (items != null) {
                        historyItems.addAll(items);
                    }
                    historyAdapter.setData(historyItems);
                    // Redraws the header and empty state only if history is the selected tab;
                    // otherwise they update when the user switches to it.
                    refreshCurrentTabIfNeeded(0);
                    CLog.d("ClockMenuActivity", "historyLoaded", "size=" + historyItems.size());
                }, throwable -> {
                    CLog.e("ClockMenuActivity", "loadHistory", safeMsg(throwable), throwable);
                    historyItems.clear();
                    historyAdapter.setData(historyItems);
                    refreshCurrentTabIfNeeded(0);
                }));
    }

    private void loadFavorites() {
        // Same flow as loadHistory, applied to favorites; an error leaves the tab showing an empty
        // list.
        disposables.add(HomeShortcutDataHelper.loadFavorites(this, playerIptv)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(items -> {
                    favoriteItems.clear();
                    if (items != null) {
                        favoriteItems.addAll(items);
                    }
                    favoriteAdapter.setData(favoriteItems);
                    refreshCurrentTabIfNeeded(1);
                    CLog.d("ClockMenuActivity", "favoritesLoaded", "size=" + favoriteItems.size());
                }, throwable -> {
                    CLog.e("ClockMenuActivity", "loadFavorites", safeMsg(throwable), throwable);
                    favoriteItems.clear();
                    favoriteAdapter.setData(favoriteItems);
                    refreshCurrentTabIfNeeded(1);
                }));
    }

    private void filterPrograms(String query) {
        // Rebuilds the filtered list from scratch on every call.
        epgItemsFiltered.clear();

        // The query is trimmed and lower-cased with the root locale, so "  News " becomes "news";
        // a blank query keeps every item, nulls included, while a non-blank one skips nulls.
        String normalizedQuery = query != null ? query.trim().toLowerCase(Locale.ROOT) : "";
        if (normalizedQuery.isEmpty()) {
            epgItemsFiltered.addAll(epgItems);
        } else {
            for (ChannelProgramItem item : epgItems) {
                if (item == null) {
                    continue;
                }

                // A missing stream, name or summary counts as an empty string, which matches no
                // non-empty query.
                String channelName = item.getStream() != null && item.getStream().getName() != null
                        ? item.getStream().getName().toLowerCase(Locale.ROOT)
                        : "";
                String summary = item.getSummary() != null
                        ? item.getSummary().toLowerCase(Locale.ROOT)
                        : "";

                // Substring match on either field: "news" matches a channel named "World NEWS HD"
                // or a summary that lists a news program.
                if (channelName.contains(normalizedQuery) || summary.contains(normalizedQuery)) {
                    epgItemsFiltered.add(item);
                }
            }
        }

        channelProgramAdapter.setData(epgItemsFiltered);
        refreshCurrentTabIfNeeded(2);
    }

    private void loadChannelProgramming() {
       disposables.add(HomeShortcutDataHelper.loadPrograms(this, playerIptv)
               .observeOn(AndroidSchedulers.mainThread())
               .subscribeOn(Schedulers.computation())
               .subscribe(programItems -> {
                   epgItems.clear();
                   if (programItems != null) {
                       epgItems.addAll(programItems);
                   }
                   // Reapplies any search text already typed, so a reload keeps the user's filter
                   // instead of showing every channel.
                   filterPrograms(searchPrograms != null ? searchPrograms.getText().toString() : "");
                   refreshCurrentTabIfNeeded(2);
                   CLog.d("ClockMenuActivity", "epgLoaded", "size=" + epgItems.size());
               }, throwable -> {
                   CLog.e("ClockMenuActivity", "loadChannelProgramming", safeMsg(throwable), throwable);
                   epgItems.clear();
                   // On failure both lists are cleared, so the tab shows the empty message even if
                   // a query was typed.
                   epgItemsFiltered.clear();
                   channelProgramAdapter.setData(epgItemsFiltered);
                   refreshCurrentTabIfNeeded(2);
               }));
    }

    /**
     * Called after every data change; a load for a hidden tab never switches the visible tab.
     */
    private void refreshCurrentTabIfNeeded(int targetTab) {
        if ((targetTab == 0 && tabHistory.isSelected()) ||
                (targetTab == 1 && tabFavorites.isSelected()) ||
                (targetTab == 2 && tabEpg.isSelected())) {
            showTab(targetTab);
        }
    }

    private void showClearHistoryDialog() {
        // With nothing to clear, a toast replaces the confirmation dialog.
        if (historyItems.isEmpty()) {
            Toast.makeText(this, "Historico vazio", Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("Limpar historico")
                .setMessage("Deseja apagar todo o historico de canais assistidos?")
                .setPositiveButton("Limpar", (dialog, which) -> {
                    // Stored history is cleared through the helper first, then the local copy is
                    // cleared, so the tab empties at once without waiting for a reload.
                    HomeShortcutDataHelper.clearHistory(this, playerIptv);
                    historyItems.clear();
                    historyAdapter.setData(historyItems);
                    refreshCurrentTabIfNeeded(0);
                    Toast.makeText(this, "Historico limpo", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    /**
     * Collects VOD and series streams, preferring the in-memory parsed playlist and falling back
     * to cached JSON only when that yields nothing; the result is deduplicated.
     */
    private List<Stream> getAllVodAndSeriesFromCache() {
        List<Stream> result = new ArrayList<>();

        // Any failure while reading the playlist is swallowed and treated as no data, which
        // triggers the JSON fallback.
        try {
            br.com.fenvitia.jshtv.models.ParsedPlaylist parsedPlaylist = br.com.fenvitia.jshtv.App.getParsedPlaylist();
            if (parsedPlaylist != null) {
                if (parsedPlaylist.getVodStreams() != null) {
                    result.addAll(parsedPlaylist.getVodStreams());
                }
                if (parsedPlaylist.getSeriesStreams() != null) {
                    result.addAll(parsedPlaylist.getSeriesStreams());
                }
            }
        } catch (Throwable ignored) {
        }

        // The fallback is all or nothing: if the playlist supplies even one VOD or series stream,
        // neither JSON cache is read.
        if (result.isEmpty()) {
            result.addAll(parseStreamsJson(readStringPreferApp("vod_json")));
            result.addAll(parseStreamsJson(readStringPreferApp("series_json")));
        }

        return distinctByStreamId(result);
    }

    /**
     * Uses the same playlist-then-JSON order as getAllVodAndSeriesFromCache, for live streams.
     */
    private List<Stream> getLiveStreamsFromCache() {
        List<Stream> result = new ArrayList<>();

        try {
            br.com.fenvitia.jshtv.models.ParsedPlaylist parsedPlaylist = br.com.fenvitia.jshtv.App.getParsedPlaylist();
            if (parsedPlaylist != null && parsedPlaylist.getLiveStreams() != null) {
                result.addAll(parsedPlaylist.getLiveStreams());
            }
        } catch (Throwable ignored) {
        }

        if (result.isEmpty()) {
            result.addAll(parseStreamsJson(readStringPreferApp("live_json")));
        }

        return distinctByStreamId(result);
    }

    /**
     * EPG has no in-memory source here; it comes only from cached JSON and is empty when that is
     * absent or malformed.
     */
    private List<EpgDb> getEpgFromCache() {
        return parseEpgJson(readStringPreferApp("epg_json"));
    }

    // Prefers the JSON cached in the auth application, falling back to stored preferences.
    private String readStringPreferApp(String key) {
        try {
            Object app = getApplication();
            if (app instanceof br.com.fenvitia.jshtv.auth.App) {
                br.com.fenvitia.jshtv.auth.App authApp = (br.com.fenvitia.jshtv.auth.App) app;

                // Each key maps to one getter; an unknown key, a non-auth application or an empty
                // value falls through to the stored preference, whose default is null.
                if ("live_json".equals(key) && !StringUtils.isNullOrEmpty(authApp.getLiveJson())) {
                    return authApp.getLiveJson();
                }

                if ("vod_json".equals(key) && !StringUtils.isNullOrEmpty(authApp.getVodJson())) {
                    return authApp.getVodJson();
                }

                if ("series_json".equals(key) && !StringUtils.isNullOrEmpty(authApp.getSeriesJson())) {
                    return authApp.getSeriesJson();
                }

                if ("epg_json".equals(key) && !StringUtils.isNullOrEmpty(authApp.getEpgJson())) {
                    return authApp.getEpgJson();
                }
            }
        } catch (Throwable ignored) {
        }

        // Null when nothing is stored, which the parse methods turn into an empty list.
        return PreferenceHelper.getString(key, null);
    }

    private List<Stream> parseStreamsJson(String json) {
        List<Stream> result = new ArrayList<>();

        // Null, empty or whitespace-only JSON yields an empty list without invoking Gson.
        if (json == null || json.trim().isEmpty()) {
            return result;
        }

        try {
            // The anonymous TypeToken subclass captures List<Stream>, so Gson builds Stream
            // objects rather than generic maps.
            Type type = new TypeToken<List<Stream>>() {
            }.getType();
            List<Stream> parsed = gson.fromJson(json, type);
            if (parsed != null) {
                result.addAll(parsed);
            }
        } catch (Throwable t) {
            // A parse error is logged and gives an empty list, because the result is filled only
            // after fromJson returns.
            CLog.e("ClockMenuActivity", "parseStreamsJson", safeMsg(t), t);
        }

        return result;
    }

    /**
     * Mirrors parseStreamsJson for EPG entries; dates in the JSON go through the Gson date
     * pattern.
     */
    private List<EpgDb> parseEpgJson(String json) {
        List<EpgDb> result = new ArrayList<>();

        if (json == null || json.trim().isEmpty()) {
            return result;
        }

        try {
            Type type = new TypeToken<List<EpgDb>>() {
            }.getType();
            List<EpgDb> parsed = gson.fromJson(json, type);
            if (parsed != null) {
                result.addAll(parsed);
            }
        } catch (Throwable t) {
            CLog.e("ClockMenuActivity", "parseEpgJson", safeMsg(t), t);
        }

        return result;
    }

    private List<Stream> distinctByStreamId(List<Stream> source) {
        // LinkedHashMap keeps each key at the position of its first occurrence even when put
        // replaces the value, so input A, B, A' with A and A' sharing a key yields A', B.
        Map<String, Stream> unique = new LinkedHashMap<>();

        if (source == null) {
            return new ArrayList<>();
        }

        // Null streams are dropped; a null type, id or name becomes "null" in the key, so streams
        // missing all three collapse into one entry.
        for (Stream s : source) {
            if (s == null) {
                continue;
            }

            // Later entries with the same type, id and name replace earlier ones.
            String key = s.getStreamType() + "_" + s.getStreamId() + "_" + s.getName();
            unique.put(key, s);
        }

        return new ArrayList<>(unique.values());
    }

    /**
     * Pairs each live stream with its still-running or upcoming EPG entries by epg channel id and
     * builds a text summary of at most six programs. Channels with no such program are left out,
     * and the result is sorted by channel name.
     */
    private List<ChannelProgramItem> buildChannelPrograms(List<Stream> liveStreams, List<EpgDb> epgList) {
        List<ChannelProgramItem> result = new ArrayList<>();

        // Either input being null or empty yields an empty list.
        if (liveStreams == null || liveStreams.isEmpty() || epgList == null || epgList.isEmpty()) {
            return result;
        }

        Map<String, List<EpgDb>> epgByChannel = new HashMap<>();
        // now is read once, so every entry is judged against the same instant.
        Date now = new Date();

        for (EpgDb epg : epgList) {
            if (epg == null || epg.getChannelId() == null || epg.getStart() == null || epg.getEnd() == null) {
                continue;
            }

            // Entries that already ended are dropped; one that started earlier but ends later
            // stays, so the current program leads the list.
            if (epg.getEnd().before(now)) {
                continue;
            }

            // Groups by the raw channel id string, so matching against the stream's epg channel id
            // is exact and case-sensitive.
            List<EpgDb> items = epgByChannel.get(epg.getChannelId());
            if (items == null) {
                items = new ArrayList<>();
                epgByChannel.put(epg.getChannelId(), items);
            }
            items.add(epg);
        }

        // Times are shown in the device's default locale and time zone.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        for (Stream liveStream : liveStreams) {
            if (liveStream == null || liveStream.getEpgChannelId() == null) {
                continue;
            }

            // Streams sharing an epg channel id share the same grouped list, which is sorted again
            // for each of them.
            List<EpgDb> programs = epgByChannel.get(liveStream.getEpgChannelId());
            if (programs == null || programs.isEmpty()) {
                continue;
            }

            // Sorting by start time makes the first six entries the earliest remaining programs.
            Collections.sort(programs, new Comparator<EpgDb>() {
                @Override
                public int compare(EpgDb o1, EpgDb o2) {
                    if (o1 == null || o1.getStart() == null) return -1;
                    if (o2 == null || o2.getStart() == null) return 1;
                    return o1.getStart().compareTo(o2.getStart());
                }
            });

            StringBuilder summary = new StringBuilder();
            // Caps the summary at six lines: with 9 upcoming programs only the first 6 are read,
            // and any of those without a title is skipped rather than replaced by the seventh.
            int maxItems = Math.min(programs.size(), 6);

            for (int i = 0; i < maxItems; i++) {
                EpgDb epg = programs.get(i);
                if (epg == null || epg.getTitle() == null) {
                    continue;
                }

                if (summary.length() > 0) {
                    summary.append("\n");
                }

                // Each line reads like "20:00 - 21:00  Title", with two spaces before the title.
                summary.append(timeFormat.format(epg.getStart()))
                        .append(" - ")
                        .append(timeFormat.format(epg.getEnd()))
                        .append("  ")
                        .append(epg.getTitle());
            }

            // A channel whose first six programs all lack titles gets no item.
            if (summary.length() == 0) {
                continue;
            }

            // The item receives the full sorted program list, not just the six programs in the
            // summary.
            result.add(new ChannelProgramItem(liveStream, programs, summary.toString()));
        }

        // Orders channels alphabetically, ignoring case; a missing item or stream sorts as an
        // empty name, ahead of named ones.
        Collections.sort(result, new Comparator<ChannelProgramItem>() {
            @Override
            public int compare(ChannelProgramItem o1, ChannelProgramItem o2) {
                String n1 = o1 != null && o1.getStream() != null ? o1.getStream().getName() : "";
                String n2 = o2 != null && o2.getStream() != null ? o2.getStream().getName() : "";
                return n1.compareToIgnoreCase(n2);
            }
        });

        return result;
    }

    private String safeMsg(Throwable t) {
        // Falls back to "erro" for logging when the throwable or its message is null.
        return (t != null && t.getMessage() != null) ? t.getMessage() : "erro";
    }
}
