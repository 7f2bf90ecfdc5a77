/*
 * Tests the settings screen opened from the main screen's menu and checks each preference by its
 * effect elsewhere: the reminder alarm and its notification, the place of a new entry, the mark on
 * the month grid and the size of the list text. Each test opens settings through Steps, taps
 * preference rows by key and answers the dialogs they show. It then closes settings with a
 * delivered result so the main screen reloads. openSettings sets the main and settings fields that
 * tap and closeSettings read, so it must run first.
 */
package info.selmevia.diary;

import static info.selmevia.diary.Steps.idle;
import static info.selmevia.diary.Steps.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The settings screen, reached from the main screen's menu, and the daily reminder it sets. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private AppPreferenceActivity settings;

    @Before
    public void freshInstall() {
        Steps.freshInstall();
    }

    private void openSettings() {
        main = launch();
        settings = Steps.openSettings(main);
    }

    /** Leaves the settings with Back; the main screen gets the result it asked for. */
    private void closeSettings() {
        settings.onBackPressed();
        // Robolectric does not hand the finished screen's result back on its own. Here the main
        // screen receives a cancelled result for the request it started, and idle then runs
        // whatever the main screen posts in reaction.
        shadowOf(main).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null);
        idle();
    }

    private void tap(String key) {
        Steps.tap(settings, key);
    }

    private static AlertDialog latestAlertDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Writes a diary entry for now, with face 3 and weather 2. */
    private void writeEntryToday() {
        DiaryEntry entry = new DiaryEntry();
        entry.content = "today";
        entry.iconIndexNum = 3;
        entry.weatherIndexNum = 2;
        entry.recordDate = DiaryUtils.formatDateTime(Calendar.getInstance().getTime());
        // Stored directly in the database, so any screen launched afterwards sees the entry;
        // screens already running are not told.
        new DiaryDbHelper(app).insertEntry(entry);
    }

    private ShadowAlarmManager alarms() {
        // The shadow records scheduled alarms and can fire them, so no real time has to pass.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void reminderSwitchedOnAtAPickedTimeSchedulesTheAlarmThen() {
        openSettings();
        // Switching the reminder on first asks for the notification permission, which is checked
        // before any time is picked.
        tap("sp_alarm_reminder");
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(settings).getLastRequestedPermission().requestedPermissions);
        tap("sp_reminder_time");
        DialogFragment reminder = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("reminder");
        // btnTimeWest inside the reminder dialog opens a TimePickerDialog, which is then found as
        // the latest dialog.
        reminder.getDialog().findViewById(R.id.btnTimeWest).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        // The picker is confirmed first, then the reminder dialog's own OK stores the time and
        // schedules the alarm.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) reminder.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The next 7:30 from now: a calendar day earlier (23 to 25 hours across a clock change) is past.
        Calendar dayBefore = (Calendar) at.clone();
        dayBefore.add(Calendar.DATE, -1);
        // Example: at 08:00 the alarm must be tomorrow at 07:30, and its day before, today at
        // 07:30, is already past. At 06:00 it must be today at 07:30.
        assertTrue(at.after(Calendar.getInstance()) && dayBefore.before(Calendar.getInstance()));
        // A single alarm means the one set when the reminder was switched on was replaced, not
        // kept beside the new one.
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void reminderAlarmNotifiesOnADayWithoutAnEntryOnly() {
        openSettings();
        tap("sp_alarm_reminder");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Firing the alarm on a day with no entry posts exactly one notification.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        writeEntryToday();
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        // Once today's entry exists, firing again leaves no notification at all, including the
        // earlier one.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void lastLocationSwitchedOffLeavesANewEntrysPlaceEmpty() {
        openSettings();
        tap("sp_use_last_location");
        closeSettings();

        // The editor opens after the switch is off. The stored last location still holds the home
        // text, yet the new entry's place field stays empty.
        TextView location = AddDiaryActivityTest.open(-999).findViewById(R.id.etLocation);
        assertEquals(app.getString(R.string.home), AppSettings.lastLocation);
        assertEquals("", location.getText().toString());
    }

    @Test
    public void calendarMarkPickedInSettingsIsShownOnTheMonthGrid() {
        writeEntryToday();
        openSettings();
        tap("sp_calendar_mark");
        // radioFace in the mark dialog chooses the entry's face as the grid mark; OK stores the
        // choice.
        latestAlertDialog().findViewById(R.id.radioFace).performClick();
        latestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        closeSettings();

        // writeEntryToday ran before the main screen was launched, so today's cell shows that
        // entry's face 3 in place of the plain dot.
        View today = MainScreenTest.cell(MainScreenTest.page(main), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        ImageView mark = today.findViewById(R.id.image);
        assertEquals(View.GONE, today.findViewById(R.id.imageDot).getVisibility());
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(DiaryUtils.getFaceDrawableId(app, 3), shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void listFontSizeSetInSettingsSizesTheListText() {
        writeEntryToday();
        openSettings();
        tap("sp_list_font_size_index");
        AlertDialog choice = latestAlertDialog();
        // Position 4 is the fifth choice, matched below by the diary_list_font_size_5_sp
        // dimension.
        choice.getListView().performItemClick(null, 4, 4);
        idle();
        closeSettings();

        ListView list = MainScreenTest.page(main).rootView.findViewById(R.id.lvDiary);
        TextView text = list.getChildAt(0).findViewById(R.id.txtContent);
        // getTextSize reports pixels, so it is compared with the dimension in pixels within 0.01.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.diary_list_font_size_5_sp), text.getTextSize(), 0.01f);
    }
}
