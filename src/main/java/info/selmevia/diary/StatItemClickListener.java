/*
 * Copies the tapped statistics entry to the system clipboard as plain text and confirms the copy
 * with a short toast.
 */
package info.selmevia.diary;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class StatItemClickListener implements AdapterView.OnItemClickListener {
    final StatActivity statActivity;

    StatItemClickListener(StatActivity statActivity) {
        this.statActivity = statActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only non-negative positions are used to index statActivity.entries; any other position
        // is ignored.
        if (position >= 0) {
            try {
                ClipboardManager clipboard = (ClipboardManager) statActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Assumes list positions follow the order of entries. An out-of-range index
                // throws, is caught below, and the tap then does nothing.
                DiaryEntry entry = statActivity.entries.get(position);
                if (entry != null) {
                    // Title and content are joined with a newline, so "Trip" and "Sunny" become
                    // "Trip\nSunny". The toast appears only when a clipboard service was returned.
                    ClipData clip = ClipData.newPlainText("text", entry.title + "\n" + entry.content);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(statActivity.context, "Text copied to clipboard.", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
