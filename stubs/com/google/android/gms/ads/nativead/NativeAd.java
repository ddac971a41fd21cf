/*
 * Stand-in for the Google Mobile Ads SDK: the one plain placeholder native ad that AdLoader hands
 * out. Its headline, body and call to action are plain words; it has no icon, rating, price, store
 * or advertiser.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public class NativeAd {
    public Image getIcon() {
        return null;
    }

    public String getHeadline() {
        return "Sample ad";
    }

    public String getBody() {
        return "A placeholder: there is no ad server here.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Double getStarRating() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public void destroy() {
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
