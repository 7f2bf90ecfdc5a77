package info.selmevia.diary;

import android.widget.AbsListView;
import android.widget.ListView;

class DiaryListScrollListener implements AbsListView.OnScrollListener{
	final DiaryListView listView ;
	DiaryListScrollListener(DiaryListView listView){
		this.listView = listView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastFirstVisiblePosition keeps its value between calls. The view id check
		// ignores events from other lists.
		final ListView lv = listView.listView;

			if (view.getId() == lv.getId()) {
				int currentFirstVisibleItem = lv.getFirstVisiblePosition();

				// show the button when scrolling down, hide it when scrolling up
				if (currentFirstVisibleItem > listView.lastFirstVisiblePosition) {
						MainActivity.setFabVisible(true, listView.context);
				} else if (currentFirstVisibleItem < listView.lastFirstVisiblePosition) {
						MainActivity.setFabVisible(false, listView.context);
				}

				listView.lastFirstVisiblePosition = currentFirstVisibleItem;
			}
    }
}
