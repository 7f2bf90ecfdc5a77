/*
 * Saves the editor font name taken from the dialog's fontNames at the selected spinner position; a
 * cleared selection keeps the previous setting.
 */
package info.selmevia.diary;

import android.view.View;
import android.widget.AdapterView;

class StringSpinnerItemListener implements AdapterView.OnItemSelectedListener {
  final EditorConfigDialog dialog;

  StringSpinnerItemListener(EditorConfigDialog dialog) {
    this.dialog = dialog;
  }

  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    String fontName = this.dialog.fontNames[position];
    AppSettings.getInstance(this.dialog.context).setEditorFontName(fontName);
  }

  public void onNothingSelected(AdapterView<?> parent) {
  }
}
