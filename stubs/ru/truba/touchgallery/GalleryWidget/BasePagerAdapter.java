// Replacement for the TouchGallery library: a pager adapter over a list of resources (file
// paths); it tells its OnItemChangeListener when another page becomes the current one.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Holds the paths as pages; setPrimaryItem tells the listener only when the position changes, and
 * the first page shown counts because the position starts at -1.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    /** Told the position of the page that became current. */
    public interface OnItemChangeListener {
        void onItemChange(int position);
    }

    protected final Context context;
    protected final List<String> resources;
    private int currentPosition = -1;
    private OnItemChangeListener listener;

    public BasePagerAdapter(Context context, List<String> resources) {
        this.context = context;
        this.resources = resources;
    }

    /** Sets the listener told of page changes. */
    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position != currentPosition) {
            currentPosition = position;
            if (listener != null) {
                listener.onItemChange(position);
            }
        }
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
