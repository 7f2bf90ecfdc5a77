/*
 * A text watcher on the diary editor that, on each change, refreshes the character count and
 * decides whether the entry counts as edited by setting the activity's dataChanged flag. It reads
 * diaryId and originalRecord from the activity, so once storeEntry has given a new entry its id,
 * later edits are compared against the stored text instead of always counting.
 */
package info.selmevia.diary;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the entry as changed as the user types. The flag is only ever set here, never cleared.
 */
class AddDiaryChangeWatcher implements TextWatcher {
        final AddDiaryActivity activity;

        AddDiaryChangeWatcher(AddDiaryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The count is updated first, on every edit, whatever the change check decides.
            AddDiaryActivity.onTextEdited(this.activity, s);

            // For a new entry (-999), any edit counts as a change.
            if (this.activity.diaryId == -999) {
                this.activity.dataChanged = true;
            } else {
                // Comparison is against the whole current text, so typing a character and deleting
                // it again still sets the flag during the intermediate change.
                final String currentText = s.toString();
                // For an existing entry, text differing from the original marks a change. Without
                // a stored original, the flag is left alone.
                if (this.activity.originalRecord != null
                        && this.activity.originalRecord.content != null
                        && !this.activity.originalRecord.content.equals(currentText)) {
                    this.activity.dataChanged = true;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    }
