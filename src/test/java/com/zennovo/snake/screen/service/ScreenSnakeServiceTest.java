/*
 * Tests ScreenSnakeService, which runs in the foreground, adds a full-screen SnakeSurfaceView
 * overlay through WindowManager either at once or after BEGIN_TIME seconds, and plays sound1 when
 * PLAY_SOUND is set. The @Before method gives the sound a known length, so main-looper time can be
 * advanced past one playback. Overlays are read from the window-manager shadow, which is
 * application-wide, so counts add up across services within one test.
 */
package com.zennovo.snake.screen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.WindowManager;

import com.netviet.snake.onscreen.R;
import com.zennovo.snake.screen.activity.MainActivity;
import com.zennovo.snake.screen.view.SnakeSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenSnakeServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void soundIsHalfASecond() {
        // MediaInfo(500, 0) means 500 ms duration and no preparation delay, registered for the
        // android.resource URI of R.raw.sound1 so that ShadowMediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.sound1),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private ServiceController<ScreenSnakeService> start(int beginTime, boolean playSound) {
        Intent intent = new Intent(context, ScreenSnakeService.class)
                .putExtra("BEGIN_TIME", beginTime).putExtra("PLAY_SOUND", playSound);
        // Starts with the same extras ScreenSnakeSetActivity sends, with flags 0 and start id 1.
        return Robolectric.buildService(ScreenSnakeService.class, intent).create().startCommand(0, 1);
    }

    private List<android.view.View> overlays() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private static MediaPlayer player(ServiceController<ScreenSnakeService> controller) {
        // Reads the private mediaPlayer field by reflection, so renaming that field breaks these
        // tests.
        return ReflectionHelpers.getField(controller.get(), "mediaPlayer");
    }

    @Test
    public void runsInForegroundWithOverlayAndLoopingSound() {
        ServiceController<ScreenSnakeService> controller = start(0, true);
        ScreenSnakeService service = controller.get();
        // 123 is the id MainActivity cancels on launch; tapping the notification opens
        // MainActivity.
        assertEquals(123, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(context.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(context.getString(R.string.notifi_msg), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        assertEquals(1, overlays().size());
        assertTrue(overlays().get(0) instanceof SnakeSurfaceView);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlays().get(0).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);

        MediaPlayer first = player(controller);
        assertTrue(first.isPlaying());
        // After 600 ms, past the 500 ms sound, the first player has been released (state END) and
        // a new one is playing. Repeats come from replacing the player after each play, not from
        // one looping player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        MediaPlayer second = player(controller);
        assertNotSame(first, second);
        assertTrue(second.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // A second start command on the running service adds no second overlay.
        controller.startCommand(0, 2);
        assertEquals(1, overlays().size());
        // Destroy removes the overlay and releases the current player.
        controller.destroy();
        assertEquals(0, overlays().size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void delayedOverlayShowsLaterOrIsDroppedOnDestroy() {
        start(10, false);
        assertEquals(0, overlays().size());
        // With BEGIN_TIME 10, nothing is shown until ten seconds of looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, overlays().size());

        ServiceController<ScreenSnakeService> early = start(10, false);
        early.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // A service destroyed before its delay ends never adds its overlay. After 11 s the count
        // is still the one left by the first service.
        assertEquals(1, overlays().size());
    }
}
