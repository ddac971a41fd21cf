/*
 * Gives typed access to the main screen's views from the activity_main layout, whose DrawerLayout
 * root holds the sketch list, its empty-state views, a toolbar, a navigation drawer and an action
 * button. inflate builds the tree and calls bind. bind casts the root to DrawerLayout, looks up
 * the other required views by id in a fixed order, and throws naming the first id it cannot find.
 */
package com.ralroza.sketch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralroza.sketch.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The DrawerLayout root; the drawerLayout field refers to this same object.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final Group groupEmpty;

  @NonNull
  public final ImageView ivEmptySketch;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final CircularProgressIndicator progressCircular;

  @NonNull
  public final RecyclerView rvSketch;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvEmptySketch;

  /**
   * The constructor is private, so instances exist only after bind has found every view; it stores
   * its arguments without checks.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull DrawerLayout drawerLayout,
      @NonNull FloatingActionButton fab, @NonNull Group groupEmpty,
      @NonNull ImageView ivEmptySketch, @NonNull NavigationView navView,
      @NonNull CircularProgressIndicator progressCircular, @NonNull RecyclerView rvSketch,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvEmptySketch) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.drawerLayout = drawerLayout;
    this.fab = fab;
    this.groupEmpty = groupEmpty;
    this.ivEmptySketch = ivEmptySketch;
    this.navView = navView;
    this.progressCircular = progressCircular;
    this.rvSketch = rvSketch;
    this.toolbar = toolbar;
    this.tvEmptySketch = tvEmptySketch;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses attach false so the layout root, not the parent, comes back and goes to bind;
    // a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id is set before each search, so a break carries the failing id to the throw below.
    int id;
    missingId: {
      id = R.id.coordinator_layout;
      // Here the coordinator layout is a child found by id, while the root is the drawer.
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      // This cast sits between lookups, so a root that is not a DrawerLayout throws
      // ClassCastException before fab is searched, even if later ids are missing too.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.group_empty;
      Group groupEmpty = ViewBindings.findChildViewById(rootView, id);
      if (groupEmpty == null) {
        break missingId;
      }

      id = R.id.iv_empty_sketch;
      ImageView ivEmptySketch = ViewBindings.findChildViewById(rootView, id);
      if (ivEmptySketch == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      CircularProgressIndicator progressCircular = ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
        break missingId;
      }

      id = R.id.rv_sketch;
      RecyclerView rvSketch = ViewBindings.findChildViewById(rootView, id);
      if (rvSketch == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The activity_draw layout uses the same id, R.id.toolbar, but the search is limited to this
      // root, so the two layouts do not interfere.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_empty_sketch;
      TextView tvEmptySketch = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptySketch == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, coordinatorLayout, drawerLayout, fab,
          groupEmpty, ivEmptySketch, navView, progressCircular, rvSketch, toolbar, tvEmptySketch);
    }
    // The message carries the full resource name, for example "com.ralroza.sketch:id/fab".
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view in lookup order is named; for example, fab is named when both
    // fab and toolbar are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
