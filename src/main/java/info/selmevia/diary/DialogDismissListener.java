/*
 * Dismisses the dialog whose button was clicked, whatever the which value says.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    DialogDismissListener(ReminderDialogFragment timeDialog) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
