package it.bradatix.buddyfit.models.xmasContest.responses

import it.bradatix.buddyfit.models.xmasContest.XmasContest

/**
 * All contests; the app picks the one for the user's country.
 */
data class XmasContestsResponse(
    val data: List<XmasContest?>? = null
)
