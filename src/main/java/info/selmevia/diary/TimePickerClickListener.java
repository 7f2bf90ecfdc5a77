/*
 * Click handler for the reminder dialog's time button: every click creates a fresh
 * TimePickerFragment and shows it.
 */
package info.selmevia.diary;

import android.view.View;

/**
 * The time button of the reminder dialog: opens the time picker, which writes the picked time
 * back to the dialog.
 */
class TimePickerClickListener implements View.OnClickListener {
    final ReminderDialogFragment timeDialog;

    TimePickerClickListener(ReminderDialogFragment timeDialog) {
        this.timeDialog = timeDialog;
    }

    @Override
    public void onClick(View view) {
        // Shown in the dialog's parent fragment manager under the tag timePicker.
        new ReminderDialogFragment.TimePickerFragment().show(timeDialog.getParentFragmentManager(), "timePicker");
    }
}
