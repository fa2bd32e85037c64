/*
 * Gives typed access to the splash screen's seven views that have ids (root, logo, slider, loading
 * image, support QR image and its two texts), plus its SplashScreenModel, and offers inflate and
 * bind factories for activity_splash_screen. Every overload ends in inflateInternal or bind with
 * DataBindingUtil's default component; setModel is left to the concrete subclass.
 */
package br.com.fenvitia.jshtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.smarteist.autoimageslider.SliderView;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.models.activities.SplashScreenModel;

/**
 * Written by hand in place of the data-binding compiler's output: a reference to each view with
 * an id in activity_splash_screen plus the bound model.
 */
public abstract class ActivitySplashScreenBinding extends ViewDataBinding {
  /**
   * The loading image, whose visibility ActivitySplashScreenBindingImpl ties to model.buffering.
   */
  @NonNull
  public final ImageView imageView18;

  @NonNull
  public final ImageView imageViewSupportQr;

  @NonNull
  public final ImageView splashLogo;

  /**
   * The layout's root: ActivitySplashScreenBindingImpl fills it from slot 0 of the mapped array,
   * which is the root view itself.
   */
  @NonNull
  public final FrameLayout splashRoot;

  /**
   * A SliderView from the autoimageslider library. No expression binds it; it is reached only
   * through this reference.
   */
  @NonNull
  public final SliderView splashSlider;

  @NonNull
  public final TextView textSupportQrMessage;

  @NonNull
  public final TextView textSupportQrTitle;

  /**
   * Set by the subclass's setModel and returned by getModel; it is null until a model is set.
   */
  @Bindable
  protected SplashScreenModel mModel;

  /**
   * The parameters arrive in the order declared here. The three ImageViews and the two TextViews
   * share types, so passing two of them swapped would not be caught by any cast.
   */
  protected ActivitySplashScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView18, ImageView imageViewSupportQr, ImageView splashLogo,
      FrameLayout splashRoot, SliderView splashSlider, TextView textSupportQrMessage,
      TextView textSupportQrTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView18 = imageView18;
    this.imageViewSupportQr = imageViewSupportQr;
    this.splashLogo = splashLogo;
    this.splashRoot = splashRoot;
    this.splashSlider = splashSlider;
    this.textSupportQrMessage = textSupportQrMessage;
    this.textSupportQrTitle = textSupportQrTitle;
  }

  public abstract void setModel(@Nullable SplashScreenModel model);

  @Nullable
  public SplashScreenModel getModel() {
    return mModel;
  }

  /**
   * With attachToRoot true the inflated tree is added to root; root may be null, in which case
   * nothing is attached.
   */
  @NonNull
  public static ActivitySplashScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySplashScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySplashScreenBinding>inflateInternal(inflater, R.layout.activity_splash_screen, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySplashScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySplashScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySplashScreenBinding>inflateInternal(inflater, R.layout.activity_splash_screen, null, false, component);
  }

  /**
   * Creates the binding for the activity_splash_screen layout over the given view.
   */
  public static ActivitySplashScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySplashScreenBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySplashScreenBinding)bind(component, view, R.layout.activity_splash_screen);
  }
}
