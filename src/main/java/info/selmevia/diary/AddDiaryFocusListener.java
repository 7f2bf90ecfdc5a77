/*
 * Passes focus gains on the attached view to the add-diary activity's onTitleFocused, and ignores
 * focus losses.
 */
package info.selmevia.diary;

import android.view.View;

class AddDiaryFocusListener implements View.OnFocusChangeListener {
  final AddDiaryActivity activity;

  AddDiaryFocusListener(AddDiaryActivity activity) {
    this.activity = activity;
  }

  public void onFocusChange(View view, boolean hasFocus) {
    if (hasFocus) {
      this.activity.onTitleFocused();
    }

  }
}
