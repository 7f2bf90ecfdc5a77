/*
 * Button handler that copies the hour and minute from ReminderDialogFragment's shared static
 * calendar into the app settings, so the saved time is whatever that calendar holds at click time.
 */
package info.selmevia.diary;

import android.content.DialogInterface;
import java.util.Calendar;

class TimeSetClickListener implements DialogInterface.OnClickListener {

    final ReminderDialogFragment timeDialog;

    TimeSetClickListener(ReminderDialogFragment timeDialog) {
        this.timeDialog = timeDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // HOUR_OF_DAY runs from 0 to 23, so 7 pm is saved as 19; MINUTE runs from 0 to 59.
        int selectedHour = ReminderDialogFragment.calendar.get(Calendar.HOUR_OF_DAY);
        int selectedMinute = ReminderDialogFragment.calendar.get(Calendar.MINUTE);

        AppSettings.getInstance(timeDialog.context).setOnHourValue(selectedHour);
        AppSettings.getInstance(timeDialog.context).setOnMinValue(selectedMinute);
    }
}
