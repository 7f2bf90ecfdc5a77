/*
 * Click listener that ignores which view was clicked and calls launchImagePicker on the gallery
 * activity it was given.
 */
package info.selmevia.diary;

import android.view.View;


class GallerySecondClickListener implements View.OnClickListener
{
    final ImageGalleryActivity activity;

    GallerySecondClickListener(ImageGalleryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.launchImagePicker();
    }
}
