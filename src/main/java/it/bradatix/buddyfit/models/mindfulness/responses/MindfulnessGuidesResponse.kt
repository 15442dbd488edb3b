package it.bradatix.buddyfit.models.mindfulness.responses

import it.bradatix.buddyfit.models.mindfulness.MindfulnessGuide

/**
 * A list of guides.
 */
data class MindfulnessGuidesResponse(
    val data: List<MindfulnessGuide>? = null
)
