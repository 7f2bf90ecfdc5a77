/*
 * A submitted query goes to the main activity, which runs the search and then saves it as a recent
 * query. Typing without submitting does nothing here.
 */
package info.selmevia.diary;

import androidx.appcompat.widget.SearchView;

class MainSearchListener implements SearchView.OnQueryTextListener {
    final MainActivity activity;

    MainSearchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.startSearch(query);
        MainActivity.saveRecentQuery(activity, query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
