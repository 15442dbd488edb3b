package it.bradatix.buddyfit.models.newExplore.requests

/**
 * Weekly goal: how many days a week, and which days.
 */
data class ForYouPlannerPreferencesRequest(
    val daysNumber: Int,
    val days: List<Int>
)
