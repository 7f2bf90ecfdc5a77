/*
 * Item click listener bound to the add-diary activity; its onItemClick takes no action for any
 * position, view or id.
 */
package info.selmevia.diary;

import android.view.View;
import android.widget.AdapterView;

class AddDiaryItemClickListener implements AdapterView.OnItemClickListener {
    final AddDiaryActivity activity;
    AddDiaryItemClickListener(AddDiaryActivity argument) { this.activity = argument; }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }
}
