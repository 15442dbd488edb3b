package it.bradatix.buddyfit.models.requests

/**
 * Rating of a class: stars, an optional comment and the keys of the chosen reasons.
 */
class ClassFeedbackRequest {
    var stars: Int? = null
    var comment: String? = null
    var feedbackReasons: List<String>? = null
}
