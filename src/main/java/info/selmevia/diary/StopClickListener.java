/*
 * No-op click listener for the stop button; its dialog fragment argument is discarded.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class StopClickListener implements DialogInterface.OnClickListener {
        StopClickListener(VoiceRecordDialog dialogFragment) {

        }

        public void onClick(DialogInterface dialog, int which) {
        }
    }
