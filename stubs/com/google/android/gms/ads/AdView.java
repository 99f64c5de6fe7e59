/*
 * Stand-in for the ad service's banner AdView, which can't be had here. loadAd "loads" at once:
 * after the call returns it shows a plain bar with the word "Ad" and tells its listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /**
     * Ignores the request and needs no unit ID or size, whereas the library's loadAd throws when
     * either one is unset.
     */
    public void loadAd(AdRequest request) {
        post(() -> {
            setText("Ad");
            setGravity(Gravity.CENTER);
            setBackgroundColor(Color.DKGRAY);
            setTextColor(Color.WHITE);
            setHeight(Math.round(50 * getResources().getDisplayMetrics().density));
            if (listener != null) listener.onAdLoaded();
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
