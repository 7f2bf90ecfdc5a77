/*
 * Exports the diary database and the files in the data folder into one zip written to a chosen
 * Uri, on a background thread. onPreExecute shows a progress dialog that cannot be cancelled, and
 * doInBackground collects the paths and zips them. onPostExecute then tells the main activity
 * whether the export succeeded. The exported flag is the only state handed from the background
 * step to the result step.
 */
package info.selmevia.diary;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import app.util.messages.MessageFormatter;
import com.android.lock.LockUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class ExportMediaTask extends AsyncTask<Integer, Integer, Void> {
  final MainActivity activity;
  final Uri uri;
  ProgressDialog progressDialog;
  /**
   * Set only by a zipFiles call that returns true; stays false on any exception or when the folder
   * cannot be read.
   */
  boolean exported = false;

  ExportMediaTask(MainActivity activity, Uri uri) {
    this.activity = activity;
    this.uri = uri;
    this.progressDialog = new ProgressDialog(activity.context);
  }

  @Override
  protected Void doInBackground(Integer... params) {
    String diaryDataDirPath = MessageFormatter.concatStrings(
      DiaryUtils.getStorageRoot(this.activity.context).getAbsolutePath(),
      "/diary-data");
    File diaryDataDir = new File(diaryDataDirPath);
    // Creates the folder so that a first export still finds a directory. An empty folder yields a
    // zip with only the database.
    if (!diaryDataDir.exists()) {
      diaryDataDir.mkdirs();
    }

    if (diaryDataDir.exists() && diaryDataDir.isDirectory() && diaryDataDir.canRead()) {
      String databasePath = DiaryUtils.getDiaryDatabasePath(this.activity.context);
      // list() returns bare names, so each name is joined back onto the folder path below.
      String[] entryNames = diaryDataDir.list();
      ArrayList<String> files = new ArrayList<>();

      try {
        // The database path comes from a separate lookup and is added first, but only if the file
        // exists.
        if ((new File(databasePath)).exists()) {
          files.add(databasePath);
        }

        // Collect every readable non-zip file of the data folder
        for (String entryName : entryNames) {
          // Skips existing zip archives, case-insensitively, so a file such as backup.ZIP is not
          // packed again.
          if (!entryName.toLowerCase().endsWith(".zip")) {
            String entryPath = diaryDataDirPath + "/" + entryName;
            File entryFile = new File(entryPath);
            if (entryFile.exists() && !entryFile.isDirectory() && entryFile.canRead()) {
              files.add(entryPath);
            }
          }
        }

        this.exported = LockUtils.zipFiles(this.activity.context, files, this.uri);
      } catch (IOException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Runs on both the success and the failure paths.
    this.progressDialog.dismiss();

    return null;
  }

  @Override
  protected void onCancelled(Void result) {
    super.onCancelled(result);
    this.progressDialog.dismiss();
  }

  @Override
  protected void onPostExecute(Void result) {
    super.onPostExecute(result);
    if (this.exported) {
      MainActivity.onExportSucceeded(this.activity);
    } else {
      MainActivity.onExportFailed(this.activity);
    }

  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    this.progressDialog.setTitle(this.activity.context.getString(R.string.export_media_file));
    this.progressDialog.setCancelable(false);
    this.progressDialog.show();
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    this.progressDialog.dismiss();
  }
}
