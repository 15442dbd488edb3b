package it.bradatix.buddyfit.models

/**
 * Number of workouts completed, for a date range or overall.
 */
data class CompletedWorkouts(
    val completedWorkouts: Int? = null
)
