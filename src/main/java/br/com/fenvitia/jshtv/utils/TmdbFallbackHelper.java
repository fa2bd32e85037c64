/*
 * Looks up movie and series metadata on TMDB, first settling on a numeric id and then fetching one
 * details document, plus one document per season for series. The public movie and series methods
 * wrap the blocking fetchers in a Single, so the network calls run only on subscription, on
 * whatever thread the subscriber uses. Each fetcher returns a filled result object or null,
 * logging and swallowing every failure. To find the id, the code tries the caller's id, then an
 * IMDb id lookup for movies, then a title search, taking the first hit. Shared helpers turn TMDB
 * relative paths into full image URLs, join name lists with commas and build request URLs carrying
 * the key and the pt-BR language.
 */
package br.com.fenvitia.jshtv.utils;

import android.util.Log;

import io.reactivex.Single;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import p001a.p002b.iptvplayerbase.Model.xtream.seriesInfo.Season;
import p001a.p002b.iptvplayerbase.Model.xtream.seriesInfo.SeasonsItem;

public final class TmdbFallbackHelper {

    private static final String TAG = "TmdbFallbackHelper";
    /**
     * Read from the app's string resources once, when the class is first loaded, so
     * App.getInstance() must already return a live instance by then. Path segments such as
     * "movie/" are appended with no separator, so the value must end with a slash.
     */
    private static final String BASE = br.com.fenvitia.jshtv.auth.App.getInstance().getString(br.com.fenvitia.jshtv.R.string.tmdb_base_url);
    /**
     * Prefix for TMDB relative image paths; toImage appends a path such as /abc.jpg to it to form
     * a full-size image URL.
     */
    private static final String IMG = "https://image.tmdb.org/t/p/original";
    /**
     * Sent with every request so titles, overviews and genre names come back in Brazilian
     * Portuguese where TMDB has them.
     */
    private static final String LANG = "pt-BR";
    /**
     * Sent as the api_key query parameter on every call; getJson masks this exact text when it
     * logs a failed URL.
     */
    public static final String IMDB_KEY = "YOUR_TMDB_API_KEY";

    /**
     * One client with default settings is shared by all calls, so connections can be reused across
     * the several requests that a series lookup makes.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().build();

    private TmdbFallbackHelper() {
    }

    /**
     * Result holder filled by fetchMovie; image URL fields hold empty text rather than null when
     * TMDB has no path, and images keeps insertion order without duplicates.
     */
    public static final class MovieFallback {
        public String tmdbId;
        public String title;
        public String overview;
        public String posterUrl;
        public String backdropUrl;
        public String releaseDate;
        public String genre;
        public String cast;
        public String director;
        public final List<String> images = new ArrayList<>();

        /**
         * Appends url only when it is not blank and not already listed, so a poster or backdrop
         * already present in the gallery is not added twice.
         */
        void addIfPresent(String url) {
            if (!isBlank(url) && !images.contains(url)) {
                images.add(url);
            }
        }
    }

    /**
     * Result holder filled by fetchSeries; besides the shared details it maps season numbers to
     * poster URLs and episode keys to still-image URLs.
     */
    public static final class SeriesFallback {
        public String tmdbId;
        public String name;
        public String overview;
        public String posterUrl;
        public String backdropUrl;
        public String releaseDate;
        public String genre;
        public String cast;
        public String director;
        public final List<String> images = new ArrayList<>();
        /**
         * A poster from the per-season request overwrites one taken earlier from the series
         * details for the same season number.
         */
        public final Map<Integer, String> seasonPosterByNumber = new HashMap<>();
        /**
         * Keyed by key(season, episode), so season 2 episode 5 is stored under "2:5"; only
         * episodes with a positive number and a still image are present.
         */
        public final Map<String, String> episodeStillByKey = new HashMap<>();

        void addIfPresent(String url) {
            if (!isBlank(url) && !images.contains(url)) {
                images.add(url);
            }
        }

        /**
         * Returns null when no still was recorded for that pair, which includes every episode
         * number of 0 or below.
         */
        public String getEpisodeStill(int seasonNumber, int episodeNumber) {
            return episodeStillByKey.get(key(seasonNumber, episodeNumber));
        }
    }

    /**
     * In RxJava a Callable that returns null makes the Single signal an error, so a movie that is
     * not found or a failed lookup reaches subscribers as an error, not as a value.
     */
    public static Single<MovieFallback> movie(String providedTmdbId, String imdbId, String title, String year) {
        return Single.fromCallable(() -> fetchMovie(providedTmdbId, imdbId, title, year));
    }

