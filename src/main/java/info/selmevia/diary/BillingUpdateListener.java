/*
 * Purchase-update listener handed to PurchaseActivity's billing client; it keeps the activity
 * reference but ignores every update, so new purchase results are not acted on here.
 */
package info.selmevia.diary;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

class BillingUpdateListener implements PurchasesUpdatedListener {
    final PurchaseActivity activity;

    BillingUpdateListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }
}
