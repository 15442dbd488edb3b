/*
 * Gates listening on the isMindfulnessPremiumActive flag of the fragment's repository user.
 * canListen answers the check, and listenOrPaywall runs the action or opens the paywall bottom
 * sheet in its Mindfulness style. A missing repository, user or flag counts as no access.
 */
package it.bradatix.buddyfit.navigation.mindfulness.guides.manager

import androidx.core.os.bundleOf
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.paywall.PaywallBottomSheet

/**
 * Listening is for mindfulness subscribers: anyone else gets the mindfulness paywall.
 */
object MindfulnessAccess {

    fun canListen(fragment: BaseFragment): Boolean =
        fragment.repository?.user?.user?.isMindfulnessPremiumActive == true

    fun listenOrPaywall(fragment: BaseFragment, listen: () -> Unit) {
        if (canListen(fragment)) {
            listen()
        } else {
            fragment.navController?.navigate(
                R.id.action_to_paywallBottomSheet,
                bundleOf("style" to PaywallBottomSheet.Style.Mindfulness.name)
            )
        }
    }
}