    /**
     * Same deferred behaviour as movie: nothing is requested until subscription, and a null result
     * from fetchSeries arrives as an error.
     */
    public static Single<SeriesFallback> series(String providedTmdbId, String title, String year, Season xtreamSeasons) {
        return Single.fromCallable(() -> fetchSeries(providedTmdbId, title, year, xtreamSeasons));
    }

    /**
     * Each of three steps runs only while the id is still blank: the digits of the provided id,
     * then the first movie_results hit of an IMDb id lookup, then the first search hit for the
     * title and optional year. A single details request then supplies everything mapped into the
     * MovieFallback. Returns null when no id is found, when the details request fails, or when
     * anything throws.
     */
    private static MovieFallback fetchMovie(String providedTmdbId, String imdbId, String title, String year) {
        try {
            // Keeps only digits, so "tmdb:603" becomes "603", and input with no digits becomes
            // blank and falls through to the lookups.
            String tmdbId = cleanNumeric(providedTmdbId);
            if (isBlank(tmdbId) && !isBlank(imdbId)) {
                JSONObject find = getJson(BASE + "find/" + encode(imdbId)
                        + "?api_key=" + IMDB_KEY + "&external_source=imdb_id&language=" + LANG);
                JSONArray results = find != null ? find.optJSONArray("movie_results") : null;
                if (results != null && results.length() > 0) {
                    // optInt gives 0 when the first hit has no id, and "0" is not blank, so the
                    // title search is then skipped.
                    tmdbId = String.valueOf(results.optJSONObject(0).optInt("id"));
                }
            }

            if (isBlank(tmdbId) && !isBlank(title)) {
                StringBuilder url = new StringBuilder(BASE)
                        .append("search/movie?api_key=").append(IMDB_KEY)
                        .append("&language=").append(LANG)
                        .append("&query=").append(encode(title));
                // The year narrows the search only when supplied; a blank year searches by title
                // alone.
                if (!isBlank(year)) {
                    url.append("&year=").append(encode(year));
                }
                JSONObject search = getJson(url.toString());
                JSONArray results = search != null ? search.optJSONArray("results") : null;
                if (results != null && results.length() > 0) {
                    tmdbId = String.valueOf(results.optJSONObject(0).optInt("id"));
                }
            }

            if (isBlank(tmdbId)) {
                return null;
            }

            // append_to_response folds credits and images into this one response, and
            // include_image_language limits the image lists to Portuguese, language-neutral and
            // English artwork.
            JSONObject details = getJson(BASE + "movie/" + tmdbId
                    + "?api_key=" + IMDB_KEY
                    + "&language=" + LANG
                    + "&append_to_response=credits,images&include_image_language=pt-BR,pt,null,en");

            if (details == null) {
                return null;
            }

            MovieFallback out = new MovieFallback();
            out.tmdbId = tmdbId;
            out.title = details.optString("title");
            out.overview = details.optString("overview");
            out.posterUrl = toImage(details.optString("poster_path"));
            out.backdropUrl = toImage(details.optString("backdrop_path"));
            out.releaseDate = details.optString("release_date");
            out.genre = joinNames(details.optJSONArray("genres"));
            out.cast = joinCast(details.optJSONObject("credits"), 8);
            out.director = joinCrew(details.optJSONObject("credits"), "Director");
            // Gallery images are gathered first, backdrops before posters, so the main poster and
            // backdrop are appended at the end only if the gallery lacks them.
            collectImages(out.images, details.optJSONObject("images"));
            out.addIfPresent(out.posterUrl);
            out.addIfPresent(out.backdropUrl);
            return out;
        } catch (Throwable e) {
            Log.e(TAG, "fetchMovie", e);
            return null;
        }
    }

