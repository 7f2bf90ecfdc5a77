package info.selmevia.diary;

import android.view.View;

import com.origamilabs.library.views.StaggeredGridView;

class ImageGalleryLongClickListener implements StaggeredGridView.OnItemLongClickListener {
    final ImageGalleryActivity activity;

    ImageGalleryLongClickListener(ImageGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(StaggeredGridView parent, View view, int position, long id) {
        ImageGalleryActivity.showItemPopupMenu(this.activity, view, position);
        // Opens the popup menu for the pressed item. Returning true consumes the long press, so
        // the release does not also click the item.
        return true;
    }
}
