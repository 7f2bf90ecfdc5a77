/*
 * List item handler for search results that first clears search focus, then opens the diary at the
 * tapped position through the search activity.
 */
package info.selmevia.diary;

import android.view.View;
import android.widget.AdapterView;

class SearchItemClickListener implements AdapterView.OnItemClickListener{
	final SearchActivity searchActivity ;
	SearchItemClickListener(SearchActivity act){
		searchActivity = act;
		}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SearchActivity.clearSearchFocus(searchActivity);
		SearchActivity.openDiary(searchActivity, position, view);
	}
}
