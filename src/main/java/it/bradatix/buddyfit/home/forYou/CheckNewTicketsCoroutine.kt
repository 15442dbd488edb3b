package it.bradatix.buddyfit.home.forYou

import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository

/**
 * Asks for the tickets the user gained in the contest since the last look; any new ones are shown
 * in the latest tickets sheet. The preference is cleared once the check succeeded.
 */
suspend fun checkNewTicketsCoroutine(repository: Repository, contestId: String?, fragment: ForYouFragment) {
    contestId ?: return
    val result = CoroutineResult.safeApiCall { repository.user.getLatestTickets(contestId) }
    if (result is CoroutineResult.Success) {
        repository.preferences.setShouldCheckXmasContestNewTicket(false)
        val tickets = result.data?.data
        if (!tickets.isNullOrEmpty()) fragment.showLatestTickets(contestId, tickets)
    }
}
