/*
 * Builds the Home screen's history, favourites and now-playing lists from three kinds of sources:
 * the player library's own database, the parsed playlist held by the app (with cached JSON as a
 * fallback), and records this class writes into default SharedPreferences. The three load methods
 * return RxJava Singles that read the catalogue on the computation scheduler, zip or chain it with
 * the player's data, merge everything into insertion-ordered maps keyed by type, id and name, and
 * then sort the result. The write methods (markRecent, removeRecent, setFavorite and the two clear
 * methods) keep the same preference keys in step, so the loaders later see those changes. Stream
 * objects are normalized and hydrated in place, so a Stream passed in may come back with its type,
 * icon or name changed.
 */
package br.com.fenvitia.jshtv.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.fenvitia.jshtv.App;
import br.com.fenvitia.jshtv.auth.PreferenceHelper;
import br.com.fenvitia.jshtv.cache.AppCache;
import br.com.fenvitia.jshtv.models.ChannelProgramItem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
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
import java.util.concurrent.Callable;

import p001a.p002b.iptvplayerbase.Model.EpgDb;
import p001a.p002b.iptvplayerbase.Model.Favoritos;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.Model.xtream.series.Series;
import p001a.p002b.iptvplayerbase.PlayerIptv;
import p001a.p002b.iptvplayerbase.Utils.StringUtils;

/**
 * Fontes das listas da Home.
 *
 * Histórico e favoritos vêm do IPtvPlayerBase e são complementados por uma cópia
 * própria em SharedPreferences.
 */
public final class HomeShortcutDataHelper {

    /**
     * Shared by every parse and serialize call here, so Date fields in stored records and cached
     * EPG JSON must use this pattern to round-trip.
     */
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * Holds a JSON array of Stream records, newest first and capped at MAX_LOCAL_RECORDS; the
     * favourites key below uses the same layout.
     */
    private static final String PREF_LOCAL_HISTORY = "home_history_records_v2";
    private static final String PREF_LOCAL_FAVORITES = "home_favorite_records_v2";
    /**
     * These three keys each hold a JSON array of integer stream ids, one array per normalized
     * type; setFavorite picks the key and loadFavorites reads all three.
     */
    private static final String PREF_FAV_LIVE = "fav_live_ids";
    private static final String PREF_FAV_VOD = "fav_vod_ids";
    private static final String PREF_FAV_SERIES = "fav_series_ids";
    /**
     * saveLocalRecord trims each local list to this size by dropping its oldest entries.
     */
    private static final int MAX_LOCAL_RECORDS = 200;

    private HomeShortcutDataHelper() {
    }

