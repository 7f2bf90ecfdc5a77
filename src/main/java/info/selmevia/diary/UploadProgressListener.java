/*
 * Turns upload progress callbacks into progress dialog and wake lock updates. The uploader calls
 * progressChanged, which posts a ProgressUiRunnable to the activity's UI thread; that runnable
 * calls handleUploadState with this listener's dialog and lock. The lock is acquired when
 * initiation starts and released when the upload completes, and the dialog is shown and later
 * dismissed at the same points, so the device stays awake for the whole upload.
 */
package info.selmevia.diary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.PowerManager;
import android.util.Log;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

import java.io.IOException;

class UploadProgressListener implements MediaHttpUploaderProgressListener {

    final Activity activity;
    final ProgressDialog dialog;
    final PowerManager.WakeLock lock;

    UploadProgressListener(Activity activity, ProgressDialog dialog, PowerManager.WakeLock lock) {
        this.activity = activity;
        this.dialog = dialog;
        this.lock = lock;
    }

    @Override
    public void progressChanged(MediaHttpUploader uploader) throws IOException {
        Log.d("diary", "progess:" + uploader.getProgress());

        // With a null activity or dialog nothing is posted, which is what lets handleUploadState
        // use the dialog without a null check.
        if (this.activity != null && this.dialog != null)
            this.activity.runOnUiThread(new ProgressUiRunnable(this, uploader));
    }

    static void handleUploadState(UploadProgressListener listener,
                                  final ProgressDialog dialog, PowerManager.WakeLock wl, MediaHttpUploader uploader) throws IOException {
        switch (uploader.getUploadState()) {
            case NOT_STARTED:
                // Releases only if the lock is held, so a NOT_STARTED report before any acquire
                // does not throw.
                if (wl != null) {
                    if (wl.isHeld())
                        wl.release();
                }
                break;
            case INITIATION_STARTED:
                if (wl != null) wl.acquire();
                dialog.show();
                break;
            case INITIATION_COMPLETE:
                break;
            case MEDIA_IN_PROGRESS:
                // Progress is a fraction from 0 to 1; 0.375 becomes 37 on a 0 to 100 bar, because
                // the cast truncates.
                dialog.setIndeterminate(false);
                dialog.setMax(100);
                Log.d("diary", "progess:" + uploader.getProgress());
                dialog.setProgress((int) (uploader.getProgress() *
                        100.0));
                break;
            case MEDIA_COMPLETE:
                if (wl != null) {
                    if (wl.isHeld())
                        wl.release();
                }
                dialog.dismiss();
                break;
        }
    }
}
