/*
 * Shows a fixed palette of twenty colors in a RecyclerView and reports the color of a tapped cell
 * to a registered listener. onCreateViewHolder inflates one binding per holder, onBindViewHolder
 * paints it with the palette entry at its position and attaches a click handler holding that
 * color, and getItemCount bounds positions to the array.
 */
package com.ralroza.sketch.widget;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralroza.sketch.databinding.ItemBgColorBinding;

/**
 * An adapter that display colors
 */
public class BgColorAdapter extends RecyclerView.Adapter<BgColorAdapter.ColorHolder> {
  // color array to display
  private final int[] mColors = {
          0xFF1ABC9C, 0xFF2ECC71, 0xFF3498DB, 0xFF9B59B6, 0xFF34495E,
          0xFF16A085, 0xFF27AE60, 0xFF2980B9, 0xFF8E44AD, 0xFF2C3E50,
          0xFFF39C12, 0xFFD35400, 0xFFC0392B, 0xFFBDC3C7, 0xFF7F8C8D,
          0xFFF1C40F, 0xFFE67E22, 0xFFE74C3C, 0xFF95A5A6, 0xFF000000
  };
  // color select listener
  private OnColorSelectListener mOnColorSelectListener;

  /**
   * Set the color select listener
   *
   * @param onColorSelectListener The color select listener
   */
  public void setOnColorSelectListener(OnColorSelectListener onColorSelectListener) {
    // The click handlers read this field when tapped, so the listener may be set or replaced after
    // rows are bound; null turns reporting off.
    mOnColorSelectListener = onColorSelectListener;
  }

  @NonNull
  @Override
  public ColorHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
    // attachToParent is false because RecyclerView adds the holder's root view itself.
    return new ColorHolder(ItemBgColorBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
  }

  @Override
  public void onBindViewHolder(@NonNull ColorHolder colorHolder, int position) {
    // Position runs from 0 to getItemCount() - 1, so it always indexes inside mColors.
    final int color = mColors[position];
    colorHolder.binding.colorView.setBackgroundColor(color);
    // Pass selected color to listener
    colorHolder.itemView.setOnClickListener(view -> {
      // The null check lets taps made before any listener is set pass silently.
      if (mOnColorSelectListener != null) mOnColorSelectListener.onColorSelect(color);
    });
  }

  @Override
  public int getItemCount() {
    return mColors.length;
  }

  public interface OnColorSelectListener {
    // called when a color is selected
    void onColorSelect(@ColorInt int color);
  }

  static class ColorHolder extends RecyclerView.ViewHolder {
    private final ItemBgColorBinding binding;

    ColorHolder(ItemBgColorBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
    }
  }
}
