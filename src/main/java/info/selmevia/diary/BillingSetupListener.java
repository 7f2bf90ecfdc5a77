/*
 * Billing-connection callback for UpgradeActivity: once setup finishes it either starts the
 * product query or hands the failed result to the activity.
 */
package info.selmevia.diary;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class BillingSetupListener implements BillingClientStateListener {
    final UpgradeActivity activity;

    BillingSetupListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only an OK code moves on to the product query; every other response code is reported
        // through notifyBillingResult instead.
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
            UpgradeActivity.queryProducts(this.activity);
        } else {
            // Handle any other error cases.
            UpgradeActivity.notifyBillingResult(this.activity, billingResult);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
