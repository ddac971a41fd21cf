/*
 * Shows a list of sketches in a RecyclerView, with at most one native ad row mixed in once an ad
 * has loaded. mSketchList holds the rows on screen, kept sorted, and its callback turns every
 * change into adapter notifications. mSketchListClone keeps the full, unfiltered set without the
 * ad row; filter and refresh rebuild the visible list from it. Selection for action mode is kept
 * apart in mSelectedList and matched by id. The bulk methods wrap their work in batched updates so
 * RecyclerView gets merged notifications.
 */
package com.ralroza.sketch.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.ralroza.firebase.ads.NativeAds;
import com.ralroza.sketch.R;
import com.ralroza.sketch.database.Sketch;
import com.ralroza.sketch.databinding.ItemAdsBinding;
import com.ralroza.sketch.databinding.ItemSketchBinding;

import java.util.ArrayList;
import java.util.List;

public class SketchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType, chosen by Sketch.isAds and used to pick the
     * layout in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_ADS = 2;

    /**
     * Rows on screen in compareTo order; may be a filtered subset and may contain the ad entry.
     */
    private final SortedList<Sketch> mSketchList;
    /**
     * Full set of sketches regardless of filter; the ad entry is never added here, so rebuilding
     * from it drops the ad until createAdsItem runs again.
     */
    private final ArrayList<Sketch> mSketchListClone;
    /**
     * Selected sketches for action mode, compared by id rather than by reference.
     */
    private final ArrayList<Sketch> mSelectedList;

    private final NativeAds mNativeAds;
    private final Context mContext;

    private OnItemLongClickListener mOnItemLongClickListener;
    private OnMoreClickListener mOnMoreClickListener;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Last ad entry inserted; positionOf tells whether it is still in the visible list.
     */
    private Sketch mAdsItem;

    /**
     * Current search text, used by getSpannable for highlighting; refresh sets it back to null.
     */
    private String mConstraint;
    private boolean isActionMode;

    public SketchAdapter(Context context) {
        // Each callback forwards a SortedList change as the matching notify call, so callers never
        // notify item changes by hand.
        mSketchList = new SortedList<>(Sketch.class, new SortedList.Callback<Sketch>() {
            @Override
            public int compare(Sketch o1, Sketch o2) {
                return o1.compareTo(o2);
            }

            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(Sketch oldItem, Sketch newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(Sketch item1, Sketch item2) {
                // Identity is by id, so an edited copy of a sketch replaces its row instead of
                // adding a second one.
                return item1.getId() == item2.getId();
            }
        });
        mSketchListClone = new ArrayList<>();
        mSelectedList = new ArrayList<>();
        mContext = context;
        // When the ad finishes loading, an ad row is inserted into the current list; load failures
        // and clicks need no action here.
        mNativeAds = new NativeAds(context, new NativeAds.Callback() {
            @Override
            public void onAdsLoaded(NativeAds nativeAds) {
                createAdsItem();
            }

            @Override
            public void onAdsFailedToLoad() {

            }

            @Override
            public void onAdsClicked(NativeAds nativeAds) {

            }
        });
    }

    /**
     * Adds an ad only when more than one row is shown, and only if no earlier ad row is still
     * present. For example, a list of 1 sketch gets no ad, while 2 sketches get one ad placed
     * where compareTo sorts it.
     */
    private void createAdsItem() {
        if (mSketchList.size() > 1) {
            if (mAdsItem == null || positionOf(mAdsItem) == -1) {
                mAdsItem = Sketch.ads();
                mSketchList.add(mAdsItem);
            }
        }
    }

    /**
     * clear removes any ad row, so the ad is re-added inside the same batch if it has already
     * loaded; the clone receives the raw list without the ad.
     */
    public void setSketchList(List<Sketch> sketchList) {
        mSketchList.beginBatchedUpdates();
        mSketchList.clear();
        mSketchList.addAll(sketchList);
        if (mNativeAds.isLoaded()) {
            createAdsItem();
        }
        mSketchList.endBatchedUpdates();
        mSketchListClone.clear();
        mSketchListClone.addAll(sketchList);
    }

    @Override
    public int getItemViewType(int position) {
        // Ad entries get the ad layout and every other entry gets the sketch layout.
        return mSketchList.get(position).isAds() ? VIEW_TYPE_ADS : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_ADS) {
            return new AdsViewHolder(ItemAdsBinding.inflate(LayoutInflater.from(mContext), viewGroup, false));
        } else {
            return new SketchViewHolder(ItemSketchBinding.inflate(LayoutInflater.from(mContext), viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SketchViewHolder) {
            bindItem((SketchViewHolder) holder, position);
        } else {
            bindAds((AdsViewHolder) holder);
        }
    }

    private void bindItem(SketchViewHolder holder, int position) {
        final Sketch sketch = mSketchList.get(position);
        holder.binding.tvSketchTitle.setText(getSpannable(sketch.getTitleByDate()));
        sketch.loadBitmap(holder.binding.ivSketch);
        // In action mode the more button gets no listener and is made unclickable, so taps only go
        // to the card for selection.
        holder.binding.btnMore.setOnClickListener(isActionMode ? null : v -> {
            if (mOnMoreClickListener != null) {
                mOnMoreClickListener.onMoreClick(v, sketch);
            }
        });
        holder.binding.btnMore.setClickable(!isActionMode);
        // Click listeners are given the holder's root view, not the card that was tapped.
        holder.binding.cvSketch.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(holder.itemView, sketch);
            }
        });
        holder.binding.cvSketch.setOnLongClickListener(v -> {
            // Returns false when no listener is set, leaving the long press unconsumed.
            return mOnItemLongClickListener != null && mOnItemLongClickListener.onItemLongClick(holder.itemView, sketch);
        });
        // The checkbox is shown only in action mode, and its state is read from the selection by
        // id.
        if (isActionMode) {
            holder.binding.checkbox.setVisibility(View.VISIBLE);
            holder.binding.checkbox.setChecked(positionOfSelected(sketch) != -1);
        } else {
            holder.binding.checkbox.setVisibility(View.GONE);
        }
    }

    private void bindAds(AdsViewHolder holder) {
        // Fills the row's container with the loaded ad using the ad item layout.
        mNativeAds.bind(holder.binding.adContainer, R.layout.item_admob_ads);
    }

    @Override
    public int getItemCount() {
        return mSketchList.size();
    }

    /**
     * Counts a list that holds only ad rows as empty; for example, a list whose only row is the ad
     * returns true.
     */
    public boolean isEmpty() {
        if (mSketchList.size() == 0) {
            return true;
        }
        for (int i = 0; i < getItemCount(); i++) {
            if (!mSketchList.get(i).isAds()) {
                return false;
            }
        }
        return true;
    }

    public void add(Sketch sketch) {
        // Sketches already present by id are ignored, so adding twice does not duplicate a row.
        // The unfiltered copy is checked too, since the filter may hide the sketch.
        if (sketch != null && positionOf(sketch) == -1 && positionOfClone(sketch) == -1) {
            mSketchList.add(sketch);
            mSketchListClone.add(sketch);
        }
    }

    /**
     * Each sketch goes through add, so ids already present are skipped, and the ad is tried once
     * after all of them are in.
     */
    public void add(List<Sketch> sketchList) {
        mSketchList.beginBatchedUpdates();
        for (Sketch sketch : sketchList) {
            add(sketch);
        }
        if (mNativeAds.isLoaded()) {
            createAdsItem();
        }
        mSketchList.endBatchedUpdates();
    }

    /**
     * Writes the new data into whichever lists hold the id; a sketch hidden by the filter is
     * changed only in the clone.
     */
    public void update(Sketch sketch) {
        if (sketch != null) {
            int position = positionOf(sketch);
            if (position != -1) {
                mSketchList.updateItemAt(position, sketch); // auto notify item change
            }
            int positionClone = positionOfClone(sketch);
            if (positionClone != -1) {
                mSketchListClone.set(positionClone, sketch);
            }
        }
    }

    /**
     * Batching merges the per-item change notifications into one pass.
     */
    public void update(List<Sketch> sketchList) {
        mSketchList.beginBatchedUpdates();
        for (Sketch sketch : sketchList) {
            update(sketch);
        }
        mSketchList.endBatchedUpdates();
    }

    /**
     * A sketch that is new to both lists is shown at once, even if it does not match the current
     * filter text.
     */
    public void addOrUpdate(Sketch sketch) {
        if (sketch != null) {
            int position = positionOf(sketch);
            int positionClone = positionOfClone(sketch);
            // A sketch hidden by the filter is only in the unfiltered copy, and is updated there.
            if (position == -1 && positionClone == -1) {
                mSketchList.add(sketch);
                mSketchListClone.add(sketch);
            } else {
                if (position != -1)
                    mSketchList.updateItemAt(position, sketch); // auto notify item change
                if (positionClone != -1) {
                    mSketchListClone.set(positionClone, sketch);
                }
            }
        }
    }

    /**
     * Same as calling addOrUpdate for each sketch, but with notifications merged by the batch.
     */
    public void addOrUpdate(List<Sketch> sketchList) {
        mSketchList.beginBatchedUpdates();
        for (final Sketch newItem : sketchList) {
            addOrUpdate(newItem);
        }
        mSketchList.endBatchedUpdates();
    }

    /**
     * Linear scan by id that returns -1 when absent; positions shift after every insert or
     * removal, so they should not be kept between calls.
     */
    public int positionOf(Sketch sketch) {
        for (int i = 0; i < mSketchList.size(); i++) {
            if (mSketchList.get(i).getId() == sketch.getId()) {
                return i;
            }
        }
        return -1;
    }

    public int positionOfClone(Sketch sketch) {
        for (int i = 0; i < mSketchListClone.size(); i++) {
            if (mSketchListClone.get(i).getId() == sketch.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the adapter's own list, so changes a caller makes to it change the selection.
     */
    public ArrayList<Sketch> getSelectedItems() {
        return mSelectedList;
    }

    /**
     * Toggles the sketch in or out of the selection, then redraws its row so the checkbox follows.
     */
    public void updateCheckState(Sketch sketch) {
        int position = positionOfSelected(sketch);
        if (position != -1) {
            mSelectedList.remove(position);
        } else {
            mSelectedList.add(sketch);
        }
        notifyItemChanged(positionOf(sketch));
    }

    private int positionOfSelected(Sketch sketch) {
        for (int i = 0; i < mSelectedList.size(); i++) {
            if (mSelectedList.get(i).getId() == sketch.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ad rows are never selected; every row is rebound so all checkboxes update.
     */
    public void setSelectAll(boolean isSelectAll) {
        mSelectedList.clear();
        if (isSelectAll) {
            for (int i = 0; i < mSketchList.size(); i++) {
                Sketch item = mSketchList.get(i);
                if (!item.isAds()) {
                    mSelectedList.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the selection when everything is already selected, otherwise selects every visible
     * sketch.
     */
    public void updateSelectAll() {
        setSelectAll(!isAllItemsSelected());
    }

    public boolean isAllItemsSelected() {
        // The ad row is not counted when it is present; for example, 5 rows including the ad need
        // 4 selected items.
        return mSelectedList.size() >= ((mAdsItem != null && positionOf(mAdsItem) != -1) ? mSketchList.size() - 1 : mSketchList.size());
    }

    /**
     * The selection list itself is not emptied here, only used as the list of sketches to remove.
     */
    public void removeSelectedItems() {
        remove(mSelectedList);
    }

    /**
     * Removes the id from both the visible list and the clone, so the sketch does not come back on
     * the next filter or refresh.
     */
    public void remove(Sketch sketch) {
        int position = positionOf(sketch);
        if (position != -1) {
            mSketchList.removeItemAt(position);
        }
        int positionClone = positionOfClone(sketch);
        if (positionClone != -1) {
            mSketchListClone.remove(positionClone);
        }
    }

    public void remove(List<Sketch> list) {
        mSketchList.beginBatchedUpdates();
        for (final Sketch item : list) {
            remove(item);
        }
        mSketchList.endBatchedUpdates();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener) {
        mOnMoreClickListener = onMoreClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Every row is rebound so checkboxes and the more button switch state together.
     */
    public void setActionMode(boolean isActionMode) {
        this.isActionMode = isActionMode;
        notifyDataSetChanged();
    }

    /**
     * Matching is a case-insensitive substring test on the title; for example, "sk" matches "My
     * Sketch". An empty constraint leaves the list empty, and no ad row is added while filtering.
     */
    public void filter(String constraint) {
        mConstraint = constraint;
        mSketchList.beginBatchedUpdates();
        mSketchList.clear();
        if (!TextUtils.isEmpty(constraint)) {
            for (Sketch sketch : mSketchListClone) {
                String title = sketch.getTitleByDate();
                if (title.toUpperCase().contains(constraint.toUpperCase())) {
                    mSketchList.add(sketch);
                }
            }
        }
        mSketchList.endBatchedUpdates();
    }

    /**
     * Drops the filter text and rebuilds the full list from the clone, adding the ad back if it
     * has loaded.
     */
    public void refresh() {
        mConstraint = null;
        mSketchList.beginBatchedUpdates();
        mSketchList.clear();
        mSketchList.addAll(mSketchListClone);
        if (mNativeAds.isLoaded()) {
            createAdsItem();
        }
        mSketchList.endBatchedUpdates();
    }

    /**
     * Colours only the last case-insensitive match; for title "Sketch sketch" and constraint "sk",
     * the upper-cased title gives index 7, so the span covers 7 to 9.
     */
    private Spannable getSpannable(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableString("");
        }
        Spannable spannable = new SpannableString(text);
        if (!TextUtils.isEmpty(mConstraint)) {
            int start = text.toString().toUpperCase().lastIndexOf(mConstraint.toUpperCase());
            if (start != -1) {
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorPrimary)), start, start + mConstraint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, Sketch item);
    }

    public interface OnMoreClickListener {
        void onMoreClick(View view, Sketch item);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Sketch item);
    }

    /**
     * Keeps the inflated binding so bindItem can reach the row's views without looking them up
     * again.
     */
    public static class SketchViewHolder extends RecyclerView.ViewHolder {
        public ItemSketchBinding binding;

        public SketchViewHolder(@NonNull ItemSketchBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Holds the ad row binding whose container bindAds fills.
     */
    public static class AdsViewHolder extends RecyclerView.ViewHolder {
        public ItemAdsBinding binding;

        public AdsViewHolder(@NonNull ItemAdsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
