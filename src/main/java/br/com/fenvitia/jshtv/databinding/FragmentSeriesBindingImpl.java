/*
 * Finds the layout's views in one pass and keeps five tile labels in step with an observable
 * SeriesFragmentModel. setModel and the model's change callbacks never touch views: they set bits
 * in mDirtyFlags under a lock and ask for a rebind. executeBindings later takes and clears those
 * bits, reads only the titles whose bits are set, and writes them into their labels. The masks
 * there depend on the bit layout in the flag mapping, so a new bound label needs its own bit added
 * to every mask it affects.
 */
package br.com.fenvitia.jshtv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.fenvitia.jshtv.R;

/**
 * Written by hand in place of the data-binding compiler's output: binds a SeriesFragmentModel,
 * titleTile1, 2, 4, 5 and 6 into the labels of the same tiles. Tile7's label is written by
 * SeriesFragment itself.
 */
public class FragmentSeriesBindingImpl extends FragmentSeriesBinding {

    /**
     * There are no included layouts, so there are no child bindings to run or to ask about pending
     * work.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Each slot must be unique, below the 22 given to mapBindings, and equal to the index the
     * constructor reads.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The value is the slot in the bindings array. Slots 1 to 5 hold the bound labels, and
        // slots 6 to 21 hold views that are looked up only by id.
        sViewsWithIds.put(R.id.guideline6, 6);
        sViewsWithIds.put(R.id.tile1, 7);
        sViewsWithIds.put(R.id.tile1_image, 8);
        sViewsWithIds.put(R.id.tile2, 9);
        sViewsWithIds.put(R.id.tile2_image, 10);
        sViewsWithIds.put(R.id.tile3, 11);
        // slideshow lands at slot 12, between tile3 and tile4, and the constructor reads
        // bindings[12] for it, so the two must change together.
        sViewsWithIds.put(R.id.slideshow, 12);
        sViewsWithIds.put(R.id.tile4, 13);
        sViewsWithIds.put(R.id.tile4_image, 14);
        sViewsWithIds.put(R.id.tile5, 15);
        sViewsWithIds.put(R.id.tile5_image, 16);
        sViewsWithIds.put(R.id.tile6, 17);
        sViewsWithIds.put(R.id.tile6_image, 18);
        sViewsWithIds.put(R.id.tile7, 19);
        sViewsWithIds.put(R.id.tile7_image, 20);
        // tile7_label sits in the id-only range at slot 21, so executeBindings has no step that
        // writes it.
        sViewsWithIds.put(R.id.tile7_label, 21);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentSeriesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings runs inside the this(...) argument because nothing may come before that
        // call; it fills a 22-slot array from the view tree.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private FragmentSeriesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observed objects: only the model, at local field 0. The casts follow
        // the parent constructor's order. For example, tile4Label is bindings[3], because tile3
        // has no bound label and slots 1 to 5 go to tiles 1, 2, 4, 5 and 6.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (com.smarteist.autoimageslider.SliderView) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.TextView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.TextView) bindings[21]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tags that mapBindings used to find the root and the bound labels.
        this.mboundView0.setTag(null);
        this.tile1Label.setTag(null);
        this.tile2Label.setTag(null);
        this.tile4Label.setTag(null);
        this.tile5Label.setTag(null);
        this.tile6Label.setTag(null);
        // Links this binding to the root view so it can later be looked up from that view.
        setRootTag(root);
        // Comes last, once every field is set: it marks all labels dirty and schedules the first
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The same lock guards every write to mDirtyFlags in setModel, onChangeModel and
        // executeBindings.
        synchronized(this) {
                // Bit 6 belongs to no property. Every read and setText mask includes it, so
                // setting only this bit refreshes all five labels.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // With no included layouts, a set bit is the only sign of pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id but 41, so the caller can tell this layout has no such
        // variable. A value of another type under 41 throws ClassCastException at the cast.
        boolean variableSet = true;
        // 41: model
        if (41 == variableId) {
            setModel((br.com.fenvitia.jshtv.models.fragments.SeriesFragmentModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable br.com.fenvitia.jshtv.models.fragments.SeriesFragmentModel Model) {
        // Moves the change listener from the old model to the new one at local field 0, so the
        // model's property changes reach onFieldChange; null just drops the old listener.
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized(this) {
            // Bit 0 is in all five masks, so a new or null model rewrites every bound label.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the model, is registered; any other id returns false and triggers no
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeModel((br.com.fenvitia.jshtv.models.fragments.SeriesFragmentModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a model property id to its dirty bit. Returning true asks for a rebind; an unknown id
     * returns false and leaves the labels as they are.
     */
    private boolean onChangeModel(br.com.fenvitia.jshtv.models.fragments.SeriesFragmentModel Model, int fieldId) {
        // 0: whole model
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 69) {
            // model.titleTile1
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 71) {
            // model.titleTile2
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 73) {
            // model.titleTile4
            synchronized(this) {
                    // Example: a titleTile4 change sets 0x8, which among the masks only 0x49
                    // contains, so only tile4Label is read and rewritten.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 74) {
            // model.titleTile5
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 75) {
            // model.titleTile6
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step. A change that arrives while labels are
        // being written then sets fresh bits and gets its own pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelTitleTile1 = null;
        java.lang.String modelTitleTile2 = null;
        java.lang.String modelTitleTile4 = null;
        java.lang.String modelTitleTile5 = null;
        java.lang.String modelTitleTile6 = null;
        // Read once, so this pass uses one model throughout even if setModel runs meanwhile.
        br.com.fenvitia.jshtv.models.fragments.SeriesFragmentModel model = mModel;

        // Each inner mask combines bit 0 (new model), the label's own bit and bit 6
        // (invalidateAll); e.g. 0x43 is 0x1 + 0x2 + 0x40 for tile 1.
        if ((dirtyFlags & 0x7fL) != 0) {
            if ((dirtyFlags & 0x43L) != 0) {
                    // With no model the title stays null, and the setText below then gives the
                    // label null text.
                    if (model != null) {
                        // read model.titleTile1
                        modelTitleTile1 = model.getTitleTile1();
                    }
            }
            if ((dirtyFlags & 0x45L) != 0) {
                    if (model != null) {
                        // read model.titleTile2
                        modelTitleTile2 = model.getTitleTile2();
                    }
            }
            if ((dirtyFlags & 0x49L) != 0) {
                    if (model != null) {
                        // read model.titleTile4
                        modelTitleTile4 = model.getTitleTile4();
                    }
            }
            if ((dirtyFlags & 0x51L) != 0) {
                    if (model != null) {
                        // read model.titleTile5
                        modelTitleTile5 = model.getTitleTile5();
                    }
            }
            if ((dirtyFlags & 0x61L) != 0) {
                    if (model != null) {
                        // read model.titleTile6
                        modelTitleTile6 = model.getTitleTile6();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x43L) != 0) {

            // Views are written outside the lock, so model callbacks are not held up by view work.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tile1Label, modelTitleTile1);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tile2Label, modelTitleTile2);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tile4Label, modelTitleTile4);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tile5Label, modelTitleTile5);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tile6Label, modelTitleTile6);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): model.titleTile1
        flag 2 (0x4L): model.titleTile2
        flag 3 (0x8L): model.titleTile4
        flag 4 (0x10L): model.titleTile5
        flag 5 (0x20L): model.titleTile6
        flag 6 (0x40L): null
    flag mapping end*/
}
