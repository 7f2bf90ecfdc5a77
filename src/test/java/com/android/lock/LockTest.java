/*
 * Robolectric tests that drive the pattern lock through its screens. The settings switch starts
 * LockActivity, draw feeds synthetic touches to its LockPatternView, and results are read from the
 * help text, from isFinishing and from the default shared preferences. Every test starts from
 * Steps.freshInstall. The later tests store PATTERN through setUpPattern, the same
 * draw-twice-and-save path the first test checks.
 */
package com.android.lock;

import static info.selmevia.diary.Steps.idle;
import static info.selmevia.diary.Steps.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import info.selmevia.diary.AppPreferenceActivity;
import info.selmevia.diary.LockActivity;
import info.selmevia.diary.MainActivity;
import info.selmevia.diary.R;
import info.selmevia.diary.ScreenReceiver;
import info.selmevia.diary.Steps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The pattern lock, set up and removed from the settings and asked for when the app comes back. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * The top row left to right, then the middle of the right column: four cells, the fewest the
     * first test shows the lock taking.
     */
    private static final int[] PATTERN = {0, 1, 2, 5};
    /**
     * Set by openSettings; tap and tapLockSwitch act on it, so openSettings must run first.
     */
    private AppPreferenceActivity settings;

    @Before
    public void freshInstall() {
        Steps.freshInstall();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void openSettings() {
        settings = Steps.openSettings(launch());
    }

    private void tap(String key) {
        Steps.tap(settings, key);
    }

    /** Taps the settings' lock switch and opens the lock screen it started. */
    private LockActivity tapLockSwitch() {
        tap("sp_set_lock_pattern");
        // The switch only records the intent it starts, so the lock screen is built and set up by
        // hand here.
        return open(shadowOf(settings).getNextStartedActivity());
    }

    private static LockActivity open(Intent intent) {
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        idle();
        return lock;
    }

    /** Draws the cells (row * 3 + column) on the lock screen's pattern view in one stroke. */
    private static void draw(LockActivity lock, int... cells) {
        LockPatternView view = lock.findViewById(R.id.lockPatternView);
        float cellWidth = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float cellHeight = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long time = SystemClock.uptimeMillis();
        // The loop sends cells.length + 1 events; i == cells.length repeats the last cell through
        // Math.min. So {0, 1, 2, 5} gives DOWN at 0, MOVE at 1, 2 and 5, and UP at 5.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            float x = view.getPaddingLeft() + cellWidth * (cell % 3 + 0.5f);
            // Cell 5 is column 5 % 3 = 2 and row 5 / 3 = 1, so it is hit 2.5 and 1.5 cell sizes
            // from the padded corner.
            float y = view.getPaddingTop() + cellHeight * (cell / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        }
        idle();
    }

    private static String help(LockActivity lock) {
        return ((TextView) lock.findViewById(R.id.tvHelp)).getText().toString();
    }

    /** Sets PATTERN up from the settings' lock switch. */
    private LockActivity setUpPattern() {
        LockActivity lock = tapLockSwitch();
        draw(lock, PATTERN);
        // The second stroke confirms the first, and the save menu item then stores it.
        draw(lock, PATTERN);
        shadowOf(lock).clickMenuItem(R.id.action_save_lock);
        return lock;
    }

    @Test
    public void patternDrawnTwiceIsStoredButShortOrUnconfirmedOnesAreNot() {
        openSettings();
        LockActivity lock = tapLockSwitch();

        draw(lock, 0, 1, 2);
        // A three-cell stroke is rejected with the four-dots message before anything is kept.
        assertEquals(lock.getString(R.string.msg_connect_4dots), help(lock));
        draw(lock, PATTERN);
        draw(lock, 0, 4, 8, 7);
        // A differing second stroke leaves the pattern unconfirmed: saving keeps the screen open
        // and writes no lockcode.
        assertEquals(lock.getString(R.string.msg_try_again), help(lock));
        shadowOf(lock).clickMenuItem(R.id.action_save_lock);
        assertFalse(lock.isFinishing());
        assertNull(prefs().getString("lockcode", null));

        // Drawing PATTERN again now matches the first stroke, so saving finishes the screen and
        // writes lockcode.
        draw(lock, PATTERN);
        shadowOf(lock).clickMenuItem(R.id.action_save_lock);
        assertTrue(lock.isFinishing());
        assertNotNull(prefs().getString("lockcode", null));
    }

    @Test
    public void withTheLockOnReopeningAsksForThePatternAndOnlyTheStoredOneOpens() {
        openSettings();
        setUpPattern();
        tap("sp_use_lock_pattern");
        assertTrue(prefs().getBoolean("sp_use_lock_pattern", false));

        // Screen-off is delivered straight to the receiver; the next launch of MainActivity must
        // then start LockActivity.
        new ScreenReceiver().onReceive(settings, new Intent(Intent.ACTION_SCREEN_OFF));
        MainActivity main = launch();
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), asked.getComponent().getClassName());

        LockActivity lock = open(asked);
        draw(lock, 0, 4, 8, 7);
        assertEquals(lock.getString(R.string.msg_try_again), help(lock));
        assertFalse(lock.isFinishing());
        draw(lock, PATTERN);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void afterARotationTheLockScreenStillOpensOnThePattern() {
        openSettings();
        setUpPattern();
        LockActivity.startLockActivity(settings);
        ActivityController<LockActivity> rotated = Robolectric.buildActivity(LockActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        idle();

        // recreate destroys and rebuilds the activity as a configuration change does, and the
        // rebuilt instance must still accept the stored pattern.
        rotated.recreate();
        idle();
        draw(rotated.get(), PATTERN);
        assertTrue(rotated.get().isFinishing());
    }

    @Test
    public void removalAfterDrawingThePatternClearsIt() {
        openSettings();
        setUpPattern();

        // With a pattern stored, the switch opens the lock screen again, this time to confirm
        // removal.
        LockActivity lock = tapLockSwitch();
        draw(lock, PATTERN);
        assertTrue(lock.isFinishing());
        assertNull(prefs().getString("lockcode", null));
        // The default of -1 tells a missing key apart from the 0 that removal writes.
        assertEquals(0, prefs().getInt("applock", -1));
    }
}
