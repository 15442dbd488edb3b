package it.bradatix.buddyfit.models.responses

import it.bradatix.buddyfit.models.newExplore.ExploreContent

/**
 * Programs and classes suggested from the onboarding answers.
 */
data class WorkoutsOnboardingSuggestionResponse(
    val programs: List<ExploreContent.Program>? = null,
    val classes: List<ExploreContent.Workout>? = null
)
