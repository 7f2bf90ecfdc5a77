/*
 * Click handler that closes the given editor config dialog; the clicked view itself is not
 * examined.
 */
package info.selmevia.diary;

import android.view.View;

class DialogFragmentDismissListener implements View.OnClickListener {
  final EditorConfigDialog dialog;

  DialogFragmentDismissListener(EditorConfigDialog dialog) {
    this.dialog = dialog;
  }

  public void onClick(View view) {
    this.dialog.dismiss();
  }
}
