/*
 * Plays the tapped voice recording: a worker thread stops any current playback and pauses briefly,
 * then starts the new recording on the UI thread.
 */
package info.selmevia.diary;

import android.view.View;
import android.widget.AdapterView;

class VoiceGalleryItemClickListener implements AdapterView.OnItemClickListener {
    final VoiceGalleryActivity activity;
    VoiceGalleryItemClickListener(VoiceGalleryActivity argument) { this.activity = argument; }

    public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long id) {
        // Taps are ignored while playbackReady is false, and the worker sets it to false before
        // switching recordings.
        if (!activity.playbackReady) {
            return;
        }

        // The path is read on the UI thread before the worker starts, so the recording played is
        // the one that was tapped.
        final String path = activity.recordingPaths.get(position);
        try {
            Thread playbackThread = new Thread(new Runnable() {
                public void run() {
                    VoiceGalleryActivity.stopPlayback(VoiceGalleryItemClickListener.this.activity);
                    VoiceGalleryItemClickListener.this.activity.playbackReady = false;
                    try {
                        // Waits 150 ms between stopping the old playback and starting the new one;
                        // an interruption is logged and playback still proceeds.
                        Thread.sleep(150L);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }

                    // playRecording is posted to the UI thread with runOnUiThread, and any
                    // exception it throws is logged.
                    VoiceGalleryItemClickListener.this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                VoiceGalleryItemClickListener.this.activity.playRecording(path);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            });

            playbackThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
