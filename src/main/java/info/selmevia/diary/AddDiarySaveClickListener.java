/*
 * Click listener that saves the diary entry by passing its bound activity to
 * AddDiaryActivity.saveDiary.
 */
package info.selmevia.diary;

import android.view.View;

class AddDiarySaveClickListener implements View.OnClickListener {
    final AddDiaryActivity activity;
    AddDiarySaveClickListener(AddDiaryActivity argument) { this.activity = argument; }

    public void onClick(View view) {
        AddDiaryActivity.saveDiary(activity);
    }
}
