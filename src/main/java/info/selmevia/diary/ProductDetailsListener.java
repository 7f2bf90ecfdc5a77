/*
 * Receives the store's product details for UpgradeActivity and turns each one into a ProductInfo
 * appended to the activity's products list. It then asks the activity to restore purchases against
 * that list and posts a UI refresh.
 */
package info.selmevia.diary;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

class ProductDetailsListener implements ProductDetailsResponseListener {
    final UpgradeActivity activity;

    ProductDetailsListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                         @NonNull List<ProductDetails> productDetailsList) {
        UpgradeActivity.requireActivity(this.activity);

        for (ProductDetails item : productDetailsList) {
            String skuId = item.getProductId();
            ProductDetails.OneTimePurchaseOfferDetails priceObj = item.getOneTimePurchaseOfferDetails();
            // Products without a one-time offer get an empty price string instead of null.
            String price = priceObj != null ? priceObj.getFormattedPrice() : "";

            String itemType = item.getProductType();
            String title = item.getTitle();

            // The title is cut at the first parenthesis, so "Pro Pack (Diary)" becomes "Pro Pack "
            // with its trailing space kept.
            if (title.contains("(")) {
                title = title.substring(0, title.indexOf("("));
            }

            String desc = item.getDescription();

            ProductInfo product = new ProductInfo();
            product.productId = skuId;
            product.productTitle = title;
            product.productDescription = desc;
            product.productPrice = price;
            product.productDetails = item;

            this.activity.products.add(product);
        }

        // Runs after the loop, so restorePurchases receives every product from this response.
        UpgradeActivity.restorePurchases(this.activity, this.activity.billingClient, this.activity.products);

        // View updates are posted with runOnUiThread rather than made directly from this callback.
        this.activity.runOnUiThread(new UpgradeUiRefresher(this.activity));
    }
}
