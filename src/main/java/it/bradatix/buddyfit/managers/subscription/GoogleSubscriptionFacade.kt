/*
 * Wraps the Play Billing client to sell, switch and check subscriptions for a list of paywall
 * products, reporting results to a SubscriptionFacadeListener. init builds the client and starts
 * its connection. Once setup succeeds, product details and existing purchases are queried
 * asynchronously, and those cached lists feed purchase, updateSubscription and
 * getValidPurchaseDetails. New purchases arrive through onPurchasesUpdated. Purchased but
 * unacknowledged subscriptions, whether new or found by getPurchases, are acknowledged with this
 * object as the response listener. Purchase and update calls do nothing until the product details
 * query has returned.
 */
package it.bradatix.buddyfit.managers.subscription

import android.app.Activity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.common.collect.ImmutableList

import it.bradatix.buddyfit.models.PaywallProduct
import it.bradatix.buddyfit.models.PurchaseDetails
import it.bradatix.buddyfit.utilities.extensions.log

class GoogleSubscriptionFacade : SubscriptionFacade, BillingClientStateListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    /**
     * Set only by a successful product details query and stays null until then, so purchase and
     * updateSubscription silently do nothing before it arrives.
     */
    private var productDetailsList : List<ProductDetails>? = null
    override var products: List<PaywallProduct>? = null
    private var activity : Activity? = null
    private var billingClient : BillingClient? = null
    override var listener: SubscriptionFacadeListener? = null
    /**
     * Replaced whole on each getPurchases callback; onPurchasesUpdated does not add to it.
     */
    private var purchaseList : List<Purchase>? = null

    override fun init(activity: Activity?, products: List<PaywallProduct>?) {
        this.products = products
        this.activity = activity
        // With a null activity no client is built, so every later billing call short-circuits
        // through the safe calls and setup never calls back.
        this.billingClient = (if(activity == null) null else BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(this)
            .build())
        this.billingClient?.startConnection(this)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
    	log("onBillingSetupFinished")
        // On failure the listener gets null purchases, and product details are never fetched.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
	        log("BillingClient.BillingResponseCode.OK")
	        getAvailableProducts()
	        getPurchases()
        } else this.listener?.onGetPurchases(null)
    }

    private fun getAvailableProducts() {
	    log("getAvailableProducts")
        if (this.billingClient?.isReady == true && products != null) {
            val productList = mutableListOf<QueryProductDetailsParams.Product>()
            // Null entries and products without an id are skipped, so three paywall products where
            // one has a null productId produce a query for two subscription ids.
            this.products?.forEach product@{ product ->
	            if (product == null) return@product
                val productId = product.productId
	            if (productId == null) return@product
                productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                )
            }
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()

            this.billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
              // check billingResult
              // process returned productDetailsList
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) this.productDetailsList = productDetailsList
            }
        }
    }

    override fun getPurchases() {
	    this.billingClient?.queryPurchasesAsync(
		    QueryPurchasesParams.newBuilder()
			    .setProductType(BillingClient.ProductType.SUBS)
			    .build()
	    ) { _, list ->
		    this.purchaseList = list
		    // Each returned purchase is paired with its matching paywall product, or null if none
		    // matches; the result code is not checked before mapping.
		    this.listener?.onGetPurchases(list.map { purchase ->
			    PurchaseDetails("google", getPaywallProductFromPurchase(purchase), purchase.originalJson)
		    })
		    // Acknowledges purchases that onPurchasesUpdated did not handle, so they are
		    // acknowledged here as well.
		    list.forEach { purchase ->
			    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged)
				    acknowledgePurchase(purchase)
		    }
	    }
    }

    override fun onBillingServiceDisconnected() {
	    log("onBillingServiceDisconnected")
    }

	override fun purchase(productId: String) {
		log(productId, "subscription/purchase")
		// An unknown id, or details not loaded yet, makes this a no-op with no listener callback.
		val product = productDetailsList?.find { productDetails -> productDetails.productId == productId }
		product?.let { purchase(product) }
	}

	private fun purchase(productDetails: ProductDetails) {
		// Only the first offer is used; a product with no offers returns without launching
		// anything.
		val offerToken = productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: return
		val productDetailsParamsList = listOf(
			BillingFlowParams.ProductDetailsParams.newBuilder()
				// retrieve a value for "productDetails" by calling queryProductDetailsAsync()
				.setProductDetails(productDetails)
				// For One-time products, "setOfferToken" method shouldn't be called.
				// For subscriptions, to get an offer token, call ProductDetails.subscriptionOfferDetails()
				// for a list of offers that are available to the user
				.setOfferToken(offerToken)
				.build()
		)

		val billingFlowParams = BillingFlowParams.newBuilder()
			.setProductDetailsParamsList(productDetailsParamsList)
			.build()

// Launch the billing flow
		val activity = this.activity
		if (activity != null) this.billingClient?.launchBillingFlow(activity, billingFlowParams)
	}

	override fun updateSubscription(productId: String) {
		val product = productDetailsList?.find { productDetails -> productDetails.productId == productId }
		product?.let { updateSubscription(product) }
	}

	private fun updateSubscription(productDetails: ProductDetails) {
		val offerToken = productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: return
		// Replaces the first cached purchase, whatever its product; with no cached purchase
		// nothing is launched.
		val currentSubscriptionToken = purchaseList?.firstOrNull()?.purchaseToken ?: return

		val billingFlowParams = BillingFlowParams.newBuilder()
			.setProductDetailsParamsList(
				ImmutableList.of(
					BillingFlowParams.ProductDetailsParams.newBuilder()
						.setProductDetails(productDetails)
						.setOfferToken(offerToken)
						.build()
				)
			)
			.setSubscriptionUpdateParams(
				BillingFlowParams.SubscriptionUpdateParams.newBuilder()
					.setOldPurchaseToken(currentSubscriptionToken)
					.setReplaceProrationMode(BillingFlowParams.ProrationMode.DEFERRED)
					.build()
			)
			.build()

		// A non-null activity implies init built a client, which the forced unwrap relies on.
		if (this.activity != null) this.billingClient!!.launchBillingFlow(this.activity!!, billingFlowParams)

	}

	override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
		log("onPurchasesUpdated")
		// Failed or cancelled results are only logged, and pending purchases are dropped in
		// handlePurchase, so the listener hears only about completed purchases.
		if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
			&& purchases != null) {
			for (purchase in purchases) {
				handlePurchase(purchase)
			}
		}
	}

	private fun handlePurchase(purchase: Purchase) {
		log("handlePurchase")
		if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
			// The listener is told before the acknowledgement is sent; the acknowledgement outcome
			// is only logged in onAcknowledgePurchaseResponse.
			this.listener?.onPurchased(PurchaseDetails("google", getPaywallProductFromPurchase(purchase), purchase.originalJson))
			// Grant entitlement to the user.
			// Acknowledge the purchase if it hasn't already been acknowledged.

			if (!purchase.isAcknowledged) acknowledgePurchase(purchase)
		}
	}

	private fun acknowledgePurchase(purchase: Purchase) {
		log("acknowledgePurchase")
		val acknowledgePurchaseCommand = AcknowledgePurchaseParams.newBuilder()
			.setPurchaseToken(purchase.purchaseToken)
			.build()
		this.billingClient?.acknowledgePurchase(acknowledgePurchaseCommand, this)
	}

	override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
		log("onAcknowledgePurchaseResponse")
		if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
			log(billingResult.responseCode)
		}
	}

	private fun getPaywallProductFromPurchase(purchase: Purchase) : PaywallProduct? {
		// Picks the first paywall product whose id equals any of the purchase's product ids; a
		// purchase for ["monthly"] maps to the paywall product with productId "monthly".
		return products?.firstOrNull { paywallProduct -> paywallProduct != null && purchase.products.any { product -> paywallProduct.productId == product } }
	}

	override fun getValidPurchaseDetails(): PurchaseDetails? {
		// Requires the purchase to be both purchased and acknowledged. A purchase acknowledged in
		// this session only counts after getPurchases refreshes the cached list.
		return purchaseList?.firstOrNull { purchase -> purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged }?.let { purchase -> PurchaseDetails("google", getPaywallProductFromPurchase(purchase), purchase.originalJson) }
	}

	override fun onDestroy() {
		this.billingClient?.endConnection()
		// After endConnection the client cannot be reused, so init must run again to build a new
		// one; clearing the listener keeps late async callbacks from reaching it.
		this.listener = null
	}

}
