/*
 * Copies the time picked in a time picker into the activity's shared calendar, leaving its date
 * untouched, and then refreshes the time label.
 */
package info.selmevia.diary;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class AddDiaryTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final AddDiaryActivity activity;

    AddDiaryTimeSetListener(AddDiaryActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        activity.calendar.set(Calendar.MINUTE, minute);
        activity.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        // Seconds and milliseconds are zeroed so the stored time is exactly the picked minute:
        // picking 9:05 gives 9:05:00.000, whatever the calendar held before.
        activity.calendar.set(Calendar.SECOND, 0);
        activity.calendar.set(Calendar.MILLISECOND, 0);

        activity.updateTimeLabel();
    }
}
