package it.bradatix.buddyfit.home.forYou

import androidx.core.os.bundleOf

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.sharing.ShareObject

/**
 * "Share" of the weekly goal options: opens the goal sharing screen with the week's counts.
 */
class ShareGoalAction(
    private val goal: ShareObject.Goal,
    private val fragment: ForYouFragment
) : Function0<Unit> {
    override fun invoke() {
        fragment.navController?.navigate(
            R.id.action_to_goalSharingFragment,
            bundleOf("SHARE_OBJECT" to goal)
        )
    }
}
