package it.bradatix.buddyfit.models.responses

import it.bradatix.buddyfit.models.WorkoutCategory
import it.bradatix.buddyfit.models.WorkoutHistory

/**
 * Training history of one month: totals and the days with activity.
 */
data class WorkoutHistoryResponse(
    val completedWorkouts: Int? = null,
    val trainingMinutes: Int? = null,
    val workoutsCategories: List<WorkoutCategory>? = null,
    val workoutsHistory: List<WorkoutHistory>? = null
)
