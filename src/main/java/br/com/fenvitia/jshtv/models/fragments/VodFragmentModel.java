package br.com.fenvitia.jshtv.models.fragments;

import android.content.Context;

import androidx.databinding.BaseObservable;

import br.com.fenvitia.jshtv.databinding.FragmentVodBinding;

/**
 * Movies home state: the stream id and poster of each movie tile (tile3 to tile8). The labels
 * and posters are written by VodFragment itself, so nothing here is bound.
 */
public class VodFragmentModel extends BaseObservable {

    private final Context mContext;
    private final FragmentVodBinding mBinding;

    private String iconTile3;
    private int streamIdTile3;
    private String iconTile4;
    private int streamIdTile4;
    private String iconTile5;
    private int streamIdTile5;
    private String iconTile6;
    private int streamIdTile6;
    private String iconTile7;
    private int streamIdTile7;
    private String iconTile8;
    private int streamIdTile8;

    public VodFragmentModel(Context context, FragmentVodBinding binding) {
        this.mContext = context;
        this.mBinding = binding;
    }

    /**
     * GETTERs && SETTERS
     * **/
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

    public String getIconTile5() {
        return iconTile5;
    }

    public void setIconTile5(String iconTile5) {
        this.iconTile5 = iconTile5;
    }

    public int getStreamIdTile5() {
        return streamIdTile5;
    }

    public void setStreamIdTile5(int streamIdTile5) {
        this.streamIdTile5 = streamIdTile5;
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
