package it.bradatix.buddyfit.models.requests

/**
 * Registers the device for push notifications. No caller in the app builds one yet.
 */
class PushTokenRequest
