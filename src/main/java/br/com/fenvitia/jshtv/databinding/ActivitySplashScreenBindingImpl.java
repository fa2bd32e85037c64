/*
 * Writes SplashScreenModel.status into a text view that has no id, and buffering into the loading
 * image's visibility. Each of the two properties has its own dirty bit, so a status change
 * rewrites only the text and a buffering change only the visibility, while the whole-model bit 0x1
 * and the full-pass bit 0x8 redo both. Writers set the bits under the lock and request a rebind,
 * and executeBindings takes and clears them before it reads the model.
 */
package br.com.fenvitia.jshtv.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import br.com.fenvitia.jshtv.R;

/**
 * Written by hand in place of the data-binding compiler's output: binds a SplashScreenModel,
 * status into the status text (slot 1) and buffering into the loading image's visibility.
 */
public class ActivitySplashScreenBindingImpl extends ActivitySplashScreenBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Slots 3 to 7 are views with an id but no expression; slot 0 is splashRoot, slot 1 the status
     * text and slot 2 the loading image.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.splash_slider, 3);
        sViewsWithIds.put(R.id.splash_logo, 4);
        sViewsWithIds.put(R.id.textSupportQrTitle, 5);
        sViewsWithIds.put(R.id.textSupportQrMessage, 6);
        sViewsWithIds.put(R.id.imageViewSupportQr, 7);
    }
    // views
    @NonNull
    private final android.widget.TextView mboundView1;

    /**
     * mapBindings fills 8 slots: the three views above slot 2 plus the five listed ids.
     */
    public ActivitySplashScreenBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivitySplashScreenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.FrameLayout) bindings[0]
            , (com.smarteist.autoimageslider.SliderView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            );
        this.imageView18.setTag(null);
        // The status text has no id, so it is held only here and is not exposed on
        // ActivitySplashScreenBinding.
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.splashRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * 0x8 matches both masks, 0xb and 0xd, so the first pass writes the status text and the
     * image's visibility.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 41: model
        if (41 == variableId) {
            setModel((br.com.fenvitia.jshtv.models.activities.SplashScreenModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x1 lies in both 0xb and 0xd, so a new or null model refreshes both views on the next
     * pass.
     */
    @Override
    public void setModel(@Nullable br.com.fenvitia.jshtv.models.activities.SplashScreenModel Model) {
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModel((br.com.fenvitia.jshtv.models.activities.SplashScreenModel) object, fieldId);
        }
        return false;
    }
    /**
     * Field 55 sets 0x2, which lies in 0xb but not 0xd; field 7 sets 0x4, which lies in 0xd but
     * not 0xb. Example: a status update gives the snapshot 0x2. 0x2 & 0xb is 0x2, so the text is
     * set, and 0x2 & 0xd is 0, so the image is left as it is.
     */
    private boolean onChangeModel(br.com.fenvitia.jshtv.models.activities.SplashScreenModel Model, int fieldId) {
        // 0: whole model
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 55: model.status
        else if (fieldId == 55) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // 7: model.buffering
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * The bits are read and cleared in one locked step, so a notification that arrives during the
     * pass schedules another pass instead of being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelStatus = null;
        boolean modelBuffering = false;
        br.com.fenvitia.jshtv.models.activities.SplashScreenModel model = mModel;

        if ((dirtyFlags & 0xfL) != 0) {


            if (((dirtyFlags & 0xbL) != 0)) {

                    if (model != null) {
                        // read model.status
                        modelStatus = model.getStatus();
                    }
            }
            if (((dirtyFlags & 0xdL) != 0)) {

                    if (model != null) {
                        // read model.buffering
                        modelBuffering = model.isBuffering();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xbL) != 0) {

            // When the model is null, null is written into the text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, modelStatus);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // buffering false, which is also the result when the model is null, gives GONE.
            this.imageView18.setVisibility(modelBuffering ? View.VISIBLE : View.GONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): model.status
        flag 2 (0x4L): model.buffering
        flag 3 (0x8L): null
    flag mapping end*/
    //end
}
