/*
 * Gson maps a MiTV seasonId string and a season number onto this Serializable bean. number is a
 * boxed Integer, so it stays null when the JSON lacks it and must be checked before unboxing.
 */
package p001a.p002b.iptvplayerbase.Model.mitv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Season implements Serializable {

    private final static long serialVersionUID = 1L;

    @Expose
    @SerializedName("seasonId")
    private String seasonId;

    @Expose
    @SerializedName("number")
    private Integer number;

    public Season() {
    }

    public String getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

}
