/*
 * Dialog click listener that stores a diary list but does nothing when clicked, leaving the dialog
 * to its own default behaviour.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class DiaryListDismissListener implements DialogInterface.OnClickListener {
    final DiaryListView diaryList;

    DiaryListDismissListener(DiaryListView diaryList) {
        this.diaryList = diaryList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
