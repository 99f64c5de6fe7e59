/*
 * Stand-in for com.camera.CameraUtils, outside code that can't be had here. MainActivity calls it
 * first in onCreate; nothing the app does relies on it, so it does nothing.
 */
package com.camera;

import android.app.Activity;

public class CameraUtils {
    public static void onActivityCreated(Activity activity) {
    }
}
