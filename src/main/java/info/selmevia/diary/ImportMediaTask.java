/*
 * Restores a backup zip from a chosen Uri into the diary database path, on a background thread.
 * onPreExecute shows a progress dialog that cannot be cancelled. doInBackground makes sure the
 * data folder exists, measures the picked file and unzips it. onPostExecute then tells the main
 * activity whether the imported flag was set.
 */
package info.selmevia.diary;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.util.messages.MessageFormatter;
import com.android.lock.LockUtils;

import java.io.File;
import java.io.IOException;

class ImportMediaTask extends AsyncTask<Integer, Integer, Void> {
  final MainActivity activity;
  final Uri uri;
  ProgressDialog progressDialog = null;
  /**
   * Result of the background step; it is true only when unzipBackup returns true.
   */
  boolean imported = false;

  ImportMediaTask(MainActivity activity, Uri uri) {
    this.activity = activity;
    this.uri = uri;
    this.progressDialog = new ProgressDialog(activity.context);
  }

  @Override
  protected Void doInBackground(Integer... params) {
    String dataDirPath = MessageFormatter.concatStrings(DiaryUtils.getStorageRoot(this.activity.context).getAbsolutePath(), "/diary-data");
    File dataDir = new File(dataDirPath);
    if (!dataDir.exists()) {
      // If the folder still cannot be read after this, no import is attempted and the task reports
      // failure.
      dataDir.mkdirs();
    }

    if (dataDir.exists() && dataDir.isDirectory() && dataDir.canRead()) {
      String databasePath = DiaryUtils.getDiaryDatabasePath(this.activity.context);

      try {
        // Size of the picked file; stays 0 when it cannot be determined
        long length = 0L;
        // The activity itself serves as the Context for the content resolver.
        Context context = this.activity;
        if (context != null && this.uri != null) {
          try {
            // Opens the Uri read-only just to learn its length, and closes the descriptor right
            // away. If opening fails, the length stays 0.
            AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(this.uri, "r");
            if (descriptor != null) {
              length = descriptor.getLength();
              descriptor.close();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        Log.d("mydiary", "### Import filesize: " + length);

        // A length of 0, or the unknown-length value -1 from getLength, counts as failure, so
        // unzipBackup is not called in those cases.
        if (length > 0L) {
          this.imported = LockUtils.unzipBackup(this.activity.context, this.uri, databasePath);
        } else {
          this.imported = false;
        }
      } catch (IOException e) {
        e.printStackTrace();
        this.imported = false;
      } catch (Exception e) {
        e.printStackTrace();
        this.imported = false;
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
    if (this.imported) {
      MainActivity.onImportSucceeded(this.activity);
    } else {
      MainActivity.onImportFailed(this.activity);
    }

  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    this.progressDialog.setTitle(this.activity.context.getString(R.string.import_media_file));
    this.progressDialog.setCancelable(false);
    this.progressDialog.show();
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    this.progressDialog.dismiss();
  }
}
