package br.com.fenvitia.jshtv.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import br.com.fenvitia.jshtv.R;

/**
 * Written by hand in place of the data-binding compiler's output. The four PIN fields are bound
 * both ways to the model's characters (typing a digit calls setFirstCharacter and so on; the
 * model's clearAllDigits empties the fields), and the error text is shown while
 * model.authenticationFailed is true. The buttons carry no expression: the screen that opens the
 * dialog sets their listeners.
 */
public class DialogPasswordAdultBindingImpl extends DialogPasswordAdultBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 5 are the bound views (four fields, then the error text); the buttons have
        // no expression and take slots 6 and 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mButtonCancel, 6);
        sViewsWithIds.put(R.id.mButtonConfirm, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // values
    // listeners
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener mEditFirstandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of model.firstCharacter
            //         is model.setFirstCharacter((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mEditFirst);
            // localize variables for thread safety
            // model != null
            boolean modelJavaLangObjectNull = false;
            // model
            br.com.fenvitia.jshtv.models.dialog.DialogPasswordAdultModel model = mModel;



            modelJavaLangObjectNull = (model) != (null);
            if (modelJavaLangObjectNull) {




                model.setFirstCharacter(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    private androidx.databinding.InverseBindingListener mEditFourthandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of model.fourthCharacter
            //         is model.setFourthCharacter((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mEditFourth);
            // localize variables for thread safety
            // model != null
            boolean modelJavaLangObjectNull = false;
            // model
            br.com.fenvitia.jshtv.models.dialog.DialogPasswordAdultModel model = mModel;



            modelJavaLangObjectNull = (model) != (null);
            if (modelJavaLangObjectNull) {




                model.setFourthCharacter(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    private androidx.databinding.InverseBindingListener mEditSecondandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of model.secondCharacter
            //         is model.setSecondCharacter((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mEditSecond);
            // localize variables for thread safety
            // model != null
            boolean modelJavaLangObjectNull = false;
            // model
            br.com.fenvitia.jshtv.models.dialog.DialogPasswordAdultModel model = mModel;



            modelJavaLangObjectNull = (model) != (null);
            if (modelJavaLangObjectNull) {




                model.setSecondCharacter(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    private androidx.databinding.InverseBindingListener mEditThirdandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of model.thirdCharacter
            //         is model.setThirdCharacter((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mEditThird);
            // localize variables for thread safety
            // model != null
            boolean modelJavaLangObjectNull = false;
            // model
            br.com.fenvitia.jshtv.models.dialog.DialogPasswordAdultModel model = mModel;



            modelJavaLangObjectNull = (model) != (null);
            if (modelJavaLangObjectNull) {




                model.setThirdCharacter(((java.lang.String) (callbackArg_0)));
            }
        }
    };

    public DialogPasswordAdultBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private DialogPasswordAdultBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[7]
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[5]
            );
        this.mEditFirst.setTag(null);
        this.mEditFourth.setTag(null);
        this.mEditSecond.setTag(null);
        this.mEditThird.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textView22.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 6 is in every mask below, and alone it installs the text watchers.
                mDirtyFlags = 0x40L;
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
            setModel((br.com.fenvitia.jshtv.models.dialog.DialogPasswordAdultModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable br.com.fenvitia.jshtv.models.dialog.DialogPasswordAdultModel Model) {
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
        switch (localFieldId) {
            case 0 :
                return onChangeModel((br.com.fenvitia.jshtv.models.dialog.DialogPasswordAdultModel) object, fieldId);
        }
        return false;
    }
    /**
     * The ids are those the model's setters notify: 20 firstCharacter, 50 secondCharacter, 66
     * thirdCharacter, 23 fourthCharacter, 5 authenticationFailed. viewWithFocus (79) has no
     * expression here.
     */
    private boolean onChangeModel(br.com.fenvitia.jshtv.models.dialog.DialogPasswordAdultModel Model, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 50) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 66) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 5) {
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelFirstCharacter = null;
        java.lang.String modelSecondCharacter = null;
        java.lang.String modelThirdCharacter = null;
        java.lang.String modelFourthCharacter = null;
        boolean modelAuthenticationFailed = false;
        int modelAuthenticationFailedViewVISIBLEViewINVISIBLE = 0;
        br.com.fenvitia.jshtv.models.dialog.DialogPasswordAdultModel model = mModel;

        if ((dirtyFlags & 0x7fL) != 0) {


            if ((dirtyFlags & 0x43L) != 0) {

                    if (model != null) {
                        // read model.firstCharacter
                        modelFirstCharacter = model.getFirstCharacter();
                    }
            }
            if ((dirtyFlags & 0x45L) != 0) {

                    if (model != null) {
                        // read model.secondCharacter
                        modelSecondCharacter = model.getSecondCharacter();
                    }
            }
            if ((dirtyFlags & 0x49L) != 0) {

                    if (model != null) {
                        // read model.thirdCharacter
                        modelThirdCharacter = model.getThirdCharacter();
                    }
            }
            if ((dirtyFlags & 0x51L) != 0) {

                    if (model != null) {
                        // read model.fourthCharacter
                        modelFourthCharacter = model.getFourthCharacter();
                    }
            }
            if ((dirtyFlags & 0x61L) != 0) {

                    if (model != null) {
                        // read model.authenticationFailed
                        modelAuthenticationFailed = model.isAuthenticationFailed();
                    }
                if((dirtyFlags & 0x61L) != 0) {
                    if(modelAuthenticationFailed) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }


                    // read model.authenticationFailed ? View.VISIBLE : View.INVISIBLE
                    modelAuthenticationFailedViewVISIBLEViewINVISIBLE = ((modelAuthenticationFailed) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x43L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mEditFirst, modelFirstCharacter);
        }
        if ((dirtyFlags & 0x40L) != 0) {

            // The watchers are installed once, on the full pass; each reports the field's text
            // back to the model through its inverse listener.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mEditFirst, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mEditFirstandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mEditFourth, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mEditFourthandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mEditSecond, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mEditSecondandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mEditThird, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mEditThirdandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mEditFourth, modelFourthCharacter);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mEditSecond, modelSecondCharacter);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mEditThird, modelThirdCharacter);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            // With no model this is INVISIBLE, keeping the line's space so the dialog does not
            // change size when the error appears.
            this.textView22.setVisibility(modelAuthenticationFailedViewVISIBLEViewINVISIBLE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): model.firstCharacter
        flag 2 (0x4L): model.secondCharacter
        flag 3 (0x8L): model.thirdCharacter
        flag 4 (0x10L): model.fourthCharacter
        flag 5 (0x20L): model.authenticationFailed
        flag 6 (0x40L): null
        flag 7 (0x80L): model.authenticationFailed ? View.VISIBLE : View.INVISIBLE
        flag 8 (0x100L): model.authenticationFailed ? View.VISIBLE : View.INVISIBLE
    flag mapping end*/
}
