/*
 * Wraps the movie details object of a VOD info answer. Gson leaves info null when that key is
 * absent.
 */
package p001a.p002b.iptvplayerbase.Model.xtream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of get_vod_info.
 */
public class Info implements Serializable {

    @Expose
    @SerializedName("info")
    private Info_ info;

    public Info() {
    }

    public Info_ getInfo() {
        return info;
    }

    public void setInfo(Info_ info) {
        this.info = info;
    }
}
