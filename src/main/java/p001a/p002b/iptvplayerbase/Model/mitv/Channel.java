/*
 * Gson-mapped MiTV channel reference with its id and display name, both kept as strings. It is
 * Serializable so it can travel inside a serialized Broadcast.
 */
package p001a.p002b.iptvplayerbase.Model.mitv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Channel implements Serializable {

    private final static long serialVersionUID = 1L;

    @Expose
    @SerializedName("channelId")
    private String channelId;

    @Expose
    @SerializedName("name")
    private String name;

    public Channel() {
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