    /**
     * Merges database history, streams flagged by a watched_ timestamp, and local records, then
     * returns them most recent first.
     */
    public static Single<List<Stream>> loadHistory(final Context context, final PlayerIptv iptvPlayer) {
        // A failing database query becomes an empty list, so zip still fires and the preference
        // sources alone can fill the history.
        Single<List<Stream>> dbHistory = iptvPlayer.getStreamAlreadyWatched().onErrorReturnItem(new ArrayList<Stream>());
        Single<List<Stream>> baseStreams = Single.fromCallable(new Callable<List<Stream>>() {
            @Override
            public List<Stream> call() {
                return getAllStreams(context);
            }
        }).subscribeOn(Schedulers.computation());

        // zip waits for both Singles; the merge runs on whichever source completes last.
        return Single.zip(dbHistory, baseStreams, (historyFromDb, baseList) -> {
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            Map<String, Stream> unique = new LinkedHashMap<>();

            // Fonte principal: histórico do IPtvPlayerBase.
            if (historyFromDb != null) {
                for (Stream stream : historyFromDb) {
                    putStream(unique, stream);
                }
            }

            // Compatibilidade: inclui streams marcados como assistidos nas preferências.
            if (baseList != null) {
                for (Stream stream : baseList) {
                    // The key is "watched_" plus the stream id, as written by markRecent, so only
                    // catalogue streams with a stored timestamp qualify.
                    if (stream != null && stream.getStreamId() != null && sp.contains("watched_" + stream.getStreamId())) {
                        putStream(unique, stream);
                    }
                }
            }

            // Registros próprios do app salvos em SharedPreferences.
            List<Stream> localHistory = getLocalRecords(sp, PREF_LOCAL_HISTORY);
            for (Stream stream : localHistory) {
                if (stream != null && stream.getStreamId() != null) {
                    // Local records come after the other sources, so on an identical type/id/name
                    // key the local copy replaces the value while the LinkedHashMap keeps the
                    // earlier position.
                    putStream(unique, hydrateStream(context, stream));
                }
            }

            // Every merged entry is hydrated here so that database and catalogue items without an
            // icon can also borrow one.
            List<Stream> result = new ArrayList<>(unique.values());
            for (int i = 0; i < result.size(); i++) {
                result.set(i, hydrateStream(context, result.get(i)));
            }
            // Sorts by watched timestamp descending, then watch count descending, then name
            // ignoring case; for example timestamps 2000 and 1000 put the 2000 item first, and two
            // items with timestamp 0 fall back to their counts.
            Collections.sort(result, new Comparator<Stream>() {
                @Override
                public int compare(Stream a, Stream b) {
                    long ta = getWatchedTimestamp(sp, a);
                    long tb = getWatchedTimestamp(sp, b);
                    if (ta != tb) return Long.compare(tb, ta);

                    int wa = a != null ? a.getWatchedTimes() : 0;
                    int wb = b != null ? b.getWatchedTimes() : 0;
                    if (wa != wb) return Integer.compare(wb, wa);

                    String na = a != null && a.getName() != null ? a.getName() : "";
                    String nb = b != null && b.getName() != null ? b.getName() : "";
                    return na.compareToIgnoreCase(nb);
                }
            });
            return result;
        });
    }

    /**
     * Collects catalogue streams marked as favourites either in the per-type id lists or in the
     * player database, adds the local favourite records, and sorts by name.
     */
    public static Single<List<Stream>> loadFavorites(final Context context, final PlayerIptv iptvPlayer) {
        Single<List<Stream>> baseStreams = Single.fromCallable(new Callable<List<Stream>>() {
            @Override
            public List<Stream> call() {
                return getAllStreams(context);
            }
        }).subscribeOn(Schedulers.computation());

        Single<List<Favoritos>> dbFavorites = iptvPlayer.getFavorites().onErrorReturnItem(new ArrayList<Favoritos>());

        return Single.zip(baseStreams, dbFavorites, (baseList, favoritesFromDb) -> {
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            List<Integer> favLive = parseIntegerList(sp.getString(PREF_FAV_LIVE, "[]"));
            List<Integer> favVod = parseIntegerList(sp.getString(PREF_FAV_VOD, "[]"));
            List<Integer> favSeries = parseIntegerList(sp.getString(PREF_FAV_SERIES, "[]"));
            Map<String, Stream> unique = new LinkedHashMap<>();

            // The database favourites become a set of "type_id" keys, such as "live_42", so that
            // each catalogue stream can be checked in constant time.
            Map<String, Boolean> dbKeys = new HashMap<>();
            if (favoritesFromDb != null) {
                for (Favoritos favorito : favoritesFromDb) {
                    if (favorito == null) continue;
                    dbKeys.put(buildFavoriteKey(favorito.getTipo(), favorito.getStreamId()), Boolean.TRUE);
                }
            }

            if (baseList != null) {
                for (Stream stream : baseList) {
                    if (stream == null || stream.getStreamId() == null) continue;

                    int streamId = stream.getStreamId();
                    String type = normalizeType(stream.getStreamType());
                    // A stream counts only if its id sits in the list for its own normalized type;
                    // id 42 in the live list does not match a movie with id 42.
                    boolean local = ("live".equals(type) && favLive.contains(streamId))
                            || ("movie".equals(type) && favVod.contains(streamId))
                            || ("series".equals(type) && favSeries.contains(streamId));

                    boolean db = dbKeys.containsKey(buildFavoriteKey(type, streamId));
                    if (local || db) {
                        // This writes the normalized type back into the catalogue Stream object
                        // itself, so the shared instance keeps the change.
                        stream.setStreamType(type);
                        putStream(unique, stream);
                    }
                }
            }

            // Local records are added last and replace catalogue entries that share the same
            // type/id/name key.
            List<Stream> localFavorites = getLocalRecords(sp, PREF_LOCAL_FAVORITES);
            for (Stream stream : localFavorites) {
                if (stream != null && stream.getStreamId() != null) {
                    putStream(unique, normalizeStream(stream));
                }
            }

            List<Stream> result = new ArrayList<>(unique.values());
            // Favourites use only a case-insensitive name order, with null names sorting as empty
            // strings.
            Collections.sort(result, new Comparator<Stream>() {
                @Override
                public int compare(Stream a, Stream b) {
                    String na = a != null && a.getName() != null ? a.getName() : "";
                    String nb = b != null && b.getName() != null ? b.getName() : "";
                    return na.compareToIgnoreCase(nb);
                }
            });
            return result;
        });
    }

