/*
 * Shows a static tips screen with a custom font on its four text views, a back button that closes
 * it and a banner ad built in code. The ad container is made visible, with a slide-in animation,
 * only once an ad has loaded. The ad view and UsageTracker are both told of each pause and resume.
 */
package com.zennovo.snake.screen.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.losangeles.night.AdHelper;
import com.losangeles.night.UsageTracker;
import com.netviet.snake.onscreen.R;

public class TipsActivity extends AppCompatActivity {
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);

        // The font is loaded once from assets and shared by all four views.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/GOTHICB_1.TTF");
        ((TextView) findViewById(R.id.tv_title_1)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_msg_1)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_title_2)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_msg_2)).setTypeface(typeface);

        findViewById(R.id.ibtn_back).setOnClickListener(view -> finish());

        final LinearLayout layout = (LinearLayout) findViewById(R.id.bannerad);
        adView = new AdView(this);
        adView.setAdUnitId(AdHelper.adUnitPrefix + "/YOUR_AD_UNIT_ID");
        adView.setAdSize(AdSize.SMART_BANNER);
        layout.addView(adView);
        // The container is set visible and animated in only from this callback, so it appears only
        // after a successful load; a failed load leaves its visibility as the layout set it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layout.setVisibility(View.VISIBLE);
                layout.startAnimation(AnimationUtils.loadAnimation(TipsActivity.this, R.anim.in_from_bottom));
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad view is created in onCreate, so it exists in every later lifecycle callback and
        // is released here.
        adView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();
        UsageTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        UsageTracker.onResume(this);
    }
}
