package it.bradatix.buddyfit.models.requests

/**
 * Sends a store purchase to the server. No caller in the app builds one yet.
 */
class SubscriptionRequest