    /**
     * Loads the live channels, then their EPG from the player, and turns both into per-channel
     * program summaries.
     */
    public static Single<List<ChannelProgramItem>> loadPrograms(final Context context, final PlayerIptv iptvPlayer) {
        Single<List<Stream>> liveStreams = Single.fromCallable(new Callable<List<Stream>>() {
            @Override
            public List<Stream> call() {
                return getLiveStreams(context);
            }
        }).subscribeOn(Schedulers.computation());

        return liveStreams.flatMap(new Function<List<Stream>, SingleSource<List<ChannelProgramItem>>>() {
            @Override
            public SingleSource<List<ChannelProgramItem>> apply(final List<Stream> liveList) {
                // The player is first asked with false; only a null or empty answer leads to the
                // second request with true.
                return iptvPlayer.getAllEpg(false)
                        .onErrorReturnItem(new ArrayList<EpgDb>())
                        .flatMap(new Function<List<EpgDb>, SingleSource<List<ChannelProgramItem>>>() {
                            @Override
                            public SingleSource<List<ChannelProgramItem>> apply(List<EpgDb> epgList) {
                                if (epgList == null || epgList.isEmpty()) {
                                    // getEpgFallback runs as soon as this branch is taken, before
                                    // the second request finishes, because onErrorReturnItem takes
                                    // a ready value.
                                    return iptvPlayer.getAllEpg(true)
                                            .onErrorReturnItem(getEpgFallback(context))
                                            .map(fresh -> buildChannelPrograms(liveList, fresh));
                                }
                                return Single.just(buildChannelPrograms(liveList, epgList));
                            }
                        });
            }
        });
    }

    /**
     * Live streams come first, followed by VOD and series, and duplicates are then dropped by the
     * type/id/name key.
     */
    public static List<Stream> getAllStreams(Context context) {
        List<Stream> result = new ArrayList<>();
        result.addAll(getLiveStreams(context));
        result.addAll(getVodAndSeriesStreams(context));
        return distinctByStreamId(result);
    }

    /**
     * Prefers the app's parsed playlist and swallows any error it raises; the cached JSON is read
     * only if that gives nothing at all.
     */
    public static List<Stream> getVodAndSeriesStreams(Context context) {
        List<Stream> result = new ArrayList<>();
        try {
            if (App.getParsedPlaylist() != null) {
                if (App.getParsedPlaylist().getVodStreams() != null) {
                    result.addAll(App.getParsedPlaylist().getVodStreams());
                }
                if (App.getParsedPlaylist().getSeriesStreams() != null) {
                    result.addAll(App.getParsedPlaylist().getSeriesStreams());
                }
            }
        } catch (Throwable ignored) {
        }
        // The fallback is all-or-nothing: if the playlist yields even one VOD item, the series
        // JSON is not read.
        if (result.isEmpty()) {
            result.addAll(parseStreamsJson(readStringPreferApp(context, "vod_json"), "movie"));
            result.addAll(parseStreamsJson(readStringPreferApp(context, "series_json"), "series"));
        }
        return distinctByStreamId(result);
    }

