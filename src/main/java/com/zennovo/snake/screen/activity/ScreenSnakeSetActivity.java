/*
 * Runs the settings screen where the user picks a start delay (immediately, 10 seconds or a custom
 * number of seconds) and whether sound plays. Tapping the snake preview starts ScreenSnakeService,
 * passing these choices as the BEGIN_TIME and PLAY_SOUND extras. The custom time and the sound
 * choice are kept in the default SharedPreferences and restored in onCreate. Before starting,
 * showRatingDialog may show a rating prompt instead; its negative button then starts the service
 * the same way. Starting sets result 1 and finishes this activity, which MainActivity uses to
 * finish as well.
 */
package com.zennovo.snake.screen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zennovo.snake.screen.service.ScreenSnakeService;
import com.zennovo.snake.screen.view.StrokeTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.losangeles.night.AdHelper;
import com.losangeles.night.AppUtils;
import com.losangeles.night.UsageTracker;
import com.netviet.snake.onscreen.R;

public class ScreenSnakeSetActivity extends Activity {

	Switch soundSwitch;
	/**
	 * Kept so the button handlers built in showRatingDialog can dismiss the dialog created
	 * there.
	 */
	AlertDialog ratingDialog = null;
    private StrokeTextView snakePreview;
	RadioButton immediateButton, tenSecondsButton, customTimeButton;
	EditText customTimeInput;
    private LinearLayout rootLayout;
    private TextView delayLabel;
	private TextView soundLabel;
	/**
	 * Default shared preferences holding CUSTOM_TIME as a string and PLAY_SOUND as a boolean.
	 */
	SharedPreferences preferences;
	private ImageButton backButton;
	private AdView adView;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_snake_set);
        preferences = PreferenceManager.getDefaultSharedPreferences(ScreenSnakeSetActivity.this);
        rootLayout = findViewById(R.id.screen_snakeset_layout);
		// Tapping the background hides the soft keyboard, for example the one opened by the
		// custom-time field, if some view has focus.
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (manager.isActive()) {
					if (getCurrentFocus() != null) {
						manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		});
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/GOTHICB_1.TTF");
		snakePreview = findViewById(R.id.tv_show_snake);
		snakePreview.setTypeface(typeface);
		snakePreview.getBorderTextView().setTypeface(typeface);
        snakePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When showRatingDialog returns true, the prompt takes over (or showing it was
                // attempted), and this tap starts nothing.
                if (!showRatingDialog()) {
					Intent serviceIntent = new Intent(ScreenSnakeSetActivity.this, ScreenSnakeService.class);
					// The delay in seconds comes from whichever option is checked. If none is
					// checked, BEGIN_TIME is left out of the intent.
					if (immediateButton.isChecked()) {
						serviceIntent.putExtra("BEGIN_TIME", 0);
					} else if (tenSecondsButton.isChecked()) {
						serviceIntent.putExtra("BEGIN_TIME", 10);
					} else if (customTimeButton.isChecked()) {
						String customTimeStr = ((EditText) findViewById(R.id.et_custom_time)).getText()
								.toString();
						// An empty field counts as 0, and that "0" is also what gets saved. For
						// example, a blank field starts at once and is restored as 0 next time.
						customTimeStr = TextUtils.isEmpty(customTimeStr) ? "0" : customTimeStr;
						serviceIntent.putExtra("BEGIN_TIME", Integer.parseInt(customTimeStr));
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("CUSTOM_TIME", customTimeStr);
						editor.apply();
					}
					serviceIntent.putExtra("PLAY_SOUND", soundSwitch.isChecked());
					// Result 1 tells MainActivity to finish. finish() only schedules the close, so
					// startService still runs afterwards.
					setResult(1);
                    finish();
                    startService(serviceIntent);
                }
            }
        });
        delayLabel = findViewById(R.id.tv_show_snake_delay);
		delayLabel.setTypeface(typeface);
        immediateButton = findViewById(R.id.rb_immediately);
		immediateButton.setTypeface(typeface);
		// The three delay options clear each other in code: checking one unchecks the other two.
		immediateButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							tenSecondsButton.setChecked(false);
							customTimeButton.setChecked(false);
						}
					}
                       });
        tenSecondsButton = findViewById(R.id.rb_ten_seconds);
		tenSecondsButton.setTypeface(typeface);
		tenSecondsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							immediateButton.setChecked(false);
							customTimeButton.setChecked(false);
						}
					}
				});
        customTimeButton = findViewById(R.id.rb_custom_time);
		customTimeButton.setTypeface(typeface);
		// Only this option enables the text field. Unchecking it, including when another option
		// gets checked, disables the field again.
		customTimeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							immediateButton.setChecked(false);
							tenSecondsButton.setChecked(false);
							customTimeInput.setEnabled(true);
						} else {
							customTimeInput.setEnabled(false);
						}
					}
				});
        customTimeInput = findViewById(R.id.et_custom_time);
        // Restores the last custom delay, or 15 if none was saved, and puts the cursor after it.
        // The field stays disabled until the custom option is checked.
        customTimeInput.setText(preferences.getString("CUSTOM_TIME", "15"));
		customTimeInput.setTypeface(typeface);
		customTimeInput.setSelection(customTimeInput.getText().length());
		customTimeInput.setEnabled(false);
        soundLabel = findViewById(R.id.tv_sound);
		soundLabel.setTypeface(typeface);
        soundSwitch = findViewById(R.id.switch_sound);
        soundSwitch.setChecked(preferences.getBoolean("PLAY_SOUND", true));
		// The sound choice is saved on every toggle, so it persists even if the user backs out
		// without starting.
		soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("PLAY_SOUND", isChecked);
						editor.apply();
					}
                                               });
		backButton = findViewById(R.id.ibtn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onBackPressed();
			}
		});
		final LinearLayout layout = findViewById(R.id.bannerad);
		adView = new AdView(this);
		adView.setAdUnitId(AdHelper.adUnitPrefix + "/YOUR_SETTINGS_BANNER_AD_UNIT_ID");

		adView.setAdSize(AdSize.SMART_BANNER);

		// Add the adView to it
		layout.addView(adView);
		// The banner container is shown only once an ad loads, and then it slides in from the
		// bottom.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				layout.setVisibility(View.VISIBLE);
				Animation slideUpIn = AnimationUtils.loadAnimation(ScreenSnakeSetActivity.this,
						R.anim.in_from_bottom);
				layout.startAnimation(slideUpIn);
			}
		});
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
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

	/**
	 * Returns true whenever it takes the rating path, even if the dialog was not shown because an
	 * exception was swallowed or the activity started finishing. Returns false when the activity
	 * is finishing, AppUtils.isRatingDismissed is true, or shouldAskForRating is false. Callers
	 * start the service only on false.
	 */
	public final boolean showRatingDialog() {
		boolean isShowingDialog = true;
		if (!isFinishing() && !AppUtils.isRatingDismissed(this)) {
            if (AppUtils.shouldAskForRating(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(AppUtils.getStringByName(this, "support"));
				builder.setMessage(AppUtils.getStringByName(this, "give_stars"));
				// The positive button stores donotshowag and opens the rating page without
				// starting the service, so the user stays on this screen.
				builder.setPositiveButton(AppUtils.getStringByName(this, "stars"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								ratingDialog.dismiss();
                                AppUtils.putBoolean(ScreenSnakeSetActivity.this, "donotshowag", true);
                                AppUtils.openRatingPage(ScreenSnakeSetActivity.this);
                            }
                        });
				// The negative button also stores donotshowag, then starts the service with the
				// same extras and result as a preview tap.
				builder.setNegativeButton(AppUtils.getStringByName(this, "thanks"),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AppUtils.putBoolean(ScreenSnakeSetActivity.this, "donotshowag", true);
						ratingDialog.dismiss();
						Intent serviceIntent = new Intent(ScreenSnakeSetActivity.this, ScreenSnakeService.class);
						if (immediateButton.isChecked()) {
							serviceIntent.putExtra("BEGIN_TIME", 0);
						} else if (tenSecondsButton.isChecked()) {
							serviceIntent.putExtra("BEGIN_TIME", 10);
						} else if (customTimeButton.isChecked()) {
							String customTimeStr = ((EditText) findViewById(R.id.et_custom_time)).getText()
									.toString();
							customTimeStr = TextUtils.isEmpty(customTimeStr) ? "0" : customTimeStr;
							serviceIntent.putExtra("BEGIN_TIME", Integer.parseInt(customTimeStr));
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("CUSTOM_TIME", customTimeStr);
							editor.apply();
						}
						serviceIntent.putExtra("PLAY_SOUND", soundSwitch.isChecked());
						setResult(1);
						finish();
						startService(serviceIntent);
					}
				});
					try {
					// Checks finishing again right before creating and showing the dialog window.
					if (!isFinishing()) {
						ratingDialog = builder.create();
						// Taps outside the dialog do not close it.
						ratingDialog.setCanceledOnTouchOutside(false);
						ratingDialog.show();
						// Dialog buttons exist only after show(), so the negative button's
						// background is tinted here by multiplying its colours with green.
						ratingDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
								.getBackground().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
					}
				} catch (Exception e) {
					// The dialog could not be shown; ignore.
				}
			} else {
				isShowingDialog = false;
			}
		} else {
			isShowingDialog = false;
		}
		return isShowingDialog;
	}
}
