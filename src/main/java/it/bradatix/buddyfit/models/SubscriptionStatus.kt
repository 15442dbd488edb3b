/*
 * Holds one subscription snapshot: live-access flag, trial flag and premium expiry string.
 */
package it.bradatix.buddyfit.models

data class SubscriptionStatus (
    val isLiveActive: Boolean? = null,
    val isTrial: Boolean? = null,
    val premiumUntil: String? = null
)
