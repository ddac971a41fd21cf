/*
 * Gives typed access to the fragment_brush_color layout: a ConstraintLayout root with a CircleView
 * preview, a color list and a text label. The inflate methods build the tree and pass its root to
 * bind. bind resolves brush_preview, rv_brush_color and tv_brush in that order and throws on the
 * first id that is absent.
 */
package com.ralroza.sketch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralroza.sketch.R;
import com.ralroza.sketch.draw.CircleView;

public final class FragmentBrushColorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A view with this id of some other type makes bind throw ClassCastException instead of the
   * missing-view exception.
   */
  @NonNull
  public final CircleView brushPreview;

  @NonNull
  public final RecyclerView rvBrushColor;

  @NonNull
  public final TextView tvBrush;

  /**
   * The constructor is private, so a binding exists only once all three views are found.
   */
  private FragmentBrushColorBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleView brushPreview, @NonNull RecyclerView rvBrushColor,
      @NonNull TextView tvBrush) {
    this.rootView = rootView;
    this.brushPreview = brushPreview;
    this.rvBrushColor = rvBrushColor;
    this.tvBrush = tvBrush;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBrushColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBrushColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so bind gets the layout root; a true attachToParent
    // requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_brush_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBrushColorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The opacity and size layouts use the same brush_preview and tv_brush ids, but lookups stay
      // within this root, so each binding sees only its own views.
      id = R.id.brush_preview;
      CircleView brushPreview = ViewBindings.findChildViewById(rootView, id);
      if (brushPreview == null) {
        break missingId;
      }

      id = R.id.rv_brush_color;
      RecyclerView rvBrushColor = ViewBindings.findChildViewById(rootView, id);
      if (rvBrushColor == null) {
        break missingId;
      }

      id = R.id.tv_brush;
      TextView tvBrush = ViewBindings.findChildViewById(rootView, id);
      if (tvBrush == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentBrushColorBinding((ConstraintLayout) rootView, brushPreview,
          rvBrushColor, tvBrush);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
