/*
 * Handles a gallery item's popup menu for the position it was built with; only the delete entry
 * acts, and it asks for confirmation first.
 */
package info.selmevia.diary;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class ImageMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final ImageGalleryActivity activity;
    final int position;

    ImageMenuItemClickListener(ImageGalleryActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            ImageGalleryActivity.confirmDeleteImage(this.activity, this.position);
        }

        // Reports every menu item as handled, whether it is the delete entry or any other.
        return true;
    }
}
