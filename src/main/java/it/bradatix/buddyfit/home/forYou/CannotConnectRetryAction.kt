package it.bradatix.buddyfit.home.forYou

/**
 * The retry of the home's cannot-connect view: loads the planner again.
 */
class CannotConnectRetryAction(private val fragment: ForYouFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.getPlanner()
    }
}
