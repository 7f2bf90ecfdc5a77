package info.selmevia.diary;

import android.content.DialogInterface;

/**
 * "Yes" on the unfinished-pattern question: leaves the lock screen without saving.
 */
class LockDialogClickListener implements DialogInterface.OnClickListener {
    final LockActivity activity;

    LockDialogClickListener(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
