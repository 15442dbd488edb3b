package it.bradatix.buddyfit.models.xmasContest.responses

import it.bradatix.buddyfit.models.xmasContest.XmasContestNewTicket

/**
 * Tickets earned since the last check.
 */
data class XmasContestsLatestTicketsResponse(
    val data: List<XmasContestNewTicket>? = null
)
