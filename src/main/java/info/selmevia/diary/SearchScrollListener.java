package info.selmevia.diary;

import android.widget.AbsListView;

class SearchScrollListener implements AbsListView.OnScrollListener{
	final SearchActivity searchActivity ;
	SearchScrollListener(SearchActivity act){
		searchActivity = act;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// pendingFlag limits clearing focus to once per scroll gesture. It is set on the first
		// non-idle state and reset on idle.
		if(!searchActivity.pendingFlag && scrollState != SCROLL_STATE_IDLE){
			searchActivity.pendingFlag = true;
			SearchActivity.clearSearchFocus(searchActivity);
		}else if(scrollState == SCROLL_STATE_IDLE){
			searchActivity.pendingFlag = false;
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
				  int visibleItemCount, int totalItemCount) {

	}
}
