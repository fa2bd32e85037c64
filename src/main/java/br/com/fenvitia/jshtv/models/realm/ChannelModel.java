package br.com.fenvitia.jshtv.models.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Live channel row stored by RealmController, keyed by the stream id as a string. Field names
 * are the ones the queries use ("stream_id", "category_id", "is_favorite").
 */
public class ChannelModel extends RealmObject {

    @PrimaryKey
    private String stream_id;
    private String name;
    private String stream_icon;
    private String category_id;
    private int num;
    private String epg_channel_id;
    private boolean is_favorite;
    private boolean is_locked;

    public ChannelModel() {
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setEpg_channel_id(String epg_channel_id) {
        this.epg_channel_id = epg_channel_id;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isIs_locked() {
        return is_locked;
    }

    public void setIs_locked(boolean is_locked) {
        this.is_locked = is_locked;
    }
}
