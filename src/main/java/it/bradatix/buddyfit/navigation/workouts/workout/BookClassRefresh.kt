package it.bradatix.buddyfit.navigation.workouts.workout

/**
 * Reloads the class through the fragment by calling its suspend getClass().
 */
class BookClassRefresh(
    private val fragment: WorkoutFragment
) {

    suspend operator fun invoke() {
        fragment.getClass()
    }

}
