/*
 * Dialog click handler with an empty body; it keeps a main activity reference but never uses it,
 * so a click does nothing here.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class MainDialogDismissListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  MainDialogDismissListener(MainActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
  }
}
