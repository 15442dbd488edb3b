package it.bradatix.buddyfit.navigation.workouts.workout

/**
 * Reloads the class through the fragment by calling its loadClass().
 */
class BookClassRefresh(
    private val fragment: WorkoutFragment
) {

    suspend operator fun invoke() {
        fragment.loadClass()
    }

}
