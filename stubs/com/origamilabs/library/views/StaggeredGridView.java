// Replacement for the StaggeredGridView library: a view group that lays out all views of a
// ListAdapter in columns (each view going to the shortest column so far), scrolls vertically
// by dragging, rebuilds its views when the adapter's data change, and tells item click and
// long click listeners about taps and long presses on an item.
package com.origamilabs.library.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class StaggeredGridView extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(StaggeredGridView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(StaggeredGridView parent, View view, int position, long id);
    }

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    private final int touchSlop;
    private ListAdapter adapter;
    private int columnCount = 2;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private int[] childLeft = new int[0];
    private int[] childTop = new int[0];
    private int contentHeight;
    private float lastY;
    private boolean dragging;

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets the number of columns (at least 1). */
    public void setColumnCount(int count) {
        columnCount = Math.max(1, count);
        requestLayout();
    }

    /** Shows the adapter's views and follows its data changes. */
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollTo(0, 0);
        populate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /** Replaces the child views by the adapter's views, handing back the old ones for reuse. */
    private void populate() {
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < old.length ? old[i] : null, this);
            child.setOnClickListener(new ItemClick(i));
            child.setOnLongClickListener(new ItemLongClick(i));
            addView(child);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int columnWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / columnCount);
        int[] columnBottom = new int[columnCount];
        int n = getChildCount();
        childLeft = new int[n];
        childTop = new int[n];
        int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childHeightSpec = lp != null && lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            int column = 0;
            for (int c = 1; c < columnCount; c++) {
                if (columnBottom[c] < columnBottom[column]) {
                    column = c;
                }
            }
            childLeft[i] = getPaddingLeft() + column * columnWidth;
            childTop[i] = getPaddingTop() + columnBottom[column];
            columnBottom[column] += child.getMeasuredHeight();
        }
        int tallest = 0;
        for (int bottom : columnBottom) {
            tallest = Math.max(tallest, bottom);
        }
        contentHeight = tallest + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount() && i < childLeft.length; i++) {
            View child = getChildAt(i);
            child.layout(childLeft[i], childTop[i],
                    childLeft[i] + child.getMeasuredWidth(), childTop[i] + child.getMeasuredHeight());
        }
        scrollBy(0, 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, Math.max(0, Math.min(y, contentHeight - getHeight())));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getY() - lastY) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy(0, (int) (lastY - event.getY()));
                lastY = event.getY();
                return true;
            default:
                dragging = false;
                return true;
        }
    }

    /** Tells the item click listener that the item at position was tapped. */
    private class ItemClick implements OnClickListener {
        private final int position;

        ItemClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(StaggeredGridView.this, view, position, adapter.getItemId(position));
            }
        }
    }

    /** Tells the item long click listener that the item at position was long pressed. */
    private class ItemLongClick implements OnLongClickListener {
        private final int position;

        ItemLongClick(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View view) {
            return itemLongClickListener != null
                    && itemLongClickListener.onItemLongClick(StaggeredGridView.this, view, position, adapter.getItemId(position));
        }
    }
}
