/*
 * Saves the editor font color when a spinner item is chosen, taking the color string at the
 * selected position in the dialog's textColors; clearing the selection changes nothing.
 */
package info.selmevia.diary;

import android.view.View;
import android.widget.AdapterView;

class SecondSpinnerItemListener implements AdapterView.OnItemSelectedListener {
  final EditorConfigDialog dialog;

  SecondSpinnerItemListener(EditorConfigDialog dialog) {
    this.dialog = dialog;
  }

  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    String textColor = this.dialog.textColors[position];
    AppSettings.getInstance(this.dialog.context).setEditorFontColor(textColor);
  }

  public void onNothingSelected(AdapterView<?> parent) {
  }
}
