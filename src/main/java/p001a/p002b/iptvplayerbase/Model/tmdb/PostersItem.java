package p001a.p002b.iptvplayerbase.Model.tmdb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostersItem {

    private static final String IMAGE_BASE_URL = "https://image.tmdb.org/t/p/original";

    @Expose
    @SerializedName("file_path")
    private String filePath;

    public PostersItem() {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The full image URL: "/x.jpg" gives "https://image.tmdb.org/t/p/original/x.jpg". A null path
     * gives null, and a full http(s) URL passes through, as in TmdbFallbackHelper.
     */
    public String getImageUrl() {
        return (filePath == null || filePath.startsWith("http")) ? filePath : IMAGE_BASE_URL + filePath;
    }
}
