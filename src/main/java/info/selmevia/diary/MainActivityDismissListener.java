/*
 * Dialog click listener tied to MainActivity; its onClick is empty, so a click runs no code beyond
 * the dialog's defaults.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class MainActivityDismissListener  implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivityDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
