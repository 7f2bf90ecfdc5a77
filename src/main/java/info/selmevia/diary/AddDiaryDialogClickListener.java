/*
 * Dialog button listener that keeps a reference to an AddDiaryActivity but does nothing when any
 * button is clicked.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class AddDiaryDialogClickListener implements DialogInterface.OnClickListener {
        final AddDiaryActivity activity;

        AddDiaryDialogClickListener(AddDiaryActivity activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int whichButton) {
        }

    }
