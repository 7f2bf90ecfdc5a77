/*
 * Stateless dialog click handler that ignores every click.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
  public void onClick(DialogInterface dialog, int which) {
  }
}
