/*
 * Stores the seven views of layout item_channel_list_player as final fields and keeps the last
 * bound ItemChannelListPlayerModel in mModel. The views are a channel number, three images, two
 * text views and a plain View. The inflate and bind overloads reach ViewDataBinding, which returns
 * the concrete binding that fills these fields through the protected constructor; setModel is
 * abstract and left to that subclass.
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
import br.com.fenvitia.jshtv.models.adapters.ItemChannelListPlayerModel;

/**
 * Written by hand in place of the data-binding compiler's output: a reference to each view with
 * an id in item_channel_list_player plus the bound model (one row of the player's channel list).
 */
public abstract class ItemChannelListPlayerBinding extends ViewDataBinding {
  @NonNull
  public final TextView channelNumber;

  @NonNull
  public final ImageView imageView13;

  @NonNull
  public final ImageView imageView14;

  @NonNull
  public final ImageView liveIcon;

  @NonNull
  public final TextView textView13;

  @NonNull
  public final TextView textView14;

  /**
   * Typed only as View, so callers get just the View methods unless they cast.
   */
  @NonNull
  public final View view;

  @Bindable
  protected ItemChannelListPlayerModel mModel;

  /**
   * Arguments are stored as given, so the subclass must pass the seven views in this order.
   */
  protected ItemChannelListPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView channelNumber, ImageView imageView13, ImageView imageView14, ImageView liveIcon,
      TextView textView13, TextView textView14, View view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channelNumber = channelNumber;
    this.imageView13 = imageView13;
    this.imageView14 = imageView14;
    this.liveIcon = liveIcon;
    this.textView13 = textView13;
    this.textView14 = textView14;
    this.view = view;
  }

  /**
   * null is accepted; which views follow the model is up to the implementation.
   */
  public abstract void setModel(@Nullable ItemChannelListPlayerModel model);

  @Nullable
  public ItemChannelListPlayerModel getModel() {
    return mModel;
  }

  /**
   * root, when given, supplies the row's layout params; with attachToRoot true the row is also
   * added to it.
   */
  @NonNull
  public static ItemChannelListPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemChannelListPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemChannelListPlayerBinding>inflateInternal(inflater, R.layout.item_channel_list_player, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the row gets no layout params from one.
   */
  @NonNull
  public static ItemChannelListPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemChannelListPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemChannelListPlayerBinding>inflateInternal(inflater, R.layout.item_channel_list_player, null, false, component);
  }

  /**
   * The view must be the root of an inflated item_channel_list_player, because the lookup uses
   * that layout id.
   */
  public static ItemChannelListPlayerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemChannelListPlayerBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemChannelListPlayerBinding)bind(component, view, R.layout.item_channel_list_player);
  }
}
