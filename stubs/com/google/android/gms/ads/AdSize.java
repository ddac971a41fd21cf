/*
 * Stand-in for the Google Mobile Ads SDK: a banner size in dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * The full given width, and the standard banner height of 50 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
