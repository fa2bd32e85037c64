/*
 * Binds a side-menu row that holds only the category name text. A new row comes from the static
 * inflate methods, and a view already inflated from item_menu_category is wrapped with bind. Each
 * path reaches ViewDataBinding with the default component unless one is given. The model type is
 * the same one ItemMenuPlayerBinding uses.
 */
package br.com.fenvitia.jshtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.models.adapters.ItemMenuPlayerModel;

/**
 * Written by hand in place of the data-binding compiler's output: a reference to each view with
 * an id in item_menu_category plus the bound model (a text-only category entry).
 */
public abstract class ItemMenuCategoryBinding extends ViewDataBinding {
  @NonNull
  public final TextView txtCategoryName;

  @Bindable
  protected ItemMenuPlayerModel mModel;

  /**
   * Receives the single text view already found in the inflated root.
   */
  protected ItemMenuCategoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView txtCategoryName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.txtCategoryName = txtCategoryName;
  }

  /**
   * Takes the same model class as the side menu entry row, so one model object can be bound to
   * either layout.
   */
  public abstract void setModel(@Nullable ItemMenuPlayerModel model);

  @Nullable
  public ItemMenuPlayerModel getModel() {
    return mModel;
  }

  @NonNull
  public static ItemMenuCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMenuCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root only lends layout parameters unless attachToRoot is true, in which case the row is also
    // added to it.
    return ViewDataBinding.<ItemMenuCategoryBinding>inflateInternal(inflater, R.layout.item_menu_category, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMenuCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMenuCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemMenuCategoryBinding>inflateInternal(inflater, R.layout.item_menu_category, null, false, component);
  }

  public static ItemMenuCategoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMenuCategoryBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding found for the view; a view from another layout yields ClassCastException.
    return (ItemMenuCategoryBinding)bind(component, view, R.layout.item_menu_category);
  }
}
