/*
 * Refreshes the upgrade screen: shows the loading text while there are no products and the empty
 * view exists, then redraws the list if an adapter is set.
 */
package info.selmevia.diary;

class UpgradeRefreshRunnable implements Runnable {
  final UpgradeActivity activity;

  UpgradeRefreshRunnable(UpgradeActivity activity) {
    this.activity = activity;
  }

  public void run() {
    if (this.activity.products.size() == 0 && this.activity.emptyView != null) {
      this.activity.emptyView.setText(R.string.loading);
    }

    if (this.activity.adapter != null) {
      this.activity.adapter.notifyDataSetChanged();
    }

  }
}
