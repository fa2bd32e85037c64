/*
 * Holds one channel row of a player channel list as a data-binding observable, and turns it into
 * an ItemMainLiveListModel with toItemMainLiveListModel. Setters of bindable properties call
 * notifyPropertyChanged with a fixed id so bound views refresh. The plain fields (dbId,
 * endProgramme, categoryPosition, isFavorite, daysTimeshift and the stream fields) change without
 * notifying anyone. A LiveFullscreenListener set after construction receives this model when it
 * gains focus or is clicked; until setLiveFullscreenListener runs, both events are dropped. Both
 * constructors and setActualProgramme swap a null programme for placeholder text, so that field is
 * never null.
 */
package br.com.fenvitia.jshtv.models.adapters;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import br.com.fenvitia.jshtv.interfaces.LiveFullscreenListener;

import java.util.Date;

public class ItemChannelListPlayerModel extends BaseObservable {

    private int channelNum;
    private String iconUrl;
    private String title;
    private String actualProgramme;
    private int daysTimeshift;
    private Date endProgramme;
    private int dbId;
    private int categoryPosition;

    /**
     * Every field not set here stays zero or null. The programme starts at placeholder text, so a
     * bound view never shows null.
     */
    public ItemChannelListPlayerModel() {
        this.focusLeft = -1;
        this.channelNum = 0;
        this.daysTimeshift = 0;
        this.isFavorite = false;
        this.actualProgramme = "Sem informação";
    }

    /**
     * Copies only the fields the main list shares. Focus, timeshift, playing state, favorite, dbId
     * and category position are dropped. The programme passes through unchanged when non-blank:
     * the default "Sem informação" stays as it is, because the target constructor only replaces
     * blank text.
     */
    public ItemMainLiveListModel toItemMainLiveListModel(){
        return new ItemMainLiveListModel(streamId,
                channelNum,
                iconUrl,
                title,
                getActualProgramme(),
                streamUrl,
                epgId,
                categoryName);
    }


    /**
     * The default constructor sets this to -1, while the full constructor leaves it at 0.
     */
    private int focusLeft;
    private LiveFullscreenListener liveFullscreenListener;
    @Bindable
    public int getFocusLeft() {
        return focusLeft;
    }
    public void setFocusLeft(int focusLeft) {
        this.focusLeft = focusLeft;
        notifyPropertyChanged(21);
    }

    public void setLiveFullscreenListener(LiveFullscreenListener liveFullscreenListener){
        this.liveFullscreenListener = liveFullscreenListener;
    }

    /**
     * Derived from daysTimeshift and has no field of its own: 0 or a negative number gives false,
     * and 3 gives true.
     */
    @Bindable
    public boolean isHasTimeshift() {
        return daysTimeshift > 0;
    }

    private boolean hasFocus;
    @Bindable
    public boolean isHasFocus () {
        return hasFocus;
    }
    /**
     * Observers are notified before the listener runs, so the view shows focus first. Only gaining
     * focus reaches selectedChannel; losing focus just updates the view.
     */
    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
        notifyPropertyChanged(24);
        if(hasFocus && liveFullscreenListener != null)
            liveFullscreenListener.selectedChannel(this);
    }

    private boolean isPlayingNow;
    @Bindable
    public boolean isPlayingNow() {
        return isPlayingNow;
    }
    public void setPlayingNow(boolean playingNow) {
        isPlayingNow = playingNow;
        notifyPropertyChanged(47);
    }

    @Bindable
    public int getChannelNum() {
        return channelNum;
    }
    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
        notifyPropertyChanged(13);
    }

    @Bindable
    public String getIconUrl() {
        return iconUrl;
    }
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        notifyPropertyChanged(38);
    }

    @Bindable
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(68);
    }

    @Bindable
    public String getActualProgramme() {
        return actualProgramme;
    }
    /**
     * Uses a different placeholder from the constructors. For example, "  " is stored as "Sem guia
     * de programação", not "Sem informação".
     */
    public void setActualProgramme(String actualProgramme) {
        if (actualProgramme != null && !actualProgramme.trim().isEmpty()) {
            this.actualProgramme = actualProgramme;
        } else {
            this.actualProgramme = "Sem guia de programação";
        }
        notifyPropertyChanged(3);
    }

    /**
     * None of these is bindable, and their setters notify no observers.
     */
    private int streamId;
    private String epgId;
    private String categoryName;
    private String streamUrl;
    private boolean isFavorite;

    /**
     * Unlike setActualProgramme, this only tests for null or empty, so a whitespace-only programme
     * such as " " is kept as given. Observers are not notified, since none can be attached while
     * the object is being built.
     */
    public ItemChannelListPlayerModel(int streamId, int daysTimeshift, boolean isPlayingNow, int channelNum, String iconUrl, String streamUrl, String title, String actualProgramme, String epgId, String categoryName, int categoryPosition, boolean isFavorite) {
        this.streamId = streamId;
        this.daysTimeshift = daysTimeshift;
        this.isPlayingNow = isPlayingNow;
        this.channelNum = channelNum;
        this.iconUrl = iconUrl;
        this.streamUrl = streamUrl;
        this.title = title;

        // Converte null ou string vazia em "Sem informação"
        if (actualProgramme == null || actualProgramme.isEmpty()) {
            this.actualProgramme = "Sem informação";
        } else {
            this.actualProgramme = actualProgramme;
        }

        this.epgId = epgId;
        this.categoryName = categoryName;
        this.categoryPosition = categoryPosition;
        this.isFavorite = isFavorite;
    }

    // Getters e Setters
    public int getStreamId() { return streamId; }
    public void setStreamId(int streamId) { this.streamId = streamId; }
    public String getEpgId() { return epgId; }
    public void setEpgId(String epgId) { this.epgId = epgId; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public String getStreamUrl() { return streamUrl; }
    public void setStreamUrl(String streamUrl) { this.streamUrl = streamUrl; }

    /**
     * Hands this model to the listener. Without a listener the click is ignored.
     */
    public void onClickChannel() {
        if(liveFullscreenListener != null)
            liveFullscreenListener.channelClicked(this);
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public Date getEndProgramme() {
        return endProgramme;
    }

    public void setEndProgramme(Date endProgramme) {
        this.endProgramme = endProgramme;
    }

    public int getCategoryPosition() {
        return categoryPosition;
    }

    public void setCategoryPosition(int categoryPosition) {
        this.categoryPosition = categoryPosition;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public int getDaysTimeshift() {
        return daysTimeshift;
    }

    public void setDaysTimeshift(int daysTimeshift) {
        this.daysTimeshift = daysTimeshift;
    }
}
