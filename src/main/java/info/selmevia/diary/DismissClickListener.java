/*
 * Click handler that only dismisses the IconPickerDialog it was created with.
 */
package info.selmevia.diary;

import android.view.View;

class DismissClickListener implements android.view.View.OnClickListener {
    final IconPickerDialog dialog;

    DismissClickListener(IconPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
