package it.bradatix.buddyfit.models.mindfulness.requests

/**
 * A mood check-in to send or update: the mood key and the keys of the chosen feelings and reasons.
 */
class MindfulnessFeelingRequest(
    val mood: String?,
    val feelings: List<String>,
    val reasons: List<String>
)
