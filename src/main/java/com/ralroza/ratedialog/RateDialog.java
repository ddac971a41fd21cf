package com.ralroza.ratedialog;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ralroza.firebase.FragileFirebase;
import com.ralroza.sketch.R;

/**
 * Asks the user to rate the app while the default SharedPreferences' "show_rate" is true (or not
 * yet stored). Either answer stores it false, so the dialog is not asked again.
 */
public class RateDialog {
    private static final String PREF_SHOW_RATE = "show_rate";
    private final Activity mActivity;

    public RateDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * @return true if the dialog was shown
     */
    public boolean show() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        if (!preferences.getBoolean(PREF_SHOW_RATE, true)) return false;
        new MaterialAlertDialogBuilder(mActivity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, (dialog, which) -> {
                    preferences.edit().putBoolean(PREF_SHOW_RATE, false).apply();
                    FragileFirebase.showAppFromMarket(mActivity, mActivity.getPackageName());
                })
                .setNegativeButton(R.string.no_thanks, (dialog, which) -> {
                    preferences.edit().putBoolean(PREF_SHOW_RATE, false).apply();
                    // the user was leaving
                    mActivity.finish();
                })
                .show();
        return true;
    }
}
