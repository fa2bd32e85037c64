/*
 * Models one Xtream catalogue entry (a live channel, movie or series) as a Gson-mapped,
 * Room-stored, serializable object, and builds what the player needs from it. getStreamUrl joins
 * the saved server URL, credentials, type and id into a playback address. getVodInfo fetches
 * details for the entry, and getTmdbInfos chains that result into a TMDB lookup whose poster
 * becomes the info's image. getImdbInfos reads the IMDB id from the info attached through setInfo,
 * so that must be set first. Getters rewrite the icon URL and parse the added and rating text,
 * falling back to 0.
 */
package p001a.p002b.iptvplayerbase.Model.xtream;

import android.content.Context;
import android.util.Log;

import com.annimon.stream.Optional;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.List;

import p001a.p002b.iptvplayerbase.Data.ApiManager;
import p001a.p002b.iptvplayerbase.Model.tmdb.Movie;
import p001a.p002b.iptvplayerbase.Model.tmdb.MovieResult;
import p001a.p002b.iptvplayerbase.PlayerIptv;
import p001a.p002b.iptvplayerbase.Utils.CLog;
import p001a.p002b.iptvplayerbase.Utils.StringUtils;

@Entity
public class Stream implements Serializable {

    /**
     * These values are compared with streamType in getStreamUrl and priorityOfStreamType; for
     * non-live types the streamType text itself becomes the URL path segment, so "movie" yields a
     * /movie/ path.
     */
    public static final String TYPE_STREAM_LIVE = "live";
    public static final String TYPE_STREAM_SERIES = "series";
    public static final String TYPE_STREAM_VOD = "movie";

    @Expose
    @SerializedName("num")
    private int num;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("stream_type")
    private String streamType;
    @Expose
    @SerializedName("stream_id")
    private Integer streamId;
    @Expose
    @SerializedName("stream_icon")
    private String streamIcon;
    @Expose
    @SerializedName("epg_channel_id")
    private String epgChannelId;
    @Expose
    @SerializedName("added")
    private String added;
    @Expose
    @SerializedName("category_id")
    private String categoryId;
    @Expose
    @SerializedName("custom_sid")
    private String customSid;
    @Expose
    @SerializedName("tv_archive")
    private int tvArchive;
    @Expose
    @SerializedName("direct_source")
    private String directSource;
    @Expose
    @SerializedName("tv_archive_duration")
    private int tvArchiveDuration;
    @Expose
    @SerializedName("container_extension")
    private String containerExtension;
    @SerializedName("id")
    @PrimaryKey(autoGenerate = true)
    public int id;
    @Expose
    @SerializedName("rating_5based")
    private float rating5based;
    @Expose
    @SerializedName("rating")
    private String rating;
    /**
     * These fields have no JSON key annotation: the watch count and adult flag start at 0 and
     * false, and releaseDate is filled by the six-argument constructor or its setter.
     */
    private int watchedTimes = 0;
    private boolean isAdult = false;
    /**
     * Transient, so Java serialization and Gson skip it; getImdbInfos reads it, so setInfo must be
     * called before that call.
     */
    public transient Info info;
    private String releaseDate;

    public Stream() {
    }

    public Stream(Integer streamId, String containerExtension) {
        this.streamId = streamId;
        this.containerExtension = containerExtension;
    }

    public Stream(String name, Integer streamId, String streamIcon, String containerExtension) {
        this.name = name;
        this.streamId = streamId;
        this.streamIcon = streamIcon;
        this.containerExtension = containerExtension;
    }

    public Stream(String name, Integer streamId, String streamIcon, String categoryId,
                  String streamType) {
        this.name = name;
        this.streamId = streamId;
        this.streamIcon = streamIcon;
        this.categoryId = categoryId;
        this.streamType = streamType;
    }

    /**
     * Series.toStream uses this constructor to present a series as a stream that carries its
     * release date.
     */
    public Stream(String name, Integer streamId, String streamIcon, String categoryId,
                  String streamType, String releaseDate) {
        this.name = name;
        this.streamType = streamType;
        this.streamId = streamId;
        this.streamIcon = streamIcon;
        this.categoryId = categoryId;
        this.releaseDate = releaseDate;
    }

