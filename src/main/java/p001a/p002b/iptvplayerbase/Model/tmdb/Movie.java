/*
 * Holds one of two shapes: posterPath set from a details reply, or movieResults from a find reply,
 * where posterPath stays null. Callers choose which to read by the call they made.
 */
package p001a.p002b.iptvplayerbase.Model.tmdb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * TMDB movie details (movie/{id}). The answer of find/{external_id} maps onto it too, filling
 * only movieResults.
 */
public class Movie {

    @Expose
    @SerializedName("poster_path")
    private String posterPath;
    /**
     * Null when the reply has no movie_results key, as in a details reply.
     */
    @Expose
    @SerializedName("movie_results")
    private List<MovieResult> movieResults;

    public Movie() {
    }

    public String getPosterPath() {
        return posterPath;
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }

    public List<MovieResult> getMovieResults() {
        return movieResults;
    }

    public void setMovieResults(List<MovieResult> movieResults) {
        this.movieResults = movieResults;
    }
}
