/*
 * Exercises the interstitial, native and banner ad wrappers, and idles the main looper wherever a
 * load must finish before a check. The assertions record what the wrappers report: their load
 * state, the flag passed to close callbacks and the views they fill.
 */
package com.ralroza.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ralroza.firebase.ads.BannerAds;
import com.ralroza.firebase.ads.InterstitialAds;
import com.ralroza.firebase.ads.NativeAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads, served by the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * JUnit builds a fresh instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void interstitialShowsOnlyOncePerFrequencyUnlessTold() {
        InterstitialAds ads = new InterstitialAds(activity);
        List<Boolean> closed = new ArrayList<>();
        // Asked to show before anything has loaded, the ad passes false to the callback at once.
        ads.show(true, closed::add);
        assertEquals(List.of(false), closed);

        ShadowLooper.idleMainLooper();
        assertTrue(ads.isLoaded());
        ads.show(closed::add);
        // A loaded ad is shown, and the callback receives true.
        assertEquals(List.of(false, true), closed);
        ShadowLooper.idleMainLooper();
        ads.show(closed::add);
        // A second show right after gives false, because the frequency limit holds.
        assertEquals(List.of(false, true, false), closed);
        ads.show(true, closed::add);
        // Passing true shows the ad anyway and ignores the limit.
        assertEquals(List.of(false, true, false, true), closed);
    }

    @Test
    public void nativeAdLoadsAndBindsIntoALayout() {
        List<NativeAds> loaded = new ArrayList<>();
        NativeAds ads = new NativeAds(activity, new NativeAds.Callback() {
            @Override
            public void onAdsLoaded(NativeAds nativeAds) {
                loaded.add(nativeAds);
            }

            @Override
            public void onAdsClicked(NativeAds nativeAds) {
            }

            @Override
            public void onAdsFailedToLoad() {
            }
        });
        FrameLayout container = new FrameLayout(activity);
        assertFalse(ads.isLoaded());
        // Binding before any ad has loaded reports false.
        assertFalse(ads.bind(container, R.layout.admob_native_ad_view));

        ShadowLooper.idleMainLooper();
        // The load callback receives the same NativeAds instance, and only once.
        assertEquals(List.of(ads), loaded);
        assertTrue(ads.bind(container, R.layout.admob_native_ad_view));
        // Binding again succeeds and still leaves a single child, so a rebind replaces the views
        // rather than stacking them.
        assertTrue(ads.bind(container, R.layout.admob_native_ad_view));
        assertEquals(1, container.getChildCount());
        assertEquals("Sample ad", ((TextView) container.findViewById(R.id.ad_title)).getText().toString());
        // The test expects the icon to be hidden as GONE but the stars only as INVISIBLE, which
        // keeps their space.
        assertEquals(View.GONE, container.findViewById(R.id.ad_icon).getVisibility());
        assertEquals(View.INVISIBLE, container.findViewById(R.id.ad_stars).getVisibility());
        assertEquals("Open", ((TextView) container.findViewById(R.id.ad_cta)).getText().toString());
    }

    @Test
    public void nativeAdArrivingAfterDestroyIsDropped() {
        NativeAds ads = new NativeAds(activity);
        // Destroying the ad before its load completes means the later result is not kept.
        ads.destroy();
        ShadowLooper.idleMainLooper();
        assertFalse(ads.isLoaded());
    }

    @Test
    public void bannerLoadsThenShows() {
        BannerAds banner = new BannerAds(activity, Robolectric.buildAttributeSet().build());
        // The banner holds its AdView as its first child.
        AdView adView = (AdView) banner.getChildAt(0);
        // The AdView stays hidden until an ad has loaded.
        assertEquals(View.GONE, adView.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertNotNull(adView.getChildAt(0));
        // Switching ads off hides the AdView again.
        banner.setShowAds(false);
        assertEquals(View.GONE, adView.getVisibility());
    }
}