    /**
     * Finds the id the way fetchMovie does but without the IMDb step: the provided digits, or else
     * the first TV search hit for the title and optional first-air year. After the details request
     * it gathers season numbers from both TMDB and the caller's season list, then requests each
     * season in turn to collect posters and episode stills.
     */
    private static SeriesFallback fetchSeries(String providedTmdbId, String title, String year, Season xtreamSeasons) {
        try {
            String tmdbId = cleanNumeric(providedTmdbId);
            if (isBlank(tmdbId) && !isBlank(title)) {
                StringBuilder url = new StringBuilder(BASE)
                        .append("search/tv?api_key=").append(IMDB_KEY)
                        .append("&language=").append(LANG)
                        .append("&query=").append(encode(title));
                if (!isBlank(year)) {
                    url.append("&first_air_date_year=").append(encode(year));
                }
                JSONObject search = getJson(url.toString());
                JSONArray results = search != null ? search.optJSONArray("results") : null;
                if (results != null && results.length() > 0) {
                    tmdbId = String.valueOf(results.optJSONObject(0).optInt("id"));
                }
            }

            if (isBlank(tmdbId)) {
                return null;
            }

            JSONObject details = getJson(BASE + "tv/" + tmdbId
                    + "?api_key=" + IMDB_KEY
                    + "&language=" + LANG
                    + "&append_to_response=credits,images&include_image_language=pt-BR,pt,null,en");

            if (details == null) {
                return null;
            }

            SeriesFallback out = new SeriesFallback();
            out.tmdbId = tmdbId;
            out.name = details.optString("name");
            out.overview = details.optString("overview");
            out.posterUrl = toImage(details.optString("poster_path"));
            out.backdropUrl = toImage(details.optString("backdrop_path"));
            out.releaseDate = details.optString("first_air_date");
            out.genre = joinNames(details.optJSONArray("genres"));
            out.cast = joinCast(details.optJSONObject("credits"), 8);
            // Crew is matched by job in the listed order, so directors come first, then creators,
            // then executive producers, each name once.
            out.director = joinCrew(details.optJSONObject("credits"), "Director", "Creator", "Executive Producer");
            collectImages(out.images, details.optJSONObject("images"));
            out.addIfPresent(out.posterUrl);
            out.addIfPresent(out.backdropUrl);

            // LinkedHashSet keeps TMDB's season order, adds seasons known only from the caller's
            // list after them, and drops duplicates so each season is requested once.
            Set<Integer> seasonNumbers = new LinkedHashSet<>();
            JSONArray tmdbSeasons = details.optJSONArray("seasons");
            if (tmdbSeasons != null) {
                for (int i = 0; i < tmdbSeasons.length(); i++) {
                    JSONObject s = tmdbSeasons.optJSONObject(i);
                    if (s == null) {
                        continue;
                    }
                    // A season without a number reads as -1 and is skipped; season 0 is kept.
                    int seasonNumber = s.optInt("season_number", -1);
                    if (seasonNumber < 0) {
                        continue;
                    }
                    seasonNumbers.add(seasonNumber);
                    String poster = toImage(s.optString("poster_path"));
                    if (!isBlank(poster)) {
                        out.seasonPosterByNumber.put(seasonNumber, poster);
                    }
                }
            }

            // Adding the caller's season numbers means seasons absent from the details list are
            // still requested; if TMDB has no such season, getJson returns null and the loop skips
            // it.
            if (xtreamSeasons != null && xtreamSeasons.getSeasons() != null) {
                for (SeasonsItem item : xtreamSeasons.getSeasons()) {
                    if (item != null) {
                        seasonNumbers.add(item.getSeasonNumber());
                    }
                }
            }

            // One blocking request per season, made in sequence; a failed season is skipped and
            // does not stop the rest.
            for (Integer seasonNumber : seasonNumbers) {
                if (seasonNumber == null || seasonNumber < 0) {
                    continue;
                }
                JSONObject seasonJson = getJson(BASE + "tv/" + tmdbId + "/season/" + seasonNumber + "?api_key=" + IMDB_KEY + "&language=" + LANG);
                if (seasonJson == null) {
                    continue;
                }

                String seasonPoster = toImage(seasonJson.optString("poster_path"));
                if (!isBlank(seasonPoster)) {
                    out.seasonPosterByNumber.put(seasonNumber, seasonPoster);
                }

                JSONArray episodes = seasonJson.optJSONArray("episodes");
                if (episodes == null) {
                    continue;
                }
                for (int i = 0; i < episodes.length(); i++) {
                    JSONObject ep = episodes.optJSONObject(i);
                    if (ep == null) {
                        continue;
                    }
                    int episodeNumber = ep.optInt("episode_number", -1);
                    String still = toImage(ep.optString("still_path"));
                    // Both conditions must hold, so an episode numbered 0, or missing its number
                    // and read as -1, is never keyed even when it has a still.
                    if (!isBlank(still) && episodeNumber > 0) {
                        out.episodeStillByKey.put(key(seasonNumber, episodeNumber), still);
                        // Stills also join the general gallery, after the artwork images and
                        // without duplicates.
                        out.addIfPresent(still);
                    }
                }
            }

            return out;
        } catch (Throwable e) {
            Log.e(TAG, "fetchSeries", e);
            return null;
        }
    }

