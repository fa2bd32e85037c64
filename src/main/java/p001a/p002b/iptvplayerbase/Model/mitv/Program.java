/*
 * Gson model that holds a programme and the broadcast that airs it in one class. Descriptive
 * fields (titles, synopses, images, series and season, sport details) sit beside scheduling fields
 * (channel, broadcast id, and begin and end given both as milliseconds and as strings). Each of
 * the three constructors fills a different subset and leaves the remaining fields null or at their
 * initial values, so a caller must know which subset its source supplied. Each property has a
 * plain setter and a with- method that changes this same instance and returns it, so new
 * Program().withTitle(t).withTags(list) builds one object step by step.
 */
package p001a.p002b.iptvplayerbase.Model.mitv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Program implements Serializable {

    /**
     * Fixed so Java-serialized Program objects stay readable while this value is unchanged;
     * altering it makes earlier serialized data fail to load.
     */
    private final static long serialVersionUID = 5916057851435425579L;

    @Expose
    @SerializedName("programId")
    private String programId;

    @Expose
    @SerializedName("programUri")
    private String programUri;

    @Expose
    @SerializedName("programType")
    private String programType;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("imageKey")
    private String imageKey;

    /**
     * Starts as an empty mutable list, so JSON without tags yields an empty list; an explicit JSON
     * null or a null constructor argument still leaves it null.
     */
    @Expose
    @SerializedName("tags")
    private List<String> tags = new ArrayList<String>();

    @Expose
    @SerializedName("category")
    private String category;

    /**
     * Boxed, so an absent key stays null; unboxing it directly, as in if (getSportEvent()), then
     * throws NullPointerException.
     */
    @Expose
    @SerializedName("sportEvent")
    private Boolean sportEvent;

    /**
     * Nested objects stay null when their keys are absent; two of the constructors set series and
     * season, the broadcast one never does.
     */
    @Expose
    @SerializedName("series")
    private Series series;

    @Expose
    @SerializedName("season")
    private Season season;

    /**
     * Null when the key is absent or null in the JSON; check it before unboxing to int.
     */
    @Expose
    @SerializedName("episodeNumber")
    private Integer episodeNumber;

    @Expose
    @SerializedName("sportType")
    private SportType sportType;

    @Expose
    @SerializedName("tournament")
    private String tournament;

    /**
     * Set only from JSON or by the broadcast constructor; the other two constructors leave it
     * null.
     */
    @Expose
    @SerializedName("channel")
    private Channel channel;

    @Expose
    @SerializedName("broadcastId")
    private String broadcastId;

    /**
     * Begin and end exist both as these millisecond Longs and as the beginTime and endTime strings
     * below; the class never derives one pair from the other, so they can disagree, or one pair
     * can be null while the other is set.
     */
    @Expose
    @SerializedName("beginTimeMillis")
    private Long beginTimeMillis;

    @Expose
    @SerializedName("endTimeMillis")
    private Long endTimeMillis;

    @Expose
    @SerializedName("beginTime")
    private String beginTime;

    @Expose
    @SerializedName("endTime")
    private String endTime;

    /**
     * Kept as free text; no value is checked against a fixed set.
     */
    @Expose
    @SerializedName("broadcastType")
    private String broadcastType;

    @Expose
    @SerializedName("shareUrl")
    private String shareUrl;

    @Expose
    @SerializedName("countryId")
    private String countryId;

    @Expose
    @SerializedName("uri")
    private String uri;

    @Expose
    @SerializedName("synopsisShort")
    private String synopsisShort;

    @Expose
    @SerializedName("synopsisLong")
    private String synopsisLong;

    @Expose
    @SerializedName("images")
    private Images images;

    /**
     * Elements are typed Object, so Gson fills them with its generic shapes: a JSON object becomes
     * a map, an array a list, a number a Double; callers must cast to match.
     */
    @Expose
    @SerializedName("credits")
    private List<Object> credits = new ArrayList<Object>();

    public Program() {
    }

    /**
     * Fills the programme subset; channel, broadcast, timing, synopsis, images, countryId, uri and
     * shareUrl stay null, and credits keeps its empty list, while tags takes whatever list is
     * passed, null included.
     */
    public Program(String programId, String programUri, String programType, String title, String imageKey,
                   List<String> tags, String category, Boolean sportEvent, Series series, Season season,
                   Integer episodeNumber, SportType sportType, String tournament) {
        this.programId = programId;
        this.programUri = programUri;
        this.programType = programType;
        this.title = title;
        this.imageKey = imageKey;
        this.tags = tags;
        this.category = category;
        this.sportEvent = sportEvent;
        this.series = series;
        this.season = season;
        this.episodeNumber = episodeNumber;
        this.sportType = sportType;
        this.tournament = tournament;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    /**
     * Like every with- method, this changes this object rather than a copy, so code holding the
     * same Program sees the new value.
     */
    public Program withProgramId(String programId) {
        this.programId = programId;
        return this;
    }

    public String getProgramUri() {
        return programUri;
    }

    public void setProgramUri(String programUri) {
        this.programUri = programUri;
    }

    public Program withProgramUri(String programUri) {
        this.programUri = programUri;
        return this;
    }

    public String getProgramType() {
        return programType;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public Program withProgramType(String programType) {
        this.programType = programType;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Program withTitle(String title) {
        this.title = title;
        return this;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public Program withImageKey(String imageKey) {
        this.imageKey = imageKey;
        return this;
    }

    /**
     * Returns the stored reference itself, so adding or removing tags through it changes this
     * Program.
     */
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * Keeps the caller's list reference, not a copy, so the caller and this Program share one
     * list.
     */
    public Program withTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Program withCategory(String category) {
        this.category = category;
        return this;
    }

    public Boolean getSportEvent() {
        return sportEvent;
    }

    public void setSportEvent(Boolean sportEvent) {
        this.sportEvent = sportEvent;
    }

    public Program withSportEvent(Boolean sportEvent) {
        this.sportEvent = sportEvent;
        return this;
    }

    public Series getSeries() {
        return series;
    }

    public void setSeries(Series series) {
        this.series = series;
    }

    public Program withSeries(Series series) {
        this.series = series;
        return this;
    }

    public Season getSeason() {
        return season;
    }

    public void setSeason(Season season) {
        this.season = season;
    }

    public Program withSeason(Season season) {
        this.season = season;
        return this;
    }

    /**
     * Null for any Program built by the third constructor and for JSON without the key; unboxing
     * it would throw.
     */
    public Integer getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(Integer episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public Program withEpisodeNumber(Integer episodeNumber) {
        this.episodeNumber = episodeNumber;
        return this;
    }

    public SportType getSportType() {
        return sportType;
    }

    public void setSportType(SportType sportType) {
        this.sportType = sportType;
    }

    public Program withSportType(SportType sportType) {
        this.sportType = sportType;
        return this;
    }

    public String getTournament() {
        return tournament;
    }

    public void setTournament(String tournament) {
        this.tournament = tournament;
    }

    public Program withTournament(String tournament) {
        this.tournament = tournament;
        return this;
    }

    /**
     * Fills a second subset with synopses, images, credits, countryId, uri and shareUrl;
     * programUri, imageKey, category, series, season, episodeNumber and every broadcast field stay
     * null. Passing null for tags or credits replaces their empty defaults with null.
     */
    public Program(SportType sportType, Boolean sportEvent, String tournament, String programId, String countryId,
                   String uri, String programType, String title, String synopsisShort, String synopsisLong, Images images,
                   List<String> tags, List<Object> credits, String shareUrl) {
        this.sportType = sportType;
        this.sportEvent = sportEvent;
        this.tournament = tournament;
        this.programId = programId;
        this.countryId = countryId;
        this.uri = uri;
        this.programType = programType;
        this.title = title;
        this.synopsisShort = synopsisShort;
        this.synopsisLong = synopsisLong;
        this.images = images;
        this.tags = tags;
        this.credits = credits;
        this.shareUrl = shareUrl;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public Program withCountryId(String countryId) {
        this.countryId = countryId;
        return this;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Program withUri(String uri) {
        this.uri = uri;
        return this;
    }

    public String getSynopsisShort() {
        return synopsisShort;
    }

    public void setSynopsisShort(String synopsisShort) {
        this.synopsisShort = synopsisShort;
    }

    public Program withSynopsisShort(String synopsisShort) {
        this.synopsisShort = synopsisShort;
        return this;
    }

    public String getSynopsisLong() {
        return synopsisLong;
    }

    public void setSynopsisLong(String synopsisLong) {
        this.synopsisLong = synopsisLong;
    }

    public Program withSynopsisLong(String synopsisLong) {
        this.synopsisLong = synopsisLong;
        return this;
    }

    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public Program withImages(Images images) {
        this.images = images;
        return this;
    }

    /**
     * Returns the stored list itself, and its elements are untyped, so casts here depend on how
     * the JSON was shaped.
     */
    public List<Object> getCredits() {
        return credits;
    }

    public void setCredits(List<Object> credits) {
        this.credits = credits;
    }

    public Program withCredits(List<Object> credits) {
        this.credits = credits;
        return this;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Program withShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
        return this;
    }

    /**
     * Fills only the broadcast subset plus shareUrl; all programme fields such as title, programId
     * and sportType stay null, while tags and credits keep their empty lists.
     */
    public Program(Channel channel, String broadcastId, Long beginTimeMillis, Long endTimeMillis,
                   String beginTime, String endTime, String broadcastType, String shareUrl) {
        this.channel = channel;
        this.broadcastId = broadcastId;
        this.beginTimeMillis = beginTimeMillis;
        this.endTimeMillis = endTimeMillis;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.broadcastType = broadcastType;
        this.shareUrl = shareUrl;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * Stores the given reference, so later changes to that Channel show through this Program.
     */
    public Program withChannel(Channel channel) {
        this.channel = channel;
        return this;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public Program withBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
        return this;
    }

    /**
     * Null whenever the JSON lacked the key or the object came from either of the first two
     * constructors; unboxing it into long would then throw.
     */
    public Long getBeginTimeMillis() {
        return beginTimeMillis;
    }

    public void setBeginTimeMillis(Long beginTimeMillis) {
        this.beginTimeMillis = beginTimeMillis;
    }

    public Program withBeginTimeMillis(Long beginTimeMillis) {
        this.beginTimeMillis = beginTimeMillis;
        return this;
    }

    public Long getEndTimeMillis() {
        return endTimeMillis;
    }

    public void setEndTimeMillis(Long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
    }

    public Program withEndTimeMillis(Long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
        return this;
    }

    /**
     * Returned exactly as stored; nothing here parses it or checks it against beginTimeMillis.
     */
    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public Program withBeginTime(String beginTime) {
        this.beginTime = beginTime;
        return this;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Program withEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }

    public String getBroadcastType() {
        return broadcastType;
    }

    public void setBroadcastType(String broadcastType) {
        this.broadcastType = broadcastType;
    }

    public Program withBroadcastType(String broadcastType) {
        this.broadcastType = broadcastType;
        return this;
    }

}
