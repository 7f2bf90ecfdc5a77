/*
 * Stores the selected spinner position directly as the editor font size style index; no lookup is
 * done, so positions and stored indexes match one to one.
 */
package info.selmevia.diary;

import android.view.View;
import android.widget.AdapterView;

class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
  final EditorConfigDialog dialog;

  SpinnerItemSelectedListener(EditorConfigDialog dialog) {
    this.dialog = dialog;
  }

  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    AppSettings.getInstance(this.dialog.context).setEditorFontSizeStyleIndex(position);
  }

  public void onNothingSelected(AdapterView<?> parent) {
  }
}
