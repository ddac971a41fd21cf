package com.ralroza.firebase.moreapps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralroza.firebase.FragileFirebase;
import com.ralroza.firebase.R;
import com.ralroza.firebase.ads.NativeAds;
import com.ralroza.firebase.model.MoreApp;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;
import java.util.Random;

/**
 * Exit dialog. It shows a native ad when one is loaded, otherwise a shuffled list of apps. "Yes"
 * finishes the activity.
 */
public class MoreAppsDialog implements View.OnClickListener, MoreAppsAdapter.OnItemClickListener {
    private final Activity mActivity;
    private final MoreAppsAdapter mMoreAppsAdapter;
    private AlertDialog mDialog;
    private final NativeAds mNativeAds;
    private MoreAppsAdapter.OnItemClickListener mOnItemClickListener;
    private Integer mButtonBackgroundColor;
    private Integer mButtonTextColor;

    /**
     * Create more apps dialog
     *
     * @param activity  activity using this dialog
     * @param moreApps  list of more apps
     */
    public MoreAppsDialog(Activity activity, List<MoreApp> moreApps) {
        this.mActivity = activity;
        mMoreAppsAdapter = new MoreAppsAdapter(activity, moreApps, this);
        mNativeAds = new NativeAds(activity);
    }

    /**
     * Create more apps dialog
     *
     * @param activity  activity using this dialog
     * @param json      JSON string containing more apps
     */
    public MoreAppsDialog(Activity activity, String json) {
        this(activity, FragileFirebase.getMoreAppsFromJson(activity, json));
    }

    /**
     * Create more apps dialog
     *
     * @param activity  activity using this dialog
     */
    public MoreAppsDialog(Activity activity) {
        this(activity, FragileFirebase.getMoreApps(activity));
    }

