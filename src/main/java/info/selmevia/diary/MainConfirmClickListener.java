/*
 * Records that the user confirmed the Google Drive backup behavior, then tells the main activity
 * to continue.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class MainConfirmClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainConfirmClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The confirmation is saved before onBackupLogicConfirmed runs.
        AppSettings.getInstance(activity.context).setConfirmGoogleDriveBackupLogic(true);
        activity.onBackupLogicConfirmed();
    }
}