    /**
     * Performs a blocking GET and parses the body as one JSON object. Returns null for a
     * non-success status, a missing body, an I/O error or a body that is not a JSON object, and
     * every caller treats that null as having no data.
     */
    private static JSONObject getJson(String url) {
        Request request = new Request.Builder().url(url).get().build();
        // try-with-resources closes the response and its body on every path, including the early
        // return.
        try (Response response = CLIENT.newCall(request).execute()) {
            if (response.body() == null || !response.isSuccessful()) {
                return null;
            }
            return new JSONObject(response.body().string());
        } catch (Throwable e) {
            // Keep the API key out of the log
            Log.e(TAG, "getJson url=" + url.replace(IMDB_KEY, "***"), e);
            return null;
        }
    }

    /**
     * Backdrops are added before posters; each addition skips blank URLs and URLs already in the
     * list.
     */
    private static void collectImages(List<String> out, JSONObject images) {
        if (out == null || images == null) {
            return;
        }
        addImageArray(out, images.optJSONArray("backdrops"));
        addImageArray(out, images.optJSONArray("posters"));
    }

    private static void addImageArray(List<String> out, JSONArray array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String url = toImage(item.optString("file_path"));
            if (!isBlank(url) && !out.contains(url)) {
                out.add(url);
            }
        }
    }

    /**
     * Used for genres: collects each object's non-blank name field in order, so Drama and Crime
     * give "Drama, Crime".
     */
    private static String joinNames(JSONArray array) {
        if (array == null || array.length() == 0) {
            return "";
        }
        List<String> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                String name = item.optString("name");
                if (!isBlank(name)) {
                    values.add(name);
                }
            }
        }
        return join(values);
    }

    /**
     * Takes names in billing order until limit names are collected; entries without a name do not
     * count, so with limit 8 and one unnamed entry the ninth entry is included.
     */
    private static String joinCast(JSONObject credits, int limit) {
        if (credits == null) {
            return "";
        }
        JSONArray cast = credits.optJSONArray("cast");
        if (cast == null || cast.length() == 0) {
            return "";
        }
        List<String> values = new ArrayList<>();
        for (int i = 0; i < cast.length() && values.size() < limit; i++) {
            JSONObject item = cast.optJSONObject(i);
            if (item != null) {
                String name = item.optString("name");
                if (!isBlank(name)) {
                    values.add(name);
                }
            }
        }
        return join(values);
    }

    /**
     * The outer loop runs over the wanted jobs, so the result is grouped by job order rather than
     * crew order. Jobs match ignoring case, and a person matching two jobs appears once, under the
     * first.
     */
    private static String joinCrew(JSONObject credits, String... jobs) {
        if (credits == null) {
            return "";
        }
        JSONArray crew = credits.optJSONArray("crew");
        if (crew == null || crew.length() == 0) {
            return "";
        }
        List<String> values = new ArrayList<>();
        for (String wantedJob : jobs) {
            for (int i = 0; i < crew.length(); i++) {
                JSONObject item = crew.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String job = item.optString("job");
                String name = item.optString("name");
                if (wantedJob.equalsIgnoreCase(job) && !isBlank(name) && !values.contains(name)) {
                    values.add(name);
                }
            }
        }
        return join(values);
    }

    /**
     * Skips blank values and places ", " only between the values it keeps, so ["A", "", "B"]
     * becomes "A, B".
     */
    private static String join(List<String> values) {
        if (values == null || values.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (isBlank(value)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Blank input, including the text "null", gives empty text; an absolute http or https URL
     * passes through unchanged; anything else is treated as a TMDB path and prefixed with IMG.
     */
    private static String toImage(String path) {
        if (isBlank(path)) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return IMG + path;
    }

    /**
     * Strips every non-digit, so " 12a3 " gives "123"; blank input gives empty text.
     */
    private static String cleanNumeric(String value) {
        if (isBlank(value)) {
            return "";
        }
        String cleaned = value.replaceAll("[^0-9]", "");
        return cleaned != null ? cleaned.trim() : "";
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale, so keys written by fetchSeries
     * match the lookups from getEpisodeStill.
     */
    private static String key(int seasonNumber, int episodeNumber) {
        return String.format(Locale.US, "%d:%d", seasonNumber, episodeNumber);
    }

    /**
     * Null becomes empty text so that building a URL does not fail on a missing value; the result
     * is UTF-8 form encoding, in which spaces become "+".
     */
    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    /**
     * Treats null, whitespace-only text and the literal text "null" in any case as blank, which
     * also screens out JSON nulls that were turned into text.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty() || "null".equalsIgnoreCase(value.trim());
    }
}
