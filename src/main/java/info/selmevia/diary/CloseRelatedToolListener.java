package info.selmevia.diary;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The "close" button of the related-tool dialog: closes the dialog.
 */
class CloseRelatedToolListener implements View.OnClickListener {
    final AppPreferenceActivity.PreferenceHandler owner;
    /** The dialog the button sits in, handed on by ButtonOverrideShowListener. */
    AlertDialog dialog;

    CloseRelatedToolListener(AppPreferenceActivity.PreferenceHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
