package it.bradatix.buddyfit.models.requests

/**
 * Answer to an onboarding or churn question; churnReason is the key of the reason picked when
 * cancelling a subscription.
 */
data class OnBoardingRequest(
    val churnReason: String? = null
)
