/*
 * Gives typed access to the drawing screen's views from the activity_draw layout, so callers need
 * no repeated id lookups. Both inflate methods build the view tree and hand its root to bind. bind
 * looks up each required child by id in a fixed order and throws at the first one that is absent;
 * otherwise it passes all of them to the private constructor. The root must be a
 * CoordinatorLayout, and it is stored both as the value getRoot returns and as the
 * coordinatorLayout field.
 */
package com.ralroza.sketch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralroza.sketch.R;
import com.ralroza.sketch.draw.DrawView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityDrawBinding implements ViewBinding {
  /**
   * This is the same object as coordinatorLayout; it stays private and is exposed through getRoot,
   * as the ViewBinding contract requires.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppCompatImageButton btnBg;

  @NonNull
  public final AppCompatImageButton btnColor;

  @NonNull
  public final AppCompatImageButton btnEraser;

  @NonNull
  public final AppCompatImageButton btnOpacity;

  @NonNull
  public final AppCompatImageButton btnRedo;

  @NonNull
  public final AppCompatImageButton btnUndo;

  @NonNull
  public final AppCompatImageButton btnWidth;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ConstraintLayout drawTools;

  /**
   * If the view with this id is not a DrawView, the assignment in bind throws ClassCastException
   * instead of the missing-view exception.
   */
  @NonNull
  public final DrawView drawView;

  @NonNull
  public final TextInputEditText etSketchName;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * The constructor is private, so every instance comes from bind after all lookups have
   * succeeded; it stores its arguments as given, without checks.
   */
  private ActivityDrawBinding(@NonNull CoordinatorLayout rootView, @NonNull AppCompatImageButton btnBg,
      @NonNull AppCompatImageButton btnColor, @NonNull AppCompatImageButton btnEraser,
      @NonNull AppCompatImageButton btnOpacity, @NonNull AppCompatImageButton btnRedo,
      @NonNull AppCompatImageButton btnUndo, @NonNull AppCompatImageButton btnWidth,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull ConstraintLayout drawTools,
      @NonNull DrawView drawView, @NonNull TextInputEditText etSketchName,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnBg = btnBg;
    this.btnColor = btnColor;
    this.btnEraser = btnEraser;
    this.btnOpacity = btnOpacity;
    this.btnRedo = btnRedo;
    this.btnUndo = btnUndo;
    this.btnWidth = btnWidth;
    this.coordinatorLayout = coordinatorLayout;
    this.drawTools = drawTools;
    this.drawView = drawView;
    this.etSketchName = etSketchName;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDrawBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a parent, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attach, so the returned view is the layout's own root
    // rather than parent; a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_draw, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true, because addView is called
      // on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDrawBinding bind(@NonNull View rootView) {
    // Each lookup assigns id before it searches, so when a break leaves the labeled block, id
    // still names the view that was not found.
    int id;
    missingId: {
      id = R.id.btn_bg;
      // findChildViewById searches the root's descendants and returns null when none has this id;
      // because of the fixed order, only the first missing view is ever reported.
      AppCompatImageButton btnBg = ViewBindings.findChildViewById(rootView, id);
      if (btnBg == null) {
        break missingId;
      }

      id = R.id.btn_color;
      AppCompatImageButton btnColor = ViewBindings.findChildViewById(rootView, id);
      if (btnColor == null) {
        break missingId;
      }

      id = R.id.btn_eraser;
      AppCompatImageButton btnEraser = ViewBindings.findChildViewById(rootView, id);
      if (btnEraser == null) {
        break missingId;
      }

      id = R.id.btn_opacity;
      AppCompatImageButton btnOpacity = ViewBindings.findChildViewById(rootView, id);
      if (btnOpacity == null) {
        break missingId;
      }

      id = R.id.btn_redo;
      AppCompatImageButton btnRedo = ViewBindings.findChildViewById(rootView, id);
      if (btnRedo == null) {
        break missingId;
      }

      id = R.id.btn_undo;
      AppCompatImageButton btnUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.btn_width;
      AppCompatImageButton btnWidth = ViewBindings.findChildViewById(rootView, id);
      if (btnWidth == null) {
        break missingId;
      }

      // No lookup happens here because the root itself is this view, and the cast throws
      // ClassCastException if the layout's root is another type.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.draw_tools;
      ConstraintLayout drawTools = ViewBindings.findChildViewById(rootView, id);
      if (drawTools == null) {
        break missingId;
      }

      id = R.id.draw_view;
      DrawView drawView = ViewBindings.findChildViewById(rootView, id);
      if (drawView == null) {
        break missingId;
      }

      id = R.id.et_sketch_name;
      TextInputEditText etSketchName = ViewBindings.findChildViewById(rootView, id);
      if (etSketchName == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityDrawBinding((CoordinatorLayout) rootView, btnBg, btnColor, btnEraser,
          btnOpacity, btnRedo, btnUndo, btnWidth, coordinatorLayout, drawTools, drawView,
          etSketchName, toolbar);
    }
    // getResourceName yields "package:type/entry", for example
    // "com.ralroza.sketch:id/btn_bg".
    String missingId = rootView.getResources().getResourceName(id);
    // This line is reached only through a break; if both btn_bg and toolbar were missing, only
    // btn_bg would be named.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
