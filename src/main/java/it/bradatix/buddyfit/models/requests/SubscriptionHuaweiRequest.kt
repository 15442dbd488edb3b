package it.bradatix.buddyfit.models.requests

/**
 * Sends a Huawei purchase to the server. No caller in the app builds one yet.
 */
class SubscriptionHuaweiRequest
