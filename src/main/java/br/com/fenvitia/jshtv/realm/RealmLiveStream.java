package br.com.fenvitia.jshtv.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Live stream row stored by JshtvRealmController, keyed by the Xtream stream id. The category
 * name is stored empty; only the category id is kept.
 */
public class RealmLiveStream extends RealmObject {

    @PrimaryKey
    private Integer streamId;
    private String name;
    private Integer num;
    private String streamIcon;
    private String streamType;
    private String categoryId;
    private String categoryName;
    private String customSid;
    private String epgChannelId;
    private Integer tvArchive;
    private int tvArchiveDuration;
    private String directSource;

    public RealmLiveStream() {
    }

    public void setStreamId(Integer streamId) {
        this.streamId = streamId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(Integer num) {
        this.num = num;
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

    public void setEpgChannelId(String epgChannelId) {
        this.epgChannelId = epgChannelId;
    }

    public void setTvArchive(Integer tvArchive) {
        this.tvArchive = tvArchive;
    }

    public void setTvArchiveDuration(int tvArchiveDuration) {
        this.tvArchiveDuration = tvArchiveDuration;
    }

    public void setDirectSource(String directSource) {
        this.directSource = directSource;
    }
}
