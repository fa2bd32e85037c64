/*
 * Binds fragment_live to a LiveFragmentModel through a set of dirty-flag bits. setModel and the
 * model's change notifications OR bits into mDirtyFlags and request a rebind. executeBindings then
 * snapshots and clears those bits under the lock, calls only the getters whose bits are set, and
 * writes the strings into textView5 and textView5Epg. Bit 0x8, set by invalidateAll, forces a full
 * pass and is the only trigger for attaching the fullscreen icon's click listener, which forwards
 * clicks to _internalCallbackOnClick.
 */
package br.com.fenvitia.jshtv.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import br.com.fenvitia.jshtv.R;

/**
 * Written by hand in place of the data-binding compiler's output: binds a LiveFragmentModel,
 * channelActualName into textView5, actualProgramme into textView5_epg, and the fullscreen icon's
 * click to model.openFullscreen().
 */
public class FragmentLiveBindingImpl extends FragmentLiveBinding implements br.com.fenvitia.jshtv.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0 to 3 are absent from this map, yet the constructor reads them as the root,
        // textView5, textView5_epg and the fullscreen icon and clears their tags afterwards.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.list_panel, 4);
        sViewsWithIds.put(R.id.txtListTitle, 5);
        sViewsWithIds.put(R.id.txtListHint, 6);
        sViewsWithIds.put(R.id.list_channels, 7);
        sViewsWithIds.put(R.id.mini_player, 8);
        sViewsWithIds.put(R.id.player, 9);
        sViewsWithIds.put(R.id.preview_loading_image, 10);
        sViewsWithIds.put(R.id.preview_loading_text, 11);
        sViewsWithIds.put(R.id.btn_preview_fullscreen, 12);
        sViewsWithIds.put(R.id.textView3, 13);
        sViewsWithIds.put(R.id.player_label, 14);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public FragmentLiveBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // player_label holds slot 14, the highest, so the bindings array needs 15 entries.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private FragmentLiveBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots do not follow argument order: btnPreviewFullscreen comes from slot 12 and
        // fullscreenBtn from slot 3. Any change to sViewsWithIds therefore needs the matching cast
        // changed too, and the 1 reserves local field 0 for the model.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[12]
            , (android.widget.ImageView) bindings[3]
            , (androidx.leanback.widget.VerticalGridView) bindings[7]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (p001a.p002b.iptvplayerbase.exoplayer.views.ExoPlayerView) bindings[9]
            , (android.widget.TextView) bindings[14]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the tags that mapBindings relied on for these four views once they are held in
        // fields.
        this.fullscreenBtn.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textView5.setTag(null);
        this.textView5Epg.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new br.com.fenvitia.jshtv.generated.callback.OnClickListener(this, 1);
        // Replaces the all-ones initial flags with 0x8 and requests the first rebind, which
        // installs the click listener and, because 0xb and 0xd both include 0x8, also reads both
        // texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, dropping pending bits; nothing is lost because 0x8
                // alone drives every update in executeBindings.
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
            setModel((br.com.fenvitia.jshtv.models.fragments.LiveFragmentModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable br.com.fenvitia.jshtv.models.fragments.LiveFragmentModel Model) {
        // Moves change observation for local field 0 to the new model so that its notifications
        // reach onFieldChange.
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized(this) {
            // Bit 0x1 falls in both masks 0xb and 0xd, so a new model refreshes both text views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the only registration this binding makes, so every other id
                // falls through to false.
                return onChangeModel((br.com.fenvitia.jshtv.models.fragments.LiveFragmentModel) object, fieldId);
        }
        return false;
    }
    /**
     * Returning true makes ViewDataBinding schedule a rebind for the bit just set; an unknown
     * fieldId changes nothing.
     */
    private boolean onChangeModel(br.com.fenvitia.jshtv.models.fragments.LiveFragmentModel Model, int fieldId) {
        // 0: whole model
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 10: model.channelActualName
        else if (fieldId == 10) {
            synchronized(this) {
                    // Example: a channelActualName change sets 0x2, which passes mask 0xb but not
                    // 0xd, so only textView5 is rewritten; 0x4 below works the same way for
                    // textView5Epg.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // 3: model.actualProgramme
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock, so bits set by notifications during this pass
        // start a fresh batch.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelChannelActualName = null;
        java.lang.String modelActualProgramme = null;
        // Reads mModel once so every getter in this pass uses the same model even if setModel runs
        // meanwhile.
        br.com.fenvitia.jshtv.models.fragments.LiveFragmentModel model = mModel;

        if ((dirtyFlags & 0xfL) != 0) {


            if (((dirtyFlags & 0xbL) != 0)) {

                    // With a null model the string stays null, and that null is what setText then
                    // writes.
                    if (model != null) {
                        // read model.channelActualName
                        modelChannelActualName = model.getChannelActualName();
                    }
            }
            if (((dirtyFlags & 0xdL) != 0)) {

                    if (model != null) {
                        // read model.actualProgramme
                        modelActualProgramme = model.getActualProgramme();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x8L) != 0) {

            // mCallback1 is attached only on full passes; swapping models needs no reattachment
            // because the callback reads mModel on each click.
            this.fullscreenBtn.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView5, modelChannelActualName);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView5Epg, modelActualProgramme);
        }
    }
    // Listener Stub Implementations
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // model
        br.com.fenvitia.jshtv.models.fragments.LiveFragmentModel model = mModel;
        // model != null
        boolean modelJavaLangObjectNull = false;

        // A click while no model is set does nothing.
        modelJavaLangObjectNull = (model) != (null);
        if (modelJavaLangObjectNull) {

            model.openFullscreen();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): model.channelActualName
        flag 2 (0x4L): model.actualProgramme
        flag 3 (0x8L): null
    flag mapping end*/
    //end
}
