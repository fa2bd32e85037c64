/*
 * Keeps playback progress for movies and series episodes in the default shared preferences so that
 * playback can resume and the latest item can be offered. Each save writes per-stream position and
 * watched-time keys plus one JSON ResumeEntry under a fixed key per kind, and notifies
 * HomeShortcutDataHelper. Progress in the first 5 seconds or near the end is cleared instead of
 * saved. Readers decode the entry with Gson and ignore any at 5000 ms or less. The clear methods
 * remove the same key families the save methods write, so the key formats must change together.
 */
package br.com.fenvitia.jshtv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.fenvitia.jshtv.home.HomeShortcutDataHelper;

import com.google.gson.Gson;

import java.util.Locale;
import java.util.Map;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.PlayerIptv;

public final class VodResumeHelper {

    /**
     * Fixed keys that each hold one JSON entry, the last movie and the last series; every save
     * replaces the previous entry of its kind.
     */
    private static final String PREF_LAST_VOD = "resume_last_vod_v1";
    private static final String PREF_LAST_SERIES = "resume_last_series_v1";
    private static final Gson GSON = new Gson();

    private VodResumeHelper() {
    }

    /**
     * Serialized with Gson. For movies both ids are the movie stream id and season and episode are
     * 0; for series they hold the series id, the episode stream id and the saved season and
     * episode index.
     */
    public static final class ResumeEntry {
        public String type;
        public int parentStreamId;
        public int episodeStreamId;
        public int seasonNumber;
        public int episodeIndex;
        public long positionMs;
        public long durationMs;
        public long updatedAt;
        public String title;
        public String poster;
    }

    public static ResumeEntry getLastVodResume(Context context) {
        return getEntry(context, PREF_LAST_VOD);
    }

    public static ResumeEntry getLastSeriesResume(Context context) {
        return getEntry(context, PREF_LAST_SERIES);
    }

    /**
     * A movie resume needs a positive id and more than 5000 ms of progress.
     */
    public static boolean hasVodResume(Context context) {
        ResumeEntry entry = getLastVodResume(context);
        return entry != null && entry.parentStreamId > 0 && entry.positionMs > 5000L;
    }

    /**
     * Same test as hasVodResume, plus a positive episode stream id.
     */
    public static boolean hasSeriesResume(Context context) {
        ResumeEntry entry = getLastSeriesResume(context);
        return entry != null && entry.parentStreamId > 0 && entry.episodeStreamId > 0 && entry.positionMs > 5000L;
    }

