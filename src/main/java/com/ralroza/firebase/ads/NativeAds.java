/*
 * Loads one AdMob native ad with video starting muted, keeps it until the next load or destroy,
 * and binds it into a caller's ViewGroup on request. Each load destroys the previous ad and builds
 * a new AdLoader; its callbacks store the result and tell the optional Callback about a load, a
 * click or a final failure. bind inflates a NativeAdView layout, fills whichever asset views the
 * layout has by their fixed ids and registers the ad with it. The destroy flag makes late
 * callbacks discard or ignore their results.
 */
package com.ralroza.firebase.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralroza.firebase.FragileFirebase;
import com.ralroza.firebase.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

@SuppressWarnings({"UnusedReturnValue", "WeakerAccess", "NullableProblems"})
public class NativeAds {
    private final Context mContext;
    private final Callback mCallback;
    private NativeAd mAdMobAd;
    // Replaced on every load, so isLoaded reflects the most recent request only.
    private AdLoader mAdMobAdLoader;
    // Set by the first failed load and never reset, so at most one retry happens in this object's
    // lifetime.
    private boolean isReloaded;
    private boolean isDestroy;

    // Without a callback the owner learns of a load only through isLoaded.
    public NativeAds(Context context) {
        this(context, null);
    }

    public NativeAds(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
        loadAds();
    }

    /**
     * Initial load ads
     */
    private void loadAds() {
        if (FragileFirebase.getAdsConfig(mContext).isShowAds()) {
            loadAdMobAds();
        }
    }

    /**
     * @return true if a native ad is ready to bind
     */
    public boolean isLoaded() {
        // Needs a loader that has finished and a stored ad; false before any load completes and
        // while a retry is loading.
        return mAdMobAdLoader != null
                && !mAdMobAdLoader.isLoading()
                && mAdMobAd != null;
    }

