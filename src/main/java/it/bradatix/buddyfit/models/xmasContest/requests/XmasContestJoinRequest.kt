package it.bradatix.buddyfit.models.xmasContest.requests

/**
 * Joins a contest; sent only once the privacy terms are accepted.
 */
data class XmasContestJoinRequest(
    val acceptedPrivacy: Boolean
)
