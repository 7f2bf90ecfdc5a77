package info.selmevia.diary;

import android.content.DialogInterface;

class MainNoopDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    MainNoopDialogListener(MainActivity argument) { this.activity = argument; }

    /**
     * Does nothing; pressing the button only dismisses the dialog.
     */
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
