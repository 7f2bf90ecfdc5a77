/*
 * Wraps a task so that it runs only while the given activity is non-null and not finishing; a null
 * task is skipped.
 */
package info.selmevia.diary;

import android.app.Activity;

class ActivityGuardedRunnable implements Runnable {
  final Activity activity;
  final Runnable task;

  ActivityGuardedRunnable(Activity activity, Runnable task) {
    this.activity = activity;
    this.task = task;
  }

  public void run() {
    if (this.activity != null && !this.activity.isFinishing() && this.task != null) {
      this.task.run();
    }

  }
}
