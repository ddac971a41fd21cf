package com.ralroza.firebase.model;

import com.ralroza.firebase.FragileFirebase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * From which day on ads, the more-apps dialog and other promotions are shown. Each date is read
 * with FragileFirebase.DATE_FORMAT_PATTERN (ddMMyyyy); a missing or unreadable date shows nothing.
 */
public class AdsConfig {
    private String dateShowAds;
    private String dateShowMoreApps;
    private String dateShowOther;

    public AdsConfig(String dateShowAds, String dateShowMoreApps, String dateShowOther) {
        this.dateShowAds = dateShowAds;
        this.dateShowMoreApps = dateShowMoreApps;
        this.dateShowOther = dateShowOther;
    }

    public boolean isShowAds() {
        return isReached(dateShowAds);
    }

    public boolean isShowMoreApps() {
        return isReached(dateShowMoreApps);
    }

    /**
     * True once today has reached the given day.
     */
    private static boolean isReached(String date) {
        if (date == null) return false;
        try {
            SimpleDateFormat format = new SimpleDateFormat(FragileFirebase.DATE_FORMAT_PATTERN, Locale.US);
            format.setLenient(false);
            return !new Date().before(format.parse(date));
        } catch (ParseException e) {
            return false;
        }
    }
}
