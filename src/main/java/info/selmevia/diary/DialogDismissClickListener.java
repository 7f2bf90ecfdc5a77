/*
 * Dismisses the editor config dialog on any click of the view it is attached to.
 */
package info.selmevia.diary;

import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {
  final EditorConfigDialog dialog;

  DialogDismissClickListener(EditorConfigDialog dialog) {
    this.dialog = dialog;
  }

  public void onClick(View view) {
    this.dialog.dismiss();
  }
}
