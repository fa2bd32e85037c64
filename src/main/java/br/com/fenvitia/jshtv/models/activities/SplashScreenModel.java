/*
 * Observable splash-screen state: a status message that starts as "Carregando..." and a buffering
 * flag that starts true, each setter notifying by fixed property id.
 */
package br.com.fenvitia.jshtv.models.activities;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

public class SplashScreenModel extends BaseObservable{

    private String status = "Carregando...";
    private boolean buffering = true;

    public SplashScreenModel() {
    }

    /**
     * GETTERs && SETTERS
     * **/
    @Bindable
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        // A null status is stored as "", so the bound view never receives null.
        this.status = status == null ? "" : status;
        notifyPropertyChanged(55);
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
