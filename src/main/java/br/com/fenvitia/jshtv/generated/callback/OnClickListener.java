package br.com.fenvitia.jshtv.generated.callback;

/**
 * Written by hand in place of the data-binding compiler's output: a click listener that forwards
 * to the binding which created it, tagged with the source id of the expression, so one binding
 * can route several onClick expressions through one method.
 */
public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;
    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener ;
        mSourceId = sourceId ;
    }
    @Override
    public void onClick(android.view.View callbackArg_0) {
        mListener._internalCallbackOnClick(mSourceId , callbackArg_0);
    }
    public interface Listener {
        void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0);
    }
}
