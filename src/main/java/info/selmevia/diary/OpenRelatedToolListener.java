package info.selmevia.diary;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The "open" button of the related-tool dialog: closes the dialog and opens the tool's store page.
 */
class OpenRelatedToolListener implements View.OnClickListener {
    final AppPreferenceActivity.PreferenceHandler owner;
    final String url;
    /** The dialog the button sits in, handed on by ButtonOverrideShowListener. */
    AlertDialog dialog;

    OpenRelatedToolListener(AppPreferenceActivity.PreferenceHandler owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
        try {
            owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
