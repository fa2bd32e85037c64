/*
 * Gson maps TMDB's backdrops and posters arrays onto these lists. A missing array leaves null
 * rather than an empty list, and each item builds its own full URL through getImageUrl.
 */
package p001a.p002b.iptvplayerbase.Model.tmdb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * TMDB movie/{id}/images answer.
 */
public class Images {

    @Expose
    @SerializedName("backdrops")
    private List<BackdropsItem> backdrops;
    @Expose
    @SerializedName("posters")
    private List<PostersItem> posters;

    public Images() {
    }

    public List<BackdropsItem> getBackdrops() {
        return backdrops;
    }

    public void setBackdrops(List<BackdropsItem> backdrops) {
        this.backdrops = backdrops;
    }

    public List<PostersItem> getPosters() {
        return posters;
    }

    public void setPosters(List<PostersItem> posters) {
        this.posters = posters;
    }
}
