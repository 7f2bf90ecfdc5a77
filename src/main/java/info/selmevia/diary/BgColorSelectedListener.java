/*
 * Saves the background color picked in the editor settings dialog's spinner to the app settings as
 * soon as the selection changes.
 */
package info.selmevia.diary;

import android.view.View;
import android.widget.AdapterView;

class BgColorSelectedListener implements AdapterView.OnItemSelectedListener {

    final EditorConfigDialog fragment;

    BgColorSelectedListener(EditorConfigDialog fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same bgColors array the spinner's adapter was built from, so the
        // two must keep the same order.
        String bgColor = fragment.bgColors[position];
        AppSettings.getInstance(fragment.context).setEditorBgColor(bgColor);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
