/*
 * Gives typed access to the fragment_bg_picker layout, a LinearLayout root holding the
 * btn_bg_color button and the rv_photo list. The inflate methods create the tree and send its root
 * through bind. bind looks up the button and then the list, and throws naming the first of the two
 * that is missing.
 */
package com.ralroza.sketch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralroza.sketch.R;

public final class FragmentBgPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton btnBgColor;

  @NonNull
  public final RecyclerView rvPhoto;

  /**
   * The constructor is private and is reached only from bind, once both views have been found.
   */
  private FragmentBgPickerBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton btnBgColor, @NonNull RecyclerView rvPhoto) {
    this.rootView = rootView;
    this.btnBgColor = btnBgColor;
    this.rvPhoto = rvPhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBgPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBgPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the layout root is returned; addView below then needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_bg_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBgPickerBinding bind(@NonNull View rootView) {
    int id;
    // If btn_bg_color is missing, rv_photo is never searched, so the message names btn_bg_color
    // even when both are absent.
    missingId: {
      id = R.id.btn_bg_color;
      AppCompatImageButton btnBgColor = ViewBindings.findChildViewById(rootView, id);
      if (btnBgColor == null) {
        break missingId;
      }

      id = R.id.rv_photo;
      RecyclerView rvPhoto = ViewBindings.findChildViewById(rootView, id);
      if (rvPhoto == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new FragmentBgPickerBinding((LinearLayout) rootView, btnBgColor, rvPhoto);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
