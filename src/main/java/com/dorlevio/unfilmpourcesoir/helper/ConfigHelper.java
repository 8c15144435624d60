/*
 * Holds app-wide constants and uses the running Android API level to decide whether animations are
 * shown and which placeholder drawable to use.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import android.os.Build;

import com.dorlevio.unfilmpourcesoir.R;

public class ConfigHelper {

    public static final String SKU_ID = "premium_life_time_account";
    /**
     * The products work out to 7200, 604800 and 86400; measured in seconds, these are two hours,
     * one week and one day.
     */
    public static final int SCORE_REFRESH_TIME = 60 * 60 * 2;
    public static final int SEASONS_REFRESH_TIME = 60 * 60 * 24 * 7;
    public static final int THEMES_REFRESH_TIME = 60 * 60 * 24;
    public static final int MAX_FREE_SCAN = 15;
    public static final int MAX_SERIE_SEEN = 3;
    public static final int MIN_VERSION_ANIMATION = 24;

    /**
     * True from API 24 up. isBeforeApi24 is its negation, so API 23 gives placeholder and API 24
     * gives placeholder_layer.
     */
    public static boolean showAnim() {
        return Build.VERSION.SDK_INT >= MIN_VERSION_ANIMATION;
    }

    public static boolean isBeforeApi24() {
        return !showAnim();
    }

    public static int getPlaceholder() {
        return isBeforeApi24() ? R.drawable.placeholder : R.drawable.placeholder_layer;
    }
}
