/*
 * Gives typed access to the fragment_brush_opacity layout: a ConstraintLayout root holding a
 * CircleView preview, a Material Slider and a text label. The inflate methods create the tree and
 * call bind. bind finds brush_preview, sb_brush_opacity and tv_brush in that order, and throws
 * naming the first one missing.
 */
package com.ralroza.sketch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralroza.sketch.R;
import com.ralroza.sketch.draw.CircleView;
import com.google.android.material.slider.Slider;

public final class FragmentBrushOpacityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleView brushPreview;

  /**
   * This class neither sets the slider's range nor reads its value; it only holds the reference
   * for callers.
   */
  @NonNull
  public final Slider sbBrushOpacity;

  @NonNull
  public final TextView tvBrush;

  /**
   * The constructor is private and used only by bind after every lookup has succeeded.
   */
  private FragmentBrushOpacityBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleView brushPreview, @NonNull Slider sbBrushOpacity, @NonNull TextView tvBrush) {
    this.rootView = rootView;
    this.brushPreview = brushPreview;
    this.sbBrushOpacity = sbBrushOpacity;
    this.tvBrush = tvBrush;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBrushOpacityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBrushOpacityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here; attaching is done below by addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_brush_opacity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBrushOpacityBinding bind(@NonNull View rootView) {
    int id;
    // Because id is assigned before each search, a break reports the exact view that was not
    // found; for example, the slider's id is reported if only the slider is absent.
    missingId: {
      id = R.id.brush_preview;
      CircleView brushPreview = ViewBindings.findChildViewById(rootView, id);
      if (brushPreview == null) {
        break missingId;
      }

      id = R.id.sb_brush_opacity;
      Slider sbBrushOpacity = ViewBindings.findChildViewById(rootView, id);
      if (sbBrushOpacity == null) {
        break missingId;
      }

      id = R.id.tv_brush;
      TextView tvBrush = ViewBindings.findChildViewById(rootView, id);
      if (tvBrush == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new FragmentBrushOpacityBinding((ConstraintLayout) rootView, brushPreview,
          sbBrushOpacity, tvBrush);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
