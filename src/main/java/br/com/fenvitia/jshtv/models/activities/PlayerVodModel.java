package br.com.fenvitia.jshtv.models.activities;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import br.com.fenvitia.jshtv.interfaces.PlayerVodListener;

/**
 * VOD player state: the playing title and whether the player is buffering, which the binding
 * shows as the loading image. Control clicks are passed on to the listener.
 */
public class PlayerVodModel extends BaseObservable {

    private PlayerVodListener mPlayerVodListener;
    private String title;
    private boolean buffering = false;

    public PlayerVodModel(PlayerVodListener listener) {
        this.mPlayerVodListener = listener;
    }

    public void subtitlesClicked() {
        if (mPlayerVodListener != null) mPlayerVodListener.subtitlesClicked();
    }

    public void aspectClicked() {
        if (mPlayerVodListener != null) mPlayerVodListener.aspectClicked();
    }

    /**
     * GETTERs && SETTERS
     * **/
    @Bindable
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(68);
    }

    @Bindable
    public boolean isBuffering() {
        return buffering;
    }

    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
        notifyPropertyChanged(7);
    }
}
