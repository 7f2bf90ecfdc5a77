/*
 * Forwards a click on the attached view to the gallery activity's attachVoice, whichever view was
 * clicked.
 */
package info.selmevia.diary;

import android.view.View;

class VoiceGalleryClickListener implements View.OnClickListener {

    final VoiceGalleryActivity activity;

    VoiceGalleryClickListener(VoiceGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.attachVoice();
    }

}
