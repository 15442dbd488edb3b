package it.bradatix.buddyfit.navigation.workouts.workout

class BookReplayClassRefresh(
    private val fragment: WorkoutFragment
) {

    /**
     * Reloads the class through the fragment by calling its suspend getClass().
     */
    suspend operator fun invoke() {
        fragment.getClass()
    }

}
