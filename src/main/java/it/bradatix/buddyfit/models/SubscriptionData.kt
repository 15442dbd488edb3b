package it.bradatix.buddyfit.models

/**
 * One of the user's subscriptions. provider is "ANDROID" for Google Play purchases, and a null
 * autoRenew is taken as renewing.
 */
data class SubscriptionData(
    val months: Int? = null,
    val price: Double? = null,
    val provider: String? = null,
    val autoRenew: Boolean? = null
)
