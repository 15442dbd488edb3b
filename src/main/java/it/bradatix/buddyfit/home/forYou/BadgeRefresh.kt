/*
 * Fetches one badge through the repository and, on success, shows it in a bottom sheet linked to
 * the parent home fragment. Any non-success result is dropped without notice, and the sheet is
 * shown only while the fragment is in the foreground.
 */
package it.bradatix.buddyfit.home.forYou

import it.bradatix.buddyfit.home.HomeFragment
import it.bradatix.buddyfit.home.profile.badges.BadgeBottomSheet
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.badges.Badge

suspend fun ForYouFragment.refreshBadge(repository: Repository, badgeId: String) {
    val badge = CoroutineResult.safeApiCall {
        repository.user.getBadge(badgeId)
    }
    if(badge is CoroutineResult.Success<Badge>) {
        val badgeBottomSheet = BadgeBottomSheet()
            .also {
                it.badge = badge.data
                it.homeFragment = parentFragment as? HomeFragment
            }
        if(isInForeground())
            badgeBottomSheet.show(childFragmentManager, "BadgeBottomSheet")
    }
}
