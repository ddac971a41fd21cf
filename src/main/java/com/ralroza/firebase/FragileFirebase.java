/*
 * Wraps Firebase Remote Config and the Google Mobile Ads SDK in static helpers that read per-app
 * settings, with local fallbacks. init starts the ads SDK, sets a minimum fetch interval, and only
 * after that setting succeeds fetches and activates remote values that the getters later read.
 * Keys for the ads config and the interstitial frequency are built from the running app's package
 * name. When a value is missing, unparsable or its lookup throws, the getters return bundled
 * defaults or an empty list instead of throwing. The remaining helpers open a store page for a
 * package and report whether an active network is connected.
 */
package com.ralroza.firebase;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.ralroza.firebase.model.AdsConfig;
import com.ralroza.firebase.model.MoreApp;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FragileFirebase {

    public static final String ADMOB_INTERSTITIAL_AD_UNIT = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public static final String ADMOB_BANNER_AD_UNIT = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public static final String ADMOB_NATIVE_AD_UNIT = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";

    /**
     * Bundled JSON array of entries with appName, iconUrl and packageName, used when the remote
     * more_apps value is empty or reading it throws; it must stay valid JSON in the shape MoreApp
     * expects, because a parse failure makes getMoreAppsFromJson return an empty list.
     */
    public static final String MORE_APPS = "[" +
            "   {" +
            "     \"appName\": \"Music Cutter\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/LlXBb1ofqVZG7d3mzWpzv4kti_ZnuCUtKsqV3fwPnyrNHmUn2DzwyjgF9AdFRrfzDw\"," +
            "     \"packageName\": \"com.ralroza.musiccutter\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"MP3 Recorder\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/kRu2jHXJ0KQABUS9YjGVGSJwZfYcHUkiO51zkAcPqlAGT7ZUSzsDx9m-JMQl8Jiobg\"," +
            "     \"packageName\": \"com.ralroza.recorder\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Compass Pro Free\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/nEaCLooaQGSkWef61IHsIuQvobt0V4-ptel07HqXl1etshgPCb2X6s9gckvPY7k8auI\"," +
            "     \"packageName\": \"com.ralroza.compass\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"GPS Speedometer, Distance Meter\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/JV3KGnR8e12o1X27SGdFFUev0-VA-EBhKU7ksQUR1RhaQG4gc4cT7TcbJpfRzaaTrbYt\"," +
            "     \"packageName\": \"com.ralroza.gpsspeedometer\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Smart Alarm\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/-NeidA4DgXVM4a0Rik_h3cuwOPPznPtJDPgN9Eipvzk_VwXCExMA0aAhyyslzg8Khw\"," +
            "     \"packageName\": \"com.ralroza.alarmclock\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Unit Converter\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/iXBVtyL9bFqq_c-QRT3fJx9w__DgY8G0hrKyqH1tY7vb-zVRhSthXnr0kWzMu4v3e5Xi\"," +
            "     \"packageName\": \"com.ralroza.unitconverter\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"QR Scanner, Barcode Scanner\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/EmLTNTPtHWoSDkvkQZXNXIZSM5qa28tUgsI4hkA7YJlMSfX8T9SSfCSRE8OGR-sPYSCt\"," +
            "     \"packageName\": \"com.ralroza.qrscanner\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Minimal Calculator\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/U-JewnctaCTf1fl18dmXOHWDs_qMVJC5VopoV6B4ka3knMd9A8LHhhQ3NbNdwe2C4Q\"," +
            "     \"packageName\": \"com.ralroza.minimalcalculator\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Flashlight super bright\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/9KqtiNCLZMhumHDyVI-y1HOpRC4-KIqEpPjReWNgHcgYvqBsP2kgdkJCXh32JkLnJA\"," +
            "     \"packageName\": \"com.ralroza.flashlight\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Video Maker\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/N-9G34ycETXkAGxtW9TmSkshkhZ1HRvq9QSw9i_YOnYbEBdbHOiNUyWLqZi-QVeekZHd\"," +
            "     \"packageName\": \"com.ralroza.videomaker\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Screen Recorder\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/WpQ_IAhX0UNDY92IiffI4-GpaMHoyor9UiLvuh1_j07hJDDi0r83lceCyTtW5heLbjE\"," +
            "     \"packageName\": \"com.ralroza.screenrecorder\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Music Editor\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/mqrZSKtv-hgvLMcoYBPumniAmZi28HQ_bh6wEu_4ACeHXDnJNfYbvlTs7Rz9NvXFL6U\"," +
            "     \"packageName\": \"com.ralroza.mp3editor\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Call Recorder\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/F3CUkcsdD3VLYaeriZjvWNqLoe-Sf7Op9s4Uv1nOe34IyMVPh589k6rAekwS9rM0PQA\"," +
            "     \"packageName\": \"com.ralroza.callrecorder\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"App Lock\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/fAeqkafwU7_72WvRSL25zz6EvTUoYW1NsHnPc19upsrkR7--AjnL-fcBdePpNHJMFQ\"," +
            "     \"packageName\": \"com.ralroza.applock\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Music Player\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/SBWwWaPRSbZ1JClfLS0jd-wfWShwgFNvtho5M1EJ1sEIQGszSdZktkiGqLQ4Yh34k4g\"," +
            "     \"packageName\": \"com.ralroza.musicplayer\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Gallery\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/cqK0-pTkYeodUCsVDA9W6Vbam1vQg4E6Ct_y74mYkYKKOfox_Gg_eqowq4MOM4rqpg\"," +
            "     \"packageName\": \"com.ralroza.gallery\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Voice Changer\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/HgcICV5JASOTQ8U2DIPT9AjUqZ7NvNghC7UD1DqbsgjAdO0Has_HTEPVypmx8O4AAxw\"," +
            "     \"packageName\": \"com.ralroza.voicechanger\"" +
            "   }" +
            " ]\n";

    /**
     * Passed, in this order from DATE_SHOW_ADS, to the AdsConfig constructor whenever no remote
     * ads config can be parsed.
     */
    public static final String DATE_SHOW_OTHER = "06072022";
    public static final String DATE_SHOW_ADS = "06072022";
    public static final String DATE_SHOW_MORE_APPS = "06072022";

    public static final String DATE_FORMAT_PATTERN = "ddMMyyyy";
    /**
     * Fallback for getInterstitialFrequency when the remote value is not positive or cannot be
     * read.
     */
    public static final int INTERSTITIAL_FREQUENCY = 90000;

    /**
     * Call once before the getters; the fetch runs asynchronously, so getters called earlier see
     * whatever values are active at that moment.
     */
    public static void init(Context context) {
        MobileAds.initialize(context, initializationStatus -> {
            // Do nothing
        });
        try {
            // 12 * 3600 is 43200 seconds, so repeated fetches within twelve hours are served from
            // the cache rather than the network.
            FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(
                            new FirebaseRemoteConfigSettings.Builder()
                                    .setMinimumFetchIntervalInSeconds(12 * 3600)
                                    .build())
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // Fetching only after the settings task succeeds ensures the interval
                            // above is in force; its result is not observed, and a failed fetch
                            // leaves the previously active values in place.
                            FirebaseRemoteConfig.getInstance().fetchAndActivate();
                        }
                    });
        } catch (Exception e) {
            // Any setup failure is only logged, so the app keeps running on default values.
            e.printStackTrace();
        }
    }

    public static AdsConfig getAdsConfig(Context context) {
        try {
            // The key strips whitespace and dots from the package name, e.g. com.example.app gives
            // ads_config_comexampleapp, so each app reads its own entry.
            AdsConfig adsConfig = new Gson().fromJson(FirebaseRemoteConfig.getInstance()
                            .getString("ads_config_" + context.getPackageName().replaceAll("[\\s.]", "")),
                    AdsConfig.class
            );
            // Gson can return null instead of throwing when the remote string holds no JSON value,
            // so that case gets the same defaults as the exception path.
            return adsConfig == null ? new AdsConfig(
                    DATE_SHOW_ADS,
                    DATE_SHOW_MORE_APPS,
                    DATE_SHOW_OTHER) : adsConfig;
        } catch (Exception e) {
            // Covers malformed JSON and any Remote Config failure.
            return new AdsConfig(
                    DATE_SHOW_ADS,
                    DATE_SHOW_MORE_APPS,
                    DATE_SHOW_OTHER);
        }
    }

    public static List<MoreApp> getMoreApps(Context context) {
        try {
            // All apps share the single key more_apps; an empty value is replaced with MORE_APPS
            // inside getMoreAppsFromJson.
            return getMoreAppsFromJson(context, FirebaseRemoteConfig.getInstance().getString("more_apps"));
        } catch (Exception e) {
            return getMoreAppsFromJson(context, MORE_APPS);
        }
    }

    public static List<MoreApp> getMoreAppsFromJson(Context context, String moreAppsJson) {
        // TextUtils.isEmpty treats both null and "" as empty, so either falls back to the bundled
        // list.
        if (TextUtils.isEmpty(moreAppsJson)) {
            moreAppsJson = MORE_APPS;
        }
        try {
            // The anonymous TypeToken subclass keeps the generic element type that erasure would
            // drop, so Gson builds MoreApp objects rather than generic maps.
            Type listType = new TypeToken<List<MoreApp>>() {
            }.getType();
            List<MoreApp> moreApps = new Gson().fromJson(moreAppsJson, listType);
            if (moreApps == null) {
                return new ArrayList<>();
            }
            // Leave out the running app itself
            for (int i = moreApps.size() - 1; i >= 0; i--) {
                // Walking from the end means removing index i never shifts an element not yet
                // visited, so every entry matching the running package is dropped, duplicates
                // included.
                if (context.getPackageName().equals(moreApps.get(i).getPackageName())) {
                    moreApps.remove(i);
                }
            }
            return moreApps;
        } catch (Exception ignore) {
            // Any parse or removal failure yields an empty, mutable list, not null.
            return new ArrayList<>();
        }
    }

    public static long getInterstitialFrequency(Context context) {
        try {
            // The key is built like the ads config key, e.g. interstitial_frequency_comexampleapp
            // for com.example.app.
            long frequency = FirebaseRemoteConfig.getInstance().getLong("interstitial_frequency_" + context.getPackageName().replaceAll("[\\s.]", ""));
            // Zero or negative values, including an unset key, fall back to the constant.
            return frequency > 0 ? frequency : INTERSTITIAL_FREQUENCY;
        } catch (Exception e) {
            return INTERSTITIAL_FREQUENCY;
        }
    }

    public static void showAppFromMarket(Context context, String packageName) {
        try {
            // First tries the market scheme restricted to the com.android.vending package;
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName))
                    .setPackage("com.android.vending")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ignore) {
            // Reached when the first launch throws, for example when no activity handles that
            // intent; the https URL has no package restriction, so any app that handles web links
            // may open it.
            try {
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                // If both launches fail, nothing is shown and the error is only logged.
                e.printStackTrace();
            }
        }
    }

    public static boolean isOnline(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give null, which is reported as offline.
        NetworkInfo networkInfo = (connectivityManager != null) ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }
}
