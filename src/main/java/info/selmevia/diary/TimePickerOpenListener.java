package info.selmevia.diary;

import android.view.View;

/**
 * The clock icon of the reminder dialog: opens the time picker like the time button does.
 */
class TimePickerOpenListener implements View.OnClickListener {
    final ReminderDialogFragment timeDialog;

    TimePickerOpenListener(ReminderDialogFragment timeDialog) {
        this.timeDialog = timeDialog;
    }

    @Override
    public void onClick(View view) {
        new ReminderDialogFragment.TimePickerFragment().show(timeDialog.getParentFragmentManager(), "timePicker");
    }
}
