package it.bradatix.buddyfit.models.requests

/**
 * Body of a program enrolment; isJoinContest also enters the user in the program's contest.
 */
data class ProgramJoinContestRequest(
    val isJoinContest: Boolean
)
