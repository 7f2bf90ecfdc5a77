/*
 * Starts the background service with the stored context unless the context is null or the main
 * activity is finishing. Any exception from the start is printed and swallowed.
 */
package info.selmevia.diary;

import android.content.Context;

class BGServiceStartRunnable implements Runnable {
  final MainActivity activity;
  final Context context;

  BGServiceStartRunnable(MainActivity activity, Context context) {
    this.activity = activity;
    this.context = context;
  }

  public void run() {
    try {
      if (this.context != null && !this.activity.isFinishing()) {
        BGService.startBgService(this.context);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}
