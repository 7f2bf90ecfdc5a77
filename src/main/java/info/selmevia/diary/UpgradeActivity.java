/*
 * Runs the in-app store. It checks Google Play services, connects a BillingClient, requests
 * details for five fixed in-app product IDs, and lists the products through ProductAdapter, where
 * each row's buy button launches a purchase flow. Updates from that flow reach purchasesListener
 * and then handlePurchase, which verifies the signature, acknowledges or consumes the purchase,
 * records the unlock in AppSettings and marks the row owned or pending. restorePurchases replays
 * past purchases: it sets AppSettings flags for verified owned products and clears the flags of
 * products without one. The products list is shared state; whoever changes it must notify the
 * adapter.
 */
package info.selmevia.diary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class UpgradeActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate. While it is null, handlePurchase returns before acknowledging or
     * granting anything.
     */
    private Context context = null;

    ProductAdapter adapter;
    private ListView listView;
    TextView emptyView;

    /**
     * Backing list for ProductAdapter, whose getCount and getView read it directly. queryProducts
     * clears it, and markOwned and markPending flip the flags on its rows.
     */
    List<ProductInfo> products = new ArrayList<>();

    /**
     * Stays null when onCreate finds Play services unavailable, so each use either checks for null
     * first or runs inside a try.
     */
    BillingClient billingClient = null;

    /**
     * Only OK results are processed, so cancelled or failed flows are dropped. Any exception
     * thrown while handling the purchases is caught and printed.
     */
    private PurchasesUpdatedListener purchasesListener = (billingResult, purchases) -> {
        try {
            if (billingResult != null) {
                int billingResponseCode = billingResult.getResponseCode();

                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Wraps the toast in a ToastRunnable; runOnUiThread runs it at once when already on the UI
     * thread and posts it otherwise.
     */
    private void showToast(Context context, String message, int toastLength) {
        runOnUiThread(new ToastRunnable(this, context, message, toastLength));
    }

    /**
     * Acknowledgement results are ignored, but a non-null listener is still needed, because
     * acknowledgePurchase skips the call when the listener is null.
     */
    private AcknowledgePurchaseResponseListener acknowledgeListener = billingResult -> {

    };

    /**
     * A PURCHASED purchase is granted only after three checks pass: the context is set, the
     * original JSON is present, and the signature verifies against getPublicKey. A failed
     * verification shows a long toast and returns before any unlock. Acknowledging starts before
     * the grant and completes asynchronously.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }

        int purchaseState = purchase.getPurchaseState();

        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (context != null) {
                String originalJson = purchase.getOriginalJson();
                if (originalJson != null) {
                    String signature = purchase.getSignature();
                    boolean resultVerify = DiaryUtils.verifySignature(getPublicKey(), originalJson, signature);
                    if (resultVerify) {
                        acknowledgePurchase(purchase, billingClient, acknowledgeListener);
                    } else {
                        String message = getString(R.string.data_signature_verification_failed);
                        runOnUiThread(new ToastRunnable(this, this, message, Toast.LENGTH_LONG));
                        return;
                    }
                } else {
                    return;
                }
            } else
                return;

            // The SKU comes from the purchase's first product. An empty result matches no branch,
            // and markOwned then finds no row.
            String skuString = getPurchasedSku(purchase);
            if (skuString.equals("remove_ad")) {
                AppSettings.getInstance(this).setBuyRemoveAd(true);
                String message = getString(R.string.ad_removed);
                runOnUiThread(new ToastRunnable(this, this, message, Toast.LENGTH_LONG));
            } else if (skuString.equals("full_icon")) {
                AppSettings.getInstance(this).setBuyFullIcon(true);

                String message = getString(R.string.all_icon_unlock);
                runOnUiThread(new ToastRunnable(this, this, message, Toast.LENGTH_LONG));
            } else if (skuString.equals("autobackup")) {
                AppSettings.getInstance(this).setBuyAutobackup(true);
                AppSettings.getInstance(this).setAutoBackup(true);
                // Besides recording the purchase, this turns auto backup on. It then opens
                // DriveRESTBackupActivity and finishes the store, so Back does not return here.
                Intent intent = new Intent();
                intent.setClass(this, DriveRESTBackupActivity.class);
                startActivityLogged(this, intent);
                finish();
            } else if (skuString.equals("donation_repeat")) {
                // Nothing persistent is granted for a donation. acknowledgePurchase consumes it,
                // so it can be bought again.
                showToast(context, context.getString(R.string.thankyou), Toast.LENGTH_LONG);
            } else if (skuString.equals("list_background")) {
                AppSettings.getInstance(this).setBuyAllBackground(true);

                String message = getString(R.string.set_list_background_unlock);
                runOnUiThread(new ToastRunnable(this, this, message, Toast.LENGTH_LONG));
            }

            // Marks the matching row owned and clears its pending flag, then refreshes the list so
            // the row's buy button becomes disabled.
            markOwned(products, skuString);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if (purchaseState == Purchase.PurchaseState.PENDING) {
            // A pending purchase is neither granted nor acknowledged; only the row is flagged. The
            // adapter is not notified here, so the label changes on a later refresh such as
            // onResume.
            String skuString = getPurchasedSku(purchase);
            markPending(products, skuString);
        }
    }

    /**
     * Clears the list, then requests details for the five IDs asynchronously, with results going
     * to ProductDetailsListener. UpgradeRefreshRunnable is posted right after the request is
     * issued, without waiting for the reply. A null billingClient throws inside the try and is
     * only printed.
     */
    static void queryProducts(UpgradeActivity activity) {
        activity.products.clear();

        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("full_icon");
        skuList.add("remove_ad");
        skuList.add("list_background");
        skuList.add("donation_repeat");
        skuList.add("autobackup");

        try {
            activity.billingClient.queryProductDetailsAsync(activity.buildQueryParams(skuList), new ProductDetailsListener(activity));

            activity.runOnUiThread(new UpgradeRefreshRunnable(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps the one product in a single-element list, the form setProductDetailsParamsList
     * expects. A null activity throws NullPointerException.
     */
    static ArrayList buildBillingParams(UpgradeActivity activity, ProductDetails productDetails) {
        if (activity == null) throw null;
        ArrayList<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        BillingFlowParams.ProductDetailsParams pdp = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();
        list.add(pdp);
        return list;
    }

    /**
     * The billing result is not read; this only schedules an UpgradeUiRefresher on the UI thread.
     */
    static void notifyBillingResult(UpgradeActivity activity, BillingResult billingResult) {
        activity.runOnUiThread(new UpgradeUiRefresher(activity));
    }

    /**
     * Throws NullPointerException for a null activity and otherwise does nothing.
     */
    static void requireActivity(UpgradeActivity activity) {
        if (activity == null) throw null;
    }

    /**
     * donation_repeat is consumed, which lets it be bought again. Every other SKU is acknowledged
     * only if it is not yet acknowledged and a listener was given. A null client does nothing, and
     * exceptions, for example from a null purchase, are caught.
     */
    public static void acknowledgePurchase(Purchase purchase, BillingClient billingClient, AcknowledgePurchaseResponseListener acknowledgeListener) {
        if (billingClient != null) {
            try {
                String sku = getPurchasedSku(purchase);
                if (sku.equals("donation_repeat")) {
                    billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                        }
                    });
                } else {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        if (acknowledgeListener != null)
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flags every row whose productId equals sku as pending and not owned. A null list or no match
     * leaves everything unchanged. Because size is read once, the list must not change while the
     * loop runs.
     */
    private static void markPending(List<ProductInfo> products, String sku) {
        if (products != null) {
            int size = products.size();

            for (int i = 0; i != size; i++) {
                ProductInfo productInfo = products.get(i);
                if (productInfo.productId.equals(sku)) {
                    productInfo.isPending = true;
                    productInfo.isOwned = false;
                }
            }
        }
    }


    /**
     * Mirror of markPending: each matching row becomes owned and loses its pending flag. A null
     * list or unknown sku is a no-op.
     */
    private static void markOwned(List<ProductInfo> products, String sku) {
        if (products != null) {
            int size = products.size();

            for (int i = 0; i != size; i++) {
                ProductInfo productInfo = products.get(i);
                if (productInfo.productId.equals(sku)) {
                    productInfo.isOwned = true;
                    productInfo.isPending = false;
                }
            }
        }
    }

    /**
     * Joins two parts decoded by DiaryUtils.xorDecodeBase64 into the key that handlePurchase and
     * restorePurchases pass to verifySignature.
     */
    public static String getPublicKey() {
        String str = "";
        str = DiaryUtils.xorDecodeBase64(str, "");
        str = str + DiaryUtils.xorDecodeBase64("", "");

        return str;
    }

    @NonNull
    private QueryProductDetailsParams buildQueryParams(ArrayList<String> productIds) {
        QueryProductDetailsParams.Builder productListBuilder = QueryProductDetailsParams.newBuilder();

        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIds) {
            QueryProductDetailsParams.Product prod = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build();
            productList.add(prod);
        }

        return productListBuilder.setProductList(productList).build();
    }

    /**
     * Returns the first SKU of the purchase. It returns "" for a null purchase, or when getSkus
     * throws or is empty, since get(0) on an empty list throws and the exception is caught.
     */
    private static String getPurchasedSku(Purchase purchase) {
        if (purchase == null)
            return "";

        String purchasedSku = "";
        try {
            ArrayList<String> skuArr = purchase.getSkus();
            purchasedSku = skuArr.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return purchasedSku;
    }

    /**
     * Builds a fresh table on each call, holding every store product ID. restorePurchases removes
     * owned IDs, and the keys left over mean not owned; the Boolean values are never read.
     */
    public static Hashtable<String, Boolean> getProductSkuMap() {
        Hashtable<String, Boolean> map = new Hashtable<>();
        map.put("donation_repeat", true);
        map.put("full_icon", true);
        map.put("remove_ad", true);
        map.put("autobackup", true);
        map.put("list_background", true);
        return map;
    }

    /**
     * Static summary of verified owned SKUs. It is reset at the start of each OK query and grows
     * as "remove_ad; " then "remove_ad; full_icon; " as purchases are found.
     */
    public static String purchasedItems = "";

    /**
     * Returns at once without a client or context. The result is handled asynchronously and only
     * on an OK response: verified PURCHASED entries set their flags and mark rows owned, PENDING
     * ones mark rows pending, and afterwards the flag of every product not found owned is cleared.
     */
    public static void restorePurchases(Context context, BillingClient billingClient, List<ProductInfo> products) {
        if (billingClient == null || context == null)
            return;

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Hashtable<String, Boolean> map = getProductSkuMap();

                            if (purchases != null) {
                                purchasedItems = "";
                                for (Purchase purchase : purchases) {
                                    String originalJson = purchase.getOriginalJson();

                                    int purchaseState = purchase.getPurchaseState();

                                    String signature = purchase.getSignature();
                                    String skuString = getPurchasedSku(purchase);
                                    // A purchase with a null or empty signature is skipped
                                    // entirely. Its SKU stays in the map, so the loop below clears
                                    // its flag.
                                    if (signature != null && !signature.equals("")) {
                                        boolean resultVerify = DiaryUtils.verifySignature(UpgradeActivity.getPublicKey(), originalJson, signature);
                                        if (resultVerify) {
                                            if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                                                // Taking the SKU out of the map is what keeps its
                                                // flag from being cleared afterwards.
                                                if (map.containsKey(skuString)) {
                                                    map.remove(skuString);
                                                }

                                                if (products != null) {
                                                    markOwned(products, skuString);
                                                }

                                                if (skuString.equals("remove_ad")) {
                                                    AppSettings.getInstance(context).setBuyRemoveAd(true);
                                                } else if (skuString.equals("full_icon")) {
                                                    AppSettings.getInstance(context).setBuyFullIcon(true);
                                                } else if (skuString.equals("list_background")) {
                                                    AppSettings.getInstance(context).setBuyAllBackground(true);
                                                } else if (skuString.equals("autobackup")) {
                                                    AppSettings.getInstance(context).setBuyAutobackup(true);
                                                }

                                                purchasedItems = purchasedItems + skuString + "; ";

                                                // Restored purchases are acknowledged, or consumed
                                                // for a donation, just as live ones are, so a
                                                // purchase left unacknowledged earlier is settled
                                                // here.
                                                acknowledgePurchase(purchase, billingClient, new AcknowledgePurchaseResponseListener() {
                                                    @Override
                                                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                                                    }
                                                });
                                            } else if (purchaseState == Purchase.PurchaseState.PENDING) {
                                                // Safe with a null products list, because
                                                // markPending checks for null.
                                                markPending(products, skuString);
                                            }
                                        }
                                    }
                                }
                            }

                            // Every key left is a product with no verified owned purchase. For
                            // example, if only remove_ad was found, the full_icon, autobackup and
                            // list_background flags are cleared, and donation_repeat matches no
                            // branch. Key order does not matter.
                            Enumeration<String> keys = map.keys();

                            while (keys.hasMoreElements()) {
                                String sku = keys.nextElement().toString();

                                if (sku.equals("remove_ad")) {
                                    AppSettings.getInstance(context).setBuyRemoveAd(false);
                                } else if (sku.equals("full_icon")) {
                                    AppSettings.getInstance(context).setBuyFullIcon(false);
                                } else if (sku.equals("list_background")) {
                                    AppSettings.getInstance(context).setBuyAllBackground(false);
                                } else if (sku.equals("autobackup")) {
                                    AppSettings.getInstance(context).setBuyAutobackup(false);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Reads the outer activity's products list directly rather than its own copy, and reports zero
     * rows when that list is null.
     */
    class ProductAdapter extends ArrayAdapter<ProductInfo> {
        int layoutId;

        public ProductAdapter(Context context, int resId) {
            super(context, resId, products);

            this.layoutId = resId;
        }

        @Override
        public int getCount() {
            if (products == null)
                return 0;

            return products.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows through the ProductViewHolder stored in the view's tag. Each
            // call resets the texts, the enabled state and the click listener, because a recycled
            // row still carries the state of its previous product.
            ProductViewHolder viewHolder;

            View view = convertView;

            if (view == null) {
                view = View.inflate(this.getContext(), this.layoutId, null);

                viewHolder = new ProductViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ProductViewHolder) view.getTag();
            }

            ProductInfo info = products.get(position);

            viewHolder.nameView.setText(info.productTitle);
            viewHolder.descriptionView.setText(info.productDescription);
            viewHolder.buyButton.setText(info.productPrice);
            // The button's tag carries the row's ProductInfo, so the click handler reads the
            // product from the clicked view rather than from a captured position.
            viewHolder.buyButton.setTag(info);

            if (info.isOwned) {
                viewHolder.buyButton.setEnabled(false);
            } else {
                viewHolder.buyButton.setEnabled(true);
            }

            // The pending label replaces the price text. The button stays enabled unless the row
            // is also owned.
            if( info.isPending){
                viewHolder.buyButton.setText(getString(R.string.pending_transaction_state));
            }

            viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductInfo info = (ProductInfo) view.getTag();

                    if (info != null) {
                        buyProduct(info.productDetails);
                    }
                }
            });

            return view;
        }

        /**
         * Launches the purchase flow for one product; its outcome reaches purchasesListener, not
         * this method. Failures to build or launch the flow are caught and printed.
         */
        private void buyProduct(ProductDetails productDetails) {
            try {
                // Set the parameters for the purchase flow.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(UpgradeActivity.buildBillingParams(outerActivity(), productDetails))
                        .build();

                if (outerActivity().billingClient != null) {
                    // Launch the purchase flow
                    BillingResult billingResult = outerActivity().billingClient.launchBillingFlow(outerActivity(), billingFlowParams);
                    int responseCode = billingResult.getResponseCode();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private UpgradeActivity outerActivity() {
            return UpgradeActivity.this;
        }
    }

    /**
     * Holds the three row views, looked up once when the row is inflated.
     */
    static class ProductViewHolder {
        public TextView nameView, descriptionView;
        public Button buyButton;

        public ProductViewHolder(View view) {
            nameView = view.findViewById(R.id.tvName);
            descriptionView = view.findViewById(R.id.tvDescription);

            buyButton = (Button) view.findViewById(R.id.btnBuy);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, because the adapter and handlePurchase rely on it.
        context = this;

        DiaryUtils.applyActionBarTheme(this, this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            setTitle(getString(R.string.store));
        }

        setContentView(R.layout.activity_upgrade);

        emptyView = findViewById(R.id.emptyView);
        listView = findViewById(R.id.lvProduct);

        // The empty view shows a loading message until products arrive; below it is reused to
        // report Play services problems.
        emptyView.setText(getString(R.string.loading));
        listView.setEmptyView(emptyView);

        adapter = new ProductAdapter(context, R.layout.product_list_row);
        listView.setAdapter(adapter);

        // -1 marks that the availability check threw or was not run, which leads to the "try again
        // later" message.
        int googleApiAvailability = -1;
        try {
            GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
            if(googleApi != null) {
                googleApiAvailability = googleApi.isGooglePlayServicesAvailable(this);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // A billing client is created only on SUCCESS. Pending purchases are enabled so PENDING
        // states reach handlePurchase, and the connection result goes to BillingSetupListener.
        if(googleApiAvailability == ConnectionResult.SUCCESS){
            billingClient = BillingClient.newBuilder(this)
                    .setListener(purchasesListener)
                    .enablePendingPurchases()
                    .build();

            BillingSetupListener billingSetupListener = new BillingSetupListener(this);
            billingClient.startConnection(billingSetupListener);
        }
        else{
            if(emptyView!=null){
                if(googleApiAvailability == ConnectionResult.SERVICE_MISSING){
                    emptyView.setText("Google Play services is missing on this device.");
                }
                else if(googleApiAvailability == ConnectionResult.SERVICE_UPDATING){
                    emptyView.setText("Google Play service is currently being updated. Please try again later.");
                }
                else if(googleApiAvailability == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED){
                    emptyView.setText("The installed version of Google Play services is out of date. Please upgrade Google Play Service.");
                }
                else if(googleApiAvailability == ConnectionResult.SERVICE_DISABLED){
                    emptyView.setText("The installed version of Google Play services has been disabled.");
                }
                else if(googleApiAvailability == ConnectionResult.SERVICE_INVALID){
                    emptyView.setText("Google Play Service is unavailable (invalid).");
                }
                else if(googleApiAvailability == -1){
                    emptyView.setText("Google Play Service is unavailable. Please try again later.");
                }
                else{
                    emptyView.setText("Google Play Service is unavailable.");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (billingClient != null) {
                // Releases the billing connection when the activity goes away; any exception is
                // only printed.
                billingClient.endConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Cleared when the store leaves the foreground, and set again in onResume.
        MainActivity.otherActivityResumed = false;

        super.onPause();
    }

    @Override
    protected void onResume() {
        MainActivity.otherActivityResumed = true;

        super.onResume();

        // Redraws the rows so owned or pending changes made while the store was in the background
        // are shown.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes a debug log line first, then starts the activity. A null intent is ignored.
     */
    public static void startActivityLogged(Activity activity, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        activity.startActivity(intent);
    }
}
