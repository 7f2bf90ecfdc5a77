/*
 * Click handler for a permission dialog's cancel button. It holds the main activity but takes no
 * action when pressed.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class PermissionCancelClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    PermissionCancelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
