/*
 * Swipe-to-refresh handler that reloads the diary list through refreshDiaries, passing the list
 * view's emptyRefresh value as the second argument.
 */
package info.selmevia.diary;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class DiaryListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  final DiaryListView listView;

  DiaryListRefreshListener(DiaryListView listView) {
    this.listView = listView;
  }

  public void onRefresh() {
    DiaryListView.refreshDiaries(this.listView, this.listView.emptyRefresh);
  }
}
