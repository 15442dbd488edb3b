/*
 * Declares the billing operations the app calls and the callbacks that carry their results. init
 * receives an activity and the paywall products, and purchases come back as PurchaseDetails
 * through the object held in the listener property, which may be null.
 */
package it.bradatix.buddyfit.managers.subscription

import android.app.Activity

import it.bradatix.buddyfit.models.PaywallProduct
import it.bradatix.buddyfit.models.PurchaseDetails

/**
 * The store's billing behind one face (GoogleSubscriptionFacade for flavor google).
 */
interface SubscriptionFacade {
    var products: List<PaywallProduct>?
    var listener: SubscriptionFacadeListener?
    fun init(activity: Activity?, products: List<PaywallProduct>?)
    fun getPurchases()
    fun purchase(productId: String)
    fun updateSubscription(productId: String)
    fun getValidPurchaseDetails(): PurchaseDetails?
    fun onDestroy()
}

interface SubscriptionFacadeListener {
    fun onGetPurchases(purchases: List<PurchaseDetails>?)
    fun onPurchased(purchaseDetails: PurchaseDetails)
}
