package it.bradatix.buddyfit.models.requests

/**
 * Choices from the workout onboarding quiz. Each list holds option keys.
 */
data class OnboardingWorkoutsRequest(
    val goals: List<String?>? = null,
    val equipments: List<String?>? = null,
    val workoutsDuration: List<String?>? = null,
    val levels: List<String?>? = null
)
