package it.bradatix.buddyfit.models.responses

import it.bradatix.buddyfit.models.WorkoutsOnboardingOptions

/**
 * Options of the workout onboarding quiz, under message.
 */
data class WorkoutsOnboardingResponse(
    val message: WorkoutsOnboardingOptions? = null
)
