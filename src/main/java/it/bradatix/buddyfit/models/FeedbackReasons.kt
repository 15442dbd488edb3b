package it.bradatix.buddyfit.models

import it.bradatix.buddyfit.models.base.KeyValue

/**
 * Feedback reasons offered for each star rating. Any list may be missing.
 */
data class FeedbackReasons(
    val oneStars: List<KeyValue>? = null,
    val twoStars: List<KeyValue>? = null,
    val threeStars: List<KeyValue>? = null,
    val fourStars: List<KeyValue>? = null,
    val fiveStars: List<KeyValue>? = null
)
