/*
 * Marks the entry as modified. If the gallery permissions are already held, it goes straight to
 * the gallery step; otherwise it requests them with code 10011, which the activity's permission
 * result callback receives.
 */
package info.selmevia.diary;

import android.view.View;

import androidx.core.app.ActivityCompat;

class GalleryPermissionClickListener implements View.OnClickListener {
  final AddDiaryActivity activity;

  GalleryPermissionClickListener(AddDiaryActivity activity) {
    this.activity = activity;
  }

  public void onClick(View view) {
    this.activity.modified = true;
    if (AgeGateHelper.hasPermissions(this.activity.context, AddDiaryActivity.GALLERY_PERMISSIONS)) {
      AddDiaryActivity.onGalleryPermissionGranted(this.activity);
    } else {
      ActivityCompat.requestPermissions(this.activity, AddDiaryActivity.GALLERY_PERMISSIONS, 10011);
    }

  }
}
