/*
 * Empty dialog click handler; the held main activity is never read, so clicks have no effect
 * beyond the dialog's own behavior.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class MainDialogCancelListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  MainDialogCancelListener(MainActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
  }
}
