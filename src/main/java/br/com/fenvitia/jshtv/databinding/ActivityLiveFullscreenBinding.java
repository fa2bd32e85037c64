/*
 * Declares the typed view holder for the live fullscreen playback screen: one final reference per
 * view of the activity_live_fullscreen layout, plus a bindable LiveFullscreenModel slot. Callers
 * get an instance through the static inflate or bind factories, which hand the layout resource to
 * ViewDataBinding and return a concrete subclass. That subclass fills the fields through the
 * protected constructor and implements setModel. After that, code reaches views directly through
 * the fields and pushes screen state by calling setModel, while getModel reads back the model last
 * stored.
 */
package br.com.fenvitia.jshtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.leanback.widget.VerticalGridView;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.models.activities.LiveFullscreenModel;

import p001a.p002b.iptvplayerbase.exoplayer.views.ExoPlayerView;

/**
 * Abstract so that only the concrete subclass supplies setModel and the rebinding logic; all view
 * fields are final, so they are never reassigned after construction.
 */
public abstract class ActivityLiveFullscreenBinding extends ViewDataBinding {
  @NonNull
  public final ExoPlayerView bigPlayer;

  @NonNull
  public final ConstraintLayout channelBar;

  @NonNull
  public final VerticalGridView channelList;

  @NonNull
  public final Guideline channelListGuideline;

  @NonNull
  public final ConstraintLayout channelListLayout;

  @NonNull
  public final ConstraintLayout epgDayLayout;

  @NonNull
  public final ConstraintLayout epgLayout;

  @NonNull
  public final VerticalGridView epgList;

  @NonNull
  public final TextView fullscreenTextMessage;

  @NonNull
  public final Guideline guideline26;

  @NonNull
  public final Guideline guideline27;

  @NonNull
  public final ImageView imageView11;

  @NonNull
  public final ImageView imageView15;

  @NonNull
  public final ImageView imageView18;

  @NonNull
  public final LinearLayout linearLayout16;

  @NonNull
  public final LinearLayout linearLayout4;

  @NonNull
  public final LinearLayout linearLayout5;

  @NonNull
  public final TextView loadingChannelText;

  @NonNull
  public final ConstraintLayout osdPlayer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final EditText searchBar;

  @NonNull
  public final VerticalGridView sideMenu;

  @NonNull
  public final ConstraintLayout sidemenuLayout;

  @NonNull
  public final Guideline slidemenuGuideline;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final TextView textView13;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final TextView tvPlayerNotice;

  @NonNull
  public final TextView tvQualityIndicator;

  /**
   * Last model handed to setModel, returned by getModel; it stays null until a model is set and
   * again after setModel(null), since the constructor never assigns it.
   */
  @Bindable
  protected LiveFullscreenModel mModel;

  /**
   * Receives every view the subclass has already located and stores each in its final field,
   * fixing it for the life of this object; _localFieldCount tells the base class how many
   * observable slots to reserve for change listeners.
   */
  protected ActivityLiveFullscreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ExoPlayerView bigPlayer, ConstraintLayout channelBar, VerticalGridView channelList,
      Guideline channelListGuideline, ConstraintLayout channelListLayout,
      ConstraintLayout epgDayLayout, ConstraintLayout epgLayout, VerticalGridView epgList,
      TextView fullscreenTextMessage, Guideline guideline26, Guideline guideline27,
      ImageView imageView11, ImageView imageView15, ImageView imageView18,
      LinearLayout linearLayout16, LinearLayout linearLayout4, LinearLayout linearLayout5,
      TextView loadingChannelText, ConstraintLayout osdPlayer, ProgressBar progressBar,
      EditText searchBar, VerticalGridView sideMenu, ConstraintLayout sidemenuLayout,
      Guideline slidemenuGuideline, TextView textView11, TextView textView12, TextView textView13,
      TextView textView6, TextView textView7, TextView textView8, TextView textView9,
      TextView tvPlayerNotice, TextView tvQualityIndicator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bigPlayer = bigPlayer;
    this.channelBar = channelBar;
    this.channelList = channelList;
    this.channelListGuideline = channelListGuideline;
    this.channelListLayout = channelListLayout;
    this.epgDayLayout = epgDayLayout;
    this.epgLayout = epgLayout;
    this.epgList = epgList;
    this.fullscreenTextMessage = fullscreenTextMessage;
    this.guideline26 = guideline26;
    this.guideline27 = guideline27;
    this.imageView11 = imageView11;
    this.imageView15 = imageView15;
    this.imageView18 = imageView18;
    this.linearLayout16 = linearLayout16;
    this.linearLayout4 = linearLayout4;
    this.linearLayout5 = linearLayout5;
    this.loadingChannelText = loadingChannelText;
    this.osdPlayer = osdPlayer;
    this.progressBar = progressBar;
    this.searchBar = searchBar;
    this.sideMenu = sideMenu;
    this.sidemenuLayout = sidemenuLayout;
    this.slidemenuGuideline = slidemenuGuideline;
    this.textView11 = textView11;
    this.textView12 = textView12;
    this.textView13 = textView13;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.textView9 = textView9;
    this.tvPlayerNotice = tvPlayerNotice;
    this.tvQualityIndicator = tvQualityIndicator;
  }

  /**
   * The subclass stores the model, registers for its property changes and schedules a rebind;
   * passing null makes the next rebind write default values to the bound views.
   */
  public abstract void setModel(@Nullable LiveFullscreenModel model);

  @Nullable
  public LiveFullscreenModel getModel() {
    return mModel;
  }

  /**
   * Uses the default binding component; when attachToRoot is true the inflated tree is added to
   * root, otherwise root only supplies layout parameters.
   */
  @NonNull
  public static ActivityLiveFullscreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Kept for callers that pass an explicit component; every inflate overload ends in
   * inflateInternal with the activity_live_fullscreen layout.
   */
  @NonNull
  @Deprecated
  public static ActivityLiveFullscreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityLiveFullscreenBinding>inflateInternal(inflater, R.layout.activity_live_fullscreen, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the returned root is detached and has no parent layout parameters
   * until it is added somewhere.
   */
  @NonNull
  public static ActivityLiveFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLiveFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityLiveFullscreenBinding>inflateInternal(inflater, R.layout.activity_live_fullscreen, null, false, component);
  }

  /**
   * Wraps a view tree already inflated from this layout instead of inflating a new one.
   */
  public static ActivityLiveFullscreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLiveFullscreenBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind call returns a general ViewDataBinding keyed by the layout id, so it is
    // narrowed to this type here.
    return (ActivityLiveFullscreenBinding)bind(component, view, R.layout.activity_live_fullscreen);
  }
}
