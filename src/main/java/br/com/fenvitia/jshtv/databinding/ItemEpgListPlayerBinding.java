/*
 * Gives adapter code direct references to the four id-carrying views of the guide row, plus the
 * programme model shown in them. Each static factory either inflates item_epg_list_player or
 * attaches to a view already inflated from it. Each one goes through ViewDataBinding with the
 * default binding component unless a component is passed. setModel is abstract, so a concrete
 * subclass decides how the model reaches the views; until a model is set, getModel returns null.
 */
package br.com.fenvitia.jshtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.models.adapters.ItemEpgListPlayerModel;

/**
 * Written by hand in place of the data-binding compiler's output: a reference to each view with
 * an id in item_epg_list_player plus the bound model (one programme of the player's guide).
 */
public abstract class ItemEpgListPlayerBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView16;

  @NonNull
  public final ImageView imageView17;

  @NonNull
  public final TextView textView15;

  @NonNull
  public final TextView textView16;

  @Bindable
  protected ItemEpgListPlayerModel mModel;

  /**
   * Receives views already found in the inflated root; the base constructor takes the binding
   * component, the root view and the count of observed local fields.
   */
  protected ItemEpgListPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView16, ImageView imageView17, TextView textView15, TextView textView16) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView16 = imageView16;
    this.imageView17 = imageView17;
    this.textView15 = textView15;
    this.textView16 = textView16;
  }

  public abstract void setModel(@Nullable ItemEpgListPlayerModel model);

  @Nullable
  public ItemEpgListPlayerModel getModel() {
    return mModel;
  }

  @NonNull
  public static ItemEpgListPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with the default component, which is null unless the app
    // has set one through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemEpgListPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the caller adds the
    // returned root view itself.
    return ViewDataBinding.<ItemEpgListPlayerBinding>inflateInternal(inflater, R.layout.item_epg_list_player, root, attachToRoot, component);
  }

  @NonNull
  public static ItemEpgListPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemEpgListPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemEpgListPlayerBinding>inflateInternal(inflater, R.layout.item_epg_list_player, null, false, component);
  }

  public static ItemEpgListPlayerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemEpgListPlayerBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast to this type, so a view bound to another layout's binding raises
    // ClassCastException here.
    return (ItemEpgListPlayerBinding)bind(component, view, R.layout.item_epg_list_player);
  }
}
