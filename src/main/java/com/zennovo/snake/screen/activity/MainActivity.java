/*
 * Runs the app's start screen: a banner ad, a splash overlay shown for about 5 seconds, and
 * buttons that open the snake settings screen, the tips screen or a promoted app. A click stores
 * its destination in pendingAction and then either shows a loaded interstitial ad or calls
 * performPendingAction at once. Closing the interstitial reloads it and runs the same pending
 * action, so navigation happens after the ad is dismissed. When the settings screen returns result
 * 1 this activity finishes, and each resume stops ScreenSnakeService and cancels notification 123.
 */
package com.zennovo.snake.screen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.camera.CameraUtils;
import com.zennovo.snake.screen.service.ScreenSnakeService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.losangeles.night.AdHelper;
import com.losangeles.night.AppUtils;
import com.losangeles.night.UsageTracker;
import com.losangeles.night.lib.PolicyActivity;
import com.losangeles.night.PermissionUtils;
import com.losangeles.night.ScreenUtils;
import com.netviet.snake.onscreen.R;

public class MainActivity extends Activity {
	private AdView adView;
	private NotificationManager notificationManager;
	private Button startButton, tipsButton;
	private AdHelper mainHelper;
	InterstitialAd interstitialAd;
	/**
	 * Set to false while the overlay-permission prompt is up, so the next start tap goes straight
	 * to settings without an interstitial; it is set back to true after that tap and when the
	 * settings screen returns (request 100).
	 */
	private boolean canShowAd = true;
	/**
	 * Destination chosen by the last click: 1 settings screen, 2 tips, 3 promoted app, -1 none.
	 * performPendingAction reads it either directly or from the interstitial's onAdClosed, so it
	 * must be set before show() is called.
	 */
	private int pendingAction = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the settings screen started in performPendingAction. That screen sets
        // result 1 just before it starts ScreenSnakeService, so this screen closes as well.
        if (requestCode == 100) {
            canShowAd = true;
            if (resultCode == 1) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the showingAdslayout view is visible.
        if (findViewById(R.id.showingAdslayout).getVisibility() != View.VISIBLE) {
			super.onBackPressed();
        }
    }


