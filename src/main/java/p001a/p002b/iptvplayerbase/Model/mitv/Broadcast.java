/*
 * Gson fills one MiTV airing from JSON by the @SerializedName keys. The channel and programme are
 * nested objects, and the times come both as epoch milliseconds and as text. Every field is marked
 * @Expose, so a Gson built to require that mark still maps them all. The class is a plain bean
 * with no logic beyond getters and setters.
 */
package p001a.p002b.iptvplayerbase.Model.mitv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One airing in a channel's guide: the programme and when and where it airs.
 */
public class Broadcast implements Serializable {

    /**
     * Fixed version id. Java serialization checks it when reading an object back, so changing it
     * breaks reading earlier serialized forms.
     */
    private final static long serialVersionUID = 1L;

    /**
     * Serializing a Broadcast also serializes channel and program; Channel implements
     * Serializable.
     */
    @Expose
    @SerializedName("channel")
    private Channel channel;

    @Expose
    @SerializedName("program")
    private Program program;

    @Expose
    @SerializedName("broadcastId")
    private String broadcastId;

    /**
     * Boxed Long, so a missing key leaves null, and unboxing it into a long throws.
     */
    @Expose
    @SerializedName("beginTimeMillis")
    private Long beginTimeMillis;

    @Expose
    @SerializedName("endTimeMillis")
    private Long endTimeMillis;

    /**
     * Kept as the server's text; nothing here parses it or checks it against beginTimeMillis.
     */
    @Expose
    @SerializedName("beginTime")
    private String beginTime;

    @Expose
    @SerializedName("endTime")
    private String endTime;

    @Expose
    @SerializedName("broadcastType")
    private String broadcastType;

    @Expose
    @SerializedName("shareUrl")
    private String shareUrl;

    public Broadcast() {
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public Long getBeginTimeMillis() {
        return beginTimeMillis;
    }

    public void setBeginTimeMillis(Long beginTimeMillis) {
        this.beginTimeMillis = beginTimeMillis;
    }

    public Long getEndTimeMillis() {
        return endTimeMillis;
    }

    public void setEndTimeMillis(Long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getBroadcastType() {
        return broadcastType;
    }

    public void setBroadcastType(String broadcastType) {
        this.broadcastType = broadcastType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

}
