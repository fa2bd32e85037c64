/*
 * Binds a fragment layout to a SoapFragmentModel so that nine tile labels show the model's tile
 * titles. The constructor maps the inflated view tree into an array, passes the views to the
 * superclass and calls invalidateAll to schedule a first bind. mDirtyFlags records what changed:
 * setModel and the model's property notifications each set a bit. executeBindings takes and clears
 * those bits under the object's lock, re-reads only the titles whose masks match, and pushes them
 * into their TextViews. Bits 0 and 10 are in every mask, so a new model or a full invalidation
 * refreshes all nine labels.
 */
package br.com.fenvitia.jshtv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.fenvitia.jshtv.R;

public class FragmentSoapBindingImpl extends FragmentSoapBinding {

    /**
     * There are no included sub-layouts, so null is handed to mapBindings as the includes table.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its slot in the bindings array for views that have an id but no binding
     * expression. The root (slot 0) and the nine bound labels (slots 1 to 9) are not listed.
     * tile6_label (slot 25) is listed, so it is looked up by id and never receives text.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.guideline4, 10);
        sViewsWithIds.put(R.id.guideline14, 11);
        sViewsWithIds.put(R.id.guideline15, 12);
        sViewsWithIds.put(R.id.tile1, 13);
        sViewsWithIds.put(R.id.tile1_image, 14);
        sViewsWithIds.put(R.id.tile2, 15);
        sViewsWithIds.put(R.id.tile2_image, 16);
        sViewsWithIds.put(R.id.tile3, 17);
        sViewsWithIds.put(R.id.tile3_image, 18);
        sViewsWithIds.put(R.id.tile4, 19);
        sViewsWithIds.put(R.id.tile4_image, 20);
        sViewsWithIds.put(R.id.tile5, 21);
        sViewsWithIds.put(R.id.tile5_image, 22);
        sViewsWithIds.put(R.id.tile6, 23);
        sViewsWithIds.put(R.id.tile6_image, 24);
        sViewsWithIds.put(R.id.tile6_label, 25);
        sViewsWithIds.put(R.id.tile7, 26);
        sViewsWithIds.put(R.id.tile7_image, 27);
        sViewsWithIds.put(R.id.tile8, 28);
        sViewsWithIds.put(R.id.tile8_image, 29);
        sViewsWithIds.put(R.id.tile9, 30);
        sViewsWithIds.put(R.id.tile9_image, 31);
        sViewsWithIds.put(R.id.tile11, 32);
        sViewsWithIds.put(R.id.tile11_image, 33);
        sViewsWithIds.put(R.id.tile10, 34);
        sViewsWithIds.put(R.id.slideshow, 35);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * mapBindings walks root and fills a 36-slot array, one slot for each index 0 to 35 used
     * below, which the private constructor then unpacks.
     */
    public FragmentSoapBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 36, sIncludes, sViewsWithIds));
    }
    private FragmentSoapBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views are passed in the superclass's parameter order, not slot order; for example, slot
        // 11 goes first and slot 10 third. The leading 1 is the count of observable registrations,
        // which matches the single slot 0 that setModel uses.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.Guideline) bindings[11]
            , (androidx.constraintlayout.widget.Guideline) bindings[12]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (com.smarteist.autoimageslider.SliderView) bindings[35]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[34]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[32]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[21]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.TextView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[23]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[26]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.TextView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[28]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[30]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.TextView) bindings[8]
            );
        // Slot 0 is the root ConstraintLayout; this class keeps it because it is not among the
        // superclass arguments.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Tags are cleared only on views that carry a binding expression, the root and the nine
        // labels; views found by id keep their tags.
        this.mboundView0.setTag(null);
        this.tile11Label.setTag(null);
        this.tile1Label.setTag(null);
        this.tile2Label.setTag(null);
        this.tile3Label.setTag(null);
        this.tile4Label.setTag(null);
        this.tile5Label.setTag(null);
        this.tile7Label.setTag(null);
        this.tile8Label.setTag(null);
        this.tile9Label.setTag(null);
        // Associates this binding with root so that it can later be looked up from the view.
        setRootTag(root);
        // This must come last, after every field is assigned, because it requests a pass that
        // reads those fields.
        invalidateAll();
    }

    /**
     * Overwrites, rather than ORs, the flags with 0x400 (bit 10). Bit 10 is in every mask in
     * executeBindings, so the next pass rewrites all nine labels even when no model is set.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x400L;
        }
        // Called outside the lock; requestRebind schedules executeBindings instead of running it
        // here.
        requestRebind();
    }

    /**
     * Returns true while any bit is set. The field starts as all ones, so this is true until the
     * first pass zeroes it.
     */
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
     * Only variable id 41 is accepted; any other id returns false and changes nothing. A value of
     * another type makes the cast throw ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 41: model
        if (41 == variableId) {
            setModel((br.com.fenvitia.jshtv.models.fragments.SoapFragmentModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * updateRegistration(0, Model) attaches a listener to the new model in slot 0 and detaches the
     * old one, so the model's notifications arrive in onFieldChange with localFieldId 0. Setting
     * bit 0 afterwards marks every label for the next pass.
     */
    @Override
    public void setModel(@Nullable br.com.fenvitia.jshtv.models.fragments.SoapFragmentModel Model) {
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    /**
     * Notifications are routed by registration slot; only slot 0 exists, so any other slot returns
     * false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModel((br.com.fenvitia.jshtv.models.fragments.SoapFragmentModel) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property id into a dirty bit; returning true asks for a rebind. fieldId 0 stands for
     * all properties and sets bit 0, which refreshes every label. Bits follow the flag table
     * below, not the id order: for example, id 70 (titleTile11) sets bit 9. An id not listed here
     * returns false and marks nothing.
     */
    private boolean onChangeModel(br.com.fenvitia.jshtv.models.fragments.SoapFragmentModel Model, int fieldId) {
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
        else if (fieldId == 72) {
            // model.titleTile3
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 73) {
            // model.titleTile4
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 74) {
            // model.titleTile5
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 76) {
            // model.titleTile7
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 77) {
            // model.titleTile8
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 78) {
            // model.titleTile9
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 70) {
            // model.titleTile11
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies and zeroes the flags in a single synchronized block, so a change that arrives during
     * this pass sets a fresh bit and triggers another pass rather than being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelTitleTile9 = null;
        java.lang.String modelTitleTile8 = null;
        java.lang.String modelTitleTile5 = null;
        java.lang.String modelTitleTile4 = null;
        java.lang.String modelTitleTile7 = null;
        java.lang.String modelTitleTile1 = null;
        java.lang.String modelTitleTile3 = null;
        java.lang.String modelTitleTile2 = null;
        java.lang.String modelTitleTile11 = null;
        // mModel is read once into a local. With a null model every title stays null, and null is
        // passed to setText.
        br.com.fenvitia.jshtv.models.fragments.SoapFragmentModel model = mModel;

        // 0x7ff covers bits 0 to 10, every bit this binding uses. When none is set, nothing is
        // read or written.
        if ((dirtyFlags & 0x7ffL) != 0) {
            // Each mask is bit 0 (model replaced), plus bit 10 (invalidateAll), plus that title's
            // own bit; here 0x501 = 0x1 + 0x100 + 0x400. Example: a notification for id 71 sets
            // only 0x4. Then 0x4 & 0x501 is 0, so titleTile9 is not read, while the 0x405 mask
            // below matches and tile2Label is refreshed.
            if ((dirtyFlags & 0x501L) != 0) {
                    if (model != null) {
                        // read model.titleTile9
                        modelTitleTile9 = model.getTitleTile9();
                    }
            }
            if ((dirtyFlags & 0x481L) != 0) {
                    if (model != null) {
                        // read model.titleTile8
                        modelTitleTile8 = model.getTitleTile8();
                    }
            }
            if ((dirtyFlags & 0x421L) != 0) {
                    if (model != null) {
                        // read model.titleTile5
                        modelTitleTile5 = model.getTitleTile5();
                    }
            }
            if ((dirtyFlags & 0x411L) != 0) {
                    if (model != null) {
                        // read model.titleTile4
                        modelTitleTile4 = model.getTitleTile4();
                    }
            }
            if ((dirtyFlags & 0x441L) != 0) {
                    if (model != null) {
                        // read model.titleTile7
                        modelTitleTile7 = model.getTitleTile7();
                    }
            }
            if ((dirtyFlags & 0x403L) != 0) {
                    if (model != null) {
                        // read model.titleTile1
                        modelTitleTile1 = model.getTitleTile1();
                    }
            }
            if ((dirtyFlags & 0x409L) != 0) {
                    if (model != null) {
                        // read model.titleTile3
                        modelTitleTile3 = model.getTitleTile3();
                    }
            }
            if ((dirtyFlags & 0x405L) != 0) {
                    if (model != null) {
                        // read model.titleTile2
                        modelTitleTile2 = model.getTitleTile2();
                    }
            }
            if ((dirtyFlags & 0x601L) != 0) {
                    if (model != null) {
                        // read model.titleTile11
                        modelTitleTile11 = model.getTitleTile11();
                    }
            }
        }
        // Each write reuses its read mask, so a label is set only in the pass where its title was
        // fetched. Otherwise the local would still be null and would blank the label.
        if ((dirtyFlags & 0x601L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tile11Label, modelTitleTile11);
        }
        if ((dirtyFlags & 0x403L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tile1Label, modelTitleTile1);
        }
        if ((dirtyFlags & 0x405L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tile2Label, modelTitleTile2);
        }
        if ((dirtyFlags & 0x409L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tile3Label, modelTitleTile3);
        }
        if ((dirtyFlags & 0x411L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tile4Label, modelTitleTile4);
        }
        if ((dirtyFlags & 0x421L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tile5Label, modelTitleTile5);
        }
        if ((dirtyFlags & 0x441L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tile7Label, modelTitleTile7);
        }
        if ((dirtyFlags & 0x481L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tile8Label, modelTitleTile8);
        }
        if ((dirtyFlags & 0x501L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tile9Label, modelTitleTile9);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): model.titleTile1
        flag 2 (0x4L): model.titleTile2
        flag 3 (0x8L): model.titleTile3
        flag 4 (0x10L): model.titleTile4
        flag 5 (0x20L): model.titleTile5
        flag 6 (0x40L): model.titleTile7
        flag 7 (0x80L): model.titleTile8
        flag 8 (0x100L): model.titleTile9
        flag 9 (0x200L): model.titleTile11
        flag 10 (0x400L): null
    flag mapping end*/
}
