/*
 * Binds the item_sketch layout to a typed object holding its root ConstraintLayout and five
 * required child views as public final fields. Inflation goes through the same bind method, which
 * looks the children up one by one and builds the object only once all are found. If any child is
 * missing, no binding is created and a NullPointerException names the first missing id. Callers
 * reach the views through the fields and the root through getRoot.
 */
package com.ralroza.sketch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralroza.sketch.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class ItemSketchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnMore;

  @NonNull
  public final MaterialCheckBox checkbox;

  @NonNull
  public final MaterialCardView cvSketch;

  @NonNull
  public final AppCompatImageView ivSketch;

  @NonNull
  public final TextView tvSketchTitle;

  private ItemSketchBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnMore, @NonNull MaterialCheckBox checkbox,
      @NonNull MaterialCardView cvSketch, @NonNull AppCompatImageView ivSketch,
      @NonNull TextView tvSketchTitle) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.checkbox = checkbox;
    this.cvSketch = cvSketch;
    this.ivSketch = ivSketch;
    this.tvSketchTitle = tvSketchTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSketchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSketchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; when attachToParent is true the view is added to the parent afterwards,
    // so the parent must then be non-null.
    View root = inflater.inflate(R.layout.item_sketch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSketchBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // The shared id variable always holds the id checked last, so breaking out of the block lets
    // the code after it report exactly which lookup failed.
    missingId: {
      // Lookups run in a fixed order and stop at the first failure; if both checkbox and iv_sketch
      // were absent, only checkbox would be reported.
      id = R.id.btn_more;
      AppCompatImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.checkbox;
      MaterialCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.cv_sketch;
      MaterialCardView cvSketch = ViewBindings.findChildViewById(rootView, id);
      if (cvSketch == null) {
        break missingId;
      }

      id = R.id.iv_sketch;
      AppCompatImageView ivSketch = ViewBindings.findChildViewById(rootView, id);
      if (ivSketch == null) {
        break missingId;
      }

      id = R.id.tv_sketch_title;
      TextView tvSketchTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSketchTitle == null) {
        break missingId;
      }

      // The constructor is reached only after all five lookups succeed; the cast requires the root
      // to be a ConstraintLayout.
      return new ItemSketchBinding((ConstraintLayout) rootView, btnMore, checkbox, cvSketch,
          ivSketch, tvSketchTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message uses the resource name of the failed id, for example one ending in
    // id/tv_sketch_title, not the numeric value.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
