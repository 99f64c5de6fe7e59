/*
 * Runs as a foreground service that puts a full-screen, see-through window, inflated from the
 * snake layout, over everything else, either at once or after a delay given in the start intent.
 * onStartCommand reads the delay and a sound flag, then either shows the overlay directly or posts
 * message 1 to ServiceHandler, which shows it later. When sound is on, clips play one after
 * another in a chain while the service lives. onDestroy removes the overlay, drops any pending
 * message and releases the player.
 */
package com.zennovo.snake.screen.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.view.View;
import android.view.WindowManager;

import com.zennovo.snake.screen.activity.MainActivity;
import com.netviet.snake.onscreen.R;

public class ScreenSnakeService extends Service {

    // VARIABLES
    private WindowManager windowManager;
    private View overlayView;
    private WindowManager.LayoutParams overlayParams;

    /**
     * Grows by one after each finished clip; the next clip is picked by this value modulo the
     * array length.
     */
    private int soundIndex = 0;
    private MediaPlayer mediaPlayer;
    private static final int[] soundIds = {R.raw.sound1};
    private NotificationManager notificationManager;
    private int beginTime;
    private boolean playSound;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the service, and delayed overlay requests run on that thread.
     */
    ServiceHandler handler = new ServiceHandler();

    public final class ServiceHandler extends Handler {
        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                // Message 1 is the delayed overlay request; after the overlay is shown, the case
                // falls through and the message also reaches the base handler.
                case 1:
                    showOverlay();
                default:
                    super.handleMessage(message);
            }
        }
    }

    private void showOverlay(){
        overlayParams = new WindowManager.LayoutParams();
        overlayParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        overlayParams.format = PixelFormat.TRANSPARENT;
        // Touches and focus pass through to whatever lies underneath, while the window stays over
        // the lock screen and keeps the display on.
        overlayParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        overlayParams.x = 0;
        overlayParams.y = 0;
        overlayParams.width = WindowManager.LayoutParams.FILL_PARENT;
        overlayParams.height = WindowManager.LayoutParams.FILL_PARENT;
        overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;

        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // Each call replaces the overlay shown before, so onDestroy has only the latest to remove.
        if (overlayView!= null) windowManager.removeView(overlayView);
        overlayView = View.inflate(this, R.layout.snake_surfaceview, null);
        windowManager.addView(overlayView, overlayParams);

        if (playSound) playNextSound();
    }

    private void playNextSound() {
        if (mediaPlayer!= null) mediaPlayer.release();
        // With one entry in soundIds the index is always 0; for example, soundIndex 3 gives 3 % 1
        // = 0, so the same clip repeats.
        mediaPlayer =MediaPlayer.create(this, soundIds[(soundIndex % soundIds.length)]);
        mediaPlayer.start();
        // Each completion releases the finished player and starts the next clip, so playback keeps
        // looping until onDestroy stops and releases the player.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ScreenSnakeService.this.soundIndex++;
                playNextSound();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (notificationManager == null) notificationManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String message = getString(R.string.notifi_msg);
        String title = getString(R.string.app_name);
        String tickerText = getString(R.string.notifi_msg);
        int NOTIFICATION_ID = 123;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent= PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setTicker(tickerText);
        builder.setSmallIcon(R.drawable.ic_notification_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setColor(getResources().getColor(R.color.notifi_small_icon_bgc));

        // Running in the foreground makes the process less likely to be killed while the overlay
        // is up; tapping the notification opens MainActivity.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onDestroy() {
        if (overlayView!= null) windowManager.removeView(overlayView);

        // Cancels a delayed overlay request that is still waiting, so it cannot add a window after
        // the service is gone.
        handler.removeMessages(1);

        if (mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart, means no delay and sound on; BEGIN_TIME is in
        // seconds, so a value of 5 waits 5000 ms.
        beginTime = (intent == null) ? 0 : intent.getIntExtra("BEGIN_TIME", 0);
        playSound = (intent == null) || intent.getBooleanExtra("PLAY_SOUND", true);
        if (beginTime > 0) {
            handler.sendEmptyMessageDelayed(1, beginTime * 1000);
        } else {
            showOverlay();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
