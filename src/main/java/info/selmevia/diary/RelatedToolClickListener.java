/*
 * Handles a click on a related-tool preference by showing a confirm dialog with the tool's title
 * and description followed by a confirm-to-open text. The dialog is built only when
 * AppPreferenceActivity.currentContext is set. The open action, carrying the tool's url, and the
 * close action are given to a ButtonOverrideShowListener that receives the dialog when it is
 * shown.
 */
package info.selmevia.diary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;


class RelatedToolClickListener implements Preference.OnPreferenceClickListener
{
    final String url;
    final String title;
    final String description;
    final AppPreferenceActivity.PreferenceHandler owner;

    RelatedToolClickListener(AppPreferenceActivity.PreferenceHandler owner, String url, String title, String description)
    {
        this.owner = owner;
        this.url = url;
        this.title = title;
        this.description = description;
    }

    // Asks for confirmation before opening the related tool in the market.
    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // A static context from the preference activity; when it is null the click shows nothing.
        Context context = AppPreferenceActivity.currentContext;

        if(context != null)
        {
            String confirmText = owner.getString(R.string.confirm_open_market);
            String openText = owner.getString(R.string.open);
            String closeText = owner.getString(R.string.close_it);

            View dialogView = LayoutInflater.from(context).inflate(R.layout.related_tool_confirm_dialog, null);
            TextView tvDialogTitle = (TextView) dialogView.findViewById(R.id.tvDialogTitle);
            TextView tvDescription = (TextView) dialogView.findViewById(R.id.tvDescription);

            // The description comes first, then a blank line, then the confirm question.
            String message = description + "\n\n" + confirmText;
            tvDialogTitle.setText(title);
            tvDescription.setText(message);

            OpenRelatedToolListener openListener = new OpenRelatedToolListener(owner, url);
            CloseRelatedToolListener closeListener = new CloseRelatedToolListener(owner);

            try
            {
                DialogButtonListener buttonListener = new DialogButtonListener();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("");
                // The positive button carries the close label and the negative one the open label;
                // both start with the same DialogButtonListener.
                builder.setPositiveButton(closeText, buttonListener);
                builder.setNegativeButton(openText, buttonListener);
                builder.setCancelable(true);
                builder.setView(dialogView);
                AlertDialog dialog = builder.create();
                // The open and close listeners reach the dialog only through this show listener,
                // so it must be set before show.
                dialog.setOnShowListener(new ButtonOverrideShowListener(closeListener, dialog, openListener));
                dialog.show();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // Returns false on every path, including when no dialog was shown.
        return false;
    }
}
