package it.bradatix.buddyfit.models

/**
 * A store purchase: the store name, the paywall product it matches (null when none matches) and
 * the store's raw purchase JSON.
 */
data class PurchaseDetails(
    val store: String,
    val product: PaywallProduct?,
    val originalJson: String
)
