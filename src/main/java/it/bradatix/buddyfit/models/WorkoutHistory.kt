package it.bradatix.buddyfit.models

import it.bradatix.buddyfit.models.running.RideHistory

/**
 * One date's history, grouping the classes and rides recorded for that date.
 */
data class WorkoutHistory(
    val date: String? = null,
    val classes: List<HistoryClass>? = null,
    val rides: List<RideHistory>? = null,
)
