/*
 * Finds the programme airing now and the next few for one stream, using a player API server and
 * optionally its full XMLTV guide. The public fetch methods go through fetchInternal, which tries
 * an in-memory LRU cache, then a persisted JSON snapshot, then the short EPG endpoint, then (if
 * allowed) the XMLTV download, and finally any stale copy up to two hours old. Both network paths
 * turn their listings into ProgramInfo lists and hand them to selectCurrentAndNext, which builds
 * the EpgResult. The static caches are shared across threads and touched only through methods
 * synchronized on the class. Entries are deep-copied on write and on read, so callers may change
 * returned results freely.
 */
package br.com.fenvitia.jshtv.utils;

import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import br.com.fenvitia.jshtv.auth.PreferenceHelper;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Static-only utility; the private constructor below blocks instantiation.
 */
public final class EpgFallbackHelper {
    private static final String TAG = "EpgFallbackHelper";
    /**
     * In-memory lifetime of a per-channel XMLTV result: 30 minutes.
     */
    private static final long XMLTV_CACHE_MS = 30 * 60 * 1000L;
    /**
     * A short-EPG result younger than 5 minutes is served without a network call.
     */
    private static final long SHORT_EPG_CACHE_MS = 5 * 60 * 1000L;
    /**
     * After every live source has failed, a short-EPG result up to 2 hours old is still returned
     * instead of an empty one.
     */
    private static final long SHORT_EPG_STALE_MS = 2 * 60 * 60 * 1000L;
    private static final int SHORT_RESULT_CACHE_SIZE = 240;
    private static final int XMLTV_RESULT_CACHE_SIZE = 120;
    /**
     * Byte caps on a single response body. SizeLimitedInputStream enforces them, and going over
     * throws XmltvTooLargeException for JSON reads as well.
     */
    private static final int XMLTV_MAX_BYTES = 4 * 1024 * 1024;
    private static final int JSON_MAX_BYTES = 512 * 1024;
    /**
     * Persisted snapshots are stored under this prefix followed by a hex digest of the short cache
     * key.
     */
    private static final String PREF_EPG_CACHE_PREFIX = "epg_result_cache_v3_";
    /**
     * Serializes XMLTV downloads so that concurrent misses wait for one download instead of each
     * fetching the full guide.
     */
    private static final Object XMLTV_FETCH_LOCK = new Object();

    private EpgFallbackHelper() {}

    /**
     * The default title is the placeholder that hasMeaningfulProgram treats as no data; start and
     * end stay null when unknown.
     */
    public static class ProgramInfo {
        public String title = "Sem guia de programação";
        public Date start;
        public Date end;
    }

    /**
     * current and next are never null on a fresh instance, and hasData is set only by the code
     * that builds a result.
     */
    public static class EpgResult {
        public ProgramInfo current = new ProgramInfo();
        public ProgramInfo next = new ProgramInfo();
        public List<ProgramInfo> upcoming = new ArrayList<>();
        public boolean hasData;
    }

