/*
 * Exposes the views of layout fragment_soap as final fields and keeps the last bound
 * SoapFragmentModel in mModel. The views are three guidelines, one slideshow slider and eleven
 * tile containers, ten of which also have an image and a label. The static inflate and bind
 * overloads all reach ViewDataBinding, which produces the layout's concrete binding; that subclass
 * calls the protected constructor, which copies each view it is given into its field. setModel is
 * abstract, and getModel returns what the subclass last stored.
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
import br.com.fenvitia.jshtv.models.fragments.SoapFragmentModel;

/**
 * Written by hand in place of the data-binding compiler's output: a reference to each view with
 * an id in fragment_soap plus the bound model.
 */
public abstract class FragmentSoapBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideline14;

  @NonNull
  public final Guideline guideline15;

  @NonNull
  public final Guideline guideline4;

  /**
   * A SliderView from the autoimageslider library; its slides are supplied from outside this
   * class.
   */
  @NonNull
  public final SliderView slideshow;

  @NonNull
  public final ConstraintLayout tile1;

  /**
   * tile10 is only a container: it is the one tile without image and label fields, so code looping
   * over tiles must skip it for those.
   */
  @NonNull
  public final ConstraintLayout tile10;

  @NonNull
  public final ConstraintLayout tile11;

  @NonNull
  public final ImageView tile11Image;

  @NonNull
  public final TextView tile11Label;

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

  @NonNull
  public final ConstraintLayout tile3;

  @NonNull
  public final ImageView tile3Image;

  @NonNull
  public final TextView tile3Label;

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

  @NonNull
  public final ConstraintLayout tile8;

  @NonNull
  public final ImageView tile8Image;

  @NonNull
  public final TextView tile8Label;

  @NonNull
  public final ConstraintLayout tile9;

  @NonNull
  public final ImageView tile9Image;

  @NonNull
  public final TextView tile9Label;


  @Bindable
  protected SoapFragmentModel mModel;

  /**
   * Parameters follow name order, so tile10 and tile11 come right after tile1. Subclasses must
   * pass views in this exact order, and _localFieldCount gives how many observable objects they
   * watch.
   */
  protected FragmentSoapBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guideline14, Guideline guideline15, Guideline guideline4, SliderView slideshow,
      ConstraintLayout tile1, ConstraintLayout tile10, ConstraintLayout tile11,
      ImageView tile11Image, TextView tile11Label, ImageView tile1Image, TextView tile1Label,
      ConstraintLayout tile2, ImageView tile2Image, TextView tile2Label, ConstraintLayout tile3,
      ImageView tile3Image, TextView tile3Label, ConstraintLayout tile4, ImageView tile4Image,
      TextView tile4Label, ConstraintLayout tile5, ImageView tile5Image, TextView tile5Label,
      ConstraintLayout tile6, ImageView tile6Image, TextView tile6Label, ConstraintLayout tile7,
      ImageView tile7Image, TextView tile7Label, ConstraintLayout tile8, ImageView tile8Image,
      TextView tile8Label, ConstraintLayout tile9, ImageView tile9Image, TextView tile9Label) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline14 = guideline14;
    this.guideline15 = guideline15;
    this.guideline4 = guideline4;
    this.slideshow = slideshow;
    this.tile1 = tile1;
    this.tile10 = tile10;
    this.tile11 = tile11;
    this.tile11Image = tile11Image;
    this.tile11Label = tile11Label;
    this.tile1Image = tile1Image;
    this.tile1Label = tile1Label;
    this.tile2 = tile2;
    this.tile2Image = tile2Image;
    this.tile2Label = tile2Label;
    this.tile3 = tile3;
    this.tile3Image = tile3Image;
    this.tile3Label = tile3Label;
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
    this.tile8 = tile8;
    this.tile8Image = tile8Image;
    this.tile8Label = tile8Label;
    this.tile9 = tile9;
    this.tile9Image = tile9Image;
    this.tile9Label = tile9Label;
  }

  /**
   * Implementations decide which views follow the model; null is accepted.
   */
  public abstract void setModel(@Nullable SoapFragmentModel model);

  @Nullable
  public SoapFragmentModel getModel() {
    // Returns null before any model is set or after setModel(null).
    return mModel;
  }

  /**
   * Uses the DataBindingComponent set as default on DataBindingUtil, which may be null.
   */
  @NonNull
  public static FragmentSoapBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * root supplies layout params even when attachToRoot is false; when it is true, the tree is also
   * added to root.
   */
  @NonNull
  @Deprecated
  public static FragmentSoapBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSoapBinding>inflateInternal(inflater, R.layout.fragment_soap, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the returned root has no parent and no layout params taken from one.
   */
  @NonNull
  public static FragmentSoapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSoapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSoapBinding>inflateInternal(inflater, R.layout.fragment_soap, null, false, component);
  }

  /**
   * For a view already inflated from fragment_soap; it must be that layout's root.
   */
  public static FragmentSoapBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSoapBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentSoapBinding)bind(component, view, R.layout.fragment_soap);
  }
}
