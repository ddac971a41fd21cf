/*
 * Gives typed access to one item of the background color list: a FrameLayout root wrapping a
 * ShapeableImageView. inflate creates the tree from item_bg_color, and bind looks up color_view,
 * throwing with its resource name if it is absent.
 */
package com.ralroza.sketch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralroza.sketch.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemBgColorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ShapeableImageView colorView;

  private ItemBgColorBinding(@NonNull FrameLayout rootView,
      @NonNull ShapeableImageView colorView) {
    this.rootView = rootView;
    this.colorView = colorView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBgColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBgColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching lets the item take its layout params while leaving any
    // attaching to the flag below or to the caller.
    View root = inflater.inflate(R.layout.item_bg_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBgColorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The search covers the root's descendants only, so the image must sit inside the
      // FrameLayout rather than be the root itself.
      id = R.id.color_view;
      ShapeableImageView colorView = ViewBindings.findChildViewById(rootView, id);
      if (colorView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the item's root is not a FrameLayout.
      return new ItemBgColorBinding((FrameLayout) rootView, colorView);
    }
    // getResourceName turns the numeric id into a full name, such as
    // com.ralroza.sketch:id/color_view, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
