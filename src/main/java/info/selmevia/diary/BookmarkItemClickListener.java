package info.selmevia.diary;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped bookmark in the editor.
 */
class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
    final BookmarkActivity activity;

    BookmarkItemClickListener(BookmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookmarkActivity.openDiary(this.activity, position, view);
    }
}
