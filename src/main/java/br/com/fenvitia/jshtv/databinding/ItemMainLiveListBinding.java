/*
 * Binds one row of the home screen's live channel list: the model supplies the data, and the
 * binding exposes a guideline, an image and two texts by reference. Rows are created by inflating
 * item_main_live_list through the static inflate methods, or wrapped with bind when the view
 * already exists. Every path ends in ViewDataBinding, using the default component unless one is
 * given. A concrete subclass implements setModel.
 */
package br.com.fenvitia.jshtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.models.adapters.ItemMainLiveListModel;

/**
 * Written by hand in place of the data-binding compiler's output: a reference to each view with
 * an id in item_main_live_list plus the bound model.
 */
public abstract class ItemMainLiveListBinding extends ViewDataBinding {
  /**
   * A Guideline draws nothing; it is referenced only because it carries an id in the layout, and
   * moving it shifts the views constrained to it.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imageView10;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textViewEpg;

  @Bindable
  protected ItemMainLiveListModel mModel;

  protected ItemMainLiveListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guideline, ImageView imageView10, TextView textView2, TextView textViewEpg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline = guideline;
    this.imageView10 = imageView10;
    this.textView2 = textView2;
    this.textViewEpg = textViewEpg;
  }

  public abstract void setModel(@Nullable ItemMainLiveListModel model);

  @Nullable
  public ItemMainLiveListModel getModel() {
    // Null until a model has been set on the binding.
    return mModel;
  }

  @NonNull
  public static ItemMainLiveListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMainLiveListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the row layout; root gives layout parameters and, only when attachToRoot is true,
    // also receives the row as a child.
    return ViewDataBinding.<ItemMainLiveListBinding>inflateInternal(inflater, R.layout.item_main_live_list, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMainLiveListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMainLiveListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the row's root view gets no layout parameters from a container until one
    // adds it.
    return ViewDataBinding.<ItemMainLiveListBinding>inflateInternal(inflater, R.layout.item_main_live_list, null, false, component);
  }

  public static ItemMainLiveListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMainLiveListBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemMainLiveListBinding)bind(component, view, R.layout.item_main_live_list);
  }
}
