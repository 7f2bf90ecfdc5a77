/*
 * Long press opens the item's popup menu only while playback is ready, and returns true either way
 * so that the long press is consumed.
 */
package info.selmevia.diary;

import android.view.View;
import android.widget.AdapterView;

class VoiceGalleryLongClickListener implements AdapterView.OnItemLongClickListener {
    final VoiceGalleryActivity activity;
    VoiceGalleryLongClickListener(VoiceGalleryActivity argument) { this.activity = argument; }

    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        if (activity.playbackReady) {
            VoiceGalleryActivity.showItemMenu(activity, view, position);
        }

        return true;
    }
}
