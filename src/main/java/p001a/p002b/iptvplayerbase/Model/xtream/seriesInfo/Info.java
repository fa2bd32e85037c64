/*
 * One Gson holder serves both series details and episode details. Any key absent from the JSON
 * leaves its field null, so code reading one kind will often see nulls for fields only the other
 * kind sends.
 */
package p001a.p002b.iptvplayerbase.Model.xtream.seriesInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Details of a series (the "info" object of get_series_info) or of one episode (its "info"
 * object). Each carries only some of these fields.
 */
public class Info implements Serializable {

    @Expose
    @SerializedName("cover")
    private String cover;
    /**
     * JsonMember1Item.convertToStream reads this as the stream icon, so an episode without
     * movie_image yields a Stream with a null icon.
     */
    @Expose
    @SerializedName("movie_image")
    private String movieImage;
    /**
     * Must be a JSON array of strings. A lone string here makes Gson fail the parse of the whole
     * answer, not just this field.
     */
    @Expose
    @SerializedName("backdrop_path")
    private ArrayList<String> backdropPath;
    /**
     * Unlike the other keys, this one is camelCase in the JSON.
     */
    @Expose
    @SerializedName("releaseDate")
    private String releaseDate;
    @Expose
    @SerializedName("genre")
    private String genre;
    /**
     * Plot, director and cast are single strings as sent, with no splitting or trimming.
     */
    @Expose
    @SerializedName("plot")
    private String plot;
    @Expose
    @SerializedName("director")
    private String director;
    @Expose
    @SerializedName("cast")
    private String cast;

    public Info() {
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getMovieImage() {
        return movieImage;
    }

    public void setMovieImage(String movieImage) {
        this.movieImage = movieImage;
    }

    public ArrayList<String> getBackdropPath() {
        return backdropPath;
    }

    public void setBackdropPath(ArrayList<String> backdropPath) {
        this.backdropPath = backdropPath;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getCast() {
        return cast;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }
}
