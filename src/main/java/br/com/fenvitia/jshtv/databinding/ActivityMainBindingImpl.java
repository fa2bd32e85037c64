/*
 * Binds a MainActivityModel to the home screen's views. The constructor maps the inflated layout
 * into a 19-slot array, hands the typed views to the ActivityMainBinding base, clears the bound
 * views' tags and calls invalidateAll to schedule the first pass. setModel and onChangeModel
 * record each change as a bit in mDirtyFlags under the object lock, then ask for a rebind.
 * executeBindings later takes and clears those bits, reads only the model values that the set bits
 * call for, and writes them into the views. Bit 0x4, set by invalidateAll, is the one that runs
 * the button, network icon and search-box adapters.
 */
package br.com.fenvitia.jshtv.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import br.com.fenvitia.jshtv.R;

/**
 * Written by hand in place of the data-binding compiler's output: binds a MainActivityModel to the
 * home's menu tiles (menuFocus with model.binding), the TV tile's visibility and the movies tile's
 * margin (model.showLive), the search box, the buttons, the network icon and the version.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that have an id but no expression, each mapped to its slot in the bindings array:
     * slots 12 to 18 come from here, while the lower slots hold the bound views whose tags the
     * constructor clears.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.top_menu, 12);
        sViewsWithIds.put(R.id.menu_tv_txt, 13);
        sViewsWithIds.put(R.id.menu_movies_txt, 14);
        sViewsWithIds.put(R.id.menu_series_txt, 15);
        sViewsWithIds.put(R.id.menu_kids_txt, 16);
        sViewsWithIds.put(R.id.menu_soap_txt, 17);
        sViewsWithIds.put(R.id.main_fragment, 18);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * mapBindings walks root and fills 19 slots (twelve bound views plus the seven id-only views
     * above); the private constructor then casts each slot to its view type.
     */
    public ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed locals: only the model, which setModel registers in slot
        // 0. Each cast must match the type of the matching ActivityMainBinding parameter, or
        // construction fails with ClassCastException.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.FrameLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[16]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[14]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[15]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[17]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.EditText) bindings[6]
            , (android.widget.LinearLayout) bindings[12]
            );
        // Only the bound views and the root have their tags cleared; the id-only views such as
        // top_menu keep theirs.
        this.appVersion.setTag(null);
        this.btnFavorites.setTag(null);
        this.btnHistory.setTag(null);
        this.btnSettings.setTag(null);
        this.menuKidsBox.setTag(null);
        this.menuMoviesBox.setTag(null);
        this.menuSeriesBox.setTag(null);
        this.menuSoapBox.setTag(null);
        this.menuTvBox.setTag(null);
        this.netIcon.setTag(null);
        this.searchStream.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on the root view, so a later lookup of the binding from that view
        // finds this instance.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces the bits rather than adding to them. 0x4 on its own matches every mask in
     * executeBindings (0x5, 0x4 and 0x7), so this one bit forces a full pass that includes the
     * one-time adapter calls.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Any nonzero bit means executeBindings still has work queued; the check takes the same lock
     * the writers use.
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
     * Only id 41, the model variable, is handled; for any other id the value is ignored and false
     * is returned. A value that is not a MainActivityModel throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 41: model
        if (41 == variableId) {
            setModel((br.com.fenvitia.jshtv.models.activities.MainActivityModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * updateRegistration(0, ...) points the property listener at the new model, so its later
     * notifications reach onFieldChange with localFieldId 0. Bit 0x1 matches the model masks 0x5
     * and 0x7 but not 0x4, so the button adapters do not run again.
     */
    @Override
    public void setModel(@Nullable br.com.fenvitia.jshtv.models.activities.MainActivityModel Model) {
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells anyone observing this binding that its model variable has changed.
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    /**
     * Returns true when the change should lead to a rebind; slot 0 is the only slot, so every
     * other localFieldId gives false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModel((br.com.fenvitia.jshtv.models.activities.MainActivityModel) object, fieldId);
        }
        return false;
    }
    /**
     * Field 0 (all properties) sets 0x1. Field 6 sets 0x2, which matches only the 0x7 mask, so a
     * change to binding re-runs menuFocus without touching the text, hint, margin or visibility.
     * Any other field returns false and causes no rebind.
     */
    private boolean onChangeModel(br.com.fenvitia.jshtv.models.activities.MainActivityModel Model, int fieldId) {
        // 0: whole model
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 6: model.binding
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * The bits are read and cleared in one locked step, so a change that arrives during the pass
     * sets new bits and schedules another pass instead of being lost. Example: after setModel the
     * snapshot is 0x1. 0x1 & 0x7 reads binding, 0x1 & 0x5 reads showLive, the hint and the
     * version, and menuFocus runs, while the 0x4 block is skipped.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        br.com.fenvitia.jshtv.databinding.ActivityMainBinding modelBinding = null;
        // These defaults hold when model is null: showLive false maps to View.GONE, which hides
        // the TV tile, and the strings stay null.
        boolean modelShowLive = false;
        int modelShowLiveViewVISIBLEViewGONE = 0;
        java.lang.String modelSearchHintText = null;
        java.lang.String modelAppVersion = null;
        br.com.fenvitia.jshtv.models.activities.MainActivityModel model = mModel;

        if ((dirtyFlags & 0x7L) != 0) {


            if (((dirtyFlags & 0x7L) != 0)) {

                    if (model != null) {
                        // read model.binding
                        modelBinding = model.getBinding();
                    }
            }
            // This is reached only through the whole-model bit or a full pass; a binding-only
            // change (0x2) leaves these values unread and their views untouched.
            if (((dirtyFlags & 0x5L) != 0)) {

                    if (model != null) {
                        // read model.showLive
                        modelShowLive = model.isShowLive();
                        // read model.searchHintText()
                        modelSearchHintText = model.searchHintText();
                        // read model.appVersion()
                        modelAppVersion = model.appVersion();
                    }
                    // read model.showLive ? View.VISIBLE : View.GONE
                    modelShowLiveViewVISIBLEViewGONE = ((modelShowLive) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {

            // With no model these calls receive null and false, so the version text, the movies
            // margin, the TV tile and the hint are all driven from those defaults.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.appVersion, modelAppVersion);
            br.com.fenvitia.jshtv.models.activities.MainActivityModel.marginMoviesBox(this.menuMoviesBox, modelShowLive);
            this.menuTvBox.setVisibility(modelShowLiveViewVISIBLEViewGONE);
            this.searchStream.setHint(modelSearchHintText);
        }
        // Runs on a full pass only. Each adapter receives a fixed true rather than a model value,
        // so a new model does not re-run them.
        if ((dirtyFlags & 0x4L) != 0) {

            br.com.fenvitia.jshtv.models.activities.MainActivityModel.goToFavorite(this.btnFavorites, true);
            br.com.fenvitia.jshtv.models.activities.MainActivityModel.goToHistory(this.btnHistory, true);
            br.com.fenvitia.jshtv.models.activities.MainActivityModel.goToSetting(this.btnSettings, true);
            br.com.fenvitia.jshtv.models.activities.MainActivityModel.connectivityIcon(this.netIcon, true);
            br.com.fenvitia.jshtv.models.activities.MainActivityModel.searchBehaviour(this.searchStream, true);
        }
        // menuFocus runs after the other blocks, so a tile's visibility and margin are already set
        // when it is called for that tile.
        if ((dirtyFlags & 0x7L) != 0) {

            br.com.fenvitia.jshtv.models.activities.MainActivityModel.menuFocus(this.menuKidsBox, modelBinding, model, br.com.fenvitia.jshtv.models.activities.MainActivityModel.FRAGMENT_KIDS);
            br.com.fenvitia.jshtv.models.activities.MainActivityModel.menuFocus(this.menuMoviesBox, modelBinding, model, br.com.fenvitia.jshtv.models.activities.MainActivityModel.FRAGMENT_VOD);
            br.com.fenvitia.jshtv.models.activities.MainActivityModel.menuFocus(this.menuSeriesBox, modelBinding, model, br.com.fenvitia.jshtv.models.activities.MainActivityModel.FRAGMENT_SERIES);
            br.com.fenvitia.jshtv.models.activities.MainActivityModel.menuFocus(this.menuSoapBox, modelBinding, model, br.com.fenvitia.jshtv.models.activities.MainActivityModel.FRAGMENT_EXPLORE);
            br.com.fenvitia.jshtv.models.activities.MainActivityModel.menuFocus(this.menuTvBox, modelBinding, model, br.com.fenvitia.jshtv.models.activities.MainActivityModel.FRAGMENT_LIVE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): model.binding
        flag 2 (0x4L): null
    flag mapping end*/
    //end
}
