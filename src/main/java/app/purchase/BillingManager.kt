/*
 * Wraps a Google Play BillingClient for subscriptions. It connects, loads product details and
 * existing purchases into state flows, starts purchase or plan-change flows, and acknowledges
 * completed purchases. Results arrive through the library's async callbacks, which this class
 * implements or passes as lambdas. Every outcome goes to the PayListener given at construction,
 * and failures go through onError as short strings. launchPurchaseFlow reads both the stored
 * purchase list and the product map, so queryPurchases and queryProductDetails must finish first,
 * and each query needs a finished startConnection.
 */
package app.purchase

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class BillingManager(
    context: Context, private val payListener: PayListener
) : ProductDetailsResponseListener, PurchasesUpdatedListener {

    /**
     * Set true only after a successful setup in startConnection. Callers read its value to choose
     * between querying directly and connecting first.
     */
    private val _connectedState = MutableStateFlow<Boolean>(false)
    val connectedFlow = _connectedState.asStateFlow()

    /**
     * Holds the purchases that the next launchPurchaseFlow compares against. handlePurchasesResult
     * fills it with the query result, and onPurchasesUpdated replaces it with only the PURCHASED
     * items.
     */
    private val _purchases = MutableStateFlow<List<Purchase>>(emptyList())
    /**
     * Product details keyed by productId from the latest successful details query.
     * launchPurchaseFlow looks up products only here.
     */
    private var _productDetailsMap = MutableStateFlow<Map<String, ProductDetails>>(emptyMap())

    /**
     * Registering this object as the listener routes purchase results to onPurchasesUpdated.
     * enablePendingPurchases lets pending purchases come back there in a non-PURCHASED state.
     */
    private val billingClient = BillingClient.newBuilder(context).setListener(this)
        .enablePendingPurchases().build()


    override fun onProductDetailsResponse(
        billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>
    ) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                Log.e(TAG, "商品详情接口返回成功")
                // Replaces the whole map, so products from earlier queries are dropped. If two
                // entries share a productId, the later one wins.
                _productDetailsMap.value = productDetailsList.associateBy { it.productId }

                if (_productDetailsMap.value.isEmpty()) {
                    Log.e(TAG, "获取商品信息为空")
                }

                // Reported even when the map is empty, so listeners see success with no products.
                payListener.onProductDetailsQueried(_productDetailsMap.value)
            }

            else -> {
                Log.e(TAG, "responseCode=$responseCode")
                payListener.onError("get product fail")
            }
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult, purchaseList: MutableList<Purchase>?
    ) {
        when {
            // An OK result with a null or empty list does not match here and falls to the generic
            // failure branch below.
            billingResult.responseCode == BillingClient.BillingResponseCode.OK && !purchaseList.isNullOrEmpty() -> {
                val purchased = purchaseList.filter {
                    it.purchaseState == Purchase.PurchaseState.PURCHASED
                }
                // If the list held only non-PURCHASED items, such as pending ones, the stored
                // purchases keep their previous value and the listener gets a pending error.
                if (purchased.isNotEmpty()) {
                    _purchases.value = purchased
                    Log.e(TAG, "支付成功")
                    payListener.onPaySuccess(_purchases.value)

                    // Acknowledgement runs after the success callback, and each purchase
                    // acknowledged here produces its own onAcknowledged callback.
                    purchased.forEach { acknowledgePurchase(it) }
                } else {
                    Log.e(TAG, "支付待处理")
                    payListener.onError("pay pending")
                }
            }

            billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                Log.e(TAG, "取消支付")
                payListener.onError("pay cancel")
            }

            else -> {
                Log.e(TAG, "支付异常-${"code=${billingResult.responseCode}"}")
                payListener.onError("pay fail")
            }
        }
    }

    private fun acknowledgePurchase(purchase: Purchase?) {
        // Purchases that are already acknowledged are skipped, so no onAcknowledged callback fires
        // for them.
        if (purchase != null && !purchase.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken).build()
            billingClient.acknowledgePurchase(
                acknowledgePurchaseParams
            ) { billingResult -> onAcknowledged(purchase, billingResult) }
        }
    }


    private fun onAcknowledged(purchase: Purchase, billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            Log.e(TAG, "确认成功")

            // Passes the whole stored purchase list, not just the purchase that was acknowledged.
            payListener.onAcknowledged(_purchases.value)
        } else {
            payListener.onError("acknowledge fail")
        }
    }

    private fun buildProductParams(
        productDetails: ProductDetails, offerToken: String, uuid: String
    ): BillingFlowParams.Builder {
        return BillingFlowParams.newBuilder().setProductDetailsParamsList(
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails).setOfferToken(offerToken).build()
            )
        ).setObfuscatedAccountId(uuid)
    }

    fun launchPurchaseFlow(
        activity: Activity, productId: String, offerTag: String, uuid: String
    ) {
        // Null when no successful queryProductDetails has returned this id.
        val productDetails = _productDetailsMap.value[productId]

        if (productDetails == null) {
            payListener.onError("not find product")
            return
        }

        // 按offerTag筛选后选择价格最低的offerToken
        val offerToken = productDetails.subscriptionOfferDetails?.let {
            // A product without subscriptionOfferDetails yields a null offerToken, and then
            // neither purchase branch below launches a flow.
            filterOffersByTag(it, offerTag)
        }?.let { findLeastPricedOfferToken(it) }

        when {
            // Branches on the stored purchase count: exactly one purchase is replaced by the new
            // plan, none starts a fresh subscription, and more than one is refused.
            _purchases.value.isNotEmpty() && _purchases.value.size == 1 -> {
                // 有现有订阅，构建升级或降级的billingFlowParams
                val oldPurchase = _purchases.value.first()
                // The update params identify the subscription being replaced by this purchase
                // token.
                val oldProduct = oldPurchase.purchaseToken
                offerToken?.let {
                    val billingFlowParams = buildSubscriptionParams(
                        productDetails, it, oldProduct, uuid
                    )
                    launchBillingFlow(activity, billingFlowParams)
                }
            }

            _purchases.value.isEmpty() -> {
                // 无现有订阅，构建新订阅的billingFlowParams
                offerToken?.let {
                    val billingFlowParams = buildProductParams(productDetails, it, uuid).build()
                    launchBillingFlow(activity, billingFlowParams)
                }
            }

            _purchases.value.isNotEmpty() && _purchases.value.size > 1 -> {
                Log.d(TAG, "大于最大购买量")
                payListener.onError("exceed purchases allowed")
                return
            }
        }

    }

    private fun launchBillingFlow(activity: Activity, billingFlowParams: BillingFlowParams) {
        billingClient.launchBillingFlow(activity, billingFlowParams)
    }

    /**
     * Scans every pricing phase of every offer and keeps the token of the offer that owns the
     * single cheapest phase. The strict comparison keeps the earlier offer on ties. Example: offer
     * A has phases of 0 and 9,990,000 micros and offer B has one phase of 4,990,000, so A wins
     * because its 0-micros phase is lowest.
     */
    private fun findLeastPricedOfferToken(offers: List<ProductDetails.SubscriptionOfferDetails>): String {
        var minPrice = Long.MAX_VALUE
        var selectedToken = ""
        offers.forEach { offer ->
            offer.pricingPhases.pricingPhaseList.forEach { phase ->
                if (phase.priceAmountMicros < minPrice) {
                    minPrice = phase.priceAmountMicros
                    selectedToken = offer.offerToken
                }
            }
        }
        return selectedToken
    }

    /**
     * All ids are queried with the same productType. The result comes back to
     * onProductDetailsResponse because this class is passed as the listener.
     */
    fun queryProductDetails(
        productType: String, productIds: List<String>
    ) {
        val productList =
            productIds.map { productId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build()
        }

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder().setProductList(productList)
                .build()

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, this)
    }

    fun queryPurchases(productType: String) {
        val queryPurchasesParams =
            QueryPurchasesParams.newBuilder().setProductType(productType).build()
        // Results go to handlePurchasesResult, which stores them for the upgrade check in
        // launchPurchaseFlow.
        billingClient.queryPurchasesAsync(
            queryPurchasesParams
        ) { billingResult, list -> handlePurchasesResult(billingResult, list) }
    }


    /**
     * A non-OK response clears the stored purchases. onPurchasesQueried fires in every case with
     * whatever list ends up stored.
     */
    private fun handlePurchasesResult(billingResult: BillingResult, purchaseList: List<Purchase>) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchaseList.isNotEmpty()) {
                    _purchases.value = purchaseList
                } else {
                    _purchases.value = emptyList()
                }
            }

            else -> {
                _purchases.value = emptyList()
            }
        }
        payListener.onPurchasesQueried(_purchases.value)
    }

    /**
     * Keeps only offers whose tags include offerTag. A null list gives null, and no match gives an
     * empty list.
     */
    private fun filterOffersByTag(
        offers: List<ProductDetails.SubscriptionOfferDetails>?, offerTag: String
    ): List<ProductDetails.SubscriptionOfferDetails>? {
        return offers?.filter { offer ->
            offer.offerTags.contains(offerTag)
        }
    }

    fun endConnection() {
        billingClient.endConnection()
    }

    /**
     * Setup success is reported through onConnected and failure through onError. On disconnect the
     * listener calls startConnection again, with no limit or delay.
     */
    fun startConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "链接成功")
                    _connectedState.value = true
                    payListener.onConnected()
                } else {
                    Log.e(TAG, "链接失败")
                    _connectedState.value = false
                    payListener.onError("disconnected")
                }
            }

            override fun onBillingServiceDisconnected() {
                startConnection()
            }
        })
    }

    /**
     * Works like buildProductParams but adds subscription update params, so the new purchase
     * replaces the one that owns oldPurchaseToken. With a null token, the update params are built
     * without any settings.
     */
    private fun buildSubscriptionParams(
        productDetails: ProductDetails,
        offerToken: String,
        oldPurchaseToken: String?,
        uuid: String
    ) = BillingFlowParams.newBuilder().setProductDetailsParamsList(
        listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
                .setOfferToken(offerToken).build()
        )
    ).setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder().apply {
        oldPurchaseToken?.let {
            setOldPurchaseToken(it)
            setReplaceProrationMode(5)
        }
    }.build()).setObfuscatedAccountId(uuid).build()

    companion object {
        private const val TAG = "BillingClient"
    }
}
