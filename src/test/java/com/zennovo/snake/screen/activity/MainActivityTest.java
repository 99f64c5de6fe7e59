/*
 * Robolectric tests of MainActivity. They cover the splash, banner and interstitial at launch; the
 * start button's overlay-permission prompt and its route to ScreenSnakeSetActivity; the tips,
 * promote and privacy links; and what a fresh launch and the back key do. Several clicks defer
 * their navigation until the main looper is idled, and the tests use that gap to check the state
 * between click and start. ShadowSettings' overlay flag and ShadowAlertDialog's latest dialog are
 * the shared state that the helpers set and the tests read.
 */
package com.zennovo.snake.screen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.losangeles.night.lib.PolicyActivity;
import com.netviet.snake.onscreen.R;
import com.zennovo.snake.screen.service.ScreenSnakeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Must match the promoted package in AppUtils. The promote test builds both the expected store
     * URI and a fake launcher component from it.
     */
    private static final String PROMOTED = "com.zennovo.mouse.screen";

    /**
     * setup() runs the lifecycle through resume, so whatever the activity does on resume has
     * happened when this returns.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Launches without the overlay permission and clicks start, which shows the prompt. */
    private MainActivity startWithoutPermission() {
        // Set before the click, so the activity's overlay check sees no permission.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = launch();
        click(activity, R.id.btn_start);
        // Idling runs the work the click posted, which is what puts the permission dialog on
        // screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * performClick runs the click listener synchronously; anything the listener posts waits for a
     * looper idle.
     */
    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void launchShowsSplashSizesIconAndLoadsAds() throws Exception {
        // Earlier tests' splash tasks may still hold the serial executor.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        MainActivity activity = launch();
        View splash = activity.findViewById(R.id.splash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        View icon = activity.findViewById(R.id.iv_icon);
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The icon is sized as fractions of the screen. Example: a 320×470 px screen gives width
        // round(147.56) = 148 and height round(143.94) = 144.
        assertEquals(Math.round(metrics.widthPixels * 0.4611111f), icon.getLayoutParams().width);
        assertEquals(Math.round(metrics.heightPixels * 0.30625f), icon.getLayoutParams().height);
        // The interstitial must already be loaded when setup() returns.
        assertTrue(activity.interstitialAd.isLoaded());

        ViewGroup banner = activity.findViewById(R.id.bannerad);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());

        // Polls for up to ten seconds, idling the main looper every 100 ms. The splash is hidden
        // from a background task whose result reaches the UI thread only through the looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (splash.getVisibility() == View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void startWithoutPermissionAsksForIt() {
        MainActivity activity = startWithoutPermission();
        // This is the prompt opened by startWithoutPermission. Its negative button closes it
        // without starting any screen.
        AlertDialog denied = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        denied.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(denied.isShowing());
        // Declining starts nothing, neither the permission settings nor ScreenSnakeSetActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(activity, R.id.btn_start);
        // Still loaded because no interstitial was shown; showing one consumes the loaded ad, as
        // the permission-granted test shows with isLoaded turning false.
        assertTrue("no interstitial over the prompt", activity.interstitialAd.isLoaded());
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The message starts with the request text and ends with "App: " plus the app name; only
        // those two ends are checked.
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message.startsWith(activity.getString(R.string.dialog_request_permission_msg)));
        assertTrue(message.endsWith("App: " + activity.getString(R.string.app_name)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button opens the system overlay-permission screen for a result. Its data is
        // package:<this package>, so the system opens this app's entry.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // 101 tells the permission request apart from the settings-screen request, which uses 100.
        assertEquals(101, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), request.intent.getData());
    }

    @Test
    public void startClickAfterPermissionPromptSkipsInterstitial() {
        MainActivity activity = startWithoutPermission();
        // The prompt is dismissed directly instead of through a button, and the permission is then
        // granted.
        ShadowAlertDialog.getLatestDialog().dismiss();
        ShadowSettings.setCanDrawOverlays(true);

        // With the permission present after a prompt, the click opens ScreenSnakeSetActivity at
        // once. No looper idle is needed and the interstitial stays loaded.
        click(activity, R.id.btn_start);
        assertTrue(activity.interstitialAd.isLoaded());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScreenSnakeSetActivity.class.getName(), settings.intent.getComponent().getClassName());
    }

    @Test
    public void startWithPermissionShowsInterstitialThenSettings() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = launch();
        click(activity, R.id.btn_start);
        // The click shows the interstitial, so isLoaded turns false, and starts nothing yet. The
        // settings screen opens only after the looper runs the posted step.
        assertFalse(activity.interstitialAd.isLoaded());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, settings.requestCode);
        assertEquals(ScreenSnakeSetActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Loaded again after the idle, so a fresh interstitial is requested once the first has
        // been used.
        assertTrue(activity.interstitialAd.isLoaded());

        // Result code 1 finishes MainActivity. It is the code ScreenSnakeSetActivity sets when its
        // preview starts the snake.
        shadowOf(activity).receiveResult(settings.intent, 1, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tipsOpensAfterInterstitialAndShowsTips() {
        MainActivity activity = launch();
        click(activity, R.id.btn_tips);
        // Like start with permission, tips opens only after the interstitial step has been idled
        // through.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        Intent tipsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TipsActivity.class.getName(), tipsIntent.getComponent().getClassName());

        // Robolectric only records the start, so TipsActivity is built here from the recorded
        // intent.
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, tipsIntent).setup().get();
        ShadowLooper.idleMainLooper();
        TextView title = (TextView) tips.findViewById(R.id.tv_title_1);
        assertEquals(tips.getString(R.string.tip_title_1), title.getText().toString());
        assertEquals(tips.getString(R.string.tip_msg_2), ((TextView) tips.findViewById(R.id.tv_msg_2)).getText().toString());
        assertNotNull(title.getTypeface());
        // A typeface other than DEFAULT shows that TipsActivity applies its own font to the title.
        assertFalse(title.getTypeface().equals(android.graphics.Typeface.DEFAULT));
        assertEquals(View.VISIBLE, tips.findViewById(R.id.bannerad).getVisibility());
        tips.findViewById(R.id.ibtn_back).performClick();
        assertTrue(tips.isFinishing());
    }

    @Test
    public void promoteOpensStoreOrLaunchesInstalledApp() {
        MainActivity activity = launch();
        click(activity, R.id.promote);
        // With the promoted package absent, the click opens its store page.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + PROMOTED), store.getData());

        ComponentName mouse = new ComponentName(PROMOTED, PROMOTED + ".MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers an activity with a MAIN/LAUNCHER filter for the promoted package. That is what
        // getLaunchIntentForPackage needs to return a non-null intent.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mouse);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mouse, launcher);
        click(activity, R.id.promote);
        // Now installed, so the same click launches that activity instead of the store.
        assertEquals(mouse, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void privacyLinkOpensPolicy() {
        MainActivity activity = launch();
        TextView privacy = activity.findViewById(R.id.privacy);
        // The privacy text is drawn underlined so that it reads as a link.
        assertTrue((privacy.getPaint().getFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        privacy.performClick();
        Intent policyIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), policyIntent.getComponent().getClassName());

        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, policyIntent).setup().get();
        // The policy layout's root under android.R.id.content is a ViewGroup whose first child is
        // the TextView holding privacy_policy.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(policy.getString(R.string.privacy_policy), ((TextView) scroll.getChildAt(0)).getText().toString());
    }

    @Test
    public void resumeClearsNotificationAndStopsSnake() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 123 is the one ScreenSnakeService uses for its foreground notification.
        notifications.notify(123, new Notification());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Launching MainActivity cancels that notification and stops ScreenSnakeService, so the
        // main screen ends any running snake.
        assertNull(shadowOf(notifications).getNotification(123));
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(ScreenSnakeService.class.getName(), stopped.getComponent().getClassName());

        MainActivity activity = controller.get();
        // While showingAdslayout is visible, back is consumed and the activity stays. Once it is
        // gone, back finishes the activity.
        activity.findViewById(R.id.showingAdslayout).setVisibility(View.VISIBLE);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.showingAdslayout).setVisibility(View.GONE);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
