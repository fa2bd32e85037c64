/*
 * Plain Gson holder for a movie's metadata, filled from the JSON keys named in the annotations.
 * The getters and setters only hand back or store the reference, with no parsing or checking, so a
 * key missing from the answer stays null.
 */
package p001a.p002b.iptvplayerbase.Model.xtream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "info" object of get_vod_info: the movie's details.
 */
public class Info_ implements Serializable {

    /**
     * The ids are kept as text. For a String field Gson also accepts a JSON number and stores its
     * text, so 603 and "603" both give "603".
     */
    @Expose
    @SerializedName("tmdb_id")
    private String tmdbId;
    @Expose
    @SerializedName("imdb_id")
    private String imdbId;
    @Expose
    @SerializedName("movie_image")
    private String movieImage;
    /**
     * This key is all lower-case, unlike the releaseDate key of series info. The date stays raw
     * text, and nothing here parses it.
     */
    @Expose
    @SerializedName("releasedate")
    private String releasedate;
    @Expose
    @SerializedName("genre")
    private String genre;
    @Expose
    @SerializedName("plot")
    private String plot;
    /**
     * Director and cast arrive as single strings, not arrays, so any splitting into names is left
     * to the caller.
     */
    @Expose
    @SerializedName("director")
    private String director;
    @Expose
    @SerializedName("cast")
    private String cast;

    public Info_() {
    }

    public String getTmdbId() {
        return tmdbId;
    }

    public void setTmdbId(String tmdbId) {
        this.tmdbId = tmdbId;
    }

    public String getImdbId() {
        return imdbId;
    }

    public void setImdbId(String imdbId) {
        this.imdbId = imdbId;
    }

    public String getMovieImage() {
        return movieImage;
    }

    public void setMovieImage(String movieImage) {
        this.movieImage = movieImage;
    }

    public String getReleasedate() {
        return releasedate;
    }

    public void setReleasedate(String releasedate) {
        this.releasedate = releasedate;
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
