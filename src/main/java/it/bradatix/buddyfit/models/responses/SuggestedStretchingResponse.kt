package it.bradatix.buddyfit.models.responses

import it.bradatix.buddyfit.models.newModels.BuddyfitClass

/**
 * Stretching classes suggested after a workout.
 */
data class SuggestedStretchingResponse(
    val data: List<BuddyfitClass?>? = null
)
