/*
 * Runs when the main activity's search view closes. It hides the view, chooses whether the search
 * menu item stays in the action bar, clears focus and shows the add items again.
 */
package info.selmevia.diary;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;

class SearchCloseListener implements SearchView.OnCloseListener{
	final MainActivity activity ;
	SearchCloseListener(MainActivity act){
		activity = act;
		}

	@Override
	public boolean onClose() {
		activity.searchView.setVisibility(View.INVISIBLE);
		// While loading, or on a Huawei device without Play services, the search item stays pinned
		// to the action bar. Otherwise it moves to the overflow.
		if(activity.isLoading) {
			activity.searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}else{
			if(DiaryUtils.isHuaweiDevice() && !DiaryUtils.isGooglePlayServicesAvailable2(activity.context)){
				activity.searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}else{
				activity.searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
		}

		activity.searchView.clearFocus();
		activity.setAddItemsVisible(true);
	    
		// Returning false lets SearchView carry out its default close behaviour as well.
		return false;
	}
}
