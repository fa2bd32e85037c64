/*
 * Binds one channel-list row to an ItemChannelListPlayerModel: the channel number, the current
 * programme and the title fill three TextViews. setModel registers the model and sets bit 0, and
 * onChangeModel turns property notifications into bits 1 to 3. executeBindings reads only the
 * properties whose masks match the pending bits and writes the matching views. The channel number
 * is an int and is turned into text by string concatenation before it is shown.
 */
package br.com.fenvitia.jshtv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.fenvitia.jshtv.R;

public class ItemChannelListPlayerBindingImpl extends ItemChannelListPlayerBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists only the views found by id (slots 4 to 7). The three bound TextViews in slots 1 to 3
     * and the root in slot 0 are not listed.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.imageView13, 4);
        sViewsWithIds.put(R.id.view, 5);
        sViewsWithIds.put(R.id.live_icon, 6);
        sViewsWithIds.put(R.id.imageView14, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * The array has 8 slots, 0 for the root up to 7.
     */
    public ItemChannelListPlayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemChannelListPlayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[5]
            );
        // Clears tags on the root and the three TextViews with binding expressions; the image
        // views and the plain View keep theirs.
        this.channelNumber.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textView13.setTag(null);
        this.textView14.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Overwrites the flags with 0x10 (bit 4). Bit 4 is in every mask, so the next pass rewrites
     * all three TextViews.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any bit is set; the field starts as all ones.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 41 is accepted; other ids return false. A value of the wrong type makes the
     * cast throw.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 41: model
        if (41 == variableId) {
            setModel((br.com.fenvitia.jshtv.models.adapters.ItemChannelListPlayerModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable br.com.fenvitia.jshtv.models.adapters.ItemChannelListPlayerModel Model) {
        // Attaches a listener to the new model in slot 0, so its notifications reach
        // onFieldChange. Bit 0, set next, is in every mask.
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
        // Only registration slot 0 exists; any other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeModel((br.com.fenvitia.jshtv.models.adapters.ItemChannelListPlayerModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps ids 13, 68 and 3 to bits 1, 2 and 3; fieldId 0 sets bit 0, which refreshes all three
     * views. Any other id returns false.
     */
    private boolean onChangeModel(br.com.fenvitia.jshtv.models.adapters.ItemChannelListPlayerModel Model, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 13) {
            // model.channelNum
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 68) {
            // model.title
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 3) {
            // model.actualProgramme
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and zeroes the flags in a single locked step, so a change during the pass
        // schedules another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelActualProgramme = null;
        java.lang.String modelTitle = null;
        java.lang.String channelNumberJavaLangInt = null;
        int modelChannelNum = 0;
        // With a null model, both strings stay null and the channel number stays 0.
        br.com.fenvitia.jshtv.models.adapters.ItemChannelListPlayerModel model = mModel;

        if ((dirtyFlags & 0x1fL) != 0) {
            // Each mask is bit 0, plus bit 4, plus the property's own bit; for example, 0x19 = 0x1
            // + 0x8 + 0x10 for actualProgramme.
            if ((dirtyFlags & 0x19L) != 0) {
                    if (model != null) {
                        // read model.actualProgramme
                        modelActualProgramme = model.getActualProgramme();
                    }
            }
            if ((dirtyFlags & 0x15L) != 0) {
                    if (model != null) {
                        // read model.title
                        modelTitle = model.getTitle();
                    }
            }
            // The concatenation runs even when model is null. A channelNum of 12 becomes "12", but
            // a null model yields "0", and that text is written to channelNumber.
            if ((dirtyFlags & 0x13L) != 0) {
                    if (model != null) {
                        // read model.channelNum
                        modelChannelNum = model.getChannelNum();
                    }


                    // read (model.channelNum)+("")
                    channelNumberJavaLangInt = (modelChannelNum)+("");
            }
        }
        // Writes reuse the read masks, so each view is set only in a pass where its value was just
        // computed.
        if ((dirtyFlags & 0x13L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.channelNumber, channelNumberJavaLangInt);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView13, modelActualProgramme);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView14, modelTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): model.channelNum
        flag 2 (0x4L): model.title
        flag 3 (0x8L): model.actualProgramme
        flag 4 (0x10L): null
    flag mapping end*/
}
