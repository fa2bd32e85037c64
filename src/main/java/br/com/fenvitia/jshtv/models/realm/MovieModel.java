package br.com.fenvitia.jshtv.models.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Movie (VOD) row stored by RealmController, keyed by the stream id as a string. The rating is
 * the parsed number, 0.0 when the panel sent none.
 */
public class MovieModel extends RealmObject {

    @PrimaryKey
    private String stream_id;
    private String name;
    private String stream_icon;
    private String category_id;
    private String container_extension;
    private Double rating;
    private String added;
    private boolean is_favorite;

    public MovieModel() {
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

    public void setContainer_extension(String container_extension) {
        this.container_extension = container_extension;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }
}
