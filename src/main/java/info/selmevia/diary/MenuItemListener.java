/*
 * Routes a choice from a diary row's popup menu to a static DiaryListView action. It carries the
 * row position and edit index that were captured when the menu was built.
 */
package info.selmevia.diary;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final DiaryListView listView;
    final int position;
    final int editIndex;

    MenuItemListener(DiaryListView listView, int position, int editIndex) {
        this.listView = listView;
        this.position = position;
        this.editIndex = editIndex;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            DiaryListView.confirmDelete(listView, position);
        } else if (item.getItemId() == R.id.action_sort) {
            DiaryListView.showSortDialog(listView);
        } else if (item.getItemId() == R.id.action_edit) {
            DiaryListView.openDiary(listView, editIndex);
        }

        // Returns true for every item, matched or not, so each click counts as handled.
        return true;
    }
}
