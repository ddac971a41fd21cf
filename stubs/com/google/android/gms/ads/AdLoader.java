/*
 * Stand-in for the Google Mobile Ads SDK. There is no ad server: each load hands the native-ad
 * listener one plain placeholder NativeAd on the main thread, and is no longer loading by then.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener mListener;
    private boolean isLoading;

    private AdLoader(NativeAd.OnNativeAdLoadedListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        isLoading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            isLoading = false;
            if (mListener != null) mListener.onNativeAdLoaded(new NativeAd());
        });
    }

    public boolean isLoading() {
        return isLoading;
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener mListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(mListener);
        }
    }
}
