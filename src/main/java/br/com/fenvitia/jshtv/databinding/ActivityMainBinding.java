/*
 * Gives typed access to each view with an id in activity_main and to the MainActivityModel bound
 * to it. Every static inflate and bind method ends in ViewDataBinding's internal inflate or bind
 * with R.layout.activity_main. That path reaches DataBinderMapperImpl.getDataBinder, which checks
 * the root tag and builds ActivityMainBindingImpl, the concrete class that implements setModel.
 */
package br.com.fenvitia.jshtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.models.activities.MainActivityModel;

/**
 * Written by hand in place of the data-binding compiler's output: a reference to each view with
 * an id in activity_main plus the bound model.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  /**
   * Each view field is final, declared non-null, and set once in the constructor from the views
   * the concrete binding passes in.
   */
  @NonNull
  public final TextView appVersion;

  @NonNull
  public final TextView btnFavorites;

  @NonNull
  public final TextView btnHistory;

  @NonNull
  public final TextView btnSettings;

  @NonNull
  public final FrameLayout mainFragment;

  @NonNull
  public final LinearLayout menuKidsBox;

  @NonNull
  public final TextView menuKidsTxt;

  @NonNull
  public final LinearLayout menuMoviesBox;

  @NonNull
  public final TextView menuMoviesTxt;

  @NonNull
  public final LinearLayout menuSeriesBox;

  @NonNull
  public final TextView menuSeriesTxt;

  @NonNull
  public final LinearLayout menuSoapBox;

  @NonNull
  public final TextView menuSoapTxt;

  @NonNull
  public final LinearLayout menuTvBox;

  @NonNull
  public final TextView menuTvTxt;

  @NonNull
  public final ImageView netIcon;

  @NonNull
  public final EditText searchStream;

  @NonNull
  public final LinearLayout topMenu;

  /**
   * Written by the concrete class's setModel; getModel returns null until a model is set.
   */
  @Bindable
  protected MainActivityModel mModel;

  /**
   * _localFieldCount is handed to ViewDataBinding as the number of observable fields the binding
   * tracks. The view arguments must come in the same order as the fields they fill.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView appVersion, TextView btnFavorites, TextView btnHistory, TextView btnSettings,
      FrameLayout mainFragment, LinearLayout menuKidsBox, TextView menuKidsTxt, LinearLayout
      menuMoviesBox, TextView menuMoviesTxt, LinearLayout menuSeriesBox, TextView menuSeriesTxt,
      LinearLayout menuSoapBox, TextView menuSoapTxt, LinearLayout menuTvBox, TextView
      menuTvTxt, ImageView netIcon, EditText searchStream, LinearLayout topMenu) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appVersion = appVersion;
    this.btnFavorites = btnFavorites;
    this.btnHistory = btnHistory;
    this.btnSettings = btnSettings;
    this.mainFragment = mainFragment;
    this.menuKidsBox = menuKidsBox;
    this.menuKidsTxt = menuKidsTxt;
    this.menuMoviesBox = menuMoviesBox;
    this.menuMoviesTxt = menuMoviesTxt;
    this.menuSeriesBox = menuSeriesBox;
    this.menuSeriesTxt = menuSeriesTxt;
    this.menuSoapBox = menuSoapBox;
    this.menuSoapTxt = menuSoapTxt;
    this.menuTvBox = menuTvBox;
    this.menuTvTxt = menuTvTxt;
    this.netIcon = netIcon;
    this.searchStream = searchStream;
    this.topMenu = topMenu;
  }

  /**
   * MainActivity calls this before giving the binding to the model.
   */
  public abstract void setModel(@Nullable MainActivityModel model);

  @Nullable
  public MainActivityModel getModel() {
    return mModel;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component. DataBindingComponent declares no getters, so that component
    // supplies no adapters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_main into root, attached only when attachToRoot is true, and returns the
    // binding built from it. A root whose tag is not layout/activity_main_0 makes the mapper throw
    // IllegalArgumentException.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root view is not attached to any view group.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that has already been inflated. The mapper accepts it only if its tag is
    // layout/activity_main_0 and throws otherwise, so the cast always receives an
    // ActivityMainBindingImpl.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
