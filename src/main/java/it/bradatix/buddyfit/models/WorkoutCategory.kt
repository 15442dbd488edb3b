package it.bradatix.buddyfit.models

/**
 * Per-category workout count and percentage, with every field optional.
 */
data class WorkoutCategory(
    val category: String? = null,
    val icon: String? = null,
    val completedWorkouts: Int? = null,
    val percentage: Double? = null
)
