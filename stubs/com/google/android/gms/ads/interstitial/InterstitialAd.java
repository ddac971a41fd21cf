/*
 * Stand-in for the Google Mobile Ads SDK. There is no ad server: every load delivers one plain
 * placeholder ad on the main thread; showing it reports it shown and then dismissed, as when the
 * user closes it at once.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private FullScreenContentCallback mCallback;

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity) {
        if (mCallback != null) {
            mCallback.onAdShowedFullScreenContent();
            mCallback.onAdDismissedFullScreenContent();
        }
    }
}
