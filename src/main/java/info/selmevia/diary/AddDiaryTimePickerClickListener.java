/*
 * Opens a time picker seeded from the activity's shared calendar when the attached view is
 * clicked. The clock style follows the system 12/24-hour setting, and the picked time goes to the
 * supplied listener, such as AddDiaryTimeSetListener.
 */
package info.selmevia.diary;

import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.View;

import java.util.Calendar;

class AddDiaryTimePickerClickListener implements View.OnClickListener {

    final AddDiaryActivity activity;
    final TimePickerDialog.OnTimeSetListener timeSetListener;

    AddDiaryTimePickerClickListener(AddDiaryActivity activity, TimePickerDialog.OnTimeSetListener timeSetListener) {
        this.activity = activity;
        this.timeSetListener = timeSetListener;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onClick(View v) {

        // HOUR_OF_DAY gives 0 to 23, so an hour of 14 opens as 2 PM under a 12-hour system
        // setting. The format flag changes only the display; the hour handed back stays 0 to 23.
        new TimePickerDialog(this.activity.context, timeSetListener,
                this.activity.calendar.get(Calendar.HOUR_OF_DAY),
                this.activity.calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(this.activity.context)).show();

        // The keyboard is hidden only when an edit field exists, since titleText may be null.
        if(this.activity.titleText != null){

            DiaryUtils.hideKeyboard(this.activity.context, this.activity.titleText);
        }
    }

}
