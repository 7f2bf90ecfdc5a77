/*
 * Tapping a row in the diary list opens the diary at that row's position through a static helper
 * on the list view that owns this listener.
 */
package info.selmevia.diary;

import android.view.View;
import android.widget.AdapterView;

class DiaryItemClickListener implements AdapterView.OnItemClickListener {
    final DiaryListView listView;

    DiaryItemClickListener(DiaryListView listView) {
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        DiaryListView.openDiary(listView, position);
    }
}
