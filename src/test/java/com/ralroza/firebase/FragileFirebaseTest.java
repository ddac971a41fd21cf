/*
 * Checks FragileFirebase's built-in fallbacks, the JSON parsing of the more-apps list, AdsConfig's
 * day rules, the online check and the store launcher. Robolectric shadows fake the connectivity
 * and the activity resolution.
 */
package com.ralroza.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.ralroza.firebase.model.AdsConfig;
import com.ralroza.firebase.model.MoreApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Remote config with its fallbacks, and the store and network helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class FragileFirebaseTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void withNoRemoteValuesTheBuiltInConfigApplies() {
        // With no remote values present, the reads below fall back to the built-in defaults.
        FragileFirebase.init(context);
        AdsConfig config = FragileFirebase.getAdsConfig(context);
        assertTrue(config.isShowAds());
        assertTrue(config.isShowMoreApps());
        assertEquals(FragileFirebase.INTERSTITIAL_FREQUENCY, FragileFirebase.getInterstitialFrequency(context));
        List<MoreApp> apps = FragileFirebase.getMoreApps(context);
        // The built-in list holds 17 apps; its first entry is checked field by field.
        assertEquals(17, apps.size());
        assertEquals("Music Cutter", apps.get(0).getAppName());
        assertEquals("com.ralroza.musiccutter", apps.get(0).getPackageName());
        assertTrue(apps.get(0).getIconUrl().startsWith("https://"));
    }

    @Test
    public void moreAppsFromJsonLeaveOutThisAppAndFallBack() {
        // This app's own package appears twice, and both entries are dropped, leaving only the
        // other app.
        List<MoreApp> apps = FragileFirebase.getMoreAppsFromJson(context,
                "[{\"appName\":\"Me\",\"packageName\":\"com.ralroza.sketch\"},"
                        + "{\"appName\":\"Other\",\"packageName\":\"com.ralroza.other\"},"
                        + "{\"appName\":\"Me again\",\"packageName\":\"com.ralroza.sketch\"}]");
        assertEquals(1, apps.size());
        assertEquals("Other", apps.get(0).getAppName());
        // An empty string falls back to the built-in list of 17 apps.
        assertEquals(17, FragileFirebase.getMoreAppsFromJson(context, "").size());
        // Malformed JSON yields an empty list instead, not the fallback.
        assertEquals(0, FragileFirebase.getMoreAppsFromJson(context, "{not json").size());
    }

    @Test
    public void adsConfigShowsFromItsDayOnAndNeverForAMissingOrUnreadableDay() {
        // Today, formatted in the config's own pattern, parses back to midnight, and the current
        // time is not before that, so ads show.
        String today = new SimpleDateFormat(FragileFirebase.DATE_FORMAT_PATTERN, Locale.US).format(new Date());
        AdsConfig config = new Gson().fromJson(
                "{\"dateShowAds\":\"" + today + "\",\"dateShowMoreApps\":\"01012999\"}", AdsConfig.class);
        assertTrue(config.isShowAds());
        // A day far in the future has not been reached.
        assertFalse(config.isShowMoreApps());
        // Non-lenient parsing rejects a day that does not exist and a text it cannot read, so both
        // give false.
        assertFalse(new AdsConfig("31022022", "soon", null).isShowAds());
        assertFalse(new AdsConfig("31022022", "soon", null).isShowMoreApps());
        assertFalse(new AdsConfig(null, null, null).isShowAds());
    }

    @Test
    public void isOnlineFollowsTheActiveNetwork() {
        // Robolectric starts with a connected active network.
        assertTrue(FragileFirebase.isOnline(context));
        // Removing the active network makes the device offline.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(FragileFirebase.isOnline(context));
    }

    @Test
    public void showAppFromMarketOpensTheStoreAppElseTheWebPage() {
        FragileFirebase.showAppFromMarket(context, "com.ralroza.other");
        Intent store = shadowOf(context).getNextStartedActivity();
        assertEquals("market://details?id=com.ralroza.other", store.getDataString());
        // The first attempt targets the store app by its package.
        assertEquals("com.android.vending", store.getPackage());

        // From here on, startActivity fails for intents that no activity resolves. With nothing
        // registered, neither the store intent nor the web intent is recorded.
        shadowOf(context).checkActivities(true);
        FragileFirebase.showAppFromMarket(context, "com.ralroza.other");
        assertNull(shadowOf(context).getNextStartedActivity());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ralroza.other"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for the web page, so the fallback can resolve.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, browser);
        FragileFirebase.showAppFromMarket(context, "com.ralroza.other");
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(web.getData(), opened.getData());
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
