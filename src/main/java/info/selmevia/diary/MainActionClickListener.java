/*
 * Click listener that opens the main activity's actions by calling showActions on its bound
 * activity.
 */
package info.selmevia.diary;

import android.view.View;

class MainActionClickListener implements View.OnClickListener {
    final MainActivity activity;
    MainActionClickListener(MainActivity argument) { this.activity = argument; }

    public void onClick(View v) {
        activity.showActions();
    }
}
