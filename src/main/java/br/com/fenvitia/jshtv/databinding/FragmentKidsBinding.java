/*
 * Exposes typed, final references to the views of the fragment_kids layout: eight tile containers,
 * seven of them with an image and a label, and a guideline, together with a KidsFragmentModel
 * slot. The static inflate and bind methods all pass R.layout.fragment_kids to ViewDataBinding,
 * which builds the concrete FragmentKidsBindingImpl. That subclass's constructor fills each field
 * exactly once. The model lives in mModel, written by the subclass's setModel and read back by
 * getModel.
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

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.models.fragments.KidsFragmentModel;

/**
 * Written by hand in place of the data-binding compiler's output: a reference to each view with
 * an id in fragment_kids plus the bound model.
 */
public abstract class FragmentKidsBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideline7;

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

  /**
   * tile5 is the one tile exposed as a bare container, with no image or label reference alongside
   * it.
   */
  @NonNull
  public final ConstraintLayout tile5;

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


  @Bindable
  protected KidsFragmentModel mModel;

  /**
   * Assigns each view argument to its field in parameter order; _localFieldCount is how many
   * observable slots ViewDataBinding tracks, and FragmentKidsBindingImpl passes 1 for the model.
   */
  protected FragmentKidsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guideline7, ConstraintLayout tile1, ImageView tile1Image, TextView tile1Label,
      ConstraintLayout tile2, ImageView tile2Image, TextView tile2Label, ConstraintLayout tile3,
      ImageView tile3Image, TextView tile3Label, ConstraintLayout tile4, ImageView tile4Image,
      TextView tile4Label, ConstraintLayout tile5, ConstraintLayout tile6, ImageView tile6Image,
      TextView tile6Label, ConstraintLayout tile7, ImageView tile7Image, TextView tile7Label,
      ConstraintLayout tile8, ImageView tile8Image, TextView tile8Label) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline7 = guideline7;
    this.tile1 = tile1;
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
    this.tile6 = tile6;
    this.tile6Image = tile6Image;
    this.tile6Label = tile6Label;
    this.tile7 = tile7;
    this.tile7Image = tile7Image;
    this.tile7Label = tile7Label;
    this.tile8 = tile8;
    this.tile8Image = tile8Image;
    this.tile8Label = tile8Label;
  }

  public abstract void setModel(@Nullable KidsFragmentModel model);

  @Nullable
  public KidsFragmentModel getModel() {
    return mModel;
  }

  @NonNull
  public static FragmentKidsBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot) {
    // Delegates with whatever default component DataBindingUtil currently holds.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentKidsBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates fragment_kids under root, attaching it only when attachToRoot is
    // true, and returns the binding for its root view, cast here to this type.
    return ViewDataBinding.<FragmentKidsBinding>inflateInternal(inflater, R.layout.fragment_kids, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentKidsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentKidsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the returned root view is detached and the
    // caller must add it to a hierarchy.
    return ViewDataBinding.<FragmentKidsBinding>inflateInternal(inflater, R.layout.fragment_kids, null, false, component);
  }

  public static FragmentKidsBinding bind(@NonNull View view) {
    // Used when the fragment_kids view already exists; no inflation happens.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentKidsBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for the view under the fragment_kids layout id and casts it, so the
    // view must be the root of that layout.
    return (FragmentKidsBinding)bind(component, view, R.layout.fragment_kids);
  }
}
