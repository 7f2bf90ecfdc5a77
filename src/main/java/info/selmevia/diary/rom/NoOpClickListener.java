/*
 * Click listener that does nothing, so dialog buttons simply dismiss.
 */
package info.selmevia.diary.rom;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
