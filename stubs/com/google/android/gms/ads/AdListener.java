/*
 * Stand-in for the ad service's AdListener (com.google.android.gms.ads), which can't be had here.
 * The screens override these callbacks; the stand-in ads call them.
 */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
