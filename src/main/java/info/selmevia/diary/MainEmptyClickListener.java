/*
 * Dialog button listener that makes no change on click; a press has only whatever effect the
 * dialog itself applies.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class MainEmptyClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainEmptyClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) { // no action
    }
}
