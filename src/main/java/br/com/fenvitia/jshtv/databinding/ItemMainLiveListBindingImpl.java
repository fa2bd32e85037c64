/*
 * Binds one live-channel row to its observable model with the androidx data binding library. The
 * channel name and the current programme go into two text views, and the icon URL is handed to the
 * model class's static loadIcon together with imageView10. Setting the model or a change to one of
 * its properties ORs a bit into mDirtyFlags and requests a rebind. executeBindings takes and
 * clears the bits and touches only the views whose masks they hit. Bit 0x10 forces a full refresh
 * and appears in every mask.
 */
package br.com.fenvitia.jshtv.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import br.com.fenvitia.jshtv.R;

public class ItemMainLiveListBindingImpl extends ItemMainLiveListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // guideline is found by id into slot 4 and takes no bound value. The other views are found
        // through their binding tags.
        sViewsWithIds.put(R.id.guideline, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemMainLiveListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns 5 views, indexed by the slots the private constructor casts and
        // passes up.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemMainLiveListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the binding markers left in the view tags once mapBindings has used them to find
        // the views.
        this.imageView10.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textView2.setTag(null);
        this.textViewEpg.setTag(null);
        setRootTag(root);
        // Queues the first full bind even before any model is set. A null model then passes a null
        // URL to loadIcon and leaves both texts empty.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The single 0x10 bit suffices because masks 0x13, 0x15 and 0x19 all contain it.
                mDirtyFlags = 0x10L;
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
        // Only id 41 is accepted; any other id returns false so the caller knows this layout lacks
        // that variable.
        boolean variableSet = true;
        // 41: model
        if (41 == variableId) {
            setModel((br.com.fenvitia.jshtv.models.adapters.ItemMainLiveListModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable br.com.fenvitia.jshtv.models.adapters.ItemMainLiveListModel Model) {
        // Re-points the slot 0 observer at the new model, so its property changes reach
        // onFieldChange.
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized(this) {
            // 0x1 is in every mask, so a new model refreshes the icon and both texts.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModel((br.com.fenvitia.jshtv.models.adapters.ItemMainLiveListModel) object, fieldId);
        }
        return false;
    }
    /**
     * Each known property id sets one bit and returns true, which makes the library request a
     * rebind. Unknown ids return false.
     */
    private boolean onChangeModel(br.com.fenvitia.jshtv.models.adapters.ItemMainLiveListModel Model, int fieldId) {
        // 0: whole model
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 38: model.iconUrl
        else if (fieldId == 38) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // 42: model.name
        else if (fieldId == 42) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // 3: model.actualProgramme
        else if (fieldId == 3) {
            // The actualProgramme bit 0x8 only hits mask 0x19, so textViewEpg alone is rewritten.
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock; bits set during this pass wait for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelName = null;
        java.lang.String modelActualProgramme = null;
        java.lang.String modelIconUrl = null;
        br.com.fenvitia.jshtv.models.adapters.ItemMainLiveListModel model = mModel;

        if ((dirtyFlags & 0x1fL) != 0) {


            // Example: the name changes, so dirtyFlags is 0x4. 0x4 & 0x15 is nonzero and the name
            // is read, while 0x19 and 0x13 give zero and neither the programme text nor the icon
            // is touched.
            if (((dirtyFlags & 0x15L) != 0)) {

                    if (model != null) {
                        // read model.name
                        modelName = model.getName();
                    }
            }
            if (((dirtyFlags & 0x19L) != 0)) {

                    if (model != null) {
                        // read model.actualProgramme
                        modelActualProgramme = model.getActualProgramme();
                    }
            }
            if (((dirtyFlags & 0x13L) != 0)) {

                    if (model != null) {
                        // read model.iconUrl
                        modelIconUrl = model.getIconUrl();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x13L) != 0) {

            // loadIcon runs whenever the icon, model or full-refresh bit is set, even if the URL
            // string is the same as before.
            br.com.fenvitia.jshtv.models.adapters.ItemMainLiveListModel.loadIcon(this.imageView10, modelIconUrl);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView2, modelName);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // A null programme string shows as empty text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewEpg, modelActualProgramme);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): model.iconUrl
        flag 2 (0x4L): model.name
        flag 3 (0x8L): model.actualProgramme
        flag 4 (0x10L): null
    flag mapping end*/
}
