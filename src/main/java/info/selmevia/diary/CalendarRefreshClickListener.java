/*
 * Month-screen click handler that flips the stored show-calendar setting, then refreshes the month
 * pager through a short AsyncTask. The task may show a preparing message first, sleeps 50 ms off
 * the main thread, and on completion asks the fragment's month host, when present, for a guarded
 * pager refresh.
 */
package info.selmevia.diary;

import android.os.AsyncTask;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

class CalendarRefreshClickListener implements View.OnClickListener {

        final MonthFragment fragment;

        CalendarRefreshClickListener(MonthFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // The static flag is read to pick the opposite value, so each click toggles the stored
            // setting.
            if(AppSettings.showCalendarSetting){
                AppSettings.getInstance(MonthFragment.appContext).setShowCalendar(false);
            }
            else{
                AppSettings.getInstance(MonthFragment.appContext).setShowCalendar(true);
            }

            AsyncTask refreshCalendarAsyncTask = new AsyncTask() {
                @Override
                protected void onPreExecute() {
                    // The message appears only when the static flag reads false at this point,
                    // after the toggle call.
                    if (!AppSettings.showCalendarSetting) {
                        Snackbar.make(fragment.rootView, fragment.getString(R.string.preparing_calendar),
                                        Snackbar.LENGTH_SHORT)
                                .show();
                    }
                }

                @Override
                protected Object doInBackground(Object[] objects) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    // The host can be gone by the time the task finishes, so it is null-checked.
                    if(fragment.monthHost != null){
                        fragment.monthHost.refreshPagerGuarded();
                    }
                }
            };

            refreshCalendarAsyncTask.execute();
        }
    }