    /**
     * Either clears or records progress. In the first 5 seconds, or the last 10 seconds of a known
     * duration, clearVodProgress removes the position and the matching last-movie entry. Otherwise
     * the position and a watched timestamp are stored under the stream id and the last-movie entry
     * is replaced.
     */
    public static void saveVodProgress(Context context, Stream vodStream, long positionMs, long durationMs) {
        if (context == null || vodStream == null || vodStream.getStreamId() == null) {
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        int streamId = vodStream.getStreamId();

        // With durationMs 600000, a position of 595000 falls in the final 10000 ms and clears,
        // while 589999 is stored.
        if (shouldClear(positionMs, durationMs)) {
            clearVodProgress(context, streamId);
            return;
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new values.
        sp.edit()
                .putLong("time_" + streamId, positionMs)
                .putLong("watched_" + streamId, System.currentTimeMillis())
                .apply();

        ResumeEntry entry = new ResumeEntry();
        entry.type = "movie";
        entry.parentStreamId = streamId;
        entry.episodeStreamId = streamId;
        entry.seasonNumber = 0;
        entry.episodeIndex = 0;
        entry.positionMs = positionMs;
        entry.durationMs = durationMs;
        entry.updatedAt = System.currentTimeMillis();
        entry.title = safeName(vodStream);
        entry.poster = vodStream.getStreamIcon();

        sp.edit().putString(PREF_LAST_VOD, GSON.toJson(entry)).apply();

        // Failures while updating home shortcuts are swallowed so that they cannot interrupt a
        // save that has already happened.
        try {
            HomeShortcutDataHelper.markRecent(context, vodStream);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Works like saveVodProgress, except that the position is kept per episode while the season
     * and episode choice is kept per series, and both streams are marked recent.
     */
    public static void saveSeriesProgress(Context context, Stream seriesStream, Stream episodeStream,
                                          int seasonNumber, int episodeIndex,
                                          long positionMs, long durationMs) {
        if (context == null || seriesStream == null || seriesStream.getStreamId() == null
                || episodeStream == null || episodeStream.getStreamId() == null) {
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        int seriesId = seriesStream.getStreamId();
        int episodeId = episodeStream.getStreamId();

        // Clearing also removes the season and episode keys built from getId(), so the series no
        // longer remembers which episode to reopen.
        if (shouldClear(positionMs, durationMs)) {
            clearSeriesProgress(context, seriesId, episodeId);
            sp.edit()
                    .remove(String.format(java.util.Locale.US, "seasonSeries%s", seriesStream.getId()))
                    .remove(String.format(java.util.Locale.US, "episodeSeries%s", seriesStream.getId()))
                    .apply();
            return;
        }

        // Season and episode keys are named after getId(), the position is stored under the
        // episode stream id, and watched times are stored for both the series and the episode.
        sp.edit()
                .putInt(String.format(java.util.Locale.US, "seasonSeries%s", seriesStream.getId()), seasonNumber)
                .putInt(String.format(java.util.Locale.US, "episodeSeries%s", seriesStream.getId()), episodeIndex)
                .putLong("time_" + episodeId, positionMs)
                .putLong("watched_" + seriesId, System.currentTimeMillis())
                .putLong("watched_" + episodeId, System.currentTimeMillis())
                .apply();

        ResumeEntry entry = new ResumeEntry();
        entry.type = "series";
        entry.parentStreamId = seriesId;
        entry.episodeStreamId = episodeId;
        entry.seasonNumber = seasonNumber;
        entry.episodeIndex = episodeIndex;
        entry.positionMs = positionMs;
        entry.durationMs = durationMs;
        entry.updatedAt = System.currentTimeMillis();
        entry.title = safeName(seriesStream);
        // Uses the episode's icon, falling back to the series icon when the episode icon is null
        // or blank.
        entry.poster = firstNonEmpty(episodeStream.getStreamIcon(), seriesStream.getStreamIcon());

        sp.edit().putString(PREF_LAST_SERIES, GSON.toJson(entry)).apply();

        try {
            HomeShortcutDataHelper.markRecent(context, seriesStream);
            HomeShortcutDataHelper.markRecent(context, episodeStream);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns 0 for a missing context, a non-positive id or a stream with no saved position, so 0
     * means there is nothing to resume.
     */
    public static long getSavedPositionForStream(Context context, int streamId) {
        if (context == null || streamId <= 0) {
            return 0L;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sp.getLong("time_" + streamId, 0L);
    }

    /**
     * Removes the stored position for this stream, and drops the last-movie entry only when it
     * points at the same stream; the watched timestamp is kept.
     */
    public static void clearVodProgress(Context context, int streamId) {
        if (context == null || streamId <= 0) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        ResumeEntry current = getEntry(context, PREF_LAST_VOD);
        SharedPreferences.Editor editor = sp.edit().remove("time_" + streamId);
        if (current != null && current.parentStreamId == streamId) {
            editor.remove(PREF_LAST_VOD);
        }
        editor.apply();
    }

    /**
     * Each key family is removed only for a positive id, and the last-series entry is dropped only
     * when its series id matches; all removals are applied in one edit.
     */
    public static void clearSeriesProgress(Context context, int seriesId, int episodeStreamId) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        if (seriesId > 0) {
            editor.remove(String.format(java.util.Locale.US, "seasonSeries%s", seriesId));
            editor.remove(String.format(java.util.Locale.US, "episodeSeries%s", seriesId));
        }
        if (episodeStreamId > 0) {
            editor.remove("time_" + episodeStreamId);
        }
        ResumeEntry current = getEntry(context, PREF_LAST_SERIES);
        if (current != null && current.parentStreamId == seriesId) {
            editor.remove(PREF_LAST_SERIES);
        }
        editor.apply();
    }

    /**
     * Removes every key starting with time_, watched_, seasonSeries or episodeSeries, plus both
     * last-entry keys, in one edit. It then asks HomeShortcutDataHelper to clear its history and
     * ignores any failure there. Any other preference key that happens to share one of these
     * prefixes is removed as well.
     */
    public static void clearAllVodSeriesHistory(Context context, PlayerIptv playerIptv) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        Map<String, ?> all = sp.getAll();
        SharedPreferences.Editor editor = sp.edit();
        if (all != null) {
            for (String key : all.keySet()) {
                if (key == null) {
                    continue;
                }
                if (key.startsWith("time_")
                        || key.startsWith("watched_")
                        || key.startsWith("seasonSeries")
                        || key.startsWith("episodeSeries")) {
                    editor.remove(key);
                }
            }
        }
        editor.remove(PREF_LAST_VOD);
        editor.remove(PREF_LAST_SERIES);
        editor.apply();

        try {
            HomeShortcutDataHelper.clearHistory(context, playerIptv);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns null when the key is absent or blank, when the JSON cannot be parsed, or when the
     * saved position is 5000 ms or less, so callers only ever get an entry that can be resumed.
     */
    private static ResumeEntry getEntry(Context context, String key) {
        if (context == null) {
            return null;
        }
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            String json = sp.getString(key, null);
            if (json == null || json.trim().isEmpty()) {
                return null;
            }
            ResumeEntry entry = GSON.fromJson(json, ResumeEntry.class);
            return (entry != null && entry.positionMs > 5000L) ? entry : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * True for positions of 5000 ms or less, and for positions within the last 10000 ms when the
     * duration is positive; a duration of zero or below skips the end check.
     */
    private static boolean shouldClear(long positionMs, long durationMs) {
        if (positionMs <= 5000L) {
            return true;
        }
        return durationMs > 0L && positionMs >= (durationMs - 10000L);
    }

    /**
     * Gives empty text instead of null so that the stored title is always a string.
     */
    private static String safeName(Stream stream) {
        return stream != null && stream.getName() != null ? stream.getName() : "";
    }

    /**
     * Returns b as it is, even when b is null or blank.
     */
    private static String firstNonEmpty(String a, String b) {
        return (a != null && !a.trim().isEmpty()) ? a : b;
    }
}
