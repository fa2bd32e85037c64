/*
 * Gives typed access to the player screen's three views that have ids, plus its PlayerVodModel,
 * and offers the static ways to get one: inflate builds the activity_player_vod layout, and bind
 * wraps a view that already exists. Every overload ends in inflateInternal or bind with
 * DataBindingUtil's default component, and the concrete subclass supplies setModel.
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
import br.com.fenvitia.jshtv.models.activities.PlayerVodModel;

import p001a.p002b.iptvplayerbase.exoplayer.views.ExoPlayerView;

/**
 * Written by hand in place of the data-binding compiler's output: a reference to each view with
 * an id in activity_player_vod plus the bound model.
 */
public abstract class ActivityPlayerVodBinding extends ViewDataBinding {
  /**
   * The view whose visibility ActivityPlayerVodBindingImpl ties to model.buffering.
   */
  @NonNull
  public final ImageView imageView18;

  @NonNull
  public final ExoPlayerView player;

  @NonNull
  public final TextView tvPlayerNotice;

  /**
   * Set by the subclass's setModel and returned by getModel; it is null until a model is set.
   */
  @Bindable
  protected PlayerVodModel mModel;

  /**
   * _localFieldCount is the number of observable locals the subclass tracks;
   * ActivityPlayerVodBindingImpl passes 1, for the model.
   */
  protected ActivityPlayerVodBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView18, ExoPlayerView player, TextView tvPlayerNotice) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView18 = imageView18;
    this.player = player;
    this.tvPlayerNotice = tvPlayerNotice;
  }

  public abstract void setModel(@Nullable PlayerVodModel model);

  @Nullable
  public PlayerVodModel getModel() {
    return mModel;
  }

  /**
   * With attachToRoot true the inflated tree is added to root; root may be null, in which case
   * nothing is attached.
   */
  @NonNull
  public static ActivityPlayerVodBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPlayerVodBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityPlayerVodBinding>inflateInternal(inflater, R.layout.activity_player_vod, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPlayerVodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPlayerVodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityPlayerVodBinding>inflateInternal(inflater, R.layout.activity_player_vod, null, false, component);
  }

  /**
   * Creates the binding for the activity_player_vod layout over the given view.
   */
  public static ActivityPlayerVodBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPlayerVodBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityPlayerVodBinding)bind(component, view, R.layout.activity_player_vod);
  }
}
