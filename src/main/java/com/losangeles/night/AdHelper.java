/*
 * Holds static ad settings and remembers the most recently constructed helper, so the static pause
 * and release calls reach that instance without a reference being passed around. The activity
 * argument is not kept.
 */
package com.losangeles.night;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Ad settings shared by every screen, and the launcher's helper with its message handler.
 */
public class AdHelper {
    public static String appId;
    /** The publisher part of every ad unit id. */
    public static String adUnitPrefix = "ca-app-pub-YOUR_PUBLISHER_ID";
    /**
     * Only the latest constructed instance. pause() does nothing before any construction or after
     * release().
     */
    private static AdHelper current;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean paused;

    public AdHelper(Activity activity) {
        current = this;
    }

    public static void pause() {
        if (current != null) current.paused = true;
    }

    public static void release() {
        current = null;
    }
}
