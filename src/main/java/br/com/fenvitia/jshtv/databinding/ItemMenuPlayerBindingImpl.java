/*
 * Binds one player-menu entry to its observable model with the androidx data binding library. It
 * sets the icon image and its visibility, the name text with its visibility and colour, and a
 * click listener on the whole row. Seven model-side bits in mDirtyFlags record what changed.
 * executeBindings takes and clears them, then adds branch bits to its local copy for each
 * conditional, so later blocks know which operand to read. Clicks on relativeLayout go through
 * mCallback1 to _internalCallbackOnClick, which calls menuClick on whatever model is set at that
 * moment.
 */
package br.com.fenvitia.jshtv.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import br.com.fenvitia.jshtv.R;

public class ItemMenuPlayerBindingImpl extends ItemMenuPlayerBinding implements br.com.fenvitia.jshtv.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // imageView19 is reached by id into slot 3 and gets no bound value.
        sViewsWithIds.put(R.id.imageView19, 3);
    }
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public ItemMenuPlayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns 4 views: the row layout at 0, icon at 1, text at 2 and imageView19
        // at 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemMenuPlayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            );
        this.icon.setTag(null);
        this.relativeLayout.setTag(null);
        this.text.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new br.com.fenvitia.jshtv.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 is the full-refresh bit. It is also the only bit that attaches the click
                // listener, so the listener is set in full passes only.
                mDirtyFlags = 0x80L;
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
        // Only variable id 41 maps to the model; anything else returns false.
        boolean variableSet = true;
        // 41: model
        if (41 == variableId) {
            setModel((br.com.fenvitia.jshtv.models.adapters.ItemMenuPlayerModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable br.com.fenvitia.jshtv.models.adapters.ItemMenuPlayerModel Model) {
        // Re-points the slot 0 observer at the new model so its property changes reach
        // onFieldChange.
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized(this) {
            // Bit 0x1 is in every view mask (0x83, 0x8f, 0x91, 0xa1, 0xc5), so a new model
            // refreshes all views. It does not reattach the click listener, which needs 0x80.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModel((br.com.fenvitia.jshtv.models.adapters.ItemMenuPlayerModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each observed property id to one bit and returns true so a rebind is requested. Unknown
     * ids return false. The focused bit 0x4 feeds two masks, the image resource and the text
     * colour.
     */
    private boolean onChangeModel(br.com.fenvitia.jshtv.models.adapters.ItemMenuPlayerModel Model, int fieldId) {
        // 0: whole model
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 26: model.icon
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // 22: model.focused
        else if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // 27: model.iconFocused
        else if (fieldId == 27) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // 42: model.name
        else if (fieldId == 42) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // 53: model.showName
        else if (fieldId == 53) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // 51: model.selected
        else if (fieldId == 51) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock; bits raised during this pass are kept for the next
        // one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean modelFocused = false;
        int androidxDatabindingViewDataBindingSafeUnboxModelIcon = 0;
        int colorColor_c4c4c4ColorWhite = 0;
        boolean modelSelected = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxModelSelected = false;
        java.lang.String modelName = null;
        int modelIconFocused = 0;
        boolean modelShowName = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxModelShowName = false;
        int modelIcon = 0;
        int androidxDatabindingViewDataBindingSafeUnboxModelShowNameViewVISIBLEViewVISIBLE = 0;
        int modelFocusedModelIconFocusedModelIcon = 0;
        // One read of mModel keeps every view in this pass consistent with the same model.
        br.com.fenvitia.jshtv.models.adapters.ItemMenuPlayerModel model = mModel;
        boolean androidxDatabindingViewDataBindingSafeUnboxModelFocused = false;
        int androidxDatabindingViewDataBindingSafeUnboxModelIconViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0xffL) != 0) {


            // Mask 0x8f means the model, icon, focused, iconFocused or full-refresh bit is set.
            // The image resource depends on focused, so focused is read first.
            if (((dirtyFlags & 0x8fL) != 0)) {

                    if (model != null) {
                        // read model.focused
                        modelFocused = model.isFocused();
                    }
                // Records which operand the focused ternary needs: 0x200 selects iconFocused and
                // 0x100 selects icon. The blocks after the batch test these bits to read only that
                // operand.
                if((dirtyFlags & 0x8fL) != 0) {
                    if(modelFocused) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }



                        // read androidx.databinding.ViewDataBinding.safeUnbox(model.focused)
                        androidxDatabindingViewDataBindingSafeUnboxModelFocused = androidx.databinding.ViewDataBinding.safeUnbox(modelFocused);
            }
            // Icon visibility: an icon id of 0 means no image, so the view becomes GONE and takes
            // no space. Any nonzero id makes it VISIBLE.
            if (((dirtyFlags & 0x83L) != 0)) {

                    if (model != null) {
                        // read model.icon
                        modelIcon = model.getIcon();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(model.icon)
                    androidxDatabindingViewDataBindingSafeUnboxModelIcon = androidx.databinding.ViewDataBinding.safeUnbox(modelIcon);
                if((dirtyFlags & 0x83L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxModelIcon != 0) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(model.icon) != 0
                    androidxDatabindingViewDataBindingSafeUnboxModelIconViewVISIBLEViewGONE = (androidx.databinding.ViewDataBinding.safeUnbox(androidxDatabindingViewDataBindingSafeUnboxModelIcon) != 0) ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if (((dirtyFlags & 0x91L) != 0)) {

                    if (model != null) {
                        // read model.name
                        modelName = model.getName();
                    }
            }
            if (((dirtyFlags & 0xa1L) != 0)) {

                    if (model != null) {
                        // read model.showName
                        modelShowName = model.isShowName();
                    }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(model.showName)
                        androidxDatabindingViewDataBindingSafeUnboxModelShowName = androidx.databinding.ViewDataBinding.safeUnbox(modelShowName);
                if((dirtyFlags & 0xa1L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxModelShowName) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }


                    // the name stays visible whatever model.showName is
                    androidxDatabindingViewDataBindingSafeUnboxModelShowNameViewVISIBLEViewVISIBLE = android.view.View.VISIBLE;
            }
            // Text colour depends on selected or focused, mask 0xc5. Here selected is read, and
            // 0x2000 is recorded for true or 0x1000 for false.
            if (((dirtyFlags & 0xc5L) != 0)) {

                    if (model != null) {
                        // read model.selected
                        modelSelected = model.isSelected();
                    }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(model.selected)
                        androidxDatabindingViewDataBindingSafeUnboxModelSelected = androidx.databinding.ViewDataBinding.safeUnbox(modelSelected);
                if((dirtyFlags & 0xc5L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxModelSelected) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
            }
        }
        // When selected is false the colour falls back on focused, so focused is read again. A
        // pass where only selected changed (0x40) skips the 0x8f block, and focused would
        // otherwise stay false.
        if ((dirtyFlags & 0x1000L) != 0) {

                if (model != null) {
                    // read model.focused
                    modelFocused = model.isFocused();
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(model.focused)
                    androidxDatabindingViewDataBindingSafeUnboxModelFocused = androidx.databinding.ViewDataBinding.safeUnbox(modelFocused);
            // Refreshes the focused branch bits only when the image resource is recomputed in this
            // pass.
            if((dirtyFlags & 0x8fL) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxModelFocused) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
        }
        if ((dirtyFlags & 0xc5L) != 0) {


            if ((dirtyFlags & 0xc5L) != 0) {

                // Reuses the selected local to hold selected || focused. Example: selected false
                // and focused true gives true, so the text turns white; both false gives
                // color_c4c4c4. The colour is resolved against the text view's context.
                androidxDatabindingViewDataBindingSafeUnboxModelSelected = androidxDatabindingViewDataBindingSafeUnboxModelSelected | androidxDatabindingViewDataBindingSafeUnboxModelFocused;
                    if((dirtyFlags & 0xc5L) != 0) {
                        if(androidxDatabindingViewDataBindingSafeUnboxModelSelected) {
                                dirtyFlags |= 0x8000L;
                        }
                        else {
                                dirtyFlags |= 0x4000L;
                        }
                    }



                        // read model.selected || model.focused ? @color/white : @color/color_c4c4c4
                        colorColor_c4c4c4ColorWhite = getColorFromResource(text, androidxDatabindingViewDataBindingSafeUnboxModelSelected ? R.color.white : R.color.color_c4c4c4);
            }
        }
        // Not focused, so the image uses icon. It is read again here because a pass with only
        // focused or iconFocused dirty (0x4 or 0x8) skips the 0x83 block that reads icon.
        if ((dirtyFlags & 0x100L) != 0) {


                if (model != null) {
                    // read model.icon
                    modelIcon = model.getIcon();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(model.icon)
                androidxDatabindingViewDataBindingSafeUnboxModelIcon = androidx.databinding.ViewDataBinding.safeUnbox(modelIcon);
        }
        // Focused, so iconFocused is read, and only in the case where it will be shown.
        if ((dirtyFlags & 0x200L) != 0) {

                if (model != null) {
                    // read model.iconFocused
                    modelIconFocused = model.getIconFocused();
                }
        }
        // Example: focused true, icon 5 and iconFocused 9 give resource 9; with focused false it
        // would be 5.
        if ((dirtyFlags & 0x8fL) != 0) {


                // read model.focused ? model.iconFocused : model.icon
                modelFocusedModelIconFocusedModelIcon = (androidxDatabindingViewDataBindingSafeUnboxModelFocused) ? modelIconFocused : androidxDatabindingViewDataBindingSafeUnboxModelIcon;
        }
        // batch finished
        if ((dirtyFlags & 0x83L) != 0) {

            // Visibility comes from mask 0x83, so it only changes when the icon, the model or a
            // full refresh is dirty.
            this.icon.setVisibility(androidxDatabindingViewDataBindingSafeUnboxModelIconViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x8fL) != 0) {

            this.icon.setImageResource(modelFocusedModelIconFocusedModelIcon);
        }
        if ((dirtyFlags & 0x80L) != 0) {

            // Attached only in a full-refresh pass. The listener reads mModel at click time, so a
            // model swap needs no reattachment.
            this.relativeLayout.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x91L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.text, modelName);
        }
        if ((dirtyFlags & 0xa1L) != 0) {

            this.text.setVisibility(androidxDatabindingViewDataBindingSafeUnboxModelShowNameViewVISIBLEViewVISIBLE);
        }
        if ((dirtyFlags & 0xc5L) != 0) {

            // The colour is applied whenever selected, focused, the model or a full refresh is
            // dirty.
            this.text.setTextColor(colorColor_c4c4c4ColorWhite);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // model != null
        boolean modelJavaLangObjectNull = false;
        // model
        br.com.fenvitia.jshtv.models.adapters.ItemMenuPlayerModel model = mModel;



        // With no model set, the click is ignored. Otherwise menuClick runs on the model held at
        // the moment of the click.
        modelJavaLangObjectNull = (model) != (null);
        if (modelJavaLangObjectNull) {

            model.menuClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): model.icon
        flag 2 (0x4L): model.focused
        flag 3 (0x8L): model.iconFocused
        flag 4 (0x10L): model.name
        flag 5 (0x20L): model.showName
        flag 6 (0x40L): model.selected
        flag 7 (0x80L): null
        flag 8 (0x100L): model.focused ? model.iconFocused : model.icon
        flag 9 (0x200L): model.focused ? model.iconFocused : model.icon
        flag 10 (0x400L): model.icon != 0 ? View.VISIBLE : View.GONE
        flag 11 (0x800L): model.icon != 0 ? View.VISIBLE : View.GONE
        flag 12 (0x1000L): model.selected ? true : model.focused
        flag 13 (0x2000L): model.selected ? true : model.focused
        flag 14 (0x4000L): model.selected || model.focused ? @color/white : @color/color_c4c4c4
        flag 15 (0x8000L): model.selected || model.focused ? @color/white : @color/color_c4c4c4
        flag 16 (0x10000L): model.showName ? View.VISIBLE : View.VISIBLE
        flag 17 (0x20000L): model.showName ? View.VISIBLE : View.VISIBLE
    flag mapping end*/
}
