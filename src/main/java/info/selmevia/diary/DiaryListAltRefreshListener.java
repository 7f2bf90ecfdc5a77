/*
 * On a swipe-to-refresh gesture, reloads the diary list through refreshDiaries, passing the list
 * view's monthRefresh value as the second argument.
 */
package info.selmevia.diary;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class DiaryListAltRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  final DiaryListView listView;

  DiaryListAltRefreshListener(DiaryListView listView) {
    this.listView = listView;
  }

  public void onRefresh() {
    DiaryListView.refreshDiaries(this.listView, this.listView.monthRefresh);
  }
}
