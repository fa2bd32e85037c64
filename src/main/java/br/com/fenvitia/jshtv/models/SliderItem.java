/*
 * Data holder for one slider entry: a description and an image URL, plus an optional stream id and
 * stream type. All fields have public getters and setters, and nothing is validated.
 */
package br.com.fenvitia.jshtv.models;

public class SliderItem {

    private String description;
    private String imageUrl;
    private int streamId;
    private String streamType;

    public SliderItem() {
    }

    /**
     * With this constructor streamId is -1 and streamType stays null. The no-argument constructor
     * leaves streamId at the int default 0, so code that checks streamId must account for both
     * values.
     */
    public SliderItem(String description, String imageUrl) {
        this.streamId = -1;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public SliderItem(String description, String imageUrl, int streamId, String streamType)  {
        this.description = description;
        this.imageUrl = imageUrl;
        this.streamId = streamId;
        this.streamType = streamType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }
}
