/*
 * A dialog button handler that requests the stored permissions with the stored request code when
 * the positive button is pressed. The system's answer then comes back to the activity's permission
 * result callback under that same code.
 */
package info.selmevia.diary;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class PermissionClickListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final String permissions[];
    final int requestCode;

    PermissionClickListener(Activity activity, String permissions[], int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Other buttons do nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
