package it.bradatix.buddyfit.navigation.workouts.workout

class BookReplayClassRefresh(
    private val fragment: WorkoutFragment
) {

    /**
     * Reloads the class through the fragment by calling its loadClass().
     */
    suspend operator fun invoke() {
        fragment.loadClass()
    }

}
