/*
 * Holds one programme-guide entry that Room stores as a table row and that Gson maps to JSON under
 * snake_case keys through the @SerializedName names. Every exposed field starts non-null: strings
 * as empty and both dates at one millisecond after the epoch. When Gson builds the object through
 * the no-arg constructor, keys missing from the JSON keep these defaults, but an explicit JSON
 * null still overwrites them.
 */
package p001a.p002b.iptvplayerbase.Model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

@Entity
public class EpgDb implements Serializable {

    @PrimaryKey(autoGenerate = true)
    private int id;

    @Expose
    @SerializedName("epg_id")
    private String epgId = "";

    @Expose
    @SerializedName("title")
    private String title = "";

    @Expose
    @SerializedName("lang")
    private String lang = "";

    /**
     * new Date(1) is one millisecond past the epoch, a non-null value kept until a real start time
     * is set.
     */
    @Expose
    @SerializedName("start")
    private Date start = new Date(1);

    @Expose
    @SerializedName("end")
    private Date end = new Date(1);

    @Expose
    @SerializedName("description")
    private String description = "";

    @Expose
    @SerializedName("channel_id")
    private String channelId = "";

    /**
     * Leaves epgId and lang at their empty defaults and id at 0, so Room will still generate the
     * key.
     */
    public EpgDb(String title, Date start, Date end, String description, String channelId) {
        this.title = title;
        this.start = start;
        this.end = end;
        this.description = description;
        this.channelId = channelId;
    }

    public EpgDb(){}

    public String getEpgId() {
        return epgId;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
