/*
 * A dialog button listener whose click does nothing; it only keeps the preference activity passed
 * to its constructor.
 */
package info.selmevia.diary;

import android.content.DialogInterface;


class DismissDialogListener implements DialogInterface.OnClickListener
{
    final AppPreferenceActivity activity;

    DismissDialogListener(AppPreferenceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
