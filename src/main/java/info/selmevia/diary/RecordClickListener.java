/*
 * No-op click listener for the record button; the passed dialog fragment is not stored.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class RecordClickListener implements DialogInterface.OnClickListener {
        RecordClickListener(VoiceRecordDialog dialogFragment) {
        }

        public void onClick(DialogInterface dialog, int which) {
        }
    }
