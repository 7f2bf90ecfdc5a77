/*
 * Once the dialog is shown, replaces the click handlers on its positive and negative buttons so
 * that each button runs its optional callback and then dismisses the dialog. The buttons are
 * looked up in onShow because getButton can return null before the dialog is shown. A button that
 * is still missing is skipped.
 */
package info.selmevia.diary;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

class AlertDialogShowListener implements DialogInterface.OnShowListener {
  final Runnable onPositive;
  final AlertDialog dialog;
  final Runnable onNegative;

  AlertDialogShowListener(Runnable onPositive, AlertDialog dialog, Runnable onNegative) {
    this.onPositive = onPositive;
    this.dialog = dialog;
    this.onNegative = onNegative;
  }

  public void onShow(DialogInterface shownDialog) {
    AlertDialog alertDialog = (AlertDialog)shownDialog;
    Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    if (positiveButton != null) {
      positiveButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          if (AlertDialogShowListener.this.onPositive != null) {
            AlertDialogShowListener.this.onPositive.run();
          }

          // Dismisses the stored dialog, not the shownDialog argument, and only after the
          // callback. If the callback throws, the dismiss is skipped.
          AlertDialogShowListener.this.dialog.dismiss();
        }
      });
    }

    Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    if (negativeButton != null) {
      negativeButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          if (AlertDialogShowListener.this.onNegative != null) {
            AlertDialogShowListener.this.onNegative.run();
          }

          AlertDialogShowListener.this.dialog.dismiss();
        }
      });
    }
  }
}
