package info.selmevia.diary;

import android.view.View;

import app.util.messages.MessageFormatter;

/**
 * The index is stored even for a locked icon.
 */
class IconSelectionListener implements IconPickerView.OnIconSelectedListener {
    final IconPickerDialog dialog2;

    IconSelectionListener(IconPickerDialog dialog) {
        dialog2 = dialog;
    }

    @Override
    public void onIconSelected(int index, boolean isAddNewIcon) {
        dialog2.iconIndex = index;
        // Free choices (add-new, or the full pack bought) notify the listener and close the
        // picker. Otherwise a toast is shown and buttonLayout is revealed.
        if(isAddNewIcon || AppSettings.buyFullIcon) {
            if(dialog2.listener != null) {
                dialog2.listener.onIconSelected();
            }
            dialog2.dismiss();
        } else {
            MessageFormatter.showStringToast(dialog2.context, R.string.please_buy_icon,
                    dialog2.context, 0);

            dialog2.buttonLayout.setVisibility(View.VISIBLE);
        }
    }
}