    /**
     * Show more apps dialog
     *
     * @return true if this dialog can be shown.
     */
    public boolean show() {
        // Nothing is shown when the feature is off, the device is offline, or there is neither an
        // app nor a loaded ad.
        final boolean showMoreApps = FragileFirebase.getAdsConfig(mActivity).isShowMoreApps();
        if (!showMoreApps || !FragileFirebase.isOnline(mActivity) ||
                (mMoreAppsAdapter.isEmpty() && !mNativeAds.isLoaded()))
            return false;
        // A landscape activity is forced to portrait while the dialog is up; the cancel listener
        // below restores landscape.
        final boolean isLandscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape)
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The first call builds the dialog, and the bind methods show it. Later calls reuse the
        // dialog built then.
        if (mDialog == null) {
            if (mNativeAds.isLoaded())
                bindNativeAdsDialog();
            else
                bindMoreAppsDialog();
        } else {
            if (!mNativeAds.isLoaded())
                mMoreAppsAdapter.shuffle();
            mDialog.show();
        }
        // This is reset on every show because orientation can differ between calls. null clears a
        // restore left from an earlier landscape show.
        mDialog.setOnCancelListener(isLandscape ? dialog ->
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) : null);
        return true;
    }

    /**
     * Bind native ads dialog
     */
    private void bindNativeAdsDialog() {
        View dialogView = mActivity.getLayoutInflater().inflate(R.layout.dialog_native_ads, null, false);
        ViewGroup nativeAdsContainer = dialogView.findViewById(R.id.fl_native_ads);
        // If binding fails, the app list is used instead. mDialog is set on both paths.
        if (!mNativeAds.bind(nativeAdsContainer, R.layout.admob_native_ad_view)) {
            // If can't show native ads dialog, try with more app
            bindMoreAppsDialog();
        } else {
            MaterialButton btnYes = dialogView.findViewById(R.id.btn_yes);
            MaterialButton btnNo = dialogView.findViewById(R.id.btn_no);
            btnYes.setOnClickListener(this);
            btnNo.setOnClickListener(this);
            // Colors are read only when the dialog is built, so the setters must be called before
            // the first show().
            if (mButtonBackgroundColor != null) {
                btnYes.setBackgroundTintList(ColorStateList.valueOf(mButtonBackgroundColor));
                btnNo.setBackgroundTintList(ColorStateList.valueOf(mButtonBackgroundColor));
            }
            if (mButtonTextColor != null) {
                btnYes.setTextColor(mButtonTextColor);
                btnNo.setTextColor(mButtonTextColor);
            }
            mDialog = new MaterialAlertDialogBuilder(mActivity).setView(dialogView).create();
            mDialog.show();
        }
    }

    /**
     * Bind more apps dialog (used when native ads can't be shown)
     */
    private void bindMoreAppsDialog() {
        mDialog = new MaterialAlertDialogBuilder(mActivity)
                .setView(R.layout.dialog_more_apps)
                .create();
        // A transparent window lets the layout's own background shape show.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Shown before the lookups below, since a layout given by resource id is not inflated
        // until the dialog is set up on show.
        mDialog.show();
        ImageView gift = mDialog.findViewById(R.id.iv_gift);
        RecyclerView recyclerView = mDialog.findViewById(R.id.recycler_view);
        Button btnYes = mDialog.findViewById(R.id.btn_yes);
        Button btnNo = mDialog.findViewById(R.id.btn_no);
        recyclerView.setAdapter(mMoreAppsAdapter);
        recyclerView.setHasFixedSize(true);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        // Picks one of the five gift images, 1 to 5.
        final @DrawableRes int imgResId = mActivity.getResources().
                getIdentifier("ma_gift_" + (new Random().nextInt(5) + 1),
                        "drawable", mActivity.getPackageName());
        gift.setImageResource(imgResId);
        if (mButtonBackgroundColor != null) {
            btnYes.setBackgroundTintList(ColorStateList.valueOf(mButtonBackgroundColor));
            btnNo.setBackgroundTintList(ColorStateList.valueOf(mButtonBackgroundColor));
        }
        if (mButtonTextColor != null) {
            btnYes.setTextColor(mButtonTextColor);
            btnNo.setTextColor(mButtonTextColor);
        }
    }

    /**
     * Does this dialog is showing
     *
     * @return false for others status
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * Dismiss this dialog
     */
    public void dismiss() {
        if (mDialog != null) mDialog.dismiss();
    }

    /**
     * Cancel this dialog
     */
    public void cancel() {
        if (mDialog != null) mDialog.cancel();
    }

    @Override
    public void onClick(View view) {
        // "Yes" dismisses the dialog without cancelling, so orientation is not restored, and the
        // activity finishes. Any other view cancels, which triggers the orientation restore.
        if (view.getId() == R.id.btn_yes) {
            dismiss();
            mActivity.finish();
        } else {
            cancel();
        }
    }

    /**
     * Set listener of more apps items
     *
     * @param listener a listener object
     */
    public void setOnItemClickListener(MoreAppsAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * -------------------------------------
     * |     MoreAppsAdapter IMPLEMENT     |
     * -------------------------------------
     */
    @Override
    public void onItemClick(MoreApp moreApp) {
        // A custom listener replaces the default of opening the app's market page.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(moreApp);
        } else {
            FragileFirebase.showAppFromMarket(mActivity, moreApp.getPackageName());
        }
    }

    /**
     * Apply background color to both buttons
     *
     * @param color color of background
     */
    public void setButtonBackgroundColor(@ColorInt int color) {
        mButtonBackgroundColor = color;
    }

    /**
     * Apply background color with resources to both buttons
     *
     * @param colorRes resources of color
     */
    public void setButtonBackgroundColorRes(@ColorRes int colorRes) {
        mButtonBackgroundColor = ContextCompat.getColor(mActivity, colorRes);
    }

    /**
     * Apply text color to both buttons
     *
     * @param color color of text
     */
    public void setButtonTextColor(@ColorInt int color) {
        mButtonTextColor = color;
    }

    /**
     * Apply text color with resources to both buttons
     *
     * @param colorRes resources of color
     */
    public void setButtonTextColorRes(@ColorRes int colorRes) {
        setButtonTextColor(ContextCompat.getColor(mActivity, colorRes));
    }

    /**
     * Destroys native ads if it exists
     */
    public void destroyAds() {
        mNativeAds.destroy();
    }
}
