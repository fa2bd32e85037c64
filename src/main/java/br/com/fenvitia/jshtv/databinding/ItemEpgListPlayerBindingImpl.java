/*
 * Binds one programme-guide row to its observable model with the androidx data binding library.
 * The title and schedule strings go into two text views, and the playing flag shows or hides an
 * image. Setting the model or a change to one of its properties ORs a bit into mDirtyFlags and
 * requests a rebind. executeBindings later takes and clears those bits and refreshes only the
 * views whose masks they hit. Bit 0x10 stands for a full refresh and appears in every mask.
 */
package br.com.fenvitia.jshtv.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import br.com.fenvitia.jshtv.R;

public class ItemEpgListPlayerBindingImpl extends ItemEpgListPlayerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only imageView17 is found by id; it receives no bound value and lands in slot 4. The
        // root and the three bound views are found through their binding tags in slots 0 to 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageView17, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemEpgListPlayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and returns 5 views, indexed by the slots the
        // private constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemEpgListPlayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed objects, and the model is the only one, in slot 0.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the binding markers the layout put in the view tags, now that mapBindings has
        // used them. setRootTag then ties this binding to root.
        this.imageView16.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textView15.setTag(null);
        this.textView16.setTag(null);
        setRootTag(root);
        // Queues a first full bind so the views are filled even if setModel is never called. With
        // a null model that gives empty texts and an invisible image.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough because the single 0x10 bit is in every mask
                // executeBindings tests.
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

    /**
     * Returns false for any id but 41, so the caller learns this layout has no such variable. A
     * value of the wrong type fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 41: model
        if (41 == variableId) {
            setModel((br.com.fenvitia.jshtv.models.adapters.ItemEpgListPlayerModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable br.com.fenvitia.jshtv.models.adapters.ItemEpgListPlayerModel Model) {
        // Moves the slot 0 observer onto the new model, so its later property changes arrive
        // through onFieldChange.
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Bit 0x1 is in all three masks, so a new model refreshes every view.
        // notifyPropertyChanged then tells observers of this binding that variable 41 changed.
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModel((br.com.fenvitia.jshtv.models.adapters.ItemEpgListPlayerModel) object, fieldId);
        }
        return false;
    }
    /**
     * Returning true makes the library request a rebind. A field id not listed here returns false
     * and changes nothing.
     */
    private boolean onChangeModel(br.com.fenvitia.jshtv.models.adapters.ItemEpgListPlayerModel Model, int fieldId) {
        // 0: whole model
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 68: model.title
        else if (fieldId == 68) {
            // The title bit 0x2 only falls in mask 0x13, so a title change rewrites textView15
            // alone.
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // 46: model.playing
        else if (fieldId == 46) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // 48: model.schedule
        else if (fieldId == 48) {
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
            // Takes and clears the bits under the lock, so a change arriving while views are being
            // set raises bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelTitle = null;
        java.lang.String modelSchedule = null;
        int androidxDatabindingViewDataBindingSafeUnboxModelPlayingViewVISIBLEViewINVISIBLE = 0;
        // Reads mModel once so every view in this pass comes from the same model, even if setModel
        // runs meanwhile.
        br.com.fenvitia.jshtv.models.adapters.ItemEpgListPlayerModel model = mModel;
        boolean modelPlaying = false;

        // Mask 0x1f covers the five defined bits. Each inner block reads a property only when its
        // own bit, the model bit or the full-refresh bit is set.
        if ((dirtyFlags & 0x1fL) != 0) {


            if (((dirtyFlags & 0x13L) != 0)) {

                    if (model != null) {
                        // read model.title
                        modelTitle = model.getTitle();
                    }
            }
            if (((dirtyFlags & 0x19L) != 0)) {

                    if (model != null) {
                        // read model.schedule
                        modelSchedule = model.getSchedule();
                    }
            }
            // Example: only playing changed, so dirtyFlags is 0x4. 0x4 & 0x15 is nonzero and
            // playing is read, while 0x13 and 0x19 give zero and both texts stay as they are.
            if (((dirtyFlags & 0x15L) != 0)) {

                    if (model != null) {
                        // read model.playing
                        modelPlaying = model.isPlaying();
                    }
                if((dirtyFlags & 0x15L) != 0) {
                    if(modelPlaying) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(model.playing) ? View.VISIBLE : View.INVISIBLE
                    androidxDatabindingViewDataBindingSafeUnboxModelPlayingViewVISIBLEViewINVISIBLE = (androidx.databinding.ViewDataBinding.safeUnbox(modelPlaying))? android.view.View.VISIBLE: android.view.View.INVISIBLE;
            }
        }
        // batch finished
        if ((dirtyFlags & 0x15L) != 0) {

            // INVISIBLE rather than GONE keeps the image's space in the layout when the programme
            // is not playing.
            this.imageView16.setVisibility(androidxDatabindingViewDataBindingSafeUnboxModelPlayingViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            // A null model leaves modelTitle null, and the text view then shows empty text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView15, modelTitle);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView16, modelSchedule);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): model.title
        flag 2 (0x4L): model.playing
        flag 3 (0x8L): model.schedule
        flag 4 (0x10L): null
        flag 5 (0x20L): model.playing ? View.VISIBLE : View.INVISIBLE
        flag 6 (0x40L): model.playing ? View.VISIBLE : View.INVISIBLE
    flag mapping end*/
}
