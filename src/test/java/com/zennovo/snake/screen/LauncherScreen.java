/*
 * A test that starts whichever activity the manifest marks as launcher, resolved through the
 * package manager rather than named by class. It then waits out the splash and dumps the visible
 * view tree to standard output. It asserts nothing, so it fails only if launching or printing
 * throws.
 */
package com.zennovo.snake.screen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start in its host: launches the manifest's launcher activity, lets the splash pass
 * and prints what the screen shows. Run with: mvn -B test -Dtest=LauncherScreen
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherScreen {
    @Test
    public void start() throws Exception {
        // The launch intent comes from the manifest's MAIN/LAUNCHER entry; its component holds the
        // class name that Class.forName loads below.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() drives create through resume, so the splash task is already running when the
        // sleep begins.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // The splash task sleeps 5 s on a real background thread, then hides the splash.
        Thread.sleep(5500);
        // The extra half second covers the background thread's wake-up. Idling the main looper
        // then runs the result step that the task queued for the UI thread.
        ShadowLooper.idleMainLooper();
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // A view without an id has NO_ID (-1), which fails the positive check and prints an empty
        // name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
