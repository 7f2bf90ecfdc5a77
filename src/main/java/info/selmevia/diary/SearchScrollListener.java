package info.selmevia.diary;

import android.widget.AbsListView;

class SearchScrollListener implements AbsListView.OnScrollListener{
	final SearchActivity searchActivity ;
	SearchScrollListener(SearchActivity act){
		searchActivity = act;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// focusClearedByScroll limits clearing focus to once per scroll gesture. It is set on the first
		// non-idle state and reset on idle.
		if(!searchActivity.focusClearedByScroll && scrollState != SCROLL_STATE_IDLE){
			searchActivity.focusClearedByScroll = true;
			SearchActivity.clearSearchFocus(searchActivity);
		}else if(scrollState == SCROLL_STATE_IDLE){
			searchActivity.focusClearedByScroll = false;
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
				  int visibleItemCount, int totalItemCount) {

	}
}
