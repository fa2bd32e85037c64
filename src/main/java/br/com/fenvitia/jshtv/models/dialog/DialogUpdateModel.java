/*
 * Binding model for an update prompt. Its two actions are forwarded to a listener set through
 * setListener, and each is ignored while no listener has been set.
 */
package br.com.fenvitia.jshtv.models.dialog;

import androidx.databinding.BaseObservable;

public class DialogUpdateModel extends BaseObservable {

    private DialogUpdateListener mListener;

    public void setListener(DialogUpdateListener mListener) {
        this.mListener = mListener;
    }

    public void dismiss() {
        if (this.mListener != null) this.mListener.dismiss();
    }

    public void doUpdate() {
        if (this.mListener != null) this.mListener.doUpdate();
    }

    public interface DialogUpdateListener {
        void dismiss();
        void doUpdate();
    }
}
