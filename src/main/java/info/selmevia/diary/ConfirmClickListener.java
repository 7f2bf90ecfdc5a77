/*
 * Click handler that runs IconPickerDialog.launchUpgrade for its dialog, then dismisses that
 * dialog, in that order.
 */
package info.selmevia.diary;

import android.view.View;

class ConfirmClickListener implements android.view.View.OnClickListener {
    final IconPickerDialog dialog;

    ConfirmClickListener(IconPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        IconPickerDialog.launchUpgrade(dialog);
        dialog.dismiss();
    }
}
