/*
 * Carries one upload progress event onto the UI thread, where it applies the listener's dialog and
 * wake lock through handleUploadState; an IOException there is only logged.
 */
package info.selmevia.diary;

import com.google.api.client.googleapis.media.MediaHttpUploader;

import java.io.IOException;

class ProgressUiRunnable implements Runnable {
    final MediaHttpUploader uploader;
    final UploadProgressListener listener;

    ProgressUiRunnable(UploadProgressListener listener, MediaHttpUploader uploader) {
        this.listener = listener;
        this.uploader = uploader;
    }

    @Override
    public void run() {
        try {
            UploadProgressListener.handleUploadState(this.listener,
                    this.listener.dialog, this.listener.lock, this.uploader);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
