/*
 * Click handler that opens the recorder of its VoiceGalleryActivity.
 */
package info.selmevia.diary;

import android.view.View;

class VoiceGalleryEmptyClickListener implements View.OnClickListener {
    final VoiceGalleryActivity activity;
    VoiceGalleryEmptyClickListener(VoiceGalleryActivity argument) { this.activity = argument; }

    /**
     * Opens the recorder only while playbackReady is set; other clicks are ignored.
     */
    public void onClick(View view) {
        // The flag is read from the activity at click time, not captured when the listener is
        // built.
        if (activity.playbackReady) {
            activity.showRecorder();
        }
    }
}
