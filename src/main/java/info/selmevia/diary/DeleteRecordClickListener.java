/*
 * Dialog button handler that deletes one diary entry. It looks the entry up by its stored list
 * position and removes its database row and attachment files. It then shows a toast and, after a
 * short background pause, reloads the list and refreshes the main screen on the UI thread.
 */
package info.selmevia.diary;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

class DeleteRecordClickListener implements DialogInterface.OnClickListener {

    final int position;
    final DiaryListView diaryList;

    DeleteRecordClickListener(DiaryListView diaryList, int position) {
        this.diaryList = diaryList;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The position must still index diaries; if the list changed since the dialog opened, a
        // different entry would be deleted or the lookup would throw.
        final DiaryEntry deletingEntry = this.diaryList.diaries.get(this.position);

        this.diaryList.dbHelper = new DiaryDbHelper(this.diaryList.context);
        this.diaryList.dbHelper.deleteEntry(deletingEntry);
        DiaryUtils.deleteDiaryAttachments(deletingEntry.idpk, this.diaryList.context);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                Toast.makeText(diaryList.context, diaryList.context.getString(R.string.record_deleted), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                DiaryListView.reloadList(diaryList);

                // mainActivity may be null, in which case only the list itself is reloaded.
                if (diaryList.mainActivity != null) {
                    diaryList.mainActivity.refreshData();
                }
            }
        }.execute();
    }
}
