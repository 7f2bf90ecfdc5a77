/*
 * One button toggles between modes: a click saves the diary while editing and otherwise switches
 * the activity into edit mode.
 */
package info.selmevia.diary;

import android.view.View;

class AddDiaryToggleClickListener implements View.OnClickListener {
    final AddDiaryActivity activity;
    AddDiaryToggleClickListener(AddDiaryActivity argument) { this.activity = argument; }

    public void onClick(View v) {
        if (activity.editing) {
            AddDiaryActivity.saveDiary(activity);
        } else {
            AddDiaryActivity.enterEditMode(activity);
        }
    }
}
