package info.selmevia.diary;

import android.content.DialogInterface;

/**
 * Does nothing; the dialog button still closes the dialog by default.
 */
class CancelClickListener2 implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CancelClickListener2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
