package info.selmevia.diary;

import android.content.DialogInterface;

/**
 * Placeholder button action of the related-tool dialog; the real actions are put on the buttons
 * by ButtonOverrideShowListener once the dialog shows.
 */
class DialogButtonListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
