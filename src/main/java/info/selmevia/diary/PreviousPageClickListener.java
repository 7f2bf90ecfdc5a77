/*
 * Page button that decrements the search activity's olderMonths, reruns the current query,
 * refreshes the window labels and clears search focus.
 */
package info.selmevia.diary;

import android.view.View;

class PreviousPageClickListener implements View.OnClickListener{
	final SearchActivity searchActivity ;
	PreviousPageClickListener(SearchActivity act){
		searchActivity = act;
		}
	@Override
	public void onClick(View view) {
		searchActivity.olderMonths --;
		searchActivity.searchDiaries(searchActivity.query);
		searchActivity.updateWindowLabels();
		SearchActivity.clearSearchFocus(searchActivity);
	}
}
