/*
 * Holds one billing product's title, description, id, price text and details, plus owned and
 * pending flags that start false.
 */
package info.selmevia.diary;

import com.android.billingclient.api.ProductDetails;

public class ProductInfo {
    String productTitle;
    String productDescription;
    String productId;
    String productPrice;
    boolean isOwned = false;
    boolean isPending = false;

    ProductDetails productDetails = null;
}
