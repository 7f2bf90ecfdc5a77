/*
 * Dialog click listener that keeps the LockActivity passed to it; its onClick takes no action for
 * any option index.
 */
package info.selmevia.diary;

import android.content.DialogInterface;

class LockActivityClickListener implements DialogInterface.OnClickListener {
    final LockActivity activity;

    LockActivityClickListener(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int optionIndexSelected) {
    }
}
