/*
 * Dialog button listener that turns off future rate prompts by saving askRate as false in the app
 * settings.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class MainDismissListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    MainDismissListener(MainActivity argument) { this.activity = argument; }

    public void onClick(DialogInterface dialogInterface, int which) {
        AppSettings.getInstance(this.activity.appContext).setAskRate(false);
    }
}
