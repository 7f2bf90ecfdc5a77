/*
 * Background task with an empty body. Its only effect, back on the main thread, is to refresh the
 * activity's month pager unless the activity is finishing or the pager is unset.
 */
package info.selmevia.diary;

import android.os.AsyncTask;

class MainLoadTask extends AsyncTask<Void, Void, Void> {
	final MainActivity activity ;
	MainLoadTask(MainActivity act){
		activity = act;
	}
	protected void onPreExecute(){
		
	}
	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
	protected void onPostExecute(Void v ){
		// now start loading month pager fragment
		if(!activity.isFinishing()) {
			if (activity.monthPager != null) {
				activity.monthPager.refreshPagerGuarded();
			}
		}
	}
}
