/*
 * Singleton over Play Billing. Creating it connects the client, and each finished setup refetches
 * purchases of both product types into a map keyed by type. isInAppPurchaseActive and
 * getCurrentPlan read only that map, so until the async queries return they report no purchase and
 * no plan. purchaseRemoveAds looks up the remove_ads product, launches its purchase flow and
 * reports any failure through the callback.
 */
package com.obravik.payment

import android.app.Activity
import com.android.billingclient.api.*
import com.android.billingclient.api.BillingClient.ProductType.*
import com.obravik.CoreApplication

class PaymentManager private constructor() : BillingClientStateListener {

    private val purchases = mutableMapOf<String, List<Purchase>>()
    /**
     * The purchases-updated listener reruns onBillingSetupFinished, so every purchase change
     * refetches both lists rather than using the list it was given.
     */
    private val billingClient = BillingClient.newBuilder(CoreApplication.instance).setListener { result, _ -> onBillingSetupFinished(result) }
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build()

    init {
        billingClient.startConnection(this)
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        // Each query replaces its type's entry and keeps only PURCHASED items, so pending
        // purchases count as not owned.
        for (type in listOf(INAPP, SUBS)) billingClient.queryPurchasesAsync(type) { _, list ->
            purchases[type] = list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        }
    }

    override fun onBillingServiceDisconnected() {}

    fun isInAppPurchaseActive() = !purchases[INAPP].isNullOrEmpty()

    /**
     * The first product id of the first purchased subscription. It is null when there is none or
     * before the query returns.
     */
    fun getCurrentPlan() = purchases[SUBS]?.firstOrNull()?.products?.first()

    fun purchaseRemoveAds(activity: Activity, onFailure: (BillingResult) -> Unit) {
        val product = QueryProductDetailsParams.Product.newBuilder().setProductId("remove_ads").setProductType(INAPP).build()
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()) { result, details ->
            val products = details.map { BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(it).build() }
            // With no product details, answer is null and onFailure receives the query's result.
            // If launch returns, say, ITEM_ALREADY_OWNED, onFailure receives that launch result
            // instead.
            val answer = if (products.isEmpty()) null
            else billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(products).build())
            if (answer?.responseCode != BillingClient.BillingResponseCode.OK) onFailure(answer ?: result)
        }
    }

    companion object {
        /**
         * Lazy, so the billing client is built on first use, which must come after
         * CoreApplication.onCreate has set instance.
         */
        val instance by lazy { PaymentManager() }
    }
}
