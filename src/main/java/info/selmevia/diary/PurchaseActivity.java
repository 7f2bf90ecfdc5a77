/*
 * Activity that themes its action bar and, when Play services are available, builds a billing
 * client with pending purchases enabled and starts connecting; BillingSetupListener2 then restores
 * purchases once setup succeeds. onDestroy closes the connection if a client was built.
 */
package info.selmevia.diary;

import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;

public class PurchaseActivity extends AdHostActivity {

    private Context context = this;

    BillingClient billingClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DiaryUtils.applyActionBarTheme(context, this);

        // Without Play services billingClient stays null, which onDestroy checks for.
        if(DiaryUtils.isGooglePlayServicesAvailable2(this)) {
            // Establish connection to billing client
            billingClient = BillingClient.newBuilder(this)
                    .setListener(new BillingUpdateListener(this))
                    .enablePendingPurchases()
                    .build();

            billingClient.startConnection(new BillingSetupListener2(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try{
            if(billingClient != null){
                billingClient.endConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
