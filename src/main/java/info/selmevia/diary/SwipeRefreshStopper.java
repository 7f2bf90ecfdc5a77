/*
 * Runnable that ends the pull-to-refresh spinner: run() sets the given SwipeRefreshLayout to not
 * refreshing.
 */
package info.selmevia.diary;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class SwipeRefreshStopper implements Runnable {
    final DiaryListView listView;

    final SwipeRefreshLayout refreshLayout;

    SwipeRefreshStopper(DiaryListView listView, SwipeRefreshLayout refreshLayout) {
        this.listView = listView;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void run() {
        refreshLayout.setRefreshing(false);
    }
}
