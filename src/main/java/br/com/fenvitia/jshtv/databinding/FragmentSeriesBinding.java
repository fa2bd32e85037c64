/*
 * Gives callers typed, final handles on the views of layout fragment_series and keeps the last
 * bound SeriesFragmentModel in mModel. Every static inflate and bind overload ends in
 * ViewDataBinding, which creates the layout's concrete binding. That subclass calls the protected
 * constructor, which only copies the views it is handed into same-named fields. setModel is
 * abstract, so the subclass decides which labels track the model, and getModel reads back whatever
 * it stored.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.smarteist.autoimageslider.SliderView;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.models.fragments.SeriesFragmentModel;

/**
 * Written by hand in place of the data-binding compiler's output: a reference to each view with
 * an id in fragment_series plus the bound model.
 */
public abstract class FragmentSeriesBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideline6;

  @NonNull
  public final SliderView slideshow;

  @NonNull
  public final ConstraintLayout tile1;

  @NonNull
  public final ImageView tile1Image;

  @NonNull
  public final TextView tile1Label;

  @NonNull
  public final ConstraintLayout tile2;

  @NonNull
  public final ImageView tile2Image;

  @NonNull
  public final TextView tile2Label;

  /**
   * tile3 is only a container: unlike tiles 1, 2 and 4 to 7, it has no image or label field.
   */
  @NonNull
  public final ConstraintLayout tile3;

  @NonNull
  public final ConstraintLayout tile4;

  @NonNull
  public final ImageView tile4Image;

  @NonNull
  public final TextView tile4Label;

  @NonNull
  public final ConstraintLayout tile5;

  @NonNull
  public final ImageView tile5Image;

  @NonNull
  public final TextView tile5Label;

  @NonNull
  public final ConstraintLayout tile6;

  @NonNull
  public final ImageView tile6Image;

  @NonNull
  public final TextView tile6Label;

  @NonNull
  public final ConstraintLayout tile7;

  @NonNull
  public final ImageView tile7Image;

  @NonNull
  public final TextView tile7Label;


  /**
   * Protected so the subclass's setModel can write it; it stays null until a model is set.
   */
  @Bindable
  protected SeriesFragmentModel mModel;

  /**
   * _localFieldCount is how many observable objects the subclass watches. Each view argument is
   * stored as given into the field of the same name, so callers must pass them in exactly this
   * order.
   */
  protected FragmentSeriesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guideline6, SliderView slideshow, ConstraintLayout tile1, ImageView tile1Image,
      TextView tile1Label, ConstraintLayout tile2, ImageView tile2Image, TextView tile2Label,
      ConstraintLayout tile3, ConstraintLayout tile4, ImageView tile4Image, TextView tile4Label,
      ConstraintLayout tile5, ImageView tile5Image, TextView tile5Label, ConstraintLayout tile6,
      ImageView tile6Image, TextView tile6Label, ConstraintLayout tile7, ImageView tile7Image,
      TextView tile7Label) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline6 = guideline6;
    this.slideshow = slideshow;
    this.tile1 = tile1;
    this.tile1Image = tile1Image;
    this.tile1Label = tile1Label;
    this.tile2 = tile2;
    this.tile2Image = tile2Image;
    this.tile2Label = tile2Label;
    this.tile3 = tile3;
    this.tile4 = tile4;
    this.tile4Image = tile4Image;
    this.tile4Label = tile4Label;
    this.tile5 = tile5;
    this.tile5Image = tile5Image;
    this.tile5Label = tile5Label;
    this.tile6 = tile6;
    this.tile6Image = tile6Image;
    this.tile6Label = tile6Label;
    this.tile7 = tile7;
    this.tile7Image = tile7Image;
    this.tile7Label = tile7Label;
  }

  /**
   * A null model is allowed; the subclass then gives the labels it binds null text.
   */
  public abstract void setModel(@Nullable SeriesFragmentModel model);

  @Nullable
  public SeriesFragmentModel getModel() {
    return mModel;
  }

  @NonNull
  public static FragmentSeriesBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true the inflated tree is added to root; passing root with false still lets
   * its layout params apply.
   */
  @NonNull
  @Deprecated
  public static FragmentSeriesBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSeriesBinding>inflateInternal(inflater, R.layout.fragment_series, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * itself.
   */
  @NonNull
  public static FragmentSeriesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSeriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSeriesBinding>inflateInternal(inflater, R.layout.fragment_series, null, false, component);
  }

  /**
   * Wraps a view already inflated from fragment_series; the view must be that layout's root for
   * the lookup by layout id to succeed.
   */
  public static FragmentSeriesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSeriesBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentSeriesBinding)bind(component, view, R.layout.fragment_series);
  }
}
