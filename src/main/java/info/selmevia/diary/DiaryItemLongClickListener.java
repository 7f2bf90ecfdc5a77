/*
 * Long-pressing a diary list row shows a popup menu for that position, anchored to the row's
 * content text view. Returning true marks the long press as consumed.
 */
package info.selmevia.diary;

import android.view.View;
import android.widget.AdapterView;

class DiaryItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final DiaryListView listView;

    DiaryItemLongClickListener(DiaryListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
        View anchor = view.findViewById(R.id.txtContent);
        DiaryListView.showPopupMenu(listView, anchor, position);
        return true;
    }
}
