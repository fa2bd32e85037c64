/*
 * Gson maps a MiTV sportTypeId and its title onto this Serializable bean, both as strings left
 * null when absent. serialVersionUID is pinned at 1 so serialized copies stay readable while the
 * fields don't change.
 */
package p001a.p002b.iptvplayerbase.Model.mitv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SportType implements Serializable {

    private final static long serialVersionUID = 1L;

    @Expose
    @SerializedName("sportTypeId")
    private String sportTypeId;

    @Expose
    @SerializedName("title")
    private String title;

    public SportType() {
    }

    public String getSportTypeId() {
        return sportTypeId;
    }

    public void setSportTypeId(String sportTypeId) {
        this.sportTypeId = sportTypeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
