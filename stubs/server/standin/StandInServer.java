/*
 * StandInServer: a small local stand-in for the four remote services the app talks to, so it can
 * run and be tested offline. It is NOT any of the real services:
 *   /panel/...        the reseller panel (device activation, playlists, splash slider, note.json)
 *   / (root)          an Xtream Codes IPTV server (player_api.php, xmltv.php, streams, timeshift)
 *   /tmdb/3/...       TMDB v3 (movie, images, find, search, tv, season)
 *   /mitv/...         the MiTV programme guide
 *   /icons/{name}.png placeholder images, one solid colour derived from the name
 * Every answer is computed from the request and the JSON files in the data directory
 * (xtream.json, panel.json); images and media are generated in code. Each request is printed to
 * stdout on one line. Listens on 127.0.0.1 only.
 *
 * Stand-alone: java -cp gson-2.8.9.jar stubs/server/standin/StandInServer.java [port] [dataDir]
 *              (port defaults to 8585, dataDir to stubs/data relative to the working directory)
 * In tests:    StandInServer s = StandInServer.start(0, Paths.get("stubs/data")); s.port(); s.stop();
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Each request runs on a pool thread through handle, which builds a Req, lets route pick a handler
 * that returns a Resp, and writes that Resp with send. The JSON data is read once in the
 * constructor and only read afterwards, so handlers on different threads share xc and panel
 * without locking. iconCache is the one map written at run time, hence its concurrent type. Every
 * EPG answer is recomputed from the clock by schedule, so answers change with the time of the
 * request.
 */
public final class StandInServer {

    /**
     * Local wall-clock time to the second with no zone, the form the Xtream login and short-EPG
     * answers use.
     */
    private static final DateTimeFormatter LOCAL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * The XMLTV form; slots are converted to UTC before formatting, so the offset part always
     * prints +0000.
     */
    private static final DateTimeFormatter XMLTV_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z");
    /** The live formats the account lists and media() serves, and the container of movies and episodes. */
    private static final List<String> OUTPUT_FORMATS = List.of("m3u8", "ts", "mpd");
    /**
     * The extension every movie and episode is listed with; media() serves it besides ts and m3u8.
     */
    private static final String CONTAINER = "mp4";
    /**
     * Ten minutes: the length of a whole live .ts, the cap on a timeshift duration, and the
     * duration written into the .mpd manifest.
     */
    private static final int LIVE_TS_SECONDS = 600;
    /** How long every movie and episode plays: long enough to save a position, short enough to end. */
    private static final int TITLE_SECONDS = 30;
    /**
     * Parses the start parameter of timeshift.php, where a colon separates the day from the hour
     * and minute, and a dash separates hour and minute.
     */
    private static final DateTimeFormatter TIMESHIFT_START = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final XtreamData xc;
    private final PanelData panel;
    /**
     * Rendered PNGs keyed by icon name without ".png", filled lazily by icon() from any pool
     * thread.
     */
    private final Map<String, byte[]> iconCache = new ConcurrentHashMap<>();

    // ---------------------------------------------------------------- life cycle

    public static StandInServer start(int port, Path dataDir) throws IOException {
        // The data files are read and the port is bound inside the constructor, so a missing or
        // malformed file fails here before anything listens; port 0 takes a free port, which
        // port() then reports.
        return new StandInServer(port, dataDir);
    }

    public static StandInServer start(int port) throws IOException {
        // Resolved against the working directory.
        return start(port, Paths.get("stubs", "data"));
    }

    public int port() {
        // Reads the bound address, so after start(0, ...) it gives the port the system chose.
        return http.getAddress().getPort();
    }

    public void stop() {
        // Stops at once without waiting for open exchanges, then interrupts the pool threads.
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        // A non-numeric port argument throws NumberFormatException before anything is bound.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8585;
        Path data = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs", "data");
        StandInServer s = start(port, data);
        // Prints the bound port, which differs from the argument when 0 was given.
        System.out.println("Stand-in server on http://127.0.0.1:" + s.port() + "/ (data " + data.toAbsolutePath() + ")");
    }

    private StandInServer(int port, Path dataDir) throws IOException {
        // Gson fills the data classes by field name; a field absent from the JSON stays null or 0.
        xc = read(dataDir.resolve("xtream.json"), XtreamData.class);
        panel = read(dataDir.resolve("panel.json"), PanelData.class);
        // Bound to the loopback address only; a backlog of 0 leaves the size to the system
        // default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // A cached pool creates a thread per concurrent request and reuses idle ones; daemon
        // threads do not keep the JVM running after a test ends.
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        // A single context for "/" receives every path; route() does the dispatching.
        http.createContext("/", this::handle);
        http.start();
    }

