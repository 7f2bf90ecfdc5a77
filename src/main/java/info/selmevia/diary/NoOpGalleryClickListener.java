/*
 * Click handler whose onClick returns at once, whichever dialog or button invoked it; it only
 * keeps the gallery it was given.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class NoOpGalleryClickListener implements DialogInterface.OnClickListener {

    final ImageGalleryActivity gallery;

    NoOpGalleryClickListener(ImageGalleryActivity gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        // Nothing
    }
}
