/*
 * Opens an icon picker that starts at the current weather icon index. On selection, the picked
 * index is copied back and the weather icon view is refreshed. The click also marks the entry as
 * modified and hides the keyboard when an input view exists.
 */
package info.selmevia.diary;

import android.view.View;

class WeatherIconClickListener implements View.OnClickListener {
  final AddDiaryActivity activity;

  WeatherIconClickListener(AddDiaryActivity activity) {
    this.activity = activity;
  }

  public void onClick(View view) {
    this.activity.modified = true;
    // The other picker arguments are passed as given; only the starting index comes from the
    // activity.
    final IconPickerDialog picker = IconPickerDialog.newInstance(this.activity.weatherIconIndex, 5, 1, 1);
    picker.show(this.activity.getSupportFragmentManager(), "weathericon");
    // The callback is set after show, and it reads picker.iconIndex only when a selection is
    // reported.
    picker.setListener(new IconPickerDialog.Callback() {
      public void onIconSelected() {
        WeatherIconClickListener.this.activity.weatherIconIndex = picker.iconIndex;
        AddDiaryActivity.refreshWeatherIcon(WeatherIconClickListener.this.activity);
      }
    });
    if (this.activity.inputView != null) {
      DiaryUtils.hideKeyboard(this.activity.context, this.activity.inputView);
    }

  }
}
