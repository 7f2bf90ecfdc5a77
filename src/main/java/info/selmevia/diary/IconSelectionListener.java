/*
 * Handles a pick in an IconPickerDialog, always storing the index first. If isAddNewIcon or
 * AppSettings.buyFullIcon holds, the dialog's listener is notified and the dialog closes.
 * Otherwise a toast asks the user to buy, and the button row is shown.
 */
package info.selmevia.diary;

import android.view.View;
import android.widget.Toast;

import app.util.messages.MessageFormatter;

class IconSelectionListener implements IconPickerView.OnIconSelectedListener {
    final IconPickerDialog dialog;

    IconSelectionListener(IconPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onIconSelected(int index, boolean isAddNewIcon) {
        dialog.iconIndex = index;
        if(isAddNewIcon || AppSettings.buyFullIcon) {
            if(dialog.listener != null) {
                dialog.listener.onIconSelected();
            }
            dialog.dismiss();
        } else {
            MessageFormatter.showStringToast(dialog.context, R.string.please_buy_icon,
                    dialog.context, Toast.LENGTH_SHORT);

            dialog.buttonLayout.setVisibility(View.VISIBLE);
        }
    }
}
