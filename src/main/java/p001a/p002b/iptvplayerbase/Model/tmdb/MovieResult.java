/*
 * Gson keeps only poster_path from each entry and ignores the other keys. The value is null when
 * the entry has no poster.
 */
package p001a.p002b.iptvplayerbase.Model.tmdb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of movie_results in TMDB's find/{external_id} answer.
 */
public class MovieResult {

    @Expose
    @SerializedName("poster_path")
    private String posterPath;

    public MovieResult() {
    }

    public String getPosterPath() {
        return posterPath;
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }
}
