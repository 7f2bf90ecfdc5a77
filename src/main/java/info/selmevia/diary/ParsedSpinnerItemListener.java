/*
 * Saves the editor font size. The selected position indexes the dialog's fontSizes strings and the
 * entry is parsed as an integer, so an entry "16" stores 16.
 */
package info.selmevia.diary;

import android.view.View;
import android.widget.AdapterView;

class ParsedSpinnerItemListener implements AdapterView.OnItemSelectedListener {
  final EditorConfigDialog dialog;

  ParsedSpinnerItemListener(EditorConfigDialog dialog) {
    this.dialog = dialog;
  }

  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    String fontSizeText = this.dialog.fontSizes[position];
    // An entry that is not numeric throws NumberFormatException here.
    int fontSize = Integer.parseInt(fontSizeText);
    AppSettings.getInstance(this.dialog.context).setEditorFontSizeValue(fontSize);
  }

  public void onNothingSelected(AdapterView<?> parent) {
  }
}
