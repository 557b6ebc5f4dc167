/*
 * Stand-in for Google Play Billing's BillingClient, which needs the Play Store. It connects and
 * answers unpaid: no purchases, an empty product catalogue, and a purchase flow that the user
 * cancels. Only a test's own call fills the public static lists or completes a purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public @interface ProductType {
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
    }

    /** The products the store offers. */
    public static final List<ProductDetails> catalogue = new ArrayList<>();
    /** The purchases the user owns. */
    public static final List<Purchase> purchases = new ArrayList<>();
    /** When set, the next purchase flow ends with this purchase instead of a cancel. */
    public static Purchase nextPurchase;
    /** The answer of product detail queries. */
    public static int productDetailsResponseCode = BillingResponseCode.OK;
    /** The last purchase flow launched. */
    public static BillingFlowParams lastBillingFlow;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    /** Nothing is held open here, so ending the connection has nothing to close. */
    public void endConnection() {
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        if (productDetailsResponseCode == BillingResponseCode.OK) {
            for (QueryProductDetailsParams.Product product : params.productList)
                for (ProductDetails details : catalogue)
                    if (details.getProductId().equals(product.productId))
                        found.add(details);
        }
        responseListener.onProductDetailsResponse(result(productDetailsResponseCode), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        lastBillingFlow = params;
        Purchase purchase = nextPurchase;
        nextPurchase = null;
        if (purchase == null) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        } else {
            purchases.add(purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), new ArrayList<>(Collections.singletonList(purchase)));
        }
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : purchases)
            if (purchase.getPurchaseToken().equals(params.purchaseToken))
                purchase.acknowledged = true;
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }
}
