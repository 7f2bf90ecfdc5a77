/*
 * Shows a toast with a fixed message and duration when run, so callers can post it through
 * runOnUiThread.
 */
package info.selmevia.diary;

import android.content.Context;
import android.widget.Toast;

class ToastRunnable implements Runnable {
    final UpgradeActivity activity;
    final Context context;
    final String message;
    final int duration;

    ToastRunnable(UpgradeActivity activity, Context context, String message, int duration) {
        this.activity = activity;
        this.context = context;
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void run() {
        // With a null context the toast is skipped silently.
        if (this.context != null) {
            Toast.makeText(this.context, this.message, this.duration).show();
        }
    }
}
