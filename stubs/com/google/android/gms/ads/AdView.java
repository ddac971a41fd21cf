/*
 * Stand-in for the Google Mobile Ads SDK. There is no ad server: every load shows one plain
 * placeholder banner, a line of text, and reports it loaded on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private AdSize mAdSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        // no ad server here: the unit names nothing
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        removeAllViews();
        TextView banner = new TextView(getContext());
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(0xFFFFF8E1);
        addView(banner, new LayoutParams(toPixels(mAdSize.getWidth()), toPixels(mAdSize.getHeight())));
        mHandler.post(() -> {
            if (mAdListener != null) mAdListener.onAdLoaded();
        });
    }

    private int toPixels(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
