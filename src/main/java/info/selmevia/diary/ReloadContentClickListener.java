/*
 * Applies a theme chosen in a single-choice dialog. If the checked row differs from the saved
 * theme index, it saves the row, shows a reload snackbar and recreates the main activity shortly
 * afterwards. Choosing the current theme does nothing.
 */
package info.selmevia.diary;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

class ReloadContentClickListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  ReloadContentClickListener(MainActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    int themeIndex = AppSettings.getInstance(this.activity.context).getThemeIndex();
    // An unset index of -1 is treated as theme 0, so choosing row 0 when no theme is saved
    // triggers no reload.
    if (themeIndex == -1) {
      themeIndex = 0;
    }

    AlertDialog alertDialog = (AlertDialog)dialog;
    ListView listView = alertDialog.getListView();
    int checkedPosition = listView.getCheckedItemPosition();
    if (themeIndex != checkedPosition) {
      Snackbar.make(this.activity.findViewById(R.id.coordinatorLayout), this.activity.getString(R.string.reload_content), Snackbar.LENGTH_SHORT).show();
      AppSettings.getInstance(this.activity.context).setThemeIndex(checkedPosition);
      // Runs before the recreate is scheduled, so getIntent on this activity returns null from
      // this point on.
      this.activity.setIntent(null);
      // Recreate the activity shortly afterwards so the new theme is applied
      (new Thread() {
        public void run() {
          super.run();

          try {
            // The 50 ms wait happens on a worker thread; recreate is then posted to the UI thread,
            // where it must run.
            Thread.sleep(50L);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }

          try {
            // The posted Thread object serves only as a Runnable and is never started itself.
            ReloadContentClickListener.this.activity.runOnUiThread(new Thread() {
              public void run() {
                super.run();
                if (ReloadContentClickListener.this.activity != null) {
                  ReloadContentClickListener.this.activity.recreate();
                }

              }
            });
          } catch (Exception e) {
            e.printStackTrace();
          }

        }
      }).start();
    }

  }
}
