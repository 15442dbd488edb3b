package it.bradatix.buddyfit.home.forYou

import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.navigation.workouts.workout.download.WorkoutDownloadUtil

/**
 * Deletes a downloaded class (its file and its saved data), then reloads the planner so the
 * downloaded classes card shows the list without it.
 */
class DeleteDownloadAction(
    private val fragment: ForYouFragment,
    private val workout: BuddyfitClass
) : Function0<Unit> {
    override fun invoke() {
        WorkoutDownloadUtil.deleteFile(workout._id)
        fragment.getPlanner()
    }
}
