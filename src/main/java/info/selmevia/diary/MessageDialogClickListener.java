/*
 * On click, shows an alert with the stored title and message and an OK button whose handler does
 * nothing, then sets the message text to textSize.
 */
package info.selmevia.diary;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

class MessageDialogClickListener implements View.OnClickListener {
  final Context context;
  final String title;
  final String message;
  final int textSize;

  MessageDialogClickListener(Context context, String title, String message, int textSize) {
    this.context = context;
    this.title = title;
    this.message = message;
    this.textSize = textSize;
  }

  public void onClick(View view) {
    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      }
    };
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    builder.setTitle(this.title);
    builder.setMessage(this.message);
    builder.setPositiveButton(this.context.getString(R.string.ok), okListener);
    // show() both creates and displays the dialog, so the message view already exists for the
    // lookup below.
    AlertDialog dialog = builder.show();

    // If the message view is missing or the cast fails, the error is printed and the dialog keeps
    // its default text size.
    try {
      TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
      // The single-argument setTextSize takes the value in scaled pixels (sp).
      messageView.setTextSize((float)this.textSize);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}
