package it.bradatix.buddyfit.models

/**
 * Server reply to a subscription purchase. No caller reads its content.
 */
class Subscription
