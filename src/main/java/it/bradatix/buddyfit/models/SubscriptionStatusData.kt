/*
 * Pairs an optional subscription status with an optional list of subscription records.
 */
package it.bradatix.buddyfit.models

data class SubscriptionStatusData (
    val subscriptionStatus: SubscriptionStatus? = null,
    val subscriptions: List<SubscriptionData>? = null
)
