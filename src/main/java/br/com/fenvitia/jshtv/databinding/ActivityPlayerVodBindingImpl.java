/*
 * Keeps the player screen's loading image in step with PlayerVodModel.buffering. setModel and
 * onChangeModel mark bits in mDirtyFlags under the lock and request a rebind. executeBindings then
 * takes the bits, reads isBuffering and sets the image to VISIBLE or GONE. The constructor maps
 * four slots, passes the typed views to ActivityPlayerVodBinding and calls invalidateAll to
 * schedule the first pass.
 */
package br.com.fenvitia.jshtv.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import br.com.fenvitia.jshtv.R;

/**
 * Written by hand in place of the data-binding compiler's output: binds a PlayerVodModel,
 * buffering into the loading image's visibility (slot 1).
 */
public class ActivityPlayerVodBindingImpl extends ActivityPlayerVodBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * player and tvPlayerNotice have ids but no expression, so they are found by id and placed in
     * slots 2 and 3; slot 0 is the FrameLayout root and slot 1 is the image.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.player, 2);
        sViewsWithIds.put(R.id.tvPlayerNotice, 3);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ActivityPlayerVodBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityPlayerVodBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[1]
            , (p001a.p002b.iptvplayerbase.exoplayer.views.ExoPlayerView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // Only the bound image and the root have their tags cleared; the two id-only views keep
        // theirs.
        this.imageView18.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * 0x4 matches the single mask 0x7, so the first pass sets the image's visibility even before
     * any model arrives.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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

    /**
     * Only id 41, the model, is accepted; any other id returns false and the value is dropped.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 41: model
        if (41 == variableId) {
            setModel((br.com.fenvitia.jshtv.models.activities.PlayerVodModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x1 records the model swap. With a null model the next pass reads buffering as false and
     * hides the image.
     */
    @Override
    public void setModel(@Nullable br.com.fenvitia.jshtv.models.activities.PlayerVodModel Model) {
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
                return onChangeModel((br.com.fenvitia.jshtv.models.activities.PlayerVodModel) object, fieldId);
        }
        return false;
    }
    /**
     * Field 7 is buffering and field 0 stands for all properties. Both lead to a rebind, because
     * each of the bits 0x1 to 0x4 falls in the one mask 0x7. Changes to any other model property
     * return false and are ignored.
     */
    private boolean onChangeModel(br.com.fenvitia.jshtv.models.activities.PlayerVodModel Model, int fieldId) {
        // 0: whole model
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 7: model.buffering
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Example: the model reports buffering true through field 7, so the snapshot is 0x2. 0x2 & 0x7
     * is nonzero, isBuffering returns true and the image becomes VISIBLE. When buffering turns
     * false, the same path gives GONE, which also gives up the image's layout space.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean modelBuffering = false;
        int modelBufferingViewVISIBLEViewGONE = 0;
        br.com.fenvitia.jshtv.models.activities.PlayerVodModel model = mModel;

        if ((dirtyFlags & 0x7L) != 0) {



                if (model != null) {
                    // read model.buffering
                    modelBuffering = model.isBuffering();
                }
            if((dirtyFlags & 0x7L) != 0) {
                if(modelBuffering) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read model.buffering ? View.VISIBLE : View.GONE
                modelBufferingViewVISIBLEViewGONE = ((modelBuffering) ? (View.VISIBLE) : (View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            // api target 1

            this.imageView18.setVisibility(modelBufferingViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): model.buffering
        flag 2 (0x4L): null
        flag 3 (0x8L): model.buffering ? View.VISIBLE : View.GONE
        flag 4 (0x10L): model.buffering ? View.VISIBLE : View.GONE
    flag mapping end*/
    //end
}
