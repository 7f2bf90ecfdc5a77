/*
 * Dialog button listener that holds the main activity but makes no change to any state when
 * pressed.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class MainDismissClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainDismissClickListener(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
