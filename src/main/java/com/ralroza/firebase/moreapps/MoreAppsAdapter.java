/*
 * Shows up to six apps, drawn at random from a full list, in a RecyclerView with each row's name
 * and a rounded Glide icon; a tap hands its MoreApp to the listener.
 */
package com.ralroza.firebase.moreapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.ralroza.firebase.FragileFirebase;
import com.ralroza.firebase.R;
import com.ralroza.firebase.model.MoreApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppsViewHolder> {
    private final Context context;
    private final OnItemClickListener onItemClickListener;
    /**
     * Every app given at construction, reshuffled in place on each trim.
     */
    private final List<MoreApp> moreAppsAll = new ArrayList<>();
    /**
     * The visible rows, at most six, read by getItemCount and onBindViewHolder.
     */
    private final List<MoreApp> moreApps = new ArrayList<>();
    private final Random random = new Random();

    public MoreAppsAdapter(Context context, List<MoreApp> moreAppList, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        moreAppsAll.addAll(moreAppList);
        trimMoreApps();
    }

    public MoreAppsAdapter(Context context, String json, OnItemClickListener onItemClickListener) {
        this(context, FragileFirebase.getMoreAppsFromJson(context, json), onItemClickListener);
    }

    // Shuffle all apps and show at most 6 of them
    private void trimMoreApps() {
        Collections.shuffle(moreAppsAll);
        // addAll copies the subList view; e.g. 9 apps show the first 6 after shuffling, and 4 apps
        // show all 4. It appends, so the visible list must start empty.
        moreApps.addAll(moreAppsAll.size() <= 6 ? moreAppsAll : moreAppsAll.subList(0, 6));
    }

    /**
     * Clears first because trimMoreApps appends.
     */
    public void shuffle() {
        moreApps.clear();
        trimMoreApps();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MoreAppsAdapter.MoreAppsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MoreAppsViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_more_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MoreAppsAdapter.MoreAppsViewHolder holder, int position) {
        final MoreApp moreApp = moreApps.get(position);
        holder.name.setText(moreApp.getAppName());
        // Yields 1 to 3, so only ma_gift_1 to ma_gift_3 appear, picked anew on each bind.
        final int rand = random.nextInt(3) + 1;
        // Resolved by name at runtime in the host package.
        @DrawableRes final int placeholder = context.getResources().getIdentifier("ma_gift_" + rand, "drawable", context.getPackageName());
        // One gift image serves while loading and on failure; the corner radius is 20% of the icon
        // size, e.g. 60px gives 12.
        Glide.with(context)
                .load(moreApp.getIconUrl())
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners((int) (context.getResources().getDimension(R.dimen.more_app_icon_size) * 0.2f))))
                .error(placeholder)
                .placeholder(placeholder)
                .into(holder.icon);
        // Captures this row's app; a null listener makes taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(moreApp);
        });
    }

    @Override
    public int getItemCount() {
        return moreApps.size();
    }

    /**
     * Returns the internal full list, not the visible slice, in its last shuffled order.
     */
    public List<MoreApp> getMoreApps() {
        return moreAppsAll;
    }

    /**
     * Checks the full list, not the visible rows.
     */
    public boolean isEmpty() {
        return moreAppsAll.isEmpty();
    }

    static class MoreAppsViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        MoreAppsViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ma_app_icon);
            name = itemView.findViewById(R.id.ma_app_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(MoreApp moreApp);
    }
}
