package it.bradatix.buddyfit.models.requests

/**
 * Sends a store purchase to the server, which verifies the receipt and decides the subscription.
 */
class SubscriptionRequest(
    val store: String?,
    val productId: String?,
    val receipt: String?
)
