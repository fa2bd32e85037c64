/*
 * Gson fills the listing list of a short EPG answer. Base64 decoding and date parsing happen in
 * each EpgListing.
 */
package p001a.p002b.iptvplayerbase.Model.xtream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of get_short_epg.
 */
public class Epg implements Serializable {

    /**
     * Null when the JSON has no epg_listings key, so check it before iterating.
     */
    @Expose
    @SerializedName("epg_listings")
    private List<EpgListing> epgListings;

    public Epg() {
    }

    public List<EpgListing> getEpgListings() {
        return epgListings;
    }

    public void setEpgListings(List<EpgListing> epgListings) {
        this.epgListings = epgListings;
    }
}
