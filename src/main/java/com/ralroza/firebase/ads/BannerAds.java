/*
 * Provides a vertical, horizontally centred layout holding one AdMob banner, created on the first
 * load and sized to the screen width. Each load hides the banner and requests a new ad; the
 * listener shows it on success, retries once on failure and loads again when the ad is closed. Two
 * flags gate every load: isShowAds, changed by setShowAds, and isDestroy, set by onDestroy. The
 * host should forward its pause, resume and destroy events to the matching methods.
 */
package com.ralroza.firebase.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralroza.firebase.FragileFirebase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class BannerAds extends LinearLayout {
    /**
     * Set on the first failed load and never cleared, so the banner retries at most once over its
     * lifetime.
     */
    private boolean isReloaded;
    private boolean isDestroy;
    private AdView mAdMobAd;
    private boolean isShowAds = true;

    /**
     * Constructor used when the view is inflated from XML; with ads off in the config no AdView
     * exists until a later setShowAds call finds them on.
     */
    public BannerAds(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        if (FragileFirebase.getAdsConfig(context).isShowAds()) {
            loadAdMobAds();
        }
    }

    /**
     * Load AdMob Ads
     */
    private void loadAdMobAds() {
        // Skips loading after onDestroy or while hidden by setShowAds(false); the AdView and its
        // listener are created once and reused by later loads.
        if (isShowAds && !isDestroy) {
            // first create new Ads instance
            if (mAdMobAd == null) {
                mAdMobAd = new AdView(getContext());
                mAdMobAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                // select best ads size
                mAdMobAd.setAdSize(getAdSize());
                addView(mAdMobAd);
                mAdMobAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (isDestroy) {
                            return;
                        }
                        if (isShowAds) {
                            mAdMobAd.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        // reload new Ads
                        loadAdMobAds();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // The flag is set before the retry so a second failure stops here instead
                        // of looping.
                        if (!isReloaded) {
                            // retry reload Ads
                            isReloaded = true;
                            loadAdMobAds();
                        }
                    }
                });
            }
            // Hidden before each request so nothing takes space until onAdLoaded shows it, and
            // then only if ads are still wanted.
            mAdMobAd.setVisibility(View.GONE);
            mAdMobAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Choosing the Best Banner Size
     * Return the best banner size can be shown on the current device
     */
    private AdSize getAdSize() {
        // Determine ad size from the screen width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        float density = displayMetrics.density;
        float adWidthPixels = displayMetrics.widthPixels;
        // Converts pixels to dp, which the adaptive size expects: 1080 px at density 2.75 gives
        // 392.7, truncated to 392.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    /**
     * AdMob onPause
     */
    public void onPause() {
        if (mAdMobAd != null) {
            mAdMobAd.pause();
        }
    }

    /**
     * AdMob onResume
     */
    public void onResume() {
        if (mAdMobAd != null) {
            mAdMobAd.resume();
        }
    }

    /**
     * AdMob onDestroy
     */
    public void onDestroy() {
        // Set before destroying so later listener callbacks and loadAdMobAds calls do nothing.
        isDestroy = true;
        if (mAdMobAd != null) {
            mAdMobAd.destroy();
        }
    }

    public void setShowAds(boolean isShowAds) {
        this.isShowAds = isShowAds;
        if (mAdMobAd != null) {
            // When ads are turned on, this visibility is overridden by loadAdMobAds, which hides
            // the banner and requests a new ad; when turned off, loadAdMobAds returns at once.
            mAdMobAd.setVisibility(isShowAds ? View.VISIBLE : View.GONE);
        }
        if (FragileFirebase.getAdsConfig(getContext()).isShowAds()) {
            loadAdMobAds();
        }
    }
}
