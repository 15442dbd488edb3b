package it.bradatix.buddyfit.home.forYou

import it.bradatix.buddyfit.home.HomeFragment
import it.bradatix.buddyfit.home.profile.badges.BadgeBottomSheet
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository

/**
 * The Xmas badge card: fetches the badge the user has earned and shows it in the badge sheet
 * (which offers the share for an earned badge). Nothing is shown when the fetch fails, the user
 * has no badge or the fragment left the foreground meanwhile.
 */
suspend fun xmasBadgeCoroutine(fragment: ForYouFragment, repository: Repository) {
    val result = CoroutineResult.safeApiCall { repository.user.getEarnedBadge() }
    val badge = (result as? CoroutineResult.Success)?.data?.badge ?: return
    if (fragment.isInForeground()) {
        BadgeBottomSheet().also {
            it.badge = badge
            it.homeFragment = fragment.parentFragment as? HomeFragment
        }.show(fragment.childFragmentManager, "BadgeBottomSheet")
    }
}
