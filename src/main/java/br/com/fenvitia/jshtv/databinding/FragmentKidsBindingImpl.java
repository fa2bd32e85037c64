/*
 * Holds the views of the kids screen, a grid of tiles that each pair a container with an image and
 * a label, and keeps the dirty-flag bookkeeping every binding needs. The constructor finds the
 * views through the id table, hands them to the parent class and schedules a first pass. Model
 * changes and invalidateAll only set flags; executeBindings clears them, and no view is written.
 */
package br.com.fenvitia.jshtv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.fenvitia.jshtv.R;

/**
 * Written by hand in place of the data-binding compiler's output. fragment_kids binds no
 * expression: KidsFragment writes the labels and posters itself, so the model is only held.
 */
public class FragmentKidsBindingImpl extends FragmentKidsBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // mapBindings looks up each id here and stores its view at the given slot of the bindings
        // array; slot 0 is the root. For tile5, only the container is listed.
        sViewsWithIds.put(R.id.guideline7, 1);
        sViewsWithIds.put(R.id.tile1, 2);
        sViewsWithIds.put(R.id.tile1_image, 3);
        sViewsWithIds.put(R.id.tile1_label, 4);
        sViewsWithIds.put(R.id.tile2, 5);
        sViewsWithIds.put(R.id.tile2_image, 6);
        sViewsWithIds.put(R.id.tile2_label, 7);
        sViewsWithIds.put(R.id.tile3, 8);
        sViewsWithIds.put(R.id.tile3_image, 9);
        sViewsWithIds.put(R.id.tile3_label, 10);
        sViewsWithIds.put(R.id.tile4, 11);
        sViewsWithIds.put(R.id.tile4_image, 12);
        sViewsWithIds.put(R.id.tile4_label, 13);
        sViewsWithIds.put(R.id.tile5, 14);
        sViewsWithIds.put(R.id.tile6, 15);
        sViewsWithIds.put(R.id.tile6_image, 16);
        sViewsWithIds.put(R.id.tile6_label, 17);
        sViewsWithIds.put(R.id.tile7, 18);
        sViewsWithIds.put(R.id.tile7_image, 19);
        sViewsWithIds.put(R.id.tile7_label, 20);
        sViewsWithIds.put(R.id.tile8, 21);
        sViewsWithIds.put(R.id.tile8_image, 22);
        sViewsWithIds.put(R.id.tile8_label, 23);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentKidsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 23 (tile8_label) is the highest, so the count is 24.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private FragmentKidsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is how many observables this binding can register, matching case 0 of
        // onFieldChange. The casts run through slots 1 to 23 in the order of the id table; a view
        // whose class differs from its cast fails here with ClassCastException.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.Guideline) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[21]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.TextView) bindings[23]
            );
        // Slot 0 is the root. Clearing its tag and then calling setRootTag stores this binding on
        // the root, so DataBindingUtil.getBinding(root) returns it.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so hasPendingBindings stays true until it runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 1 marks a full pass. executeBindings tests no flag, so the pass only clears
                // it.
                mDirtyFlags = 0x2L;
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
            setModel((br.com.fenvitia.jshtv.models.fragments.KidsFragmentModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable br.com.fenvitia.jshtv.models.fragments.KidsFragmentModel Model) {
        // Only the reference is kept. No observable is registered, no flag is set and no rebind is
        // requested, so setting the model schedules no pass.
        this.mModel = Model;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModel((br.com.fenvitia.jshtv.models.fragments.KidsFragmentModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModel(br.com.fenvitia.jshtv.models.fragments.KidsFragmentModel Model, int fieldId) {
        // Id 0 (BR._all) means the whole observable changed and sets flag 0. Any other property id
        // returns false, which requests no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are read and reset under the lock, so a change arriving during this pass marks
        // a new one. With no expressions, there is nothing more to do.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): null
    flag mapping end*/
}
