/*
 * UI-thread task run after product loading: it shows the no-product message when the list is empty
 * and redraws the product list through the adapter, and either view may be absent.
 */
package info.selmevia.diary;

class UpgradeUiRefresher implements Runnable {
    final UpgradeActivity activity;

    UpgradeUiRefresher(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.products.size() == 0) {
            if (this.activity.emptyView != null) {
                this.activity.emptyView.setText(R.string.no_iab_product);
            }
        }
        if (this.activity.adapter != null) {
            this.activity.adapter.notifyDataSetChanged();
        }
    }
}
