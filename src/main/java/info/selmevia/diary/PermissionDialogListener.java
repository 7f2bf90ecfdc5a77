/*
 * Handles the button of a permission explanation dialog. If the required permissions are already
 * granted it continues in MainActivity; otherwise it asks for them again.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class PermissionDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    PermissionDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AgeGateHelper.hasPermissions(activity.context, MainActivity.requiredPermissions)) {
            MainActivity.continueWithPermissions(activity);
        } else {
            // The outcome comes back to the activity's onRequestPermissionsResult under request
            // code 10014.
            ActivityCompat.requestPermissions(activity, MainActivity.requiredPermissions, 10014);
        }
    }
}
