/*
 * Stand-in for Firebase Remote Config (not served whole by the registry): a client with no server.
 * The settings are kept, fetchAndActivate completes and activates nothing, so no key ever has a
 * value and the getters answer as the real client does then: "" and 0. Task comes from the real
 * play-services-tasks.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance;
    private FirebaseRemoteConfigSettings mSettings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) sInstance = new FirebaseRemoteConfig();
        return sInstance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Nothing was fetched, so nothing is activated: the result is false.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        return "";
    }

    public long getLong(String key) {
        return 0L;
    }
}
