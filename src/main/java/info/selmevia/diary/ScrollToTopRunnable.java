/*
 * Jumps the scroll view to the top at once by turning smooth scrolling off around scrollTo, then
 * turns it back on.
 */
package info.selmevia.diary;

class ScrollToTopRunnable implements Runnable {
  final AddDiaryActivity activity;

  ScrollToTopRunnable(AddDiaryActivity activity) {
    this.activity = activity;
  }

  public void run() {
    this.activity.scrollView.setSmoothScrollingEnabled(false);
    this.activity.scrollView.scrollTo(0, 0);
    this.activity.scrollView.setSmoothScrollingEnabled(true);
  }
}