    /**
     * Requests details for this entry's streamId from ApiManager, passing the username and
     * password stored by PlayerIptv; nothing runs until the returned Single is subscribed.
     */
    public Single<Info> getVodInfo(Context context) {
        return ApiManager
            .getInstance(context)
            .getVodInfo(
                PlayerIptv.getUsername(context),
                PlayerIptv.getPassword(context),
                this.streamId
            );
    }

    /**
     * Chains two requests inside one Single. The VOD info is fetched first, its TMDB id drives a
     * TMDB lookup with the pt-BR language tag, and the Movie found is emitted. Both requests run
     * on the computation scheduler, and an error from either one reaches the subscriber through
     * onError.
     */
    public Single<Movie> getTmdbInfos(Context context) {
        return Single.create(e -> {
            getVodInfo(context)
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .subscribe(infoObj -> {

                    ApiManager.getInstanceTmdb(context)
                        .buscarPorTmdb(infoObj.getInfo().getTmdbId(), "pt-BR")
                        .observeOn(Schedulers.computation())
                        .subscribeOn(Schedulers.computation())
                        .subscribe(it -> {
                            // The poster path is expanded into a full TMDB image URL and stored on
                            // the fetched info object, not on this.info, before the Movie is
                            // emitted.
                            infoObj.getInfo().setMovieImage(generateImageUrlTmdb(it.getPosterPath()));
                            e.onSuccess(it);
                        }, error -> {
                            // A failed TMDB lookup is logged here and passed to the
                            // subscriber.
                            CLog.e(context, Stream.class.getSimpleName(), "checkXtreamConnection", (error.getMessage() != null ? error.getMessage() : "Error "), error);
                            e.onError(error);
                        });
                }, error -> {
                    e.onError(error);
                    CLog.e(context, Stream.class.getSimpleName(), "carregarCategorias258", error.getMessage(), error);
                });
        });
    }

    /**
     * Looks up the attached info's IMDB id with TMDB and emits the first movie result. this.info
     * is read only when the Single is subscribed, so it must be set by then.
     */
    public Single<MovieResult> getImdbInfos(Context context) {
        return Single.create(e -> {
            ApiManager.getInstanceTmdb(context)
                .buscarPorImdb(this.info.getInfo().getImdbId(), "pt-BR")
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .subscribe(it -> {
                    // A null or empty result list is reported as an error rather than as an empty
                    // success.
                    if (it.getMovieResults() != null && !it.getMovieResults().isEmpty()) {
                        MovieResult movieResult = it.getMovieResults().get(0);
                        // The stored image is replaced only when the first result has a non-blank
                        // poster path; otherwise it stays as it was, and the result is still
                        // emitted.
                        if (movieResult != null && !StringUtils.isNullOrWhitespace(movieResult.getPosterPath())) {
                            this.info.getInfo().setMovieImage(movieResult.getPosterPath());
                        }

                        e.onSuccess(movieResult);
                    } else {
                        e.onError(new Exception("No results found"));
                    }
                }, error -> {
                    CLog.e(context, Stream.class.getSimpleName(), "checkXtreamConnection", (error.getMessage() != null ? error.getMessage() : "Error "), error);
                    e.onError(error);
                });
        });
    }

    private String generateImageUrlTmdb(String posterPath) {
        return String.format("https://image.tmdb.org/t/p/original/%s", posterPath);
    }

    /**
     * Live entries map to base/live/user/pass/id.m3u8. Any other type puts streamType itself in
     * the path and uses containerExtension, or m3u8 when that is null or blank; for example, a
     * movie with id 42 and extension mkv gives base/movie/user/pass/42.mkv. streamType must be
     * non-null, because equals is called on it.
     */
    public String getStreamUrl(Context context) {
        String apiUrl = PlayerIptv.getApiUrl(context);
        // Only one trailing slash is removed, so a base of "host/" becomes "host" and the slash in
        // the format isn't doubled.
        if (apiUrl.endsWith("/")) {
            apiUrl = apiUrl.substring(0, apiUrl.length() - 1);
        }

        if (this.getStreamType().equals(TYPE_STREAM_LIVE))
            return String.format(
                "%s/live/%s/%s/%s.%s",
                apiUrl,
                PlayerIptv.getUsername(context),
                PlayerIptv.getPassword(context),
                getStreamId(),
                "m3u8"
            );
        else
            return String.format(
                "%s/%s/%s/%s/%s.%s",
                apiUrl,
                streamType,
                PlayerIptv.getUsername(context),
                PlayerIptv.getPassword(context),
                getStreamId(),
                (StringUtils.isNullOrWhitespace(containerExtension)) ? "m3u8" : containerExtension
            );
    }

