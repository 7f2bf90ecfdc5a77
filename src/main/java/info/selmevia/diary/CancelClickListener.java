/*
 * No-op click listener for VoiceRecordDialog's cancel button; the dialog argument is not stored.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

        CancelClickListener(VoiceRecordDialog dialogFragment) {
        }

        public void onClick(DialogInterface dialog, int which) {

        }
    }
