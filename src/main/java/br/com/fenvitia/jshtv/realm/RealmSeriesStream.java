package br.com.fenvitia.jshtv.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Series row stored by JshtvRealmController, keyed by the Stream's stream id. Rating and added
 * date are kept as the panel sent them (strings).
 */
public class RealmSeriesStream extends RealmObject {

    @PrimaryKey
    private Integer streamId;
    private String name;
    private String streamIcon;
    private String streamType;
    private String categoryId;
    private String categoryName;
    private String customSid;
    private String rating;
    private String added;

    public RealmSeriesStream() {
    }

    public void setStreamId(Integer streamId) {
        this.streamId = streamId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStreamIcon(String streamIcon) {
        this.streamIcon = streamIcon;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCustomSid(String customSid) {
        this.customSid = customSid;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setAdded(String added) {
        this.added = added;
    }
}
