/*
 * Applies the background chosen in a single-choice list dialog. The checked row is stored as the
 * wallpaper index when all backgrounds are unlocked, or when the row is 0 or 1. For any other row
 * without the unlock, a snackbar offers the upgrade screen instead. Index 0 or 3 applies the
 * background and 1 opens the background chooser. Index 2 picks a gallery image, through the system
 * picker under scoped storage or after a permission check otherwise.
 */
package info.selmevia.diary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.safedk.android.utils.Logger;

class PickerChoiceClickListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  PickerChoiceClickListener(MainActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    AlertDialog alertDialog = (AlertDialog)dialog;
    ListView listView = alertDialog.getListView();
    // Uses the list's checked row, not the which argument, so the dialog's current selection
    // decides the outcome.
    int checkedPosition = listView.getCheckedItemPosition();
    if (AppSettings.buyAllBackground) {
      AppSettings.getInstance(this.activity.context).setWallpaperIndex(checkedPosition);
      // Branches on the static AppSettings.wallpaperIndex right after the setter, so whatever
      // value the setter leaves there picks the action.
      if (AppSettings.wallpaperIndex == 0) {
        this.activity.applyBackground();
      } else if (AppSettings.wallpaperIndex == 1) {
        MainActivity.showBackgroundChooser(this.activity);
      } else if (AppSettings.wallpaperIndex == 2) {
        MainActivity mainActivity = this.activity;
        Context context = this.activity.context;

        boolean scopedStorage = DiaryUtils.usesScopedStorage(context);
        if (scopedStorage) {
          Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          // Request code 3 marks this pick in the activity's result callback; the read and write
          // grant flags travel with the intent.
          safeStartActivityForResult(mainActivity, intent, 3);
        } else {
          String[] permissions = MainActivity.PICK_IMAGE_PERMISSIONS;
          if (AgeGateHelper.hasPermissions(context, permissions)) {
            mainActivity.pickBackgroundImage(context);
          } else {
            // The permission result reaches the activity's callback under this code.
            int requestCode = 10008;
            ActivityCompat.requestPermissions(mainActivity, permissions, requestCode);
          }
        }
      } else if (AppSettings.wallpaperIndex == 3) {
        this.activity.applyBackground();
      }
    } else if (checkedPosition != 0 && checkedPosition != 1) {
      // Only the first two backgrounds are free
      Snackbar snackbar = Snackbar.make(this.activity.findViewById(R.id.coordinatorLayout),
              this.activity.getString(R.string.please_buy_bg), Snackbar.LENGTH_LONG);
      snackbar.setAction(R.string.buy, new View.OnClickListener() {
        public void onClick(View view) {
          PickerChoiceClickListener.this.activity.showUpgrade();
        }
      });
      snackbar.show();
    } else {
      // Only rows 0 and 1 reach this branch, so only actions 0 and 1 are handled here.
      AppSettings.getInstance(this.activity.context).setWallpaperIndex(checkedPosition);
      if (AppSettings.wallpaperIndex == 0) {
        this.activity.applyBackground();
      } else if (AppSettings.wallpaperIndex == 1) {
        MainActivity.showBackgroundChooser(this.activity);
      }
    }

  }

  /**
   * Logs a fixed trace line, then starts the activity for a result; a null intent is ignored.
   */
  public static void safeStartActivityForResult(FragmentActivity activity, Intent intent, int requestCode) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
    if (intent == null)
      return;
    activity.startActivityForResult(intent, requestCode);
  }
}
