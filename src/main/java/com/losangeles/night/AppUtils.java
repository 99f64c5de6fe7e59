/*
 * Keeps a launch counter in the default shared preferences, which init raises and
 * shouldAskForRating reads, plus a dismissal flag that isRatingDismissed reads and putBoolean can
 * write. The remaining helpers look up a string resource by its name and start intents for store
 * pages or the promoted package.
 */
package com.losangeles.night;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Launch count and rating prompt, string look-up by name, and the store and promoted app.
 */
public class AppUtils {
    private static final String PROMOTED_PACKAGE = "com.zennovo.mouse.screen";

    /** Counts one launch of the app. */
    public static void init(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This is a read-modify-write saved with apply(), so the disk write is asynchronous. A
        // missing count reads as 0, so the first launch stores 1.
        preferences.edit().putInt("LAUNCH_COUNT", preferences.getInt("LAUNCH_COUNT", 0) + 1).apply();
    }

    /** The rating prompt is due once three launches are counted. */
    public static boolean shouldAskForRating(Context context) {
        // Example: after the third init the stored count is 3 and this returns true. It stays true
        // for every later launch, since nothing here lowers the count.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("LAUNCH_COUNT", 0) >= 3;
    }

    public static boolean isRatingDismissed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("donotshowag", false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringByName(Context context, String name) {
        // getIdentifier returns 0 when no string resource has that name, and getString(0) then
        // throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details. Only existence matters, shown by whether the
            // lookup throws.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openStorePage(Context context, String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public static void openRatingPage(Context context) {
        // The rating page is simply the store page of this app's own package.
        openStorePage(context, context.getPackageName());
    }

    public static void launchPromotedApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(PROMOTED_PACKAGE);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and then nothing is started.
        if (intent != null) context.startActivity(intent);
    }
}
