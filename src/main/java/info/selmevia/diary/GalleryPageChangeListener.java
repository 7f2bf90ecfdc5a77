/*
 * Page-change callback for the looping image viewer's pager adapter. It receives each new page
 * position and takes no action.
 */
package info.selmevia.diary;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;

class GalleryPageChangeListener implements BasePagerAdapter.OnItemChangeListener {
    final SingleImageLoopViewerActivity activity;

    GalleryPageChangeListener(SingleImageLoopViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChange(int position) {
    }
}
