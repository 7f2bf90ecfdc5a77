/*
 * Confirm button of the reset dialog: it wipes the diary data through MainActivity.resetDiaryData,
 * then turns off the rate prompt in the settings.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class MainResetConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    MainResetConfirmListener(MainActivity argument) { this.activity = argument; }

    public void onClick(DialogInterface dialogInterface, int which) {
        MainActivity.resetDiaryData(activity);
        AppSettings.getInstance(activity.appContext).setAskRate(false);
    }
}
