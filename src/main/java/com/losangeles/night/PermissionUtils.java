/*
 * Asks the platform on every call whether the app may draw over other apps; nothing is cached.
 */
package com.losangeles.night;

import android.content.Context;
import android.provider.Settings;

public class PermissionUtils {
    /**
     * Whether the app may draw over other apps. Callers ask only from API 23.
     */
    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
