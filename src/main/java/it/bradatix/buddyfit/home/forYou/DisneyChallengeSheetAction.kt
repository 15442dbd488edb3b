package it.bradatix.buddyfit.home.forYou

/**
 * Run once the Disney challenge is started from its sheet: the planner is loaded again, so the
 * card shows the joined state.
 */
class DisneyChallengeSheetAction(private val fragment: ForYouFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.getPlanner()
    }
}