    public void onClick(final View view) {
        // Reset first so that an unrecognised id leaves -1, which performPendingAction ignores.
        pendingAction = -1;
        switch (view.getId()) {
            case R.id.btn_start:
                boolean isAllowed = true;
                // Drawing over other apps is a runtime setting only from Android 6.0 (API 23); on
                // older versions it counts as granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!PermissionUtils.canDrawOverlays(MainActivity.this)) {
                        isAllowed = false;
                    }
                }
                if (isAllowed) {
                    pendingAction = 1;
                    // Example: the permission prompt set canShowAd to false and the user returns
                    // and taps again. This branch then opens settings directly, even if an ad is
                    // loaded.
                    if (canShowAd && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }else{
                        performPendingAction();
                    }
                    canShowAd = true;
                    return;
                } else {
                    canShowAd = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.dialog_request_permission_msg) + "\r\n App: " + getResources().getString(R.string.app_name));
                    builder.setNegativeButton(
                            R.string.dialog_request_permission_deny,
                            null);
                    builder.setPositiveButton(
                            R.string.dialog_request_permission_allow,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    // Opens the system page where the user can let this package
                                    // draw over other apps; the result comes back as request 101.
                                    Intent intent = new Intent(
                                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(
                                            intent, 101);
                                }
                            });
                    AlertDialog permissionDialog = builder.create();
                    permissionDialog.show();
                }
                return;
            case R.id.btn_tips:
                pendingAction = 2;
                break;
            case R.id.promote:
                pendingAction = 3;
                break;

        }
        // Promote (3) never waits for an interstitial. Tips waits only when an ad is loaded;
        // otherwise it runs at once.
        if (pendingAction == 3 || !interstitialAd.isLoaded()) {
            performPendingAction();
        }else{
            interstitialAd.show();
        }

    }

    /**
     * Dispatches on pendingAction. It is called both from onClick and from the interstitial's
     * onAdClosed, and does nothing for -1.
     */
    final void performPendingAction() {
        switch (pendingAction) {
            case 1:
                // Started for a result so onActivityResult can finish this screen once the snake
                // has been launched.
                startActivityForResult(
                        new Intent(MainActivity.this, ScreenSnakeSetActivity.class), 100);
                break;
            case 2:
                startActivity(new Intent(MainActivity.this, TipsActivity.class));
                break;
            case 3:
                // Opens the store page for the promoted package when it is not installed;
                // otherwise AppUtils launches that app.
                boolean isInstalled = AppUtils.isAppInstalled(MainActivity.this, "com.zennovo.mouse.screen");
                if (!isInstalled) {
                    AppUtils.openStorePage(MainActivity.this, "com.zennovo.mouse.screen");
                } else {
                    AppUtils.launchPromotedApp(MainActivity.this);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CameraUtils.onActivityCreated(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdHelper.appId = "YOUR_APP_ID";
        AppUtils.init(this);
        mainHelper = new AdHelper(this);

        // The banner container is shown only once an ad loads, and then it slides in from the
        // bottom.
        final LinearLayout layout = findViewById(R.id.bannerad);
        adView = new AdView(this);
        adView.setAdUnitId(AdHelper.adUnitPrefix+"/YOUR_BANNER_AD_UNIT_ID");
        adView.setAdSize(AdSize.SMART_BANNER);

        // Add the adView to it
        layout.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layout.setVisibility(View.VISIBLE);
                Animation slideUpIn = AnimationUtils.loadAnimation(MainActivity.this,
                        R.anim.in_from_bottom);
                layout.startAnimation(slideUpIn);
            }
        });

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/GOTHICB_1.TTF");
        startButton = findViewById(R.id.btn_start);
        startButton.setTypeface(typeface);
        tipsButton = findViewById(R.id.btn_tips);
        tipsButton.setTypeface(typeface);
        ImageView iconImage = findViewById(R.id.iv_icon);
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) iconImage
                .getLayoutParams();
        // The icon scales with the screen. If getScreenSize returns {1080, 1920}, the width is
        // round(1080 × 0.4611111) = 498 and the height is round(1920 × 0.30625) = 588.
        int[] screenSize = ScreenUtils.getScreenSize(this);
        imageParams.width = Math.round(screenSize[0] * 0.4611111f);
        imageParams.height = Math.round(screenSize[1] * 0.30625f);

        new SplashTask().execute();
        TextView privacy = findViewById(R.id.privacy);
        privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(
                        new Intent(MainActivity.this, PolicyActivity.class));
            }
        });

        // One interstitial is created per activity and reused. Its listener reloads it after every
        // close so a fresh ad can be ready for the next click.
        interstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        interstitialAd.setAdUnitId(AdHelper.adUnitPrefix+"/YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        // Load ads into Interstitial Ads
        interstitialAd.loadAd(interstitialRequest);
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequestAdmob = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequestAdmob);
                // Runs the navigation recorded before show(), so the user reaches the chosen
                // screen only after dismissing the ad.
                performPendingAction();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });


    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        // Drop the helper's pending messages
        int[] messages = {0, 5, 101, 102, 103, 105, 8, 106};
        for (int i = 0; i < messages.length; i++) {
            mainHelper.handler.removeMessages(messages[i]);
        }
        AdHelper.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        adView.pause();
        AdHelper.pause();
        UsageTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        mainHelper.paused = false;
        UsageTracker.onResume(this);
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        // Each return to this screen clears notification 123 and stops the snake service, so the
        // service is not left running while this screen is in front.
        notificationManager.cancel(123);

        stopService(new Intent(MainActivity.this, ScreenSnakeService.class));
    }

    /**
     * The background thread only sleeps. onPreExecute and onPostExecute run on the UI thread,
     * which is why the splash visibility is changed there.
     */
    final class SplashTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(final Void... params) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            findViewById(R.id.splash).setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            findViewById(R.id.splash).setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }
}
