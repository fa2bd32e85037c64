package br.com.fenvitia.jshtv.models.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Series row stored by RealmController, keyed by the series id as a string. The cover is the
 * stream icon; last_modified holds the added date ("" when missing).
 */
public class SeriesModel extends RealmObject {

    @PrimaryKey
    private String series_id;
    private String name;
    private String cover;
    private String category_id;
    private Double rating;
    private String last_modified;
    private boolean is_favorite;

    public SeriesModel() {
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public void setLast_modified(String last_modified) {
        this.last_modified = last_modified;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }
}
