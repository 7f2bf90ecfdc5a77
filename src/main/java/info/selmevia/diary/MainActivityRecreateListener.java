/*
 * Dialog click listener that recreates the held MainActivity, rebuilding its views, and skips the
 * call when it was constructed with null.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class MainActivityRecreateListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivityRecreateListener(MainActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.activity != null) {
            this.activity.recreate();
        }
    }
}
