/*
 * Dialog button listener for the voice gallery that makes no change on click, leaving the
 * gallery's recordings and state as they were.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class VoiceGalleryDismissClickListener implements DialogInterface.OnClickListener {

    final VoiceGalleryActivity activity;

    VoiceGalleryDismissClickListener(VoiceGalleryActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
