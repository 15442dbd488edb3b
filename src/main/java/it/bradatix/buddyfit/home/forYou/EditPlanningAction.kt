package it.bradatix.buddyfit.home.forYou

/**
 * "Edit planning" of the weekly goal options: opens the weekly goal screen.
 */
class EditPlanningAction(private val fragment: ForYouFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.showSetGoals()
    }
}
