/*
 * Opens the image viewer for a tapped gallery item, taking the image path from the tag on the
 * item's image view.
 */
package info.selmevia.diary;

import android.view.View;

import com.origamilabs.library.views.StaggeredGridView;

class ImageGalleryItemClickListener implements StaggeredGridView.OnItemClickListener {
    final ImageGalleryActivity activity;

    ImageGalleryItemClickListener(ImageGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
        // Every item view must have a child with the id image whose tag is set, or this line
        // throws.
        String imagePath = view.findViewById(R.id.image).getTag().toString();
        ImageGalleryActivity.openImageViewer(activity, imagePath);
    }
}
