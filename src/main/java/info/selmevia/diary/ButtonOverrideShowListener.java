package info.selmevia.diary;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Puts the close action on the positive button and the open action on the negative one once the
 * related-tool dialog shows, and hands both the dialog so they can close it.
 */
class ButtonOverrideShowListener implements DialogInterface.OnShowListener {
    final CloseRelatedToolListener closeListener;
    final AlertDialog dialog;
    final OpenRelatedToolListener openListener;

    ButtonOverrideShowListener(CloseRelatedToolListener closeListener, AlertDialog dialog, OpenRelatedToolListener openListener) {
        this.closeListener = closeListener;
        this.dialog = dialog;
        this.openListener = openListener;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        closeListener.dialog = dialog;
        openListener.dialog = dialog;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(closeListener);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(openListener);
    }
}
