/*
 * Handles the popup menu for the recording at the position fixed when the menu was built; only the
 * delete item acts, by asking for confirmation, and every item is reported as handled.
 */
package info.selmevia.diary;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class VoiceGalleryMenuListener implements PopupMenu.OnMenuItemClickListener {
    final VoiceGalleryActivity activity;
    final int position;
    VoiceGalleryMenuListener(VoiceGalleryActivity argument, int position) { this.activity = argument; this.position = position; }

    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_delete) {
            VoiceGalleryActivity.confirmDelete(activity, position);
        }

        return true;
    }
}
