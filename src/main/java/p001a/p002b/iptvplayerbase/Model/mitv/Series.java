/*
 * Gson maps a MiTV seriesId and title, both strings, onto this Serializable bean. Either stays
 * null when its key is absent from the JSON, and no other series data is kept.
 */
package p001a.p002b.iptvplayerbase.Model.mitv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Series implements Serializable {

    private final static long serialVersionUID = 1L;

    @Expose
    @SerializedName("seriesId")
    private String seriesId;

    @Expose
    @SerializedName("title")
    private String title;

    public Series() {
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
