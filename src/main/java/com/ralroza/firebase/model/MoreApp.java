package com.ralroza.firebase.model;

/**
 * One app of the more-apps list, as Gson reads it from FragileFirebase.MORE_APPS or the
 * "more_apps" remote value.
 */
public class MoreApp {
    private String appName;
    private String iconUrl;
    private String packageName;

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}
