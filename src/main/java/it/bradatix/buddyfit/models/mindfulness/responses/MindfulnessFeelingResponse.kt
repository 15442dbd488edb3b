package it.bradatix.buddyfit.models.mindfulness.responses

/**
 * Mood check-in configuration. No caller in the app reads its content yet.
 */
class MindfulnessFeelingResponse
