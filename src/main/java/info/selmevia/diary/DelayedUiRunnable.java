/*
 * Blocks its calling thread for delayMillis, then posts the task to the activity's UI thread
 * unless the activity is finishing.
 */
package info.selmevia.diary;

import android.app.Activity;

class DelayedUiRunnable implements Runnable {
  final Activity activity;
  final int delayMillis;
  final Runnable task;

  DelayedUiRunnable(Activity activity, int delayMillis, Runnable task) {
    this.activity = activity;
    this.delayMillis = delayMillis;
    this.task = task;
  }

  public void run() {
    if (this.activity != null) {
      try {
        Thread.sleep(this.delayMillis);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      try {
        if (this.activity != null && !this.activity.isFinishing()) {
          this.activity.runOnUiThread(this.task);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }
}
