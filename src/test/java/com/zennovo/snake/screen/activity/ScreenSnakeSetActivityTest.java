/*
 * Tests ScreenSnakeSetActivity: the delay radio buttons and custom-time field, and the sound
 * switch stored under PLAY_SOUND. They also cover the preview tap, which starts ScreenSnakeService
 * with BEGIN_TIME and PLAY_SOUND extras and finishes with result 1, and the rating dialog that
 * AppUtils' launch count brings in from the third counted launch. The test reads the same default
 * preferences as the activity, so a value saved in one launch is read back in the next launch
 * within a test.
 */
package com.zennovo.snake.screen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.losangeles.night.AppUtils;
import com.netviet.snake.onscreen.R;
import com.zennovo.snake.screen.service.ScreenSnakeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreenSnakeSetActivityTest {
    /** The host with an input method in use, as on a device. */
    @Implements(InputMethodManager.class)
    public static class ActiveInputMethod extends ShadowInputMethodManager {
        @Implementation
        @Override
        protected boolean isActive() {
            return true;
        }
    }

    /**
     * The same default preferences the activity and AppUtils use; Robolectric resets them between
     * tests.
     */
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private ScreenSnakeSetActivity launch() {
        return Robolectric.buildActivity(ScreenSnakeSetActivity.class).setup().get();
    }

    private static CompoundButton button(Activity activity, int id) {
        return (CompoundButton) activity.findViewById(id);
    }

    /** Taps the preview and returns the service start it made, or null. */
    private static Intent tapPreview(ScreenSnakeSetActivity activity) {
        activity.findViewById(R.id.tv_show_snake).performClick();
        // Returns the oldest unread service start, or null when the tap started none, for example
        // while the rating dialog is shown instead.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    @Config(shadows = ActiveInputMethod.class)
    public void settingsScreenControls() {
        // Stored before launch, so the sound switch must come up unchecked.
        preferences.edit().putBoolean("PLAY_SOUND", false).apply();
        ScreenSnakeSetActivity activity = launch();
        EditText custom = activity.findViewById(R.id.et_custom_time);
        // With no CUSTOM_TIME stored the field shows 15, and "immediately" is preselected with the
        // field disabled.
        assertEquals("15", custom.getText().toString());
        assertTrue(button(activity, R.id.rb_immediately).isChecked());
        assertFalse(custom.isEnabled());

        // The choices act as one group: checking one unchecks the others, and only the custom
        // choice enables the field.
        button(activity, R.id.rb_ten_seconds).setChecked(true);
        assertFalse(button(activity, R.id.rb_immediately).isChecked());
        button(activity, R.id.rb_custom_time).setChecked(true);
        assertFalse(button(activity, R.id.rb_ten_seconds).isChecked());
        assertTrue(custom.isEnabled());
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(activity).setCurrentFocus(custom);
        keyboard.showSoftInput(custom, 0);
        // With the field focused and the keyboard up, a tap on the layout's root hides the soft
        // keyboard.
        activity.findViewById(R.id.screen_snakeset_layout).performClick();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        button(activity, R.id.rb_immediately).setChecked(true);
        assertFalse(button(activity, R.id.rb_custom_time).isChecked());
        assertFalse(custom.isEnabled());

        CompoundButton sound = button(activity, R.id.switch_sound);
        assertFalse(sound.isChecked());
        sound.performClick();
        // The click saves the switch's new state at once, before the screen is left.
        assertTrue(preferences.getBoolean("PLAY_SOUND", false));


        activity.findViewById(R.id.ibtn_back).performClick();
        assertTrue(activity.isFinishing());
        // Back finishes with RESULT_CANCELED, unlike the result 1 a preview sets.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void previewStartsSnakeAndCloses() {
        ScreenSnakeSetActivity activity = launch();
        Intent service = tapPreview(activity);
        assertEquals(ScreenSnakeService.class.getName(), service.getComponent().getClassName());
        // The defaults map "immediately" to BEGIN_TIME 0 and turn sound on when PLAY_SOUND was
        // never stored.
        assertEquals(0, service.getIntExtra("BEGIN_TIME", -1));
        assertTrue(service.getBooleanExtra("PLAY_SOUND", false));
        // Result 1 is the code MainActivity finishes on.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void delayChoice() {
        ScreenSnakeSetActivity activity = launch();
        button(activity, R.id.rb_ten_seconds).setChecked(true);
        button(activity, R.id.switch_sound).setChecked(false);
        Intent service = tapPreview(activity);
        assertEquals(10, service.getIntExtra("BEGIN_TIME", -1));
        assertFalse(service.getBooleanExtra("PLAY_SOUND", true));
        // A preset delay sends 10 seconds and leaves CUSTOM_TIME unsaved.
        assertNull(preferences.getString("CUSTOM_TIME", null));

        activity = launch();
        button(activity, R.id.rb_custom_time).setChecked(true);
        ((EditText) activity.findViewById(R.id.et_custom_time)).setText("25");
        // The field text 25 is sent as the int 25 and saved as the string "25".
        assertEquals(25, tapPreview(activity).getIntExtra("BEGIN_TIME", -1));
        assertEquals("25", preferences.getString("CUSTOM_TIME", null));

        activity = launch();
        // A new launch restores the saved custom text into the field.
        assertEquals("25", ((EditText) activity.findViewById(R.id.et_custom_time)).getText().toString());
        button(activity, R.id.rb_custom_time).setChecked(true);
        ((EditText) activity.findViewById(R.id.et_custom_time)).setText("");
        // An empty custom field sends 0, the same as "immediately".
        assertEquals(0, tapPreview(activity).getIntExtra("BEGIN_TIME", -1));
    }

    @Test
    public void ratingPromptWhenDue() {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.init(context);
        AppUtils.init(context);
        // Two counted launches are below the threshold of three, so the tap starts the service.
        assertNotNull(tapPreview(launch()));
        // The third init brings the count to 3, so the next tap shows the prompt and starts
        // nothing.
        AppUtils.init(context);

        ScreenSnakeSetActivity activity = launch();
        assertNull(tapPreview(activity));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive choice sets donotshowag and opens this app's store page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(preferences.getBoolean("donotshowag", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + context.getPackageName()), store.getData());

        // Dismissed: the next tap starts the snake at once.
        assertNotNull(tapPreview(launch()));
    }

    @Test
    public void ratingPromptThanksStartsSnake() {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 3; i++) AppUtils.init(context);
        ScreenSnakeSetActivity activity = launch();
        button(activity, R.id.rb_ten_seconds).setChecked(true);
        assertNull(tapPreview(activity));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative choice also sets donotshowag. It then starts the snake with the chosen
        // ten-second delay and result 1, as a plain preview tap would.
        ShadowLooper.idleMainLooper();
        assertTrue(preferences.getBoolean("donotshowag", false));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(10, service.getIntExtra("BEGIN_TIME", -1));
        assertEquals(1, shadowOf(activity).getResultCode());
    }
}
