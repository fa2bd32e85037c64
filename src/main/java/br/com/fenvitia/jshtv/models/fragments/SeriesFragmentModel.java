/*
 * Stores, for five tiles, a title that raises a change notification and a series id that does not,
 * so only the titles refresh bound views by themselves. Ids stay available for code that reads
 * them back. The context and binding are kept in final fields from construction.
 */
package br.com.fenvitia.jshtv.models.fragments;

import android.content.Context;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import br.com.fenvitia.jshtv.databinding.FragmentSeriesBinding;

/**
 * Series home state: the title (bound into the tile label) and series id of tiles 1, 2, 4, 5 and
 * 6. A title change notifies its BR id, so the label follows it.
 */
public class SeriesFragmentModel extends BaseObservable {

    private final Context mContext;
    private final FragmentSeriesBinding mBinding;

    /**
     * Titles start empty, so the getters never return null unless a setter passes it.
     */
    private String titleTile1 = "";
    /**
     * Ids start at 0, so an unfilled tile reads as 0.
     */
    private int streamIdTile1;
    private String titleTile2 = "";
    private int streamIdTile2;
    private String titleTile4 = "";
    private int streamIdTile4;
    private String titleTile5 = "";
    private int streamIdTile5;
    private String titleTile6 = "";
    private int streamIdTile6;

    public SeriesFragmentModel(Context context, FragmentSeriesBinding binding) {
        this.mContext = context;
        this.mBinding = binding;
    }

    /**
     * GETTERs && SETTERS
     * **/
    @Bindable
    public String getTitleTile1() {
        return titleTile1;
    }

    public void setTitleTile1(String titleTile1) {
        this.titleTile1 = titleTile1;
        // Uses the same literal id as the titleTile1 setters of the kids and novelas models. The
        // id must be the one the binding observes for this title, or the label keeps its old text.
        notifyPropertyChanged(69);
    }

    public int getStreamIdTile1() {
        return streamIdTile1;
    }

    public void setStreamIdTile1(int streamIdTile1) {
        // Changing the id raises no notification.
        this.streamIdTile1 = streamIdTile1;
    }

    @Bindable
    public String getTitleTile2() {
        return titleTile2;
    }

    public void setTitleTile2(String titleTile2) {
        this.titleTile2 = titleTile2;
        notifyPropertyChanged(71);
    }

    public int getStreamIdTile2() {
        return streamIdTile2;
    }

    public void setStreamIdTile2(int streamIdTile2) {
        this.streamIdTile2 = streamIdTile2;
    }

    @Bindable
    public String getTitleTile4() {
        return titleTile4;
    }

    public void setTitleTile4(String titleTile4) {
        this.titleTile4 = titleTile4;
        notifyPropertyChanged(73);
    }

    public int getStreamIdTile4() {
        return streamIdTile4;
    }

    public void setStreamIdTile4(int streamIdTile4) {
        this.streamIdTile4 = streamIdTile4;
    }

    @Bindable
    public String getTitleTile5() {
        return titleTile5;
    }

    public void setTitleTile5(String titleTile5) {
        this.titleTile5 = titleTile5;
        // Tile 5 has a title here, unlike the kids model, and notifies its own id.
        notifyPropertyChanged(74);
    }

    public int getStreamIdTile5() {
        return streamIdTile5;
    }

    public void setStreamIdTile5(int streamIdTile5) {
        this.streamIdTile5 = streamIdTile5;
    }

    @Bindable
    public String getTitleTile6() {
        return titleTile6;
    }

    public void setTitleTile6(String titleTile6) {
        this.titleTile6 = titleTile6;
        // Same store-then-notify order as the other titles, so observers read the new value.
        notifyPropertyChanged(75);
    }

    public int getStreamIdTile6() {
        return streamIdTile6;
    }

    public void setStreamIdTile6(int streamIdTile6) {
        this.streamIdTile6 = streamIdTile6;
    }
}
