/*
 * Copies the date picked in a date picker into the activity's shared calendar, keeping its time
 * fields, and then refreshes the date label.
 */
package info.selmevia.diary;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class AddDiaryDateSetListener implements DatePickerDialog.OnDateSetListener {

    final AddDiaryActivity activity;

    AddDiaryDateSetListener(AddDiaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // monthOfYear arrives zero-based and is stored as it is, which matches Calendar.MONTH.
        activity.calendar.set(Calendar.YEAR, year);
        activity.calendar.set(Calendar.MONTH, monthOfYear);
        activity.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        activity.updateDateLabel();
    }
}
