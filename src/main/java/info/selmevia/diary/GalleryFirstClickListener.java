/*
 * Click listener that ignores which view was clicked and calls checkAndAttachImage on the gallery
 * activity it was given.
 */
package info.selmevia.diary;

import android.view.View;


class GalleryFirstClickListener implements View.OnClickListener
{
    final ImageGalleryActivity activity;

    GalleryFirstClickListener(ImageGalleryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.checkAndAttachImage();
    }
}
