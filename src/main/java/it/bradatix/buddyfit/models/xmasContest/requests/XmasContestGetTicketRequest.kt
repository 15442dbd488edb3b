package it.bradatix.buddyfit.models.xmasContest.requests

/**
 * Claims a ticket; reason says what earned it, e.g. "contest_shared".
 */
data class XmasContestGetTicketRequest(
    val reason: String
)
