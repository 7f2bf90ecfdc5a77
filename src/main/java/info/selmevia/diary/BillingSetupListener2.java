/*
 * Billing connection listener for PurchaseActivity: once the client reports a successful setup, it
 * restores earlier purchases through UpgradeActivity, passing the activity's own billing client.
 * Other result codes and disconnects are ignored.
 */
package info.selmevia.diary;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class BillingSetupListener2 implements BillingClientStateListener {
    final PurchaseActivity activity;

    BillingSetupListener2(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // A failed setup is not retried, so the activity simply gets no restore.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            UpgradeActivity.restorePurchases(this.activity, this.activity.billingClient, null);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