    /**
     * Destroy the current Native Ads and load a new one
     */
    private void loadAdMobAds() {
        // The previous ad is destroyed first so its resources are released before a new one
        // replaces it; this runs even after destroy().
        if (mAdMobAd != null) {
            mAdMobAd.destroy();
            mAdMobAd = null;
        }
        if (isDestroy) {
            return;
        }
        mAdMobAdLoader = new AdLoader.Builder(mContext, "YOUR_NATIVE_AD_UNIT_ID")
                .forNativeAd(nativeAd -> {
                    // An ad arriving after destroy() has no owner, so it is destroyed at once and
                    // never stored.
                    if (isDestroy) {
                        nativeAd.destroy();
                        return;
                    }
                    mAdMobAd = nativeAd;
                    // onAdsLoaded fires only once the loader reports no request still in progress.
                    if (!mAdMobAdLoader.isLoading() && mCallback != null) {
                        mCallback.onAdsLoaded(NativeAds.this);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        if (isDestroy) {
                            return;
                        }
                        if (mAdMobAd != null && mCallback != null) {
                            mCallback.onAdsClicked(NativeAds.this);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // First failure retries with a fresh loader, since loadAdMobAds builds a
                        // new one; later failures reach the Callback unless destroyed.
                        if (!isReloaded) {
                            isReloaded = true;
                            loadAdMobAds();
                        } else if (!isDestroy && mCallback != null) {
                            mCallback.onAdsFailedToLoad();
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .setVideoOptions(new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build()).build()).build();
        // The result arrives asynchronously through the listeners above.
        mAdMobAdLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Bind NativeAds view to ViewGroup
     *
     * @param adView     - viewGroup bind to.
     * @param layoutResId - preferred layout resource id
     * @return true if view has been bind successfully
     */
    public boolean bind(ViewGroup adView, int layoutResId) {
        if (mAdMobAd != null) {
            // The layout's root must be a NativeAdView or this cast throws ClassCastException;
            // with no parent passed, layout_ attributes on the root are not applied when it is
            // added below.
            NativeAdView nativeAdView = (NativeAdView) LayoutInflater.from(adView.getContext())
                    .inflate(layoutResId, null, false);
            // Each asset view is looked up by a fixed id; a layout may leave any of them out, and
            // the null checks below skip absent ones.
            ImageView iconView = nativeAdView.findViewById(R.id.ad_icon);
            Button callToActionView = nativeAdView.findViewById(R.id.ad_cta);
            TextView headlineView = nativeAdView.findViewById(R.id.ad_title);
            RatingBar starRatingView = nativeAdView.findViewById(R.id.ad_stars);
            TextView bodyView = nativeAdView.findViewById(R.id.ad_body);
            TextView priceView = nativeAdView.findViewById(R.id.ad_price);
            TextView storeView = nativeAdView.findViewById(R.id.ad_store);
            TextView advertiserView = nativeAdView.findViewById(R.id.ad_advertiser);
            MediaView mediaView = nativeAdView.findViewById(R.id.ad_media);

            // The MediaView will display a video asset if one is present in the ad, and the
            // first image asset otherwise.

            // Register the view used for each individual asset.
            nativeAdView.setIconView(iconView);
            nativeAdView.setCallToActionView(callToActionView);
            nativeAdView.setHeadlineView(headlineView);
            nativeAdView.setStarRatingView(starRatingView);
            nativeAdView.setBodyView(bodyView);
            nativeAdView.setPriceView(priceView);
            nativeAdView.setStoreView(storeView);
            nativeAdView.setAdvertiserView(advertiserView);
            nativeAdView.setMediaView(mediaView);

            // A missing icon collapses with GONE, while other missing assets use INVISIBLE and
            // keep their space; a fresh view is inflated each call, so hiding from an earlier bind
            // never carries over.
            if (iconView != null) {
                if (mAdMobAd.getIcon() != null) {
                    iconView.setImageDrawable(mAdMobAd.getIcon().getDrawable());
                } else {
                    iconView.setVisibility(View.GONE);
                }
            }
            if (callToActionView != null) {
                if (TextUtils.isEmpty(mAdMobAd.getCallToAction())) {
                    callToActionView.setVisibility(View.INVISIBLE);
                } else {
                    callToActionView.setText(mAdMobAd.getCallToAction());
                }
            }
            if (headlineView != null) {
                headlineView.setText(mAdMobAd.getHeadline());
            }
            if (starRatingView != null) {
                if (mAdMobAd.getStarRating() == null) {
                    starRatingView.setVisibility(View.INVISIBLE);
                } else {
                    // getStarRating returns a Double; null means the ad has no rating.
                    starRatingView.setRating(mAdMobAd.getStarRating().floatValue());
                }
            }
            if (bodyView != null) {
                if (TextUtils.isEmpty(mAdMobAd.getBody())) {
                    bodyView.setVisibility(View.INVISIBLE);
                } else {
                    bodyView.setText(mAdMobAd.getBody());
                }
            }
            if (priceView != null) {
                if (TextUtils.isEmpty(mAdMobAd.getPrice())) {
                    priceView.setVisibility(View.INVISIBLE);
                } else {
                    priceView.setText(mAdMobAd.getPrice());
                }
            }
            if (storeView != null) {
                if (TextUtils.isEmpty(mAdMobAd.getStore())) {
                    storeView.setVisibility(View.INVISIBLE);
                } else {
                    storeView.setText(mAdMobAd.getStore());
                }
            }
            if (advertiserView != null) {
                if (TextUtils.isEmpty(mAdMobAd.getAdvertiser())) {
                    advertiserView.setVisibility(View.INVISIBLE);
                } else {
                    advertiserView.setText(mAdMobAd.getAdvertiser());
                }
            }
            // Register the native ad with its view.
            nativeAdView.setNativeAd(mAdMobAd);
            // Populated and registered before insertion; clearing the container first means
            // repeated bind calls replace the earlier ad view instead of stacking.
            adView.removeAllViews();
            adView.addView(nativeAdView);
            return true;
        }
        return false;
    }

    /**
     * Must call when activity on destroy
     */
    public void destroy() {
        // Flag set first so loader callbacks arriving later discard their ads and skip the
        // Callback.
        isDestroy = true;
        if (mAdMobAd != null) {
            mAdMobAd.destroy();
        }
    }

    // None of these methods is called after destroy(), as each call site checks the destroy flag
    // first.
    public interface Callback {
        /**
         * Called after Nativeads has loaded.
         */
        void onAdsLoaded(NativeAds nativeAds);

        /**
         * Called when Nativeads was clicked
         */
        void onAdsClicked(NativeAds nativeAds);

        /**
         * Called when load Nativeads has failed
         */
        void onAdsFailedToLoad();
    }
}
