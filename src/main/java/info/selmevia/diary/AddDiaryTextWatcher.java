/*
 * Mirrors the input field into the display view on every text change, so the display follows
 * typing.
 */
package info.selmevia.diary;

import android.text.Editable;
import android.text.TextWatcher;

class AddDiaryTextWatcher implements TextWatcher {
    final AddDiaryActivity activity;
    AddDiaryTextWatcher(AddDiaryActivity argument) { this.activity = argument; }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {

        // Reads the whole current text of inputText rather than the changed slice, so any edit
        // copies the complete content.
        String targetText = this.activity.inputText.getText().toString();
        if (targetText != null) {
            this.activity.displayText.setText(targetText);
        }
    }
}