    /**
     * Returns the name of the first category whose id equals this entry's categoryId, or null when
     * none match, which includes an empty list.
     */
    public String getCategoryName(List<Category> categories) {
        Optional<String> name =  com.annimon.stream.Stream.of(categories)
            .filter(category -> category.getCategoryId().equals(getCategoryId()))
            .map(Category::getCategoryName)
            .findFirst();

        return name.isPresent() ? name.get() : null;
    }

    /**
     * Ranks types for sorting: series gives 3, movie gives 1, and live or any other value gives 0;
     * a null streamType throws.
     */
    public int priorityOfStreamType() {
        String currentStreamType = getStreamType();

        if (currentStreamType.equals(TYPE_STREAM_SERIES))
            return 3;
        else if (currentStreamType.equals(TYPE_STREAM_VOD))
            return 1;
        else
            return 0;
    }

    public Integer getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getStreamType() {
        return streamType;
    }

    public Integer getStreamId() {
        return streamId;
    }

    /**
     * Every "small" in the icon URL becomes "big", so a path ending in icon_small.png becomes
     * icon_big.png; the stored field keeps its original text.
     */
    public String getStreamIcon() {
        return (streamIcon == null) ? null : streamIcon.replace("small", "big");
    }

    public String getEpgChannelId() {
        return epgChannelId;
    }

    public String getAdded() {
        return added;
    }

    /**
     * A null or non-numeric added value makes parseInt throw NumberFormatException, which is
     * logged and turned into 0.
     */
    public int getAddAsInt() {
        try {
            return Integer.parseInt(added);
        } catch (NumberFormatException ne) {
            Log.d("PlayerIptv", ne.getMessage());
        }

        return 0;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCustomSid() {
        return customSid;
    }

    public Integer getTvArchive() {
        return tvArchive;
    }

    public String getDirectSource() {
        return directSource;
    }

    public int getTvArchiveDuration() {
        return tvArchiveDuration;
    }

    public String getContainerExtension() {
        return containerExtension;
    }

    public Info getInfo() {
        return info;
    }

    public int getId() {
        return id;
    }

    public float getRatingAsFloat() {
        // Null or empty text gives 0, and so does text that Float.parseFloat rejects; for example,
        // "7.5" gives 7.5f.
        if ((this.rating == null) || (this.rating != null && this.rating.length() <= 0)) {
            return 0F;
        }

        try {
            return Float.parseFloat(this.rating);
        } catch (NumberFormatException nfe) {
            return 0F;
        }
    }

    public String getRating() {
        return rating;
    }

    public float getRating5based() {
        return rating5based;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public void setStreamId(Integer streamId) {
        this.streamId = streamId;
    }

    public void setStreamIcon(String streamIcon) {
        this.streamIcon = streamIcon;
    }

    public void setEpgChannelId(String epgChannelId) {
        this.epgChannelId = epgChannelId;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCustomSid(String customSid) {
        this.customSid = customSid;
    }

    public void setTvArchive(int tvArchive) {
        this.tvArchive = tvArchive;
    }

    public void setDirectSource(String directSource) {
        this.directSource = directSource;
    }

    public void setTvArchiveDuration(int tvArchiveDuration) {
        this.tvArchiveDuration = tvArchiveDuration;
    }

    public void setContainerExtension(String containerExtension) {
        this.containerExtension = containerExtension;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setRating5based(float rating5based) {
        this.rating5based = rating5based;
    }

    public int getWatchedTimes() {
        return watchedTimes;
    }

    public void setWatchedTimes(int watchedTimes) {
        this.watchedTimes = watchedTimes;
    }

    public boolean isAdult() {
        return isAdult;
    }

    public void setAdult(boolean adult) {
        isAdult = adult;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }
}
