/*
 * Gives typed access to the PIN dialog's two buttons, four entry fields and error text, plus the
 * bound DialogPasswordAdultModel, and offers inflate and bind factories for dialog_password_adult.
 * Every overload ends in inflateInternal or bind with DataBindingUtil's default component;
 * setModel is left to the concrete subclass.
 */
package br.com.fenvitia.jshtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.models.dialog.DialogPasswordAdultModel;

/**
 * Written by hand in place of the data-binding compiler's output: a reference to each view with
 * an id in dialog_password_adult plus the bound model (the four-digit parental PIN dialog).
 */
public abstract class DialogPasswordAdultBinding extends ViewDataBinding {
  /**
   * The buttons carry no expression; DialogPasswordAdultBindingImpl finds them by id and places
   * them in slots 6 and 7.
   */
  @NonNull
  public final Button mButtonCancel;

  @NonNull
  public final Button mButtonConfirm;

  /**
   * The fields are declared in name order, not entry order: the subclass fills mEditFirst from
   * slot 1, mEditSecond from 2, mEditThird from 3 and mEditFourth from 4.
   */
  @NonNull
  public final EditText mEditFirst;

  @NonNull
  public final EditText mEditFourth;

  @NonNull
  public final EditText mEditSecond;

  @NonNull
  public final EditText mEditThird;

  /**
   * The error text, taken from slot 5. Its visibility follows model.authenticationFailed.
   */
  @NonNull
  public final TextView textView22;

  /**
   * Set by the subclass's setModel and returned by getModel; it is null until a model is set.
   */
  @Bindable
  protected DialogPasswordAdultModel mModel;

  /**
   * All four fields are EditText, so passing two of them in swapped order would compile and cast
   * without complaint but bind each digit to the wrong field.
   */
  protected DialogPasswordAdultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button mButtonCancel, Button mButtonConfirm, EditText mEditFirst, EditText mEditFourth,
      EditText mEditSecond, EditText mEditThird, TextView textView22) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mButtonCancel = mButtonCancel;
    this.mButtonConfirm = mButtonConfirm;
    this.mEditFirst = mEditFirst;
    this.mEditFourth = mEditFourth;
    this.mEditSecond = mEditSecond;
    this.mEditThird = mEditThird;
    this.textView22 = textView22;
  }

  public abstract void setModel(@Nullable DialogPasswordAdultModel model);

  @Nullable
  public DialogPasswordAdultModel getModel() {
    return mModel;
  }

  /**
   * With attachToRoot true the inflated tree is added to root; root may be null, in which case
   * nothing is attached.
   */
  @NonNull
  public static DialogPasswordAdultBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogPasswordAdultBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogPasswordAdultBinding>inflateInternal(inflater, R.layout.dialog_password_adult, root, attachToRoot, component);
  }

  @NonNull
  public static DialogPasswordAdultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogPasswordAdultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogPasswordAdultBinding>inflateInternal(inflater, R.layout.dialog_password_adult, null, false, component);
  }

  /**
   * Creates the binding for the dialog_password_adult layout over the given view.
   */
  public static DialogPasswordAdultBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogPasswordAdultBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogPasswordAdultBinding)bind(component, view, R.layout.dialog_password_adult);
  }
}
