/*
 * Page button that increments the search activity's newerMonths, reruns the current query,
 * refreshes the window labels and clears search focus.
 */
package info.selmevia.diary;

import android.view.View;

class NextPageClickListener implements View.OnClickListener{
	final SearchActivity searchActivity ;
	NextPageClickListener(SearchActivity act){
		searchActivity = act;
		}
	@Override
	public void onClick(View view) {
		searchActivity.newerMonths ++;
		searchActivity.searchDiaries(searchActivity.query);
		searchActivity.updateWindowLabels();
		SearchActivity.clearSearchFocus(searchActivity);
	}
}
