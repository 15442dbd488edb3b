package it.bradatix.buddyfit.models.mindfulness

import it.bradatix.buddyfit.models.FeedbackReasons

/**
 * Feedback reasons for guides, per star rating.
 */
data class MindfulnessFeedbackReasons(
    val feedbackReasons: FeedbackReasons? = null
)
