/*
 * Inflates activity_policy and adds no other behaviour, so changes to the policy screen belong in
 * that layout and its string.
 */
package com.losangeles.night.lib;

import android.app.Activity;
import android.os.Bundle;

import com.netviet.snake.onscreen.R;

/**
 * The privacy policy, shown as scrolling text.
 */
public class PolicyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
    }
}
