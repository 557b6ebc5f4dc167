/*
 * Runs one billing request at a time through BillingManager, records the active request in
 * pendingAction, and forwards matching results to the caller's PayListener. Each public entry
 * stores its arguments and listener, then dispatchRequest either runs the request now or connects
 * first, with onConnected resuming it. A purchase is a chain: query purchases, then product
 * details, then launch the flow from the saved activity. This keeps the purchase list and product
 * map fresh when launchPurchaseFlow chooses between a new subscription and a plan change. Errors
 * from any step are forwarded whatever the pending action.
 */
package app.purchase

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

class PayViewModel(application: Application) : AndroidViewModel(application), PayListener {

    /**
     * Replaced on each public call, so results always go to whichever listener was set last.
     */
    private var listener: PayListener? = null
    private var productIds: List<String>? = null

    /**
     * Held only from startPurchase until onRequestDone clears it.
     */
    @SuppressLint("StaticFieldLeak")
    private var activity: Activity? = null

    private val billingManager = BillingManager(application, this)

    /**
     * Holds queryPurchases, queryProductDetail or productPay once any request has started.
     * retryPending and the callbacks branch on this value.
     */
    private var pendingAction: String = ""
    private var productType: String = BillingClient.ProductType.SUBS
    private var productId: String = ""
    private var offerTag: String = ""
    private var uuid = ""

    private val tag = "PayViewModel"

    override fun onPurchasesQueried(purchases: List<Purchase>) {
        if (pendingAction == "queryPurchases") {
            listener?.onPurchasesQueried(purchases)
            Log.e(tag, "onQueryPurchasesResult")

            onRequestDone()
        } else if (pendingAction == "productPay") {
            // startPurchase sets productIds before productPay begins, so the !! holds on this
            // path.
            billingManager.queryProductDetails(productType, productIds!!)
        }
    }

    override fun onPaySuccess(purchases: List<Purchase>) {
        if (pendingAction == "productPay") {
            listener?.onPaySuccess(purchases)
            Log.e(tag, "onPaySuccess")

            // Clears only the activity; pendingAction stays productPay, so the later
            // acknowledgement is still forwarded.
            onRequestDone()
        }
    }

    override fun onConnected() {
        retryPending()
    }

    override fun onAcknowledged(purchases: List<Purchase>) {
        if (pendingAction == "productPay") {
            listener?.onAcknowledged(purchases)
            Log.e(tag, "onAcknowledgePurchases")

            onRequestDone()
        }
    }

    override fun onProductDetailsQueried(productDetails: Map<String, ProductDetails>) {
        if (pendingAction == "queryProductDetail") {
            listener?.onProductDetailsQueried(productDetails)
            Log.e(tag, "onProductDetailsResult")

            onRequestDone()
        } else if (pendingAction == "productPay") {
            // Last step of the purchase chain, reached after both purchases and details have been
            // refreshed.
            launchPurchase()
        }
    }

    override fun onError(errorMessage: String) {
        listener?.onError(errorMessage)
        Log.e(tag, "onError")

        onRequestDone()
    }

    private fun onRequestDone() {
        activity = null
    }

    fun queryProductDetails(productIds: List<String>, payListener: PayListener) {
        this.productIds = productIds
        listener = payListener
        pendingAction = "queryProductDetail"

        dispatchRequest()
    }

    fun queryPurchases(payListener: PayListener) {
        listener = payListener
        pendingAction = "queryPurchases"

        dispatchRequest()
    }

    private fun launchPurchase() {
        // Does nothing if onRequestDone has already cleared the activity.
        activity?.let {
            billingManager.launchPurchaseFlow(it, productId, offerTag, uuid)
        }
    }

    fun startPurchase(
        activity: Activity, productId: String, offerTag: String, uuid: String,
        payListener: PayListener
    ) {
        this.activity = activity
        this.productId = productId
        this.offerTag = offerTag
        this.uuid = uuid
        this.listener = payListener

        // The details query for a purchase needs only the one product being bought.
        productIds = mutableListOf<String>().also { it.add(productId) }
        pendingAction = "productPay"

        dispatchRequest()
    }

    private fun retryPending() {
        when (pendingAction) {
            "queryPurchases" -> billingManager.queryPurchases(productType)
            "queryProductDetail" -> billingManager.queryProductDetails(productType, productIds!!)
            "productPay" -> billingManager.queryPurchases(productType)
        }
    }

    private fun dispatchRequest() {
        // When not connected, startConnection leads to onConnected, which then calls retryPending.
        if (billingManager.connectedFlow.value) retryPending()
        else billingManager.startConnection()
    }

    override fun onCleared() {
        Log.e(tag, "onCleared")
        onRequestDone()
        billingManager.endConnection()
    }

}
