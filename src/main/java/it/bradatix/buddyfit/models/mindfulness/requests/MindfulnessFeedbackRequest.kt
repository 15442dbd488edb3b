package it.bradatix.buddyfit.models.mindfulness.requests

/**
 * Rating of a guide: stars, the chosen reason keys and an optional comment.
 */
data class MindfulnessFeedbackRequest(
    val guideId: String? = null,
    val rate: Int? = null,
    val tags: List<String>? = null,
    val comment: String? = null
)
