package it.bradatix.buddyfit.navigation.paywall

import android.view.View
import android.widget.LinearLayout

import it.bradatix.buddyfit.managers.subscription.SubscriptionFacade
import it.bradatix.buddyfit.managers.subscription.SubscriptionFacadeListener
import it.bradatix.buddyfit.models.PaywallProduct
import it.bradatix.buddyfit.models.PurchaseDetails
import it.bradatix.buddyfit.models.requests.SubscriptionRequest
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.extensions.showToast

/**
 * The purchase flow the paywall sheets share. The store's billing is started with the backend's
 * products; a completed store purchase is posted to the backend, which verifies it and decides the
 * subscription, and only then the user is reloaded and the confirm sheet shown.
 */
internal class PaywallPurchase(
    private val sheet: BaseBottomSheet,
    private val subscription: SubscriptionFacade,
    private val onAccepted: () -> Unit = {}
) : SubscriptionFacadeListener {

    private var selected: PaywallProduct? = null

    /**
     * Loads the backend's plans, starts the store's billing with them and adds one row each to
     * [container]: [row] makes a row, [select] sets its state, [listen] hands it the selection listener.
     */
    fun <T : View> load(container: LinearLayout?, row: (PaywallProduct) -> T, select: T.(Boolean) -> Unit, listen: T.((Boolean, PaywallProduct) -> Unit) -> Unit) {
        val paywall = sheet.repository?.subscription?.getPaywall() ?: return
        sheet.compositeDisposable.add(paywall.subscribe({
            val products = it.products.orEmpty()
            start(products)
            val rows = products.map(row)
            rows.forEach { item ->
                // One plan at a time: selecting a row clears the others
                item.listen { isSelected, product ->
                    if (isSelected) {
                        selected = product
                        rows.filter { other -> other !== item }.forEach { other -> other.select(false) }
                    }
                }
                container?.addView(item)
            }
            // The longest plan comes last and is offered first
            rows.lastOrNull()?.select(true)
        }, { error -> sheet.context?.showToast(error.message) }))
    }

    fun start(products: List<PaywallProduct>) {
        subscription.listener = this
        subscription.init(sheet.activity, products)
    }

    fun buy(product: PaywallProduct? = selected) {
        val productId = product?.productId ?: return
        // A running store subscription is changed to the new plan instead of bought twice
        if (subscription.getValidPurchaseDetails() != null) subscription.updateSubscription(productId)
        else subscription.purchase(productId)
    }

    override fun onGetPurchases(purchases: List<PurchaseDetails>?) {
        // A store subscription the backend does not know yet is restored
        if (sheet.repository?.user?.user?.attributes?.isLiveActive == true) return
        subscription.getValidPurchaseDetails()?.let { post(it, restore = true) }
    }

    override fun onPurchased(purchaseDetails: PurchaseDetails) = post(purchaseDetails, restore = false)

    private fun post(details: PurchaseDetails, restore: Boolean) {
        val repository = sheet.repository ?: return
        sheet.setShowProgressSpinner(true)
        sheet.compositeDisposable.add(
            repository.subscription.post(SubscriptionRequest(details.store, details.product?.productId, details.originalJson))
                .flatMap { repository.user.userApi }
                .subscribe({ user ->
                    sheet.setShowProgressSpinner(false)
                    repository.user.user = user
                    onAccepted()
                    showConfirm(restore)
                }, { error ->
                    sheet.setShowProgressSpinner(false)
                    sheet.context?.showToast(error.message)
                })
        )
    }

    private fun showConfirm(restore: Boolean) {
        val fragmentManager = sheet.parentFragmentManager
        val confirm = ConfirmSubscriptionBottomSheet()
        confirm.show(fragmentManager, "ConfirmSubscriptionBottomSheet")
        fragmentManager.executePendingTransactions()
        if (restore) confirm.showRestore()
        sheet.dismiss()
    }
}
