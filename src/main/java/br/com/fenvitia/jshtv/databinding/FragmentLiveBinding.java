/*
 * Exposes typed, final references to the fragment_live views, together with a LiveFragmentModel
 * slot. The views are a channel list panel with its title, hint and VerticalGridView; a mini
 * player built on ExoPlayerView with a loading image, loading text, label and fullscreen controls;
 * and two text lines. Every inflate and bind overload passes R.layout.fragment_live to
 * ViewDataBinding, which yields FragmentLiveBindingImpl. Its constructor fills these fields, and
 * its setModel stores the model and schedules a refresh.
 */
package br.com.fenvitia.jshtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.leanback.widget.VerticalGridView;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.models.fragments.LiveFragmentModel;

import p001a.p002b.iptvplayerbase.exoplayer.views.ExoPlayerView;

/**
 * Written by hand in place of the data-binding compiler's output: a reference to each view with
 * an id in fragment_live plus the bound model.
 */
public abstract class FragmentLiveBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnPreviewFullscreen;

  /**
   * FragmentLiveBindingImpl attaches the click listener that calls the model's openFullscreen to
   * this view.
   */
  @NonNull
  public final ImageView fullscreenBtn;

  @NonNull
  public final VerticalGridView listChannels;

  @NonNull
  public final LinearLayout listPanel;

  @NonNull
  public final ConstraintLayout miniPlayer;

  @NonNull
  public final ExoPlayerView player;

  @NonNull
  public final TextView playerLabel;

  @NonNull
  public final ImageView previewLoadingImage;

  @NonNull
  public final TextView previewLoadingText;

  /**
   * Typed as ImageView despite its name, and bound to nothing by FragmentLiveBindingImpl.
   */
  @NonNull
  public final ImageView textView3;

  /**
   * Shows the model's channelActualName once FragmentLiveBindingImpl runs its bindings.
   */
  @NonNull
  public final TextView textView5;

  /**
   * Shows the model's actualProgramme and is refreshed independently of textView5.
   */
  @NonNull
  public final TextView textView5Epg;

  @NonNull
  public final TextView txtListHint;

  @NonNull
  public final TextView txtListTitle;

  /**
   * Stays null until setModel runs; FragmentLiveBindingImpl reads it at each bind pass and at each
   * click, so a replacement takes effect on the next one.
   */
  @Bindable
  protected LiveFragmentModel mModel;

  /**
   * Stores each view in parameter order; FragmentLiveBindingImpl passes a local field count of 1,
   * the one observed slot for the model.
   */
  protected FragmentLiveBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnPreviewFullscreen, ImageView fullscreenBtn, VerticalGridView listChannels,
      LinearLayout listPanel, ConstraintLayout miniPlayer, ExoPlayerView player,
      TextView playerLabel, ImageView previewLoadingImage, TextView previewLoadingText,
      ImageView textView3, TextView textView5, TextView textView5Epg, TextView txtListHint,
      TextView txtListTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnPreviewFullscreen = btnPreviewFullscreen;
    this.fullscreenBtn = fullscreenBtn;
    this.listChannels = listChannels;
    this.listPanel = listPanel;
    this.miniPlayer = miniPlayer;
    this.player = player;
    this.playerLabel = playerLabel;
    this.previewLoadingImage = previewLoadingImage;
    this.previewLoadingText = previewLoadingText;
    this.textView3 = textView3;
    this.textView5 = textView5;
    this.textView5Epg = textView5Epg;
    this.txtListHint = txtListHint;
    this.txtListTitle = txtListTitle;
  }

  public abstract void setModel(@Nullable LiveFragmentModel model);

  @Nullable
  public LiveFragmentModel getModel() {
    return mModel;
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_live under root, attaching only when attachToRoot is true, and casts the
    // resulting binding to this type.
    return ViewDataBinding.<FragmentLiveBinding>inflateInternal(inflater, R.layout.fragment_live, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent without attaching, so the caller places the returned root view.
    return ViewDataBinding.<FragmentLiveBinding>inflateInternal(inflater, R.layout.fragment_live, null, false, component);
  }

  public static FragmentLiveBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLiveBinding bind(@NonNull View view, @Nullable Object component) {
    // Finds the binding for an already inflated fragment_live root view rather than inflating
    // anew.
    return (FragmentLiveBinding)bind(component, view, R.layout.fragment_live);
  }
}
