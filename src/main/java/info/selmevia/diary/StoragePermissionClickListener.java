/*
 * Marks the entry as modified. If the storage permissions are already held, it goes straight to
 * the storage step; otherwise it requests them with code 10010, which the activity's permission
 * result callback receives.
 */
package info.selmevia.diary;

import android.view.View;

import androidx.core.app.ActivityCompat;

class StoragePermissionClickListener implements View.OnClickListener {
  final AddDiaryActivity activity;

  StoragePermissionClickListener(AddDiaryActivity activity) {
    this.activity = activity;
  }

  public void onClick(View view) {
    this.activity.modified = true;
    if (AgeGateHelper.hasPermissions(this.activity.context, AddDiaryActivity.STORAGE_PERMISSIONS)) {
      AddDiaryActivity.onStoragePermissionGranted(this.activity);
    } else {
      ActivityCompat.requestPermissions(this.activity, AddDiaryActivity.STORAGE_PERMISSIONS, 10010);
    }

  }
}
