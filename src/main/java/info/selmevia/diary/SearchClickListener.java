/*
 * A click on a search chip view goes to the search activity's static chip handler, along with the
 * activity itself.
 */
package info.selmevia.diary;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final SearchActivity activity;

    SearchClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SearchActivity.onChipClicked(activity, view);
    }
}
