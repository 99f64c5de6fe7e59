/*
 * Reads the pixel size from the activity's display metrics on each call, returning a new
 * two-element array every time.
 */
package com.losangeles.night;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {
    /**
     * Returns the screen's width and height in pixels, in that order.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
