package it.bradatix.buddyfit.models.responses

import it.bradatix.buddyfit.models.PaywallProduct

/**
 * Paywall configuration: the plans offered to the user, in the order they are shown.
 */
class PaywallResponse {
    var products: List<PaywallProduct>? = null
}
