/*
 * Preloads lunar calendar data on a background thread, calling the main activity's onLoadStart
 * first and onLoadComplete on the UI thread after preload returns.
 */
package info.selmevia.diary;

import android.os.AsyncTask;

class LunarLoadTask extends AsyncTask<Void, Void, Void> {
    final MainActivity activity;
    LunarLoadTask(MainActivity argument) { super(); this.activity = argument; }

    protected Void doInBackground(Void[] voids) {
        LunarCalendar.preload(true);
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        activity.onLoadComplete();
    }

    @Override
    protected void onPreExecute() {
        activity.onLoadStart();
        super.onPreExecute();
    }
}
