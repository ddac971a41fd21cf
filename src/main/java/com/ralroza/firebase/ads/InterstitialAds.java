/*
 * Keeps at most one loaded AdMob interstitial and shows it on request, limited to one show per
 * configured interval unless the caller bypasses that. Loading starts in the constructor when the
 * ads config allows it; a successful load stores the ad and attaches a content callback that
 * clears it once shown and, after a dismissal or a failed show, loads the next one. Each show call
 * stores its callback in a shared field, and whichever outcome follows reports through it, so only
 * the latest caller hears the result.
 */
package com.ralroza.firebase.ads;

import android.app.Activity;
import android.content.Context;

import com.ralroza.firebase.FragileFirebase;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

@SuppressWarnings("WeakerAccess")
public class InterstitialAds {
    private final Context mContext;
    private InterstitialAd mAdMobAd;
    /**
     * Time of the last dismissal, not of the show; it starts at zero, so the first check compares
     * the frequency with the whole current epoch time.
     */
    private long mLastTimeShowAds;
    private boolean isReloaded;
    private Callback mCallback;

    public InterstitialAds(Context context) {
        mContext = context;
        loadAds();
    }

    public void loadAds() {
        if (FragileFirebase.getAdsConfig(mContext).isShowAds()) {
            loadAdMobAds();
        }
    }

    /**
     * True from a successful load until the ad goes on screen; the next load starts only after
     * dismissal or a failed show.
     */
    public boolean isLoaded() {
        return mAdMobAd != null;
    }

    public void show(Callback callback) {
        show(false, callback);
    }

    /**
     * @param ignoreFrequency - ignore frequency config or not
     * @param callback        - callback when popup closed
     */
    public void show(boolean ignoreFrequency, Callback callback) {
        mCallback = callback;
        // Example: with a frequency of 60000 ms and the last dismissal at 100000, a call at 130000
        // sees 30000 elapsed and reports false without showing.
        if (ignoreFrequency
                || System.currentTimeMillis() - mLastTimeShowAds >=
                FragileFirebase.getInterstitialFrequency(mContext)) {
            // show Ads, or report not shown if none is available
            if (!showAdMobAds() && mCallback != null) {
                mCallback.onAdsClosed(false);
            }
        } else {
            if (mCallback != null) {
                mCallback.onAdsClosed(false);
            }
        }
    }

    /**
     * Load AdMob interstitial ads
     */
    private void loadAdMobAds() {
        // The null check keeps a ready ad from being replaced by a new request.
        if (mAdMobAd == null) {
            InterstitialAd.load(mContext, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                    new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            mAdMobAd = ad;
                            mAdMobAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    if (mCallback != null) {
                                        mCallback.onAdsClosed(true);
                                    }
                                    // Cleared before reloading so the null check in loadAdMobAds
                                    // lets a new request through; the interval then restarts from
                                    // this moment.
                                    mAdMobAd = null;
                                    // reload ads
                                    loadAdMobAds();
                                    // update last show ads
                                    mLastTimeShowAds = System.currentTimeMillis();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError error) {
                                    if (mCallback != null) {
                                        mCallback.onAdsClosed(false);
                                    }
                                    mAdMobAd = null;
                                    // reload ads
                                    loadAdMobAds();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Cleared as soon as the ad is on screen, so isLoaded turns
                                    // false and another show call reports false instead of showing
                                    // it twice.
                                    mAdMobAd = null;
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            // One retry over the object's lifetime; after a second failure nothing
                            // is loaded until loadAds is called again.
                            if (!isReloaded) {
                                isReloaded = true;
                                loadAdMobAds();
                            }
                        }
                    });
        }
    }

    /**
     * @return true if interstitialAds is available
     */
    private boolean showAdMobAds() {
        if (mAdMobAd != null) {
            // The constructor's context must be an Activity, or this cast throws
            // ClassCastException.
            mAdMobAd.show((Activity) mContext);
            return true;
        }
        return false;
    }

    public interface Callback {
        /**
         * Called after closed interstitial ads
         * Check true - if ads was shown or false if ads is not available
         *
         * @param shown - true if ads was shown or false if ads is not available
         */
        void onAdsClosed(boolean shown);
    }
}
