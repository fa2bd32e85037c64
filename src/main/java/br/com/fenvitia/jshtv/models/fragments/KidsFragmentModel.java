/*
 * Holds, for seven title tiles, the title text the layout binds to, plus a poster and a stream id
 * kept for code that reads them back. Only the title setters notify observers, so a title change
 * reaches the bound view at once. A poster or stream id change is seen only by code that reads it
 * again. The context and binding are stored once at construction.
 */
package br.com.fenvitia.jshtv.models.fragments;

import android.content.Context;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import br.com.fenvitia.jshtv.databinding.FragmentKidsBinding;

/**
 * Kids home state: title, poster and stream id of each title tile (tile5 is the catalog
 * shortcut and has none).
 */
public class KidsFragmentModel extends BaseObservable {

    private final Context mContext;
    private final FragmentKidsBinding mBinding;

    /**
     * Titles start as empty strings, so the title getters never return null unless a setter passes
     * null.
     */
    private String titleTile1 = "";
    private String iconTile1;
    /**
     * Stream ids start at 0, so an unset tile reads as 0.
     */
    private int streamIdTile1;
    private String titleTile2 = "";
    private String iconTile2;
    private int streamIdTile2;
    private String titleTile3 = "";
    private String iconTile3;
    private int streamIdTile3;
    private String titleTile4 = "";
    private String iconTile4;
    private int streamIdTile4;
    private String titleTile6 = "";
    private String iconTile6;
    private int streamIdTile6;
    private String titleTile7 = "";
    private String iconTile7;
    private int streamIdTile7;
    private String titleTile8 = "";
    private String iconTile8;
    private int streamIdTile8;

    public KidsFragmentModel(Context context, FragmentKidsBinding binding) {
        this.mContext = context;
        this.mBinding = binding;
    }

    /**
     * GETTERs && SETTERS
     * **/
    @Bindable
    public String getTitleTile1() {
        // Bindable getter; the binding calls it again when the matching id is notified.
        return titleTile1;
    }

    public void setTitleTile1(String titleTile1) {
        this.titleTile1 = titleTile1;
        // The id passed must be the one the binding observes for this title; with any other id the
        // label keeps its previous text until the binding is refreshed.
        notifyPropertyChanged(69);
    }

    public String getIconTile1() {
        return iconTile1;
    }

    public void setIconTile1(String iconTile1) {
        // No notification is raised, so a bound view showing the poster would not update by
        // itself.
        this.iconTile1 = iconTile1;
    }

    public int getStreamIdTile1() {
        return streamIdTile1;
    }

    public void setStreamIdTile1(int streamIdTile1) {
        // Stored without notification; it is only a value for code that reads it back.
        this.streamIdTile1 = streamIdTile1;
    }

    @Bindable
    public String getTitleTile2() {
        return titleTile2;
    }

    public void setTitleTile2(String titleTile2) {
        this.titleTile2 = titleTile2;
        // Uses its own id, distinct from the other title setters here, so each label refreshes on
        // its own.
        notifyPropertyChanged(71);
    }

    public String getIconTile2() {
        return iconTile2;
    }

    public void setIconTile2(String iconTile2) {
        this.iconTile2 = iconTile2;
    }

    public int getStreamIdTile2() {
        return streamIdTile2;
    }

    public void setStreamIdTile2(int streamIdTile2) {
        this.streamIdTile2 = streamIdTile2;
    }

    @Bindable
    public String getTitleTile3() {
        return titleTile3;
    }

    public void setTitleTile3(String titleTile3) {
        this.titleTile3 = titleTile3;
        notifyPropertyChanged(72);
    }

    public String getIconTile3() {
        return iconTile3;
    }

    public void setIconTile3(String iconTile3) {
        this.iconTile3 = iconTile3;
    }

    public int getStreamIdTile3() {
        return streamIdTile3;
    }

    public void setStreamIdTile3(int streamIdTile3) {
        this.streamIdTile3 = streamIdTile3;
    }

    @Bindable
    public String getTitleTile4() {
        return titleTile4;
    }

    public void setTitleTile4(String titleTile4) {
        this.titleTile4 = titleTile4;
        notifyPropertyChanged(73);
    }

    public String getIconTile4() {
        return iconTile4;
    }

    public void setIconTile4(String iconTile4) {
        this.iconTile4 = iconTile4;
    }

    public int getStreamIdTile4() {
        return streamIdTile4;
    }

    public void setStreamIdTile4(int streamIdTile4) {
        this.streamIdTile4 = streamIdTile4;
    }

    @Bindable
    public String getTitleTile6() {
        return titleTile6;
    }

    public void setTitleTile6(String titleTile6) {
        this.titleTile6 = titleTile6;
        // Tile 6 raises the same literal id as the tile 6 title setters of the series and novelas
        // models.
        notifyPropertyChanged(75);
    }

    public String getIconTile6() {
        return iconTile6;
    }

    public void setIconTile6(String iconTile6) {
        this.iconTile6 = iconTile6;
    }

    public int getStreamIdTile6() {
        return streamIdTile6;
    }

    public void setStreamIdTile6(int streamIdTile6) {
        this.streamIdTile6 = streamIdTile6;
    }

    @Bindable
    public String getTitleTile7() {
        return titleTile7;
    }

    public void setTitleTile7(String titleTile7) {
        this.titleTile7 = titleTile7;
        notifyPropertyChanged(76);
    }

    public String getIconTile7() {
        return iconTile7;
    }

    public void setIconTile7(String iconTile7) {
        this.iconTile7 = iconTile7;
    }

    public int getStreamIdTile7() {
        return streamIdTile7;
    }

    public void setStreamIdTile7(int streamIdTile7) {
        this.streamIdTile7 = streamIdTile7;
    }

    @Bindable
    public String getTitleTile8() {
        return titleTile8;
    }

    public void setTitleTile8(String titleTile8) {
        this.titleTile8 = titleTile8;
        // Same order as the other titles, store then notify, so observers read the new value.
        notifyPropertyChanged(77);
    }

    public String getIconTile8() {
        return iconTile8;
    }

    public void setIconTile8(String iconTile8) {
        this.iconTile8 = iconTile8;
    }

    public int getStreamIdTile8() {
        return streamIdTile8;
    }

    public void setStreamIdTile8(int streamIdTile8) {
        this.streamIdTile8 = streamIdTile8;
    }
}