    /**
     * The third constructor argument true makes the map access-ordered, so get moves an entry to
     * the tail and removeEldestEntry evicts the least recently used entry once size passes 240.
     * Because get changes the order, even reads go through the synchronized helpers.
     */
    private static final Map<String, CachedResult> sShortResultCache = new LinkedHashMap<String, CachedResult>(SHORT_RESULT_CACHE_SIZE, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CachedResult> eldest) {
            return size() > SHORT_RESULT_CACHE_SIZE;
        }
    };

    /**
     * Same LRU scheme for XMLTV results, keyed per channel and capped at 120 entries.
     */
    private static final Map<String, CachedResult> sXmltvResultCache = new LinkedHashMap<String, CachedResult>(XMLTV_RESULT_CACHE_SIZE, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CachedResult> eldest) {
            return size() > XMLTV_RESULT_CACHE_SIZE;
        }
    };

    /**
     * channelName and epgId are used only to match a channel inside the XMLTV guide.
     */
    public static EpgResult fetch(String dnsBase, String user, String pass, int streamId, String channelName, String epgId) {
        return fetchInternal(dnsBase, user, pass, streamId, channelName, epgId, true);
    }

    /**
     * Never downloads the XMLTV guide; only the caches and the short EPG endpoint are tried, then
     * stale copies.
     */
    public static EpgResult fetchLightweight(String dnsBase, String user, String pass, int streamId) {
        return fetchInternal(dnsBase, user, pass, streamId, null, null, false);
    }

    private static EpgResult fetchInternal(String dnsBase, String user, String pass, int streamId, String channelName, String epgId, boolean allowXmltvFallback) {
        // The key holds server, user, password and stream id, so different credentials never share
        // entries.
        String shortKey = buildShortCacheKey(dnsBase, user, pass, streamId);

        EpgResult cachedShort = getCachedResult(sShortResultCache, shortKey, SHORT_EPG_CACHE_MS);
        if (cachedShort != null && cachedShort.hasData) return cachedShort;

        // The persisted snapshot outlives the process; a hit is copied into memory so the next
        // call stops at the first lookup.
        cachedShort = loadPersistentResult(shortKey, SHORT_EPG_CACHE_MS);
        if (cachedShort != null && cachedShort.hasData) {
            putCachedResult(sShortResultCache, shortKey, cachedShort);
            return cachedShort;
        }

        // A result without data is kept in result so it can still be returned at the very end.
        EpgResult result = fetchShortEpg(dnsBase, user, pass, streamId);
        if (result != null && result.hasData) {
            putCachedResult(sShortResultCache, shortKey, result);
            savePersistentResult(shortKey, result);
            return result;
        }

        // O XMLTV só entra como fallback quando permitido; fetchLightweight o desativa.
        if (allowXmltvFallback) {
            // XMLTV results are not written to the short caches; fetchXmltv keeps its own
            // per-channel cache.
            EpgResult xmltvResult = fetchXmltv(dnsBase, user, pass, channelName, epgId);
            if (xmltvResult != null && xmltvResult.hasData) {
                return xmltvResult;
            }
        }

        // Second pass over the same sources with the longer 2-hour window, memory first and then
        // the persisted snapshot.
        EpgResult staleShort = getCachedResult(sShortResultCache, shortKey, SHORT_EPG_STALE_MS);
        if (staleShort == null || !staleShort.hasData) {
            staleShort = loadPersistentResult(shortKey, SHORT_EPG_STALE_MS);
        }
        if (staleShort != null && staleShort.hasData) return staleShort;

        // Falls back to the empty short-EPG result, or to a new EpgResult if none exists, so
        // callers never receive null.
        return result != null ? result : new EpgResult();
    }

    /**
     * Asks for up to four listings. Any failure is logged and turns into an empty EpgResult, and
     * the connection is always released in finally.
     */
    private static EpgResult fetchShortEpg(String dnsBase, String user, String pass, int streamId) {
        HttpURLConnection conn = null;
        try {
            // Credentials are form-encoded by enc; dnsBase is used as given, so it must carry
            // scheme and host with no trailing slash.
            String url = dnsBase + "/player_api.php?username=" + enc(user)
                    + "&password=" + enc(pass)
                    + "&action=get_short_epg&stream_id=" + streamId + "&limit=4";
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.connect();

            // readAll also reads error bodies (status 400 and up); those usually fail JSON
            // parsing, and extractListings then yields null.
            String json = readAll(conn, JSON_MAX_BYTES);
            if (json == null || json.trim().isEmpty()) return new EpgResult();

            JSONArray listings = extractListings(json);
            if (listings == null || listings.length() == 0) return new EpgResult();

            List<ProgramInfo> parsed = new ArrayList<>();
            for (int i = 0; i < listings.length(); i++) {
                JSONObject item = listings.optJSONObject(i);
                if (item == null) continue;
                // Items that are not JSON objects were skipped above; each remaining item becomes
                // a ProgramInfo even when it has no usable title or times.
                ProgramInfo p = parseJsonProgram(item);
                if (p != null) parsed.add(p);
            }

            return selectCurrentAndNext(parsed);
        } catch (Exception e) {
            Log.w(TAG, "fetchShortEpg falhou", e);
            return new EpgResult();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Accepts three response shapes: an object with an epg_listings array, an object with a single
     * listing object (wrapped into a one-element array), or a bare array. Any other text, or a
     * parse error, gives null.
     */
    private static JSONArray extractListings(String json) {
        String trimmed = json != null ? json.trim() : "";
        if (trimmed.isEmpty()) return null;

        try {
            if (trimmed.startsWith("{")) {
                JSONObject root = new JSONObject(trimmed);
                JSONArray listings = root.optJSONArray("epg_listings");
                if (listings != null) return listings;

                JSONObject single = root.optJSONObject("listing");
                if (single != null) {
                    JSONArray arr = new JSONArray();
                    arr.put(single);
                    return arr;
                }
            } else if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed);
            }
        } catch (Exception e) {
            Log.w(TAG, "extractListings falhou", e);
        }
        return null;
    }

    /**
     * Each field is read from the first key that holds a value, so servers with different field
     * names parse the same way. Times are read as strings and parsed, so both numeric and string
     * values work; non-numeric text counts as 0. For example, start_timestamp 1500000000 is below
     * 10^12 and becomes 1500000000000 ms, while stop_timestamp 1500003600000 is already in
     * milliseconds and is kept.
     */
    private static ProgramInfo parseJsonProgram(JSONObject item) {
        ProgramInfo p = new ProgramInfo();
        if (item == null) return p;

        String rawTitle = firstNonBlank(
                item.optString("title", ""),
                item.optString("name", ""),
                item.optString("programme_title", ""),
                item.optString("program_title", "")
        );
        // Titles may arrive Base64-encoded; decodeMaybeBase64 returns either the decoded text or
        // the trimmed raw text.
        p.title = decodeMaybeBase64(rawTitle);

        long startTs = firstPositive(
                parseLong(item.optString("start_timestamp", "0")),
                parseLong(item.optString("start", "0")),
                parseLong(item.optString("start_ts", "0"))
        );
        long stopTs = firstPositive(
                parseLong(item.optString("stop_timestamp", "0")),
                parseLong(item.optString("end_timestamp", "0")),
                parseLong(item.optString("stop", "0")),
                parseLong(item.optString("end", "0"))
        );

        if (startTs > 0) p.start = normalizeEpochToDate(startTs);
        if (stopTs > 0) p.end = normalizeEpochToDate(stopTs);

        if ((p.title == null || p.title.trim().isEmpty()) && item.has("title")) {
            p.title = valueOrEmpty(item.optString("title", "Sem guia de programação"));
        }
        // Guarantees a non-blank title; the placeholder also marks the entry as having no data for
        // hasMeaningfulProgram.
        if (p.title == null || p.title.trim().isEmpty()) {
            p.title = "Sem guia de programação";
        }
        return p;
    }

    /**
     * Double-checked caching: a cheap lookup first, then a second lookup under XMLTV_FETCH_LOCK,
     * because another thread may have filled the entry while this one waited. Only results with
     * data are cached, so a channel that matches nothing downloads and parses the guide again on
     * each call.
     */
    private static EpgResult fetchXmltv(String dnsBase, String user, String pass, String channelName, String epgId) {
        String xmlKey = buildXmltvCacheKey(dnsBase, user, pass, channelName, epgId);

        EpgResult cached = getCachedXmltvResult(xmlKey);
        if (cached != null) return cached;

        synchronized (XMLTV_FETCH_LOCK) {
            cached = getCachedXmltvResult(xmlKey);
            if (cached != null) return cached;

            HttpURLConnection conn = null;
            try {
                String url = dnsBase + "/xmltv.php?username=" + enc(user)
                        + "&password=" + enc(pass);
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Longer timeouts than the short EPG call, since the whole guide is transferred.
                conn.setConnectTimeout(7000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("GET");
                conn.connect();

                String xml = readAll(conn, XMLTV_MAX_BYTES);
                if (xml == null || xml.trim().isEmpty()) return new EpgResult();

                // The guide is parsed for this one channel; other channels are not cached from
                // this download.
                EpgResult parsed = parseXmltv(xml, channelName, epgId);
                putCachedXmltvResult(xmlKey, parsed);
                return parsed;
            } catch (XmltvTooLargeException e) {
                Log.w(TAG, "XMLTV ignorado por tamanho excessivo: " + e.getMessage());
                return new EpgResult();
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "OOM ao processar XMLTV; fallback desativado para evitar crash", e);
                return new EpgResult();
            } catch (Exception e) {
                Log.w(TAG, "fetchXmltv falhou", e);
                return new EpgResult();
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
    }

    /**
     * Same expiry rule as getCachedResult with the fixed XMLTV lifetime. An expired entry is
     * removed on read, and a clone is returned so the cached copy cannot be changed by callers.
     */
    private static synchronized EpgResult getCachedXmltvResult(String key) {
        CachedResult cached = sXmltvResultCache.get(key);
        if (cached == null) return null;
        if (System.currentTimeMillis() - cached.at > XMLTV_CACHE_MS) {
            sXmltvResultCache.remove(key);
            return null;
        }
        return cloneResult(cached.result);
    }

    private static synchronized void putCachedXmltvResult(String key, EpgResult result) {
        if (key == null || key.trim().isEmpty()) return;
        if (result == null || !result.hasData) return;
        sXmltvResultCache.put(key, new CachedResult(result, System.currentTimeMillis()));
    }

    /**
     * Returns null for a missing or expired entry; an entry older than ttlMs is removed from the
     * map, not just skipped.
     */
    private static synchronized EpgResult getCachedResult(Map<String, CachedResult> cache, String key, long ttlMs) {
        if (cache == null || key == null || key.trim().isEmpty()) return null;
        CachedResult cached = cache.get(key);
        if (cached == null) return null;
        if (System.currentTimeMillis() - cached.at > ttlMs) {
            cache.remove(key);
            return null;
        }
        return cloneResult(cached.result);
    }

    /**
     * Empty results are never stored, so a later lookup misses and retries the sources.
     */
    private static synchronized void putCachedResult(Map<String, CachedResult> cache, String key, EpgResult result) {
        if (cache == null || key == null || key.trim().isEmpty()) return;
        if (result == null || !result.hasData) return;
        cache.put(key, new CachedResult(result, System.currentTimeMillis()));
    }

    private static String buildShortCacheKey(String dnsBase, String user, String pass, int streamId) {
        return valueOrEmpty(dnsBase).trim()
                + "|" + valueOrEmpty(user).trim()
                + "|" + valueOrEmpty(pass).trim()
                + "|" + streamId;
    }

    /**
     * The stored preference key holds only the prefix and a digest, never the raw key text.
     */
    private static String persistentKey(String cacheKey) {
        return PREF_EPG_CACHE_PREFIX + sha1(cacheKey == null ? "" : cacheKey);
    }

    /**
     * Twenty SHA-1 bytes become 40 lowercase hex characters; %02x on a Byte prints negative bytes
     * as their unsigned value. If the digest cannot be made, the hex of String.hashCode is used.
     */
    private static String sha1(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format(Locale.US, "%02x", b));
            return sb.toString();
        } catch (Exception ignored) {
            return Integer.toHexString(value != null ? value.hashCode() : 0);
        }
    }

    /**
     * Stores {"at": millis, "current": {...}, "next": {...}, "upcoming": [...]} through
     * PreferenceHelper; any exception is swallowed, so a failed save only costs a later cache
     * miss.
     */
    private static void savePersistentResult(String cacheKey, EpgResult result) {
        try {
            if (cacheKey == null || cacheKey.trim().isEmpty()) return;
            if (result == null || !result.hasData) return;
            JSONObject json = new JSONObject();
            json.put("at", System.currentTimeMillis());
            json.put("current", programToJson(result.current));
            json.put("next", programToJson(result.next));
            JSONArray upcoming = new JSONArray();
            if (result.upcoming != null) {
                for (ProgramInfo p : result.upcoming) upcoming.put(programToJson(p));
            }
            json.put("upcoming", upcoming);
            PreferenceHelper.putString(persistentKey(cacheKey), json.toString());
        } catch (Exception ignored) {}
    }

    /**
     * Returns null, never an empty result, when the snapshot is missing, has no positive
     * timestamp, is older than ttlMs, cannot be parsed, or holds no meaningful programme. hasData
     * is worked out again from the loaded programmes, counting next as well.
     */
    private static EpgResult loadPersistentResult(String cacheKey, long ttlMs) {
        try {
            String raw = PreferenceHelper.getString(persistentKey(cacheKey), null);
            if (raw == null || raw.trim().isEmpty()) return null;
            JSONObject json = new JSONObject(raw);
            long at = json.optLong("at", 0L);
            if (at <= 0L || System.currentTimeMillis() - at > ttlMs) return null;

            EpgResult result = new EpgResult();
            result.current = jsonToProgram(json.optJSONObject("current"));
            result.next = jsonToProgram(json.optJSONObject("next"));
            JSONArray upcoming = json.optJSONArray("upcoming");
            if (upcoming != null) {
                for (int i = 0; i < upcoming.length(); i++) {
                    ProgramInfo p = jsonToProgram(upcoming.optJSONObject(i));
                    if (p != null && hasMeaningfulProgram(p)) result.upcoming.add(p);
                }
            }
            result.hasData = hasMeaningfulProgram(result.current) || hasMeaningfulProgram(result.next) || !result.upcoming.isEmpty();
            return result.hasData ? result : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Dates are written as epoch milliseconds, with 0 for an absent date; jsonToProgram reads 0
     * back as null.
     */
    private static JSONObject programToJson(ProgramInfo p) throws Exception {
        JSONObject obj = new JSONObject();
        if (p == null) return obj;
        obj.put("title", valueOrEmpty(p.title));
        obj.put("start", p.start != null ? p.start.getTime() : 0L);
        obj.put("end", p.end != null ? p.end.getTime() : 0L);
        return obj;
    }

    /**
     * A null object gives a placeholder ProgramInfo; non-positive times leave start or end null.
     */
    private static ProgramInfo jsonToProgram(JSONObject obj) {
        ProgramInfo p = new ProgramInfo();
        if (obj == null) return p;
        p.title = valueOrEmpty(obj.optString("title", "Sem guia de programação"));
        long start = obj.optLong("start", 0L);
        long end = obj.optLong("end", 0L);
        if (start > 0L) p.start = new Date(start);
        if (end > 0L) p.end = new Date(end);
        return p;
    }

    /**
     * Channel name and epg id are normalized, so "Canal X HD" and "canal x" share one XMLTV cache
     * entry.
     */
    private static String buildXmltvCacheKey(String dnsBase, String user, String pass, String channelName, String epgId) {
        return valueOrEmpty(dnsBase).trim()
                + "|" + valueOrEmpty(user).trim()
                + "|" + valueOrEmpty(pass).trim()
                + "|" + normalize(channelName)
                + "|" + sanitizeEpgId(epgId);
    }

    /**
     * Parses the same string twice because a pull parser only moves forward. The first pass maps
     * every display-name alias to its channel id, and the second pass collects programme elements
     * for the one id that was resolved. Any parse error returns an empty result.
     */
    private static EpgResult parseXmltv(String xml, String channelName, String epgId) {
        EpgResult out = new EpgResult();
        try {
            Map<String, String> channelIdToName = new LinkedHashMap<>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));

            int event = parser.getEventType();
            String currentId = "";
            boolean insideChannel = false;

            // Primeira passada: mapeia os nomes exibidos dos canais para seus ids.
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("channel".equals(name)) {
                        insideChannel = true;
                        // A channel without an id leaves currentId empty, so its display names are
                        // ignored.
                        currentId = valueOrEmpty(parser.getAttributeValue(null, "id"));
                    } else if (insideChannel && "display-name".equals(name)) {
                        // nextText consumes through the display-name end tag, so the loop
                        // continues after the element.
                        String displayName = valueOrEmpty(parser.nextText());
                        if (!displayName.isEmpty() && !currentId.isEmpty()) {
                            for (String alias : aliases(displayName)) {
                                // The first channel to claim an alias keeps it, so for duplicate
                                // names the one earlier in the document wins.
                                if (!alias.isEmpty() && !channelIdToName.containsKey(alias)) {
                                    channelIdToName.put(alias, currentId);
                                }
                            }
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("channel".equals(parser.getName())) {
                        insideChannel = false;
                        currentId = "";
                    }
                }
                event = parser.next();
            }

            // With no matching channel the second, larger pass over the programmes is skipped.
            String resolvedChannelId = resolveChannelId(channelName, epgId, channelIdToName);
            if (resolvedChannelId == null || resolvedChannelId.isEmpty()) return out;

            // Segunda passada: coleta os programas do canal resolvido.
            List<ProgramInfo> programs = new ArrayList<>();
            parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            event = parser.getEventType();

            String progChannel = "";
            String startRaw = null;
            String stopRaw = null;
            String title = "";

            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // start and stop come from attributes at the start tag, the title from a child
                    // element, and the programme is emitted at its end tag once all three are
                    // known.
                    if ("programme".equals(name)) {
                        progChannel = valueOrEmpty(parser.getAttributeValue(null, "channel"));
                        startRaw = parser.getAttributeValue(null, "start");
                        stopRaw = parser.getAttributeValue(null, "stop");
                        title = "";
                    } else if ("title".equals(name)) {
                        title = valueOrEmpty(parser.nextText());
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if ("programme".equals(name)) {
                        if (resolvedChannelId.equals(progChannel)) {
                            long startTs = parseXmltvTimestamp(startRaw);
                            long stopTs = parseXmltvTimestamp(stopRaw);
                            // Programmes without a parseable start are dropped; a missing stop
                            // leaves end null, which selectCurrentAndNext reads as never ending.
                            if (startTs > 0L) {
                                ProgramInfo pi = new ProgramInfo();
                                pi.title = title != null && !title.trim().isEmpty() ? title.trim() : "Sem guia de programação";
                                // parseXmltvTimestamp returns seconds, hence the multiplication
                                // back to milliseconds.
                                pi.start = new Date(startTs * 1000L);
                                if (stopTs > 0L) pi.end = new Date(stopTs * 1000L);
                                programs.add(pi);
                            }
                        }
                        // State is cleared after each programme so values never carry into the
                        // next one.
                        progChannel = "";
                        startRaw = null;
                        stopRaw = null;
                        title = "";
                    }
                }
                event = parser.next();
            }

            return selectCurrentAndNext(programs);
        } catch (Exception e) {
            Log.w(TAG, "parseXmltv falhou", e);
            return out;
        }
    }

    /**
     * Example with now at 1000 s: A(900–1100), B(1100–1200), C(1200–1300), D(1300–1400),
     * E(1400–1500). A airs now and becomes current; B to E sort by start, next is B, and upcoming
     * holds B, C, D, so next is also upcoming's first entry. Programmes already ended are dropped.
     */
    private static EpgResult selectCurrentAndNext(List<ProgramInfo> programs) {
        EpgResult out = new EpgResult();
        if (programs == null || programs.isEmpty()) return out;

        long now = System.currentTimeMillis();
        ProgramInfo current = null;
        List<ProgramInfo> upcoming = new ArrayList<>();

        for (ProgramInfo p : programs) {
            if (p == null || !hasMeaningfulProgram(p)) continue;
            long start = p.start != null ? p.start.getTime() : 0L;
            // A missing start counts as 0 and a missing end as Long.MAX_VALUE, so an entry with
            // neither is taken as airing now.
            long end = p.end != null ? p.end.getTime() : Long.MAX_VALUE;
            if (start <= now && now <= end) {
                // If several programmes cover now, the last one in input order wins.
                current = p;
            } else if (start > now) {
                upcoming.add(p);
            }
        }

        upcoming.sort((a, b) -> Long.compare(
                a != null && a.start != null ? a.start.getTime() : Long.MAX_VALUE,
                b != null && b.start != null ? b.start.getTime() : Long.MAX_VALUE
        ));

        // When nothing airs now, the earliest upcoming programme is promoted to current and taken
        // out of the list, so next becomes the one after it.
        if (current == null && !upcoming.isEmpty()) {
            current = upcoming.get(0);
            upcoming.remove(0);
        }

        if (current != null) out.current = current;
        if (!upcoming.isEmpty()) out.next = upcoming.get(0);

        // Upcoming is capped at three entries.
        int upcomingCount = Math.min(3, upcoming.size());
        for (int i = 0; i < upcomingCount; i++) out.upcoming.add(upcoming.get(i));

        out.hasData = hasMeaningfulProgram(out.current) || !out.upcoming.isEmpty();
        return out;
    }

    /**
     * A non-empty epg id is used as is, even if no channel in the guide has that id. Otherwise
     * aliases are tried as exact keys in the order aliases returns them. Then any key that
     * contains an alias, or is contained in one, matches; the first such entry in document order
     * wins, so a short alias can match another channel.
     */
    private static String resolveChannelId(String channelName, String epgId, Map<String, String> channelIdToName) {
        String safeEpgId = sanitizeEpgId(epgId);
        if (!safeEpgId.isEmpty()) return safeEpgId;

        for (String alias : aliases(channelName)) {
            if (alias.isEmpty()) continue;
            String id = channelIdToName.get(alias);
            if (id != null && !id.isEmpty()) return id;
        }

        for (String alias : aliases(channelName)) {
            if (alias.isEmpty()) continue;
            for (Map.Entry<String, String> entry : channelIdToName.entrySet()) {
                String key = entry.getKey();
                if (key.equals(alias) || key.contains(alias) || alias.contains(key)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Example: "Esporte Mais TV HD" normalizes to "esporte mais tv"; removing " tv" gives "esporte
     * mais"; dropping trailing words gives "esporte". The result is ["esporte mais tv", "esporte
     * mais", "esporte"], longest first and without duplicates. Blank input gives an empty list.
     */
    private static List<String> aliases(String input) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        String norm = normalize(input);
        if (norm.isEmpty()) return new ArrayList<>();
        out.add(norm);

        // These are plain substring removals, not word matches, so " tv" is also cut from inside a
        // longer word that begins with "tv".
        String compact = norm
                .replace(" tv", "")
                .replace(" canal", "")
                .replace(" aberta", "")
                .trim();
        if (!compact.isEmpty()) out.add(compact);

        List<String> words = new ArrayList<>(Arrays.asList(compact.split(" ")));
        while (words.size() > 1) {
            words.remove(words.size() - 1);
            String cand = join(words);
            if (!cand.isEmpty()) out.add(cand);
        }

        return new ArrayList<>(out);
    }

    /**
     * Skips blank words and joins the rest with single spaces.
     */
    private static String join(List<String> words) {
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (w == null || w.trim().isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(w.trim());
        }
        return sb.toString().trim();
    }

    /**
     * Returns epoch seconds, or 0 if nothing parses. The zoned pattern is tried only when the text
     * has a "+" or ends in a space, a minus and four digits; otherwise, or if that parse throws,
     * the first 14 digits are read as UTC and any suffix is ignored. A new SimpleDateFormat is
     * made for each attempt, so no formatter instance is shared between threads.
     */
    private static long parseXmltvTimestamp(String raw) {
        if (raw == null || raw.trim().isEmpty()) return 0L;
        String s = raw.trim();
        String[] patterns = new String[]{
                "yyyyMMddHHmmss Z",
                "yyyyMMddHHmmss"
        };
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                if (!pattern.contains(" Z")) {
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    if (s.length() >= 14) {
                        Date date = format.parse(s.substring(0, 14));
                        if (date != null) return date.getTime() / 1000L;
                    }
                } else if (s.contains("+") || s.matches(".*\\s-\\d{4}$")) {
                    Date date = format.parse(s);
                    if (date != null) return date.getTime() / 1000L;
                }
            } catch (Exception ignored) {}
        }
        return 0L;
    }

    /**
     * Both placeholder titles are compared case-insensitively after trimming; blank or null titles
     * also count as no data.
     */
    private static boolean hasMeaningfulProgram(ProgramInfo p) {
        return p != null
                && p.title != null
                && !p.title.trim().isEmpty()
                && !"Sem guia de programação".equalsIgnoreCase(p.title.trim())
                && !"Sem Informação".equalsIgnoreCase(p.title.trim());
    }

    /**
     * If the text is padded Base64 that decodes to valid UTF-8 containing a letter or digit, the
     * decoded form is used. Anything else, such as a plain title, falls back to the trimmed raw
     * text. Null or blank input gives the placeholder title.
     */
    private static String decodeMaybeBase64(String raw) {
        if (raw == null) return "Sem guia de programação";
        String value = raw.trim();
        if (value.isEmpty()) return "Sem guia de programação";
        try {
            // Text whose length is not a multiple of four, or that contains spaces or other
            // characters outside Base64, is returned at once.
            if (value.length() % 4 != 0 || !value.matches("[A-Za-z0-9+/]+={0,2}")) return value;
            byte[] decoded = Base64.decode(value, Base64.DEFAULT);
            // newDecoder reports malformed input by throwing rather than replacing it, so bytes
            // that are not valid UTF-8 fall to the catch and the raw text is kept.
            String decodedText = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(decoded)).toString().trim();
            if (!decodedText.isEmpty() && decodedText.chars().anyMatch(Character::isLetterOrDigit)) {
                return decodedText;
            }
        } catch (Exception ignored) {}
        return value;
    }

    /**
     * Reads the error stream when the status is 400 or higher, so a failing server's body is still
     * returned. Lines are joined with '\n', which normalizes line endings and adds a trailing
     * newline. The byte cap counts raw bytes before decoding, and going over it throws out of
     * readLine.
     */
    private static String readAll(HttpURLConnection conn, int maxBytes) throws Exception {
        InputStream stream = null;
        try {
            stream = (conn.getResponseCode() >= 400) ? conn.getErrorStream() : conn.getInputStream();
            if (stream == null) return "";

            BufferedReader reader = new BufferedReader(new InputStreamReader(new SizeLimitedInputStream(stream, maxBytes), StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line).append('\n');
            reader.close();
            return sb.toString();
        } finally {
            if (stream != null) {
                // Closing the raw stream here covers the path where reading threw before
                // reader.close ran.
                try { stream.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Holds a deep copy made at construction, so later changes to the object passed in never reach
     * the cache; at is the insertion time in milliseconds.
     */
    private static class CachedResult {
        final EpgResult result;
        final long at;

        CachedResult(EpgResult result, long at) {
            this.result = cloneResult(result);
            this.at = at;
        }
    }

    /**
     * Being an IOException lets it pass out of the reader unchanged, where fetchXmltv catches it
     * by type.
     */
    private static class XmltvTooLargeException extends IOException {
        XmltvTooLargeException(String message) {
            super(message);
        }
    }

    /**
     * Counts the bytes actually delivered by both read methods and throws as soon as the running
     * total exceeds the cap. For example, with a 4 MiB cap, the read that brings the total to
     * 4194305 bytes throws. The cap is clamped to at least 1.
     */
    private static class SizeLimitedInputStream extends FilterInputStream {
        private final int maxBytes;
        private int bytesRead;

        SizeLimitedInputStream(InputStream in, int maxBytes) {
            super(in);
            this.maxBytes = Math.max(1, maxBytes);
        }

        @Override
        public int read() throws IOException {
            int value = super.read();
            if (value != -1) countBytes(1);
            return value;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int read = super.read(b, off, len);
            if (read > 0) countBytes(read);
            return read;
        }

        private void countBytes(int delta) throws XmltvTooLargeException {
            bytesRead += delta;
            if (bytesRead > maxBytes) {
                throw new XmltvTooLargeException("limite de " + maxBytes + " bytes excedido");
            }
        }
    }

    /**
     * Deep copy: the programmes and the list are new objects, and Dates are copied because Date is
     * mutable.
     */
    private static EpgResult cloneResult(EpgResult source) {
        EpgResult copy = new EpgResult();
        if (source == null) return copy;
        copy.current = cloneProgram(source.current);
        copy.next = cloneProgram(source.next);
        copy.upcoming = new ArrayList<>();
        if (source.upcoming != null) {
            for (ProgramInfo p : source.upcoming) copy.upcoming.add(cloneProgram(p));
        }
        copy.hasData = source.hasData;
        return copy;
    }

    private static ProgramInfo cloneProgram(ProgramInfo source) {
        ProgramInfo copy = new ProgramInfo();
        if (source == null) return copy;
        copy.title = source.title;
        copy.start = source.start != null ? new Date(source.start.getTime()) : null;
        copy.end = source.end != null ? new Date(source.end.getTime()) : null;
        return copy;
    }

    /**
     * Null becomes "" before form encoding.
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(valueOrEmpty(s), "UTF-8");
    }

    /**
     * Null, blank, decimal or otherwise non-numeric text gives 0, which firstPositive then skips.
     */
    private static long parseLong(String value) {
        try { return Long.parseLong(value); } catch (Exception e) { return 0L; }
    }

    /**
     * Zero and negative values are skipped; 0 means none was positive.
     */
    private static long firstPositive(long... values) {
        for (long value : values) {
            if (value > 0L) return value;
        }
        return 0L;
    }

    /**
     * Values above 10^12 are taken as milliseconds and anything smaller as seconds: 1500000000
     * becomes 1500000000000 ms, while 1500000000000 is kept as is.
     */
    private static Date normalizeEpochToDate(long raw) {
        return raw > 1000000000000L ? new Date(raw) : new Date(raw * 1000L);
    }

    /**
     * Returns the first non-blank value untrimmed, or "" if every value is blank or null.
     */
    private static String firstNonBlank(String... values) {
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) return value;
        }
        return "";
    }

    private static String valueOrEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Removes a single pair of surrounding double quotes, so "\"abc\"" becomes "abc"; a lone quote
     * character is left as is.
     */
    private static String sanitizeEpgId(String epgId) {
        String value = valueOrEmpty(epgId).trim();
        if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
            value = value.substring(1, value.length() - 1);
        }
        return value.trim();
    }

    /**
     * NFD splits accented letters so their marks can be dropped, for example "Notícias FHD"
     * becomes "noticias": accents removed, lowercased, the quality tag removed, then punctuation
     * and runs of spaces collapsed to single spaces. Null gives "".
     */
    private static String normalize(String value) {
        if (value == null) return "";
        String v = Normalizer.normalize(value, Normalizer.Form.NFD);
        v = v.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase(Locale.ROOT);
        v = v.replaceAll("\\b(sd|hd|fhd|uhd|4k|hevc|h265|h 265|60fps|30fps|backup|alt|opcao|opcao\\s+\\d+|op\\s*\\d+)\\b", " ");
        v = v.replaceAll("[^a-z0-9]+", " ");
        v = v.replaceAll("\\s+", " ").trim();
        return v;
    }

    private static boolean safeEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
