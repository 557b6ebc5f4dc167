/*
 * Callback contract for billing results; every method except onError has an empty default, so
 * implementers override only what they need.
 */
package app.purchase

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

interface PayListener {
    fun onPurchasesQueried(purchases: List<Purchase>) {}
    fun onPaySuccess(purchases: List<Purchase>) {}
    fun onConnected() {}
    fun onAcknowledged(purchases: List<Purchase>) {}
    fun onProductDetailsQueried(productDetails: Map<String, ProductDetails>) {}
    fun onError(errorMessage: String)
}
