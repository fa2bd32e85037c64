/*
 * Binds one entry of the player's side menu: two images, a text and the ConstraintLayout holding
 * them, plus the model they show. Rows are inflated from item_menu_player through the static
 * inflate methods, or wrapped with bind when the view already exists. Every path ends in
 * ViewDataBinding, using the default component unless one is passed. setModel is left to a
 * concrete subclass.
 */
package br.com.fenvitia.jshtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.models.adapters.ItemMenuPlayerModel;

/**
 * Written by hand in place of the data-binding compiler's output: a reference to each view with
 * an id in item_menu_player plus the bound model (one entry of the player's side menu).
 */
public abstract class ItemMenuPlayerBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView imageView19;

  /**
   * Typed as ConstraintLayout; if the layout's container element changes type, this field and the
   * constructor parameter must change with it.
   */
  @NonNull
  public final ConstraintLayout relativeLayout;

  @NonNull
  public final TextView text;

  @Bindable
  protected ItemMenuPlayerModel mModel;

  protected ItemMenuPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, ImageView imageView19, ConstraintLayout relativeLayout, TextView text) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.imageView19 = imageView19;
    this.relativeLayout = relativeLayout;
    this.text = text;
  }

  public abstract void setModel(@Nullable ItemMenuPlayerModel model);

  @Nullable
  public ItemMenuPlayerModel getModel() {
    // Null until a model has been set.
    return mModel;
  }

  @NonNull
  public static ItemMenuPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMenuPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates item_menu_player; with attachToRoot true the row is added to root, otherwise root
    // only supplies layout parameters.
    return ViewDataBinding.<ItemMenuPlayerBinding>inflateInternal(inflater, R.layout.item_menu_player, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMenuPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMenuPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the row gets layout parameters only when a container adds it.
    return ViewDataBinding.<ItemMenuPlayerBinding>inflateInternal(inflater, R.layout.item_menu_player, null, false, component);
  }

  public static ItemMenuPlayerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMenuPlayerBinding bind(@NonNull View view, @Nullable Object component) {
    // A view bound to a different layout's binding makes this cast throw ClassCastException.
    return (ItemMenuPlayerBinding)bind(component, view, R.layout.item_menu_player);
  }
}
