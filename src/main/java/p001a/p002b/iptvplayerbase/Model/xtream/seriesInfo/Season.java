/*
 * Top-level Gson holder for a series info answer. It ties together the season list, the
 * series-level Info and the Episodes map keyed by season number as text.
 */
package p001a.p002b.iptvplayerbase.Model.xtream.seriesInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of get_series_info: the seasons, the series' details and the episodes by season.
 */
public class Season implements Serializable {

    @Expose
    @SerializedName("seasons")
    private List<SeasonsItem> seasons;
    @Expose
    @SerializedName("info")
    private Info info;
    /**
     * Gson builds the Episodes subclass through its no-argument constructor, so its season helpers
     * work directly on the parsed map. A missing key leaves null.
     */
    @Expose
    @SerializedName("episodes")
    private Episodes episodes;

    public Season() {
    }

    public List<SeasonsItem> getSeasons() {
        return seasons;
    }

    public void setSeasons(List<SeasonsItem> seasons) {
        this.seasons = seasons;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public Episodes getEpisodes() {
        return episodes;
    }

    public void setEpisodes(Episodes episodes) {
        this.episodes = episodes;
    }
}
