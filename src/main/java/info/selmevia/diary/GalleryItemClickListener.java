/*
 * Click handler bound to one gallery position: on click it reads the image path at that index from
 * the gallery's imagePaths and passes it to ImageGalleryActivity.deleteImageFile.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class GalleryItemClickListener implements DialogInterface.OnClickListener {

    final ImageGalleryActivity gallery;
    final int position;

    GalleryItemClickListener(ImageGalleryActivity gallery,
                             int position) {
        this.gallery = gallery;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        // The path is looked up when the button is pressed, not when the listener is built, so it
        // reflects the list at click time.
        String imgPath = gallery.imagePaths.get(position);

        ImageGalleryActivity.deleteImageFile(gallery, imgPath);
    }
}
