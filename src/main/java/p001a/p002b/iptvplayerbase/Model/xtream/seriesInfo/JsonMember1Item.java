/*
 * Gson holder for one episode inside a season list of Episodes. convertToStream turns it into a
 * Stream built from its title, parsed id, episode image and container extension. The season and
 * episode number stay behind on this object.
 */
package p001a.p002b.iptvplayerbase.Model.xtream.seriesInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;

/**
 * One episode of get_series_info.
 */
public class JsonMember1Item implements Serializable {

    /**
     * Text in the JSON. convertToStream is where it is parsed to a number.
     */
    @Expose
    @SerializedName("id")
    private String id;
    /**
     * Missing keys leave episodeNum and season at 0.
     */
    @Expose
    @SerializedName("episode_num")
    private int episodeNum;
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * Passed unchanged into the Stream.
     */
    @Expose
    @SerializedName("container_extension")
    private String containerExtension;
    @Expose
    @SerializedName("info")
    private Info info;
    @Expose
    @SerializedName("season")
    private int season;

    public JsonMember1Item() {
    }

    /**
     * The episode id becomes the streamId (null when it is not a number) and the episode image the
     * stream icon. The stream type is left unset.
     */
    public Stream convertToStream() {
        // A boxed Integer, so a failed parse leaves null rather than a made-up number.
        Integer streamId = null;
        try {
            // Trimming allows padding, so " 42 " gives 42. A null id throws NullPointerException
            // and "42a" throws NumberFormatException, and both are caught, leaving null.
            streamId = Integer.valueOf(id.trim());
        } catch (NullPointerException | NumberFormatException ignored) {
        }
        // Info may be absent, so the icon falls back to null instead of throwing.
        return new Stream(title, streamId, info != null ? info.getMovieImage() : null, containerExtension);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getEpisodeNum() {
        return episodeNum;
    }

    public void setEpisodeNum(int episodeNum) {
        this.episodeNum = episodeNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContainerExtension() {
        return containerExtension;
    }

    public void setContainerExtension(String containerExtension) {
        this.containerExtension = containerExtension;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }
}
