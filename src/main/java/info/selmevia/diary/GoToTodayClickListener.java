/*
 * Month-screen click handler that shows a go-to-today message, then after 280 ms asks the
 * fragment's month host to jump to today on the main thread. The delayed task is wrapped in
 * ActivityGuardedRunnable with the activity, and any exception it throws is printed rather than
 * propagated.
 */
package info.selmevia.diary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

class GoToTodayClickListener implements View.OnClickListener {

        final MonthFragment fragment;

        GoToTodayClickListener(MonthFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            Snackbar.make(fragment.rootView, fragment.getString(R.string.go_to_today), Snackbar.LENGTH_SHORT).show();

            final Activity activity = fragment.getActivity();
            Runnable refreshTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        // After the delay, monthHost may be null, so it is checked before use.
                        if (fragment.monthHost != null) {
                            fragment.monthHost.goToToday();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Nothing is scheduled when the fragment is detached or its activity is finishing, so
            // the message shows but no jump follows.
            if (activity != null && !activity.isFinishing()) {
                new Handler(Looper.getMainLooper()).postDelayed(
                        new ActivityGuardedRunnable(activity, refreshTask),
                        280
                );
            }
        }
    }