    private static <T> T read(Path file, Class<T> type) throws IOException {
        // UTF-8 is named explicitly, so accented names in the data read the same whatever the
        // platform default is.
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, type);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) {
        try {
            // The raw, still-encoded query, logged as the client sent it.
            String query = ex.getRequestURI().getRawQuery();
            // rawPath keeps a leading "//", so the log shows the target as sent, not the collapsed
            // path Req uses.
            System.out.println(ex.getRequestMethod() + " " + rawPath(ex.getRequestURI()) + (query == null ? "" : "?" + query));
            Req req = new Req(ex, port());
            // Methods other than GET and HEAD get 405 without reaching any handler.
            Resp resp = ("GET".equals(req.method) || "HEAD".equals(req.method))
                    ? route(req) : text(405, "method not allowed");
            send(ex, req, resp);
        } catch (Exception e) {
            // If the headers already went out, a second send throws IOException, which is dropped;
            // finally still closes the exchange.
            try {
                send(ex, null, text(500, "stand-in error: " + e));
            } catch (IOException ignored) {
            }
        } finally {
            // Closing in finally ends every exchange, failed or not, so the client is not left
            // waiting.
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Req req, Resp r) throws IOException {
        // Content-Type is set for HEAD too, so a HEAD answer has GET's headers but no body.
        ex.getResponseHeaders().set("Content-Type", r.type);
        boolean head = req != null && "HEAD".equals(req.method);
        // -1 tells HttpServer there is no body; for example text(401, "") from xmltv sends headers
        // only. Otherwise the exact byte count goes out as the content length.
        ex.sendResponseHeaders(r.status, head || r.body.length == 0 ? -1 : r.body.length);
        if (!head && r.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(r.body);
            }
        }
    }

    private Resp route(Req r) {
        // The path is already percent-decoded and has repeated slashes collapsed by Req, so
        // "//panel//x" arrives as "/panel/x".
        String p = r.path;
        // Prefix routes are tried first and receive the rest of the path; for example
        // "/tmdb/3/movie/603" passes "movie/603".
        if (p.startsWith("/panel/")) return panel(r, p.substring("/panel/".length()));
        if (p.startsWith("/tmdb/3/")) return tmdb(r, p.substring("/tmdb/3/".length()));
        if (p.startsWith("/mitv/")) return mitv(r, p.substring("/mitv/".length()));
        if (p.startsWith("/icons/")) return icon(p.substring("/icons/".length()));
        switch (p) {
            case "/player_api.php": return playerApi(r);
            case "/xmltv.php": return xmltv(r);
            case "/streaming/timeshift.php": return timeshift(r);
            default: break;
        }
        // For example "/movie/user/pass/12.mp4" splits into kind, user, pass and file; any other
        // number of parts, or another first part, falls to 404.
        String[] s = p.substring(1).split("/");
        if (s.length == 4 && (s[0].equals("live") || s[0].equals("movie") || s[0].equals("series"))) {
            return media(r, s[0], s[1], s[2], s[3]);
        }
        return text(404, "not found");
    }

    // ---------------------------------------------------------------- panel

    private Resp panel(Req r, String asset) {
        // Dispatches on the path after /panel/; query parameters such as mac are read inside each
        // case.
        switch (asset) {
            case "api/login_mac.php":
                // The device-activation service: this stand-in never activates a device.
                return json(map("success", false, "message", panel.login_message));
            case "api/playlists.php":
                // No server is offered, so the app finds no playlist candidate.
                return json(map("success", false, "message", panel.playlists_message,
                        "mac", r.q("mac"), "urls", List.of()));
            case "api/change_channel.php":
                return json(map("success", true));
            case "splash_slider.json": {
                // Each slide's image points at this server's icon route, so the app fetches
                // generated PNGs; active becomes the string "1" or "0".
                List<Object> items = new ArrayList<>();
                for (Slide s : panel.splash_slider) {
                    items.add(map("image_url", r.base() + "/icons/" + s.name + ".png", "is_active", s.active ? "1" : "0"));
                }
                return json(map("splash_slider", items));
            }
            case "note.json": {
                Notice n = panel.notice;
                // The interval is at least 60 s, and started_at is rounded down to a multiple of
                // it, so every request within one interval sees the same start; with interval 300,
                // epoch second 1000 gives 900 and from 1200 on it gives 1200.
                long interval = Math.max(60, n.refresh_interval_sec);
                long now = Instant.now().getEpochSecond();
                return json(map("title", panel.note.title, "content", panel.note.content,
                        "support_url", r.base() + "/panel/" + panel.note.support_path,
                        "notice", map("enabled", n.enabled, "text", n.text, "scope", n.scope,
                                "duration_sec", n.duration_sec, "started_at", now - now % interval,
                                "refresh_interval_sec", interval)));
            }
            case "support_redirect.php": {
                // The MAC is echoed on the page, HTML-escaped like the texts from the data file.
                String mac = r.q("mac");
                // A missing or blank mac gives 400 instead of a page.
                if (mac == null || mac.isBlank()) return text(400, "missing mac");
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(panel.support_page.title)
                        + "</title></head><body><h1>" + esc(panel.support_page.title) + "</h1><p>"
                        + esc(panel.support_page.text) + "</p><p><b>" + esc(mac) + "</b></p></body></html>";
                return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
            default:
                return text(404, "not found");
        }
    }

    // ---------------------------------------------------------------- Xtream Codes

    private boolean validUser(String user, String pass) {
        // An exact, case-sensitive match against the one account; a missing parameter is null, and
        // equals on null is false, so it never matches.
        return xc.account.username.equals(user) && xc.account.password.equals(pass);
    }

    private Resp playerApi(Req r) {
        // Wrong credentials still answer 200, with auth 0 in user_info.
        if (!validUser(r.q("username"), r.q("password"))) return json(map("user_info", map("auth", 0)));
        String action = r.q("action");
        // An absent or empty category_id lists every item of the kind.
        String cat = r.q("category_id");
        // No action means a login call, answered with account and server info.
        if (action == null || action.isEmpty()) return json(authentication(r));
        switch (action) {
            case "get_live_categories": return json(categories(xc.live_categories));
            case "get_vod_categories": return json(categories(xc.vod_categories));
            case "get_series_categories": return json(categories(xc.series_categories));
            case "get_live_streams": {
                List<Object> out = new ArrayList<>();
                for (int i = 0; i < xc.live.size(); i++) {
                    Channel c = xc.live.get(i);
                    // num is the position in the full list counted from 1, so filtering leaves
                    // gaps: the third channel keeps num 3 even when the first two are filtered
                    // out. tv_archive is 1 only when archive_days is positive.
                    if (cat != null && !cat.isEmpty() && !cat.equals(c.category)) continue;
                    out.add(map("num", i + 1, "name", c.name, "stream_type", "live", "stream_id", c.id,
                            "stream_icon", r.icon(c.icon), "epg_channel_id", c.epg, "added", c.added,
                            "category_id", c.category, "custom_sid", "", "tv_archive", c.archive_days > 0 ? 1 : 0,
                            "direct_source", "", "tv_archive_duration", c.archive_days));
                }
                return json(out);
            }
            case "get_vod_streams": {
                List<Object> out = new ArrayList<>();
                for (int i = 0; i < xc.movies.size(); i++) {
                    Movie m = xc.movies.get(i);
                    if (cat != null && !cat.isEmpty() && !cat.equals(m.category)) continue;
                    // rating_5based halves the ten-point rating; see fiveBased.
                    out.add(map("num", i + 1, "name", m.name, "stream_type", "movie", "stream_id", m.id,
                            "stream_icon", r.icon("movie-" + m.id), "rating", m.rating, "rating_5based", fiveBased(m.rating),
                            "added", m.added, "category_id", m.category, "container_extension", CONTAINER,
                            "custom_sid", "", "direct_source", ""));
                }
                return json(out);
            }
            case "get_series": {
                List<Object> out = new ArrayList<>();
                for (int i = 0; i < xc.series.size(); i++) {
                    Show s = xc.series.get(i);
                    if (cat != null && !cat.isEmpty() && !cat.equals(s.category)) continue;
                    // seriesInfo builds the item, and num and series_id are added after it, so
                    // they come last in the JSON object.
                    Map<String, Object> item = seriesInfo(r, s);
                    item.put("num", i + 1);
                    item.put("series_id", s.id);
                    out.add(item);
                }
                return json(out);
            }
            case "get_vod_info": {
                // An unknown or missing vod_id answers an empty JSON array, not an object.
                Movie m = findMovie(r.q("vod_id"));
                if (m == null) return json(List.of());
                // Image URLs are derived from the movie id ("movie-ID" for poster and cover,
                // "movie-ID-backdrop" for the backdrop); 95 minutes gives duration_secs 5700 and
                // duration "01:35:00".
                return json(map("info", map("movie_image", r.icon("movie-" + m.id), "cover_big", r.icon("movie-" + m.id),
                                "tmdb_id", m.tmdb_id, "imdb_id", m.imdb_id, "name", m.name, "o_name", m.name,
                                "releasedate", m.releasedate, "youtube_trailer", "", "director", m.director,
                                "actors", m.cast, "cast", m.cast, "description", m.plot, "plot", m.plot, "age", "",
                                "country", "Brasil", "genre", m.genre, "backdrop_path", List.of(r.icon("movie-" + m.id + "-backdrop")),
                                "duration_secs", m.minutes * 60, "duration", hms(m.minutes * 60), "rating", m.rating),
                        "movie_data", map("stream_id", m.id, "name", m.name, "added", m.added, "category_id", m.category,
                                "container_extension", CONTAINER, "custom_sid", "", "direct_source", "")));
            }
            case "get_series_info": {
                Show s = findShow(r.q("series_id"));
                if (s == null) return json(List.of());
                List<Object> seasons = new ArrayList<>();
                Map<String, Object> episodes = new LinkedHashMap<>();
                for (ShowSeason season : s.seasons) {
                    // Season images are named from ids too; show 7, season 2 gives "series-7-s2".
                    String cover = r.icon("series-" + s.id + "-s" + season.n);
                    // A season id is show id * 100 + season number, so show 7, season 2 gives 702.
                    seasons.add(map("air_date", season.air_date, "episode_count", season.episodes.size(),
                            "id", s.id * 100 + season.n, "name", "Temporada " + season.n, "overview", "",
                            "season_number", season.n, "cover", cover, "cover_big", cover));
                    List<Object> eps = new ArrayList<>();
                    for (int i = 0; i < season.episodes.size(); i++) {
                        Ep e = season.episodes.get(i);
                        // episode_num counts from 1 in list order, not from the data; the title
                        // reads like "Show - S01E03 - Name", with both numbers zero-padded to two
                        // digits.
                        eps.add(map("id", e.id, "episode_num", i + 1,
                                "title", String.format(Locale.ROOT, "%s - S%02dE%02d - %s", s.name, season.n, i + 1, e.t),
                                "container_extension", CONTAINER,
                                "info", map("movie_image", r.icon("ep-" + e.id), "plot", e.p, "releasedate", season.air_date,
                                        "duration_secs", e.m * 60, "duration", hms(e.m * 60), "rating", s.rating),
                                "custom_sid", "", "added", s.last_modified, "season", season.n, "direct_source", ""));
                    }
                    // Episodes are grouped under the season number as a string key, in the order
                    // the seasons appear in the data.
                    episodes.put(String.valueOf(season.n), eps);
                }
                return json(map("seasons", seasons, "info", seriesInfo(r, s), "episodes", episodes));
            }
            case "get_short_epg": {
                Channel c = findChannel(r.q("stream_id"));
                // limit defaults to 4 when absent or not a number; 0 or less lists every slot that
                // has not ended.
                int limit = parseInt(r.q("limit"), 4);
                List<Object> out = new ArrayList<>();
                // Slots ending at or before now are skipped, so the list starts with the programme
                // on air, if any, and runs at most to the end of tomorrow (see schedule).
                long now = Instant.now().getEpochSecond();
                if (c != null) {
                    for (Slot s : schedule(c)) {
                        if (s.end.toEpochSecond() <= now) continue;
                        if (limit > 0 && out.size() >= limit) break;
                        // Title and description go out base64-encoded; the ids and timestamps are
                        // sent as strings.
                        out.add(map("id", String.valueOf(s.id), "epg_id", String.valueOf(c.id), "title", b64(s.prog.t),
                                "lang", "pt", "start", s.start.format(LOCAL_TIME), "end", s.end.format(LOCAL_TIME),
                                "description", b64(s.prog.d), "channel_id", c.epg,
                                "start_timestamp", String.valueOf(s.start.toEpochSecond()),
                                "stop_timestamp", String.valueOf(s.end.toEpochSecond())));
                    }
                }
                return json(map("epg_listings", out));
            }
            default:
                return json(List.of());
        }
    }

    private Map<String, Object> authentication(Req r) {
        Account a = xc.account;
        // Dates count whole days back from today's local midnight: expired_days_ago 0 expires the
        // account at the start of today, and -30 puts exp_date at midnight 30 days ahead.
        ZonedDateTime midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault());
        ZonedDateTime now = ZonedDateTime.now();
        return map(
                "user_info", map("username", a.username, "password", a.password, "message", a.message, "auth", 1,
                        "status", a.status, "exp_date", String.valueOf(midnight.minusDays(a.expired_days_ago).toEpochSecond()),
                        "is_trial", a.is_trial, "active_cons", "0",
                        "created_at", String.valueOf(midnight.minusDays(a.created_days_ago).toEpochSecond()),
                        "max_connections", a.max_connections, "allowed_output_formats", OUTPUT_FORMATS),
                "server_info", map("url", r.hostName(), "port", String.valueOf(port()), "https_port", "",
                        "server_protocol", "http", "rtmp_port", "", "timezone", ZoneId.systemDefault().getId(),
                        "timestamp_now", now.toEpochSecond(), "time_now", now.format(LOCAL_TIME)));
    }

    private static List<Object> categories(List<Cat> cats) {
        List<Object> out = new ArrayList<>();
        // parent_id is always 0, so the categories form a flat list.
        for (Cat c : cats) out.add(map("category_id", c.id, "category_name", c.name, "parent_id", 0));
        return out;
    }

    private Map<String, Object> seriesInfo(Req r, Show s) {
        // total and count give episode_run_time as the integer mean of all episode minutes: 45, 50
        // and 52 give 147 / 3 = 49, and a show with no episodes reports 0.
        int total = 0, count = 0;
        for (ShowSeason season : s.seasons) {
            for (Ep e : season.episodes) {
                total += e.m;
                count++;
            }
        }
        return map("name", s.name, "cover", r.icon("series-" + s.id), "plot", s.plot, "cast", s.cast,
                "director", s.director, "genre", s.genre, "releaseDate", s.releaseDate, "last_modified", s.last_modified,
                "rating", s.rating, "rating_5based", fiveBased(s.rating),
                "backdrop_path", List.of(r.icon("series-" + s.id + "-backdrop")), "youtube_trailer", "",
                "episode_run_time", String.valueOf(count == 0 ? 0 : total / count), "category_id", s.category);
    }

    private Resp xmltv(Req r) {
        // Bad credentials give 401 with an empty body, which send turns into a headers-only
        // answer.
        if (!validUser(r.q("username"), r.q("password"))) return text(401, "");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"stand-in\">\n");
        // All channel elements come first and all programme elements after them.
        for (Channel c : xc.live) {
            sb.append("  <channel id=\"").append(esc(c.epg)).append("\"><display-name>").append(esc(c.name))
                    .append("</display-name><icon src=\"").append(esc(r.icon(c.icon))).append("\"/></channel>\n");
        }
        for (Channel c : xc.live) {
            for (Slot s : schedule(c)) {
                // Each slot's local start and end are shifted to UTC before formatting.
                sb.append("  <programme start=\"").append(s.start.withZoneSameInstant(ZoneOffset.UTC).format(XMLTV_TIME))
                        .append("\" stop=\"").append(s.end.withZoneSameInstant(ZoneOffset.UTC).format(XMLTV_TIME))
                        .append("\" channel=\"").append(esc(c.epg)).append("\"><title>").append(esc(s.prog.t))
                        .append("</title><desc>").append(esc(s.prog.d)).append("</desc></programme>\n");
            }
        }
        sb.append("</tv>\n");
        return new Resp(200, "application/xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * /live|movie|series/{user}/{pass}/{id}.{ext}, in the account's allowed_output_formats: .m3u8
     * is an HLS playlist (live: 2 s segments {id}.ts?seg=N numbered by the clock). A live .ts is an
     * MPEG-TS stream whose one programme carries the channel's name as ID3 timed metadata (no
     * picture or sound), 10 minutes long, or 2 s from N * 2 s for segment N; a live .mpd is a
     * 10-minute DASH manifest titled with the channel's name and with no adaptation set. A title
     * (.ts or its container, .mp4) is the same kind of stream with the title's name, TITLE_SECONDS
     * long and with a clock (PCR), so a player knows its length and can seek in it; its .m3u8
     * lists all its 2 s segments. Any other extension: 404.
     */
    private Resp media(Req r, String kind, String user, String pass, String file) {
        // The last dot separates id and extension; a name with no dot, or one starting with a dot
        // (dot <= 0), is 404, as are wrong credentials.
        int dot = file.lastIndexOf('.');
        if (!validUser(user, pass) || dot <= 0) return text(404, "not found");
        String id = file.substring(0, dot);
        String ext = file.substring(dot + 1).toLowerCase(Locale.ROOT);
        // The id is looked up in the table of its kind; for live, findChannel also accepts the EPG
        // id, and episode ids are compared as exact strings.
        String name = kind.equals("live") ? (findChannel(id) == null ? null : findChannel(id).name)
                : kind.equals("movie") ? (findMovie(id) == null ? null : findMovie(id).name)
                : (findEpisode(id) == null ? null : findEpisode(id).t);
        if (name == null) return text(404, "not found");
        boolean live = kind.equals("live");
        // Live accepts the account's output formats (m3u8, ts, mpd); movies and episodes accept
        // m3u8, ts and mp4, so a movie .mpd is refused here.
        if (!(live ? OUTPUT_FORMATS.contains(ext) : ext.equals("m3u8") || ext.equals("ts") || ext.equals(CONTAINER))) {
            return text(404, "format not served");
        }
        if (live && ext.equals("mpd")) {
            // A static presentation with a fixed duration of LIVE_TS_SECONDS, written as PT600S,
            // and one empty period.
            String mpd = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\""
                    + " mediaPresentationDuration=\"PT" + LIVE_TS_SECONDS + "S\" minBufferTime=\"PT2S\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\">\n"
                    + "  <ProgramInformation><Title>" + esc(findChannel(id).name) + "</Title></ProgramInformation>\n"
                    + "  <Period id=\"0\" start=\"PT0S\"/>\n</MPD>\n";
            return new Resp(200, "application/dash+xml", mpd.getBytes(StandardCharsets.UTF_8));
        }
        if (!ext.equals("m3u8")) {
            // Without seg this is the whole stream (600 s live, TITLE_SECONDS for a title); with
            // seg N it is 2 s whose timestamps start at 2N s, so seg=5 covers seconds 10 and 11. A
            // seg that is not a number throws, and handle answers 500. An .mp4 request gets the
            // same MPEG-TS bytes and type.
            String seg = r.q("seg");
            return new Resp(200, "video/mp2t", seg == null ? metadataTs(name, 0, live ? LIVE_TS_SECONDS : TITLE_SECONDS, !live)
                    : metadataTs(name, 2 * Long.parseLong(seg), 2, !live));
        }
        // Live sequence numbers follow the clock in 2 s steps, so the window moves between
        // reloads: at epoch second 1001 the list names segments 500, 501 and 502. Titles always
        // start at 0.
        long first = live ? Instant.now().getEpochSecond() / 2 : 0;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:")
                .append(first).append('\n');
        // Live lists 3 segments; a title lists TITLE_SECONDS / 2 = 15, covering its 30 s.
        for (long seq = first; seq < first + (live ? 3 : TITLE_SECONDS / 2); seq++) {
            sb.append("#EXTINF:2.000,\n").append(id).append(".ts?seg=").append(seq).append('\n');
        }
        // Only titles close the playlist; a live list without ENDLIST is treated by players as
        // growing and reloaded.
        if (!live) sb.append("#EXT-X-ENDLIST\n");
        return new Resp(200, "application/vnd.apple.mpegurl", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** timeshift.php?stream=&start=yyyy-MM-dd:HH-mm&duration=&username=&password= for channels with an archive. */
    private Resp timeshift(Req r) {
        // stream may be the numeric id or the EPG id; a channel with archive_days of 0 or less has
        // no archive.
        Channel c = findChannel(r.q("stream"));
        if (!validUser(r.q("username"), r.q("password")) || c == null || c.archive_days <= 0) return text(404, "not found");
        LocalDateTime start;
        try {
            // A missing start (null) or one in another pattern throws, and the answer is 400.
            start = LocalDateTime.parse(r.q("start"), TIMESHIFT_START);
        } catch (RuntimeException e) {
            return text(400, "bad start");
        }
        LocalDateTime now = LocalDateTime.now();
        // The start must lie between archive_days ago and now, both in local time; archive_days 3
        // accepts starts up to three days back.
        if (start.isAfter(now) || start.isBefore(now.minusDays(c.archive_days))) return text(404, "not in archive");
        // duration is read as seconds, capped at 600 and raised to at least 2, so a missing or
        // invalid one gives 2 s. The timestamps always start at 0 whatever the start, and this
        // stream carries no clock.
        int seconds = (int) Math.min(parseInt(r.q("duration"), 0), LIVE_TS_SECONDS);
        return new Resp(200, "video/mp2t", metadataTs(c.name, 0, Math.max(seconds, 2), false));
    }

    /**
     * MPEG-TS of one programme (PAT, PMT) whose one stream (type 0x15, PID 0x100) carries an ID3
     * tag with a TIT2 frame of the text every second, the PES timestamps running from firstSecond
     * for that many seconds. With pcr, that stream also carries the programme clock, one PCR equal
     * to each PES timestamp.
     */
    private static byte[] metadataTs(String text, long firstSecond, int seconds, boolean pcr) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // One continuity counter each for PAT, PMT and the metadata stream, indexed 0, 1 and 2;
        // each packet advances only its own.
        int[] cc = new int[3];
        // The PAT is sent on PID 0 and the PMT on PID 0x1000, each once, at the start.
        tsPacket(out, 0, cc, 0, psi(0x00, new byte[] {0, 1, (byte) 0xE0 | 0x10, 0x00}));
        // Only the first two body bytes depend on pcr; the stream entry that follows is the same
        // either way.
        tsPacket(out, 0x1000, cc, 1, psi(0x02, new byte[] {(byte) (pcr ? 0xE1 : 0xFF), (byte) (pcr ? 0x00 : 0xFF), (byte) 0xF0, 0x00,
                0x15, (byte) 0xE1, 0x00, (byte) 0xF0, 0x00}));
        // The frame size counts the title bytes plus the one byte written after the flags, so a
        // 10-byte UTF-8 title gives 11; ID3v2.4 sizes are synchsafe.
        byte[] title = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream id3 = new ByteArrayOutputStream();
        id3.writeBytes(new byte[] {'T', 'I', 'T', '2'});
        id3.writeBytes(synchsafe(title.length + 1));
        id3.writeBytes(new byte[] {0, 0, 3});
        id3.writeBytes(title);
        byte[] frames = id3.toByteArray();
        // One PES per second: firstSecond 10 with seconds 2 gives timestamps for seconds 10 and
        // 11.
        for (long t = firstSecond; t < firstSecond + seconds; t++) {
            // 90 kHz ticks kept to the 33 bits a PTS holds; second 1 is 90000, and the value wraps
            // after 2^33 ticks, about 26.5 hours.
            long pts = (t * 90000) & 0x1FFFFFFFFL;
            ByteArrayOutputStream pes = new ByteArrayOutputStream();
            // The PES length counts the bytes after its own field: 3 header bytes, 5 PTS bytes, 10
            // ID3 header bytes and the frames; only its low 16 bits are written.
            int length = 3 + 5 + 10 + frames.length;
            // The PTS is spread over five bytes with marker bits, in the MPEG-2 PES layout.
            pes.writeBytes(new byte[] {0, 0, 1, (byte) 0xBD, (byte) (length >> 8), (byte) length, (byte) 0x84, (byte) 0x80, 5,
                    (byte) (0x21 | (pts >> 29) & 0x0E), (byte) (pts >> 22), (byte) (1 | (pts >> 14) & 0xFE),
                    (byte) (pts >> 7), (byte) (1 | (pts << 1) & 0xFE)});
            // The ID3 header is 10 bytes: these 6 plus the 4-byte synchsafe tag size written next.
            pes.writeBytes(new byte[] {'I', 'D', '3', 4, 0, 0});
            pes.writeBytes(synchsafe(frames.length));
            pes.writeBytes(frames);
            byte[] b = pes.toByteArray();
            // The first packet keeps 8 bytes of its adaptation field for the PCR.
            for (int o = 0, n; o < b.length; o += n) {
                // Slices of at most 184 bytes, the room after the 4-byte header, and 176 for a
                // first slice with PCR; a 300-byte PES without pcr goes out as 184 bytes and then
                // 116.
                n = Math.min(b.length - o, o == 0 && pcr ? 176 : 184);
                // Only the first slice sets payload-start, and its PCR equals that PES's PTS.
                tsPacket(out, 0x100, cc, 2, java.util.Arrays.copyOfRange(b, o, o + n), o == 0, o == 0 && pcr ? pts : -1);
            }
        }
        // Stuffing at the end: a reader recognises MPEG-TS by five packets in a row.
        out.writeBytes(nullPackets(2));
        return out.toByteArray();
    }

    /** A PSI section (pointer field first) with the table id, id 1, version 0, and its CRC. */
    private static byte[] psi(int tableId, byte[] body) {
        // The section length counts the bytes after the length field: 5 header bytes, the body and
        // the 4-byte CRC. The 4-byte PAT body gives 13, so 17 bytes in all with pointer field,
        // table id and two length bytes.
        int length = 5 + body.length + 4;
        // The extra 4 are the pointer field, the table id and the two length bytes; bytes not set
        // below stay 0.
        byte[] s = new byte[1 + 3 + length];
        s[1] = (byte) tableId;
        s[2] = (byte) (0xB0 | length >> 8);
        s[3] = (byte) length;
        s[5] = 1;
        s[6] = (byte) 0xC1;
        System.arraycopy(body, 0, s, 9, body.length);
        // The CRC-32 of MPEG-2 sections: polynomial 0x04C11DB7, most significant bit first, a
        // register starting at all ones and no final inversion. It covers the table id through the
        // body but not the pointer field.
        int crc = 0xFFFFFFFF;
        for (int i = 1; i < s.length - 4; i++) {
            crc ^= (s[i] & 0xFF) << 24;
            for (int k = 0; k < 8; k++) crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
        }
        // Stored high byte first in the last four bytes.
        for (int i = 0; i < 4; i++) s[s.length - 4 + i] = (byte) (crc >>> 24 - 8 * i);
        return s;
    }

    private static void tsPacket(ByteArrayOutputStream out, int pid, int[] cc, int ccIndex, byte[] payload) {
        tsPacket(out, pid, cc, ccIndex, payload, true, -1);
    }

    /**
     * One 188-byte packet; a short payload is padded with 0xFF (PSI) or an adaptation field (PES),
     * which holds the 90 kHz clock pcr when that is not negative.
     */
    private static void tsPacket(ByteArrayOutputStream out, int pid, int[] cc, int ccIndex, byte[] payload, boolean start, long pcr) {
        // The packet starts filled with 0xFF, so a short PSI payload is already followed by
        // stuffing.
        byte[] p = new byte[188];
        java.util.Arrays.fill(p, (byte) 0xFF);
        p[0] = 0x47;
        // The 13-bit PID is split over two bytes, and its high bits share a byte with the
        // payload-start flag.
        p[1] = (byte) ((start ? 0x40 : 0) | pid >> 8);
        p[2] = (byte) pid;
        // Only the metadata stream pads with an adaptation field: a 116-byte last slice gets 68
        // bytes of it. PSI payloads are padded by the 0xFF fill instead.
        int stuffing = pid == 0x100 ? 184 - payload.length : 0;
        // 0x30 means adaptation field and payload, 0x10 payload only; the 4-bit counter wraps from
        // 15 to 0.
        p[3] = (byte) ((stuffing > 0 ? 0x30 : 0x10) | cc[ccIndex]++ & 0x0F);
        if (stuffing > 0) {
            // The length byte excludes itself, so stuffing 1 is a length of 0 with no flags byte.
            p[4] = (byte) (stuffing - 1);
            // The flags byte announces a PCR when one is given, otherwise 0; the bytes after it
            // stay 0xFF as stuffing.
            if (stuffing > 1) p[5] = (byte) (pcr < 0 ? 0 : 0x10);
            if (pcr >= 0) {
                // pcr is in 90 kHz units like the PTS: a 33-bit base fills the top bits, followed
                // by reserved bits set to 1 and a 9-bit extension of 0.
                byte[] clock = {(byte) (pcr >> 25), (byte) (pcr >> 17), (byte) (pcr >> 9), (byte) (pcr >> 1), (byte) (pcr << 7 | 0x7E), 0};
                System.arraycopy(clock, 0, p, 6, 6);
            }
        }
        // The payload follows the header and any adaptation field, at offset 12 for a first slice
        // with PCR.
        System.arraycopy(payload, 0, p, 4 + stuffing, payload.length);
        out.writeBytes(p);
    }

    private static byte[] synchsafe(int n) {
        // Seven bits per byte with the top bit clear: 200 gives {0, 0, 1, 72}; values of 2^28 or
        // more lose their top bits.
        return new byte[] {(byte) (n >> 21 & 0x7F), (byte) (n >> 14 & 0x7F), (byte) (n >> 7 & 0x7F), (byte) (n & 0x7F)};
    }

    /** 188-byte MPEG-TS null packets: sync byte 0x47, PID 0x1FFF, payload only, stuffing 0xFF. */
    private static byte[] nullPackets(int count) {
        byte[] b = new byte[188 * count];
        java.util.Arrays.fill(b, (byte) 0xFF);
        for (int o = 0; o < b.length; o += 188) {
            b[o] = 0x47;
            // With the previous byte this forms PID 0x1FFF.
            b[o + 1] = 0x1F;
            b[o + 2] = (byte) 0xFF;
            b[o + 3] = 0x10;
        }
        return b;
    }

    // ---------------------------------------------------------------- EPG (shared by Xtream, XMLTV, MiTV)

    /** Each channel's programme list laid out repeatedly from local midnight, yesterday through tomorrow. */
    private static List<Slot> schedule(Channel c) {
        List<Slot> out = new ArrayList<>();
        // A channel without programmes gets an empty list, so every EPG route shows nothing for
        // it.
        if (c.programmes == null || c.programmes.isEmpty()) return out;
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        long k = 0;
        // Three days, yesterday through tomorrow, each laid out from its own local midnight.
        for (LocalDate day = today.minusDays(1); !day.isAfter(today.plusDays(1)); day = day.plusDays(1)) {
            ZonedDateTime t = day.atStartOfDay(zone);
            ZonedDateTime dayEnd = day.plusDays(1).atStartOfDay(zone);
            // Each day restarts the list at its first entry; entries of 90 and 60 minutes give
            // 00:00-01:30, 01:30-02:30, 02:30-04:00 and so on.
            for (int i = 0; t.isBefore(dayEnd); i++) {
                int idx = i % c.programmes.size();
                Prog p = c.programmes.get(idx);
                // At least 1 minute, so the loop always advances; the last slot of a day is cut at
                // midnight, and a 23- or 25-hour day simply holds fewer or more slots.
                ZonedDateTime end = t.plusMinutes(Math.max(1, p.m));
                if (end.isAfter(dayEnd)) end = dayEnd;
                // The id joins channel id and a counter running over all three days (channel 3
                // gives 300000, 300001, ...); idx is the entry's position in the programme list.
                out.add(new Slot(p, idx, t, end, c.id * 100000L + k++));
                t = end;
            }
        }
        return out;
    }

    private Resp mitv(Req r, String rest) {
        String[] s = rest.split("/");
        // Only channels/{id}/guide is served, where id may be the numeric id or the EPG id.
        if (s.length != 3 || !s[0].equals("channels") || !s[2].equals("guide")) return text(404, "not found");
        Channel c = findChannel(s[1]);
        // The status is 404 with a JSON error; json() always builds 200, so only its body is
        // reused.
        if (c == null) return new Resp(404, "application/json; charset=utf-8", json(map("error", "channel not found")).body);
        String catName = "";
        // The category name is found by id, the last match wins, and it stays "" when none
        // matches.
        for (Cat cat : xc.live_categories) if (cat.id.equals(c.category)) catName = cat.name;
        // Slots are grouped by the local date they start on; insertion order keeps yesterday,
        // today and tomorrow in that order.
        Map<LocalDate, List<Object>> byDay = new LinkedHashMap<>();
        Map<String, Object> channel = map("channelId", c.epg, "name", c.name);
        for (Slot slot : schedule(c)) {
            // programId repeats wherever the same programme entry repeats, while broadcastId is
            // unique per slot.
            byDay.computeIfAbsent(slot.start.toLocalDate(), d -> new ArrayList<>()).add(map(
                    "channel", channel,
                    "program", map("programId", c.epg + "-" + slot.index, "programType", "OTHER", "title", slot.prog.t,
                            "synopsisShort", slot.prog.d, "synopsisLong", slot.prog.d, "category", catName,
                            "tags", List.of(catName), "sportEvent", false, "countryId", "BR",
                            "beginTimeMillis", slot.start.toInstant().toEpochMilli(), "endTimeMillis", slot.end.toInstant().toEpochMilli()),
                    "broadcastId", String.valueOf(slot.id),
                    "beginTimeMillis", slot.start.toInstant().toEpochMilli(),
                    "endTimeMillis", slot.end.toInstant().toEpochMilli(),
                    "beginTime", slot.start.toInstant().toString(), "endTime", slot.end.toInstant().toString(),
                    "broadcastType", "RECORDED"));
        }
        List<Object> guides = new ArrayList<>();
        for (List<Object> broadcasts : byDay.values()) {
            guides.add(map("channelId", c.epg, "channelUri", r.base() + "/mitv/channels/" + c.epg, "broadcasts", broadcasts));
        }
        return json(guides);
    }

    // ---------------------------------------------------------------- TMDB

    private Resp tmdb(Req r, String rest) {
        // Any api_key value is accepted; only a missing one is refused, with TMDB's 401 body.
        if (r.q("api_key") == null) {
            return new Resp(401, "application/json;charset=utf-8", json(map("success", false, "status_code", 7,
                    "status_message", "Invalid API key: You must be granted a valid key.")).body);
        }
        String[] s = rest.split("/");
        // Without append_to_response the set holds only ""; names must match exactly, such as
        // "credits" or "images".
        Set<String> append = new HashSet<>(List.of(r.q("append_to_response", "").split(",")));
        // Routing is by segment count: movie/{id}, movie/{id}/images, find/{id}, search/movie or
        // search/tv, tv/{id} and tv/{id}/season/{n}; everything else, unknown ids included, gets
        // TMDB's 404 body.
        if (s[0].equals("movie") && s.length == 2) {
            Movie m = movieByTmdb(s[1]);
            return m == null ? tmdbNotFound() : json(tmdbMovie(r, m, append));
        }
        if (s[0].equals("movie") && s.length == 3 && s[2].equals("images")) {
            Movie m = movieByTmdb(s[1]);
            return m == null ? tmdbNotFound() : json(tmdbImages(r, "m" + m.tmdb_id, parseInt(m.tmdb_id, 0)));
        }
        if (s[0].equals("find") && s.length == 2) {
            List<Object> movies = new ArrayList<>();
            if ("imdb_id".equals(r.q("external_source"))) {
                // Only external_source=imdb_id finds anything, matched regardless of case; the
                // other result lists are always empty.
                for (Movie m : xc.movies) if (s[1].equalsIgnoreCase(m.imdb_id)) movies.add(movieSummary(r, m));
            }
            return json(map("movie_results", movies, "person_results", List.of(), "tv_results", List.of(),
                    "tv_episode_results", List.of(), "tv_season_results", List.of()));
        }
        if (s[0].equals("search") && s.length == 2 && (s[1].equals("movie") || s[1].equals("tv"))) {
            // Query and names are both normalized and matched by substring, so "acao" finds
            // "Ação"; an empty query gives no results.
            String query = normalize(r.q("query", ""));
            List<Object> results = new ArrayList<>();
            if (!query.isEmpty() && s[1].equals("movie")) {
                // year takes precedence over primary_release_year, and either is matched as a
                // prefix of the release date text.
                String year = r.q("year", r.q("primary_release_year", ""));
                for (Movie m : xc.movies) {
                    if (normalize(m.name).contains(query) && (year.isEmpty() || m.releasedate.startsWith(year))) {
                        results.add(movieSummary(r, m));
                    }
                }
            } else if (!query.isEmpty()) {
                String year = r.q("first_air_date_year", "");
                for (Show sh : xc.series) {
                    if (normalize(sh.name).contains(query) && (year.isEmpty() || sh.releaseDate.startsWith(year))) {
                        results.add(map("id", parseInt(sh.tmdb_id, 0), "name", sh.name, "original_name", sh.name,
                                "overview", sh.plot, "first_air_date", sh.releaseDate, "poster_path", tmdbImage(r, "s" + sh.tmdb_id, "p1"),
                                "backdrop_path", tmdbImage(r, "s" + sh.tmdb_id, "b1"), "vote_average", parseDouble(sh.rating)));
                    }
                }
            }
            // One page always holds every match.
            return json(map("page", 1, "results", results, "total_pages", 1, "total_results", results.size()));
        }
        if (s[0].equals("tv") && (s.length == 2 || (s.length == 4 && s[2].equals("season")))) {
            Show sh = null;
            // If several shows share the TMDB id, the last one wins.
            for (Show x : xc.series) if (x.tmdb_id.equals(s[1])) sh = x;
            if (sh == null) return tmdbNotFound();
            // The season number is compared as text in tmdbSeason, so "01" does not find season 1.
            return s.length == 2 ? json(tmdbTv(r, sh, append)) : tmdbSeason(r, sh, s[3]);
        }
        return tmdbNotFound();
    }

    private Map<String, Object> tmdbMovie(Req r, Movie m, Set<String> append) {
        Map<String, Object> out = movieSummary(r, m);
        out.put("imdb_id", m.imdb_id);
        out.put("runtime", m.minutes);
        out.put("genres", genres(m.genre));
        out.put("original_language", "pt");
        out.put("status", "Released");
        // Appended parts are added only when named; the images part carries no id.
        if (append.contains("credits")) out.put("credits", credits(m.cast, m.director));
        if (append.contains("images")) out.put("images", tmdbImages(r, "m" + m.tmdb_id, null));
        return out;
    }

    private Map<String, Object> movieSummary(Req r, Movie m) {
        return map("id", parseInt(m.tmdb_id, 0), "title", m.name, "original_title", m.name, "overview", m.plot,
                "release_date", m.releasedate, "poster_path", tmdbImage(r, "m" + m.tmdb_id, "p1"),
                "backdrop_path", tmdbImage(r, "m" + m.tmdb_id, "b1"), "vote_average", parseDouble(m.rating));
    }

    private Map<String, Object> tmdbTv(Req r, Show sh, Set<String> append) {
        List<Object> seasons = new ArrayList<>();
        int episodes = 0;
        for (ShowSeason season : sh.seasons) {
            episodes += season.episodes.size();
            // As in player_api, a season id is TMDB id * 100 + season number (1396 with season 2
            // gives 139602); a non-numeric TMDB id parses as 0, leaving just the season number.
            seasons.add(map("id", parseInt(sh.tmdb_id, 0) * 100 + season.n, "season_number", season.n,
                    "name", "Temporada " + season.n, "episode_count", season.episodes.size(), "air_date", season.air_date,
                    "poster_path", tmdbImage(r, "s" + sh.tmdb_id, "season" + season.n)));
        }
        Map<String, Object> out = map("id", parseInt(sh.tmdb_id, 0), "name", sh.name, "original_name", sh.name,
                "overview", sh.plot, "first_air_date", sh.releaseDate, "genres", genres(sh.genre),
                "poster_path", tmdbImage(r, "s" + sh.tmdb_id, "p1"), "backdrop_path", tmdbImage(r, "s" + sh.tmdb_id, "b1"),
                "number_of_seasons", sh.seasons.size(), "number_of_episodes", episodes,
                "vote_average", parseDouble(sh.rating), "seasons", seasons);
        if (append.contains("credits")) out.put("credits", credits(sh.cast, sh.director));
        if (append.contains("images")) out.put("images", tmdbImages(r, "s" + sh.tmdb_id, null));
        return out;
    }

    private Resp tmdbSeason(Req r, Show sh, String number) {
        for (ShowSeason season : sh.seasons) {
            if (!String.valueOf(season.n).equals(number)) continue;
            List<Object> eps = new ArrayList<>();
            for (int i = 0; i < season.episodes.size(); i++) {
                Ep e = season.episodes.get(i);
                // A non-numeric episode id parses as 0.
                eps.add(map("id", parseInt(e.id, 0), "episode_number", i + 1, "season_number", season.n, "name", e.t,
                        "overview", e.p, "air_date", season.air_date, "runtime", e.m,
                        "still_path", tmdbImage(r, "s" + sh.tmdb_id, "ep" + e.id)));
            }
            return json(map("id", parseInt(sh.tmdb_id, 0) * 100 + season.n, "season_number", season.n,
                    "name", "Temporada " + season.n, "air_date", season.air_date,
                    "poster_path", tmdbImage(r, "s" + sh.tmdb_id, "season" + season.n), "episodes", eps));
        }
        return tmdbNotFound();
    }

    /** Two backdrops and one poster; id is included only for the stand-alone /images call. */
    private Map<String, Object> tmdbImages(Req r, String key, Integer id) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (id != null) out.put("id", id);
        out.put("backdrops", List.of(imageItem(tmdbImage(r, key, "b1"), 1280, 720), imageItem(tmdbImage(r, key, "b2"), 1280, 720)));
        out.put("posters", List.of(imageItem(tmdbImage(r, key, "p1"), 500, 750)));
        return out;
    }

    private static Map<String, Object> imageItem(String path, int w, int h) {
        // The aspect ratio is a double: 1280 / 720 is about 1.78, 500 / 750 about 0.67.
        return map("file_path", path, "width", w, "height", h, "aspect_ratio", (double) w / h, "iso_639_1", "pt");
    }

    /** Full http URLs on this server's icon route (the app passes full URLs through). */
    private static String tmdbImage(Req r, String key, String kind) {
        // Key "m603" with kind "p1" gives ".../icons/tmdb-m603-p1.png", which icon() then renders.
        return r.icon("tmdb-" + key + "-" + kind);
    }

    private static List<Object> genres(String genre) {
        List<Object> out = new ArrayList<>();
        // Genres are comma-separated and trimmed; the id comes from the name's hash mod 10000, so
        // one name gets the same id in every movie and show.
        for (String g : genre.split(",")) {
            if (!g.isBlank()) out.add(map("id", Math.abs(g.trim().hashCode() % 10000), "name", g.trim()));
        }
        return out;
    }

    private static Map<String, Object> credits(String cast, String director) {
        List<Object> people = new ArrayList<>();
        String[] names = cast.split(",");
        // order is the position in the split list with blanks counted, so "A,,B" gives orders 0
        // and 2; the director is the single crew entry.
        for (int i = 0; i < names.length; i++) {
            if (!names[i].isBlank()) people.add(map("name", names[i].trim(), "character", "", "order", i));
        }
        return map("cast", people, "crew", List.of(map("name", director, "job", "Director", "department", "Directing")));
    }

    private static Resp tmdbNotFound() {
        return new Resp(404, "application/json;charset=utf-8", json(map("success", false, "status_code", 34,
                "status_message", "The resource you requested could not be found.")).body);
    }

    // ---------------------------------------------------------------- icons

    private Resp icon(String file) {
        // Only letters, digits, dots, underscores and dashes before ".png" are accepted; anything
        // else is 404.
        if (!file.matches("[A-Za-z0-9._-]+\\.png")) return text(404, "not found");
        // The key drops ".png"; each name is rendered once and served from the cache afterwards.
        byte[] png = iconCache.computeIfAbsent(file.substring(0, file.length() - 4), StandInServer::placeholderPng);
        return new Resp(200, "image/png", png);
    }

    /** A 64x64 PNG of one colour whose hue comes from the name. */
    private static byte[] placeholderPng(String name) {
        // The hue comes from the low 16 bits of hashCode scaled into [0, 1), with fixed saturation
        // and brightness, so one name always gets the same colour.
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xFFFF) / 65536f, 0.55f, 0.85f);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            // The write goes to memory; an IOException becomes unchecked, and handle answers 500.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- look-ups and helpers

    private Channel findChannel(String id) {
        if (id == null) return null;
        // Matches the numeric id as text or the EPG id, first match in list order.
        for (Channel c : xc.live) if (String.valueOf(c.id).equals(id) || id.equals(c.epg)) return c;
        return null;
    }

    private Movie findMovie(String id) {
        // A null id never matches, so the result is null.
        for (Movie m : xc.movies) if (String.valueOf(m.id).equals(id)) return m;
        return null;
    }

    private Movie movieByTmdb(String tmdbId) {
        for (Movie m : xc.movies) if (m.tmdb_id.equals(tmdbId)) return m;
        return null;
    }

    private Show findShow(String id) {
        for (Show s : xc.series) if (String.valueOf(s.id).equals(id)) return s;
        return null;
    }

    private Ep findEpisode(String id) {
        // Searches the episodes of every show and season; the first match wins.
        for (Show s : xc.series) for (ShowSeason season : s.seasons) for (Ep e : season.episodes) if (e.id.equals(id)) return e;
        return null;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments alternate key and value, and keys must be Strings; LinkedHashMap keeps
        // argument order, which becomes the JSON field order.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Resp json(Object o) {
        // Always status 200; callers that need another status reuse only .body.
        return new Resp(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Resp text(int status, String s) {
        return new Resp(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String hms(int secs) {
        // 5700 gives "01:35:00"; hours are not wrapped at 24.
        return String.format(Locale.ROOT, "%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
    }

    private static double fiveBased(String rating) {
        // Half the ten-point rating to one decimal: 7.3 * 5 = 36.5, rounded to 37, divided by 10
        // gives 3.7; an unparseable rating gives 0.
        return Math.round(parseDouble(rating) * 5) / 10.0;
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            // Null and non-numeric text both give 0, because NullPointerException and
            // NumberFormatException are both RuntimeExceptions.
            return 0;
        }
    }

    private static int parseInt(String s, int fallback) {
        try {
            // Trims first; null throws NullPointerException, which the catch turns into fallback.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Lower case without accents or punctuation, for title search. */
    private static String normalize(String s) {
        // NFD splits accented letters into a base letter and a mark, the marks are dropped, and
        // runs of other characters become single spaces: "Ação: Parte 2!" gives "acao parte 2".
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "")
                .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
    }

    /** A request target such as "//streaming/x.php" parses as an authority; this gives the whole path back. */
    private static String rawPath(URI u) {
        // A target such as "//streaming/timeshift.php" has authority "streaming" and path
        // "/timeshift.php", which this joins again; a target with a scheme keeps only its path.
        return (u.getScheme() == null && u.getRawAuthority() != null ? "//" + u.getRawAuthority() : "") + u.getRawPath();
    }

    private static String esc(String s) {
        // & is replaced first, so the & of the entities added later is not escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** One request: method, path with repeated slashes collapsed, decoded query, and this server's base URL. */
    private static final class Req {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final String host;

        Req(HttpExchange ex, int port) {
            method = ex.getRequestMethod();
            // Repeated slashes are collapsed before parsing, so "//streaming//timeshift.php"
            // routes as "/streaming/timeshift.php"; getPath then decodes percent escapes.
            path = URI.create(rawPath(ex.getRequestURI()).replaceAll("/{2,}", "/")).getPath();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    // The first value of a repeated name wins, and a name without "=" maps to "".
                    query.putIfAbsent(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
                }
            }
            String h = ex.getRequestHeaders().getFirst("Host");
            // The Host header is kept with its port, so generated URLs point back the way the
            // client reached the server; without one, the loopback address and bound port are
            // used.
            host = h == null || h.isBlank() ? "127.0.0.1:" + port : h;
        }

        private static String decode(String s) {
            try {
                // URLDecoder turns "+" into a space; a malformed escape such as "%zz" throws
                // IllegalArgumentException, and the raw text is kept.
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        String q(String name) {
            return query.get(name);
        }

        String q(String name, String fallback) {
            String v = query.get(name);
            return v == null ? fallback : v;
        }

        String base() {
            return "http://" + host;
        }

        String hostName() {
            int colon = host.lastIndexOf(':');
            // Cuts at the last colon unless the host ends with "]": "[::1]" stays whole and
            // "[::1]:8585" gives "[::1]".
            return colon > 0 && !host.endsWith("]") ? host.substring(0, colon) : host;
        }

        String icon(String name) {
            return base() + "/icons/" + name + ".png";
        }
    }

    private static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Slot {
        final Prog prog;
        /**
         * The programme's position in the channel's list, used for MiTV programme ids.
         */
        final int index;
        final ZonedDateTime start;
        final ZonedDateTime end;
        /**
         * Unique within one channel's three-day schedule.
         */
        final long id;

        Slot(Prog prog, int index, ZonedDateTime start, ZonedDateTime end, long id) {
            this.prog = prog;
            this.index = index;
            this.start = start;
            this.end = end;
            this.id = id;
        }
    }

    // ---------------------------------------------------------------- data files (field names as in the JSON)

    static final class XtreamData {
        /**
         * Field names must match the JSON keys, since Gson maps them by name.
         */
        Account account;
        List<Cat> live_categories, vod_categories, series_categories;
        List<Channel> live;
        List<Movie> movies;
        List<Show> series;
    }

    static final class Account {
        String username, password, status, max_connections, is_trial, message;
        int expired_days_ago, created_days_ago;
    }

    static final class Cat {
        String id, name;
    }

    static final class Channel {
        /**
         * A positive archive_days turns on tv_archive and makes timeshift serve the channel.
         */
        int id, archive_days;
        String name, category, epg, icon, added;
        List<Prog> programmes;
    }

    /** A programme: title, description, minutes. */
    static final class Prog {
        String t, d;
        int m;
    }

    static final class Movie {
        /**
         * minutes feeds duration_secs and the TMDB runtime; rating is text, parsed as a number
         * where one is needed.
         */
        int id, minutes;
        String name, category, added, rating, tmdb_id, imdb_id, plot, cast, director, genre, releasedate;
    }

    static final class Show {
        int id;
        String name, category, tmdb_id, rating, last_modified, plot, cast, director, genre, releaseDate;
        List<ShowSeason> seasons;
    }

    static final class ShowSeason {
        /**
         * n is the season number used in ids, titles and image names.
         */
        int n;
        String air_date;
        List<Ep> episodes;
    }

    /** An episode: id, title, minutes, plot. */
    static final class Ep {
        String id, t, p;
        int m;
    }

    static final class PanelData {
        String login_message, playlists_message;
        List<Slide> splash_slider;
        Note note;
        Notice notice;
        SupportPage support_page;
    }

    static final class Slide {
        String name;
        boolean active;
    }

    static final class Note {
        String title, content, support_path;
    }

    static final class Notice {
        boolean enabled;
        String text, scope;
        /**
         * A refresh_interval_sec below 60 is raised to 60 in note.json.
         */
        int duration_sec, refresh_interval_sec;
    }

    static final class SupportPage {
        String title, text;
    }
}
