/*
 * No-op dialog click listener; the main activity it holds is never read, and every click is
 * ignored.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class MainNoOpDialogListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  MainNoOpDialogListener(MainActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
  }
}
