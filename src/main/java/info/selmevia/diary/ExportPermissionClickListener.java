/*
 * When the dialog button is pressed, this starts the export picker if the storage/media
 * permissions are already granted. Otherwise it requests them, and the result returns to the
 * activity under request code 10013.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class ExportPermissionClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExportPermissionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AgeGateHelper.hasPermissions(activity.context, MainActivity.storageMediaPermissions)) {
            MainActivity.launchExportPicker(activity);
        } else {
            ActivityCompat.requestPermissions(activity, MainActivity.storageMediaPermissions, 10013);
        }
    }
}
