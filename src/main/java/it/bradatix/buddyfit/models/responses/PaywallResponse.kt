package it.bradatix.buddyfit.models.responses

/**
 * Paywall configuration. No caller in the app reads it yet.
 */
class PaywallResponse
