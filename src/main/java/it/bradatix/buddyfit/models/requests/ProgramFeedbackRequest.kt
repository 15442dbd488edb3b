package it.bradatix.buddyfit.models.requests

/**
 * Why the user is leaving a program, with the week they were in.
 */
data class ProgramFeedbackRequest(
    val feedbackKey: String? = null,
    val description: String? = null,
    val week: Int? = null
)
