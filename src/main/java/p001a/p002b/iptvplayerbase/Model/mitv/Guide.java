/*
 * Gson model for one channel's guide: its id, its URI and the list of its broadcasts. Each
 * property has a setter and a with- method that sets the field on this same instance and returns
 * it for chaining.
 */
package p001a.p002b.iptvplayerbase.Model.mitv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Guide implements Serializable {

    /**
     * Fixed so Java-serialized Guide objects stay readable while this value is unchanged.
     */
    private final static long serialVersionUID = -6235261649152860808L;

    @Expose
    @SerializedName("channelId")
    private String channelId;

    @Expose
    @SerializedName("channelUri")
    private String channelUri;

    @Expose
    @SerializedName("broadcasts")
    private List<Broadcast> broadcasts = new ArrayList<Broadcast>();

    public Guide() {
    }

    /**
     * Keeps the given list reference, so later changes to that list show through this Guide.
     */
    public Guide(String channelId, String channelUri, List<Broadcast> broadcasts) {
        this.channelId = channelId;
        this.channelUri = channelUri;
        this.broadcasts = broadcasts;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public Guide withChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getChannelUri() {
        return channelUri;
    }

    public void setChannelUri(String channelUri) {
        this.channelUri = channelUri;
    }

    public Guide withChannelUri(String channelUri) {
        this.channelUri = channelUri;
        return this;
    }

    public List<Broadcast> getBroadcasts() {
        return broadcasts;
    }

    public void setBroadcasts(List<Broadcast> broadcasts) {
        this.broadcasts = broadcasts;
    }

    public Guide withBroadcasts(List<Broadcast> broadcasts) {
        this.broadcasts = broadcasts;
        return this;
    }

}
