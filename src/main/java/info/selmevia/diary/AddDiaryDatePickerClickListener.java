/*
 * Opens a date picker seeded from the activity's shared calendar when the attached view is
 * clicked. The picked date goes to the supplied listener, such as AddDiaryDateSetListener, which
 * writes it back into that same calendar.
 */
package info.selmevia.diary;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

class AddDiaryDatePickerClickListener implements View.OnClickListener {

    /**
     * Receives the picked date; the dialog itself does not change the activity's calendar.
     */
    final DatePickerDialog.OnDateSetListener dateSetListener;
    final AddDiaryActivity activity;

    AddDiaryDatePickerClickListener(AddDiaryActivity activity, DatePickerDialog.OnDateSetListener dateSetListener) {
        this.activity = activity;
        this.dateSetListener = dateSetListener;
    }


    @Override
    @SuppressWarnings("deprecation")
    public void onClick(View v) {

        // Calendar.MONTH is zero-based, and so is the month DatePickerDialog expects, so March
        // passes through as 2 with no adjustment.
        new DatePickerDialog(this.activity.context, this.dateSetListener,
                this.activity.calendar.get(Calendar.YEAR),
                this.activity.calendar.get(Calendar.MONTH),
                this.activity.calendar.get(Calendar.DAY_OF_MONTH)).show();

        // The keyboard is hidden only when an edit field exists, since titleText may be null.
        if(this.activity.titleText != null){

            DiaryUtils.hideKeyboard(this.activity.context, this.activity.titleText);
        }
    }


}
