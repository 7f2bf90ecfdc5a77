/*
 * Marks the entry as modified on every rating change, whether it comes from the user or from code.
 */
package info.selmevia.diary;

import android.widget.RatingBar;

class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
  final AddDiaryActivity activity;

  RatingChangeListener(AddDiaryActivity activity) {
    this.activity = activity;
  }

  public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
    this.activity.modified = true;
  }
}
