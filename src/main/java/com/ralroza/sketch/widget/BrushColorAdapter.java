/*
 * Shows the same twenty-color palette but keeps one selected color, marked with a check icon on
 * the cell whose palette value equals it. Tapping a cell stores its color, rebinds every row so
 * the check moves, and then passes the color to the listener. setSelectedColor does not refresh
 * rows, so callers set it before the rows bind or refresh them afterwards.
 */
package com.ralroza.sketch.widget;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralroza.sketch.R;
import com.ralroza.sketch.databinding.ItemBrushColorBinding;

/**
 * An adapter that display colors
 */
public class BrushColorAdapter extends RecyclerView.Adapter<BrushColorAdapter.ColorHolder> {
  // color array to display
  private final int[] mColors = {
          0xFF1ABC9C, 0xFF2ECC71, 0xFF3498DB, 0xFF9B59B6, 0xFF34495E,
          0xFF16A085, 0xFF27AE60, 0xFF2980B9, 0xFF8E44AD, 0xFF2C3E50,
          0xFFF39C12, 0xFFD35400, 0xFFC0392B, 0xFFBDC3C7, 0xFF7F8C8D,
          0xFFF1C40F, 0xFFE67E22, 0xFFE74C3C, 0xFF95A5A6, 0xFF000000
  };
  /**
   * Matched by value against palette entries; it starts at 0, which no entry equals, so no cell is
   * checked until one is tapped or set.
   */
  private int mSelectedColor;
  // color select listener
  private OnColorSelectListener mOnColorSelectListener;

  /**
   * Set the color select listener
   *
   * @param onColorSelectListener The color select listener
   */
  public void setOnColorSelectListener(OnColorSelectListener onColorSelectListener) {
    mOnColorSelectListener = onColorSelectListener;
  }

  @NonNull
  @Override
  public ColorHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
    return new ColorHolder(ItemBrushColorBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
  }

  @Override
  public void onBindViewHolder(@NonNull ColorHolder colorHolder, int position) {
    final int color = mColors[position];
    colorHolder.binding.colorView.setBackgroundColor(color);
    // Resource 0 clears the image, which a recycled holder needs when its previous row showed the
    // check.
    colorHolder.binding.colorView.setImageResource(mSelectedColor == color ? R.drawable.ic_check : 0);
    // Pass selected color to listener
    colorHolder.itemView.setOnClickListener(view -> {
      mSelectedColor = color;
      // The old checked position isn't stored, so every row is rebound to remove the old check and
      // draw the new one.
      notifyDataSetChanged();
      if (mOnColorSelectListener != null)
        mOnColorSelectListener.onColorSelect(mSelectedColor);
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

  public void setSelectedColor(int selectedColor) {
    // No refresh happens here; visible rows keep their old check until they are rebound.
    mSelectedColor = selectedColor;
  }

  public int getSelectedColor() {
    return mSelectedColor;
  }

  static class ColorHolder extends RecyclerView.ViewHolder {
    private final ItemBrushColorBinding binding;

    ColorHolder(ItemBrushColorBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
    }
  }
}
