/*
 * Measures foreground time with the monotonic elapsed-realtime clock. onResume stamps the start
 * and onPause adds the interval to the stored total, so each onPause is meant to follow an
 * onResume.
 */
package com.losangeles.night;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

/**
 * The app's usage record: the time spent with a screen in front, added up in the default
 * preferences under USAGE_TIME.
 */
public class UsageTracker {
    /**
     * Zero marks no open interval. onPause returns early on it, so a second pause in a row adds
     * nothing.
     */
    private static long resumedAt = 0;

    public static void onResume(Activity activity) {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static void onPause(Activity activity) {
        if (resumedAt == 0) return;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        long total = preferences.getLong("USAGE_TIME", 0) + SystemClock.elapsedRealtime() - resumedAt;
        preferences.edit().putLong("USAGE_TIME", total).apply();
        resumedAt = 0;
    }
}
