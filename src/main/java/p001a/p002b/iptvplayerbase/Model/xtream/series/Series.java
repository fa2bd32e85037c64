package p001a.p002b.iptvplayerbase.Model.xtream.series;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;

@Entity
public class Series implements Serializable {

    @Expose
    @SerializedName("num")
    private int num;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("series_id")
    private int seriesId;
    @Expose
    @SerializedName("cover")
    private String cover;
    @Expose
    @SerializedName("plot")
    private String plot;
    @Expose
    @SerializedName("cast")
    private String cast;
    @Expose
    @SerializedName("director")
    private String director;
    @Expose
    @SerializedName("genre")
    private String genre;
    @Expose
    @SerializedName("releaseDate")
    private String releaseDate;
    @Expose
    @SerializedName("last_modified")
    private String lastModified;
    @Expose
    @SerializedName("rating")
    private String rating;
    @Expose
    @SerializedName("rating_5based")
    private double rating5based;
    /**
     * Gson leaves this null when the JSON lacks the key, so callers of getBackdropPath must handle
     * null.
     */
    @Expose
    @SerializedName("backdrop_path")
    private ArrayList<String> backdropPath;
    @Expose
    @SerializedName("youtube_trailer")
    private String youtubeTrailer;
    @Expose
    @SerializedName("episode_run_time")
    private String episodeRunTime;
    @Expose
    @SerializedName("category_id")
    private String categoryId;
    /**
     * Room assigns this key on insert when it is 0; it carries no Gson annotations, unlike the
     * server fields above.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    public Series() {
    }

    /**
     * Reads the same id field as getId; setF18id and setId also write that one field.
     */
    public int getF18id() {
        return id;
    }

    public void setF18id(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getYoutubeTrailer() {
        return youtubeTrailer;
    }

    public void setYoutubeTrailer(String youtubeTrailer) {
        this.youtubeTrailer = youtubeTrailer;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public String getCover() {
        // Every "small" in the cover URL becomes "big"; the stored field is unchanged, and a null
        // cover stays null.
        return (cover == null) ? null : cover.replace("small", "big");
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public ArrayList<String> getBackdropPath() {
        return backdropPath;
    }

    public void setBackdropPath(ArrayList<String> backdropPath) {
        this.backdropPath = backdropPath;
    }

    public String getCast() {
        return cast;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getEpisodeRunTime() {
        return episodeRunTime;
    }

    public void setEpisodeRunTime(String episodeRunTime) {
        this.episodeRunTime = episodeRunTime;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public double getRating5based() {
        return rating5based;
    }

    public void setRating5based(double rating5based) {
        this.rating5based = rating5based;
    }

    /**
     * Only the name, seriesId as the stream id, the rewritten cover, the category, the series type
     * and the release date carry over; plot, cast, ratings and the other fields are dropped. The
     * result has no container extension, so its getStreamUrl gives
     * base/series/user/pass/seriesId.m3u8, and priorityOfStreamType gives 3.
     */
    public Stream toStream() {
        return new Stream(
            name,
            seriesId,
            getCover(),
            categoryId,
            "series",
            releaseDate
        );
    }

}
