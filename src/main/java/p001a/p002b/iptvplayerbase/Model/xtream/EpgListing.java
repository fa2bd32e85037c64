package p001a.p002b.iptvplayerbase.Model.xtream;

import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * One programme of get_short_epg. The server sends title and description Base64-encoded; the
 * getters return the decoded text. start and end need a Gson date format of "yyyy-MM-dd HH:mm:ss".
 */
public class EpgListing implements Serializable {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("start")
    private Date start;
    @Expose
    @SerializedName("end")
    private Date end;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("channel_id")
    private String channelId;

    public EpgListing() {
    }

    /**
     * Text that is not valid Base64 is returned as it is.
     */
    private static String decodeBase64(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    public String getTitle() {
        return decodeBase64(title);
    }

    public void setTitle(String title) {
        this.title = title;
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
        return decodeBase64(description);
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
}
