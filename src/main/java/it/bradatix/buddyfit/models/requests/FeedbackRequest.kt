package it.bradatix.buddyfit.models.requests

/**
 * App feedback: a rating from 1 to 5 and an optional message.
 */
class FeedbackRequest(
    val rating: Int?,
    val message: String?
)
