/*
 * Stand-in for the ad service's AdSize, which can't be had here: only the banner size the screens
 * ask for.
 */
package com.google.android.gms.ads;

public class AdSize {
    /**
     * This stub's SMART_BANNER carries no width or height, unlike the library's.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
