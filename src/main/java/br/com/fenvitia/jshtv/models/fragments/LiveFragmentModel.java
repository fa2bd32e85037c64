/*
 * Keeps the preview's channel name and programme text for the layout and forwards the fullscreen
 * action to the listener. Both texts start empty and notify their own ids when set.
 */
package br.com.fenvitia.jshtv.models.fragments;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import br.com.fenvitia.jshtv.interfaces.LiveFragmentListener;

/**
 * The live fragment's mini player: the channel being previewed and its programme, and the
 * fullscreen icon.
 */
public class LiveFragmentModel extends BaseObservable {

    private final LiveFragmentListener mListener;
    private String channelActualName = "";
    private String actualProgramme = "";

    public LiveFragmentModel(LiveFragmentListener listener) {
        mListener = listener;
    }

    @Bindable
    public String getChannelActualName() {
        return channelActualName;
    }

    public void setChannelActualName(String channelActualName) {
        this.channelActualName = channelActualName;
        notifyPropertyChanged(10);
    }

    @Bindable
    public String getActualProgramme() {
        return actualProgramme;
    }

    public void setActualProgramme(String actualProgramme) {
        this.actualProgramme = actualProgramme;
        notifyPropertyChanged(3);
    }

    /**
     * Clears the mini player's texts before another channel starts.
     */
    public void restartChannelDataMiniPlayer() {
        // Each setter notifies separately, so observers may briefly see the name cleared while the
        // old programme is still shown.
        setChannelActualName("");
        setActualProgramme("");
    }

    public void openFullscreen() {
        // A null listener makes the fullscreen action do nothing instead of throwing.
        if (mListener != null) {
            mListener.openFullscreenLivePlayer();
        }
    }
}
