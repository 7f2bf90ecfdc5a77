/*
 * Deletes the recording at a fixed list position once the user confirms in a dialog, passing its
 * file path to the gallery's static delete routine.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class VoiceDeleteConfirmListener implements DialogInterface.OnClickListener {

    final VoiceGalleryActivity activity;
    final int position;

    VoiceDeleteConfirmListener(VoiceGalleryActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The path is looked up at click time, so position must still index recordingPaths when
        // the button is pressed.
        String filepath = activity.recordingPaths.get(position);
        VoiceGalleryActivity.deleteRecording(activity, filepath);
    }
}
