package info.selmevia.diary;

import android.view.View;

class AddDiaryOpenClickListener implements View.OnClickListener {
    final AddDiaryActivity activity;
    AddDiaryOpenClickListener(AddDiaryActivity argument) { this.activity = argument; }

    /**
     * Opens the screen behind the clicked view: the map, the entry's images or recordings.
     */
    public void onClick(View view) {
        AddDiaryActivity.openScreen(activity, view.getId());
    }
}
