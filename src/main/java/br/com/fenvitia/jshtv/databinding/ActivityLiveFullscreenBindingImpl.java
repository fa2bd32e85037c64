/*
 * Turns LiveFullscreenModel state into view visibility, text and progress for the live fullscreen
 * screen. Construction resolves the 33 view slots of the layout, resets their lookup tags and
 * calls invalidateAll, which marks everything dirty and schedules a first pass. setModel and the
 * model's property-change callbacks, arriving through onFieldChange and onChangeModel, only OR
 * bits into mDirtyFlags under the object lock and request a rebind. executeBindings later takes
 * and clears those bits in one locked step, re-reads only the getters whose bits are set, and
 * writes only the affected views.
 */
package br.com.fenvitia.jshtv.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import br.com.fenvitia.jshtv.R;

/**
 * Each observable model property owns one low bit of mDirtyFlags, bit 0 stands for the model
 * reference itself and bit 16 for a full invalidation; every view update in executeBindings tests
 * a mask that combines its own property bit with bits 0 and 16.
 */
public class ActivityLiveFullscreenBindingImpl extends ActivityLiveFullscreenBinding  {

    /**
     * No included sub-layouts, so mapBindings has nothing nested to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps resource ids of the views that executeBindings never writes to their slots in the
        // bindings array, 17 to 32; slots 0 to 16 hold the written views, which mapBindings finds
        // through the tags those views carry in the layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.big_player, 17);
        sViewsWithIds.put(R.id.tvQualityIndicator, 18);
        sViewsWithIds.put(R.id.tvPlayerNotice, 19);
        sViewsWithIds.put(R.id.slidemenu_guideline, 20);
        sViewsWithIds.put(R.id.channel_list_guideline, 21);
        sViewsWithIds.put(R.id.guideline26, 22);
        sViewsWithIds.put(R.id.guideline27, 23);
        sViewsWithIds.put(R.id.imageView11, 24);
        sViewsWithIds.put(R.id.sidemenu_layout, 25);
        sViewsWithIds.put(R.id.side_menu, 26);
        sViewsWithIds.put(R.id.linearLayout4, 27);
        sViewsWithIds.put(R.id.linearLayout16, 28);
        sViewsWithIds.put(R.id.channel_list, 29);
        sViewsWithIds.put(R.id.imageView15, 30);
        sViewsWithIds.put(R.id.linearLayout5, 31);
        sViewsWithIds.put(R.id.epg_list, 32);
    }

    /**
     * Entry point when the layout is inflated: mapBindings walks the root tree and fills an array
     * of 33 slots, which the private constructor then unpacks.
     */
    public ActivityLiveFullscreenBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    /**
     * Array position decides which field a view lands in, so the slot numbers here must agree with
     * sViewsWithIds and the layout tags; osdPlayer in slot 0 is the view that carries the layout
     * tag.
     */
    private ActivityLiveFullscreenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 observable slot: only the model is watched, at local field id 0, matching
        // updateRegistration(0, ...) in setModel.
        super(bindingComponent, root, 1
            , (p001a.p002b.iptvplayerbase.exoplayer.views.ExoPlayerView) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.leanback.widget.VerticalGridView) bindings[29]
            , (androidx.constraintlayout.widget.Guideline) bindings[21]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (androidx.leanback.widget.VerticalGridView) bindings[32]
            , (android.widget.TextView) bindings[16]
            , (androidx.constraintlayout.widget.Guideline) bindings[22]
            , (androidx.constraintlayout.widget.Guideline) bindings[23]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.LinearLayout) bindings[31]
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ProgressBar) bindings[9]
            , (android.widget.EditText) bindings[12]
            , (androidx.leanback.widget.VerticalGridView) bindings[26]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[25]
            , (androidx.constraintlayout.widget.Guideline) bindings[20]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[18]
            );
        // Each view in slots 0 to 16 was found by its tag; the tag is reset here once the lookup
        // is done, for all of them except osdPlayer.
        this.channelBar.setTag(null);
        this.channelListLayout.setTag(null);
        this.epgDayLayout.setTag(null);
        this.epgLayout.setTag(null);
        this.fullscreenTextMessage.setTag(null);
        this.imageView18.setTag(null);
        this.loadingChannelText.setTag(null);
        // osdPlayer keeps the layout tag instead of null, tying the root view to this layout for
        // later bind calls.
        this.osdPlayer.setTag("layout/activity_live_fullscreen_0");
        this.progressBar.setTag(null);
        this.searchBar.setTag(null);
        this.textView11.setTag(null);
        this.textView12.setTag(null);
        this.textView13.setTag(null);
        this.textView6.setTag(null);
        this.textView7.setTag(null);
        this.textView8.setTag(null);
        this.textView9.setTag(null);
        // Stores this binding on the root view so it can be retrieved from that view afterwards.
        setRootTag(root);
        // Forces a first full pass; without it the views would keep their layout values until the
        // model first changed.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10000 is bit 16, which every mask in executeBindings includes, so the next
                // pass rewrites all bound views whatever else was dirty; overwriting instead of
                // OR-ing loses nothing for that reason.
                mDirtyFlags = 0x10000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any dirty bit is set, that is between a change being recorded and
        // executeBindings taking the flags.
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
        // 41 is the only variable id accepted and is routed to setModel; any other id leaves the
        // binding unchanged and returns false, telling the caller the value was not applied.
        if (41 == variableId) {
            setModel((br.com.fenvitia.jshtv.models.activities.LiveFullscreenModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Records the new model, sets bit 0 and schedules a pass; since every mask contains bit 0, a
     * new model refreshes all views. With null, booleans stay false in the next pass, so toggled
     * views become GONE, texts get null and progress 0.
     */
    public void setModel(@Nullable br.com.fenvitia.jshtv.models.activities.LiveFullscreenModel Model) {
        // Moves the property-change listener at slot 0 off any previous model and onto this one.
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding itself that its variable 41, the model, changed.
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModel((br.com.fenvitia.jshtv.models.activities.LiveFullscreenModel) object, fieldId);
        }
        return false;
    }
    /**
     * Translates a model property id into its dirty bit and returns true so a rebind follows;
     * unlisted ids return false and refresh nothing. Example: fieldId 7 sets 0x2, which only the
     * 0x10003 mask tests, so just imageView18 and loadingChannelText are updated.
     */
    private boolean onChangeModel(br.com.fenvitia.jshtv.models.activities.LiveFullscreenModel Model, int fieldId) {
        // fieldId 0 signals a change of the whole model object; it sets bit 0 like a model swap
        // and so refreshes every view.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 43) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 39) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 49) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes and clears the pending bits in one locked step, so a change recorded while this
        // pass runs sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each local reaches its view only when the same mask that computed it is dirty, so the 0
        // default of the visibility ints is never written; with a null model the booleans stay
        // false, yielding GONE, texts stay null and progress 0.
        int modelSearchVisibleViewVISIBLEViewGONE = 0;
        boolean modelEpgVisible = false;
        java.lang.String modelNextEpg = null;
        boolean modelSearchVisible = false;
        java.lang.String modelChannelSelector = null;
        int modelEpgVisibleViewVISIBLEViewGONE = 0;
        int modelActualProgress = 0;
        boolean modelChannelBarVisible = false;
        boolean modelEpgDaysVisible = false;
        int modelChannelListVisibleViewVISIBLEViewGONE = 0;
        java.lang.String modelChannelActualName = null;
        int modelChannelBarVisibleViewVISIBLEViewGONE = 0;
        // Read once into a local so the whole pass uses one model even if setModel runs meanwhile.
        br.com.fenvitia.jshtv.models.activities.LiveFullscreenModel model = mModel;
        java.lang.String modelEpgTitle = null;
        java.lang.String modelDate = null;
        int modelBufferingViewVISIBLEViewGONE = 0;
        boolean modelChannelListVisible = false;
        boolean modelBuffering = false;
        java.lang.String modelListChannelTitle = null;
        int modelEpgDaysVisibleViewVISIBLEViewGONE = 0;
        java.lang.String modelActualEpg = null;
        java.lang.String modelChannelPosition = null;

        // 0x1ffff covers bits 0 to 16; when none is set no getter is called and no view is
        // written.
        if ((dirtyFlags & 0x1ffffL) != 0) {


            // Search bar visibility is recomputed on a new model (bit 0), a searchVisible change
            // (bit 11, 0x800) or a full invalidation (bit 16).
            if ((dirtyFlags & 0x10801L) != 0) {
                    if (model != null) {
                        // read model.searchVisible
                        modelSearchVisible = model.isSearchVisible();
                    }
                if((dirtyFlags & 0x10801L) != 0) {
                    if(modelSearchVisible) {
                            dirtyFlags |= 0x10000000L;
                    }
                    else {
                            dirtyFlags |= 0x8000000L;
                    }
                }
                    // read model.searchVisible ? VISIBLE : GONE
                modelSearchVisibleViewVISIBLEViewGONE = ((modelSearchVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x12001L) != 0) {
                    if (model != null) {
                        // read model.epgVisible
                        modelEpgVisible = model.isEpgVisible();
                    }
                if((dirtyFlags & 0x12001L) != 0) {
                    if(modelEpgVisible) {
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                }
                    // read model.epgVisible ? VISIBLE : GONE
                modelEpgVisibleViewVISIBLEViewGONE = ((modelEpgVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x10201L) != 0) {
                    if (model != null) {
                        // read model.channelListVisible
                        modelChannelListVisible = model.isChannelListVisible();
                    }
                if((dirtyFlags & 0x10201L) != 0) {
                    if(modelChannelListVisible) {
                            dirtyFlags |= 0x400000L;
                    }
                    else {
                            dirtyFlags |= 0x200000L;
                    }
                }
                    // read model.channelListVisible ? VISIBLE : GONE
                modelChannelListVisibleViewVISIBLEViewGONE = ((modelChannelListVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // One buffering value drives two views below, imageView18 and loadingChannelText.
            if ((dirtyFlags & 0x10003L) != 0) {
                    if (model != null) {
                        // read model.buffering
                        modelBuffering = model.isBuffering();
                    }
                if((dirtyFlags & 0x10003L) != 0) {
                    if(modelBuffering) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }
                    // read model.buffering ? VISIBLE : GONE
                modelBufferingViewVISIBLEViewGONE = ((modelBuffering) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Text properties are fetched without conversion and passed straight to
            // TextViewBindingAdapter.setText below.
            if ((dirtyFlags & 0x10081L) != 0) {



                    if (model != null) {
                        // read model.nextEpg
                        modelNextEpg = model.getNextEpg();
                    }
            }
            if ((dirtyFlags & 0x10005L) != 0) {
                    if (model != null) {
                        // read model.channelBarVisible
                        modelChannelBarVisible = model.isChannelBarVisible();
                    }
                if((dirtyFlags & 0x10005L) != 0) {
                    if(modelChannelBarVisible) {
                            dirtyFlags |= 0x1000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000L;
                    }
                }
                    // read model.channelBarVisible ? VISIBLE : GONE
                modelChannelBarVisibleViewVISIBLEViewGONE = ((modelChannelBarVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // channelSelector (bit 15, 0x8000) feeds fullscreenTextMessage.
            if ((dirtyFlags & 0x18001L) != 0) {



                    if (model != null) {
                        // read model.channelSelector
                        modelChannelSelector = model.getChannelSelector();
                    }
            }
            if ((dirtyFlags & 0x10041L) != 0) {



                    if (model != null) {
                        // read model.date
                        modelDate = model.getDate();
                    }
            }
            if ((dirtyFlags & 0x14001L) != 0) {



                    if (model != null) {
                        // read model.epgTitle
                        modelEpgTitle = model.getEpgTitle();
                    }
            }
            if ((dirtyFlags & 0x10009L) != 0) {



                    if (model != null) {
                        // read model.channelActualName
                        modelChannelActualName = model.getChannelActualName();
                    }
            }
            // actualProgress is passed unchanged to ProgressBar.setProgress, which clamps it to
            // the bar's range.
            if ((dirtyFlags & 0x10101L) != 0) {



                    if (model != null) {
                        // read model.actualProgress
                        modelActualProgress = model.getActualProgress();
                    }
            }
            if ((dirtyFlags & 0x10011L) != 0) {



                    if (model != null) {
                        // read model.channelPosition
                        modelChannelPosition = model.getChannelPosition();
                    }
            }
            if ((dirtyFlags & 0x10021L) != 0) {



                    if (model != null) {
                        // read model.actualEpg
                        modelActualEpg = model.getActualEpg();
                    }
            }
            // epgDaysVisible (bit 12, 0x1000) governs only epgDayLayout, apart from epgVisible
            // (bit 13, 0x2000) which governs epgLayout.
            if ((dirtyFlags & 0x11001L) != 0) {
                    if (model != null) {
                        // read model.epgDaysVisible
                        modelEpgDaysVisible = model.isEpgDaysVisible();
                    }
                if((dirtyFlags & 0x11001L) != 0) {
                    if(modelEpgDaysVisible) {
                            dirtyFlags |= 0x4000000L;
                    }
                    else {
                            dirtyFlags |= 0x2000000L;
                    }
                }
                    // read model.epgDaysVisible ? VISIBLE : GONE
                modelEpgDaysVisibleViewVISIBLEViewGONE = ((modelEpgDaysVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x10401L) != 0) {



                    if (model != null) {
                        // read model.listChannelTitle
                        modelListChannelTitle = model.getListChannelTitle();
                    }
            }
        }

        // Second phase: each view is written only when the mask used to compute its value is
        // dirty, so views whose properties did not change keep their current state.
        if ((dirtyFlags & 0x10005L) != 0) {

            this.channelBar.setVisibility(modelChannelBarVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x10201L) != 0) {

            this.channelListLayout.setVisibility(modelChannelListVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x11001L) != 0) {

            this.epgDayLayout.setVisibility(modelEpgDaysVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x12001L) != 0) {

            this.epgLayout.setVisibility(modelEpgVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x18001L) != 0) {

            // TextViewBindingAdapter.setText skips the update when the new text equals the current
            // one, unlike a direct TextView.setText.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fullscreenTextMessage, modelChannelSelector);
        }
        if ((dirtyFlags & 0x10003L) != 0) {

            // Same value for both views, so the loading image and loading text always appear and
            // disappear together.
            this.imageView18.setVisibility(modelBufferingViewVISIBLEViewGONE);
            this.loadingChannelText.setVisibility(modelBufferingViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x10101L) != 0) {

            this.progressBar.setProgress(modelActualProgress);
        }
        if ((dirtyFlags & 0x10801L) != 0) {

            this.searchBar.setVisibility(modelSearchVisibleViewVISIBLEViewGONE);
        }
        // Texts: textView11 nextEpg, textView12 listChannelTitle, textView13 epgTitle, textView6
        // channelActualName, textView7 channelPosition, textView8 actualEpg, textView9 date, each
        // guarded by the mask of its getter above.
        if ((dirtyFlags & 0x10081L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView11, modelNextEpg);
        }
        if ((dirtyFlags & 0x10401L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView12, modelListChannelTitle);
        }
        if ((dirtyFlags & 0x14001L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView13, modelEpgTitle);
        }
        if ((dirtyFlags & 0x10009L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView6, modelChannelActualName);
        }
        if ((dirtyFlags & 0x10011L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView7, modelChannelPosition);
        }
        if ((dirtyFlags & 0x10021L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView8, modelActualEpg);
        }
        if ((dirtyFlags & 0x10041L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView9, modelDate);
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): model.buffering
        flag 2 (0x4L): model.channelBarVisible
        flag 3 (0x8L): model.channelActualName
        flag 4 (0x10L): model.channelPosition
        flag 5 (0x20L): model.actualEpg
        flag 6 (0x40L): model.date
        flag 7 (0x80L): model.nextEpg
        flag 8 (0x100L): model.actualProgress
        flag 9 (0x200L): model.channelListVisible
        flag 10 (0x400L): model.listChannelTitle
        flag 11 (0x800L): model.searchVisible
        flag 12 (0x1000L): model.epgDaysVisible
        flag 13 (0x2000L): model.epgVisible
        flag 14 (0x4000L): model.epgTitle
        flag 15 (0x8000L): model.channelSelector
        flag 16 (0x10000L): null
        flag 17 (0x20000L): model.buffering ? View.VISIBLE : View.GONE
        flag 18 (0x40000L): model.buffering ? View.VISIBLE : View.GONE
        flag 19 (0x80000L): model.epgVisible ? View.VISIBLE : View.GONE
        flag 20 (0x100000L): model.epgVisible ? View.VISIBLE : View.GONE
        flag 21 (0x200000L): model.channelListVisible ? View.VISIBLE : View.GONE
        flag 22 (0x400000L): model.channelListVisible ? View.VISIBLE : View.GONE
        flag 23 (0x800000L): model.channelBarVisible ? View.VISIBLE : View.GONE
        flag 24 (0x1000000L): model.channelBarVisible ? View.VISIBLE : View.GONE
        flag 25 (0x2000000L): model.epgDaysVisible ? View.VISIBLE : View.GONE
        flag 26 (0x4000000L): model.epgDaysVisible ? View.VISIBLE : View.GONE
        flag 27 (0x8000000L): model.searchVisible ? View.VISIBLE : View.GONE
        flag 28 (0x10000000L): model.searchVisible ? View.VISIBLE : View.GONE
    flag mapping end*/
}
