package com.ralroza.sketch.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A simple scroll listener that fires callbacks when users swipe up or down
 */
public abstract class SimpleScrollListener extends RecyclerView.OnScrollListener {
  private static final float HIDE_THRESHOLD = 100f;
  private static final float SHOW_THRESHOLD = 50f;
  private int scrollDist = 0;
  private boolean isVisible = true;

  @Override
  public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    // Tests the distance summed before this event: hides after more than 100 px down, shows after
    // more than 50 px back up.
    if (isVisible && scrollDist > HIDE_THRESHOLD) {
      onScrollUp();
      scrollDist = 0;
      isVisible = false;
    } else if (!isVisible && scrollDist < -SHOW_THRESHOLD) {
      onScrollDown();
      scrollDist = 0;
      isVisible = true;
    }
    // Only movement that would change the state is summed, and reversing does not reset it:
    // visible, 60 down, 20 up, 50 down makes 110 and hides on the next event.
    if ((isVisible && dy > 0) || (!isVisible && dy < 0)) {
      scrollDist += dy;
    }
  }

  /**
   * Called when users scroll down
   */
  public abstract void onScrollDown();

  /**
   * Called when users scroll up
   */
  public abstract void onScrollUp();
}
