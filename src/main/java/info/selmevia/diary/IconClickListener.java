/*
 * Opens an icon picker that starts at the activity's current icon index. On selection, the
 * picker's index is copied back and the icon view is refreshed. The click also marks the entry as
 * modified and hides the keyboard when an input view exists.
 */
package info.selmevia.diary;

import android.view.View;

class IconClickListener implements View.OnClickListener {
  final AddDiaryActivity activity;

  IconClickListener(AddDiaryActivity activity) {
    this.activity = activity;
  }

  public void onClick(View view) {
    this.activity.modified = true;
    final IconPickerDialog picker = IconPickerDialog.newInstance(this.activity.iconIndex, 5, 1, 0);
    picker.show(this.activity.getSupportFragmentManager(), "icon");
    // The callback is set after show, and it reads picker.iconIndex only when a selection is
    // reported.
    picker.setListener(new IconPickerDialog.Callback() {
      public void onIconSelected() {
        IconClickListener.this.activity.iconIndex = picker.iconIndex;
        AddDiaryActivity.refreshIcon(IconClickListener.this.activity);
      }
    });
    if (this.activity.inputView != null) {
      DiaryUtils.hideKeyboard(this.activity.context, this.activity.inputView);
    }

  }
}