    /**
     * Uses the parsed playlist's live list and falls back to the cached live JSON when the list is
     * empty or unavailable.
     */
    public static List<Stream> getLiveStreams(Context context) {
        List<Stream> result = new ArrayList<>();
        try {
            if (App.getParsedPlaylist() != null && App.getParsedPlaylist().getLiveStreams() != null) {
                result.addAll(App.getParsedPlaylist().getLiveStreams());
            }
        } catch (Throwable ignored) {
        }
        if (result.isEmpty()) {
            result.addAll(parseStreamsJson(readStringPreferApp(context, "live_json"), "live"));
        }
        return distinctByStreamId(result);
    }

    /**
     * Tries the cached EPG JSON first; only when that yields nothing does it copy the values of
     * the AppCache EPG snapshot.
     */
    public static List<EpgDb> getEpgFallback(Context context) {
        List<EpgDb> result = parseEpgJson(readStringPreferApp(context, "epg_json"));
        if (!result.isEmpty()) return result;

        Map<String, EpgDb> epgMap = AppCache.getInstance().snapshotCurrentEpgMap();
        if (!epgMap.isEmpty()) {
            result = new ArrayList<>(epgMap.values());
        }
        return result;
    }

    /**
     * Returns an empty list when either input is null or empty; otherwise it builds one item per
     * live stream that has upcoming programs with titles, sorted by channel name.
     */
    public static List<ChannelProgramItem> buildChannelPrograms(List<Stream> liveList, List<EpgDb> allEpg) {
        List<ChannelProgramItem> result = new ArrayList<>();
        if (liveList == null || liveList.isEmpty() || allEpg == null || allEpg.isEmpty()) return result;

        Map<String, List<EpgDb>> byChannelId = new HashMap<>();
        Date now = new Date();
        for (EpgDb epg : allEpg) {
            if (epg == null || epg.getChannelId() == null || epg.getStart() == null || epg.getEnd() == null) continue;
            // Programs that have already ended are dropped, while ones in progress stay in the
            // list.
            if (epg.getEnd().before(now)) continue;
            String key = clean(epg.getChannelId());
            addEpg(byChannelId, key, epg);

            // Each program is indexed under its trimmed channel id, that id's digits and its EPG
            // id; for example channel id "ch-101" gives keys "ch-101" and "101".
            String numeric = digitsOnly(key);
            if (!numeric.isEmpty()) addEpg(byChannelId, numeric, epg);

            String epgId = clean(epg.getEpgId());
            if (!epgId.isEmpty()) addEpg(byChannelId, epgId, epg);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        for (Stream stream : liveList) {
            if (stream == null) continue;
            // The lookup key is the trimmed EPG channel id of the stream or, when that is empty,
            // its stream id as text, so stream 55 without an EPG id looks up "55".
            String key = firstNonEmpty(clean(stream.getEpgChannelId()), digitsOnly(stream.getEpgChannelId()),
                    stream.getStreamId() != null ? String.valueOf(stream.getStreamId()) : "");
            if (key.isEmpty()) continue;
            List<EpgDb> list = byChannelId.get(key);
            if (list == null || list.isEmpty()) continue;

            // Sorting changes the list stored in the map in place, so the full list passed to the
            // item below is ordered by start time.
            Collections.sort(list, new Comparator<EpgDb>() {
                @Override
                public int compare(EpgDb a, EpgDb b) {
                    if (a == null || a.getStart() == null) return -1;
                    if (b == null || b.getStart() == null) return 1;
                    return a.getStart().compareTo(b.getStart());
                }
            });

            StringBuilder details = new StringBuilder();
            // Only the first six upcoming entries are looked at, and entries without a title still
            // count toward those six.
            int max = Math.min(list.size(), 6);
            for (int i = 0; i < max; i++) {
                EpgDb epg = list.get(i);
                if (epg == null || epg.getTitle() == null) continue;
                if (details.length() > 0) details.append("\n");
                // Each line reads start, end and title, for example "20:00 - 21:00  News",
                // formatted in the device's default locale and time zone.
                details.append(sdf.format(epg.getStart()))
                        .append(" - ")
                        .append(sdf.format(epg.getEnd()))
                        .append("  ")
                        .append(epg.getTitle());
            }

            // A channel whose first six entries all lack titles produces no item.
            if (details.length() == 0) continue;
            // The item gets the whole sorted program list, not only the entries shown in the text.
            result.add(new ChannelProgramItem(stream, list, details.toString()));
        }

        // Channels are ordered by stream name ignoring case, with null names treated as empty.
        Collections.sort(result, new Comparator<ChannelProgramItem>() {
            @Override
            public int compare(ChannelProgramItem a, ChannelProgramItem b) {
                String na = a != null && a.getStream() != null ? safe(a.getStream().getName()) : "";
                String nb = b != null && b.getStream() != null ? safe(b.getStream().getName()) : "";
                return na.compareToIgnoreCase(nb);
            }
        });
        return result;
    }

    /**
     * Blank keys are ignored, so a missing id never creates an empty-string bucket.
     */
    private static void addEpg(Map<String, List<EpgDb>> map, String key, EpgDb epg) {
        if (key == null || key.trim().isEmpty()) return;
        List<EpgDb> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(epg);
    }

    /**
     * A later stream with the same key replaces the stored value but keeps the original place in
     * the LinkedHashMap.
     */
    private static void putStream(Map<String, Stream> unique, Stream stream) {
        if (stream == null) return;
        String key = buildStreamKey(stream);
        unique.put(key, stream);
    }

    /**
     * The key joins type, id and name, with null parts as empty text; for example "live_42_News".
     * Two records with the same id but different names therefore stay apart.
     */
    private static String buildStreamKey(Stream stream) {
        return safe(stream.getStreamType()) + "_" + safe(stream.getStreamId()) + "_" + safe(stream.getName());
    }

    /**
     * Removes duplicates by the composite type/id/name key, keeps first-seen order, and returns a
     * new list; a null input gives an empty list.
     */
    private static List<Stream> distinctByStreamId(List<Stream> list) {
        Map<String, Stream> unique = new LinkedHashMap<>();
        if (list == null) return new ArrayList<>();
        for (Stream stream : list) putStream(unique, stream);
        return new ArrayList<>(unique.values());
    }

    /**
     * Checks the four known JSON keys against the in-memory copies on the application object
     * first; any other key, or an empty copy, falls through to PreferenceHelper.
     */
    private static String readStringPreferApp(Context context, String key) {
        try {
            Object appContext = context.getApplicationContext();
            if (appContext instanceof br.com.fenvitia.jshtv.auth.App) {
                br.com.fenvitia.jshtv.auth.App app = (br.com.fenvitia.jshtv.auth.App) appContext;
                if ("live_json".equals(key) && !StringUtils.isNullOrEmpty(app.getLiveJson())) return app.getLiveJson();
                if ("vod_json".equals(key) && !StringUtils.isNullOrEmpty(app.getVodJson())) return app.getVodJson();
                if ("series_json".equals(key) && !StringUtils.isNullOrEmpty(app.getSeriesJson())) return app.getSeriesJson();
                if ("epg_json".equals(key) && !StringUtils.isNullOrEmpty(app.getEpgJson())) return app.getEpgJson();
            }
        } catch (Throwable ignored) {
        }
        // May return null when nothing is stored; every caller here handles null or blank JSON.
        return PreferenceHelper.getString(key, null);
    }

    /**
     * Parses a JSON array of Stream, gives items without a type the default type, normalizes them,
     * and for series alone retries the JSON as Series objects when the first pass yields nothing.
     */
    private static List<Stream> parseStreamsJson(String json, String defaultType) {
        List<Stream> result = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) return result;
        try {
            Type type = new TypeToken<List<Stream>>() {}.getType();
            List<Stream> list = GSON.fromJson(json, type);
            if (list != null) {
                for (Stream s : list) {
                    // Series entries without a stream id are dropped, so series JSON shaped as
                    // Series objects yields an empty first pass and reaches the retry below.
                    if (s == null || ("series".equals(defaultType) && s.getStreamId() == null)) continue;
                    if (StringUtils.isNullOrEmpty(s.getStreamType())) s.setStreamType(defaultType);
                    result.add(normalizeStream(s));
                }
            }
            if (!result.isEmpty()) return result;
        } catch (Throwable ignored) {
        }

        // Series with a non-positive id are skipped during conversion, and parse errors leave
        // whatever was collected.
        if ("series".equals(defaultType)) {
            try {
                Type type = new TypeToken<List<Series>>() {}.getType();
                List<Series> list = GSON.fromJson(json, type);
                if (list != null) {
                    for (Series s : list) {
                        Stream stream = convertSeriesToStream(s);
                        if (stream != null) result.add(stream);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return result;
    }

    /**
     * Malformed JSON gives an empty list; null elements inside a valid array are kept, and
     * buildChannelPrograms skips them.
     */
    private static List<EpgDb> parseEpgJson(String json) {
        List<EpgDb> result = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) return result;
        try {
            Type type = new TypeToken<List<EpgDb>>() {}.getType();
            List<EpgDb> list = GSON.fromJson(json, type);
            if (list != null) result.addAll(list);
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Missing, null or malformed JSON all give a new empty mutable list, so callers can add to the
     * result.
     */
    private static List<Integer> parseIntegerList(String json) {
        try {
            Type type = new TypeToken<List<Integer>>() {}.getType();
            List<Integer> list = GSON.fromJson(json, type);
            return list != null ? list : new ArrayList<>();
        } catch (Throwable ignored) {
            return new ArrayList<>();
        }
    }

    /**
     * Reads the millisecond time stored by markRecent; a missing key, a null id or a value stored
     * with another type (getLong then throws) all give 0.
     */
    private static long getWatchedTimestamp(SharedPreferences sp, Stream stream) {
        try {
            if (sp == null || stream == null || stream.getStreamId() == null) return 0L;
            return sp.getLong("watched_" + stream.getStreamId(), 0L);
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Records a play: stores the current time under the watched_ key and moves the record to the
     * front of the local history.
     */
    public static void markRecent(Context context, Stream stream) {
        if (context == null || stream == null || stream.getStreamId() == null) return;
        // Hydrating first means the stored record carries the icon and name found in the
        // catalogue.
        Stream normalized = hydrateStream(context, stream);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        sp.edit().putLong("watched_" + normalized.getStreamId(), System.currentTimeMillis()).apply();
        saveLocalRecord(sp, PREF_LOCAL_HISTORY, normalized);
    }

    /**
     * Removes every watched_ timestamp and the local history list in one edit, then asks the
     * player to clear its history and ignores any error it throws.
     */
    public static void clearHistory(Context context, PlayerIptv iptvPlayer) {
        if (context == null) return;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        Map<String, ?> all = sp.getAll();
        SharedPreferences.Editor editor = sp.edit();
        if (all != null) {
            // getAll is a snapshot, so queuing removals on the editor while looping over its keys
            // is allowed.
            for (String key : all.keySet()) {
                if (key != null && key.startsWith("watched_")) editor.remove(key);
            }
        }
        editor.remove(PREF_LOCAL_HISTORY);
        editor.apply();
        if (iptvPlayer != null) {
            try {
                iptvPlayer.clearHistory();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Removes the per-type id lists and the local favourite records, then clears the player
     * favourites.
     */
    public static void clearFavorites(Context context, PlayerIptv iptvPlayer) {
        if (context == null) return;
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .remove(PREF_FAV_LIVE).remove(PREF_FAV_VOD).remove(PREF_FAV_SERIES).remove(PREF_LOCAL_FAVORITES).apply();
        if (iptvPlayer != null) iptvPlayer.clearFavorites();
    }

    /**
     * Removes one stream's timestamp and its local record, then the player's history for that id;
     * the local record only goes if type, id and name all match.
     */
    public static void removeRecent(Context context, PlayerIptv iptvPlayer, Stream stream) {
        if (context == null || stream == null || stream.getStreamId() == null) return;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        int streamId = stream.getStreamId();
        sp.edit().remove("watched_" + streamId).apply();
        removeLocalRecord(sp, PREF_LOCAL_HISTORY, stream);
        if (iptvPlayer != null) {
            try {
                iptvPlayer.clearHistoryForStream(streamId);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Adds or removes the stream's id in the id list for its normalized type and mirrors the
     * change in the local favourite records; the passed stream's type is normalized in place.
     */
    public static void setFavorite(Context context, Stream stream, boolean favorite) {
        if (context == null || stream == null || stream.getStreamId() == null) return;
        Stream normalized = normalizeStream(stream);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String prefKey = getFavoritePrefKey(normalized.getStreamType());
        List<Integer> favorites = parseIntegerList(sp.getString(prefKey, "[]"));
        Integer streamId = normalized.getStreamId();

        if (favorite) {
            if (!favorites.contains(streamId)) favorites.add(streamId);
            saveLocalRecord(sp, PREF_LOCAL_FAVORITES, normalized);
        } else {
            // streamId is an Integer, so this calls remove(Object) and deletes the matching value
            // rather than the element at that index.
            favorites.remove(streamId);
            removeLocalRecord(sp, PREF_LOCAL_FAVORITES, normalized);
        }
        sp.edit().putString(prefKey, GSON.toJson(favorites)).apply();
    }

    /**
     * Any type that does not normalize to live or series is stored in the VOD list.
     */
    private static String getFavoritePrefKey(String streamType) {
        String type = normalizeType(streamType);
        if ("live".equals(type)) return PREF_FAV_LIVE;
        if ("series".equals(type)) return PREF_FAV_SERIES;
        return PREF_FAV_VOD;
    }

    /**
     * Maps free-form type text to live, series or movie; null and unmatched values become movie,
     * and "Live" becomes live.
     */
    private static String normalizeType(String streamType) {
        if (streamType == null) return "movie";
        String value = streamType.trim().toLowerCase(Locale.US);
        // Series is tested before live, so "novela_tv" becomes series even though it also contains
        // "tv".
        if (value.contains("series") || value.contains("serie") || value.contains("novela")) return "series";
        if (value.contains("live") || value.contains("tv") || value.contains("canal")) return "live";
        return "movie";
    }

    /**
     * Changes the given object and returns it; an empty type becomes movie.
     */
    private static Stream normalizeStream(Stream stream) {
        if (stream == null) return null;
        if (StringUtils.isNullOrEmpty(stream.getStreamType())) stream.setStreamType("movie");
        else stream.setStreamType(normalizeType(stream.getStreamType()));
        return stream;
    }

    /**
     * Completa favoritos/histórico sem ícone com a capa e o nome do catálogo atual.
     *
     * Procura primeiro um item com o mesmo streamId, tipo e nome; depois qualquer item
     * com o mesmo streamId que tenha ícone.
     */
    public static Stream hydrateStream(Context context, Stream stream) {
        Stream normalized = normalizeStream(stream);
        if (context == null || normalized == null) return normalized;
        try {
            // Streams that already have an icon, or that have no id, are returned without scanning
            // the catalogue.
            if (!StringUtils.isNullOrEmpty(normalized.getStreamIcon())) return normalized;
            if (normalized.getStreamId() == null) return normalized;

            List<Stream> base = getAllStreams(context);
            if (base == null || base.isEmpty()) return normalized;

            String targetType = normalizeType(normalized.getStreamType());
            Integer targetId = normalized.getStreamId();
            String targetName = normalized.getName() != null ? normalized.getName().trim() : "";

            for (Stream candidate : base) {
                if (candidate == null || candidate.getStreamId() == null || !candidate.getStreamId().equals(targetId)) continue;
                String candidateType = normalizeType(candidate.getStreamType());
                boolean sameType = targetType.equals(candidateType);

                // An empty target name matches any candidate name; otherwise the comparison trims
                // and ignores case.
                boolean sameName = targetName.isEmpty();
                if (!targetName.isEmpty()) {
                    sameName = candidate.getName() != null && targetName.equalsIgnoreCase(candidate.getName().trim());
                }

                // Canais ao vivo aceitam candidato de outro tipo quando o nome confere.
                boolean liveFallback = "live".equals(targetType) && sameName;

                // For a live target the type check is effectively skipped because sameName is
                // already required; for other targets the type must match.
                if ((sameType || liveFallback) && sameName && !StringUtils.isNullOrEmpty(candidate.getStreamIcon())) {
                    normalized.setStreamIcon(candidate.getStreamIcon());
                    if (StringUtils.isNullOrEmpty(normalized.getName()) && !StringUtils.isNullOrEmpty(candidate.getName())) {
                        normalized.setName(candidate.getName());
                    }
                    return normalized;
                }
            }

            // Fallback: se ainda não houver ícone, tenta um registro com o mesmo ID.
            for (Stream candidate : base) {
                // This pass takes the first catalogue item with the same id and an icon, whatever
                // its type or name.
                if (candidate != null && candidate.getStreamId() != null && candidate.getStreamId().equals(targetId)
                        && !StringUtils.isNullOrEmpty(candidate.getStreamIcon())) {
                    normalized.setStreamIcon(candidate.getStreamIcon());
                    if (StringUtils.isNullOrEmpty(normalized.getName()) && !StringUtils.isNullOrEmpty(candidate.getName())) {
                        normalized.setName(candidate.getName());
                    }
                    return normalized;
                }
            }
        } catch (Throwable ignored) {
        }
        return normalized;
    }

    /**
     * Returns null for a missing series or an id of zero or less; the series id fills both
     * streamId and id, and the cover becomes the icon.
     */
    private static Stream convertSeriesToStream(Series series) {
        if (series == null || series.getSeriesId() <= 0) return null;
        Stream stream = new Stream();
        stream.setStreamId(series.getSeriesId());
        stream.setId(series.getSeriesId());
        stream.setName(series.getName());
        stream.setStreamIcon(series.getCover());
        stream.setCategoryId(series.getCategoryId());
        stream.setStreamType("series");
        return stream;
    }

    /**
     * Removes every record with the same type/id/name key and inserts the normalized stream at the
     * front, so the list stays newest first.
     */
    private static void saveLocalRecord(SharedPreferences sp, String prefKey, Stream stream) {
        if (sp == null || stream == null || stream.getStreamId() == null) return;
        List<Stream> list = getLocalRecords(sp, prefKey);
        String newKey = buildStreamKey(stream);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (newKey.equals(buildStreamKey(list.get(i)))) list.remove(i);
        }
        // For example, a list already at 200 entries grows to 201 with a new record and then drops
        // its oldest last entry.
        list.add(0, normalizeStream(stream));
        while (list.size() > MAX_LOCAL_RECORDS) list.remove(list.size() - 1);
        sp.edit().putString(prefKey, GSON.toJson(list)).apply();
    }

    /**
     * Rewrites the stored list even when no record matched the key.
     */
    private static void removeLocalRecord(SharedPreferences sp, String prefKey, Stream stream) {
        if (sp == null || stream == null) return;
        List<Stream> list = getLocalRecords(sp, prefKey);
        String key = buildStreamKey(stream);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (key.equals(buildStreamKey(list.get(i)))) list.remove(i);
        }
        sp.edit().putString(prefKey, GSON.toJson(list)).apply();
    }

    /**
     * A missing key reads as "[]", and malformed JSON gives an empty list; null entries are
     * dropped and the rest are normalized.
     */
    private static List<Stream> getLocalRecords(SharedPreferences sp, String prefKey) {
        List<Stream> result = new ArrayList<>();
        if (sp == null) return result;
        try {
            Type type = new TypeToken<List<Stream>>() {}.getType();
            @SuppressWarnings("unchecked")
            List<Stream> list = GSON.fromJson(sp.getString(prefKey, "[]"), type);
            if (list != null) for (Stream s : list) if (s != null) result.add(normalizeStream(s));
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * The type is normalized before joining, for example ("Live", 42) gives "live_42".
     */
    private static String buildFavoriteKey(String type, int streamId) {
        return normalizeType(type) + "_" + streamId;
    }

    /**
     * Returns the first value that is not blank, trimmed, or an empty string when none qualifies.
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) return "";
        for (String value : values) if (value != null && !value.trim().isEmpty()) return value.trim();
        return "";
    }

    private static String clean(Object value) {
        return value == null ? "" : String.valueOf(value).trim();
    }

    /**
     * Keeps only the characters 0 to 9, so "ch-101" gives "101".
     */
    private static String digitsOnly(String value) {
        if (value == null) return "";
        return value.replaceAll("[^0-9]", "");
    }

    /**
     * Unlike clean, this does not trim, so the stream key keeps names exactly as stored.
     */
    private static String safe(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
