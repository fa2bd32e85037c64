/*
 * Gson holder for one season header: its number and two cover images, each null when absent.
 */
package p001a.p002b.iptvplayerbase.Model.xtream.seriesInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the "seasons" array of get_series_info.
 */
public class SeasonsItem implements Serializable {

    /**
     * Defaults to 0 when absent. Season 2 matches Episodes key "2", which
     * obterEpisodePelaTemporada reaches with index 1.
     */
    @Expose
    @SerializedName("season_number")
    private int seasonNumber;
    @Expose
    @SerializedName("cover")
    private String cover;
    @Expose
    @SerializedName("cover_big")
    private String coverBig;

    public SeasonsItem() {
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCoverBig() {
        return coverBig;
    }

    public void setCoverBig(String coverBig) {
        this.coverBig = coverBig;
    }
}
