package it.bradatix.buddyfit.models.mindfulness.requests

/**
 * A mood check-in to send or update. No caller in the app builds one yet.
 */
class MindfulnessFeelingRequest
