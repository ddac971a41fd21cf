/*
 * Shows a RecyclerView of photo paths headed by three fixed entries, a blank cell, a camera icon
 * and a gallery icon, and reports the clicked entry's string to a listener. Both constructors and
 * setPhotoList rebuild the list with the three marker strings first and in that order, so
 * positions 0 to 2 are always those cells and photos start at position 3. onBindViewHolder tells
 * markers from real paths by string equality and loads real paths with Glide, so listeners compare
 * the reported string with the ITEM_ constants to tell a marker from a photo.
 */
package com.ralroza.sketch.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralroza.sketch.R;
import com.ralroza.sketch.databinding.ItemPhotoBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter that display photos from list of path
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
  /**
   * Markers share the list and callback with photo paths; a path equal to one of these strings
   * would be drawn and reported as that marker.
   */
  public static final String ITEM_NONE = "com.ralroza.sketch.widget.PhotoAdapter.ITEM_NONE";
  public static final String ITEM_CAMERA = "com.ralroza.sketch.widget.PhotoAdapter.ITEM_CAMERA";
  public static final String ITEM_GALLERY = "com.ralroza.sketch.widget.PhotoAdapter.ITEM_GALLERY";
  private final List<String> mPhotoList = new ArrayList<>();
  private OnItemClickListener mOnItemClickListener;

  public PhotoAdapter() {
    mPhotoList.add(ITEM_NONE);
    mPhotoList.add(ITEM_CAMERA);
    mPhotoList.add(ITEM_GALLERY);
  }

  /**
   * The caller's paths are copied into the adapter's own list, so later changes to photoList are
   * not seen here.
   */
  public PhotoAdapter(List<String> photoList) {
    mPhotoList.add(ITEM_NONE);
    mPhotoList.add(ITEM_CAMERA);
    mPhotoList.add(ITEM_GALLERY);
    mPhotoList.addAll(photoList);
  }

  /**
   * Set the item click listener
   *
   * @param listener The item click listener
   */
  public void setOnItemClickListener(OnItemClickListener listener) {
    mOnItemClickListener = listener;
  }

  /**
   * Set the list of photos
   *
   * @param data The photo path list
   */
  public void setPhotoList(List<String> data) {
    // Clearing and re-adding the markers keeps them at positions 0 to 2 ahead of the new paths.
    mPhotoList.clear();
    mPhotoList.add(ITEM_NONE);
    mPhotoList.add(ITEM_CAMERA);
    mPhotoList.add(ITEM_GALLERY);
    mPhotoList.addAll(data);
    // A full refresh is used because any position past the markers may now hold a different path.
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
    return new PhotoViewHolder(ItemPhotoBinding.inflate(LayoutInflater.from(viewGroup.getContext()),
            viewGroup, false));
  }

  @Override
  public void onBindViewHolder(@NonNull PhotoViewHolder photoViewHolder, int position) {
    final String path = mPhotoList.get(position);
    // A recycled holder may still be loading its last photo, which must not land on this row.
    Glide.with(photoViewHolder.binding.ivPhoto).clear(photoViewHolder.binding.ivPhoto);
    // Load image
    switch (path) {
      // Each branch sets background, scale type and image, so nothing from a recycled holder's
      // previous row survives; resource 0 leaves the blank cell with no image.
      case ITEM_NONE:
        photoViewHolder.binding.ivPhoto.setBackground(new ColorDrawable(Color.WHITE));
        photoViewHolder.binding.ivPhoto.setScaleType(ImageView.ScaleType.CENTER);
        photoViewHolder.binding.ivPhoto.setImageResource(0);
        break;
      case ITEM_CAMERA:
        photoViewHolder.binding.ivPhoto.setBackground(new ColorDrawable(Color.BLACK));
        photoViewHolder.binding.ivPhoto.setScaleType(ImageView.ScaleType.CENTER);
        photoViewHolder.binding.ivPhoto.setImageResource(R.drawable.ic_picker_camera);
        break;
      case ITEM_GALLERY:
        photoViewHolder.binding.ivPhoto.setBackground(new ColorDrawable(Color.BLACK));
        photoViewHolder.binding.ivPhoto.setScaleType(ImageView.ScaleType.CENTER);
        photoViewHolder.binding.ivPhoto.setImageResource(R.drawable.ic_picker_gallery);
        break;
      default:
        // A null background removes the marker color a recycled holder may still carry.
        photoViewHolder.binding.ivPhoto.setBackground(null);
        photoViewHolder.binding.ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide loads asynchronously and shows ic_loading until the image is ready; the request is
        // tied to the ImageView, so the clear above can cancel it when the holder is reused.
        Glide.with(photoViewHolder.binding.ivPhoto)
                .load(path)
                .centerCrop()
                .placeholder(R.drawable.ic_loading)
                .into(photoViewHolder.binding.ivPhoto);
        break;
    }
    // Pass selected image path to listener
    photoViewHolder.itemView.setOnClickListener(view -> {
      // path is captured at bind time, so each click reports the string of the row this holder
      // currently shows.
      if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(view, path);
    });
  }

  @Override
  public int getItemCount() {
    // The count includes the three markers, so it is never below 3.
    return mPhotoList.size();
  }

  public static class PhotoViewHolder extends RecyclerView.ViewHolder {
    public ItemPhotoBinding binding;

    public PhotoViewHolder(ItemPhotoBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
    }
  }

  public interface OnItemClickListener {
    // called when a photo is clicked
    void onItemClick(View view, String path);
  }
}
