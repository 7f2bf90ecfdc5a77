package info.selmevia.diary;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

class DiaryListCheckedClickListener implements DialogInterface.OnClickListener {
    final DiaryListView diaryList;

    DiaryListCheckedClickListener(DiaryListView diaryList) {
        this.diaryList = diaryList;
    }

    /**
     * Ignores the clicked index and reads the checked position from the dialog's list. It saves
     * that position as the sorting index, then reloads the list.
     */
    @Override
    public void onClick(DialogInterface dialog, int position) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        ListView lv = alertDialog.getListView();

        position = lv.getCheckedItemPosition();

        AppSettings appSettings = AppSettings.getInstance(this.diaryList.context);
        appSettings.setSortingIndex(position);

        DiaryListView.reloadList(this.diaryList);
    }
}
